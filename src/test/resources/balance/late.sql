-- V8, posted late into 2024-11 after the balances of balances.sql: goods 1405 debit 100 (2 units), bank
-- CNY credit 100 (HKD 110 each); its balance logs not calculated yet.
insert into t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbillstatus) values (8, 'V8', 1, 1, 120240011, 'C');
insert into t_gl_voucherentry (fentryid, fid, fseq, forgid, fperiodid, faccountid, fcurrencyid, fassgrpid, fmeasureunitid,
  fcomassist1id, fentrydc, fquantity, foriginaldebit, foriginalcredit, flocaldebit, flocalcredit, fdebitlocal2, fcreditlocal2) values
  (81, 8, 1, 1, 120240011, 1405, 1, 0, 9, 0, '1', 2, 100, 0, 100, 0, 110, 0),
  (82, 8, 2, 1, 120240011, 100201, 1, 0, 0, 0, '-1', 0, 0, 100, 0, 100, 0, 110);
insert into t_gl_balance_log (fid, forgid, fbooktypeid, fperiodid, fvoucherid, faccountid, faccounttableid, fcurrencyid,
  fassgrpid, fmeasureunitid, fcomassist1id, fdebitfor, fcreditfor, fdebitlocal, fcreditlocal, fdebitqty, fcreditqty,
  fdebitlocal2, fcreditlocal2, fcount, foperation, fcalculated) values
  (915, 1, 1, 120240011, 8, 1405, 1, 1, 0, 9, 0, 100, 0, 100, 0, 2, 0, 110, 0, 1, 'post', '0'),
  (916, 1, 1, 120240011, 8, 100201, 1, 1, 0, 0, 0, 0, 100, 0, 100, 0, 0, 0, 110, 1, 'post', '0');
