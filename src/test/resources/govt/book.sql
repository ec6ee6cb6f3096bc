-- Government accounting: budget book of org 1 / book type 1 (book 11, periods of type 1, 2024-12 to
-- 2025-02); difference items 901 and 902 (masters 901, 902).
insert into t_bd_accountbookstype (fid, fnumber, fname) values (1, '01', 'Budget book');
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fbasecurrencyid, fperiodtypeid, fstartperiodid,
  fcurperiodid, faccounttableid, fenable, fisbudget) values (11, 'B100', 1, 1, 1, 1, 120250001, 120250002, 1, '1', '1');
insert into t_bd_period (fid, fnumber, fperiodtypeid, fisadjustperiod, fperiodyear, fperiodnumber, fbegindate, fenddate) values
  (120240012, '202412', 1, '0', 2024, 12, '2024-12-01', '2024-12-31'),
  (120250001, '202501', 1, '0', 2025, 1, '2025-01-01', '2025-01-31'),
  (120250002, '202502', 1, '0', 2025, 2, '2025-02-01', '2025-02-28');
insert into t_gl_diffitem (fid, fnumber, fname, fdifftype, fmasterid) values
  (901, 'D01', 'Depreciation', '1', 901), (902, 'D02', 'Prepayment', '2', 902);
