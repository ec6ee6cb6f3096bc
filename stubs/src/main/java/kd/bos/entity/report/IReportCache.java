/* Stand-in for the platform's cache of report pages: the query parameter kept per page id. */
package kd.bos.entity.report;

public interface IReportCache {

    void setReportQueryParam(String pageId, ReportQueryParam param);
}
