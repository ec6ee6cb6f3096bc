/*
 * Collects the inputs of a balance carry-over run: the org, book type, account table, period and
 * local currency ids, four boolean switches, and the report filter. Besides plain accessors, it
 * turns the stored filter into query filters for common assist items, scoped to the single org.
 * Its toString lists every field except the filter.
 */
package kd.fi.gl.balancecarryover;

import java.util.Collections;
import java.util.List;

import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.gl.comassist.CommonAssistHelper;

/**
 * 用于传递及记录结转接口入参信息
 */

public class BalanceCarryOverParam {
    /**
     * Primitive ids default to 0 until their setters run.
     */
    private long org;
    private long bookType;
    private long accountTable;
    private long period;
    private long currencyLocal;
    /**
     * All four switches start false, so a caller must enable each one explicitly.
     */
    private boolean hasTreeBaseAddLeafType = false;
    //是否自动删除多余的核算类型
    private boolean hasDeleteAssType = false;
    //自动增加账簿规则中必勾的核算类型
    private boolean hasAddMustInputAssType = false;
    private boolean showByActDC = false;
    //用于获取公共辅助项的过滤条件
    private FilterInfo filterInfo;

    public long getOrg() {
        return org;
    }

    public void setOrg(long org) {
        this.org = org;
    }

    public long getBookType() {
        return bookType;
    }

    public void setBookType(long bookType) {
        this.bookType = bookType;
    }

    public long getAccountTable() {
        return accountTable;
    }

    public void setAccountTable(long accountTable) {
        this.accountTable = accountTable;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public long getCurrencyLocal() {
        return currencyLocal;
    }

    public void setCurrencyLocal(long currencyLocal) {
        this.currencyLocal = currencyLocal;
    }

    public boolean isHasTreeBaseAddLeafType() {
        return hasTreeBaseAddLeafType;
    }

    public void setHasTreeBaseAddLeafType(boolean hasTreeBaseAddLeafType) {
        this.hasTreeBaseAddLeafType = hasTreeBaseAddLeafType;
    }

    public boolean isHasDeleteAssType() {
        return hasDeleteAssType;
    }

    public void setHasDeleteAssType(boolean hasDeleteAssType) {
        this.hasDeleteAssType = hasDeleteAssType;
    }

    public boolean isHasAddMustInputAssType() {
        return hasAddMustInputAssType;
    }

    public void setHasAddMustInputAssType(boolean hasAddMustInputAssType) {
        this.hasAddMustInputAssType = hasAddMustInputAssType;
    }

    public boolean isShowByActDC() {
        return showByActDC;
    }

    public void setShowByActDC(boolean showByActDC) {
        this.showByActDC = showByActDC;
    }

    public void setFilterInfo(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    /**
     * Requires setFilterInfo to have been called, because filterInfo is dereferenced with no null
     * check.
     */
    public List<QFilter> getComAssistFiltersForBal() {
        ICommonAssistService commonAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);
        // The group is chosen by the commonassisttype value held in the filter.
        CommonAssistGroup commonAssistGroup = commonAssistService.getGroup(this.filterInfo.getString("commonassisttype"));
        // Builds the filters for this one org, passing keys through unchanged and targeting the
        // masterid field.
        return CommonAssistHelper.getComAssistFilters(commonAssistGroup, this.getOrgs(), this.filterInfo, key -> key, "masterid");
    }

    /**
     * Wraps the single org in an immutable one-element list, so callers cannot add to it.
     */
    public List<Long> getOrgs() {
        return Collections.singletonList(org);
    }

    @Override
    public String toString() {
        // Omits filterInfo, so logged output shows ids and switches only.
        return "BalanceCarryOverParam{" +
                "org=" + org +
                ", bookType=" + bookType +
                ", accountTable=" + accountTable +
                ", period=" + period +
                ", currencyLocal=" + currencyLocal +
                ", hasTreeBaseAddLeafType=" + hasTreeBaseAddLeafType +
                ", hasDeleteAssType=" + hasDeleteAssType +
                ", hasAddMustInputAssType=" + hasAddMustInputAssType +
                ", showByActDC=" + showByActDC +
                '}';
    }
}
