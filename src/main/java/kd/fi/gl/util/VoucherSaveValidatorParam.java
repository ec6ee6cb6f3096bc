/*
 * Carries the state used while validating the save of one voucher. The entity constructor reads
 * ids, dates, the base-currency scale and source-type flags from the voucher and its book. It then
 * asks ICashFlowOriginalCurrencyService whether original-currency cash flow is enabled for this
 * org, book type and period. The remaining fields start at false, zero or empty and are filled in
 * by callers as they scan the entries. Original-currency amounts pass through accumulate, which
 * writes to a map only when that service said yes. Unlike VoucherEntriesSummary, the maps here are
 * non-final and replaceable.
 */
package kd.fi.gl.util;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.common.VoucherSourceType;
import kd.fi.gl.constant.basedata.CurrencyConstant;
import kd.fi.gl.interfaces.service.cf.ICashFlowOriginalCurrencyService;

public class VoucherSaveValidatorParam {
    /**
     * Set only by the entity constructor or setDataEntity; with the no-arg constructor it stays
     * null.
     */
    private ExtendedDataEntity dataEntity;

    private long id;
    private long orgId;
    private long bookTypeId;
    private long bookId;
    private long periodId;
    private long baseCurId;
    /**
     * Taken from the book's basecurrency, while baseCurId comes from the voucher's localcur_id.
     * The two are read from different objects.
     */
    private int baseCurrencyScale;
    private Date bizDate;
    private Date bookedDate;
    private boolean isFinalProcess;
    private boolean isDap;
    private boolean isReverse;
    private boolean isSynVoucher;
    private boolean isBudget;
    //启用多原币标识
    private boolean enableCFOriCurrency;
    /**
     * Defaults to false; callers set it while scanning entries, and nothing in this class derives
     * it.
     */
    private boolean isHashCash = false;
    //分录是否包含日记账科目
    private boolean existJournalAccount = false;

    private boolean isHasPL = false;
    private boolean isNotC_NotPL = false;
    private boolean isHashMainCf = false;
    private boolean isHasSuppCf = false;
    private boolean plMainCf = false;
    /**
     * A three-slot array of zeros. getCashAmt returns this array itself, so a caller writing
     * cashAmt[i] changes this object's state without any setter. setCashAmt can replace it with an
     * array of a different length.
     */
    private BigDecimal[] cashAmt = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
    //分录中现金变动金额
    private BigDecimal cashtotalamt = BigDecimal.ZERO;
    //分录中现金指定金额
    private BigDecimal cashtotalused = BigDecimal.ZERO;

    /**
     * Non-final: a setter can swap in another map or null. A null map makes a later accumulate
     * throw NullPointerException, but only while enableCFOriCurrency is true.
     */
    private AmountDimensionalMap<Object> oriAmtOnActivities = new AmountDimensionalMap<>();
    private AmountDimensionalMap<Object> oriNetProfit = new AmountDimensionalMap<>();
    private AmountDimensionalMap<Object> oriCashAccountDebitTotal = new AmountDimensionalMap<>();
    private AmountDimensionalMap<Object> oriDesignatedMainAmt = new AmountDimensionalMap<>();
    private AmountDimensionalMap<Object> oriDesignatedSuppAmt = new AmountDimensionalMap<>();

