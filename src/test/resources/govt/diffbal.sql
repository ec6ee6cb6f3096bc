-- Uncalculated difference balance logs of book 1/1 (see book.sql): item 901 +100 and +50 in 2025-01,
-- -30 in 2025-02; item 902 +20 in 2025-02.
insert into t_gl_govdiffbal_log (fid, forgid, fbooktypeid, fperiodid, fvoucherid, fdiffitemid, famount, fcount, foperation, fcalculated) values
  (1, 1, 1, 120250001, 51, 901, 100, 1, 'submit', '0'),
  (2, 1, 1, 120250001, 52, 901, 50, 1, 'submit', '0'),
  (3, 1, 1, 120250002, 53, 901, -30, 1, 'submit', '0'),
  (4, 1, 1, 120250002, 53, 902, 20, 1, 'submit', '0');
