-- Balances of org 1, book type 2 (and one row each of another org or book type that is not logged):
-- account balances 11-12 (12 with a quantity unit and both common assists), cash-flow balances 21-22.
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccountid, fassgrpid, fcurrencyid, fmeasureunitid, fcomassist1id, fcomassist2id) VALUES
  (11, 1, 2, 101, 103, 1001, 0, 7, 0, 0, 0), (12, 1, 2, 102, 999999, 1002, 501, 7, 8, 61, 62),
  (13, 9, 2, 101, 999999, 1001, 0, 7, 0, 0, 0);
INSERT INTO t_gl_cashflow (fid, forgid, fbooktypeid, fperiodid, fendperiodid, fcfitemid, fassgrpid, fcurrencyid, fcomassist1id, fcomassist2id) VALUES
  (21, 1, 2, 101, 999999, 3001, 0, 7, 0, 0), (22, 1, 2, 102, 999999, 3002, 502, 7, 61, 0),
  (23, 1, 3, 101, 999999, 3001, 0, 7, 0, 0);
