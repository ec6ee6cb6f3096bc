/*
 * Stand-in for the SDK's balance key handed to balance extension points: the dimensions of one
 * balance row, the periods it spans and its row id.
 */
package kd.sdk.fi.gl.extpoint.bal;

import java.util.List;

public abstract class BalKey {

    private final long assgrpId;
    private final long currencyId;
    private final long periodId;
    private final long endPeriodId;
    private final long balId;
    private final List<Long> comassist;

    protected BalKey(long assgrpId, long currencyId, long periodId, long endPeriodId, long balId,
            List<Long> comassist) {
        this.assgrpId = assgrpId;
        this.currencyId = currencyId;
        this.periodId = periodId;
        this.endPeriodId = endPeriodId;
        this.balId = balId;
        this.comassist = comassist;
    }

    public long getAssgrpId() {
        return assgrpId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public long getEndPeriodId() {
        return endPeriodId;
    }

    public long getBalId() {
        return balId;
    }

    public List<Long> getComassist() {
        return comassist;
    }

    @Override
    public String toString() {
        return "assgrp=" + assgrpId + ", currency=" + currencyId + ", comassist=" + comassist + ", period="
                + periodId + ".." + endPeriodId + ", balId=" + balId;
    }
}
