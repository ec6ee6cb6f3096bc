/*
 * Declares balance-versus-voucher work for one org and book type. It reads the
 * opening-balance/voucher differences for a period, applies incremental balance updates from
 * changed vouchers, and records and reads the in-progress calculation state of a period.
 * getCalculatingInfo returns an Optional, so callers must handle the case where no state is
 * present.
 */
package kd.fi.gl.interfaces.service.balance;

import java.util.Collection;
import java.util.Optional;

import kd.fi.gl.business.service.balance.CalculatingInfo;
import kd.fi.gl.business.service.balance.IBalanceUpdatePeriodHandler;
import kd.fi.gl.business.service.balance.IBalanceVoucherDifferenceIter;

/**
 * Every method takes the org and book type ids as separate long values, always with the org first.
 */
public interface IBalanceVoucherService {
    /**
     * 根据核算主体、账簿、会计期间加载期初余额-凭证的差异
     *
     * @param orgId      核算主体
     * @param bookTypeId 账簿
     * @param periodId   会计期间
     * @return 期初余额-凭证差异的迭代器，若无差异则返回一个空对象，不为null
     */
    IBalanceVoucherDifferenceIter getBalanceVoucherDifferenceIter(long orgId, long bookTypeId, long periodId);

    /**
     * 更新余额
     *
     * @param orgId         核算主体id
     * @param bookTypeId    账簿类型id
     * @param voucherIds    被更新的凭证id
     * @param periodHandler 更新余额时涉及到的期间处理器
     */
    void incrementalUpdateBalance(long orgId, long bookTypeId, Collection<Long> voucherIds,
                                  IBalanceUpdatePeriodHandler periodHandler);

    /**
     * 设置余额更新信息.<br/>
     * <strong>本方法执行时机需要在提交之后，余额才真正是在修改状态！</strong>
     *
     * @param orgId      核算主体ID
     * @param bookTypeId 账簿类型ID
     * @param periodId   期间ID
     */
    void setCalculatingInfo(long orgId, long bookTypeId, long periodId);

    /**
     * 获取余额正在更新信息
     *
     * @param orgId      核算主体ID
     * @param bookTypeId 账簿类型ID
     * @param periodId   期间ID
     * @return 余额正在更新信息
     */
    Optional<CalculatingInfo> getCalculatingInfo(long orgId, long bookTypeId, long periodId);
}
