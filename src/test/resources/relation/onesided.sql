-- Receivables 1122 of org 2 ends at 20 in this tenant (on top of tenants.sql); the sub-tenant has no such balance.
INSERT INTO t_bd_account (fid, fnumber, fname, fmasterid, faccounttableid) VALUES (1122, '1122', 'Receivables', 1122, 9);
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, faccounttableid, fperiodid, fendperiodid, faccountid, fcurrencyid,
  fdebitlocal, fcreditlocal, fendlocal) VALUES (4, 2, 1, 9, 102, 99999999999, 1122, 1, 20, 0, 20);
