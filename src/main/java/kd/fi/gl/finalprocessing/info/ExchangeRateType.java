/*
 * Value object naming one exchange-rate lookup by rate table, source currency, target currency and
 * effective date. equals and hashCode cover all four fields, so equal requests collapse to one key
 * in a hash map or set.
 */
package kd.fi.gl.finalprocessing.info;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * 取汇率的条件：汇率表、原币、目标币和生效日期
 */
public class ExchangeRateType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long rateTableId;

    private final long sourceCurrency;

    private final long targetCurrency;

    /**
     * The Date is kept by reference; mutating it after the object is used as a key changes its
     * hash.
     */
    private final Date effectiveDate;

    public ExchangeRateType(long rateTableId, long sourceCurrency, long targetCurrency, Date effectiveDate) {
        this.rateTableId = rateTableId;
        this.sourceCurrency = sourceCurrency;
        this.targetCurrency = targetCurrency;
        this.effectiveDate = effectiveDate;
    }

    /**
     * 汇率表 ID
     */
    public long getRateTableCurrency() {
        return rateTableId;
    }

    public long getSourceCurrency() {
        return sourceCurrency;
    }

    public long getTargetCurrency() {
        return targetCurrency;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExchangeRateType)) {
            return false;
        }
        ExchangeRateType that = (ExchangeRateType) o;
        // Ids compare as primitives. Dates compare through Date.equals, which means the same
        // millisecond, so two dates on the same day but at different times make different keys.
        return rateTableId == that.rateTableId && sourceCurrency == that.sourceCurrency
                && targetCurrency == that.targetCurrency && Objects.equals(effectiveDate, that.effectiveDate);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, keeping the two consistent for hash-based
        // collections.
        return Objects.hash(rateTableId, sourceCurrency, targetCurrency, effectiveDate);
    }
}
