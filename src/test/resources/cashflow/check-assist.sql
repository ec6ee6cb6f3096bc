-- Fault: V6 (2025-01) whose entry 61 carries main cash-flow assist group 62 though its item 102 has no assist.
insert into t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fbookid, fperiodid, fbillstatus) values (6, 'V6', 1, 1, 11, 120250001, 'C');
insert into t_gl_voucherentry (fentryid, fid, fseq, forgid, fperiodid, faccountid, fcurrencyid, fmaincfitemid, fmaincfassgrpid,
  fmaincfcurrencyid, fmaincfamount, fmaincforiamount) values (61, 6, 1, 1, 120250001, 100201, 1, 102, 62, 1, 50, 50);
