/* Stand-in for the platform's batch-query information of a report: the cached data set the report is split by. */
package kd.bos.entity.report;

import kd.bos.algo.CachedDataSet;

public interface IReportBatchQueryInfo {

    CachedDataSet getBatchBy();
}
