-- Voucher cash-flow status: accounts 100201 bank CNY and 100202 bank USD (bank), 1122 receivable (asset, type
-- 1), 6001 revenue (profit and loss, type 4); cash-flow items as base data: 101 an operating inflow (i), 102
-- an outflow (o), 301 supplementary.
insert into t_bd_accounttype (fid, fnumber, fname, faccounttype) values (1, '1', 'Assets', '1'), (4, '4', 'Profit and loss', '4');
insert into t_bd_account (fid, fnumber, fname, flongnumber, fmasterid, faccounttableid, fisleaf, fctrlstrategy, fstatus,
  fstartdate, fenddate, faccounttypeid, fisbank) values
  (100201, '100201', 'Bank CNY', '100201', 100201, 1, '1', '5', 'C', '2020-01-01', '2999-12-31', 1, '1'),
  (100202, '100202', 'Bank USD', '100202', 100202, 1, '1', '5', 'C', '2020-01-01', '2999-12-31', 1, '1'),
  (1122, '1122', 'Receivable', '1122', 1122, 1, '1', '5', 'C', '2020-01-01', '2999-12-31', 1, '0'),
  (1405, '1405', 'Goods', '1405', 1405, 1, '1', '5', 'C', '2020-01-01', '2999-12-31', 1, '0'),
  (6001, '6001', 'Revenue', '6001', 6001, 1, '1', '5', 'C', '2020-01-01', '2999-12-31', 4, '0');
insert into t_bd_cashflowitem (fid, fmasterid, fisleaf, fctrlstrategy, fstatus, fstartdate, fenddate, fdirection, fisdealactivity) values
  (101, 101, '1', '5', 'C', '2020-01-01', '2999-12-31', 'i', '1'),
  (102, 102, '1', '5', 'C', '2020-01-01', '2999-12-31', 'o', '1'),
  (301, 301, '1', '5', 'C', '2020-01-01', '2999-12-31', 'i', '0');
-- Preset: a receivable (1122) credit gets the supplementary item 301.
insert into t_gl_presetcashflowitem (fid, forgid, faccounttableid, faccountid, fdc, fitemtype, fassgrpid, fcfitemid) values
  (71, 1, 1, 1122, '-1', '3', 0, 301);
-- The book's base currency (1), amounts in 2 decimals.
insert into t_bd_currency (fid, fnumber, fname, famtprecision) values (1, 'CNY', 'Yuan', 2);
