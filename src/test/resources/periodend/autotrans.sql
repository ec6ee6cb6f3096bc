-- Period-end schemes (load with book.sql): auto-transfer scheme AT-01 of org 1's main book carries
-- profit and loss (transfertype 2) on voucher type 1, dated at the period end, leaf to leaf; its
-- transfer rows take cost centre 2001 (not a leaf) and 2002. It made a voucher in January 2024.
-- The general ledger lets a scheme's assist values make at most 4 combinations.
INSERT INTO t_bd_vouchertype (fid, fname) VALUES (1, 'Transfer');
INSERT INTO t_bos_costcenter (fid, fnumber, fname, fparentid, fisleaf) VALUES
  (2001, 'CC1', 'Sales', 0, '0'), (2002, 'CC11', 'Sales north', 2001, '1');
INSERT INTO t_gl_autotrans (fid, fbillno, fbillstatus, forgid, fbookstypeid, fvoucherdatetype, fvouchertypeid,
  fdescription, ftransfertype, fleafintype) VALUES (901, 'AT-01', 'C', 1, 1, '1', 1, 'Profit and loss', '2', '1');
INSERT INTO t_gl_autotransentry (fentryid, fid, fseq, fcomassist1id) VALUES (9011, 901, 1, 2002), (9012, 901, 2, 2001);
INSERT INTO t_gl_voucherrelation (fid, ftype, fsrcentity, ftargentity, fperiodid) VALUES (1, '2', 901, 8001, 120240001);
INSERT INTO t_bas_billparameter (fid, fformid, fdata) VALUES
  (1, '83bfebc8000017ac', '{"kd.fi.gl.finalprocessing.autotrans.assgrpparsersize": 4}');
