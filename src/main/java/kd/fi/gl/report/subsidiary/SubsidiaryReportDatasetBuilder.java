/*
 * Builds the lookup data of the subsidiary-ledger reports.
 */
package kd.fi.gl.report.subsidiary;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 明细账数据构建
 */
public class SubsidiaryReportDatasetBuilder {

    private SubsidiaryReportDatasetBuilder() {
    }

    /**
     * The periods from startPeriod to endPeriod (both included), by id in period order. Period ids
     * of one period type grow with year and number, so the range is an id range.
     */
    public static Map<Long, SubsidiaryPeriod> initPeriodMap(Long startPeriod, Long endPeriod) {
        Map<Long, SubsidiaryPeriod> periods = new LinkedHashMap<>();
        QFilter filter = new QFilter("id", ">=", startPeriod).and(new QFilter("id", "<=", endPeriod));
        for (DynamicObject period : QueryServiceHelper.query("bd_period", "id, periodyear, enddate",
                filter.toArray(), "id")) {
            long id = period.getLong("id");
            periods.put(id, new SubsidiaryPeriod(id, period.getInt("periodyear"), period.getDate("enddate")));
        }
        return periods;
    }
}
