-- Difference records of V71 and V72 (vouchers.sql) as their synchronisation writes them: V71 to be
-- allocated (status 1), V72 without difference (status 0).
insert into t_gl_govdiffrecord (fid, fbillno, forgid, fbooktypeid, fbookeddate, fperiodid, fvoucherid, fvchentryid, fveseq,
  faccountid, fentrydc, fcurrencyid, flocalcurid, famount, flocamount, fdiffstatus, fbillstatus, fcreatorid) values
  (811, 'V71', 1, 1, '2025-01-15', 120250001, 71, 7101, 1, 5001, '1', 1, 1, 100, 100, '1', 'C', 9),
  (812, 'V71', 1, 1, '2025-01-15', 120250001, 71, 7102, 2, 1002, '-1', 1, 1, 100, 100, '1', 'C', 9),
  (813, 'V71', 1, 1, '2025-01-15', 120250001, 71, 7103, 3, 7201, '1', 1, 1, 80, 80, '1', 'C', 9),
  (814, 'V71', 1, 1, '2025-01-15', 120250001, 71, 7104, 4, 8001, '-1', 1, 1, 80, 80, '1', 'C', 9),
  (821, 'V72', 1, 1, '2025-02-10', 120250002, 72, 7201, 1, 1002, '1', 1, 1, 50, 50, '0', 'C', 9),
  (822, 'V72', 1, 1, '2025-02-10', 120250002, 72, 7202, 2, 4001, '-1', 1, 1, 50, 50, '0', 'C', 9),
  (823, 'V72', 1, 1, '2025-02-10', 120250002, 72, 7203, 3, 8001, '1', 1, 1, 50, 50, '0', 'C', 9),
  (824, 'V72', 1, 1, '2025-02-10', 120250002, 72, 7204, 4, 6001, '-1', 1, 1, 50, 50, '0', 'C', 9);
