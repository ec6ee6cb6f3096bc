-- User operation records of the tips: user 1 (the current user) chose to hide all tips; user 2 ignored one.
INSERT INTO t_gl_user_operation_record (fid, fuserid, frecordtype, fisfinish) VALUES
  (131, 1, 'hide', '1'), (132, 2, 'ignore', '1');
