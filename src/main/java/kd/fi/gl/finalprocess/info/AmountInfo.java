/*
 * Carries one amount line: account, assist group, currency, local and original amounts, rate,
 * debit/credit direction, quantity, price, unit, assist ids and per-currency amounts. An instance
 * is filled through the Builder, the seven-argument constructor or the setters. It is then changed
 * in place by negate, switchDcAndNegate or multiplyPercent. BalanceInfo.update reads dc,
 * locAmount, oriAmount and qty from it to build running sums. The maps are plain HashMaps handed
 * over by reference, so whoever supplies a map shares it with the instance.
 */
package kd.fi.gl.finalprocess.info;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.fi.bd.rate.RateType;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @Discription 金额明细
 */
public class AmountInfo {
    /**
     * 科目id
     */
    private Long accountId;

    /**
     * 辅助核算id
     */
    private Long assgrpId;

    /**
     * 币别属性t_bd_currency
     */
    private Long crrencyId;

    /*
     * 数量单位
     */
    private Long unitId;

    /**
     * 本位币金额
     */
    private BigDecimal locAmount = BigDecimal.ZERO;

    /**
     * 原币金额
     */
    private BigDecimal oriAmount = BigDecimal.ZERO;

    /**
     * 汇率
     */
    private BigDecimal rate = BigDecimal.ONE;

    /**
     * Neither constructor fills this and the Builder has no method for it, so it stays null unless
     * setRateType is called.
     */
    private RateType rateType;

    /**
     * Kept as text. switchDcAndNegate parses it as a number, and BalanceInfo.update treats "1" as
     * debit and every other value as credit.
     */
    private String dc;

    private BigDecimal qty = BigDecimal.ZERO;

    private String plType;

    private BigDecimal price = BigDecimal.ZERO;

    /**
     * Starts as 0L, and setMeasureUnitID turns null into 0L. The Builder, however, passes null
     * through unchanged.
     */
    private Long measureUnitID = 0L;

    /**
     * Returned directly by getComAssistIdMap, so callers' changes to that map change this
     * instance.
     */
    private Map<Integer, Long> comAssistIdMap = new HashMap<>();

    /**
     * Only the Builder sets it, and there is no setter. The seven-argument constructor leaves it
     * null.
     */
    private String mulCurType;

    /**
     * Keyed by currency type. negate flips every value here, but multiplyPercent leaves these
     * values unscaled.
     */
    private Map<String, BigDecimal> mulCurAmountMap = new HashMap<>();

    public AmountInfo() {
    }

    /**
     * Copies the Builder's fields by reference. Two instances built from one Builder share the
     * same maps, so negate on one flips the map values both see. rateType is not copied and stays
     * null.
     */
    public AmountInfo(Builder builder) {
        this.accountId = builder.accountId;
        this.assgrpId = builder.assgrpId;
        this.crrencyId = builder.crrencyId;
        this.unitId = builder.unitId;
        this.locAmount = builder.locAmount;
        this.oriAmount = builder.oriAmount;
        this.rate = builder.rate;
        this.dc = builder.dc;
        this.qty = builder.qty;
        this.plType = builder.plType;
        this.price = builder.price;
        this.measureUnitID = builder.measureUnitID;
        this.comAssistIdMap = builder.comAssistIdMap;
        this.mulCurType = builder.mulCurType;
        this.mulCurAmountMap = builder.mulCurAmountMap;
    }

    /**
     * Fields not taken here keep their initial values: qty 0, price 0, measureUnitID 0L, empty
     * maps, mulCurType null. No argument is checked, so a null amount fails later in negate or
     * multiplyPercent.
     */
    public AmountInfo(Long accountId, Long assgrpId, Long crrencyId, BigDecimal locAmount, BigDecimal oriAmount, BigDecimal rate, String dc) {
        this.accountId = accountId;
        this.assgrpId = assgrpId;
        this.crrencyId = crrencyId;
        this.locAmount = locAmount;
        this.oriAmount = oriAmount;
        this.rate = rate;
        this.dc = dc;
    }

