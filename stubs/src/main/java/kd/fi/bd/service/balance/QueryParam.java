/*
 * Replacement of the base-data module's balance query options, read by BalanceQueryExecutor:
 * which accounts (a filter on bd_accountview, leaf accounts only, the account version valid at a
 * period), which assist groups, currencies and measure units, extra filters on gl_balance (with an
 * entity type that adds flex properties to it), whether profit-and-loss carry-over amounts are
 * taken out, and which all-zero rows are left out.
 */
package kd.fi.bd.service.balance;

import java.util.List;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class QueryParam {

    private boolean zeroAmtNoDisplay;
    private boolean zeroBalNoDisplay;
    private boolean substractPL;
    private boolean onlyLeafAcctBal;
    private boolean addAmountFilter;
    private long accountVersionPeriodId;
    private QFilter accountFilter;
    private Set<Long> assGrpIds;
    private Long[] measureUnitIds;
    private Long[] currencyIds;
    private List<QFilter> customFilter;
    private MainEntityType balEntityType;

    /** Leave out rows whose movements and end balance are all zero. */
    public void setZeroAmtNoDisplay(boolean zeroAmtNoDisplay) {
        this.zeroAmtNoDisplay = zeroAmtNoDisplay;
    }

    boolean isZeroAmtNoDisplay() {
        return zeroAmtNoDisplay;
    }

    /** Leave out rows whose begin and end balances are both zero. */
    public void setZeroBalNoDisplay(boolean zeroBalNoDisplay) {
        this.zeroBalNoDisplay = zeroBalNoDisplay;
    }

    boolean isZeroBalNoDisplay() {
        return zeroBalNoDisplay;
    }

    /** Take the amounts of profit-and-loss carry-over vouchers (source type 1) out of the balances. */
    public void setSubstractPL(boolean substractPL) {
        this.substractPL = substractPL;
    }

    boolean isSubstractPL() {
        return substractPL;
    }

    public void setOnlyLeafAcctBal(boolean onlyLeafAcctBal) {
        this.onlyLeafAcctBal = onlyLeafAcctBal;
    }

    boolean isOnlyLeafAcctBal() {
        return onlyLeafAcctBal;
    }

    /** Leave out rows in which every amount is zero. */
    public void setAddAmountFilter(boolean addAmountFilter) {
        this.addAmountFilter = addAmountFilter;
    }

    boolean isAddAmountFilter() {
        return addAmountFilter;
    }

    /** Accounts are taken in the version valid at the end date of this period (0: any version). */
    public void setAccountVersionPeriodId(long accountVersionPeriodId) {
        this.accountVersionPeriodId = accountVersionPeriodId;
    }

    long getAccountVersionPeriodId() {
        return accountVersionPeriodId;
    }

    /** A filter on bd_accountview choosing the accounts. */
    public void setAccountFilter(QFilter accountFilter) {
        this.accountFilter = accountFilter;
    }

    QFilter getAccountFilter() {
        return accountFilter;
    }

    public void setAssGrpIds(Set<Long> assGrpIds) {
        this.assGrpIds = assGrpIds;
    }

    Set<Long> getAssGrpIds() {
        return assGrpIds;
    }

    public void setMeasureUnitIds(Long[] measureUnitIds) {
        this.measureUnitIds = measureUnitIds;
    }

    Long[] getMeasureUnitIds() {
        return measureUnitIds;
    }

    public void setCurrencyIds(Long[] currencyIds) {
        this.currencyIds = currencyIds;
    }

    Long[] getCurrencyIds() {
        return currencyIds;
    }

    /** Extra filters on gl_balance. */
    public List<QFilter> getCustomFilter() {
        return customFilter;
    }

    public void setCustomFilter(List<QFilter> customFilter) {
        this.customFilter = customFilter;
    }

    /** The gl_balance entity type to query with (e.g. one with flex properties added). */
    public void setBalEntityType(MainEntityType balEntityType) {
        this.balEntityType = balEntityType;
    }

    MainEntityType getBalEntityType() {
        return balEntityType;
    }
}
