/*
 * A balance calculator of one kind (account balances or cash-flow balances) for one org and book
 * type: calculate posts the logs not yet calculated, reCalculate rebuilds one period from the
 * vouchers.
 */
package kd.fi.gl.balance;

/**
 * 余额计算器
 */
public interface ICalculator {

    /**
     * 计算未计算的日志
     *
     * @return 本次处理的日志行数，0 表示没有待计算的日志
     */
    int calculate(long orgId, long bookTypeId);

    /**
     * 按凭证重算一个期间的余额
     */
    void reCalculate(long orgId, long bookTypeId, Long periodId);
}
