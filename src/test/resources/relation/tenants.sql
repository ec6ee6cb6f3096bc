-- Cross-tenant vouchers, this tenant's data (gl-tenant, account 1): it is the group's main tenant;
-- org 2 belongs to tenant "sub-tenant" (account 2), whose own data is subtenant.sql. Multi-tenancy
-- is on; conversion rule R1 pushes vouchers to the sub-tenant, R2 payable bills to its vouchers;
-- data source DS-SUB reaches it.
INSERT INTO t_ctsy_tenant (fid, fnumber, fname, ftenantid, faccountid, ftenanttype, fserverip, fserverport, fwebapp, fappid) VALUES
  (1, 'T-MAIN', 'Group', 'gl-tenant', '1', '0', 'http://main.test', '8080', '/ierp', 'main-app'),
  (2, 'T-SUB', 'Subsidiary tenant', 'sub-tenant', '2', '1', 'http://sub.test', '8080', '/ierp', 'sub-app');
INSERT INTO t_ctsy_tenantorg (fentryid, fid, fseq, forgid) VALUES (11, 1, 1, 1), (21, 2, 1, 2);
INSERT INTO t_ctsy_tenantdata (ftenantid, faccountid, fdatafile) VALUES
  ('sub-tenant', '2', 'src/test/resources/relation/subtenant.sql');
INSERT INTO t_bas_billparameter (fid, fformid, fdata) VALUES (1, '83bfebc8000017ac', '{"fi.gl.multitenant.enable": true}');
INSERT INTO t_botp_ctconvertrule (fid, fsourcetenant, fsourcedatacenter, fsourceentity, ftargettenant, ftargetaccount,
  ftargetentity, fenable) VALUES ('R1', 'gl-tenant', '1', 'gl_voucher', 'sub-tenant', '2', 'gl_voucher', '1'),
  ('R2', 'gl-tenant', '1', 'ap_finapbill', 'sub-tenant', '2', 'gl_voucher', '1');
INSERT INTO t_isc_database_link (fid, faccount, ftenant, fdatabase_type) VALUES (61, '2', 'sub-tenant', 'ierp');
INSERT INTO t_isc_data_source (fid, fnumber, fdblinkid) VALUES (62, 'DS-SUB', 61);
-- Orgs, book type, periods; the book of org 2 (account table 9).
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'HQ', 'Head office'), (2, 'SUB', 'Subsidiary');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname) VALUES (1, 'MAIN', 'Main book');
INSERT INTO t_bd_period (fid, fnumber, fname, fperiodtypeid, fisadjustperiod, fperiodyear, fperiodnumber) VALUES
  (101, '202401', '2024-01', 5, '0', 2024, 1), (102, '202402', '2024-02', 5, '0', 2024, 2);
INSERT INTO t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fperiodtypeid, faccounttableid, fenable) VALUES
  (21, 'BK-SUB', 2, 1, 5, 9, '1');
-- Vouchers of org 2 in 2024-02: 31-33 copied in from the sub-tenant (source tenant 2), 41 and 42
-- made here; 43 of org 1. 31 and 32 are linked to the sub-tenant's 901 and 902.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fsourcetenantid) VALUES
  (31, 'S-901', 2, 1, 102, 2), (32, 'S-902', 2, 1, 102, 2), (33, 'S-903', 2, 1, 102, 2),
  (41, 'M-041', 2, 1, 102, 0), (42, 'M-042', 2, 1, 102, 0), (43, 'M-043', 1, 1, 102, 0);
INSERT INTO t_gl_voucher_mtr (fid, ftargetvoucherid, fsourcetenantid, ftargettenantid, forgid, fperiodid, fcreatetime) VALUES
  (901, 31, 2, 1, 2, 102, TIMESTAMP '2024-02-10 10:00:00'), (902, 32, 2, 1, 2, 102, TIMESTAMP '2024-02-10 10:00:00');
-- End balances of org 2 in 2024-02: cash 1001 is 100, bank 1002 is 50, revenue 6001 is -30.
INSERT INTO t_bd_account (fid, fnumber, fname, fmasterid, faccounttableid) VALUES
  (1001, '1001', 'Cash', 1001, 9), (1002, '1002', 'Bank', 1002, 9), (6001, '6001', 'Revenue', 6001, 9);
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, faccounttableid, fperiodid, fendperiodid, faccountid, fcurrencyid,
  fdebitlocal, fcreditlocal, fendlocal) VALUES
  (1, 2, 1, 9, 102, 99999999999, 1001, 1, 100, 0, 100), (2, 2, 1, 9, 102, 99999999999, 1002, 1, 50, 0, 50),
  (3, 2, 1, 9, 102, 99999999999, 6001, 1, 0, 30, -30);
