/*
 * Hands out a new calculator for each run, so no state is shared between runs or threads.
 */
package kd.fi.gl.balance;

import kd.fi.gl.balcal.BalanceCalculator;
import kd.fi.gl.balcal.CashflowCalculator;

/**
 * 余额计算器工厂
 */
public class CalculatorFactory {

    private CalculatorFactory() {
    }

    public static ICalculator createBalanceCalculator() {
        return new BalanceCalculator();
    }

    public static ICalculator createCashflowCalculator() {
        return new CashflowCalculator();
    }
}
