-- A ledger for the report exports. Orgs 2 North and 3 South under 1 Group in the accounting
-- view 10; books of type 1 from 2024-12 on account table 1, local currency 1 CNY. Periods (type 1) P1
-- 2024-12, P2 2025-01, P3 2025-02. Accounts: 1122 Receivable (debit; dimensions f0001 Customer and
-- f0002 Project), 1002 Bank (debit), 6001 Revenue (credit). Customers 801 C01 Alpha, 802 C02 Beta;
-- projects (assistant data) 901 P01 East, 902 P02 West. Groups 51 {C01, P01}, 52 {C02, P01}, 53 {C01, P02}.
-- Vouchers (status C):
--   org 2: V1 P1 Dr 1122/51 100 Cr 6001; V2 P2 Dr 1122/52 200 Cr 6001; V3 P2 Dr 1002 50 Cr 1122/51;
--          V4 P3 Dr 1122/51 30 Cr 6001.
--   org 3: V5 P1 Dr 1122/53 400 Cr 6001; V6 P3 Dr 1002 150 Cr 1122/53.
-- Opening of org 2's 1122/51 at its book start: 500, with 800 debit and 300 credit earlier in 2024.
-- User 1 may view and export orgs 2 and 3 in the assist-dimension and the subsidiary ledgers, only
-- org 2 in the trial ledger (gl_rpt_trial).
insert into t_org_org (fid, fnumber, fname) values (1, '100', 'Group'), (2, '200', 'North'), (3, '300', 'South');
insert into t_org_biz (fid, fnumber, fname) values (10, '10', 'Accounting');
insert into t_org_structure (fid, forgid, fviewid, fparentid, fisleaf, flevel, flongnumber) values
  (41, 1, 10, 0, '0', 1, '100'), (42, 2, 10, 1, '1', 2, '100!200'), (43, 3, 10, 1, '1', 2, '100!300');
insert into t_meta_bizapp (fid, fnumber) values ('83bfebc8000017ac', 'gl');
insert into t_bd_accountbookstype (fid, fnumber, fname, faccounttype) values (1, '01', 'Main book', '1');
insert into t_bd_currency (fid, fnumber, fname) values (1, 'CNY', 'Yuan');
insert into t_bd_accounttable (fid, fnumber, fname) values (1, 'T01', 'Standard');
insert into t_bd_periodtype (fid, fnumber, fname) values (1, '01', 'Natural');
insert into t_bd_period (fid, fnumber, fname, fperiodtypeid, fisadjustperiod, fperiodyear, fperiodnumber, fbegindate, fenddate) values
  (120240012, '202412', '2024-12', 1, '0', 2024, 12, '2024-12-01', '2024-12-31'),
  (120250001, '202501', '2025-01', 1, '0', 2025, 1, '2025-01-01', '2025-01-31'),
  (120250002, '202502', '2025-02', 1, '0', 2025, 2, '2025-02-01', '2025-02-28');
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fbasecurrencyid, fperiodtypeid, fstartperiodid,
  fcurperiodid, faccounttableid, faccountingsysid, fenable, fisbizunit) values
  (21, 'B200', 2, 1, 1, 1, 120240012, 120250002, 1, 10, '1', '1'),
  (31, 'B300', 3, 1, 1, 1, 120240012, 120250002, 1, 10, '1', '1');
insert into t_perm_grant (fuserid, fdimtype, fdimid, fappid, fentity, fpermitemid) values
  (1, 'DIM_ORG', 2, '83bfebc8000017ac', 'gl_rpt_auxsubledger', '47150e89000000ac'),
  (1, 'DIM_ORG', 3, '83bfebc8000017ac', 'gl_rpt_auxsubledger', '47150e89000000ac'),
  (1, 'DIM_ORG', 2, '83bfebc8000017ac', 'gl_rpt_subsidiaryledger', '47150e89000000ac'),
  (1, 'DIM_ORG', 3, '83bfebc8000017ac', 'gl_rpt_subsidiaryledger', '47150e89000000ac'),
  (1, 'DIM_ORG', 2, '83bfebc8000017ac', 'gl_rpt_auxsubledger', '0YH1MN9OTQ4J'),
  (1, 'DIM_ORG', 3, '83bfebc8000017ac', 'gl_rpt_auxsubledger', '0YH1MN9OTQ4J'),
  (1, 'DIM_ORG', 2, '83bfebc8000017ac', 'gl_rpt_trial', '0YH1MN9OTQ4J');
