-- V4 (2024-12) as changed after posting, its balances not updated: two more lines, bank USD debit and
-- receivable of customer A (project 701) credit, USD 5 = 35 = HKD 38.5 (V4 now USD 55 = 385).
insert into t_gl_voucherentry (fentryid, fid, fseq, forgid, fperiodid, faccountid, fcurrencyid, fassgrpid, fmeasureunitid,
  fcomassist1id, fentrydc, fquantity, foriginaldebit, foriginalcredit, flocaldebit, flocalcredit, fdebitlocal2, fcreditlocal2) values
  (43, 4, 3, 1, 120240012, 100202, 2, 0, 0, 0, '1', 0, 5, 0, 35, 0, 38.5, 0),
  (44, 4, 4, 1, 120240012, 11222, 2, 51, 0, 701, '-1', 0, 0, 5, 0, 35, 0, 38.5);
