-- Voucher permission and sync-status jobs. Vouchers: 11 of org 1 submitted, not checked, not posted;
-- 12 of org 2 saved only; 13 of org 1 audited, checked and posted.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbillstatus, fischeck, fispost) VALUES
  (11, 'V-11', 1, 'B', 'b', '0'), (12, 'V-12', 2, 'A', 'b', '0'), (13, 'V-13', 1, 'C', 'c', '1');
-- User 1 may view (4715a0df000000ac) vouchers of the general ledger (83bfebc8000017ac) in org 1 only.
INSERT INTO t_perm_grant (fuserid, fdimtype, fdimid, fappid, fentity, fpermitemid) VALUES
  (1, 'DIM_ORG', 1, '83bfebc8000017ac', 'gl_voucher', '4715a0df000000ac');
