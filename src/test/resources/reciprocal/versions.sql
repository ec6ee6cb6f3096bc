-- Account table 7 is a new version of table 6. Invoice 5 (300) was written off by 100 against receipt 6, and
-- then, as record 15 (invoice 5 again, same master), by 200 against receipt 16 (March 20).
INSERT INTO t_bd_accounttableref (fid, foldacttableid, fnewacttableid, fenabledate) VALUES (1, 6, 7, DATE '2024-01-01');
UPDATE t_gl_reciprocal_log SET famountfor = 100, famount = 100 WHERE fid = 61;
INSERT INTO t_gl_acccurrent (fid, fmasterid, forgid, fbooktypeid, fperiodid, facctableid, faccountid, fassgrpid,
  fcurrencyid, flocalcurrencyid, famountfor, famount, famountbalfor, famountbal, fbizdate, fbookeddate, fbiznum,
  fvoucherid, fstatus, fsourcetype, feffectivedate, funeffectivedate, fentrydc) VALUES
  (15, 5, 1, 1, 501, 7, 101, 12, 1, 1, 300, 300, 0, 0, TIMESTAMP '2024-01-15 00:00:00', TIMESTAMP '2024-01-15 00:00:00', 'INV-3', 9005, '2', '1', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00', '1'),
  (16, 16, 1, 1, 503, 7, 101, 12, 1, 1, -200, -200, 0, 0, TIMESTAMP '2024-03-20 00:00:00', TIMESTAMP '2024-03-20 00:00:00', 'REC-4', 9016, '2', '1', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00', '-1');
INSERT INTO t_gl_reciprocal_log (fid, forgid, fbooktypeid, faccountid, fcurrencyid, fperiodid, fbuyerentryid,
  fwriteoffentryid, famountfor, famount, fwriteoffdate) VALUES
  (62, 1, 1, 101, 1, 503, 15, 16, 200, 200, TIMESTAMP '2024-03-20 00:00:00');
