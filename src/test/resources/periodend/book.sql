-- Period end: org 1's main book 11 (base currency CNY, rate table 1, account table 1, current
-- period February 2024), the months December 2023 to April 2024, the currencies and the rates of
-- table 1 that the carry-over and the amortisation use.
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, '100', 'Head office');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname, faccounttype) VALUES (1, 'MAIN', 'Main book', '1');
INSERT INTO t_bd_periodtype (fid, fnumber, fname) VALUES (1, 'M', 'Month');
INSERT INTO t_bd_period (fid, fnumber, fname, fperiodtypeid, fisadjustperiod, fperiodyear, fperiodnumber, fbegindate, fenddate) VALUES
  (120230012, '202312', '2023-12', 1, '0', 2023, 12, DATE '2023-12-01', DATE '2023-12-31'),
  (120240001, '202401', '2024-01', 1, '0', 2024, 1, DATE '2024-01-01', DATE '2024-01-31'),
  (120240002, '202402', '2024-02', 1, '0', 2024, 2, DATE '2024-02-01', DATE '2024-02-29'),
  (120240003, '202403', '2024-03', 1, '0', 2024, 3, DATE '2024-03-01', DATE '2024-03-31'),
  (120240004, '202404', '2024-04', 1, '0', 2024, 4, DATE '2024-04-01', DATE '2024-04-30');
INSERT INTO t_bd_currency (fid, fnumber, fname, famtprecision, fpriceprecision) VALUES
  (1, 'CNY', 'Renminbi', 2, 4), (2, 'USD', 'US dollar', 2, 4), (3, 'HKD', 'HK dollar', 2, 4);
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (1, 'T1', 'Standard');
INSERT INTO t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fbasecurrencyid, fperiodtypeid, fstartperiodid,
  fcurperiodid, fexratetableid, faccounttableid, fisendinit, fenable, fisbizunit) VALUES
  (11, 'BK-1', 1, 1, 1, 1, 120230012, 120240002, 1, 1, '1', '1', '1');
-- Rates of table 1: 1 USD = 7.08 CNY from 2023-12-01 (6 decimals), 1 CNY = 1.09 HKD (4 decimals).
INSERT INTO t_bd_exrate_tree (fid, fexctableid, forgcurid, fcurid, fforeignexcid, fexctype, fconvertmode, feffectdate, fexcval, fprecision) VALUES
  (1, 1, 2, 1, '2', '1', '0', DATE '2023-12-01', 7.08, 6),
  (2, 1, 1, 3, '2', '1', '0', DATE '2023-12-01', 1.09, 4);
