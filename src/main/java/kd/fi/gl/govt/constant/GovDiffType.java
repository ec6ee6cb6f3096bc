/*
 * Turns a difference item code into an enum constant, then decides which account types and pl
 * types a difference of that kind accepts. of maps codes from GovDiffItemType, getDiffAccountTypes
 * builds the allowed account-type set, and checkAcctType and checkPlType test a single value
 * against those rules.
 */
package kd.fi.gl.govt.constant;

import java.util.HashSet;
import java.util.Set;

public enum GovDiffType {
    /**
     * 财政收入
     */
    FIN_INCOME(GovDiffItemType.FINANCIAL_REVENUE),

    /**
     * 预算支出
     */
    BUD_OUTCOME(GovDiffItemType.BUDGET_EXPENDITURE),

    /**
     * 预算收入
     */
    BUD_INCOME(GovDiffItemType.BUDGET_REVENUE),
    /**
     * 财政支出
     */
    FIN_OUTCOME(GovDiffItemType.FINANCIAL_EXPENDITURE),

    /**
     * 其他产生的差异
     */
    OTHER(GovDiffItemType.OTHER_DIFFERENCE);
    private final String type;

    public String getType() {
        return type;
    }

    /**
     * An unknown code throws IllegalArgumentException with the code as its message. A null code
     * throws NullPointerException, because a switch on a String dereferences it.
     */
    public static GovDiffType of(String type){
        switch (type){
            case GovDiffItemType.BUDGET_EXPENDITURE:
                return BUD_OUTCOME;
            case GovDiffItemType.BUDGET_REVENUE:
                return BUD_INCOME;
            case GovDiffItemType.FINANCIAL_EXPENDITURE:
                return FIN_OUTCOME;
            case GovDiffItemType.FINANCIAL_REVENUE:
                return FIN_INCOME;
            case GovDiffItemType.OTHER_DIFFERENCE:
                return OTHER;
            default:
                throw new IllegalArgumentException(type);
        }
    }

    GovDiffType(String type) {
        this.type = type;
    }

    /**
     * Builds a fresh set on each call: both financial kinds allow "4", budget revenue allows "A",
     * budget expenditure allows "B", and OTHER allows all three.
     */
    public Set<String> getDiffAccountTypes() {
        Set<String> diffAcctTypes = new HashSet<>(4);
        switch (this) {
            case FIN_INCOME:
            case FIN_OUTCOME:
                diffAcctTypes.add("4");
                break;
            case BUD_INCOME:
                diffAcctTypes.add("A");
                break;
            case BUD_OUTCOME:
                diffAcctTypes.add("B");
                break;
            case OTHER:
                diffAcctTypes.add("4");
                diffAcctTypes.add("A");
                diffAcctTypes.add("B");
                break;
            default:
                break;
        }
        return diffAcctTypes;
    }

    /**
     * Only the financial kinds restrict plType. FIN_INCOME needs "1", while FIN_OUTCOME needs any
     * other value, including null; the budget kinds and OTHER accept anything.
     */
    public boolean checkPlType(String plType){
        return (this==FIN_INCOME && "1".equals(plType)) ||
                (this==FIN_OUTCOME && !"1".equals(plType)) ||
                this==BUD_INCOME ||
                this == BUD_OUTCOME ||
                this==OTHER;
    }

    public boolean checkAcctType(String acctType){
        return this.getDiffAccountTypes().contains(acctType);
    }
}
