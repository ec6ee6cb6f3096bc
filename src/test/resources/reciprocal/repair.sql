-- Reciprocal data check and repair: org 1, book type 1 (book 11, account table 7, periods 2024 Jan-Mar
-- 501-503), receivable account 101 (1122, reciprocal, debit) initialised in February (502). Records
-- (id = master id, voucher 9000 + id, entry 90000 + id*10 + 1): 1 sound; 2 account error (111 instead
-- of 101); 3 amount error (300 against an entry of 350); 4 before the initial period (January);
-- 5 status error (written off, balance 500 left) written off by log 71 against 6 (-200, balance 0);
-- 7 whose voucher entry 90071 is gone. Plants of the other check types at the end.
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'ORG-1', 'Org 1');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname, faccounttype) VALUES (1, 'MAIN', 'Main book', '1');
INSERT INTO t_bd_periodtype (fid, fnumber, fname) VALUES (5, 'M', 'Month');
INSERT INTO t_bd_period (fid, fnumber, fname, fperiodtypeid, fisadjustperiod, fperiodyear, fperiodnumber, fbegindate, fenddate) VALUES
  (501, '202401', 'Jan', 5, '0', 2024, 1, TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2024-01-31 00:00:00'),
  (502, '202402', 'Feb', 5, '0', 2024, 2, TIMESTAMP '2024-02-01 00:00:00', TIMESTAMP '2024-02-29 00:00:00'),
  (503, '202403', 'Mar', 5, '0', 2024, 3, TIMESTAMP '2024-03-01 00:00:00', TIMESTAMP '2024-03-31 00:00:00');
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (7, 'T7', 'Accounts');
INSERT INTO t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fbasecurrencyid, fperiodtypeid, fstartperiodid,
  fcurperiodid, faccounttableid, fisendinit, fenable, fisbizunit, faccountingsysid) VALUES
  (11, 'BK-11', 1, 1, 1, 5, 501, 503, 7, '1', '1', '1', 21);
-- Accounting system 21, whose main view is scheme 31.
INSERT INTO t_bd_accountingsysviewsch (fid, faccountingsysid, fismainview) VALUES (31, 21, '1');
INSERT INTO t_bd_account (fid, fnumber, fname, flongnumber, fmasterid, faccounttableid, fisleaf, fdc, fctrlstrategy,
  fstatus, faccheck, fstartdate, fenddate) VALUES
  (101, '1122', 'Receivable', '1122', 101, 7, '1', '1', '5', 'C', '1', TIMESTAMP '1900-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00'),
  (111, '2203', 'Advance receipts', '2203', 111, 7, '1', '-1', '5', 'C', '1', TIMESTAMP '1900-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00');
INSERT INTO t_bd_asstacttype (fid, fflexfield, fname) VALUES (901, 'f0001', 'Customer');
INSERT INTO t_bd_accountasstactitem (fentryid, fid, fseq, fasstactitemid, fenaccheck) VALUES
  (1011, 101, 1, 901, '1'), (1111, 111, 1, 901, '1');
INSERT INTO t_gl_reci_init_state (fid, forgid, fbooktypeid, faccounttableid, faccountid, fisendinit, fendinitperiodid)
  VALUES (1, 1, 1, 7, 101, '1', 502);
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbizdate, fbookeddate) VALUES
  (9001, 'V1', 1, 1, 502, DATE '2024-02-01', DATE '2024-02-01'), (9002, 'V2', 1, 1, 502, DATE '2024-02-02', DATE '2024-02-02'),
  (9003, 'V3', 1, 1, 502, DATE '2024-02-03', DATE '2024-02-03'), (9004, 'V4', 1, 1, 501, DATE '2024-01-04', DATE '2024-01-04'),
  (9005, 'V5', 1, 1, 502, DATE '2024-02-05', DATE '2024-02-05'), (9006, 'V6', 1, 1, 502, DATE '2024-02-06', DATE '2024-02-06');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, fentrydc, foriginaldebit, foriginalcredit,
  flocaldebit, flocalcredit, forgid, fperiodid) VALUES
  (90011, 9001, 1, 101, 1, '1', 100, 0, 100, 0, 1, 502), (90021, 9002, 1, 101, 1, '1', 200, 0, 200, 0, 1, 502),
  (90031, 9003, 1, 101, 1, '1', 350, 0, 350, 0, 1, 502), (90041, 9004, 1, 101, 1, '1', 400, 0, 400, 0, 1, 501),
  (90051, 9005, 1, 101, 1, '1', 500, 0, 500, 0, 1, 502), (90061, 9006, 1, 101, 1, '-1', 0, 200, 0, 200, 1, 502);
