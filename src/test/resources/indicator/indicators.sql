-- Financial-indicator collection: the group (org 100) with orgs A (1) and B (2), each with a
-- main book (type 1) from 2022-01, now in 2024-01, so every month of 2023 is closed. The indicator
-- module asks for June 2023 and for the year 2023; the job's schedule is enabled.
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'A', 'Org A'), (2, 'B', 'Org B'), (100, 'G', 'Group');
INSERT INTO t_org_structure (fid, forgid, fviewid, fparentid) VALUES (901, 100, 10, 0), (902, 1, 10, 100), (903, 2, 10, 100);
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname, faccounttype) VALUES (1, '01', 'Main book', '1');
INSERT INTO t_bd_periodtype (fid, fnumber, fname) VALUES (1, 'M', 'Months');
-- Period ids 1YYYYMM0 (an adjustment period's id would end in 1).
INSERT INTO t_bd_period (fid, fnumber, fperiodtypeid, fisadjustperiod, fperiodyear, fperiodnumber, fbegindate, fenddate) VALUES
  (12022010, '202201', 1, '0', 2022, 1, '2022-01-01', '2022-01-31'), (12022120, '202212', 1, '0', 2022, 12, '2022-12-01', '2022-12-31'),
  (12023010, '202301', 1, '0', 2023, 1, '2023-01-01', '2023-01-31'), (12023020, '202302', 1, '0', 2023, 2, '2023-02-01', '2023-02-28'),
  (12023030, '202303', 1, '0', 2023, 3, '2023-03-01', '2023-03-31'), (12023040, '202304', 1, '0', 2023, 4, '2023-04-01', '2023-04-30'),
  (12023050, '202305', 1, '0', 2023, 5, '2023-05-01', '2023-05-31'), (12023060, '202306', 1, '0', 2023, 6, '2023-06-01', '2023-06-30'),
  (12023070, '202307', 1, '0', 2023, 7, '2023-07-01', '2023-07-31'), (12023080, '202308', 1, '0', 2023, 8, '2023-08-01', '2023-08-31'),
  (12023090, '202309', 1, '0', 2023, 9, '2023-09-01', '2023-09-30'), (12023100, '202310', 1, '0', 2023, 10, '2023-10-01', '2023-10-31'),
  (12023110, '202311', 1, '0', 2023, 11, '2023-11-01', '2023-11-30'), (12023120, '202312', 1, '0', 2023, 12, '2023-12-01', '2023-12-31'),
  (12024010, '202401', 1, '0', 2024, 1, '2024-01-01', '2024-01-31');
INSERT INTO t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fperiodtypeid, fstartperiodid, fcurperiodid, faccounttableid, fenable, fisbizunit) VALUES
  (11, 'BA', 1, 1, 1, 12022010, 12024010, 1, '1', '1'), (12, 'BB', 2, 1, 1, 12022010, 12024010, 1, '1', '1');

-- Accounts of table 1; 6602 is new in June 2023 by A (508 is a later version of it, not new), 6603 new in March by B.
INSERT INTO t_bd_account (fid, fnumber, fname, fmasterid, faccounttableid, fcreatetime, fcreateorgid) VALUES
  (501, '1122', 'Receivables', 501, 1, '2021-01-01', 100), (503, '6001', 'Revenue', 503, 1, '2021-01-01', 100),
  (505, '6601', 'Selling expenses', 505, 1, '2021-01-01', 100), (506, '6602', 'Admin expenses', 506, 1, '2023-06-10 10:00', 1),
  (508, '6602', 'Admin expenses', 506, 1, '2023-06-20 10:00', 1), (507, '6603', 'Finance expenses', 507, 1, '2023-03-05 10:00', 2);

