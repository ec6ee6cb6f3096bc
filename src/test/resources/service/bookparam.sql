-- Book parameter store: the general ledger's application (its id goes into the operation log) and
-- one parameter of org 1, book type 2 already stored.
INSERT INTO t_meta_bizapp (fid, fnumber) VALUES ('83bfebc8000017ac', 'gl');
INSERT INTO t_gl_book_param (fid, forgid, fbooktypeid, fkey, fvalue, fcreatorid, fmodifierid) VALUES
  (900, 1, 2, 'vchnumbering', 'period', 1, 1);
