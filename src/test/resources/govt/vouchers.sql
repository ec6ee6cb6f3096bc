-- Budget-book vouchers of book 1/1 (see book.sql) whose financial and budget amounts differ. Accounts:
-- 1002 bank, 5001 operating expense (financial expense, type 4), 4001 fiscal revenue (financial income,
-- type 4, pltype 1), 7201 budget expenditure (type B), 6001 budget revenue (type A), 8001 fund balance
-- (checking account, type 5). V71 (2025-01): expense 100 paid by bank, budget expenditure 80 against
-- fund 80 (difference: financial out 100, budget out 80). V72 (2025-02): revenue 50 in bank, budget
-- revenue 50 against fund 50 (no difference in amount, but in and out sides to allocate).
insert into t_bd_accounttype (fid, fnumber, fname, faccounttype) values
  (1, 'A', 'Asset', '1'), (4, 'PL', 'Profit and loss', '4'), (5, 'NA', 'Net assets', '5'),
  (10, 'BI', 'Budget revenue', 'A'), (11, 'BO', 'Budget expenditure', 'B');
insert into t_bd_account (fid, fnumber, fname, fmasterid, faccounttableid, fdc, faccounttypeid, fpltype, fiscash, fisbank, fiscashequivalent, fisleaf) values
  (1002, '1002', 'Bank', 1002, 1, '1', 1, null, '0', '1', '0', '1'),
  (5001, '5001', 'Operating expense', 5001, 1, '1', 4, '2', '0', '0', '0', '1'),
  (4001, '4001', 'Fiscal revenue', 4001, 1, '-1', 4, '1', '0', '0', '0', '1'),
  (7201, '7201', 'Budget expenditure', 7201, 1, '1', 11, null, '0', '0', '0', '1'),
  (6001, '6001', 'Budget revenue', 6001, 1, '-1', 10, null, '0', '0', '0', '1'),
  (8001, '8001', 'Fund balance', 8001, 1, '-1', 5, null, '0', '0', '0', '1');
insert into t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbillstatus, fsourcetype, fbookeddate, fbizdate, fcreatorid, flocalcurid) values
  (71, 'V71', 1, 1, 120250001, 'C', '0', '2025-01-15', '2025-01-15', 9, 1),
  (72, 'V72', 1, 1, 120250002, 'C', '0', '2025-02-10', '2025-02-10', 9, 1);
insert into t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, fentrydc, foriginaldebit, foriginalcredit, flocaldebit, flocalcredit) values
  (7101, 71, 1, 5001, 1, '1', 100, 0, 100, 0),
  (7102, 71, 2, 1002, 1, '-1', 0, 100, 0, 100),
  (7103, 71, 3, 7201, 1, '1', 80, 0, 80, 0),
  (7104, 71, 4, 8001, 1, '-1', 0, 80, 0, 80),
  (7201, 72, 1, 1002, 1, '1', 50, 0, 50, 0),
  (7202, 72, 2, 4001, 1, '-1', 0, 50, 0, 50),
  (7203, 72, 3, 8001, 1, '1', 50, 0, 50, 0),
  (7204, 72, 4, 6001, 1, '-1', 0, 50, 0, 50);
