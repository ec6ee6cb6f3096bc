-- Cash-flow business of org 1, book type 1: an uncalculated log in 2024-12, an initial cash-flow row, and item 501
-- whose first version (501, no leaf) got a new leaf version 502 in 2025.
insert into t_gl_cashflow_log (fid, forgid, fbooktypeid, fperiodid, fcalculated) values (91, 1, 1, 120240012, '0');
insert into t_gl_initcashflow (fid, forgid, fbooktypeid, ftabdelete) values (92, 1, 1, '0');
insert into t_gl_cashflowitem (fid, fmasterid, fisleaf, fctrlstrategy, fstatus, fstartdate, fenddate) values
  (501, 501, '0', '5', 'C', '2020-01-01', '2024-12-31'), (502, 501, '1', '5', 'C', '2025-01-01', '2999-12-31');
