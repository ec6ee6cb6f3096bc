/*
 * Replacement of the base-data module's quotation of a rate: direct (1 original = rate local) or
 * indirect (1 local = rate original), each with the calculator that derives a rate from amounts.
 */
package kd.fi.bd.rate;

public enum RateType {

    DIRECT_RATE(new DirectRateCalculator()),
    INDIRECT_RATE(new IndirectRateCalculator());

    private final IRateCalculator calculator;

    RateType(IRateCalculator calculator) {
        this.calculator = calculator;
    }

    public IRateCalculator getRateCalculator() {
        return calculator;
    }
}
