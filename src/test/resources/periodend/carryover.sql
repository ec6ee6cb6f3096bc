-- Balance carry-over from December 2023 to January 2024 (load with book.sql): receivables 1122 has
-- version 11221 up to 2023 and 11222 from 2024, both reconciled (accheck). Two balances of 11221 in
-- December: 601 in CNY 1000 with customer 1011; 602 in USD -100 (credit, CNY -708) with customer
-- 1013 and memo "tax". HKD is the book's second local currency (converted from CNY). The cost
-- centre dimension has default 2005 for carry-overs.
INSERT INTO t_bd_account (fid, fnumber, fname, flongnumber, fmasterid, faccounttableid, fisleaf, faccheck, fdc,
  fctrlstrategy, fstatus, fstartdate, fenddate) VALUES
  (11221, '1122', 'Receivables', '1122', 1122, 1, '1', '1', '1', '5', 'C', DATE '2020-01-01', DATE '2023-12-31'),
  (11222, '1122', 'Receivables', '1122', 1122, 1, '1', '1', '1', '5', 'C', DATE '2024-01-01', DATE '2099-12-31');
INSERT INTO t_bd_asstacttype (fid, fflexfield, fname, fvaluetype, fvaluesource, fdefaultvalue) VALUES
  (1, 'f000001', 'Customer', '1', 'bd_customer', ''),
  (2, 'f000002', 'Cost centre', '1', 'bos_costcenter', '2005'),
  (3, 'f000003', 'Memo', '3', '', '');
INSERT INTO t_bd_customer (fid, fnumber, fname, fmasterid) VALUES (1011, 'C01', 'North Ltd', 1011), (1013, 'C02', 'South Shop', 1013);
INSERT INTO t_bos_costcenter (fid, fnumber, fname, fparentid, fisleaf) VALUES (2005, 'CC2', 'Admin', 0, '1');
INSERT INTO t_gl_assist (fid, fvalue) VALUES (501, '{"f000001":1011}'), (502, '{"f000001":1013,"f000003":"tax"}');
INSERT INTO t_gl_assist_bd (fid, fflexfield, fvalue) VALUES (501, 'f000001', 1011), (502, 'f000001', 1013);
INSERT INTO t_gl_assist_txt (fid, fflexfield, fvalue) VALUES (502, 'f000003', 'tax');
INSERT INTO t_bd_localcurrencyconfig (fid, forgid, fbooktypeid, fkey, fseq, fcurrencyid, fenable, fexratetableid, fconversionmethod) VALUES
  (1, 1, 1, 'HKD', 2, 3, '1', 1, 'LOCAL');
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, faccounttableid, fperiodid, fendperiodid, faccountid, fassgrpid,
  fcurrencyid, fendfor, fendlocal, fendlocal2) VALUES
  (601, 1, 1, 1, 120230012, 99999999999, 11221, 501, 1, 1000, 1000, 1090),
  (602, 1, 1, 1, 120230012, 99999999999, 11221, 502, 2, -100, -708, -771.72);
