/* Stand-in for the platform's cache of a report page: the query parameter kept per page id, given back as set. */
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class ReportCache implements IReportCache {

    private final Map<String, ReportQueryParam> queryParams = new HashMap<>();

    @Override
    public void setReportQueryParam(String pageId, ReportQueryParam param) {
        queryParams.put(pageId, param);
    }

    public ReportQueryParam getReportQueryParam(String pageId) {
        return queryParams.get(pageId);
    }
}
