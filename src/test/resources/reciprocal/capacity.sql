-- The general ledger's bill parameters: first-in-first-out write-off holds at most 1 open item a side.
INSERT INTO t_bas_billparameter (fid, fformid, fdata) VALUES
  (1, '83bfebc8000017ac', '{"fifo.auto.writeoff.capacity.limit": 1}');
