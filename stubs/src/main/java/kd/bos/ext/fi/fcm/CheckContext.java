/* Stand-in for the platform's period-close check context: the org, period and sub-application checked. */
package kd.bos.ext.fi.fcm;

public class CheckContext {

    private Long orgId;
    private Long periodId;
    private String subBizAppId;

    public CheckContext() {
    }

    public CheckContext(Long orgId, Long periodId, String subBizAppId) {
        this.orgId = orgId;
        this.periodId = periodId;
        this.subBizAppId = subBizAppId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    /** The sub-application of the check; for the ledger, the book type id. */
    public String getSubBizAppId() {
        return subBizAppId;
    }

    public void setSubBizAppId(String subBizAppId) {
        this.subBizAppId = subBizAppId;
    }
}
