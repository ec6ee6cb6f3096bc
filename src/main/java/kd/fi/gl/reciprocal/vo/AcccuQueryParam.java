/*
 * What a reciprocal balance query asks for: the org, the account table, the account master ids
 * and the period. The setters return the object so a query can be written in one chain.
 */
package kd.fi.gl.reciprocal.vo;

import java.util.Set;

/**
 * 往来余额查询参数
 */
public class AcccuQueryParam {

    private Long orgId;
    private Long accountTableId;
    private Set<Long> accountMIdList;
    private Long periodId;

    public Long getOrgId() {
        return orgId;
    }

    public AcccuQueryParam setOrgId(Long orgId) {
        this.orgId = orgId;
        return this;
    }

    public Long getAccountTableId() {
        return accountTableId;
    }

    public AcccuQueryParam setAccountTableId(Long accountTableId) {
        this.accountTableId = accountTableId;
        return this;
    }

    public Set<Long> getAccountMIdList() {
        return accountMIdList;
    }

    public AcccuQueryParam setAccountMIdList(Set<Long> accountMIdList) {
        this.accountMIdList = accountMIdList;
        return this;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public AcccuQueryParam setPeriodId(Long periodId) {
        this.periodId = periodId;
        return this;
    }
}
