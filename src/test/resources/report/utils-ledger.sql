-- A small ledger for the report helpers. Org 1 Group (no book) over 2 North (over 4 North
-- sales) and 3 South in the accounting view 10; books of type 1 (main) in view 10: org 2 from 2025-01
-- on account table 2 (table 1 until its version change, enabled 2025-02), org 3 from 2024-12 on table 1.
-- Periods (type 1) P1 2024-12, P2 2025-01, P3 2025-02; currencies 1 CNY, 2 USD.
-- Account table 1, three levels: 1122 Receivable > 112201 Domestic > 11220101 Customers (customer f0001)
-- and 11220102 Projects (project f0002, used by org 3 only); 1122 > 112202 Foreign, whose version
-- 112202 ends 2024-12-31 and version 1122022 (same master, from 2025-01-01) adds f0001 and the memo
-- f0003; 1002 Bank; 6001 Revenue (credit, memo f0003). Table 2: 21002 Bank, 26001 Revenue (credit).
-- Dimensions: f0001 Customer (801 Alpha, 802 Beta), f0002 Project (assistant data 901 East, 902 West),
-- f0003 Memo (text). Groups: 51 {801}, 52 {802}, 53 {801, "tax"}, 54 {802, 901}, 55 {902}, 56 {"fee"}.
-- Vouchers (posted, status C) and the entries they count in gl_balance (fcount):
--   org 2: V201 P1 Dr 112202 100 Cr 6001/56; V202 P2 Dr 11220101/51 500 Cr 6001; V203 P2 Dr 1122022/53
--          USD 200 (local 1400) Cr 6001 1400; V204 P3 Dr 21002 300 Cr 26001 (table 2).
--   org 3: V301 P1 Dr 11220101/52 700 Cr 6001; V302 P2 Dr 1002 250 Cr 11220101/52;
--          V303 P3 Dr 11220102/54 150 Cr 6001; V304 P3 Dr 11220102/55 80 Cr 6001/56.
-- User 1 may view orgs 2 and 3 in the subsidiary ledger (gl_rpt_subledger); org 3 shows report rows by
-- account direction (application parameter showbyaccountdc).
insert into t_org_org (fid, fnumber, fname) values (1, '100', 'Group'), (2, '200', 'North'), (3, '300', 'South'),
  (4, '210', 'North sales');
insert into t_org_biz (fid, fnumber, fname) values (10, '10', 'Accounting');
insert into t_org_structure (fid, forgid, fviewid, fparentid, fisleaf, flevel, flongnumber) values
  (41, 1, 10, 0, '0', 1, '100'), (42, 2, 10, 1, '0', 2, '100!200'), (43, 3, 10, 1, '1', 2, '100!300'),
  (44, 4, 10, 2, '1', 3, '100!200!210');
insert into t_bd_accountbookstype (fid, fnumber, fname, faccounttype) values (1, '01', 'Main book', '1');
insert into t_bd_currency (fid, fnumber, fname) values (1, 'CNY', 'Yuan'), (2, 'USD', 'Dollar');
insert into t_bd_accounttable (fid, fnumber, fname) values (1, 'T01', 'Standard'), (2, 'T02', 'Standard 2025');
insert into t_bd_periodtype (fid, fnumber, fname) values (1, '01', 'Natural');
insert into t_bd_period (fid, fnumber, fname, fperiodtypeid, fisadjustperiod, fperiodyear, fperiodnumber, fbegindate, fenddate) values
  (120240012, '202412', '2024-12', 1, '0', 2024, 12, '2024-12-01', '2024-12-31'),
  (120250001, '202501', '2025-01', 1, '0', 2025, 1, '2025-01-01', '2025-01-31'),
  (120250002, '202502', '2025-02', 1, '0', 2025, 2, '2025-02-01', '2025-02-28');
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fbasecurrencyid, fperiodtypeid, fstartperiodid,
  fcurperiodid, faccounttableid, faccountingsysid, fenable, fisbizunit) values
  (21, 'B200', 2, 1, 1, 1, 120250001, 120250002, 2, 10, '1', '1'),
  (31, 'B300', 3, 1, 1, 1, 120240012, 120250002, 1, 10, '1', '1');
insert into t_gl_book_version (fid, forgid, fbooktypeid, foldaccttabid, faccounttableid, fenableperiodid) values
  (61, 2, 1, 1, 2, 120250002);
insert into t_perm_grant (fuserid, fdimtype, fdimid, fappid, fentity, fpermitemid) values
  (1, 'DIM_ORG', 2, '83bfebc8000017ac', 'gl_rpt_subledger', '47150e89000000ac'),
  (1, 'DIM_ORG', 3, '83bfebc8000017ac', 'gl_rpt_subledger', '47150e89000000ac');
