/* Replacement of the group business-indicator module's pushed value: indicator, period, org and value. */
package kd.bd.gbs.core.common.args;

public class IndicatBizArgs {

    private final String number;
    private final String period;
    private final IndicatBizOrgArgs org;
    private final String data;

    public IndicatBizArgs(String number, String period, IndicatBizOrgArgs org, String data) {
        this.number = number;
        this.period = period;
        this.org = org;
        this.data = data;
    }

    public String getNumber() {
        return number;
    }

    public String getPeriod() {
        return period;
    }

    public IndicatBizOrgArgs getOrg() {
        return org;
    }

    public String getData() {
        return data;
    }
}
