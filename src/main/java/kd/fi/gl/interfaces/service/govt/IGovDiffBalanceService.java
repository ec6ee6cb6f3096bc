package kd.fi.gl.interfaces.service.govt;

import java.util.Collection;
import java.util.Set;

import kd.fi.gl.balcal.govt.GovDiffBalanceLogRecorder;
import kd.fi.gl.business.vo.book.SimpleBookVO;

/**
 * 政府执行对象服务
 *
 */
public interface IGovDiffBalanceService {

    /**
     * 获取业务变动期间
     * @param orgId 当前组织
     * @param periodIds 会计期间
     */
    Set<Long> getBizHappenedPeriodIdsSince(long orgId, Collection<Long> periodIds);

    /**
     * 【异步】触发差异余额表计算
     * @param books 当前账簿
     */
    void triggerBalanceCalcAsync(Collection<SimpleBookVO> books);

    /**
     * 获取日志记录器
     * @param description 描述
     * @return 日志记录器
     */
    GovDiffBalanceLogRecorder getLogRecorder(String description);

    /**
     * 【异步】删除反结账期间前，期间晚于当前期间的【已计算】日志记录
     * @param orgId 当前组织
     * @param bookId 当前账簿
     * @param periodId 当前期间
     */
    void deleteCalculatedLogOnClosing(long orgId, long bookId, long periodId);

    /**
     * 【异步】设置相应日志节点的失败状态，以便反算重做
     * @param orgId 当前组织
     * @param bookId 当前账簿
     * @param periodId 当前期间
     */
    void recalculate(long orgId, long bookId, long periodId);

    /**
     * 【异步】强制设置相应日志节点的失败状态，以便反算重做
     * @param orgId 当前组织
     * @param bookId 当前账簿
     */
    void forceRecalculate(long orgId, long bookId);


}
