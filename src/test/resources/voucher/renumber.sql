-- Saving renumbered vouchers (ids of platform size, so that they bind as long). Org 1, period 202501: 9000000061 JZ-0001, 9000000062 JZ-0004 and 9000000063 JZ-0005 (received from
-- tenant T2, where its source voucher is 9900000063) are to become JZ-0001, JZ-0002, JZ-0003. Break points:
-- 9000000062 not adjusted yet ('0'), 9000000063 locked ('1'). Voucher 9000000062 has an internal-transaction record. Multi-tenancy
-- is on and this tenant (gl-tenant, account 1) is the main one; T2's own data is renumber-t2.sql.
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one');
INSERT INTO t_gl_voucher (fid, fbillno, fnumber, forgid, fbooktypeid, fperiodid, fbillstatus, fsourcetenantid) VALUES
  (9000000061, 'JZ-0001', 'JZ-0001', 1, 1, 202501, 'C', 0), (9000000062, 'JZ-0004', 'JZ-0004', 1, 1, 202501, 'C', 0),
  (9000000063, 'JZ-0005', 'JZ-0005', 1, 1, 202501, 'B', 2);
INSERT INTO t_gl_voucherbreakpoint (fvoucherid, fcurvoucherno, fisadjust) VALUES
  (9000000061, 'JZ-0001', '0'), (9000000062, 'JZ-0004', '0'), (9000000063, 'JZ-0005', '1');
INSERT INTO t_ict_relacctrecord (fid, fvoucherid, fvoucherentryid, forgid, fvoucherno) VALUES (71, 9000000062, 621, 1, 'JZ-0004');
INSERT INTO t_bas_billparameter (fid, fformid, fdata) VALUES (1, '83bfebc8000017ac', '{"fi.gl.multitenant.enable": true}');
INSERT INTO t_ctsy_tenant (fid, fnumber, ftenantid, faccountid, ftenanttype) VALUES
  (1, 'MAIN', 'gl-tenant', '1', '0'), (2, 'T2', 'T2', '2', '1');
INSERT INTO t_ctsy_tenantdata (ftenantid, faccountid, fdatafile) VALUES ('T2', '2', 'src/test/resources/voucher/renumber-t2.sql');
INSERT INTO t_gl_voucher_mtr (fid, ftargetvoucherid, fsourcetenantid, ftargettenantid, forgid, fperiodid) VALUES
  (9900000063, 9000000063, 2, 1, 1, 202501);
