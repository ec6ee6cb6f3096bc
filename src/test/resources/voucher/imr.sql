-- External-system voucher relations. Source system 1 opens its vouchers at https://ext.test/vch with the
-- field vchid. Vouchers from imports: 101 (source type 8, external E-101), 102 (type 1, E-102, already
-- related), 103 (type 2, not an import source), 104 (type c, no external id).
INSERT INTO t_gl_sourcesystem (fid, fipaddress, ftransmissionfield) VALUES (1, 'https://ext.test/vch', 'vchid');
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fperiodid, fbillstatus, fsourcetype, fsourcesystemid, fextsystemvchid, fextsystemvchno) VALUES
  (101, 'JZ-0101', 1, 202501, 'A', '8', 1, 'E-101', 'N-101'), (102, 'JZ-0102', 1, 202501, 'A', '1', 1, 'E-102', 'N-102'),
  (103, 'JZ-0103', 1, 202501, 'A', '2', 1, 'E-103', 'N-103'), (104, 'JZ-0104', 1, 202501, 'A', 'c', 1, '', '');
INSERT INTO t_gl_isomerismrelation (fid, fvoucherid, fsourcesystemid, fextsystemvchid, fextsystemvchno) VALUES
  (111, 102, 1, 'E-102', 'N-102');
