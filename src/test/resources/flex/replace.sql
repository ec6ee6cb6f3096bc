-- Voucher entries whose dimension groups and cash-flow items are replaced: org 1, period 2025-01.
-- Dimensions: f0001 Project (assistant data, stored by master id), f0002 Branch (orgs), f0003 Memo (text).
insert into t_org_org (fid, fnumber, fname) values (1, '100', 'Head office'), (2, '200', 'Branch');
insert into t_bd_asstacttype (fid, fflexfield, fname, fvaluetype, fvaluesource) values
  (31, 'f0001', 'Project', '2', 'bos_assistantdata_detail'), (32, 'f0002', 'Branch', '1', 'bos_org'),
  (33, 'f0003', 'Memo', '3', '');
-- Projects: 701 and 702 are versions of master 700 (shared); 703 is used by org 2 only.
insert into t_bas_assistantdatadetail (fid, fnumber, fname, fmasterid, fisleaf, fctrlstrategy, fstatus) values
  (701, 'P01', 'Bridge', 700, '1', '5', 'C'), (702, 'P01', 'Bridge (2025)', 700, '1', '5', 'C'),
  (703, 'P02', 'Tunnel', 703, '1', '2', 'C');
insert into t_bas_assistantdatadetail_u (fdataid, fuseorgid) values (703, 2);
-- Combinations: 91 project 700 + branch 2, 92 project 700.
insert into t_gl_assist (fid, fvalue) values (91, '{"f0001":700,"f0002":2}'), (92, '{"f0001":700}');
insert into t_gl_assist_bd (fid, fflexfield, fvalue) values (91, 'f0001', 700), (91, 'f0002', 2), (92, 'f0001', 700);
insert into t_bd_period (fid, fnumber, fbegindate, fenddate) values (202501, '2025-01', '2025-01-01', '2025-01-31');
-- Cash-flow items: master 1100 has 1101 (2024, project + branch) and 1102 (from 2025, project only);
-- 1201 ended in 2024; 1301 (from 2025) is not a leaf.
insert into t_gl_cashflowitem (fid, fmasterid, fisleaf, fctrlstrategy, fstatus, fstartdate, fenddate) values
  (1101, 1100, '1', '5', 'C', '2024-01-01', '2024-12-31'), (1102, 1100, '1', '5', 'C', '2025-01-01', '2999-12-31'),
  (1201, 1200, '1', '5', 'C', '2024-01-01', '2024-12-31'), (1301, 1300, '0', '5', 'C', '2025-01-01', '2999-12-31');
insert into t_gl_cashflowitemasst (fentryid, fid, fseq, fasstypeid) values
  (11011, 1101, 1, 31), (11012, 1101, 2, 32), (11021, 1102, 1, 31);
-- Voucher 801: 8011 group 91, 8012 group 92, 8013 none; main items 1101, 1201, 1301; 8011 has supp item 1201.
insert into t_gl_voucher (fid, fbillno, forgid, fperiodid, fbillstatus) values (801, 'V001', 1, 202501, 'C');
insert into t_gl_voucherentry (fentryid, fid, fseq, fassgrpid, fmaincfitemid, fmaincfassgrpid, fmaincfamount,
  fmaincfcurrencyid, fsuppcfitemid, fsuppcfamount) values
  (8011, 801, 1, 91, 1101, 91, 100, 1, 1201, 100), (8012, 801, 2, 92, 1201, 92, 50, 1, 0, 0),
  (8013, 801, 3, 0, 1301, 0, 30, 1, 0, 0);
