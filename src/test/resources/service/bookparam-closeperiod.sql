-- Close-period span check: monthly periods 1-6 of 2024 in period type 1 (ids 120240001-120240006)
-- and period type 2 (220240001-220240006); books of type 1 of orgs 1 (current period 1 of type 1),
-- 2 (period 3 of type 1) and 3 (period 1 of type 2); org 4's book of type 2 is in period 1; org 5's
-- book of type 1 is in period 6.
INSERT INTO t_bd_periodtype (fid, fnumber, fname) VALUES (1, 'M1', 'Natural months'), (2, 'M2', 'Fiscal months');
INSERT INTO t_bd_period (fid, fnumber, fperiodtypeid) VALUES
  (120240001, '202401', 1), (120240002, '202402', 1), (120240003, '202403', 1),
  (120240004, '202404', 1), (120240005, '202405', 1), (120240006, '202406', 1),
  (220240001, '202401', 2), (220240002, '202402', 2), (220240003, '202403', 2),
  (220240004, '202404', 2), (220240005, '202405', 2), (220240006, '202406', 2);
INSERT INTO t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fperiodtypeid, fcurperiodid) VALUES
  (31, 'BK-31', 1, 1, 1, 120240001), (32, 'BK-32', 2, 1, 1, 120240003),
  (33, 'BK-33', 3, 1, 2, 220240001), (34, 'BK-34', 4, 2, 1, 120240001), (35, 'BK-35', 5, 1, 1, 120240006);
