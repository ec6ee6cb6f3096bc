/*
 * Carries the scope and matching rules of one reciprocal write-off, simulation or aging run as
 * plain mutable properties, plus id lists, assist-dimension maps, aging range maps and simulation
 * records. Callers fill the collections in place through their getters, since most of them have no
 * setter. Sorting a list of schemes with compareTo sets the order they run in: by write-off mode
 * first, then by number. clone gives the copy its own collection containers, so one scheme can
 * serve as a template for several runs.
 */
package kd.fi.gl.reciprocal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.enums.WriteOffMode;
import kd.fi.gl.reciprocal.simulate.SimulateRecord;
import kd.fi.gl.reciprocal.simulate.balance.vo.AssistVO;

/**
 * 往来核销方案：核销（或模拟核销、账龄）的范围与规则，由核销界面、任务或报表填好后传入（可 JSON 序列化）。
 * 集合属性总不为空，可直接修改；多个方案按核销方式的先后（凭证抵销、金额相等、余额）排序执行
 */
public class ReciprocalScheme implements Comparable<ReciprocalScheme>, Cloneable {

    /**
     * Modes compare in WriteOffMode declaration order, because an enum's natural order is its
     * ordinal. A null mode or number sorts after every non-null one. Numbers compare as text, so
     * with equal modes "10" sorts before "9" and "A02" before "A10".
     */
    private static final Comparator<ReciprocalScheme> WRITE_OFF_ORDER = Comparator
            .comparing(ReciprocalScheme::getWriteOffMode, Comparator.nullsLast(Comparator.naturalOrder()))
            .thenComparing(ReciprocalScheme::getNumber, Comparator.nullsLast(Comparator.naturalOrder()));

    private String number;
    private Long org;
    private Long bookType;
    private Long accountTableId;
    private WriteOffMode writeOffMode;
    /**
     * 1：手工在界面上选了记录或科目
     */
    private int writeOffType;
    /**
     * 核销顺序："0" 业务日期优先，其他为业务编号优先
     */
    private String verifiOrder;
    private Long queryEndPeriodId;
    private Long startPeriod;
    private Long endPeriod;
    private boolean exculdeUnPostVoucher;
    /**
     * 业务编号为空的不核销
     */
    private boolean noVerifiBusiNoEmpty;
    /**
     * 业务编号不同的也可核销
     */
    private boolean verifiDiffBusiNo;
    /**
     * 金额相等才核销
     */
    private boolean equaCanVerfi;
    /**
     * When null there is no page restriction, and ReciprocalUtils.getFilterVoucherDt returns null.
     * Otherwise it is combined with the scheme's org and book type in a query on gl_voucher.
     */
    private QFilter vchQFilterFromPage;
    private String timeService;
    private String userService;
    private Date bookedDate;
    private long periodType;
    private boolean showByExpireDate;
    /**
     * 账龄的截止日期
     */
    private Date expiredate;
    private boolean synCurrency;
    /**
     * 按余额（先进先出倒推）显示
     */
    private boolean showByamount;
    /**
     * accountList, childOrgs and simulateMap can be replaced through setters. The other
     * collections only have getters, so callers must add to the instance returned.
     */
    private List<Long> accountList = new ArrayList<>(8);
    private List<Long> accountListFromPage = new ArrayList<>(8);
    private List<Long> currencyList = new ArrayList<>(8);
    private List<Long> reciprocalIdList = new ArrayList<>(8);
    private List<Long> assgrpIdList = new ArrayList<>(8);
    private Set<Long> childOrgs = new HashSet<>(8);
    private Map<String, Set<Long>> comAssistFilterMap = new HashMap<>(4);
    private Map<String, AssistVO> assistVOMap = new LinkedHashMap<>(4);
    /**
     * A LinkedHashMap iterates ranges in the order they were put, which is the order callers get
     * them back in.
     */
    private Map<String, Tuple<Integer, Integer>> overDueRangeMap = new LinkedHashMap<>(8);
    private Map<String, Tuple<Integer, Integer>> unDueRangeMap = new LinkedHashMap<>(8);
    /**
     * 记录（主数据 id）在记账日期之后被核销掉的金额，模拟时加回
     */
    private Map<Long, SimulateRecord> simulateMap = new HashMap<>(8);

