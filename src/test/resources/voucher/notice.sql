-- Voucher notice delivery: vouchers 121, 122 and 123 of org 1 just submitted.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fperiodid, fbillstatus) VALUES
  (121, 'JZ-0121', 1, 202501, 'B'), (122, 'JZ-0122', 1, 202501, 'B'), (123, 'JZ-0123', 1, 202501, 'B');
