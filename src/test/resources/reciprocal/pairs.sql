-- 501 invoices of 1 (ids 1001-1501) and 501 receipts of -1 (ids 2001-2501) of customer C02 in March.
INSERT INTO t_gl_acccurrent (fid, fmasterid, forgid, fbooktypeid, fperiodid, facctableid, faccountid, fassgrpid,
  fcurrencyid, flocalcurrencyid, famountfor, famount, famountbalfor, famountbal, fbizdate, fbookeddate, fbiznum,
  fvoucherid, fstatus, fsourcetype, feffectivedate, funeffectivedate, fentrydc)
  SELECT 1000 + x, 1000 + x, 1, 1, 503, 7, 101, 12, 1, 1, 1, 1, 1, 1, TIMESTAMP '2024-03-01 00:00:00',
    TIMESTAMP '2024-03-01 00:00:00', 'P', 0, '0', '1', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00', '1'
  FROM SYSTEM_RANGE(1, 501)
  UNION ALL
  SELECT 2000 + x, 2000 + x, 1, 1, 503, 7, 101, 12, 1, 1, -1, -1, -1, -1, TIMESTAMP '2024-03-02 00:00:00',
    TIMESTAMP '2024-03-02 00:00:00', 'P', 0, '0', '1', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00', '-1'
  FROM SYSTEM_RANGE(1, 501);
