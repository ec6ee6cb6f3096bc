/*
 * Holds one assist dimension of a simulate scheme, named by its flex field: the value range, the
 * accounts that use it and, per account, the orgs using it. The mutators return this so setup can
 * chain.
 */
package kd.fi.gl.reciprocal.simulate.balance.vo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 模拟核销方案的一个核算维度（弹性域字段）：取值范围（由报表给出，空为不限），
 * 启用该维度的科目（主数据），以及各科目下使用该维度的组织
 */
public class AssistVO {

    private final String flexField;
    private final Set<Long> assValue = new HashSet<>(8);
    /**
     * Filled only by addAccount, so hasAccount does not see accounts added through addAmongOrg
     * alone.
     */
    private final Set<Long> accounts = new HashSet<>(8);
    private final Map<Long, Set<Long>> amongOrg = new HashMap<>(8);

    public AssistVO(String flexField) {
        this.flexField = flexField;
    }

    /**
     * 科目下使用该维度的组织（累加）
     */
    public AssistVO addAmongOrg(Long acctMasterId, Set<Long> orgIds) {
        // The account gets an entry even when orgIds is null, and repeated calls merge the org
        // sets.
        Set<Long> orgs = amongOrg.computeIfAbsent(acctMasterId, k -> new HashSet<>(8));
        if (orgIds != null) {
            orgs.addAll(orgIds);
        }
        return this;
    }

    public AssistVO addAccount(Long acctMasterId) {
        accounts.add(acctMasterId);
        return this;
    }

    public boolean hasAccount(Long acctMasterId) {
        return accounts.contains(acctMasterId);
    }

    /**
     * 取值范围，可修改；为空时不限
     */
    public Set<Long> getAssValue() {
        // The live set is returned, so callers fill or clear the range on it directly.
        return assValue;
    }

    public Map<Long, Set<Long>> getAmongOrg() {
        return amongOrg;
    }

    public String getFlexField() {
        return flexField;
    }

    @Override
    public String toString() {
        return flexField + "{values=" + assValue + ", accounts=" + accounts + ", amongOrg=" + amongOrg + "}";
    }
}
