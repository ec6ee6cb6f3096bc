-- Cash-flow logs of V1-V4 as posting wrote them (one row per voucher entry and item, ftype 0 main, 1
-- supplementary), none calculated yet.
insert into t_gl_cashflow_log (fid, forgid, fbooktypeid, fperiodid, fvoucherid, fvchentryid, fcfitemid, fassgrpid,
  fcurrencyid, foricurrencyid, famount, famountfor, faccountid, ftype, fdc, fcount, fbookeddate, fcalculated) values
  (901, 1, 1, 120240012, 1, 11, 101, 0, 1, 1, 1000, 1000, 100201, '0', '1', 1, '2024-12-05', '0'),
  (902, 1, 1, 120240012, 1, 11, 301, 0, 1, 1, 1000, 1000, 100201, '1', '1', 1, '2024-12-05', '0'),
  (903, 1, 1, 120240012, 2, 21, 101, 61, 1, 2, 350, 50, 100202, '0', '1', 1, '2024-12-20', '0'),
  (904, 1, 1, 120250001, 3, 32, 102, 0, 1, 1, 200, 200, 100201, '0', '-1', 1, '2025-01-10', '0'),
  (905, 1, 1, 120250001, 4, 41, 101, 61, 1, 2, 210, 30, 100202, '0', '1', 1, '2025-01-15', '0');
