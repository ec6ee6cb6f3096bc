/*
 * Holds one voucher's per-entry aggregate results: flags for which kinds of account and cash-flow
 * designation appear, base-currency totals as BigDecimal, and original-currency totals as
 * AmountDimensionalMap instances. Nothing here computes anything. Callers do the arithmetic and
 * store the results. Boolean fields start false and BigDecimal fields start at zero, and callers
 * replace them through setters. The map fields are final, created once, and have getters but no
 * setters, so callers update the same instance in place and can never swap or null it. toString
 * prints only the amount fields.
 */
package kd.fi.gl.util;

import java.math.BigDecimal;

public class VoucherEntriesSummary {

    /**
     * entries contains account which account types is cash
     */
    private boolean existsCashAccount = false;

    /**
     * entries contains account which account types is P&L
     */
    private boolean existsPlAccount = false;

    /**
     * entries contains account which doesn't include cash account and P&L account
     */
    private boolean existsNotCachNotPlAccount = false;

    /**
     * main amount of cf has been designated in entries
     */
    private boolean mainCfDesignated = false;

    /**
     * any supp. amount has been designated in entries
     */
    private boolean suppCfDesignated = false;

    /**
     * main amount on P&L has been designated in entries
     */
    private boolean mainCfDesignatedOnPlAcct = false;

    /**
     * Starts null and stays null until setVchDesc is called; it is not part of toString.
     */
    private String vchDesc;
    /**
     * These four totals have no setter. The getters hand out the live instance, so anything a
     * caller accumulates into the returned map lands directly in this summary.
     */
    private final AmountDimensionalMap<Object> debitLocTotal = new AmountDimensionalMap<>();
    private final AmountDimensionalMap<Object> creditLocTotal = new AmountDimensionalMap<>();
    private final AmountDimensionalMap<Object> debitOriTotal = new AmountDimensionalMap<>();
    private final AmountDimensionalMap<Object> creditOriTotal = new AmountDimensionalMap<>();

    /**
     * Starts at ZERO rather than null, so callers can add to it without a null check. BigDecimal
     * is immutable, so a running total has to be written back, for example
     * setAmtOnActivities(getAmtOnActivities().add(x)).
     */
    private BigDecimal amtOnActivities = BigDecimal.ZERO;

    private BigDecimal netProfit = BigDecimal.ZERO;

    private BigDecimal cashAccountDebitTotal = BigDecimal.ZERO;

    private BigDecimal desiginatedMainAmt = BigDecimal.ZERO;

    private BigDecimal desiginatedSuppAmt = BigDecimal.ZERO;

    /**
     * The ori* maps pair by name with the BigDecimal amounts above, except oriCashUnused, which
     * has no base-currency counterpart. Like the other maps they are final and changed only
     * through their getters.
     */
    private final AmountDimensionalMap<Object> oriAmtOnActivities = new AmountDimensionalMap<>();

    private final AmountDimensionalMap<Object> oriNetProfit = new AmountDimensionalMap<>();

    private final AmountDimensionalMap<Object> oriCashAccountDebitTotal = new AmountDimensionalMap<>();

    private final AmountDimensionalMap<Object> oriDesignatedMainAmt = new AmountDimensionalMap<>();

    private final AmountDimensionalMap<Object> oriDesignatedSuppAmt = new AmountDimensionalMap<>();

    private final AmountDimensionalMap<Object> oriCashUnused = new AmountDimensionalMap<>();


    /**
     * Defaults to false and, like the other flags, is left out of toString.
     */
    private boolean existJournalAccount = false;

    /**
     * All starting state comes from the field initializers, so a new instance reads as having no
     * entries: every flag false and every amount zero.
     */
    public VoucherEntriesSummary() {
    }

    public boolean isExistsCashAccount() {
        return existsCashAccount;
    }

    public void setExistsCashAccount(boolean existsCashAccount) {
        this.existsCashAccount = existsCashAccount;
    }

    public boolean isExistsPlAccount() {
        return existsPlAccount;
    }

    public void setExistsPlAccount(boolean existsPlAccount) {
        this.existsPlAccount = existsPlAccount;
    }

    public boolean isExistsNotCachNotPlAccount() {
        return existsNotCachNotPlAccount;
    }

    public void setExistsNotCachNotPlAccount(boolean existsNotCachNotPlAccount) {
        this.existsNotCachNotPlAccount = existsNotCachNotPlAccount;
    }

    public boolean isMainCfDesignated() {
        return mainCfDesignated;
    }

    public void setMainCfDesignated(boolean mainCfDesignated) {
        this.mainCfDesignated = mainCfDesignated;
    }