    /**
     * 借贷方向取反
     */
    public void switchDcAndNegate() {
        // Parses dc and negates it, then writes it back as text. For example, "1" becomes "-1" and
        // "-1" becomes "1". A non-numeric dc throws NumberFormatException and a null dc throws
        // NullPointerException before any amount is touched.
        this.dc = new BigDecimal(dc).negate().toString();
        negate();
    }

    /**
     * 金额数量取反
     */
    public void negate() {
        // Works in place. The BigDecimal fields are replaced by negated copies, and map values are
        // rewritten through setValue so the keys stay unchanged. Price is not negated.
        this.oriAmount = this.oriAmount.negate();
        this.locAmount = this.locAmount.negate();
        this.qty = this.qty.negate();
        this.mulCurAmountMap.entrySet()
                .forEach(entry -> entry.setValue(entry.getValue().negate()));
    }

    /**
     * percent is a plain multiplier: 0.5 halves the amounts and 50 multiplies them by fifty. Each
     * amount is rounded to its own scale with HALF_UP. For example, locAmount 25 × 0.005 = 0.125,
     * which at locScale 2 becomes 0.13.
     */
    public void multiplyPercent(BigDecimal percent, int locScale, int oriScale, int qtyScale) {
        this.setLocAmount(this.getLocAmount().multiply(percent).setScale(locScale, RoundingMode.HALF_UP));
        this.setOriAmount(this.getOriAmount().multiply(percent).setScale(oriScale, RoundingMode.HALF_UP));
        // When the quantity is skipped, qty keeps its earlier value rather than a scaled one.
        if (qtyScale >= 0) { // 数量精度为负数表示不支持数量
            this.setQty(this.getQty().multiply(percent).setScale(qtyScale, RoundingMode.HALF_UP));
        }
    }

    /**
     * Writes one toString per element, each followed by "\n", the last included. An empty Iterable
     * gives "". A null element throws NullPointerException.
     */
    public static String displayInfos(Iterable<AmountInfo> itr) {
        StringBuilder res = new StringBuilder();
        for (AmountInfo amount : itr) {
            res.append(amount.toString()).append("\n");
        }
        return res.toString();
    }

    @SdkDeprecated
    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    @SdkDeprecated
    public Long getAssgrpId() {
        return assgrpId;
    }

    @SdkDeprecated
    public void setAssgrpId(Long assgrpId) {
        this.assgrpId = assgrpId;
    }

    @SdkDeprecated
    public Long getCrrencyId() {
        return crrencyId;
    }

    @SdkDeprecated
    public void setCrrencyId(Long crrencyId) {
        this.crrencyId = crrencyId;
    }

    @SdkDeprecated
    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    @SdkDeprecated
    public BigDecimal getLocAmount() {
        return locAmount;
    }

    @SdkDeprecated
    public void setLocAmount(BigDecimal locAmount) {
        this.locAmount = locAmount;
    }

    @SdkDeprecated
    public BigDecimal getOriAmount() {
        return oriAmount;
    }

    @SdkDeprecated
    public void setOriAmount(BigDecimal oriAmount) {
        this.oriAmount = oriAmount;
    }

    @SdkDeprecated
    public BigDecimal getRate() {
        return rate;
    }

    @SdkDeprecated
    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public RateType getRateType() {
        return rateType;
    }

    public void setRateType(RateType rateType) {
        this.rateType = rateType;
    }

    @SdkDeprecated
    public String getDc() {
        return dc;
    }

    @SdkDeprecated
    public void setDc(String dc) {
        this.dc = dc;
    }

    @SdkDeprecated
    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getPlType() {
        return plType;
    }

