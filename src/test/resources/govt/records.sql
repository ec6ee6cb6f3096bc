-- Allocated difference records of book 1/1 (see book.sql): voucher 61 of 2025-01 gives item 901 80 and
-- item 902 20; voucher 62 of 2025-02 gives item 901 40.
insert into t_gl_govdiffrecord (fid, fbillno, forgid, fbooktypeid, fperiodid, fvoucherid, fvchentryid, fveseq, fdiffstatus, fbillstatus) values
  (701, 'V61', 1, 1, 120250001, 61, 6101, 1, '2', 'C'),
  (702, 'V62', 1, 1, 120250002, 62, 6201, 1, '2', 'C');
insert into t_gl_govdiffrecordentry (fentryid, fid, fseq, fdiffamount, fdiffitemid) values
  (7011, 701, 1, 80, 901), (7012, 701, 2, 20, 902), (7021, 702, 1, 40, 901);
