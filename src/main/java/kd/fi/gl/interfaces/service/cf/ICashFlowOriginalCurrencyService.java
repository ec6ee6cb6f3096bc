package kd.fi.gl.interfaces.service.cf;

import java.util.Date;

import kd.fi.gl.enums.CashFlowOriginalCurrencyEnableState;

/**
 * 现金流量原币服务接口
 */
public interface ICashFlowOriginalCurrencyService {
    /**
     * 确认使能原币状态
     *
     * @param orgId      核算主体id
     * @param bookTypeId 账簿类型id
     * @param date       日期
     * @return 人民币余额/原币与本位币相等/原币与本位币不等
     */
    CashFlowOriginalCurrencyEnableState determineEnableState(long orgId, long bookTypeId, Date date);

    /**
     * 使用原币状态使能判断，账簿&日期
     *
     * @param orgId      核算主体id
     * @param bookTypeId 账簿类型id
     * @param date       日期
     * @return 原币状态使能
     */
    boolean enableState(long orgId, long bookTypeId, Date date);

    /**
     * 原币&本位币是否平衡
     *
     * @param orgId      核算主体id
     * @param bookTypeId 账簿类型id
     * @param date       日期
     * @return 是否平衡
     */
    boolean isBalance(long orgId, long bookTypeId, Date date);

    /**
     * 确认使能原币状态
     *
     * @param orgId      核算主体id
     * @param bookTypeId 账簿类型id
     * @param periodId   会计期间id
     * @return 人民币余额/原币与本位币相等/原币与本位币不等
     */
    CashFlowOriginalCurrencyEnableState determineEnableState(long orgId, long bookTypeId, long periodId);

    /**
     * 使用原币状态使能判断，账簿&期间
     * @param orgId      核算主体id
     * @param bookTypeId 账簿类型id
     * @param periodId 会计期间id
     * @return 原币状态使能
     */
    boolean enableState(long orgId, long bookTypeId, long periodId);

    /**
     * 原币&本位币是否平衡
     * @param orgId      核算主体id
     * @param bookTypeId 账簿类型id
     * @param periodId   会计期间id
     * @return 是否平衡
     */
    boolean isBalance(long orgId, long bookTypeId, long periodId);

    /**
     * 根据账簿&组织判断
     *
     * @param orgId      核算主体id
     * @param bookTypeId 账簿类型id
     * @return 是否有原币
     */
    boolean enableState(long orgId, long bookTypeId);
}