    public void setPlType(String plType) {
        this.plType = plType;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Long getMeasureUnitID() {
        return measureUnitID;
    }

    public void setMeasureUnitID(Long measureUnitID) {
        // Maps null to 0L so getMeasureUnitID never returns null after this setter runs.
        if (measureUnitID == null) {
            this.measureUnitID = 0L;
        } else {
            this.measureUnitID = measureUnitID;
        }
    }

    public Map<Integer, Long> getComAssistIdMap() {
        return comAssistIdMap;
    }

    public void setComAssistIdMap(Map<Integer, Long> comAssistIdMap) {
        this.comAssistIdMap = comAssistIdMap;
    }

    public String getMulCurType() {
        return mulCurType;
    }

    public Map<String, BigDecimal> getMulCurAmountMap() {
        return mulCurAmountMap;
    }

    public BigDecimal getMulCurAmount(String mulCurType) {
        // Returns ZERO only when the key is absent. A key put with a null value returns null.
        return mulCurAmountMap.getOrDefault(mulCurType, BigDecimal.ZERO);
    }

    public void setMulCurAmount(String mulCurType, BigDecimal mulCurAmount) {
        // Overwrites any earlier amount for the same type. The map may be shared with a Builder or
        // another instance.
        mulCurAmountMap.put(mulCurType, mulCurAmount);
    }

    @Override
    public String toString() {
        // Leaves out rateType, mulCurType and mulCurAmountMap, so the per-currency amounts never
        // appear in displayInfos output.
        return "AmountInfo{" +
                "accountId=" + accountId +
                ", assgrpId=" + assgrpId +
                ", crrencyId=" + crrencyId +
                ", unitId=" + unitId +
                ", locAmount=" + locAmount +
                ", oriAmount=" + oriAmount +
                ", rate=" + rate +
                ", dc='" + dc + '\'' +
                ", qty=" + qty +
                ", plType='" + plType + '\'' +
                ", price=" + price +
                ", measureUnitID=" + measureUnitID +
                ", comAssistIdMap = " + comAssistIdMap +
                '}';
    }

    /**
     * Starts with the same defaults as AmountInfo's fields. A value set to null here is copied as
     * null, since no Builder method checks its argument.
     */
    public static class Builder {
        /**
         * 科目id
         */
        private Long accountId;
        private Long assgrpId;
        private Long crrencyId;
        private Long unitId;
        private BigDecimal locAmount = BigDecimal.ZERO;
        private BigDecimal oriAmount = BigDecimal.ZERO;
        private BigDecimal rate = BigDecimal.ONE;
        private String dc;
        private BigDecimal qty = BigDecimal.ZERO;
        private String plType;
        private BigDecimal price = BigDecimal.ZERO;
        private Long measureUnitID = 0L;
        private Map<Integer, Long> comAssistIdMap = new HashMap<>();
        private Map<String, BigDecimal> mulCurAmountMap = new HashMap<>();
        private String mulCurType;

        public Builder accountId(Long accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder assgrpId(Long assgrpId) {
            this.assgrpId = assgrpId;
            return this;
        }

        public Builder currencyId(Long currencyId) {
            this.crrencyId = currencyId;
            return this;
        }

        public Builder unitId(Long unitId) {
            this.unitId = unitId;
            return this;
        }

        public Builder locAmount(BigDecimal locAmount) {
            this.locAmount = locAmount;
            return this;
        }

        public Builder oriAmount(BigDecimal oriAmount) {
            this.oriAmount = oriAmount;
            return this;
        }

        public Builder rate(BigDecimal rate) {
            this.rate = rate;
            return this;
        }

        public Builder dc(String dc) {
            this.dc = dc;
            return this;
        }

        public Builder qty(BigDecimal qty) {
            this.qty = qty;
            return this;
        }

        public Builder plType(String plType) {
            this.plType = plType;
            return this;
        }

        public Builder price(BigDecimal price) {
            this.price = price;
            return this;
        }

        public Builder measureUnitId(Long measureUnitID) {
            // Unlike setMeasureUnitID, accepts null and keeps it, so the built instance can hold a
            // null unit.
            this.measureUnitID = measureUnitID;
            return this;
        }

        public Builder comAssistIdMap(Map<Integer, Long> comAssistIdMap) {
            this.comAssistIdMap = comAssistIdMap;
            return this;
        }

        public Builder mulCurType(String type) {
            // A blank type is replaced by "BaseCurrency". If this method is never called,
            // mulCurType stays null.
            this.mulCurType = StringUtils.isBlank(type) ? "BaseCurrency" : type;
            return this;
        }

        public Builder mulCurAmountMap(Map<String, BigDecimal> mulCurAmountMap) {
            this.mulCurAmountMap = mulCurAmountMap;
            return this;
        }

        public AmountInfo build() {
            // Each call makes a new instance, but all of them share the Builder's current maps.
            return new AmountInfo(this);
        }

    }
}
