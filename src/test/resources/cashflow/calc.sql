-- Voucher cash-flow status: accounts 100201 bank CNY and 100202 bank USD (bank), 1122 receivable (asset, type
-- 1), 1405 goods (asset), 6001 revenue (profit and loss, type 4); the cash-flow items are those of book.sql.
insert into t_bd_accounttype (fid, fnumber, fname, faccounttype) values (1, '1', 'Assets', '1'), (4, '4', 'Profit and loss', '4');
insert into t_bd_account (fid, fnumber, fname, flongnumber, fmasterid, faccounttableid, fisleaf, fctrlstrategy, fstatus,
  fstartdate, fenddate, faccounttypeid, fisbank) values
  (100201, '100201', 'Bank CNY', '100201', 100201, 1, '1', '5', 'C', '2020-01-01', '2999-12-31', 1, '1'),
  (100202, '100202', 'Bank USD', '100202', 100202, 1, '1', '5', 'C', '2020-01-01', '2999-12-31', 1, '1'),
  (1122, '1122', 'Receivable', '1122', 1122, 1, '1', '5', 'C', '2020-01-01', '2999-12-31', 1, '0'),
  (1405, '1405', 'Goods', '1405', 1405, 1, '1', '5', 'C', '2020-01-01', '2999-12-31', 1, '0'),
  (6001, '6001', 'Revenue', '6001', 6001, 1, '1', '5', 'C', '2020-01-01', '2999-12-31', 4, '0');
-- Presets: a receivable (1122) credit gets the main item 101 and the supplementary item 301, a goods (1405)
-- debit the main item 102.
insert into t_gl_presetcashflowitem (fid, forgid, faccounttableid, faccountid, fdc, fitemtype, fassgrpid, fcfitemid) values
  (71, 1, 1, 1122, '-1', '3', 0, 301), (72, 1, 1, 1122, '-1', '1', 0, 101), (73, 1, 1, 1405, '1', '1', 0, 102);
-- V5 a receipt (bank 500 from the receivable) and V6 a payment (bank 300 for goods), 2024-12, saved without
-- items (main item due: 1).
insert into t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fbookid, fperiodid, fbillstatus, fmainstatus) values
  (5, 'V5', 1, 1, 11, 120240012, 'A', '1'), (6, 'V6', 1, 1, 11, 120240012, 'A', '1');
insert into t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, flocaldebit, flocalcredit) values
  (51, 5, 1, 100201, 1, 500, 0), (52, 5, 2, 1122, 1, 0, 500), (61, 6, 1, 1405, 1, 300, 0), (62, 6, 2, 100201, 1, 0, 300);
-- The book's base currency (1), amounts in 2 decimals.
insert into t_bd_currency (fid, fnumber, fname, famtprecision) values (1, 'CNY', 'Yuan', 2);
