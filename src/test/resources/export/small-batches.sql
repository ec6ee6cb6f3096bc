-- The report exports in their smallest batches: the assist-dimension ledger's orgs in groups of
-- dimension values (every org over the limit of 1), one group a batch; two rows a batch of both row
-- transformers.
insert into t_bas_billparameter (fid, fformid, fdata) values (1, '83bfebc8000017ac',
  '{"fi.gl.report.newauxsubledger.export.groupbatch.limit": 1, "fi.gl.report.newauxsubledger.export.batchsize": 1,
    "fi.gl.report.newauxsubledger.export.rowbatch.limit": 2, "fi.gl.report.subsidiary.export.rowbatch.limit": 2}');
