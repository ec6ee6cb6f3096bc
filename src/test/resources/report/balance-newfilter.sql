-- The gl application's parameter that turns on the report account filter by balances (load after balance.sql).
insert into t_bas_billparameter (fid, fformid, fdata) values (1, '83bfebc8000017ac', '{"fi.gl.report.newAccountFilter": true}');