insert into t_bd_asstacttype (fid, fflexfield, fname, fvaluetype, fvaluesource) values
  (1, 'f0001', 'Customer', '1', 'bd_customer'), (2, 'f0002', 'Project', '2', 'bos_assistantdata_detail');
insert into t_bd_customer (fid, fnumber, fname, fmasterid) values (801, 'C01', 'Alpha Ltd', 801), (802, 'C02', 'Beta Ltd', 802);
insert into t_bas_assistantdatadetail (fid, fnumber, fname, fmasterid, fisleaf, fctrlstrategy, fstatus) values
  (901, 'P01', 'East', 901, '1', '5', 'C'), (902, 'P02', 'West', 902, '1', '5', 'C');
insert into t_bd_account (fid, fnumber, fname, flongnumber, fmasterid, faccounttableid, fisleaf, fdc, fctrlstrategy, fstatus, fstartdate, fenddate) values
  (1002, '1002', 'Bank', '1002', 1002, 1, '1', '1', '5', 'C', '2020-01-01', '2999-12-31'),
  (1122, '1122', 'Receivable', '1122', 1122, 1, '1', '1', '5', 'C', '2020-01-01', '2999-12-31'),
  (6001, '6001', 'Revenue', '6001', 6001, 1, '1', '-1', '5', 'C', '2020-01-01', '2999-12-31');
insert into t_bd_accountasstactitem (fentryid, fid, fseq, fasstactitemid, fenaccheck) values
  (1, 1122, 1, 1, '0'), (2, 1122, 2, 2, '0');
insert into t_gl_assist (fid, fvalue) values (51, '{"f0001":801,"f0002":901}'), (52, '{"f0001":802,"f0002":901}'),
  (53, '{"f0001":801,"f0002":902}');
insert into t_gl_assist_bd (fid, fflexfield, fvalue) values (51, 'f0001', 801), (51, 'f0002', 901), (52, 'f0001', 802),
  (52, 'f0002', 901), (53, 'f0001', 801), (53, 'f0002', 902);
insert into t_bd_vouchertype (fid, fnumber, fname) values (1, 'JZ', 'Rec-');
insert into t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbillstatus, fvouchertypeid, fbookeddate, fbizdate) values
  (1, '0001', 2, 1, 120240012, 'C', 1, '2024-12-10', '2024-12-10'), (2, '0001', 2, 1, 120250001, 'C', 1, '2025-01-05', '2025-01-05'),
  (3, '0002', 2, 1, 120250001, 'C', 1, '2025-01-20', '2025-01-20'), (4, '0001', 2, 1, 120250002, 'C', 1, '2025-02-10', '2025-02-10'),
  (5, '0001', 3, 1, 120240012, 'C', 1, '2024-12-15', '2024-12-15'), (6, '0001', 3, 1, 120250002, 'C', 1, '2025-02-15', '2025-02-15');
