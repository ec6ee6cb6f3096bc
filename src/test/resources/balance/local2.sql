-- The book's extra local currency seq 2 (HKD 3): the *local2 amounts of vouchers and balances = local x 1.1.
insert into t_bd_localcurrencyconfig (fid, forgid, fbooktypeid, fkey, fseq, fcurrencyid, fenable) values (31, 1, 1, 'local2', 2, 3, '1');
