-- Intelligent-execution schema 1 (in use) with three operations: submit vouchers of status A in
-- org 1 (filter in datafilter_tag), audit vouchers of status B (entity left blank, so the business
-- entity; filter in datafilter), recalculate balances (no filter). Schema 2 is not in use.
-- Presets by operation hash: submit (1714053381) org 2 and period 101, recal (-1876940998) period 101.
INSERT INTO t_gl_intellexecschema (fid, fenable) VALUES (1, '1'), (2, '0');
INSERT INTO t_gl_intellexecschemaentry (fentryid, fid, fseq, fbussiness, fentity, fdatafilter, fdatafilter_tag, fappid, foper) VALUES
  (11, 1, 1, 'gl_voucher', 'gl_voucher', '{"filterRow":[{"fieldName":"billstatus","compareType":"=","value":["C"]}]}',
   '{"filterRow":[{"fieldName":"billstatus","compareType":"=","value":["A"],"logic":"and"},{"fieldName":"org","compareType":"=","value":[1]}]}', 'gl', 'submit'),
  (12, 1, 2, 'gl_voucher', ' ', '{"filterRow":[{"fieldName":"billstatus","compareType":"=","value":["B"]}]}', NULL, 'gl', 'audit'),
  (13, 1, 3, 'gl_balance', 'gl_balance', NULL, NULL, 'gl', 'recal'),
  (21, 2, 1, 'gl_voucher', 'gl_voucher', NULL, NULL, 'gl', 'post');
INSERT INTO t_gl_intelloper_filter (fid, fbussiness, fhash, fdatafilter_tag) VALUES
  (31, 'gl_voucher', 1714053381, '{"filterRow":[{"fieldName":"org","compareType":"=","value":[2]},{"fieldName":"period","compareType":"=","value":[101]}]}'),
  (32, 'gl_balance', -1876940998, '{"filterRow":[{"fieldName":"period","compareType":"=","value":[101]}]}');