    /**
     * Two schemes with the same mode and number compare as 0 even when every other field differs,
     * so a sorted set keeps only one of them.
     */
    @Override
    public int compareTo(ReciprocalScheme other) {
        return WRITE_OFF_ORDER.compare(this, other);
    }

    /**
     * 复制方案，集合属性各自复制（元素共用）
     */
    @Override
    public ReciprocalScheme clone() {
        try {
            // super.clone copies scalar fields and references, so the QFilter and both Date fields
            // stay shared with the source. Changing one of them in place shows up in both schemes.
            ReciprocalScheme copy = (ReciprocalScheme) super.clone();
            // Each collection is rebuilt so that adding to or removing from the copy leaves the
            // source unchanged. If a setter has put null into a collection field, these
            // constructors throw NullPointerException.
            copy.accountList = new ArrayList<>(accountList);
            copy.accountListFromPage = new ArrayList<>(accountListFromPage);
            copy.currencyList = new ArrayList<>(currencyList);
            copy.reciprocalIdList = new ArrayList<>(reciprocalIdList);
            copy.assgrpIdList = new ArrayList<>(assgrpIdList);
            copy.childOrgs = new HashSet<>(childOrgs);
            // Only the outer map is new: each Set<Long> value is still the same object, so adding
            // an id to a set taken from the copy also changes the source.
            copy.comAssistFilterMap = new HashMap<>(comAssistFilterMap);
            copy.assistVOMap = new LinkedHashMap<>(assistVOMap);
            copy.overDueRangeMap = new LinkedHashMap<>(overDueRangeMap);
            copy.unDueRangeMap = new LinkedHashMap<>(unDueRangeMap);
            copy.simulateMap = new HashMap<>(simulateMap);
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is unreachable. Wrapping the
            // exception keeps clone free of a checked throws clause.
            throw new IllegalStateException(e);
        }
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getBookType() {
        return bookType;
    }

    public void setBookType(Long bookType) {
        this.bookType = bookType;
    }

    public Long getAccountTableId() {
        return accountTableId;
    }

    public void setAccountTableId(Long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public WriteOffMode getWriteOffMode() {
        return writeOffMode;
    }

    public void setWriteOffMode(WriteOffMode writeOffMode) {
        this.writeOffMode = writeOffMode;
    }

    public int getWriteOffType() {
        return writeOffType;
    }

    public void setWriteOffType(int writeOffType) {
        this.writeOffType = writeOffType;
    }

    public String getVerifiOrder() {
        return verifiOrder;
    }

    public void setVerifiOrder(String verifiOrder) {
        this.verifiOrder = verifiOrder;
    }

    public Long getQueryEndPeriodId() {
        return queryEndPeriodId;
    }

    public void setQueryEndPeriodId(Long queryEndPeriodId) {
        this.queryEndPeriodId = queryEndPeriodId;
    }

    public Long getStartPeriod() {
        return startPeriod;
    }

    public void setStartPeriod(Long startPeriod) {
        this.startPeriod = startPeriod;
    }

    public Long getEndPeriod() {
        return endPeriod;
    }

    public void setEndPeriod(Long endPeriod) {
        this.endPeriod = endPeriod;
    }

    public boolean isExculdeUnPostVoucher() {
        return exculdeUnPostVoucher;
    }

    public void setExculdeUnPostVoucher(boolean exculdeUnPostVoucher) {
        this.exculdeUnPostVoucher = exculdeUnPostVoucher;
    }

    public boolean isNoVerifiBusiNoEmpty() {
        return noVerifiBusiNoEmpty;
    }

    public void setNoVerifiBusiNoEmpty(boolean noVerifiBusiNoEmpty) {
        this.noVerifiBusiNoEmpty = noVerifiBusiNoEmpty;
    }

    public boolean isVerifiDiffBusiNo() {
        return verifiDiffBusiNo;
    }

    public void setVerifiDiffBusiNo(boolean verifiDiffBusiNo) {
        this.verifiDiffBusiNo = verifiDiffBusiNo;
    }

    public boolean isEquaCanVerfi() {
        return equaCanVerfi;
    }

    public void setEquaCanVerfi(boolean equaCanVerfi) {
        this.equaCanVerfi = equaCanVerfi;
    }

    public QFilter getVchQFilterFromPage() {
        return vchQFilterFromPage;
    }

    public void setVchQFilterFromPage(QFilter vchQFilterFromPage) {
        this.vchQFilterFromPage = vchQFilterFromPage;
    }

    public String getTimeService() {
        return timeService;
    }

    public void setTimeService(String timeService) {
        this.timeService = timeService;
    }

    public String getUserService() {
        return userService;
    }

    public void setUserService(String userService) {
        this.userService = userService;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public void setBookedDate(Date bookedDate) {
        this.bookedDate = bookedDate;
    }

    public long getPeriodType() {
        return periodType;
    }

    public void setPeriodType(long periodType) {
        this.periodType = periodType;
    }

    public boolean isShowByExpireDate() {
        return showByExpireDate;
    }

    public void setShowByExpireDate(boolean showByExpireDate) {
        this.showByExpireDate = showByExpireDate;
    }

    public Date getExpiredate() {
        return expiredate;
    }

    public void setExpiredate(Date expiredate) {
        this.expiredate = expiredate;
    }

    public boolean isSynCurrency() {
        return synCurrency;
    }

    public void setSynCurrency(boolean synCurrency) {
        this.synCurrency = synCurrency;
    }

    public boolean isShowByamount() {
        return showByamount;
    }

    public void setShowByamount(boolean showByamount) {
        this.showByamount = showByamount;
    }

    public List<Long> getAccountList() {
        return accountList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to it are
     * seen by the scheme.
     */
    public void setAccountList(List<Long> accountList) {
        this.accountList = accountList;
    }

    public List<Long> getAccountListFromPage() {
        return accountListFromPage;
    }

    public List<Long> getCurrencyList() {
        return currencyList;
    }

    public List<Long> getReciprocalIdList() {
        return reciprocalIdList;
    }

    public List<Long> getAssgrpIdList() {
        return assgrpIdList;
    }

    public Set<Long> getChildOrgs() {
        return childOrgs;
    }

    public void setChildOrgs(Set<Long> childOrgs) {
        this.childOrgs = childOrgs;
    }

    public Map<String, Set<Long>> getComAssistFilterMap() {
        return comAssistFilterMap;
    }

    public Map<String, AssistVO> getAssistVOMap() {
        return assistVOMap;
    }

    public Map<String, Tuple<Integer, Integer>> getOverDueRangeMap() {
        return overDueRangeMap;
    }

    public Map<String, Tuple<Integer, Integer>> getUnDueRangeMap() {
        return unDueRangeMap;
    }

    public Map<Long, SimulateRecord> getSimulateMap() {
        return simulateMap;
    }

    public void setSimulateMap(Map<Long, SimulateRecord> simulateMap) {
        this.simulateMap = simulateMap;
    }

    @Override
    public String toString() {
        // Prints only the identifying fields and the account, currency and child-org collections,
        // using each collection's own toString.
        return "ReciprocalScheme{number=" + number + ", org=" + org + ", bookType=" + bookType + ", accountTable="
                + accountTableId + ", mode=" + writeOffMode + ", accounts=" + accountList + ", currencies="
                + currencyList + ", childOrgs=" + childOrgs + ", queryEndPeriod=" + queryEndPeriodId + "}";
    }
}
