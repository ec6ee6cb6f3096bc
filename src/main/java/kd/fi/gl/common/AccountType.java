/*
 * Account types (bd_accounttype): what an account's type says about it. Its kind (accounttype) is
 * "4" for profit and loss and "A", "B", "C" for the budget kinds of government accounting (budget
 * revenue, budget expenditure, budget balance).
 */
package kd.fi.gl.common;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 科目类型
 */
public class AccountType {

    /**
     * 预算会计的科目类型：预算收入、预算支出、预算结余
     */
    private static final List<String> BUDGET_KINDS = Arrays.asList("A", "B", "C");

    private AccountType() {
    }

    /**
     * 科目类型是否为预算会计类型；没有该科目类型时为否
     */
    public static boolean isBudgetType(long accountTypeId) {
        DynamicObject type = accountTypeId == 0 ? null
                : BusinessDataServiceHelper.loadSingleFromCache(accountTypeId, "bd_accounttype");
        return type != null && BUDGET_KINDS.contains(type.getString("accounttype"));
    }
}
