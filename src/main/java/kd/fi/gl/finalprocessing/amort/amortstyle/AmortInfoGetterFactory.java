/*
 * Chooses the amount calculator for an amortization style, creating a fresh one on each call.
 */
package kd.fi.gl.finalprocessing.amort.amortstyle;

import kd.fi.gl.enums.AmortStyle;

/**
 * 按摊销方式取金额计算器，每次一个新的
 */
public class AmortInfoGetterFactory {

    private AmortInfoGetterFactory() {
    }

    public static AbstractAmortInfoGetter get(AmortStyle amortStyle) {
        // Only CUSTOME selects the custom getter. AVERAGE, and also a null style, fall through to
        // the average getter.
        return amortStyle == AmortStyle.CUSTOME ? new CustomStyleInfoGetter() : new AverageStyleInfoGetter();
    }
}
