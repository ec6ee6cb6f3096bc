/*
 * A period of a subsidiary-ledger report: its id, its year and its end date.
 */
package kd.fi.gl.report.subsidiary;

import java.util.Date;

/**
 * 明细账期间
 */
public class SubsidiaryPeriod {

    private final Long period;
    private final Integer periodyear;
    private final Date enddate;

    public SubsidiaryPeriod(Long period, Integer periodyear, Date enddate) {
        this.period = period;
        this.periodyear = periodyear;
        this.enddate = enddate;
    }

    public Long getPeriod() {
        return period;
    }

    public Integer getPeriodyear() {
        return periodyear;
    }

    public Date getEnddate() {
        return enddate;
    }
}
