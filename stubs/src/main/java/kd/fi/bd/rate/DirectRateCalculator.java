/*
 * Replacement of the base-data module's calculator of a directly quoted rate (1 original = rate
 * local): local / original, rounded half up at the precision; 1 when the original amount is 0.
 */
package kd.fi.bd.rate;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DirectRateCalculator implements IRateCalculator {

    @Override
    public BigDecimal calRate(BigDecimal oriAmount, BigDecimal localAmount, int precision) {
        if (oriAmount.signum() == 0) {
            return BigDecimal.ONE;
        }
        return localAmount.divide(oriAmount, precision, RoundingMode.HALF_UP);
    }
}
