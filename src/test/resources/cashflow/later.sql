-- After logs.sql is calculated: V5 (2025-02) bank USD debit USD 10 = 70 under item 101, and V2 unposted
-- (its entry 21 taken back, fcount -1); logs not calculated yet.
insert into t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fbookid, fperiodid, fbillstatus, fbookeddate) values
  (5, 'V5', 1, 1, 11, 120250002, 'C', '2025-02-03');
insert into t_gl_voucherentry (fentryid, fid, fseq, forgid, fperiodid, faccountid, fcurrencyid, fassgrpid, fentrydc,
  foriginaldebit, foriginalcredit, flocaldebit, flocalcredit, fmaincfitemid, fmaincfassgrpid, fmaincfcurrencyid,
  fmaincfamount, fmaincforiamount, fsuppcfitemid, fsuppcfamount, fsuppcforiamount) values
  (51, 5, 1, 1, 120250002, 100202, 2, 61, '1', 10, 0, 70, 0, 101, 61, 2, 70, 10, 0, 0, 0),
  (52, 5, 2, 1, 120250002, 1122, 2, 0, '-1', 0, 10, 0, 70, 0, 0, 0, 0, 0, 0, 0, 0);
insert into t_gl_cashflow_log (fid, forgid, fbooktypeid, fperiodid, fvoucherid, fvchentryid, fcfitemid, fassgrpid,
  fcurrencyid, foricurrencyid, famount, famountfor, faccountid, ftype, fdc, fcount, fbookeddate, fcalculated) values
  (906, 1, 1, 120250002, 5, 51, 101, 61, 1, 2, 70, 10, 100202, '0', '1', 1, '2025-02-03', '0'),
  (907, 1, 1, 120240012, 2, 21, 101, 61, 1, 2, -350, -50, 100202, '0', '1', -1, '2024-12-20', '0');
