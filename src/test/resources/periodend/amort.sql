-- Amortisation (load with book.sql): a rent prepaid in USD (source row T1: USD 140, CNY 1000) is
-- amortised over January to April 2024, CNY 250 a month, to cost 6602 (60 %, non-leaf: 6602.01 and
-- 6602.02) and cost 6601 (40 %, for customers 1011 and 1013). The source row's detail: account
-- 1123.01 USD 46.67 / CNY 333.33 and 1123.02 USD 93.33 / CNY 666.67. Scheme 701 is the scheme as
-- run in February (January done: 250), 702 the same scheme as run in April (three months done:
-- 750), whose policies keep each month done: USD 11.67 / CNY 83.33 on 1123.01 and USD 23.33 /
-- CNY 166.67 on 1123.02 (January as the older table form, February and March as a map).
-- Scheme 703 amortises a licence by custom amounts (USD 100, 120, 80, 100 at 7.10) wholly to 6602.
INSERT INTO t_bd_account (fid, fnumber, fname, flongnumber, fmasterid, faccounttableid, fisleaf, fdc, fctrlstrategy,
  fstatus, fstartdate, fenddate) VALUES
  (11231, '1123.01', 'Prepaid rent A', '1123_01', 11231, 1, '1', '1', '5', 'C', DATE '2020-01-01', DATE '2099-12-31'),
  (11232, '1123.02', 'Prepaid rent B', '1123_02', 11232, 1, '1', '1', '5', 'C', DATE '2020-01-01', DATE '2099-12-31'),
  (66020, '6602', 'Admin cost', '6602', 66020, 1, '0', '1', '5', 'C', DATE '2020-01-01', DATE '2099-12-31'),
  (66021, '6602.01', 'Rent', '6602_01', 66021, 1, '1', '1', '5', 'C', DATE '2020-01-01', DATE '2099-12-31'),
  (66022, '6602.02', 'Office', '6602_02', 66022, 1, '1', '1', '5', 'C', DATE '2020-01-01', DATE '2099-12-31'),
  (66010, '6601', 'Selling cost', '6601', 66010, 1, '1', '1', '5', 'C', DATE '2020-01-01', DATE '2099-12-31');
INSERT INTO t_bd_asstacttype (fid, fflexfield, fname, fvaluetype, fvaluesource) VALUES (1, 'f000001', 'Customer', '1', 'bd_customer');
INSERT INTO t_bd_customer (fid, fnumber, fname, fmasterid) VALUES (1011, 'C01', 'North Ltd', 1011), (1013, 'C02', 'South Shop', 1013);
INSERT INTO t_gl_voucheramortacheme (fid, fnumber, forgid, faccountbooksid, famortstyle, fstartperiodid, fcurrencyid,
  famortabstract, ftotalamount, famortamount, fperiodamortamount, fplanperiod, famortperiod) VALUES
  (701, 'AM-01', 1, 1, '1', 120240001, 1, 'Rent', 1000, 250, 250, 3, 1),
  (702, 'AM-01', 1, 1, '1', 120240001, 1, 'Rent', 1000, 750, 250, 1, 3),
  (703, 'AM-03', 1, 1, '4', 120240001, 1, 'Licence', 2840, 710, 0, 3, 1);
INSERT INTO t_gl_amorttarget (fentryid, fid, fseq, ftargetrowid, ftargetcurrencyid, fplandirection, fplanamount, frate) VALUES
  (7011, 701, 1, '701-T1', 2, '-1', 140, 7.142857), (7021, 702, 1, '702-T1', 2, '-1', 140, 7.142857),
  (7031, 703, 1, '703-T1', 2, '-1', 400, 7.10);
INSERT INTO t_gl_amortdest (fentryid, fid, fseq, fdestrowid, fdestaccountid, fdestdirection, fdestcurrencyid, fdesttype, fdestratio) VALUES
  (7012, 701, 1, '701-D1', 66020, '1', 1, '1', 60), (7013, 701, 2, '701-D2', 66010, '1', 1, '1', 40),
  (7022, 702, 1, '702-D1', 66020, '1', 1, '1', 60), (7023, 702, 2, '702-D2', 66010, '1', 1, '1', 40),
  (7032, 703, 1, '703-D1', 66020, '1', 2, '1', 100);
INSERT INTO t_gl_amortdetail (fentryid, fid, fseq, fdetailrowid, fdetailaccountid, fdetailassgrpid, fdetailoritotal, fdetailloctotal) VALUES
  (7014, 701, 1, '701-T1', 11231, 0, 46.67, 333.33), (7015, 701, 2, '701-T1', 11232, 0, 93.33, 666.67),
  (7024, 702, 1, '702-T1', 11231, 0, 46.67, 333.33), (7025, 702, 2, '702-T1', 11232, 0, 93.33, 666.67),
  (7033, 703, 1, '703-T1', 11231, 0, 400, 2840);
