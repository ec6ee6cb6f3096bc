-- Voucher-number gap check. Rule 100 numbers JZ-<serial of 4> per org and period (hidden sort items
-- org.number and period.number); rule 200 per period only, with serials 3 and 9 held as broken by the
-- code-rule service. Org 1 (O1), book type 1, period 202501: JZ-0001, JZ-0002, JZ-0004 twice (audited or
-- submitted), X-0005 (not of the rule), JZ-0003 saved only (status A, not counted).
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one');
INSERT INTO t_bd_period (fid, fnumber, fname) VALUES (202501, '202501', '2025-01');
INSERT INTO t_bd_vouchertype (fid, fname) VALUES (1, '记');
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fvouchertypeid, fbillstatus) VALUES
  (51, 'JZ-0001', 1, 1, 202501, 1, 'C'), (52, 'JZ-0002', 1, 1, 202501, 1, 'C'), (53, 'JZ-0004', 1, 1, 202501, 1, 'B'),
  (54, 'JZ-0004', 1, 1, 202501, 1, 'B'), (55, 'X-0005', 1, 1, 202501, 1, 'B'), (56, 'JZ-0003', 1, 1, 202501, 1, 'A');
INSERT INTO t_cr_coderule (fid) VALUES (100), (200);
INSERT INTO t_cr_coderuleentry (fid, fentryid, fseq, fattributetype, fisvisable, fissortitem, fsplitsignentry, flength,
    ffixval, fformat, fvalueatribute, fattusingmode, faddchar, faddstyle, fcutstyle) VALUES
  (100, 1001, 1, '1', '1', '0', '', 0, 'JZ', 'JZ', '', '', '', '0', '0'),
  (100, 1002, 2, '8', '0', '1', '', 0, '', '', 'org.number', '3', '', '0', '0'),
  (100, 1003, 3, '8', '0', '1', '', 0, '', '', 'period.number', '3', '', '0', '0'),
  (100, 1004, 4, '16', '1', '0', '-', 4, '', '', '', '', '0', '0', '0'),
  (200, 2001, 1, '1', '1', '0', '', 0, 'JZ', 'JZ', '', '', '', '0', '0'),
  (200, 2002, 2, '8', '0', '1', '', 0, '', '', 'period.number', '3', '', '0', '0'),
  (200, 2003, 3, '16', '1', '0', '-', 4, '', '', '', '', '0', '0', '0');
INSERT INTO t_cr_intermitno (fcoderuleid, fsortitemvalue, fserial) VALUES ('200', '202501', 3), ('200', '202501', 9);
