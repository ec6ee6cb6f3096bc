-- Data checks: account 100201 (bank CNY) and the preset cash-flow mapping entry 1 on it.
insert into t_bd_account (fid, fnumber, fname, flongnumber, fmasterid, faccounttableid, fisleaf, fctrlstrategy, fstatus, fstartdate, fenddate) values
  (100201, '100201', 'Bank CNY', '100201', 100201, 1, '1', '5', 'C', '2020-01-01', '2999-12-31');
insert into t_gl_presetcfentry (fid, faccountid) values (1, 100201);
