-- Report queries in batches (load after utils-ledger.sql): custom-filter voucher queries go org by org and
-- period by period (batch sizes 1 by default).
insert into t_bas_billparameter (fid, fformid, fdata) values (1, '83bfebc8000017ac', '{"fi.gl.report.enableBatchQuery": true}');
