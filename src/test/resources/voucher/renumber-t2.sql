-- Tenant T2's own data (account 2), on top of renumber.sql: voucher 9900000063, the source of this tenant's 9000000063.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fsourcetenantid) VALUES (9900000063, 'T2-0063', 52, 61, 72, 0);
