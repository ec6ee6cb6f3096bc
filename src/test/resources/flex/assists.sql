-- Assist dimensions (flex): four assist types, the base data they take values from, stored
-- combinations (t_gl_assist and their value rows), and balances and a voucher that carry them.
-- f000001 Customer (bd_customer; only names with "Ltd" may be used), f000002 Cost centre (the
-- tree bos_costcenter; only numbers from CC1 may be used), f000003 Memo (text typed in),
-- f000004 Department (orgs, function 15).
insert into t_bd_asstacttype (fid, fflexfield, fname, fvaluetype, fvaluesource, ffiltercondition_tag) values
  (1, 'f000001', 'Customer', '1', 'bd_customer',
   '{"filterCondition":{"filterRow":[{"fieldName":"name","compareType":"like","value":["Ltd"]}]}}'),
  (2, 'f000002', 'Cost centre', '1', 'bos_costcenter',
   '{"filterCondition":{"filterRow":[{"fieldName":"number","compareType":"like","value":["CC1%"]}]}}'),
  (3, 'f000003', 'Memo', '3', '', ''),
  (4, 'f000004', 'Department', '1', 'bos_org', '');
-- Customers: 1012 is a later version of 1011 (master 1011); 1013 is no "Ltd".
insert into t_bd_customer (fid, fnumber, fname, fmasterid) values
  (1011, 'C01', 'North Ltd', 1011), (1012, 'C01', 'North Ltd', 1011), (1013, 'C02', 'South Shop', 1013);
-- Cost centres: 2001 over 2002 and 2003, 2003 over 2004; 2005 alone.
insert into t_bos_costcenter (fid, fnumber, fname, fparentid, fisleaf) values
  (2001, 'CC1', 'Sales', 0, '0'), (2002, 'CC11', 'Sales north', 2001, '1'), (2003, 'CC12', 'Sales south', 2001, '0'),
  (2004, 'CC121', 'South shop', 2003, '1'), (2005, 'CC2', 'Admin', 0, '1');
-- Orgs: 1 over 2 and 3 in the view of function 15.
insert into t_org_org (fid, fnumber, fname) values (1, '100', 'Head office'), (2, '200', 'Branch A'), (3, '300', 'Branch B');
insert into t_org_biz (fid, fnumber, fname) values (15, '15', 'Accounting');
insert into t_org_structure (fid, forgid, fviewid, fparentid, fisleaf) values
  (31, 1, 15, 0, '0'), (32, 2, 15, 1, '1'), (33, 3, 15, 1, '1');
-- Combinations: 501 customer 1011 + memo "tax", 502 customer 1013, 503 cost centre 2002,
-- 504 customer 1011 + cost centre 2004.
insert into t_gl_assist (fid, fvalue) values
  (501, '{"f000001":1011,"f000003":"tax"}'), (502, '{"f000001":1013}'), (503, '{"f000002":2002}'),
  (504, '{"f000001":1011,"f000002":2004}');
insert into t_gl_assist_bd (fid, fflexfield, fvalue) values
  (501, 'f000001', 1011), (502, 'f000001', 1013), (503, 'f000002', 2002), (504, 'f000001', 1011), (504, 'f000002', 2004);
insert into t_gl_assist_txt (fid, fflexfield, fvalue) values (501, 'f000003', 'tax');
-- Balances of org 1, period 1: one a combination, 605 without dimensions.
insert into t_gl_balance (fid, forgid, fperiodid, faccountid, fassgrpid, fendlocal) values
  (601, 1, 1, 1, 501, 100), (602, 1, 1, 1, 502, 200), (603, 1, 1, 1, 503, 300), (604, 1, 1, 1, 504, 400),
  (605, 1, 1, 1, 0, 500);
-- A voucher whose entries carry combinations 501, 503 and 504.
insert into t_gl_voucher (fid, fbillno, forgid, fbillstatus) values (801, 'V001', 1, 'C');
insert into t_gl_voucherentry (fentryid, fid, fseq, fassgrpid) values (8011, 801, 1, 501), (8012, 801, 2, 503), (8013, 801, 3, 504);
