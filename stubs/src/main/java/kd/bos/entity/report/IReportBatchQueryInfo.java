/* Stand-in for the platform's batch-query information of a report: the cached data set the report is split by, and the rows of the batch queried now. */
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.CachedDataSet;
import kd.bos.algo.Row;

public interface IReportBatchQueryInfo {

    CachedDataSet getBatchBy();

    List<Row> getCurrentBatchRows();
}