INSERT INTO t_gl_amortcustompolicy (fentryid, fid, fseq, fcperiodid, fcamount) VALUES
  (7034, 703, 1, 120240001, 100), (7035, 703, 2, 120240002, 120), (7036, 703, 3, 120240003, 80), (7037, 703, 4, 120240004, 100);
INSERT INTO t_gl_finalprocess_assgrp (fid, frowid, fassvals) VALUES
  (1, '701-D2', '{"f000001":[1011,1013]}'), (2, '702-D2', '{"f000001":[1011,1013]}');
INSERT INTO t_gl_amortpolicy (fentryid, fid, fseq, fperioddetail) VALUES
  (7026, 702, 1, 'rO0ABXNyAChjb20uZ29vZ2xlLmNvbW1vbi5jb2xsZWN0Lkhhc2hCYXNlZFRhYmxlAAAAAAAAAAACAAB4cgAnY29tLmdvb2dsZS5jb21tb24uY29sbGVjdC5TdGFuZGFyZFRhYmxlAAAAAAAAAAACAAJMAApiYWNraW5nTWFwdAAPTGphdmEvdXRpbC9NYXA7TAAHZmFjdG9yeXQAIUxjb20vZ29vZ2xlL2NvbW1vbi9iYXNlL1N1cHBsaWVyO3hwc3IAF2phdmEudXRpbC5MaW5rZWRIYXNoTWFwNMBOXBBswPsCAAFaAAthY2Nlc3NPcmRlcnhyABFqYXZhLnV0aWwuSGFzaE1hcAUH2sHDFmDRAwACRgAKbG9hZEZhY3RvckkACXRocmVzaG9sZHhwP0AAAAAAAAx3CAAAABAAAAACc3IADmphdmEubGFuZy5Mb25nO4vkkMyPI98CAAFKAAV2YWx1ZXhyABBqYXZhLmxhbmcuTnVtYmVyhqyVHQuU4IsCAAB4cAAAAAAAACvfc3EAfgAFP0AAAAAAAAF3CAAAAAIAAAABc3EAfgAIAAAAAAAAAABzcgAVa2QuZmkuZ2wuY29tbW9uLlR1cGxlAAAAAAAAAAECAAJMAAVpdGVtMXQAEkxqYXZhL2xhbmcvT2JqZWN0O0wABWl0ZW0ycQB+AA54cHNyABRqYXZhLm1hdGguQmlnRGVjaW1hbFTHFVf5gShPAwACSQAFc2NhbGVMAAZpbnRWYWx0ABZMamF2YS9tYXRoL0JpZ0ludGVnZXI7eHEAfgAJAAAAAnNyABRqYXZhLm1hdGguQmlnSW50ZWdlcoz8nx+pO/sdAwAGSQAIYml0Q291bnRJAAliaXRMZW5ndGhJABNmaXJzdE5vbnplcm9CeXRlTnVtSQAMbG93ZXN0U2V0Qml0SQAGc2lnbnVtWwAJbWFnbml0dWRldAACW0J4cQB+AAn///////////////7////+AAAAAXVyAAJbQqzzF/gGCFTgAgAAeHAAAAACBI94eHNxAH4AEAAAAAJzcQB+ABP///////////////7////+AAAAAXVxAH4AFgAAAAIgjXh4eABzcQB+AAgAAAAAAAAr4HNxAH4ABT9AAAAAAAABdwgAAAACAAAAAXEAfgAMc3EAfgANc3EAfgAQAAAAAnNxAH4AE////////////////v////4AAAABdXEAfgAWAAAAAgkdeHhzcQB+ABAAAAACc3EAfgAT///////////////+/////gAAAAF1cQB+ABYAAAACQRt4eHgAeABzcgAwY29tLmdvb2dsZS5jb21tb24uY29sbGVjdC5IYXNoQmFzZWRUYWJsZSRGYWN0b3J5AAAAAAAAAAACAAFJAAxleHBlY3RlZFNpemV4cAAAAAA='),
  (7027, 702, 2, 'rO0ABXNyABFqYXZhLnV0aWwuSGFzaE1hcAUH2sHDFmDRAwACRgAKbG9hZEZhY3RvckkACXRocmVzaG9sZHhwP0AAAAAAAAN3CAAAAAQAAAACc3IAKWtkLmZpLmdsLmZpbmFscHJvY2Vzc2luZy5pbmZvLkFtb3J0Um93S2V5AAAAAAAAAAECAANMAAlhY2NvdW50SWR0ABBMamF2YS9sYW5nL0xvbmc7TAAIYXNzZ3JwSWRxAH4AA0wADmNvbUFzc2lzdElkTWFwdAAPTGphdmEvdXRpbC9NYXA7eHBzcgAOamF2YS5sYW5nLkxvbmc7i+SQzI8j3wIAAUoABXZhbHVleHIAEGphdmEubGFuZy5OdW1iZXKGrJUdC5TgiwIAAHhwAAAAAAAAK+BzcQB+AAYAAAAAAAAAAHNxAH4AAD9AAAAAAAAAdwgAAAAQAAAAAHhzcgAVa2QuZmkuZ2wuY29tbW9uLlR1cGxlAAAAAAAAAAECAAJMAAVpdGVtMXQAEkxqYXZhL2xhbmcvT2JqZWN0O0wABWl0ZW0ycQB+AAx4cHNyABRqYXZhLm1hdGguQmlnRGVjaW1hbFTHFVf5gShPAwACSQAFc2NhbGVMAAZpbnRWYWx0ABZMamF2YS9tYXRoL0JpZ0ludGVnZXI7eHEAfgAHAAAAAnNyABRqYXZhLm1hdGguQmlnSW50ZWdlcoz8nx+pO/sdAwAGSQAIYml0Q291bnRJAAliaXRMZW5ndGhJABNmaXJzdE5vbnplcm9CeXRlTnVtSQAMbG93ZXN0U2V0Qml0SQAGc2lnbnVtWwAJbWFnbml0dWRldAACW0J4cQB+AAf///////////////7////+AAAAAXVyAAJbQqzzF/gGCFTgAgAAeHAAAAACCR14eHNxAH4ADgAAAAJzcQB+ABH///////////////7////+AAAAAXVxAH4AFAAAAAJBG3h4c3EAfgACc3EAfgAGAAAAAAAAK99xAH4ACXNxAH4AAD9AAAAAAAAAdwgAAAAQAAAAAHhzcQB+AAtzcQB+AA4AAAACc3EAfgAR///////////////+/////gAAAAF1cQB+ABQAAAACBI94eHNxAH4ADgAAAAJzcQB+ABH///////////////7////+AAAAAXVxAH4AFAAAAAIgjXh4eA=='),
  (7028, 702, 3, 'rO0ABXNyABFqYXZhLnV0aWwuSGFzaE1hcAUH2sHDFmDRAwACRgAKbG9hZEZhY3RvckkACXRocmVzaG9sZHhwP0AAAAAAAAN3CAAAAAQAAAACc3IAKWtkLmZpLmdsLmZpbmFscHJvY2Vzc2luZy5pbmZvLkFtb3J0Um93S2V5AAAAAAAAAAECAANMAAlhY2NvdW50SWR0ABBMamF2YS9sYW5nL0xvbmc7TAAIYXNzZ3JwSWRxAH4AA0wADmNvbUFzc2lzdElkTWFwdAAPTGphdmEvdXRpbC9NYXA7eHBzcgAOamF2YS5sYW5nLkxvbmc7i+SQzI8j3wIAAUoABXZhbHVleHIAEGphdmEubGFuZy5OdW1iZXKGrJUdC5TgiwIAAHhwAAAAAAAAK+BzcQB+AAYAAAAAAAAAAHNxAH4AAD9AAAAAAAAAdwgAAAAQAAAAAHhzcgAVa2QuZmkuZ2wuY29tbW9uLlR1cGxlAAAAAAAAAAECAAJMAAVpdGVtMXQAEkxqYXZhL2xhbmcvT2JqZWN0O0wABWl0ZW0ycQB+AAx4cHNyABRqYXZhLm1hdGguQmlnRGVjaW1hbFTHFVf5gShPAwACSQAFc2NhbGVMAAZpbnRWYWx0ABZMamF2YS9tYXRoL0JpZ0ludGVnZXI7eHEAfgAHAAAAAnNyABRqYXZhLm1hdGguQmlnSW50ZWdlcoz8nx+pO/sdAwAGSQAIYml0Q291bnRJAAliaXRMZW5ndGhJABNmaXJzdE5vbnplcm9CeXRlTnVtSQAMbG93ZXN0U2V0Qml0SQAGc2lnbnVtWwAJbWFnbml0dWRldAACW0J4cQB+AAf///////////////7////+AAAAAXVyAAJbQqzzF/gGCFTgAgAAeHAAAAACCR14eHNxAH4ADgAAAAJzcQB+ABH///////////////7////+AAAAAXVxAH4AFAAAAAJBG3h4c3EAfgACc3EAfgAGAAAAAAAAK99xAH4ACXNxAH4AAD9AAAAAAAAAdwgAAAAQAAAAAHhzcQB+AAtzcQB+AA4AAAACc3EAfgAR///////////////+/////gAAAAF1cQB+ABQAAAACBI94eHNxAH4ADgAAAAJzcQB+ABH///////////////7////+AAAAAXVxAH4AFAAAAAIgjXh4eA==');
