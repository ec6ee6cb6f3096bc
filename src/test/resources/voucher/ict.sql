-- Internal-transaction (ICT) records of vouchers. ICT control ("crosscheck" of app ict): org 1 policy 2,
-- org 2 policy 3, org 3 none. Vouchers 81, 82 (org 1), 83 (org 2), 84 (org 3). Voucher 81 is in a
-- reconciliation check and a cash settlement, 84 in a cash settlement. Account records: 83 entry 831,
-- 84 entry 841; cash-flow records: 83 entry 832, 81 entry 811.
INSERT INTO t_bas_sysparameter (fappid, forgid, fdata) VALUES
  ('ict', 1, '{"crosscheck": "2"}'), ('ict', 2, '{"crosscheck": "3"}');
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbillstatus) VALUES
  (81, 'JZ-0081', 1, 1, 202501, 'C'), (82, 'JZ-0082', 1, 1, 202501, 'C'), (83, 'JZ-0083', 2, 1, 202501, 'C'),
  (84, 'JZ-0084', 3, 1, 202501, 'C');
INSERT INTO t_ict_check_record (fid) VALUES (91);
INSERT INTO t_ict_check_recordentry (fid, fentryid, fseq, fvoucherid) VALUES (91, 911, 1, 81);
INSERT INTO t_ict_check_cash_record (fid) VALUES (92);
INSERT INTO t_ict_check_cash_recordentry (fid, fentryid, fseq, fvoucherid) VALUES (92, 921, 1, 81), (92, 922, 2, 84);
INSERT INTO t_ict_relacctrecord (fid, fvoucherid, fvoucherentryid, forgid, fvoucherno) VALUES
  (93, 83, 831, 2, 'JZ-0083'), (94, 84, 841, 3, 'JZ-0084');
INSERT INTO t_ict_relcfrecord (fid, fvoucherid, fvoucherentryid, forgid) VALUES (95, 83, 832, 2), (96, 81, 811, 1);
