-- Reciprocal write-off and aging jobs: org 1, book type 1 (book 11, account table 7, periods of
-- 2024 Jan-Apr 501-504), receivable account 101 (1122, checked on customers: flex field f0001)
-- with open items of two customers, C01 (assist group 11) and C02 (assist group 12), over several
-- dates. Amounts are in the local currency 1 (foreign = local). Record ids are their master ids.
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'ORG-1', 'Org 1');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname, faccounttype) VALUES (1, 'MAIN', 'Main book', '1');
INSERT INTO t_bd_periodtype (fid, fnumber, fname) VALUES (5, 'M', 'Month');
INSERT INTO t_bd_period (fid, fnumber, fname, fperiodtypeid, fisadjustperiod, fperiodyear, fperiodnumber, fbegindate, fenddate) VALUES
  (501, '202401', 'Jan', 5, '0', 2024, 1, TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2024-01-31 00:00:00'),
  (502, '202402', 'Feb', 5, '0', 2024, 2, TIMESTAMP '2024-02-01 00:00:00', TIMESTAMP '2024-02-29 00:00:00'),
  (503, '202403', 'Mar', 5, '0', 2024, 3, TIMESTAMP '2024-03-01 00:00:00', TIMESTAMP '2024-03-31 00:00:00'),
  (504, '202404', 'Apr', 5, '0', 2024, 4, TIMESTAMP '2024-04-01 00:00:00', TIMESTAMP '2024-04-30 00:00:00');
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (7, 'T7', 'Accounts');
INSERT INTO t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fbasecurrencyid, fperiodtypeid, fstartperiodid,
  fcurperiodid, faccounttableid, fisendinit, fenable, fisbizunit) VALUES
  (11, 'BK-11', 1, 1, 1, 5, 501, 503, 7, '1', '1', '1');
-- Account 1122 (debit), shared by all orgs, checked on the customer assist type 901 (f0001); account 2203
-- (credit), checked on customers too, whose only version starts on 2024-02-15.
INSERT INTO t_bd_asstacttype (fid, fflexfield, fname) VALUES (901, 'f0001', 'Customer');
INSERT INTO t_bas_flex_property (fentryid, fflexfield) VALUES (901, 'f0001');
INSERT INTO t_bd_account (fid, fnumber, fname, flongnumber, fmasterid, faccounttableid, fisleaf, fdc, fctrlstrategy,
  fstatus, fstartdate, fenddate) VALUES
  (101, '1122', 'Receivable', '1122', 101, 7, '1', '1', '5', 'C', TIMESTAMP '1900-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00'),
  (111, '2203', 'Advance receipts', '2203', 111, 7, '1', '-1', '5', 'C', TIMESTAMP '2024-02-15 00:00:00', TIMESTAMP '2999-12-31 00:00:00');
INSERT INTO t_bd_accountasstactitem (fentryid, fid, fseq, fasstactitemid, fenaccheck) VALUES
  (1011, 101, 1, 901, '1'), (1111, 111, 1, 901, '1');
-- Assist groups: 11 = customer C01 (1001), 12 = customer C02 (1002).
INSERT INTO t_gl_assist (fid, fvalue) VALUES (11, '{"f0001":1001}'), (12, '{"f0001":1002}');
INSERT INTO t_gl_assist_bd (fid, fflexfield, fvalue) VALUES (11, 'f0001', 1001), (12, 'f0001', 1002);
-- The account is initialised for reciprocal accounting in January and has balances.
INSERT INTO t_gl_reci_init_state (fid, forgid, fbooktypeid, faccounttableid, faccountid, fisendinit, fendinitperiodid)
  VALUES (1, 1, 1, 7, 101, '1', 501);
INSERT INTO t_gl_acctbalance (fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccountid, faccounttableid, fcurrencyid)
  VALUES (1, 1, 1, 501, 99999999999, 101, 7, 1);
