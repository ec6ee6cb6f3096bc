-- Posted vouchers of invoice 1 and receipt 1 (records 1 and 3), each with one entry on account 1122.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fispost) VALUES
  (9001, 'V1', 1, 1, 501, '1'), (9003, 'V3', 1, 1, 502, '1');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, forgid, fperiodid) VALUES
  (90011, 9001, 1, 101, 1, 1, 501), (90031, 9003, 1, 101, 1, 1, 502);