INSERT INTO t_gl_acccurrent (fid, fmasterid, forgid, fbooktypeid, fperiodid, facctableid, faccountid, fassgrpid,
  fcurrencyid, flocalcurrencyid, famountfor, famount, famountbalfor, famountbal, fbizdate, fbiznum, fvoucherid,
  fvchentryid, fstatus, fentrydc, fbookeddate) VALUES
  (1, 1, 1, 1, 502, 7, 101, 0, 1, 1, 100, 100, 100, 100, DATE '2024-02-01', 'B1', 9001, 90011, '0', '1', DATE '2024-02-01'),
  (2, 2, 1, 1, 502, 7, 111, 0, 1, 1, 200, 200, 200, 200, DATE '2024-02-02', 'B2', 9002, 90021, '0', '1', DATE '2024-02-02'),
  (3, 3, 1, 1, 502, 7, 101, 0, 1, 1, 300, 300, 300, 300, DATE '2024-02-03', 'B3', 9003, 90031, '0', '1', DATE '2024-02-03'),
  (4, 4, 1, 1, 501, 7, 101, 0, 1, 1, 400, 400, 400, 400, DATE '2024-01-04', 'B4', 9004, 90041, '0', '1', DATE '2024-01-04'),
  (5, 5, 1, 1, 502, 7, 101, 0, 1, 1, 500, 500, 500, 500, DATE '2024-02-05', 'B5', 9005, 90051, '2', '1', DATE '2024-02-05'),
  (6, 6, 1, 1, 502, 7, 101, 0, 1, 1, -200, -200, 0, 0, DATE '2024-02-06', 'B6', 9006, 90061, '2', '-1', DATE '2024-02-06'),
  (7, 7, 1, 1, 502, 7, 101, 0, 1, 1, 70, 70, 70, 70, DATE '2024-02-07', 'B7', 9007, 90071, '0', '1', DATE '2024-02-07');
INSERT INTO t_gl_reciprocal_log (fid, forgid, fbooktypeid, faccountid, fcurrencyid, fperiodid, fbuyerentryid,
  fwriteoffentryid, famountfor, famount, fwriteoffdate) VALUES
  (71, 1, 1, 101, 1, 502, 5, 6, 200, 200, TIMESTAMP '2024-02-06 00:00:00');
-- Plants of the other check types (records without voucher have voucher and entry 0): 8 assist group 0
-- against entry 90081's 12 (type 2); entries 90091 (credit 30) and 90092 (debit 30) of voucher 9009 on
-- the credit account 2203 with no record (type 4); 10 partly written off with no log (type 7); 11 with 100
-- written off but log 72 of 60 against 12 (type 8, as is 5); 13 and 14 written off by log 73 on account
-- 2203 (type 9); log 74 whose write-off side 99 is gone (type 10); 16 a second record of entry 90011
-- (type 11); 17 without booked date (type 12); 18 on 1122 of table 6, which table 7 replaced (type 13).
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (6, 'T6', 'Old accounts');
INSERT INTO t_bd_account (fid, fnumber, fname, flongnumber, fmasterid, faccounttableid, fisleaf, fdc, faccheck) VALUES
  (201, '1122', 'Receivable', '1122', 201, 6, '1', '1', '1');
