-- Raw voucher-entry rewrite: voucher 31 (org 1, period 202501) has two entries (account 1001 debit 100,
-- account 2001 credit 100, main cash-flow item 7); voucher 32 of the same org and period one entry.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbillstatus) VALUES
  (31, 'JZ-0031', 1, 1, 202501, 'A'), (32, 'JZ-0032', 1, 1, 202501, 'A');
INSERT INTO t_gl_voucherentry (fid, fentryid, fseq, faccountid, fcurrencyid, flocalexchangerate, fentrydc,
    foriginaldebit, foriginalcredit, flocaldebit, flocalcredit, fmaincfitemid, fmaincfamount, forgid, fperiodid, fdescription) VALUES
  (31, 311, 1, 1001, 1, 1, '1', 100, 0, 100, 0, 7, 100, 1, 202501, 'cash in'),
  (31, 312, 2, 2001, 1, 1, '-1', 0, 100, 0, 100, 0, 0, 1, 202501, 'sales'),
  (32, 321, 1, 1001, 1, 1, '1', 50, 0, 50, 0, 0, 0, 1, 202501, 'other');
