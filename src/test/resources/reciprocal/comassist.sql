-- Org 1's main book keeps a common assist that reciprocal accounting checks: comassist1, a project.
INSERT INTO t_bd_comassistproperty (fid, fname, fvaluesource, fassistanttypeid) VALUES (501, 'Project', 'bos_assistantdata_detail', 900);
INSERT INTO t_bd_comassistbook (fid, forgid, fbooktypeid) VALUES (601, 1, 1);
INSERT INTO t_bd_comassistbookentry (fentryid, fid, fseq, fpropertyid, fisbalanced, faccheck, frequired) VALUES
  (6011, 601, 1, 501, '1', '1', '0');
