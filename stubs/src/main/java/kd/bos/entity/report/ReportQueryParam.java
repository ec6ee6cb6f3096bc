/*
 * Stand-in for the platform's query parameter of a report: its filter, custom parameters and
 * batch-query information, held as set. It is bound from JSON as the platform passes it between
 * client and server: {"filter": FILTER, "customParam": {...}} (FILTER: see FilterInfo); one whose
 * custom parameters hold objects a report plug-in puts there is made with the constructor.
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReportQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private FilterInfo filter = new FilterInfo();
    private final Map<String, Object> customParam = new HashMap<>();
    private transient IReportBatchQueryInfo batchInfo;

    public ReportQueryParam() {
    }

    public ReportQueryParam(FilterInfo filter, Map<String, Object> customParam) {
        if (filter != null) {
            this.filter = filter;
        }
        if (customParam != null) {
            this.customParam.putAll(customParam);
        }
    }

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    /** The batch-query information while the report is queried in batches, otherwise null. */
    public IReportBatchQueryInfo byBatchInfo() {
        return batchInfo;
    }

    public void setByBatchInfo(IReportBatchQueryInfo batchInfo) {
        this.batchInfo = batchInfo;
    }
}
