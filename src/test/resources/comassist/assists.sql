-- Org 1 (book type 1) keeps two common assists: comassist1 from assistant data of type 900
-- (balanced, reconciled, required) and comassist2 from orgs (neither). Org 2 has a book but none.
insert into t_org_org (fid, fnumber, fname) values (1, '100', 'Head office'), (2, '200', 'Branch'), (3, '300', 'Plant');
insert into t_bd_accountbookstype (fid, fnumber, fname) values (1, '01', 'Main book');
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fenable) values (11, 'B100', 1, 1, '1'), (12, 'B200', 2, 1, '1');
insert into t_bd_comassistproperty (fid, fname, fvaluesource, fassistanttypeid) values
  (501, 'Project', 'bos_assistantdata_detail', 900), (502, 'Partner org', 'bos_org', 0);
insert into t_bd_comassistbook (fid, forgid, fbooktypeid) values (601, 1, 1);
insert into t_bd_comassistbookentry (fentryid, fid, fseq, fpropertyid, fisbalanced, faccheck, frequired) values
  (6011, 601, 1, 501, '1', '1', '1'), (6012, 601, 2, 502, '0', '0', '0');
-- Projects: 701 and 702 are versions of master 700; 703 belongs to another assistant type.
insert into t_bas_assistantdatadetail (fid, fnumber, fname, fmasterid, fgroupid, fisleaf, fctrlstrategy, fstatus) values
  (701, 'P01', 'Bridge', 700, 900, '1', '5', 'C'), (702, 'P01', 'Bridge (2026)', 700, 900, '1', '5', 'C'),
  (703, 'X01', 'Other', 703, 901, '1', '5', 'C');
insert into t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fbillstatus) values (801, 'V001', 1, 1, 'C');
insert into t_gl_voucherentry (fentryid, fid, fseq, fcomassist1id, fcomassist2id) values
  (8011, 801, 1, 701, 2), (8012, 801, 2, 702, 3), (8013, 801, 3, 0, 0);
-- User 1 may view the projects of assistant type 900 only.
insert into t_meta_bizapp (fid, fnumber) values ('bos-app', 'bos');
insert into t_perm_datarule (fuserid, fappid, fentity, fpermitemid, frule) values
  (1, 'bos-app', 'bos_assistantdata_detail', '47150e89000000ac', 'group = 900');
