-- Report query scope: org 1 (Group, no book) over orgs 2 (North) and 3 (South) in the accounting view 10;
-- their books of type 1 (main), base currency 1, account table 1, from period 2024-12; periods of type 1
-- 2024-12, 2025-01, 2025-02; user 1 may view orgs 2 and 3 in the general and the assist-dimension ledger.
-- Account table 1, three levels: 1122 Receivable > 112201 Domestic > 11220101 Customers (customer
-- dimension f0701) and 11220102 Others (used by org 2 only); 1122 > 112202 Foreign, whose version 112202
-- ends 2024-12-31 and version 1122022 (same master, from 2025-01-01) adds f0701 and the memo f0702;
-- 1002 Bank and 6001 Revenue (credit). Customers 801 Alpha Ltd and 802 Beta Ltd; f0701 shows number and name.
insert into t_org_org (fid, fnumber, fname) values (1, '100', 'Group'), (2, '200', 'North'), (3, '300', 'South');
insert into t_org_biz (fid, fnumber, fname) values (10, '10', 'Accounting');
insert into t_org_structure (fid, forgid, fviewid, fparentid, fisleaf) values
  (41, 1, 10, 0, '0'), (42, 2, 10, 1, '1'), (43, 3, 10, 1, '1');
insert into t_bd_accountbookstype (fid, fnumber, fname, faccounttype) values (1, '01', 'Main book', '1');
insert into t_bd_currency (fid, fnumber, fname) values (1, 'CNY', 'Yuan');
insert into t_bd_accounttable (fid, fnumber, fname) values (1, 'T01', 'Standard');
insert into t_bd_periodtype (fid, fnumber, fname) values (1, '01', 'Natural');
insert into t_bd_period (fid, fnumber, fname, fperiodtypeid, fisadjustperiod, fperiodyear, fperiodnumber, fbegindate, fenddate) values
  (120240012, '202412', '2024-12', 1, '0', 2024, 12, '2024-12-01', '2024-12-31'),
  (120250001, '202501', '2025-01', 1, '0', 2025, 1, '2025-01-01', '2025-01-31'),
  (120250002, '202502', '2025-02', 1, '0', 2025, 2, '2025-02-01', '2025-02-28');
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fbasecurrencyid, fperiodtypeid, fstartperiodid,
  fcurperiodid, faccounttableid, fenable, fisbizunit) values
  (21, 'B200', 2, 1, 1, 1, 120240012, 120250002, 1, '1', '1'),
  (31, 'B300', 3, 1, 1, 1, 120240012, 120250002, 1, '1', '1');
insert into t_perm_grant (fuserid, fdimtype, fdimid, fappid, fentity, fpermitemid) values
  (1, 'DIM_ORG', 2, '83bfebc8000017ac', 'gl_rpt_generalledger', '47150e89000000ac'),
  (1, 'DIM_ORG', 3, '83bfebc8000017ac', 'gl_rpt_generalledger', '47150e89000000ac'),
  (1, 'DIM_ORG', 2, '83bfebc8000017ac', 'gl_rpt_assistbalance', '47150e89000000ac'),
  (1, 'DIM_ORG', 3, '83bfebc8000017ac', 'gl_rpt_assistbalance', '47150e89000000ac');
insert into t_bd_asstacttype (fid, fflexfield, fname, fvaluetype, fvaluesource, fdisplayprop) values
  (701, 'f0701', 'Customer', '1', 'bd_customer', '{"disp":{"dispprop":"3"}}'), (702, 'f0702', 'Memo', '3', '', '');
