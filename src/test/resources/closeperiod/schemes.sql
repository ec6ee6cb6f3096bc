-- Org 1, book type 2; periods 101-103 of one period type, 199 an adjustment period.
INSERT INTO t_bd_period (fid, fnumber, fperiodtypeid, fisadjustperiod) VALUES
  (101, '202401', 1, '0'), (102, '202402', 1, '0'), (103, '202403', 1, '0'), (199, '202413', 1, '1');

-- Exchange-rate adjustment schemes: 11-13 enabled, 14 disabled, 15 of another org.
INSERT INTO t_gl_adjustexchangerate (fid, fbillno, fbillstatus, forgid, fbookstypeid) VALUES
  (11, 'AE-11', '1', 1, 2), (12, 'AE-12', '1', 1, 2), (13, 'AE-13', '1', 1, 2),
  (14, 'AE-14', '0', 1, 2), (15, 'AE-15', '1', 9, 2);

-- Auto-transfer schemes: 21, 22 enabled ('A'), 23 not.
INSERT INTO t_gl_autotrans (fid, fbillno, fbillstatus, forgid, fbookstypeid) VALUES
  (21, 'AT-21', 'A', 1, 2), (22, 'AT-22', 'A', 1, 2), (23, 'AT-23', 'B', 1, 2);

-- Amortisation schemes: 31 normal from 101; 32 custom style in periods 101 and 103; 33 finished;
-- 34 from 103; 35 normal whose voucher lies in 103.
INSERT INTO t_gl_voucheramortacheme (fid, fnumber, forgid, faccountbooksid, fenable, fstatus, famortstyle, fstartperiodid) VALUES
  (31, 'AM-31', 1, 2, '1', '2', '1', 101), (32, 'AM-32', 1, 2, '1', '2', '4', 101),
  (33, 'AM-33', 1, 2, '1', '3', '1', 101), (34, 'AM-34', 1, 2, '1', '1', '1', 103),
  (35, 'AM-35', 1, 2, '1', '2', '1', 101);
INSERT INTO t_gl_amortcustompolicy (fentryid, fid, fseq, fcperiodid) VALUES (321, 32, 1, 101), (322, 32, 2, 103);

-- Vouchers made by the schemes: type 3 adjustment, 2 auto-transfer, 1 amortisation. In 102 some
-- schemes have none; in 103 every adjustment and auto-transfer scheme has one, in 101 every
-- amortisation scheme due.
INSERT INTO t_gl_voucherrelation (fid, ftype, fsrcentity, ftargentity, fperiodid) VALUES
  (1001, '3', 11, 5001, 102), (1002, '3', 13, 5002, 102), (1003, '3', 12, 5003, 101),
  (1004, '2', 21, 5004, 102), (1005, '1', 35, 5005, 103),
  (1006, '3', 11, 5006, 103), (1007, '3', 12, 5007, 103), (1008, '3', 13, 5008, 103),
  (1009, '2', 21, 5009, 103), (1010, '2', 22, 5010, 103), (1011, '1', 31, 5011, 101), (1012, '1', 32, 5012, 101);
