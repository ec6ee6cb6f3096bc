-- Difference items for allocation (see book.sql for 901, 902): 903 financial expense not yet budget
-- expenditure (type 4), 904 other (type 5); mappings: fund balance 8001 against expense 5001 -> 903
-- for org 1, fund balance 8001 against anything -> 904 shared by all, 8001 against 5001 -> 904 for org 2.
insert into t_gl_diffitem (fid, fnumber, fname, fdifftype, fmasterid) values
  (903, 'D03', 'Expense not yet paid from budget', '4', 903), (904, 'D04', 'Other', '5', 904);
insert into t_gl_diffitemmapping (fid, fgroupid, fcheckaccid, fdiffaccid, fctrlstrategy, fstatus) values
  (1, 903, 8001, 5001, '2', 'C'), (2, 904, 8001, null, '5', 'C'), (3, 904, 8001, 5001, '2', 'C');
insert into t_gl_diffitemmapping_u (fdataid, fuseorgid) values (1, 1), (3, 2);
