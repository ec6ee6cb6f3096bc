/*
 * Replacement of the base-data module's calculator of an indirectly quoted rate (1 local = rate
 * original): original / local, rounded half up at the precision; 1 when the local amount is 0.
 */
package kd.fi.bd.rate;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class IndirectRateCalculator implements IRateCalculator {

    @Override
    public BigDecimal calRate(BigDecimal oriAmount, BigDecimal localAmount, int precision) {
        if (localAmount.signum() == 0) {
            return BigDecimal.ONE;
        }
        return oriAmount.divide(localAmount, precision, RoundingMode.HALF_UP);
    }
}
