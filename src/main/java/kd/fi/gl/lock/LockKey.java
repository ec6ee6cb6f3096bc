/*
 * Enumerates lock names that separate concurrent ledger jobs such as balance calculation, cashflow
 * calculation and period close.
 */
package kd.fi.gl.lock;

/* ClassName: LockKey.java
 * <p>
 * 锁枚举
 * <p>Package:
 * <code>kd.fi.gl.lock</code>
 */
public enum LockKey {
    BalanceCal,
    CashflowCal,
    ClosePeriod,
    Reciprocal,
    SynVoucher,
    CurrentAcctEndInit,
    /**
     * 政府执行调节余额计算前加锁
     */
    GovDiffBalCalc,
    /**
     * 不可容忍暂收往来清理任务，持有锁的时候建议只放数据删除逻辑
     */
    UnAcccurrentCal
}
