/*
 * Replacement of the base-data module's period service over bd_period (periodtype, periodyear,
 * periodnumber, begindate, enddate, isadjustperiod). A date belongs to a period when it falls
 * between the period's begin date and the end of its end date's day.
 */
package kd.fi.bd.business.service.impl;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.vo.PeriodVO;
import kd.fi.bd.interfaces.service.IPeriodService;

public class PeriodServiceImpl implements IPeriodService {

    private static final String PERIOD = "bd_period";

    @Override
    public PeriodVO loadSingle(long periodId) {
        return toVO(QueryServiceHelper.queryOne(PERIOD, "id, periodyear", new QFilter("id", "=", periodId).toArray()));
    }

    @Override
    public PeriodVO findPeriodByDate(Date date, long periodTypeId) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return toVO(QueryServiceHelper.queryOne(PERIOD, "id, periodyear",
                new QFilter("periodtype", "=", periodTypeId).and("isadjustperiod", "=", false)
                        .and("begindate", "<=", date).and("enddate", ">=", day.getTime()).toArray()));
    }

    @Override
    public PeriodVO findMaxPeriod(long periodTypeId) {
        return toVO(QueryServiceHelper.query(PERIOD, "id, periodyear",
                new QFilter("periodtype", "=", periodTypeId).toArray(), "periodyear desc, periodnumber desc", 1)
                .stream().findFirst().orElse(null));
    }

    private static PeriodVO toVO(DynamicObject row) {
        return row == null ? null : new PeriodVO(row.getLong("id"), row.getInt("periodyear"));
    }
}