INSERT INTO t_bd_accounttableref (fid, foldacttableid, fnewacttableid, fenabledate) VALUES (1, 6, 7, DATE '2024-01-01');
INSERT INTO t_bd_accounttablerefentry (fentryid, fid, foldaccountid, fnewaccountid) VALUES (11, 1, 201, 101);
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbizdate, fbookeddate, flocalcurid) VALUES
  (9008, 'V8', 1, 1, 502, DATE '2024-02-08', DATE '2024-02-08', 1), (9009, 'V9', 1, 1, 502, DATE '2024-02-09', DATE '2024-02-09', 1),
  (9010, 'V10', 1, 1, 502, DATE '2024-02-10', DATE '2024-02-10', 1);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, fentrydc, foriginaldebit, foriginalcredit,
  flocaldebit, flocalcredit, forgid, fperiodid, fassgrpid) VALUES
  (90081, 9008, 1, 101, 1, '1', 80, 0, 80, 0, 1, 502, 12), (90091, 9009, 1, 111, 1, '-1', 0, 30, 0, 30, 1, 502, 0),
  (90092, 9009, 2, 111, 1, '1', 30, 0, 30, 0, 1, 502, 0), (90101, 9010, 1, 101, 1, '1', 60, 0, 60, 0, 1, 502, 0);
INSERT INTO t_gl_acccurrent (fid, fmasterid, forgid, fbooktypeid, fperiodid, facctableid, faccountid, fcurrencyid,
  flocalcurrencyid, famountfor, famount, famountbalfor, famountbal, fvoucherid, fvchentryid, fstatus, fbookeddate) VALUES
  (8, 8, 1, 1, 502, 7, 101, 1, 1, 80, 80, 80, 80, 9008, 90081, '0', DATE '2024-02-08'),
  (10, 10, 1, 1, 502, 7, 111, 1, 1, -90, -90, -90, -90, 0, 0, '1', DATE '2024-02-10'),
  (11, 11, 1, 1, 502, 7, 101, 1, 1, 120, 120, 20, 20, 0, 0, '1', DATE '2024-02-11'),
  (12, 12, 1, 1, 502, 7, 101, 1, 1, -60, -60, 0, 0, 0, 0, '2', DATE '2024-02-12'),
  (13, 13, 1, 1, 502, 7, 101, 1, 1, 40, 40, 0, 0, 0, 0, '2', DATE '2024-02-13'),
  (14, 14, 1, 1, 502, 7, 101, 1, 1, -40, -40, 0, 0, 0, 0, '2', DATE '2024-02-14'),
  (15, 15, 1, 1, 502, 7, 101, 1, 1, 25, 25, 0, 0, 0, 0, '2', DATE '2024-02-15'),
  (16, 16, 1, 1, 502, 7, 101, 1, 1, 100, 100, 100, 100, 9001, 90011, '0', DATE '2024-02-01'),
  (17, 17, 1, 1, 502, 7, 101, 1, 1, 60, 60, 60, 60, 9010, 90101, '0', NULL),
  (18, 18, 1, 1, 503, 6, 201, 1, 1, 55, 55, 55, 55, 0, 0, '0', DATE '2024-03-18');
INSERT INTO t_gl_reciprocal_log (fid, forgid, fbooktypeid, faccountid, fcurrencyid, fperiodid, fbuyerentryid,
  fwriteoffentryid, famountfor, famount, fwriteoffdate) VALUES
  (72, 1, 1, 101, 1, 502, 11, 12, 60, 60, TIMESTAMP '2024-02-12 00:00:00'),
  (73, 1, 1, 111, 1, 502, 13, 14, 40, 40, TIMESTAMP '2024-02-14 00:00:00'),
  (74, 1, 1, 101, 1, 502, 15, 99, 25, 25, TIMESTAMP '2024-02-15 00:00:00');