-- Open items (id = master id, voucher 9000 + id). C01: invoices 1 (Jan 10, 100) and 2 (Feb 5, 200),
-- receipts 3 (Feb 20, -100) and 4 (Mar 3, -150). C02: invoice 5 (Jan 15, 300) already written off
-- against receipt 6 (Mar 10, -300), invoice 7 (Mar 12, 80) reversed by voucher 9008 (item 8, -80).
INSERT INTO t_gl_acccurrent (fid, fmasterid, forgid, fbooktypeid, fperiodid, facctableid, faccountid, fassgrpid,
  fcurrencyid, flocalcurrencyid, famountfor, famount, famountbalfor, famountbal, fbizdate, fexpiredate, fbookeddate,
  fbiznum, fdescription, fvoucherid, fvchentryid, fstatus, fsourcetype, feffectivedate, funeffectivedate, fentrydc,
  fcreatetime) VALUES
  (1, 1, 1, 1, 501, 7, 101, 11, 1, 1, 100, 100, 100, 100, TIMESTAMP '2024-01-10 00:00:00', TIMESTAMP '2024-02-09 00:00:00', TIMESTAMP '2024-01-10 00:00:00', 'INV-1', 'Invoice 1', 9001, 90011, '0', '1', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00', '1', TIMESTAMP '2024-01-10 09:00:00'),
  (2, 2, 1, 1, 502, 7, 101, 11, 1, 1, 200, 200, 200, 200, TIMESTAMP '2024-02-05 00:00:00', TIMESTAMP '2024-03-06 00:00:00', TIMESTAMP '2024-02-05 00:00:00', 'INV-2', 'Invoice 2', 9002, 90021, '0', '1', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00', '1', TIMESTAMP '2024-02-05 09:00:00'),
  (3, 3, 1, 1, 502, 7, 101, 11, 1, 1, -100, -100, -100, -100, TIMESTAMP '2024-02-20 00:00:00', TIMESTAMP '2024-02-20 00:00:00', TIMESTAMP '2024-02-20 00:00:00', 'REC-1', 'Receipt 1', 9003, 90031, '0', '1', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00', '-1', TIMESTAMP '2024-02-20 09:00:00'),
  (4, 4, 1, 1, 503, 7, 101, 11, 1, 1, -150, -150, -150, -150, TIMESTAMP '2024-03-03 00:00:00', TIMESTAMP '2024-03-03 00:00:00', TIMESTAMP '2024-03-03 00:00:00', 'REC-2', 'Receipt 2', 9004, 90041, '0', '1', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00', '-1', TIMESTAMP '2024-03-03 09:00:00'),
  (5, 5, 1, 1, 501, 7, 101, 12, 1, 1, 300, 300, 0, 0, TIMESTAMP '2024-01-15 00:00:00', TIMESTAMP '2024-02-14 00:00:00', TIMESTAMP '2024-01-15 00:00:00', 'INV-3', 'Invoice 3', 9005, 90051, '2', '1', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00', '1', TIMESTAMP '2024-01-15 09:00:00'),
  (6, 6, 1, 1, 503, 7, 101, 12, 1, 1, -300, -300, 0, 0, TIMESTAMP '2024-03-10 00:00:00', TIMESTAMP '2024-03-10 00:00:00', TIMESTAMP '2024-03-10 00:00:00', 'REC-3', 'Receipt 3', 9006, 90061, '2', '1', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00', '-1', TIMESTAMP '2024-03-10 09:00:00'),
  (7, 7, 1, 1, 503, 7, 101, 12, 1, 1, 80, 80, 80, 80, TIMESTAMP '2024-03-12 00:00:00', TIMESTAMP '2024-04-11 00:00:00', TIMESTAMP '2024-03-12 00:00:00', 'INV-4', 'Invoice 4', 9007, 90071, '0', '1', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00', '1', TIMESTAMP '2024-03-12 09:00:00'),
  (8, 8, 1, 1, 503, 7, 101, 12, 1, 1, -80, -80, -80, -80, TIMESTAMP '2024-03-15 00:00:00', TIMESTAMP '2024-04-11 00:00:00', TIMESTAMP '2024-03-15 00:00:00', 'INV-4', 'Reversal of invoice 4', 9008, 90081, '0', '1', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00', '1', TIMESTAMP '2024-03-15 09:00:00');
-- Account 2203: item 9 in January (before its version), item 10 in February.
INSERT INTO t_gl_acccurrent (fid, fmasterid, forgid, fbooktypeid, fperiodid, facctableid, faccountid, fassgrpid,
  fcurrencyid, flocalcurrencyid, famountfor, famount, famountbalfor, famountbal, fbizdate, fbookeddate, fbiznum,
  fvoucherid, fstatus, fsourcetype, feffectivedate, funeffectivedate, fentrydc) VALUES
  (9, 9, 1, 1, 501, 7, 111, 11, 1, 1, -50, -50, -50, -50, TIMESTAMP '2024-01-20 00:00:00', TIMESTAMP '2024-01-20 00:00:00', 'ADV-1', 9009, '0', '1', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00', '-1'),
  (10, 10, 1, 1, 502, 7, 111, 11, 1, 1, -70, -70, -70, -70, TIMESTAMP '2024-02-20 00:00:00', TIMESTAMP '2024-02-20 00:00:00', 'ADV-2', 9010, '0', '1', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2999-12-31 00:00:00', '-1');
-- The earlier write-off of 5 against 6 (March), and the reversal of voucher 9007 by 9008.
INSERT INTO t_gl_reciprocal_log (fid, forgid, fbooktypeid, faccountid, fcurrencyid, fperiodid, fbuyerentryid,
  fwriteoffentryid, famountfor, famount, fwriteoffdate) VALUES
  (61, 1, 1, 101, 1, 503, 5, 6, 300, 300, TIMESTAMP '2024-03-10 00:00:00');
INSERT INTO t_gl_reverserelation (fid, fsrcentity, ftargentity, fiseffective) VALUES (1, 9007, 9008, '1');
