/*
 * Stand-in for the finance SDK's account query parameter: what the caller of AccountQuerySDK sets
 * (fields to select, using orgs, account table, cut-off by end date or end period, extra filters,
 * long numbers of subtrees, flex fields the accounts must carry), given back as it was set.
 */
package kd.bos.ext.fi.bd.account;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AccountQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String selectFields;
    private List<Long> useOrgIds;
    private long accountTableId;
    private Date endDate;
    private Long endPeriodId;
    private List<QFilter> extQFilters;
    private Set<String> longNums;
    private List<String> flexes;

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    public List<Long> getUseOrgIds() {
        return useOrgIds;
    }

    public void setUseOrgIds(List<Long> useOrgIds) {
        this.useOrgIds = useOrgIds;
    }

    public long getAccountTableId() {
        return accountTableId;
    }

    public void setAccountTableId(long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getEndPeriodId() {
        return endPeriodId;
    }

    public void setEndPeriodId(Long endPeriodId) {
        this.endPeriodId = endPeriodId;
    }

    public List<QFilter> getExtQFilters() {
        return extQFilters;
    }

    public void setExtQFilters(List<QFilter> extQFilters) {
        this.extQFilters = extQFilters;
    }

    public Set<String> getLongNums() {
        return longNums;
    }

    public void setLongNums(Set<String> longNums) {
        this.longNums = longNums;
    }

    public List<String> getFlexes() {
        return flexes;
    }

    public void setFlexes(List<String> flexes) {
        this.flexes = flexes;
    }
}