    public boolean isSuppCfDesignated() {
        return suppCfDesignated;
    }

    public void setSuppCfDesignated(boolean suppCfDesignated) {
        this.suppCfDesignated = suppCfDesignated;
    }

    public boolean isMainCfDesignatedOnPlAcct() {
        return mainCfDesignatedOnPlAcct;
    }

    public String getVchDesc() {
        return vchDesc;
    }

    public void setVchDesc(String vchDesc) {
        this.vchDesc = vchDesc;
    }

    public void setMainCfDesignatedOnPlAcct(boolean mainCfDesignatedOnPlAcct) {
        this.mainCfDesignatedOnPlAcct = mainCfDesignatedOnPlAcct;
    }

    /**
     * Returns the shared instance rather than a copy. Callers therefore mutate this summary's
     * state through the value it returns.
     */
    public AmountDimensionalMap<Object> getDebitLocTotal() {
        return debitLocTotal;
    }

    public AmountDimensionalMap<Object> getCreditLocTotal() {
        return creditLocTotal;
    }

    public AmountDimensionalMap<Object> getDebitOriTotal() {
        return debitOriTotal;
    }

    public AmountDimensionalMap<Object> getCreditOriTotal() {
        return creditOriTotal;
    }

    public BigDecimal getAmtOnActivities() {
        return amtOnActivities;
    }

    /**
     * Takes any value, including null. After a null is stored, getAmtOnActivities returns null and
     * toString prints "null" for it.
     */
    public void setAmtOnActivities(BigDecimal amtOnActivities) {
        this.amtOnActivities = amtOnActivities;
    }

    public BigDecimal getNetProfit() {
        return netProfit;
    }

    public void setNetProfit(BigDecimal netProfit) {
        this.netProfit = netProfit;
    }

    public BigDecimal getCashAccountDebitTotal() {
        return cashAccountDebitTotal;
    }

    public void setCashAccountDebitTotal(BigDecimal cashAccountDebitTotal) {
        this.cashAccountDebitTotal = cashAccountDebitTotal;
    }

    public BigDecimal getDesiginatedMainAmt() {
        return desiginatedMainAmt;
    }

    public void setDesiginatedMainAmt(BigDecimal desiginatedMainAmt) {
        this.desiginatedMainAmt = desiginatedMainAmt;
    }

    public BigDecimal getDesiginatedSuppAmt() {
        return desiginatedSuppAmt;
    }

    public void setDesiginatedSuppAmt(BigDecimal desiginatedSuppAmt) {
        this.desiginatedSuppAmt = desiginatedSuppAmt;
    }

    public AmountDimensionalMap<Object> getOriAmtOnActivities() {
        return oriAmtOnActivities;
    }

    public AmountDimensionalMap<Object> getOriNetProfit() {
        return oriNetProfit;
    }

    public AmountDimensionalMap<Object> getOriCashAccountDebitTotal() {
        return oriCashAccountDebitTotal;
    }

    public AmountDimensionalMap<Object> getOriDesignatedMainAmt() {
        return oriDesignatedMainAmt;
    }

    public AmountDimensionalMap<Object> getOriDesignatedSuppAmt() {
        return oriDesignatedSuppAmt;
    }

    public AmountDimensionalMap<Object> getOriCashUnused() {
        return oriCashUnused;
    }

    public boolean isExistJournalAccount() {
        return existJournalAccount;
    }

    public void setExistJournalAccount(boolean existJournalAccount) {
        this.existJournalAccount = existJournalAccount;
    }

    /**
     * Leaves out the boolean flags, vchDesc and the four debit/credit Loc/Ori totals. Each map's
     * part of the text comes from AmountDimensionalMap's own toString.
     */
    @Override
    public String toString() {
        return "VoucherEntriesSummary{" +
                "amtOnActivities=" + amtOnActivities +
                ", netProfit=" + netProfit +
                ", cashAccountDebitTotal=" + cashAccountDebitTotal +
                ", desiginatedMainAmt=" + desiginatedMainAmt +
                ", desiginatedSuppAmt=" + desiginatedSuppAmt +
                ", oriAmtOnActivities=" + oriAmtOnActivities +
                ", oriNetProfit=" + oriNetProfit +
                ", oriCashAccountDebitTotal=" + oriCashAccountDebitTotal +
                ", oriDesignatedMainAmt=" + oriDesignatedMainAmt +
                ", oriDesignatedSuppAmt=" + oriDesignatedSuppAmt +
                ", oriCashUnused=" + oriCashUnused +
                '}';
    }
}
