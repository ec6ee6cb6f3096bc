/*
 * Shared context for period-end processing: the form record, the account book, the current period
 * id and the voucher being built. The first constructor takes a ready book and leaves curPeriodId
 * unset. The second resolves the book from the form's org and book-type fields and picks the
 * period from operation variables. Both query the enabled local-currency configuration. Period
 * record, period end date and base currency are loaded on demand and then reused, and rate
 * precisions are cached per exchange-rate type across getLex calls.
 */
package kd.fi.gl.finalprocessing.info;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.rate.RateServiceHelper;
import kd.fi.bd.rate.RateType;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.common.VoucherInfo;
import kd.fi.gl.util.GLUtil;

/**
 * 期末处理信息基类，持有表单数据、账簿信息、当前期间和结果凭证，子类在构造函数中初始化各自的业务信息。
 * 
 */
public class FinalProcessingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String BD_PERIOD = "bd_period";

    protected DynamicObject dataEntity; // 执行的表单数据

    /**
     * Starts as an empty voucher, so subclasses and generators can add entries without creating
     * one first.
     */
    private VoucherInfo voucherInfo = new VoucherInfo(); // 直接把结果凭证实体放在这里

    private AccountBookInfo accountBookInfo;

    /**
     * The default date is taken at construction time, not at each read; subclasses may override
     * getBizDate.
     */
    private Date bizDate = new Date(); // 默认为当前日期

    /**
     * 默认值0
     */
    private BigDecimal zero = BigDecimal.ZERO;

    private DynamicObject curPeriodDyn;

    private DynamicObject baseCurrency;

    private Long curPeriodId;
    private Collection<LocalCurrencyConfigVO> localCurrencyConfig;

    /**
     * 汇率精度缓存
     */
    private final Map<ExchangeRateType, Integer> ratePrecisionCache = new HashMap<>();

    /**
     * curPeriodId is not set here, so getCurPeriodId returns null for objects built this way.
     */
    public FinalProcessingInfo(DynamicObject dataEntity, AccountBookInfo accountBookInfo) {
        this.dataEntity = dataEntity;
        this.accountBookInfo = accountBookInfo;
        this.localCurrencyConfig = LocalCurrencyConfigService.queryEnableCurrencies(getOrgId(), getAccountBookInfo().getBookTypeId());
    }

    public FinalProcessingInfo(DynamicObject dataEntity, String bookType, OperateOption option) {
        this.dataEntity = dataEntity;
        long orgId = dataEntity.getDynamicObject("org")
            .getLong("id");
        long booksTypeId = dataEntity.getDynamicObject(bookType)
            .getLong("id");
        this.accountBookInfo = AccSysUtil.getBookFromAccSys(orgId, booksTypeId);
        // 账簿已打开期间ID （兼容期间）
        String openedPeriod = option.getVariableValue("openedperiod", "0");
        // Long.valueOf throws NumberFormatException if the variable is not numeric; "0" is the
        // default when it is absent.
        Long openedPeriodId = Long.valueOf(openedPeriod);
        // 如果有前端传入设计期间 则用前端的期间 否则用当前期间作为设计期间
        String designPeriod = option.getVariableValue("designperiod", "0");
        Long designPeriodId = Long.valueOf(designPeriod);
        // A positive designperiod wins; otherwise, e.g. designperiod "0" and openedperiod "1001",
        // the book's current period is resolved with 1001.
        this.curPeriodId = designPeriodId > 0 ? designPeriodId : accountBookInfo.getCurPeriodId(openedPeriodId);
        this.localCurrencyConfig = LocalCurrencyConfigService.queryEnableCurrencies(getOrgId(), getAccountBookInfo().getBookTypeId());
    }

    public Map<ExchangeRateType, Integer> getRatePrecisionCache() {
        return this.ratePrecisionCache;
    }

    /**
     * 根据原币获取本位币汇率，原币为0直接返回1
     *
     * @param exchangeRateType
     * @param oriAmt
     * @param localAmt
     * @return
     */
    public BigDecimal getLex(ExchangeRateType exchangeRateType, BigDecimal oriAmt, BigDecimal localAmt) {
        // A zero original amount returns 1 at once, before any precision or rate lookup.
        if (oriAmt.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ONE;
        }
        // Precision is looked up only on the first call for each rate type and then served from
        // the cache; the rate type itself is fetched on every call.
        Integer ratePrecision = this.ratePrecisionCache.computeIfAbsent(exchangeRateType, type -> GLUtil.getRatePrecision(
            exchangeRateType.getRateTableCurrency(), exchangeRateType.getSourceCurrency(), exchangeRateType.getTargetCurrency(),
            exchangeRateType.getEffectiveDate()));
        RateType rateType = RateServiceHelper.getRateType(exchangeRateType.getSourceCurrency(), exchangeRateType.getTargetCurrency(),
            exchangeRateType.getEffectiveDate());
        return rateType.getRateCalculator().calRate(oriAmt, localAmt, ratePrecision);
    }

    public Collection<LocalCurrencyConfigVO> getLocalCurrencyConfig() {
        return this.localCurrencyConfig;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public AccountBookInfo getAccountBookInfo() {
        return accountBookInfo;
    }

    public void setAccountBookInfo(AccountBookInfo accountBookInfo) {
        this.accountBookInfo = accountBookInfo;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public DynamicObject getCurPeroid() {
        // The loaded period is cached only when a book exists, and getCurPeriodEndDate shares the
        // same cached field.
        if (this.curPeriodDyn == null && this.accountBookInfo != null) {
            this.curPeriodDyn = BusinessDataServiceHelper.loadSingleFromCache(getCurPeriodId(), BD_PERIOD);
        }
        return curPeriodDyn;
    }

    public void setCurPeroid(DynamicObject curPeroid) {
    }

    public VoucherInfo getVoucherInfo() {
        return this.voucherInfo;
    }

    public void setVoucherInfo(VoucherInfo voucherInfo) {
        this.voucherInfo = voucherInfo;
    }

    /**
     * Returns 0 when no book is set, as the other book-based getters do.
     */
    public long getExchangeTableId() {
        return (this.accountBookInfo != null) ? this.accountBookInfo.getExrateTableId() : 0L;
    }

    /**
     * 获取本位币ID
     *
     * @return
     */
    public long getBaseCurrencyId() {
        return (this.accountBookInfo != null) ? this.accountBookInfo.getBaseCurrencyId() : 0L;
    }

    public Date getCurPeriodEndDate() {
        if (this.curPeriodDyn == null && this.accountBookInfo != null) {
            this.curPeriodDyn = BusinessDataServiceHelper.loadSingleFromCache(getCurPeriodId(), BD_PERIOD);
        }
        // Returns null when no period could be loaded.
        return (this.curPeriodDyn == null) ? null : this.curPeriodDyn.getDate("enddate");
    }

    public long getAccountTableId() {
        return (this.accountBookInfo != null) ? this.accountBookInfo.getAccountTableId() : 0L;
    }

    /**
     * 获取基础货币动态对象，比如获取CNY的DynamicObject <br>
     *
     * @return
     */
    public DynamicObject getBaseCurrencyDyn() {
        // Loads the currency record once for a positive id; with id 0 it stays null and the next
        // call tries again.
        if (this.baseCurrency == null) {
            long baseCurrencyId = getBaseCurrencyId();
            if (baseCurrencyId > 0L) {
                this.baseCurrency = BusinessDataServiceHelper.loadSingleFromCache("bd_currency", (new QFilter("id", "=", Long.valueOf(baseCurrencyId)))
                    .toArray());
            }
        }
        return this.baseCurrency;
    }

    /**
     * 当前核算组织ID
     *
     * @return
     */
    public long getOrgId() {
        // The org id comes from the form's org_id field, not from the account book.
        return dataEntity.getLong("org_id");
    }

    /**
     * 当前会计期间ID
     *
     * @return
     */
    public Long getCurPeriodId() {
        return curPeriodId;
    }
}
