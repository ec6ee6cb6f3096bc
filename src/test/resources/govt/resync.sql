-- V71 (diffrecords.sql) as an allocation leaves it: records in status 2, 20 of fund 8001 on item 903,
-- a balance row and its folded log; and a stale record 815 of an entry V71 no longer has.
update t_gl_govdiffrecord set fdiffstatus = '2' where fvoucherid = 71;
insert into t_gl_govdiffrecord (fid, fbillno, forgid, fbooktypeid, fperiodid, fvoucherid, fvchentryid, fveseq, faccountid, fdiffstatus, fbillstatus) values
  (815, 'V71', 1, 1, 120250001, 71, 7105, 5, 1002, '2', 'C');
insert into t_gl_govdiffrecordentry (fentryid, fid, fseq, fcvchentryid, fcaccountid, fccurrencyid, fcamount, fclocamount, fdiffamount, fdiffitemid) values
  (8111, 811, 1, 7104, 8001, 1, 80, 80, 20, 903);
insert into t_gl_govdiffbal (fid, forgid, fbooktypeid, fperiodid, fendperiodid, fdiffitemid, famount, fyearamount, fcount) values
  (31, 1, 1, 120250001, 99999999999, 903, 20, 20, 1);
insert into t_gl_govdiffbal_log (fid, forgid, fbooktypeid, fperiodid, fvoucherid, fdiffitemid, famount, fcount, foperation, fcalculated) values
  (32, 1, 1, 120250001, 71, 903, 20, 1, 'design', '1');
