/*
 * Defines the one-character string codes for the five difference item kinds, which GovDiffType.of
 * maps to enum constants.
 */
package kd.fi.gl.govt.constant;

public class GovDiffItemType {
    /**
     * 财政收入
     */
    public final static String FINANCIAL_REVENUE = "1";
    /**
     * 预算支出
     */
    public final static String BUDGET_EXPENDITURE = "2";
    /**
     * 预算收入
     */
    public final static String BUDGET_REVENUE = "3";
    /**
     * 财政支出
     */
    public final static String FINANCIAL_EXPENDITURE = "4";
    /**
     * 其他产生的差异项目
     */
    public final static String OTHER_DIFFERENCE = "5";
}
