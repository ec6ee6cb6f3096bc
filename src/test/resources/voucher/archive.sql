-- Archived-period guard: vouchers 21 (period 202501), 22 (period 202502) and 23 (no period) of org 1;
-- the vouchers of period 202501 were moved to the archive (sharding) tables.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbillstatus) VALUES
  (21, 'JZ-0021', 1, 1, 202501, 'C'), (22, 'JZ-0022', 1, 1, 202502, 'A'), (23, 'JZ-0023', 1, 1, 0, 'A');
INSERT INTO t_xdb_archivedperiod (ftable, fperiodid) VALUES ('t_gl_voucher', 202501);
