-- Voucher number and external-id duplicate checks: org 1, book type 1, period 202501. Stored: 1 JZ-0001
-- audited, 2 JZ-0002 submitted, 3 JZ-0003 saved only. Being saved (status A): 4 repeats JZ-0002, 5 repeats
-- only the saved-only JZ-0003, 6 and 7 share JZ-0010; external ids: 4 EXT-1 (linked to itself), 5 EXT-2
-- (linked to voucher 9), 6 and 7 EXT-3.
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one');
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbillstatus, fextsystemvchid) VALUES
  (1, 'JZ-0001', 1, 1, 202501, 'C', NULL), (2, 'JZ-0002', 1, 1, 202501, 'B', NULL),
  (3, 'JZ-0003', 1, 1, 202501, 'A', NULL), (4, 'JZ-0002', 1, 1, 202501, 'A', 'EXT-1'),
  (5, 'JZ-0003', 1, 1, 202501, 'A', 'EXT-2'), (6, 'JZ-0010', 1, 1, 202501, 'A', 'EXT-3'),
  (7, 'JZ-0010', 1, 1, 202501, 'A', 'EXT-3');
INSERT INTO t_gl_isomerismrelation (fid, fvoucherid, fsourcesystemid, fextsystemvchid, fextsystemvchno) VALUES
  (41, 4, 1, 'EXT-1', 'E001'), (42, 9, 1, 'EXT-2', 'E002');
