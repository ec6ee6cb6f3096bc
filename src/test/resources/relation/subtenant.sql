-- Cross-tenant vouchers, the sub-tenant's own data (sub-tenant, account 2), loaded into its own
-- database when it is first called: its org SUB, book type MAIN and period 202402 under ids of
-- its own; vouchers 901-903 made here, 904 and 905 copied in from the main tenant's 41 and 42
-- (linked); its end balances differ from the main tenant's for bank 1002 (40 here).
INSERT INTO t_ctsy_tenant (fid, fnumber, fname, ftenantid, faccountid, ftenanttype) VALUES
  (7, 'T-MAIN', 'Group', 'gl-tenant', '1', '0'), (8, 'T-SUB', 'Subsidiary tenant', 'sub-tenant', '2', '1');
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (52, 'SUB', 'Subsidiary');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname) VALUES (61, 'MAIN', 'Main book');
INSERT INTO t_bd_period (fid, fnumber, fname, fperiodtypeid, fisadjustperiod, fperiodyear, fperiodnumber) VALUES
  (71, '202401', '2024-01', 75, '0', 2024, 1), (72, '202402', '2024-02', 75, '0', 2024, 2);
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fsourcetenantid) VALUES
  (901, 'S-901', 52, 61, 72, 0), (902, 'S-902', 52, 61, 72, 0), (903, 'S-903', 52, 61, 72, 0),
  (904, 'M-041', 52, 61, 72, 7), (905, 'M-042', 52, 61, 72, 7), (906, 'S-906', 52, 61, 71, 0);
INSERT INTO t_gl_voucher_mtr (fid, ftargetvoucherid, fsourcetenantid, ftargettenantid, forgid, fperiodid, fcreatetime) VALUES
  (41, 904, 7, 8, 52, 72, TIMESTAMP '2024-02-11 09:00:00'), (42, 905, 7, 8, 52, 72, TIMESTAMP '2024-02-11 09:00:00');
INSERT INTO t_bd_account (fid, fnumber, fname, fmasterid, faccounttableid) VALUES
  (81, '1001', 'Cash', 81, 89), (82, '1002', 'Bank', 82, 89), (83, '6001', 'Revenue', 83, 89);
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, faccounttableid, fperiodid, fendperiodid, faccountid, fcurrencyid,
  fdebitlocal, fcreditlocal, fendlocal) VALUES
  (1, 52, 61, 89, 72, 99999999999, 81, 1, 100, 0, 100), (2, 52, 61, 89, 72, 99999999999, 82, 1, 40, 0, 40),
  (3, 52, 61, 89, 72, 99999999999, 83, 1, 0, 30, -30);
