/*
 * Carries the inputs of one FIFO simulation run as a mutable bean whose setters return the same
 * instance, so callers can chain them in one expression. The org, book type, account table and
 * account ids feed buildCommonQFilter, which turns them into ANDed equality conditions. The
 * remaining fields (direction, dates, currencies, end period, scene and common assist filters) are
 * only stored here and read back by callers. The long and int fields default to 0 and the object
 * fields to null until they are set.
 */
package kd.fi.gl.business.service.reciprocal.baldeduct;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.fi.gl.enums.FiFoSimulateCalScene;

public class FiFoSimulateParam {

    private FiFoSimulateCalScene scene;
    private long orgId;
    private long bookTypeId;
    private long acctTableId;
    private long accountId;
    private int acctDc;
    private Date bookedDate;
    private Date expiredate;
    private boolean showByExpireDate;
    private Set<Long> currencyIds;
    protected boolean isSynCurrency;
    private long queryEndPeriodId;
    /**
     * Starts as an empty map, so the getter returns a non-null map unless a caller passes null to
     * the setter.
     */
    private Map<String, Set<Long>> comAssistFilterMap = new HashMap<>(1);

    public long getOrgId() {
        return orgId;
    }

    public FiFoSimulateParam setOrgId(long orgId) {
        this.orgId = orgId;
        return this;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    public FiFoSimulateParam setBookTypeId(long bookTypeId) {
        this.bookTypeId = bookTypeId;
        return this;
    }

    public long getAcctTableId() {
        return acctTableId;
    }

    public FiFoSimulateParam setAcctTableId(long acctTableId) {
        this.acctTableId = acctTableId;
        return this;
    }

    public long getAccountId() {
        return accountId;
    }

    public FiFoSimulateParam setAccountId(long accountId) {
        this.accountId = accountId;
        return this;
    }

    public int getAcctDc() {
        return acctDc;
    }

    public FiFoSimulateParam setAcctDc(int acctDc) {
        this.acctDc = acctDc;
        return this;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public FiFoSimulateParam setBookedDate(Date bookedDate) {
        this.bookedDate = bookedDate;
        return this;
    }

    public Date getExpiredate() {
        return expiredate;
    }

    public FiFoSimulateParam setExpiredate(Date expiredate) {
        this.expiredate = expiredate;
        return this;
    }

    public boolean isShowByExpireDate() {
        return showByExpireDate;
    }

    public FiFoSimulateParam setShowByExpireDate(boolean showByExpireDate) {
        this.showByExpireDate = showByExpireDate;
        return this;
    }

    /**
     * Creates an empty set on first read when none was set, or after setCurrencyIds(null), and
     * keeps it in the field. Additions made through the returned set are therefore stored in this
     * parameter.
     */
    public Set<Long> getCurrencyIds() {
        if (Objects.isNull(currencyIds)) {
            this.currencyIds = new HashSet<>(0);
        }
        return currencyIds;
    }

    /**
     * Stores the given set itself rather than a copy, so later changes by the caller show through
     * getCurrencyIds.
     */
    public FiFoSimulateParam setCurrencyIds(Set<Long> currencyIds) {
        this.currencyIds = currencyIds;
        return this;
    }

    public boolean isSynCurrency() {
        return isSynCurrency;
    }

    public FiFoSimulateParam setSynCurrency(boolean synCurrency) {
        isSynCurrency = synCurrency;
        return this;
    }

    public FiFoSimulateCalScene getScene() {
        return scene;
    }

    public FiFoSimulateParam setScene(FiFoSimulateCalScene scene) {
        this.scene = scene;
        return this;
    }

    public Map<String, Set<Long>> getComAssistFilterMap() {
        return comAssistFilterMap;
    }

    /**
     * Unlike currencyIds, a null here is not replaced on read, so passing null makes
     * getComAssistFilterMap return null.
     */
    public FiFoSimulateParam setComAssistFilterMap(Map<String, Set<Long>> comAssistFilterMap) {
        this.comAssistFilterMap = comAssistFilterMap;
        return this;
    }

    public long getQueryEndPeriodId() {
        return queryEndPeriodId;
    }

    public FiFoSimulateParam setQueryEndPeriodId(long queryEndPeriodId) {
        this.queryEndPeriodId = queryEndPeriodId;
        return this;
    }

    /**
     * Builds the filter from the four ids only; dates, currencies and the assist filter map are
     * not added. Because the ids are primitive longs, an id that was never set takes part as 0.
     * For example, an unset account gives account = 0.
     */
    public QFilter buildCommonQFilter() {
        QFilter filter = new QFilter("org", "=", this.getOrgId());
        filter.and(new QFilter("booktype", "=", this.getBookTypeId()));
        filter.and(new QFilter("accounttable", "=", this.getAcctTableId()));
        filter.and(new QFilter("account", "=", this.getAccountId()));
        return filter;
    }

    @Override
    public String toString() {
        // Leaves out comAssistFilterMap. currencyIds prints as null when neither its setter nor
        // its getter has run.
        return "FiFoSimulateParam{" +
            "scene=" + scene +
            ", orgId=" + orgId +
            ", bookTypeId=" + bookTypeId +
            ", acctTableId=" + acctTableId +
            ", accountId=" + accountId +
            ", acctDc=" + acctDc +
            ", bookedDate=" + bookedDate +
            ", expiredate=" + expiredate +
            ", showByExpireDate=" + showByExpireDate +
            ", currencyIds=" + currencyIds +
            ", isSynCurrency=" + isSynCurrency +
            ", queryEndPeriodId=" + queryEndPeriodId +
            '}';
    }
}
