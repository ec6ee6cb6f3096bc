-- Balance engine data: org 1 / book type 1 (book 11, base currency 1 CNY, account table 1, periods of
-- type 1 from 2024-11; its extra local currency is enabled in local2.sql); common assist 1 = projects
-- (701 and 702 are versions of master 700); assist groups 51 and 52 (customers); the gl application.
-- Posted vouchers V1-V6 over 2024-11, 2024-12 and 2025-01 (V7 is in v7.sql, a change of V4 in v4b.sql).
insert into t_meta_bizapp (fid, fnumber) values ('83bfebc8000017ac', 'gl');
insert into t_org_org (fid, fnumber, fname) values (1, '100', 'Head office');
insert into t_bd_accountbookstype (fid, fnumber, fname) values (1, '01', 'Main book');
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fbasecurrencyid, fperiodtypeid, fstartperiodid,
  fcurperiodid, faccounttableid, fenable) values (11, 'B100', 1, 1, 1, 1, 120240011, 120250001, 1, '1');
insert into t_bd_period (fid, fnumber, fperiodtypeid, fisadjustperiod, fperiodyear, fperiodnumber, fbegindate, fenddate) values
  (120240011, '202411', 1, '0', 2024, 11, '2024-11-01', '2024-11-30'),
  (120240012, '202412', 1, '0', 2024, 12, '2024-12-01', '2024-12-31'),
  (120250001, '202501', 1, '0', 2025, 1, '2025-01-01', '2025-01-31'),
  (120250002, '202502', 1, '0', 2025, 2, '2025-02-01', '2025-02-28');
-- Accounts of table 1: bank 1002 with leaves 100201 (CNY) and 100202 (USD); receivable 1122 (changed on
-- 2024-11-01: entries use its version 11222); goods 1405 (quantity, unit 9); revenue 6001.
insert into t_bd_account (fid, fnumber, fname, flongnumber, fmasterid, faccounttableid, fisleaf, fctrlstrategy, fstatus, fstartdate, fenddate) values
  (1002, '1002', 'Bank', '1002', 1002, 1, '0', '5', 'C', '2020-01-01', '2999-12-31'),
  (100201, '100201', 'Bank CNY', '1002_100201', 100201, 1, '1', '5', 'C', '2020-01-01', '2999-12-31'),
  (100202, '100202', 'Bank USD', '1002_100202', 100202, 1, '1', '5', 'C', '2020-01-01', '2999-12-31'),
  (1122, '1122', 'Receivable', '1122', 1122, 1, '1', '5', 'C', '2020-01-01', '2024-10-31'),
  (11222, '1122', 'Receivable', '1122', 1122, 1, '1', '5', 'C', '2024-11-01', '2999-12-31'),
  (1405, '1405', 'Goods', '1405', 1405, 1, '1', '5', 'C', '2020-01-01', '2999-12-31'),
  (6001, '6001', 'Revenue', '6001', 6001, 1, '1', '5', 'C', '2020-01-01', '2999-12-31');
insert into t_bd_comassistproperty (fid, fname, fvaluesource, fassistanttypeid) values (501, 'Project', 'bos_assistantdata_detail', 900);
insert into t_bd_comassistbook (fid, forgid, fbooktypeid) values (601, 1, 1);
insert into t_bd_comassistbookentry (fentryid, fid, fseq, fpropertyid, fisbalanced, faccheck, frequired) values (6011, 601, 1, 501, '1', '0', '0');
insert into t_bas_assistantdatadetail (fid, fnumber, fname, fmasterid, fgroupid, fisleaf, fctrlstrategy, fstatus) values
  (701, 'P01', 'Bridge', 700, 900, '1', '5', 'C'), (702, 'P01', 'Bridge (2025)', 700, 900, '1', '5', 'C');
insert into t_gl_assist (fid, fvalue) values (51, 'customer A'), (52, 'customer B');
insert into t_gl_assist_bd (fid, fflexfield, fvalue) values (51, 'f0001', 801), (52, 'f0001', 802);
-- V1-V6 (status C). Entry columns: account, currency, assist group, unit, project, dc, quantity,
-- original, local and local2 debit and credit.
insert into t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbillstatus) values
  (1, 'V1', 1, 1, 120240011, 'C'), (2, 'V2', 1, 1, 120240011, 'C'), (3, 'V3', 1, 1, 120240012, 'C'),
  (4, 'V4', 1, 1, 120240012, 'C'), (5, 'V5', 1, 1, 120250001, 'C'), (6, 'V6', 1, 1, 120250001, 'C');
insert into t_gl_voucherentry (fentryid, fid, fseq, forgid, fperiodid, faccountid, fcurrencyid, fassgrpid, fmeasureunitid,
  fcomassist1id, fentrydc, fquantity, foriginaldebit, foriginalcredit, flocaldebit, flocalcredit, fdebitlocal2, fcreditlocal2) values
  (11, 1, 1, 1, 120240011, 100201, 1, 0, 0, 0, '1', 0, 1000, 0, 1000, 0, 1100, 0),
  (12, 1, 2, 1, 120240011, 6001, 1, 0, 0, 0, '-1', 0, 0, 1000, 0, 1000, 0, 1100),
  (21, 2, 1, 1, 120240011, 11222, 2, 51, 0, 701, '1', 0, 100, 0, 700, 0, 770, 0),
  (22, 2, 2, 1, 120240011, 6001, 1, 0, 0, 0, '-1', 0, 0, 700, 0, 700, 0, 770),
  (31, 3, 1, 1, 120240012, 1405, 1, 0, 9, 0, '1', 10, 500, 0, 500, 0, 550, 0),
  (32, 3, 2, 1, 120240012, 100201, 1, 0, 0, 0, '-1', 0, 0, 500, 0, 500, 0, 550),
  (41, 4, 1, 1, 120240012, 100202, 2, 0, 0, 0, '1', 0, 50, 0, 350, 0, 385, 0),
  (42, 4, 2, 1, 120240012, 11222, 2, 51, 0, 701, '-1', 0, 0, 50, 0, 350, 0, 385),
  (51, 5, 1, 1, 120250001, 11222, 2, 52, 0, 702, '1', 0, 20, 0, 140, 0, 154, 0),
  (52, 5, 2, 1, 120250001, 6001, 1, 0, 0, 0, '-1', 0, 0, 140, 0, 140, 0, 154),
  (61, 6, 1, 1, 120250001, 100201, 1, 0, 0, 0, '1', 0, 200, 0, 200, 0, 220, 0),
  (62, 6, 2, 1, 120250001, 1405, 1, 0, 9, 0, '-1', 4, 0, 200, 0, 200, 0, 220);
