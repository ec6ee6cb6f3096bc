-- V7 (2025-01, status C): bank USD debit, receivable of customer A (project 701) credit, USD 30 = 210 = HKD 231.
insert into t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbillstatus) values (7, 'V7', 1, 1, 120250001, 'C');
insert into t_gl_voucherentry (fentryid, fid, fseq, forgid, fperiodid, faccountid, fcurrencyid, fassgrpid, fmeasureunitid,
  fcomassist1id, fentrydc, fquantity, foriginaldebit, foriginalcredit, flocaldebit, flocalcredit, fdebitlocal2, fcreditlocal2) values
  (71, 7, 1, 1, 120250001, 100202, 2, 0, 0, 0, '1', 0, 30, 0, 210, 0, 231, 0),
  (72, 7, 2, 1, 120250001, 11222, 2, 51, 0, 701, '-1', 0, 0, 30, 0, 210, 0, 231);