insert into t_gl_voucherentry (fentryid, fid, fseq, forgid, fperiodid, faccountid, fcurrencyid, fassgrpid, fentrydc,
  fdescription, foriginaldebit, foriginalcredit, flocaldebit, flocalcredit, flocalexchangerate) values
  (11, 1, 1, 2, 120240012, 1122, 1, 51, '1', 'Sale C01', 100, 0, 100, 0, 1), (12, 1, 2, 2, 120240012, 6001, 1, 0, '-1', 'Sale C01', 0, 100, 0, 100, 1),
  (21, 2, 1, 2, 120250001, 1122, 1, 52, '1', 'Sale C02', 200, 0, 200, 0, 1), (22, 2, 2, 2, 120250001, 6001, 1, 0, '-1', 'Sale C02', 0, 200, 0, 200, 1),
  (31, 3, 1, 2, 120250001, 1002, 1, 0, '1', 'Paid C01', 50, 0, 50, 0, 1), (32, 3, 2, 2, 120250001, 1122, 1, 51, '-1', 'Paid C01', 0, 50, 0, 50, 1),
  (41, 4, 1, 2, 120250002, 1122, 1, 51, '1', 'Sale C01', 30, 0, 30, 0, 1), (42, 4, 2, 2, 120250002, 6001, 1, 0, '-1', 'Sale C01', 0, 30, 0, 30, 1),
  (51, 5, 1, 3, 120240012, 1122, 1, 53, '1', 'Sale C01', 400, 0, 400, 0, 1), (52, 5, 2, 3, 120240012, 6001, 1, 0, '-1', 'Sale C01', 0, 400, 0, 400, 1),
  (61, 6, 1, 3, 120250002, 1002, 1, 0, '1', 'Paid C01', 150, 0, 150, 0, 1), (62, 6, 2, 3, 120250002, 1122, 1, 53, '-1', 'Paid C01', 0, 150, 0, 150, 1);
-- gl_balance (account master ids): a row holds a key's balances from its period up to (not including) its
-- end period, with the year's debit and credit up to its period; fcount is the entries its period adds.
insert into t_gl_balance (fid, forgid, fbooktypeid, faccounttableid, fcurrencyid, fmeasureunitid, faccountid, fassgrpid, fperiodid, fendperiodid,
  fbeginfor, fbeginlocal, fdebitfor, fdebitlocal, fcreditfor, fcreditlocal, fendfor, fendlocal, fyeardebitfor, fyeardebitlocal,
  fyearcreditfor, fyearcreditlocal, fcount) values
  (1, 2, 1, 1, 1, 0, 1122, 51, 120240012, 120250001, 500, 500, 100, 100, 0, 0, 600, 600, 900, 900, 300, 300, 1),
  (2, 2, 1, 1, 1, 0, 1122, 51, 120250001, 120250002, 600, 600, 0, 0, 50, 50, 550, 550, 0, 0, 50, 50, 1),
  (3, 2, 1, 1, 1, 0, 1122, 51, 120250002, 99999999999, 550, 550, 30, 30, 0, 0, 580, 580, 30, 30, 50, 50, 1),
  (4, 2, 1, 1, 1, 0, 1122, 52, 120250001, 99999999999, 0, 0, 200, 200, 0, 0, 200, 200, 200, 200, 0, 0, 1),
  (5, 2, 1, 1, 1, 0, 6001, 0, 120240012, 120250001, 0, 0, 0, 0, 100, 100, -100, -100, 0, 0, 100, 100, 1),
  (6, 2, 1, 1, 1, 0, 6001, 0, 120250001, 120250002, -100, -100, 0, 0, 200, 200, -300, -300, 0, 0, 200, 200, 1),
  (7, 2, 1, 1, 1, 0, 6001, 0, 120250002, 99999999999, -300, -300, 0, 0, 30, 30, -330, -330, 0, 0, 230, 230, 1),
  (8, 2, 1, 1, 1, 0, 1002, 0, 120250001, 99999999999, 0, 0, 50, 50, 0, 0, 50, 50, 50, 50, 0, 0, 1),
  (9, 3, 1, 1, 1, 0, 1122, 53, 120240012, 120250002, 0, 0, 400, 400, 0, 0, 400, 400, 400, 400, 0, 0, 1),
  (10, 3, 1, 1, 1, 0, 1122, 53, 120250002, 99999999999, 400, 400, 0, 0, 150, 150, 250, 250, 0, 0, 150, 150, 1),
  (11, 3, 1, 1, 1, 0, 6001, 0, 120240012, 99999999999, 0, 0, 0, 0, 400, 400, -400, -400, 0, 0, 400, 400, 1),
  (12, 3, 1, 1, 1, 0, 1002, 0, 120250002, 99999999999, 0, 0, 150, 150, 0, 0, 150, 150, 150, 150, 0, 0, 1);
