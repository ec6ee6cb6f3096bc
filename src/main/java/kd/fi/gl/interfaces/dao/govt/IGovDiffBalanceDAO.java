/*
 * Declares data access for difference balances, kept per accounting org and book type. It covers
 * finding periods with business, reading balances grouped by key, reading uncalculated logs and
 * recalculation detail, inserting and updating balance logs, and updating or deleting balances.
 * getFirstUncalculatedBook returns an Optional, so a caller must handle the case where no book is
 * found.
 */
package kd.fi.gl.interfaces.dao.govt;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.fi.gl.balcal.Params;
import kd.fi.gl.balcal.govt.GovDiffBalanceData;
import kd.fi.gl.balcal.govt.GovDiffBalanceKey;
import kd.fi.gl.balcal.govt.GovDiffBalanceLogKey;
import kd.fi.gl.balcal.govt.GovDiffBalanceLogList;
import kd.fi.gl.business.vo.book.SimpleBookVO;

public interface IGovDiffBalanceDAO {

    Set<Long> getBizHappenedPeriodIds(Collection<Long> orgIds, Collection<Long> bookTypeIds);

    /**
     * Results are grouped by the requested GovDiffBalanceKey, each key mapping to a list of
     * balance rows across the given periods.
     */
    Map<GovDiffBalanceKey, List<GovDiffBalanceData>> getBalanceByKey(long orgId, long bookTypeId,
                                                                     Collection<Long> periodIds, Collection<GovDiffBalanceKey> gpKeys);

    DataSet getUncalculatedLogDataSet(long orgId, long bookTypeId);

    Optional<SimpleBookVO> getFirstUncalculatedBook();

    DataSet getRecalculateDetailDataSet(long orgId, long bookTypeId, long beginPeriodId);

    DataSet getBalanceLogDataSetWithDetail(Collection<Long> ids);

    /**
     * The caller names the target table, so the interface does not fix where logs are written.
     */
    void batchInsertBalanceLog(String tableName, GovDiffBalanceLogList<GovDiffBalanceLogKey> balLogList);

    void batchUpdateBalanceLog(Collection<Long> logIds);

    /**
     * The caller passes savePointBalance with the balance params; this interface does not define
     * what each value does.
     */
    void batchUpdateBalance(Params params, boolean savePointBalance);

    void batchDeleteBalanceData(Collection<Long> ids);

    void deleteCalculatedLogBeforeSpecifiedPeriod(long orgId, long bookTypeId, long periodId);

    void updateBalanceLog(long orgId, long bookTypeId);

    void deleteBalance(long orgId, long bookTypeId);

    /*
    查询同步回流或储蓄点回流检查的明细数据集中最大期间
     */
    long getDetailDataMaxPeriodId(long orgId, long bookTypeId);
}
