-- Service registry jobs: two orgs with their books, book types and periods; the first-install
-- version row; the general ledger's bill parameters and one configuration hint.
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'ORG-A', 'Org A'), (2, 'ORG-B', 'Org B');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname) VALUES (1, 'MAIN', 'Main book'), (2, 'SUB', 'Sub book');
INSERT INTO t_bd_periodtype (fid, fnumber, fname) VALUES (5, 'M', 'Month');
INSERT INTO t_bd_period (fid, fnumber, fname, fperiodtypeid) VALUES (501, '202401', 'Jan', 5), (502, '202402', 'Feb', 5);
-- Books: 11 main of org 1 (closed init, current period 502), 12 sub of org 1, 21 main of org 2.
INSERT INTO t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fperiodtypeid, fstartperiodid, fcurperiodid,
  fisendinit, fenable, fisbizunit, flocalset, flocalsetdate) VALUES
  (11, 'BK-11', 1, 1, 5, 501, 502, '1', '1', '1', '1', DATE '2024-01-15'),
  (12, 'BK-12', 1, 2, 5, 501, 501, '0', '1', '0', '0', NULL),
  (21, 'BK-21', 2, 1, 5, 502, 502, '0', '0', '1', '0', NULL);
-- Installed before the current version.
INSERT INTO t_gl_sysstatus (fid, fvalue) VALUES (1, 'EARLIER');
-- Bill parameters of the general ledger: the display limit, the tree view (off) and the
-- account-balance query (off) are set.
INSERT INTO t_bas_billparameter (fid, fformid, fdata) VALUES
  (1, '83bfebc8000017ac', '{"fi.gl.report.accbal.displayLimit": 2000, "fi.gl.report.accbal.enabletreeview": false,
  "fi.gl.balance.enableacctbalquery": false}');
-- A local hint turns the account-balance query on, over the bill parameter.
INSERT INTO t_bd_confighint (fkey, fvalue) VALUES ('fi.gl.balance.enableacctbalquery', 'true');
