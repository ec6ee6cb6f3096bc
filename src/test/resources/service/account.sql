-- Account table 1: cash 1001 changed on 2024-02-01 (version 11 until then, 12 after), its child
-- 1001_01 (13) shared by all orgs; bank 1002 (14) assigned to org 2 only. Periods 2024-01 (101)
-- and 2024-02 (102).
INSERT INTO t_bd_period (fid, fnumber, fperiodtypeid, fisadjustperiod, fperiodyear, fperiodnumber, fbegindate, fenddate) VALUES
  (101, '202401', 1, '0', 2024, 1, '2024-01-01', '2024-01-31'),
  (102, '202402', 1, '0', 2024, 2, '2024-02-01', '2024-02-29');
INSERT INTO t_bd_account (fid, fnumber, fname, flongnumber, fmasterid, faccounttableid, fisleaf, fctrlstrategy, fstatus, fstartdate, fenddate) VALUES
  (11, '1001', 'Cash (old)', '1001', 11, 1, '0', '5', 'C', '2020-01-01', '2024-01-31'),
  (12, '1001', 'Cash', '1001', 11, 1, '0', '5', 'C', '2024-02-01', '2999-12-31'),
  (13, '1001.01', 'Petty cash', '1001_01', 13, 1, '1', '5', 'C', '2020-01-01', '2999-12-31'),
  (14, '1002', 'Bank', '1002', 14, 1, '1', '2', 'C', '2020-01-01', '2999-12-31');
INSERT INTO t_bd_account_u (fdataid, fuseorgid) VALUES (14, 2);
