/*
 * A group of balances of the subsidiary-ledger export: an org, its dimension values (alias, value;
 * null when the group stands for every row with an empty dimension), account and currency, a period,
 * how many voucher entries it counts, and its keys by value (groupKey) and by dimension number
 * (groupNumberKey).
 */
package kd.fi.gl.report.subsidiary;

import kd.fi.gl.common.Tuple;

/**
 * 余额分组行
 */
public class BalanceGroupRow {

    private Long orgId;
    private Tuple<String, Object>[] flexTuple;
    private Long accountId;
    private Long accountMasterId;
    private String accountNumber;
    private Long currencyId;
    private Long periodId;
    private int count;
    private String groupKey;
    private String groupNumberKey;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Tuple<String, Object>[] getFlexTuple() {
        return flexTuple;
    }

    public void setFlexTuple(Tuple<String, Object>[] flexTuple) {
        this.flexTuple = flexTuple;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public void setAccountMasterId(Long accountMasterId) {
        this.accountMasterId = accountMasterId;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getGroupNumberKey() {
        return groupNumberKey;
    }

    public void setGroupNumberKey(String groupNumberKey) {
        this.groupNumberKey = groupNumberKey;
    }
}