insert into t_bd_customer (fid, fnumber, fname, fmasterid) values (801, 'C01', 'Alpha Ltd', 801), (802, 'C02', 'Beta Ltd', 802);
insert into t_bd_account (fid, fnumber, fname, flongnumber, fmasterid, faccounttableid, fisleaf, fdc, fctrlstrategy, fstatus, fstartdate, fenddate) values
  (1002, '1002', 'Bank', '1002', 1002, 1, '1', '1', '5', 'C', '2020-01-01', '2999-12-31'),
  (1122, '1122', 'Receivable', '1122', 1122, 1, '0', '1', '5', 'C', '2020-01-01', '2999-12-31'),
  (112201, '112201', 'Domestic', '1122_112201', 112201, 1, '0', '1', '5', 'C', '2020-01-01', '2999-12-31'),
  (11220101, '11220101', 'Customers', '1122_112201_11220101', 11220101, 1, '1', '1', '5', 'C', '2020-01-01', '2999-12-31'),
  (11220102, '11220102', 'Others', '1122_112201_11220102', 11220102, 1, '1', '1', '1', 'C', '2020-01-01', '2999-12-31'),
  (112202, '112202', 'Foreign', '1122_112202', 112202, 1, '1', '1', '5', 'C', '2020-01-01', '2024-12-31'),
  (1122022, '112202', 'Foreign customers', '1122_112202', 112202, 1, '1', '1', '5', 'C', '2025-01-01', '2999-12-31'),
  (6001, '6001', 'Revenue', '6001', 6001, 1, '1', '-1', '5', 'C', '2020-01-01', '2999-12-31');
insert into t_bd_account_u (fdataid, fuseorgid) values (11220102, 2);
insert into t_bd_accountasstactitem (fentryid, fid, fseq, fasstactitemid, fenaccheck) values
  (1, 11220101, 1, 701, '0'), (2, 1122022, 1, 701, '0'), (3, 1122022, 2, 702, '0');
-- Cash-flow items, each assigned to the orgs that use it: CF01 Operating > CF0101 Sales receipts (customer
-- f0701), CF0102 Other receipts (f0701 and memo f0702), CF0103 Tax refunds (no dimension); S01 Net profit
-- (supplementary, type 3); CF0101@01 Branch receipts, org 3's own item under CF0101 (f0701).
insert into t_gl_cashflowitem (fid, fnumber, fname, fmasterid, flongnumber, fisleaf, fisassist, ftype, fctrlstrategy, fstatus, fstartdate, fenddate) values
  (1, 'CF01', 'Operating', 1, 'CF01', '0', '0', '1', '2', 'C', '2020-01-01', '2999-12-31'),
  (11, 'CF0101', 'Sales receipts', 11, 'CF01.CF0101', '1', '1', '1', '2', 'C', '2020-01-01', '2999-12-31'),
  (12, 'CF0102', 'Other receipts', 12, 'CF01.CF0102', '1', '1', '1', '2', 'C', '2020-01-01', '2999-12-31'),
  (13, 'CF0103', 'Tax refunds', 13, 'CF01.CF0103', '1', '0', '1', '2', 'C', '2020-01-01', '2999-12-31'),
  (2, 'S01', 'Net profit', 2, 'S01', '1', '0', '3', '2', 'C', '2020-01-01', '2999-12-31'),
  (14, 'CF0101@01', 'Branch receipts', 14, 'CF01.CF0101@01', '1', '1', '1', '2', 'C', '2020-01-01', '2999-12-31');
insert into t_gl_cashflowitemasst (fentryid, fid, fseq, fasstypeid) values (1, 11, 1, 701), (2, 12, 1, 701), (3, 12, 2, 702), (4, 14, 1, 701);
insert into t_gl_cashflowitem_u (fdataid, fuseorgid) values
  (1, 1), (1, 2), (1, 3), (11, 1), (11, 2), (11, 3), (12, 1), (12, 2), (12, 3), (13, 1), (13, 2), (13, 3),
  (2, 1), (2, 2), (2, 3), (14, 3);
insert into t_perm_grant (fuserid, fdimtype, fdimid, fappid, fentity, fpermitemid) values
  (1, 'DIM_ORG', 2, '83bfebc8000017ac', 'gl_rpt_cashflow', '47150e89000000ac'),
  (1, 'DIM_ORG', 3, '83bfebc8000017ac', 'gl_rpt_cashflow', '47150e89000000ac');
