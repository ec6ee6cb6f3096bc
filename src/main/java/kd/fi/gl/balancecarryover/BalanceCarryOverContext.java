/*
 * Carries the intermediate figures for one balance row through period-end carry-over: identifying
 * ids, local and foreign debit/credit totals, quantity, assist data and common-assist ids.
 * Single-currency amounts live in plain BigDecimal fields. Multi-currency amounts and their
 * currency ids live in string-keyed maps that are read with zero defaults. Getters hand out the
 * live collections, so a caller that changes a returned map or list changes this context.
 */
package kd.fi.gl.balancecarryover;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.fi.gl.common.Tuple;

/**
 * 期末结转过程中的中间数据
 */
public class BalanceCarryOverContext implements Serializable {

    /**
     * Declared explicitly so the serialized form does not depend on a compiler-computed id.
     */
    private static final long serialVersionUID = 223322332203141752L;
    private long balanceId;
    private long orgId;
    private long bookTypeId;
    private long accountTableId;
    private long periodId;
    private long searchPeriodId;
    private long accountMasterId;
    private String accountNumber;
    private long assgrpId;
    private long currencyId;
    private long localCurrencyId;
    /**
     * The four amount fields and endqty stay null until set, unlike the multi-currency getters
     * below, which fall back to zero.
     */
    private BigDecimal debitLocal;
    private BigDecimal creditLocal;
    private BigDecimal debitFor;
    private BigDecimal creditFor;
    /**
     * Starts empty; setCurAccountAssist swaps in the caller's map by reference instead of filling
     * this one.
     */
    private Map<String, Object[]> curAccountAssist = new HashMap<>(8);
    private AssistDifferentMsgContext assistDifferentMsg;
    private long measureunit;
    private BigDecimal endqty;
    /**
     * Filled only through addComassistId, in call order; as a list it keeps duplicates.
     */
    private List<Long> comassistIds = new ArrayList<>(10);
    //多币种结转时临时存储申明币的币种ID
    private Map<String, Long> mulCurrencyIdMap = new HashMap<>(8);
    //item1记录借方金额，item2记录贷方金额
    private Tuple<Map<String, BigDecimal>,Map<String, BigDecimal>> mulCurAmountTuple = new Tuple<>(new HashMap(8), new HashMap(8));

    public long getBalanceId() {
        return balanceId;
    }

    public void setBalanceId(long balanceId) {
        this.balanceId = balanceId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    public long getAccountTableId() {
        return accountTableId;
    }

    public void setAccountTableId(long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public long getSearchPeriodId() {
        return searchPeriodId;
    }

    public void setSearchPeriodId(long searchPeriodId) {
        this.searchPeriodId = searchPeriodId;
    }

    public long getAccountMasterId() {
        return accountMasterId;
    }

    public void setAccountMasterId(long accountMasterId) {
        this.accountMasterId = accountMasterId;
    }

    public long getAssgrpId() {
        return assgrpId;
    }

    public void setAssgrpId(long assgrpId) {
        this.assgrpId = assgrpId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public long getLocalCurrencyId() {
        return localCurrencyId;
    }

    public void setLocalCurrencyId(long localCurrencyId) {
        this.localCurrencyId = localCurrencyId;
    }

    public AssistDifferentMsgContext getAssistDifferentMsg() {
        return assistDifferentMsg;
    }

    public void setAssistDifferentMsg(AssistDifferentMsgContext assistDifferentMsg) {
        this.assistDifferentMsg = assistDifferentMsg;
    }

    public Map<String, Object[]> getCurAccountAssist() {
        return curAccountAssist;
    }

    /**
     * Replaces the map reference; passing null makes getCurAccountAssist return null.
     */
    public void setCurAccountAssist(Map<String, Object[]> curAccountAssist) {
        this.curAccountAssist = curAccountAssist;
    }

    public BigDecimal getDebitLocal() {
        return debitLocal;
    }

    public void setDebitLocal(BigDecimal debitLocal) {
        this.debitLocal = debitLocal;
    }

    public BigDecimal getCreditLocal() {
        return creditLocal;
    }

    public void setCreditLocal(BigDecimal creditLocal) {
        this.creditLocal = creditLocal;
    }

    public BigDecimal getDebitFor() {
        return debitFor;
    }

    public void setDebitFor(BigDecimal debitFor) {
        this.debitFor = debitFor;
    }

    public BigDecimal getCreditFor() {
        return creditFor;
    }

    public void setCreditFor(BigDecimal creditFor) {
        this.creditFor = creditFor;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public long getMeasureunit() {
        return measureunit;
    }

    public void setMeasureunit(long measureunit) {
        this.measureunit = measureunit;
    }

    public BigDecimal getEndqty() {
        return endqty;
    }

    public void setEndqty(BigDecimal endqty) {
        this.endqty = endqty;
    }

    public void addComassistId(Long comassistId) {
        this.comassistIds.add(comassistId);
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<Long> getComassistIds() {
        return comassistIds;
    }

    public Map<String, Long> getMulCurrencyIdMap() {
        return this.mulCurrencyIdMap;
    }

    /**
     * Both maps are changed in place by the debit and credit setters below; the tuple itself is
     * never replaced.
     */
    public Tuple<Map<String, BigDecimal>, Map<String, BigDecimal>> getMulCurAmountTuple() {
        return this.mulCurAmountTuple;
    }

    /**
     * A second call with the same key overwrites the stored currency id.
     */
    public void setMulCurrencyId(String mulCurKey,Long currencyId) {
        this.mulCurrencyIdMap.put(mulCurKey,currencyId);
    }

    /**
     * An unknown key yields 0L, so a key never set and one set to 0 look the same to the caller.
     */
    public Long getMulCurrencyId(String mulCurKey){
        return this.mulCurrencyIdMap.getOrDefault(mulCurKey,0L);
    }

    /**
     * Stores rather than adds: calling with key k and 5, then k and 3, leaves 3 in the debit map.
     */
    public void setDebitMulCurAmount(String mulCurKey, BigDecimal mulCurAmount) {
        this.mulCurAmountTuple.item1.put(mulCurKey,mulCurAmount);
    }

    /**
     * Same overwrite behaviour as the debit setter, but into item2.
     */
    public void setCreditMulCurAmount(String mulCurKey, BigDecimal mulCurAmount) {
        this.mulCurAmountTuple.item2.put(mulCurKey,mulCurAmount);
    }

    /**
     * Returns BigDecimal.ZERO for a key never set; a key explicitly stored with null still returns
     * null, because HashMap.getOrDefault only falls back when the key is absent.
     */
    public BigDecimal getDebitMulCurAmountByKey(String mulCurKey){
        return this.mulCurAmountTuple.item1.getOrDefault(mulCurKey, BigDecimal.ZERO);
    }

    public BigDecimal getCreditMulCurAmountByKey(String mulCurKey){
        return this.mulCurAmountTuple.item2.getOrDefault(mulCurKey, BigDecimal.ZERO);
    }
}