-- Balances (local currency). A: receivables 1000 -> 2000 in June, 3000 at year end (year debit 6000,
-- credit 4000); revenue 6000 in June, 12000 in the year; selling expenses 4000 in 2023, 5000 in 2022.
-- B: receivables 500 -> 1000 (year debit 2000, credit 1500); revenue 2500 in June, 5000 in the year.
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, faccounttableid, fperiodid, fendperiodid, faccountid, fcurrencyid,
    fbeginlocal, fdebitlocal, fcreditlocal, fendlocal, fyeardebitlocal, fyearcreditlocal) VALUES
  (601, 1, 1, 1, 12023060, 12023070, 501, 1, 1000, 3000, 2000, 2000, 5000, 4000),
  (602, 1, 1, 1, 12023070, 99999999999, 501, 1, 2000, 1000, 0, 3000, 6000, 4000),
  (603, 1, 1, 1, 12023060, 12023070, 503, 1, -4000, 0, 6000, -10000, 0, 10000),
  (604, 1, 1, 1, 12023070, 99999999999, 503, 1, -10000, 0, 2000, -12000, 0, 12000),
  (605, 1, 1, 1, 12022120, 12023060, 505, 1, 4500, 500, 0, 5000, 5000, 0),
  (606, 1, 1, 1, 12023060, 99999999999, 505, 1, 3000, 1000, 0, 4000, 4000, 0),
  (607, 2, 1, 1, 12023060, 99999999999, 501, 1, 500, 1000, 500, 1000, 2000, 1500),
  (608, 2, 1, 1, 12023060, 99999999999, 503, 1, -2500, 0, 2500, -5000, 0, 5000);

-- Vouchers (source 0 manual). A: 101 audited after 24 h by another user, 102 after 6 h by its
-- submitter, 103 made in June but booked in July, 104 in March. B: 201 (2 h), 202 (24 h), 203 not
-- audited, 204 in November.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fbillstatus, fsourcetype, fbookeddate, fcreatetime, fbizdate, fauditdate, fsubmitterid, fauditorid) VALUES
  (101, 'A-101', 1, 1, 'C', '0', '2023-06-10', '2023-06-10 09:00', '2023-06-10', '2023-06-11 09:00', 7, 8),
  (102, 'A-102', 1, 1, 'C', '2', '2023-06-20', '2023-06-22 10:00', '2023-06-18', '2023-06-22 16:00', 7, 7),
  (103, 'A-103', 1, 1, 'A', '2', '2023-07-02', '2023-06-30 15:00', '2023-06-30', NULL, 7, 0),
  (104, 'A-104', 1, 1, 'C', '2', '2023-03-15', '2023-03-15 08:00', '2023-03-15', '2023-03-15 20:00', 7, 8),
  (201, 'B-201', 2, 1, 'C', '2', '2023-06-05', '2023-06-05 09:00', '2023-06-05', '2023-06-05 11:00', 9, 10),
  (202, 'B-202', 2, 1, 'C', '2', '2023-06-28', '2023-06-28 09:00', '2023-06-28', '2023-06-29 09:00', 9, 10),
  (203, 'B-203', 2, 1, 'B', '0', '2023-06-30', '2023-06-30 09:00', '2023-06-30', NULL, 9, 0),
  (204, 'B-204', 2, 1, 'C', '0', '2023-11-10', '2023-11-10 09:00', '2023-11-10', '2023-11-10 10:00', 9, 10);

-- Closing June: A closed on 8 July, reopened, closed again on 12 July (planned day 5); B closed on 3 July.
INSERT INTO t_gl_closestate (fid, fcompanyid, faccountbooksid, fperiodid, foptype, fclosestate, fclosedate) VALUES
  (301, 1, 11, 12023060, '1', '1', '2023-07-08'), (302, 1, 11, 12023060, '2', '1', '2023-07-10'),
  (303, 1, 11, 12023060, '1', '1', '2023-07-12'), (311, 2, 12, 12023060, '1', '1', '2023-07-03');
INSERT INTO t_gl_closebooktimedata (fid, fcompanyid, fcloseday) VALUES (321, 1, 5);

-- What the indicator module asks for, and the job's schedule.
INSERT INTO t_gbs_indicatrange (findicator, fperiod) VALUES
  ('docs_add_voucher_m', '2023-06'), ('gl_automatization_voucher_m', '2023-06'), ('approval_timeliness_voucher_m', '2023-06'),
  ('docs_compliance_voucher_m', '2023-06'), ('gl_closecycletime_m_m', '2023-06'), ('docs_add_account_m', '2023-06'),
  ('ar_dso_m', '2023-06'), ('docs_add_voucher_y', '2023'), ('gl_automatization_voucher_y', '2023'), ('ar_dso_y', '2023'),
  ('sd_sale_costreduction_y', '2023');
INSERT INTO t_sch_schedule (fid, fenable) VALUES ('5C1/SBKJ0H7O', '1');
