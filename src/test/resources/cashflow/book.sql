-- Cash-flow data: org 1 / book type 1 (book 11, base currency 1 CNY, periods of type 1 from 2024-12, cash
-- flow from 2024-12); cash-flow items 101 sales receipts (with assist, inflow i), 102 goods paid (main, outflow o)
-- and 301 net profit (supplementary, type 3), 101 and 102 operating activities; vouchers V1, V2 (2024-12) and
-- V3, V4 (2025-01), posted, with their items.
insert into t_meta_bizapp (fid, fnumber) values ('83bfebc8000017ac', 'gl');
insert into t_org_org (fid, fnumber, fname) values (1, '100', 'Head office');
insert into t_bd_accountbookstype (fid, fnumber, fname) values (1, '01', 'Main book');
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fbasecurrencyid, fperiodtypeid, fstartperiodid,
  fcurperiodid, fcashinitperiodid, faccounttableid, fenable) values (11, 'B100', 1, 1, 1, 1, 120240012, 120250001, 120240012, 1, '1');
insert into t_bd_period (fid, fnumber, fperiodtypeid, fisadjustperiod, fperiodyear, fperiodnumber, fbegindate, fenddate) values
  (120240012, '202412', 1, '0', 2024, 12, '2024-12-01', '2024-12-31'),
  (120250001, '202501', 1, '0', 2025, 1, '2025-01-01', '2025-01-31'),
  (120250002, '202502', 1, '0', 2025, 2, '2025-02-01', '2025-02-28');
insert into t_gl_cashflowitem (fid, fnumber, fname, fmasterid, flongnumber, fisleaf, fisassist, ftype, fctrlstrategy, fstatus, fstartdate, fenddate,
  fdirection, fisdealactivity) values
  (101, '01', 'Sales receipts', 101, '01', '1', '1', '0', '5', 'C', '2020-01-01', '2999-12-31', 'i', '1'),
  (102, '02', 'Goods paid', 102, '02', '1', '0', '1', '5', 'C', '2020-01-01', '2999-12-31', 'o', '1'),
  (301, '31', 'Net profit', 301, '31', '1', '0', '3', '5', 'C', '2020-01-01', '2999-12-31', 'i', '0');
-- Entries: bank CNY 100201, bank USD 100202 (USD 2 at 7), revenue 6001, receivable 1122, goods 1405; the
-- USD receipts carry assist group 61 (customer A), on the entry and on its main cash flow.
insert into t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fbookid, fperiodid, fbillstatus, fbookeddate) values
  (1, 'V1', 1, 1, 11, 120240012, 'C', '2024-12-05'), (2, 'V2', 1, 1, 11, 120240012, 'C', '2024-12-20'),
  (3, 'V3', 1, 1, 11, 120250001, 'C', '2025-01-10'), (4, 'V4', 1, 1, 11, 120250001, 'C', '2025-01-15');
insert into t_gl_voucherentry (fentryid, fid, fseq, forgid, fperiodid, faccountid, fcurrencyid, fassgrpid, fentrydc,
  foriginaldebit, foriginalcredit, flocaldebit, flocalcredit, fmaincfitemid, fmaincfassgrpid, fmaincfcurrencyid,
  fmaincfamount, fmaincforiamount, fsuppcfitemid, fsuppcfamount, fsuppcforiamount, fdescription) values
  (11, 1, 1, 1, 120240012, 100201, 1, 0, '1', 1000, 0, 1000, 0, 101, 0, 1, 1000, 1000, 301, 1000, 1000, 'Cash sale'),
  (12, 1, 2, 1, 120240012, 6001, 1, 0, '-1', 0, 1000, 0, 1000, 0, 0, 0, 0, 0, 0, 0, 0, 'Cash sale'),
  (21, 2, 1, 1, 120240012, 100202, 2, 61, '1', 50, 0, 350, 0, 101, 61, 2, 350, 50, 0, 0, 0, 'Receipt from A'),
  (22, 2, 2, 1, 120240012, 1122, 2, 0, '-1', 0, 50, 0, 350, 0, 0, 0, 0, 0, 0, 0, 0, 'Receipt from A'),
  (31, 3, 1, 1, 120250001, 1405, 1, 0, '1', 200, 0, 200, 0, 0, 0, 0, 0, 0, 0, 0, 0, 'Goods bought'),
  (32, 3, 2, 1, 120250001, 100201, 1, 0, '-1', 0, 200, 0, 200, 102, 0, 1, 200, 200, 0, 0, 0, 'Goods bought'),
  (41, 4, 1, 1, 120250001, 100202, 2, 61, '1', 30, 0, 210, 0, 101, 61, 2, 210, 30, 0, 0, 0, 'Receipt from A'),
  (42, 4, 2, 1, 120250001, 1122, 2, 0, '-1', 0, 30, 0, 210, 0, 0, 0, 0, 0, 0, 0, 0, 'Receipt from A');
