-- One more voucher of org 2 in 2024-02 in this tenant (on top of tenants.sql), none in the sub-tenant.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fsourcetenantid) VALUES (44, 'M-044', 2, 1, 102, 0);
