/* Replacement of the base-data module's period value object: a bd_period row's id and year. */
package kd.fi.bd.business.vo;

public class PeriodVO {

    private final long id;
    private final int periodYear;

    public PeriodVO(long id, int periodYear) {
        this.id = id;
        this.periodYear = periodYear;
    }

    public long getId() {
        return id;
    }

    public int getPeriodYear() {
        return periodYear;
    }
}