insert into t_bas_sysparameter (fappid, forgid, fdata) values ('83bfebc8000017ac', 3, '{"showbyaccountdc": true}');
insert into t_bd_asstacttype (fid, fflexfield, fname, fvaluetype, fvaluesource) values
  (1, 'f0001', 'Customer', '1', 'bd_customer'), (2, 'f0002', 'Project', '2', 'bos_assistantdata_detail'),
  (3, 'f0003', 'Memo', '3', '');
insert into t_bd_customer (fid, fnumber, fname, fmasterid) values (801, 'C01', 'Alpha Ltd', 801), (802, 'C02', 'Beta Ltd', 802);
insert into t_bas_assistantdatadetail (fid, fnumber, fname, fmasterid, fisleaf, fctrlstrategy, fstatus) values
  (901, 'P01', 'East', 901, '1', '5', 'C'), (902, 'P02', 'West', 902, '1', '5', 'C');
insert into t_bd_account (fid, fnumber, fname, flongnumber, fmasterid, faccounttableid, fisleaf, fdc, fctrlstrategy, fstatus, fstartdate, fenddate) values
  (1002, '1002', 'Bank', '1002', 1002, 1, '1', '1', '5', 'C', '2020-01-01', '2999-12-31'),
  (1122, '1122', 'Receivable', '1122', 1122, 1, '0', '1', '5', 'C', '2020-01-01', '2999-12-31'),
  (112201, '112201', 'Domestic', '1122_112201', 112201, 1, '0', '1', '5', 'C', '2020-01-01', '2999-12-31'),
  (11220101, '11220101', 'Customers', '1122_112201_11220101', 11220101, 1, '1', '1', '5', 'C', '2020-01-01', '2999-12-31'),
  (11220102, '11220102', 'Projects', '1122_112201_11220102', 11220102, 1, '1', '1', '1', 'C', '2020-01-01', '2999-12-31'),
  (112202, '112202', 'Foreign', '1122_112202', 112202, 1, '1', '1', '5', 'C', '2020-01-01', '2024-12-31'),
  (1122022, '112202', 'Foreign customers', '1122_112202', 112202, 1, '1', '1', '5', 'C', '2025-01-01', '2999-12-31'),
  (6001, '6001', 'Revenue', '6001', 6001, 1, '1', '-1', '5', 'C', '2020-01-01', '2999-12-31'),
  (21002, '1002', 'Bank', '1002', 21002, 2, '1', '1', '5', 'C', '2025-01-01', '2999-12-31'),
  (26001, '6001', 'Revenue', '6001', 26001, 2, '1', '-1', '5', 'C', '2025-01-01', '2999-12-31');
insert into t_bd_account_u (fdataid, fuseorgid) values (11220102, 3);
insert into t_bd_accountasstactitem (fentryid, fid, fseq, fasstactitemid, fenaccheck) values
  (1, 11220101, 1, 1, '0'), (2, 11220102, 1, 2, '0'), (3, 1122022, 1, 1, '0'), (4, 1122022, 2, 3, '0'),
  (5, 6001, 1, 3, '0');
insert into t_gl_assist (fid, fvalue) values (51, '{"f0001":801}'), (52, '{"f0001":802}'),
  (53, '{"f0001":801,"f0003":"tax"}'), (54, '{"f0001":802,"f0002":901}'), (55, '{"f0002":902}'), (56, '{"f0003":"fee"}');
insert into t_gl_assist_bd (fid, fflexfield, fvalue) values (51, 'f0001', 801), (52, 'f0001', 802), (53, 'f0001', 801),
  (54, 'f0001', 802), (54, 'f0002', 901), (55, 'f0002', 902);
insert into t_gl_assist_txt (fid, fflexfield, fvalue) values (53, 'f0003', 'tax'), (56, 'f0003', 'fee');
insert into t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbillstatus, fbookeddate) values
  (201, 'V201', 2, 1, 120240012, 'C', '2024-12-10'), (202, 'V202', 2, 1, 120250001, 'C', '2025-01-10'),
  (203, 'V203', 2, 1, 120250001, 'C', '2025-01-20'), (204, 'V204', 2, 1, 120250002, 'C', '2025-02-10'),
  (301, 'V301', 3, 1, 120240012, 'C', '2024-12-15'), (302, 'V302', 3, 1, 120250001, 'C', '2025-01-15'),
  (303, 'V303', 3, 1, 120250002, 'C', '2025-02-12'), (304, 'V304', 3, 1, 120250002, 'C', '2025-02-20');
