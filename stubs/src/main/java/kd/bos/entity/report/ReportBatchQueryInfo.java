/*
 * Stand-in for the platform's batch-query information of a report queried in batches: the data set
 * the report is split by, kept in the cache of data sets, and the rows of it that make the batch
 * being queried now. Held as given.
 */
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.CachedDataSet;
import kd.bos.algo.Row;

public class ReportBatchQueryInfo implements IReportBatchQueryInfo {

    private final CachedDataSet batchBy;
    private final List<Row> currentBatchRows;

    public ReportBatchQueryInfo(CachedDataSet batchBy, List<Row> currentBatchRows) {
        this.batchBy = batchBy;
        this.currentBatchRows = currentBatchRows;
    }

    @Override
    public CachedDataSet getBatchBy() {
        return batchBy;
    }

    /** The cache id of the data set the report is split by. */
    public String getBatchByDataSetCacheId() {
        return batchBy.getCacheId();
    }

    @Override
    public List<Row> getCurrentBatchRows() {
        return currentBatchRows;
    }
}
