/*
 * Replacement of the base-data module's exchange rate between two currencies: the value a rate
 * table keeps and how it is quoted. The direct rate is 1 source = direct rate target.
 */
package kd.fi.bd.rate;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ExchangeRate {

    private final BigDecimal value;
    private final RateType rateType;
    private final int precision;

    public ExchangeRate(BigDecimal value, RateType rateType, int precision) {
        this.value = value;
        this.rateType = rateType;
        this.precision = precision;
    }

    /** The kept value when it is quoted directly, else its inverse at the rate's precision. */
    public BigDecimal getDirectRate() {
        return rateType == RateType.DIRECT_RATE ? value : BigDecimal.ONE.divide(value, precision, RoundingMode.HALF_UP);
    }
}
