-- Measurement units of quantity reports: kilogram (2 decimals), tonne (4), piece (0).
insert into t_bd_measureunits (fid, fname, fprecision) values (1001, 'kg', 2), (1002, 't', 4), (1003, 'pcs', 0);
