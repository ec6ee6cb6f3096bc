-- Calculated difference balance logs of book 1/1 (see book.sql) in 2024-12 and 2025-01, one more
-- uncalculated in 2024-12.
insert into t_gl_govdiffbal_log (fid, forgid, fbooktypeid, fperiodid, fvoucherid, fdiffitemid, famount, fcount, foperation, fcalculated) values
  (11, 1, 1, 120240012, 41, 901, 10, 1, 'submit', '1'),
  (12, 1, 1, 120240012, 42, 901, 5, 1, 'submit', '0'),
  (13, 1, 1, 120250001, 43, 901, 7, 1, 'submit', '1');
