-- Rates for the exchange-rate adjustment of February 2024 (load with book.sql, whose table 1 holds
-- USD 7.08 from 2023-12-01): table 1 also has USD 7.15 (convert mode 0) and 7.16 (mode 1) from
-- 2024-02-01 and 7.30 from 2024-03-01, EUR 7.80 from 2024-01-15, JPY quoted indirectly (20.5 JPY
-- a CNY); table 2 has USD 9.99.
INSERT INTO t_bd_currency (fid, fnumber, fname, famtprecision, fpriceprecision) VALUES
  (4, 'EUR', 'Euro', 2, 4), (5, 'JPY', 'Yen', 0, 4);
INSERT INTO t_bd_exrate_tree (fid, fexctableid, forgcurid, fcurid, fforeignexcid, fexctype, fconvertmode, feffectdate, fexcval, fprecision) VALUES
  (11, 1, 2, 1, '2', '1', '1', DATE '2024-02-01', 7.16, 6),
  (12, 1, 2, 1, '2', '1', '0', DATE '2024-02-01', 7.15, 6),
  (13, 1, 2, 1, '2', '1', '0', DATE '2024-03-01', 7.30, 6),
  (14, 1, 4, 1, '2', '1', '0', DATE '2024-01-15', 7.80, 6),
  (15, 1, 5, 1, '1', '1', '0', DATE '2024-01-01', 20.5, 4),
  (16, 2, 2, 1, '2', '1', '0', DATE '2024-02-10', 9.99, 6);
