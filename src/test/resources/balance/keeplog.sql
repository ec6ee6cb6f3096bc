-- General-ledger parameter: keep the calculated balance logs of 1 period back when a period closes.
insert into t_bas_billparameter (fid, fformid, fdata) values (41, '83bfebc8000017ac', '{"fi.gl.reserve.balancelog.size": 1}');
