-- Cash-flow initialisation: org 2 (book 12 of book type 1, its cash flow already initialised) beside the
-- org 1 of book.sql; user 1 may close the initialisation in orgs 1 and 2, and reverse it in org 1 only.
insert into t_org_org (fid, fnumber, fname) values (2, '200', 'Branch');
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fbasecurrencyid, fperiodtypeid, fstartperiodid,
  fcurperiodid, fcashinitperiodid, faccounttableid, fenable, fisendinitcashflow) values
  (12, 'B200', 2, 1, 1, 1, 120240012, 120250001, 120240012, 1, '1', '1');
insert into t_perm_grant (fuserid, fdimtype, fdimid, fappid, fentity, fpermitemid) values
  (1, 'DIM_ORG', 1, '83bfebc8000017ac', 'gl_initcashflowitem', '4730fc9f000005ae'),
  (1, 'DIM_ORG', 2, '83bfebc8000017ac', 'gl_initcashflowitem', '4730fc9f000005ae'),
  (1, 'DIM_ORG', 1, '83bfebc8000017ac', 'gl_initcashflowitem', '4730fc9f000006ae');