insert into t_gl_voucherentry (fentryid, fid, fseq, forgid, fperiodid, faccountid, fcurrencyid, fassgrpid, fentrydc,
  foriginaldebit, foriginalcredit, flocaldebit, flocalcredit) values
  (2011, 201, 1, 2, 120240012, 112202, 1, 0, '1', 100, 0, 100, 0), (2012, 201, 2, 2, 120240012, 6001, 1, 56, '-1', 0, 100, 0, 100),
  (2021, 202, 1, 2, 120250001, 11220101, 1, 51, '1', 500, 0, 500, 0), (2022, 202, 2, 2, 120250001, 6001, 1, 0, '-1', 0, 500, 0, 500),
  (2031, 203, 1, 2, 120250001, 1122022, 2, 53, '1', 200, 0, 1400, 0), (2032, 203, 2, 2, 120250001, 6001, 1, 0, '-1', 0, 1400, 0, 1400),
  (2041, 204, 1, 2, 120250002, 21002, 1, 0, '1', 300, 0, 300, 0), (2042, 204, 2, 2, 120250002, 26001, 1, 0, '-1', 0, 300, 0, 300),
  (3011, 301, 1, 3, 120240012, 11220101, 1, 52, '1', 700, 0, 700, 0), (3012, 301, 2, 3, 120240012, 6001, 1, 0, '-1', 0, 700, 0, 700),
  (3021, 302, 1, 3, 120250001, 1002, 1, 0, '1', 250, 0, 250, 0), (3022, 302, 2, 3, 120250001, 11220101, 1, 52, '-1', 0, 250, 0, 250),
  (3031, 303, 1, 3, 120250002, 11220102, 1, 54, '1', 150, 0, 150, 0), (3032, 303, 2, 3, 120250002, 6001, 1, 0, '-1', 0, 150, 0, 150),
  (3041, 304, 1, 3, 120250002, 11220102, 1, 55, '1', 80, 0, 80, 0), (3042, 304, 2, 3, 120250002, 6001, 1, 56, '-1', 0, 80, 0, 80);
-- gl_balance (account master ids): a row holds a key's balances from its period up to (not including) its
-- end period; fcount is the number of voucher entries the period adds.
insert into t_gl_balance (fid, forgid, fbooktypeid, faccounttableid, fcurrencyid, fmeasureunitid, faccountid, fassgrpid, fperiodid, fendperiodid,
  fbeginfor, fbeginlocal, fdebitfor, fdebitlocal, fcreditfor, fcreditlocal, fendfor, fendlocal, fcount) values
  (1, 2, 1, 1, 1, 0, 112202, 0, 120240012, 99999999999, 0, 0, 100, 100, 0, 0, 100, 100, 1),
  (2, 2, 1, 1, 1, 0, 6001, 56, 120240012, 99999999999, 0, 0, 0, 0, 100, 100, -100, -100, 1),
  (3, 2, 1, 1, 1, 0, 11220101, 51, 120250001, 99999999999, 0, 0, 500, 500, 0, 0, 500, 500, 1),
  (4, 2, 1, 1, 1, 0, 6001, 0, 120250001, 99999999999, 0, 0, 0, 0, 1900, 1900, -1900, -1900, 2),
  (5, 2, 1, 1, 2, 0, 112202, 53, 120250001, 99999999999, 0, 0, 200, 1400, 0, 0, 200, 1400, 1),
  (6, 2, 1, 2, 1, 0, 21002, 0, 120250002, 99999999999, 0, 0, 300, 300, 0, 0, 300, 300, 1),
  (7, 2, 1, 2, 1, 0, 26001, 0, 120250002, 99999999999, 0, 0, 0, 0, 300, 300, -300, -300, 1),
  (8, 3, 1, 1, 1, 0, 11220101, 52, 120240012, 120250001, 0, 0, 700, 700, 0, 0, 700, 700, 1),
  (9, 3, 1, 1, 1, 0, 11220101, 52, 120250001, 99999999999, 700, 700, 0, 0, 250, 250, 450, 450, 1),
  (10, 3, 1, 1, 1, 0, 6001, 0, 120240012, 120250002, 0, 0, 0, 0, 700, 700, -700, -700, 1),
  (11, 3, 1, 1, 1, 0, 6001, 0, 120250002, 99999999999, -700, -700, 0, 0, 150, 150, -850, -850, 1),
  (12, 3, 1, 1, 1, 0, 1002, 0, 120250001, 99999999999, 0, 0, 250, 250, 0, 0, 250, 250, 1),
  (13, 3, 1, 1, 1, 0, 11220102, 54, 120250002, 99999999999, 0, 0, 150, 150, 0, 0, 150, 150, 1),
  (14, 3, 1, 1, 1, 0, 11220102, 55, 120250002, 99999999999, 0, 0, 80, 80, 0, 0, 80, 80, 1),
  (15, 3, 1, 1, 1, 0, 6001, 56, 120250002, 99999999999, 0, 0, 0, 0, 80, 80, -80, -80, 1);
