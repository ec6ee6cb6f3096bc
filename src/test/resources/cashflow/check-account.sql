-- Fault: preset cash-flow mapping entry 2 on account 999, which does not exist.
insert into t_gl_presetcfentry (fid, faccountid) values (2, 999);
