-- Balances: 2 with a negative count (fid 2, 4), 2 where begin + debit - credit differs from end
-- (fid 3 in local currency, fid 4 in original currency).
INSERT INTO t_gl_balance (fid, fbeginfor, fdebitfor, fcreditfor, fendfor, fbeginlocal, fdebitlocal, fcreditlocal, fendlocal, fcount) VALUES
  (1, 100, 50, 30, 120, 100, 50, 30, 120, 2),
  (2, 0, 10, 10, 0, 0, 10, 10, 0, -1),
  (3, 10, 5, 0, 15, 10, 5, 0, 14, 1),
  (4, 10, 5, 0, 16, 10, 5, 0, 15, -3);

-- Cash-flow balances: 2 with a negative count.
INSERT INTO t_gl_cashflow (fid, fcount) VALUES (11, 1), (12, -2), (13, -1);

-- Logs not yet posted into balances: 2 balance logs, 1 cash-flow log.
INSERT INTO t_gl_balance_log (fid, fcalculated) VALUES (21, '0'), (22, '0'), (23, '1');
INSERT INTO t_gl_cashflow_log (fid, fcalculated) VALUES (31, '0'), (32, '1');
