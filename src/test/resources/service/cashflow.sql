-- Cash-flow original-currency switch: org 1 (book 11, book type 2, period type 1) has the switch on
-- from a start in June 2024; org 2 (book 12) has it off; org 3 has no book. Periods of type 1:
-- 2023-12 (112) and 2024-01..02 (101, 102).
INSERT INTO t_bd_period (fid, fnumber, fperiodtypeid, fisadjustperiod, fperiodyear, fperiodnumber, fbegindate, fenddate) VALUES
  (112, '202312', 1, '0', 2023, 12, '2023-12-01', '2023-12-31'),
  (101, '202401', 1, '0', 2024, 1, '2024-01-01', '2024-01-31'),
  (102, '202402', 1, '0', 2024, 2, '2024-02-01', '2024-02-29');
INSERT INTO t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fperiodtypeid) VALUES
  (11, 'B1', 1, 2, 1), (12, 'B2', 2, 2, 1);
INSERT INTO t_bas_sysparameter (fappid, forgid, fdata) VALUES
  ('83bfebc8000017ac', 1, '{"cforicurenablestate": true, "cforicurstartyear": "2024-06-01 00:00:00"}'),
  ('83bfebc8000017ac', 2, '{"cforicurenablestate": false, "cforicurstartyear": "2024-06-01 00:00:00"}');
