/*
 * Replacement of the base-data module's rate calculator: the exchange rate that turns an original
 * amount into a local amount, at a precision, by the way the rate is quoted (see RateType).
 */
package kd.fi.bd.rate;

import java.math.BigDecimal;

public interface IRateCalculator {

    BigDecimal calRate(BigDecimal oriAmount, BigDecimal localAmount, int precision);
}
