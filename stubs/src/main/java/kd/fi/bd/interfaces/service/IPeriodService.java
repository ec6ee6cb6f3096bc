/*
 * Replacement of the base-data module's period service: periods (bd_period) by id, by date within
 * a period type, and the last one of a period type. Implemented by PeriodServiceImpl.
 */
package kd.fi.bd.interfaces.service;

import java.util.Date;

import kd.fi.bd.business.vo.PeriodVO;

public interface IPeriodService {

    /** The period, or null. */
    PeriodVO loadSingle(long periodId);

    /** The period of the type (not an adjusting one) that the date falls in, or null. */
    PeriodVO findPeriodByDate(Date date, long periodTypeId);

    /** The last period of the type, or null when it has none. */
    PeriodVO findMaxPeriod(long periodTypeId);
}
