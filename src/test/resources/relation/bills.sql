-- Voucher relations: vouchers of org 1 and the bills they were made from (DAP tracker), the bills'
-- business flow (BOTP tracker), a reversal, a voucher made from another voucher, an auto-transfer
-- voucher, two payable bills; the first-install version is earlier and joinrelauth is saved on.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fsourcetype, fisreverse, fhasreverse) VALUES
  (11, 'V-011', 1, '4', '0', '1'), (12, 'V-012', 1, '4', '0', '0'), (13, 'V-013', 1, '4', '1', '0'),
  (14, 'V-014', 1, 'a', '0', '0'), (15, 'V-015', 1, '2', '0', '0'), (16, 'V-016', 1, '4', '0', '0');
-- Voucher 11 from payable bills 101 and 102; 12 from business bill 201; 16 from payment bill 301.
INSERT INTO t_ai_daptracker (fbilltype, fbillid, fvoucherid) VALUES
  ('ap_finapbill', 101, 11), ('ap_finapbill', 102, 11), ('ap_busbill', 201, 12), ('cas_paybill', 301, 16);
-- Business bill 201 was pushed to payable bill 101, and 101 to payment bill 301.
INSERT INTO t_botp_billtracker (fsentity, fsbillid, ftentity, ftbillid) VALUES
  ('ap_busbill', 201, 'ap_finapbill', 101), ('ap_finapbill', 101, 'cas_paybill', 301);
INSERT INTO t_ap_finapbill (fid, fbillno, fcreatorid) VALUES (101, 'AP-101', 7), (102, 'AP-102', 8);
-- 13 reverses 11; 14 was made by a service from 11; 15 by auto-transfer scheme 21.
INSERT INTO t_gl_reverserelation (fid, fsrcentity, ftargentity) VALUES (1, 11, 13);
INSERT INTO t_gl_voucher_relation (fid, fsrcvoucherid, fdestvoucherid) VALUES (1, 11, 14);
INSERT INTO t_gl_voucherrelation (fid, ftype, fsrcentity, ftargentity) VALUES (1, '2', 21, 15);
INSERT INTO t_gl_sysstatus (fid, fvalue) VALUES (1, 'EARLIER');
INSERT INTO t_bas_billparameter (fid, fformid, fdata) VALUES (1, 'gl_voucher', '{"joinrelauth": true}');
