-- General-ledger parameters for closing a period: keep the calculated balance logs of 1 period back, and
-- give every balance key a row in the closed period.
insert into t_bas_billparameter (fid, fformid, fdata) values
  (41, '83bfebc8000017ac', '{"fi.gl.reserve.balancelog.size": 1, "fi.gl.bal.changed_endperiod": true}');