    /**
     * A two-slot array of zeros, shared with callers through getTotal in the same way as cashAmt.
     */
    private BigDecimal[] total = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO};
    private String vdesc = null;

    private boolean localSet = false;

    /**
     * Leaves every field at its default, including enableCFOriCurrency as false, so accumulate
     * ignores all amounts until setEnableCFOriCurrency(true) is called.
     */
    public VoucherSaveValidatorParam() {
    }

    /**
     * Expects a bill primary key of type Long and a voucher whose book and basecurrency are
     * present. If either lookup returns null, the next call on it throws NullPointerException.
     */
    public VoucherSaveValidatorParam(ExtendedDataEntity dataEntity) {
        this.dataEntity = dataEntity;
        // The cast needs a Long. A null key throws NullPointerException on unboxing, and a key of
        // any other type throws ClassCastException.
        this.id = (Long) dataEntity.getBillPkId();
        DynamicObject voucher = dataEntity.getDataEntity();
        DynamicObject book = voucher.getDynamicObject("book");
        this.bookId = book.getLong("id");
        this.periodId = voucher.getLong("period_id");
        this.baseCurId = voucher.getLong("localcur_id");
        DynamicObject baseCurrency = book.getDynamicObject("basecurrency");
        this.baseCurrencyScale = baseCurrency.getInt(CurrencyConstant.Entity_AMT_Scale.key);
        this.bizDate = voucher.getDate("bizdate");
        this.bookedDate = voucher.getDate("bookeddate");
        String sourceType = voucher.getString("sourcetype");
        this.isFinalProcess = VoucherSourceType.fromEndingProcess(sourceType);
        // Calling equals on the literal keeps a null sourceType from throwing; both isDap and
        // isSynVoucher are then false.
        this.isDap = "4".equals(sourceType);
        this.isReverse = voucher.getBoolean("isreverse");
        this.isSynVoucher = "a".equals(sourceType);
        this.isBudget = book.getBoolean("isbudget");
        // org.id and booktype.id are read as dotted property paths on the voucher.
        this.orgId = voucher.getLong("org.id");
        this.bookTypeId = voucher.getLong("booktype.id");
        // This call must stay after periodId, orgId and bookTypeId are assigned. Moved earlier, it
        // would be passed their default value of 0.
        this.enableCFOriCurrency =
                GLServiceFactory.getService(ICashFlowOriginalCurrencyService.class).enableState(this.orgId,
                        this.bookTypeId, this.periodId);
    }

    public ExtendedDataEntity getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(ExtendedDataEntity dataEntity) {
        this.dataEntity = dataEntity;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public long getBaseCurId() {
        return baseCurId;
    }

    public void setBaseCurId(long baseCurId) {
        this.baseCurId = baseCurId;
    }

    public int getBaseCurrencyScale() {
        return baseCurrencyScale;
    }

    public void setBaseCurrencyScale(int baseCurrencyScale) {
        this.baseCurrencyScale = baseCurrencyScale;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public boolean isFinalProcess() {
        return isFinalProcess;
    }

    public void setFinalProcess(boolean finalProcess) {
        isFinalProcess = finalProcess;
    }

    public boolean isDap() {
        return isDap;
    }

    public void setDap(boolean dap) {
        isDap = dap;
    }

    public boolean isReverse() {
        return isReverse;
    }

    public void setReverse(boolean reverse) {
        isReverse = reverse;
    }

    public boolean isSynVoucher() {
        return isSynVoucher;
    }

    public void setSynVoucher(boolean synVoucher) {
        isSynVoucher = synVoucher;
    }

    public boolean isBudget() {
        return isBudget;
    }

    public void setBudget(boolean budget) {
        isBudget = budget;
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

    /**
     * Getter for the flag, named without the usual "is" prefix; true only when set by the service
     * call in the constructor or by the setter.
     */
    public boolean enableCFOriCurrency() {
        return enableCFOriCurrency;
    }

    public void setEnableCFOriCurrency(boolean enableCFOriCurrency) {
        this.enableCFOriCurrency = enableCFOriCurrency;
    }

    /**
     * Returns the live array, so element writes by callers change this object's state.
     */
    public BigDecimal[] getTotal() {
        return total;
    }

    public void setTotal(BigDecimal[] total) {
        this.total = total;
    }

    public String getVdesc() {
        return vdesc;
    }

    public void setVdesc(String vdesc) {
        this.vdesc = vdesc;
    }

    public boolean isHashCash() {
        return isHashCash;
    }

    public void setHashCash(boolean hashCash) {
        isHashCash = hashCash;
    }

    public boolean isExistJournalAccount() {
        return existJournalAccount;
    }

    public void setExistJournalAccount(boolean existJournalAccount) {
        this.existJournalAccount = existJournalAccount;
    }

    public boolean isHasPL() {
        return isHasPL;
    }

    public void setHasPL(boolean hasPL) {
        isHasPL = hasPL;
    }

    public boolean isNotC_NotPL() {
        return isNotC_NotPL;
    }

    public void setNotC_NotPL(boolean notC_NotPL) {
        isNotC_NotPL = notC_NotPL;
    }

    public boolean isHashMainCf() {
        return isHashMainCf;
    }

    public void setHashMainCf(boolean hashMainCf) {
        isHashMainCf = hashMainCf;
    }

    public BigDecimal[] getCashAmt() {
        return cashAmt;
    }

    public void setCashAmt(BigDecimal[] cashAmt) {
        this.cashAmt = cashAmt;
    }

    public BigDecimal getCashtotalamt() {
        return cashtotalamt;
    }

    public void setCashtotalamt(BigDecimal cashtotalamt) {
        this.cashtotalamt = cashtotalamt;
    }

    public BigDecimal getCashtotalused() {
        return cashtotalused;
    }

    public void setCashtotalused(BigDecimal cashtotalused) {
        this.cashtotalused = cashtotalused;
    }

    public AmountDimensionalMap<Object> getOriAmtOnActivities() {
        return oriAmtOnActivities;
    }

    public void setOriAmtOnActivities(AmountDimensionalMap<Object> oriAmtOnActivities) {
        this.oriAmtOnActivities = oriAmtOnActivities;
    }

    public AmountDimensionalMap<Object> getOriNetProfit() {
        return oriNetProfit;
    }

    public void setOriNetProfit(AmountDimensionalMap<Object> oriNetProfit) {
        this.oriNetProfit = oriNetProfit;
    }

    public AmountDimensionalMap<Object> getOriCashAccountDebitTotal() {
        return oriCashAccountDebitTotal;
    }

    public void setOriCashAccountDebitTotal(AmountDimensionalMap<Object> oriCashAccountDebitTotal) {
        this.oriCashAccountDebitTotal = oriCashAccountDebitTotal;
    }

    public AmountDimensionalMap<Object> getOriDesignatedMainAmt() {
        return oriDesignatedMainAmt;
    }

    public void setOriDesignatedMainAmt(AmountDimensionalMap<Object> oriDesignatedMainAmt) {
        this.oriDesignatedMainAmt = oriDesignatedMainAmt;
    }

    public AmountDimensionalMap<Object> getOriDesignatedSuppAmt() {
        return oriDesignatedSuppAmt;
    }

    /**
     * Forwards the amount and currency id to dimensionalMap.accumulate only while
     * original-currency cash flow is enabled; otherwise the amount is dropped without error. For
     * example, with the flag false, accumulate(getOriNetProfit(), new BigDecimal("100"), curId)
     * leaves oriNetProfit untouched. The map need not be one of this object's fields.
     */
    public void accumulate(AmountDimensionalMap<Object> dimensionalMap, BigDecimal addAmt, long currencyId) {
        if (enableCFOriCurrency) {
            dimensionalMap.accumulate(addAmt, currencyId);
        }
    }

    public void setOriDesignatedSuppAmt(AmountDimensionalMap<Object> oriDesignatedSuppAmt) {
        this.oriDesignatedSuppAmt = oriDesignatedSuppAmt;
    }

    public boolean isPlMainCf() {
        return plMainCf;
    }

    public void setPlMainCf(boolean plMainCf) {
        this.plMainCf = plMainCf;
    }

    public boolean isHasSuppCf() {
        return isHasSuppCf;
    }

    public void setHasSuppCf(boolean hasSuppCf) {
        isHasSuppCf = hasSuppCf;
    }

    /**
     * Defaults to false, and this class never reads it, so its meaning is set entirely by the
     * callers that use the setter.
     */
    public boolean isLocalSet() {
        return localSet;
    }

    public void setLocalSet(boolean localSet) {
        this.localSet = localSet;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public void setBookedDate(Date bookedDate) {
        this.bookedDate = bookedDate;
    }
}
