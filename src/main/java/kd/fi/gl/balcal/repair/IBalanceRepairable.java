/*
 * A balance engine that can rebuild its balances for a set of assist groups over a period range
 * from the posted vouchers (BalanceRepairService for account balances, CashflowRepairService for
 * cash flow).
 */
package kd.fi.gl.balcal.repair;

import java.util.Set;

/**
 * 按核算维度组合修复余额
 */
public interface IBalanceRepairable {

    /**
     * 按核算维度组合重算开始期间至结束期间的余额
     *
     * @param orgId         组织
     * @param bookTypeId    账簿类型
     * @param assistIds     核算维度组合id，不可为空
     * @param startPeriodId 开始期间
     * @param endPeriodId   结束期间
     */
    void reCalculateByAssist(long orgId, long bookTypeId, Set<Long> assistIds, long startPeriodId, long endPeriodId);
}
