-- The indicator module also asks for the earliest enabled period of the year 2023 (on top of indicators.sql).
INSERT INTO t_gbs_indicatrange (findicator, fperiod) VALUES ('gl_periodInformation_y', '2023');
