/*
 * Turns per-period, per-difference-item log rows into balance rows, either incrementally from
 * uncalculated logs or by recomputing one whole period. calculateByDetail cuts consecutive rows
 * into batches that each belong to one period. updateBalance loads each item's existing balance
 * chain for a batch, buildBalParams collects inserts, updates, end-period changes and deletions
 * into a Params object, and doUpdateBalance commits them together with the log marks. Each balance
 * row spans from its periodId up to its endPeriodId, which is the next row's periodId; the last
 * row ends at GLUtil.MAX_PERIOD.
 */
package kd.fi.gl.balcal.govt;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.balcal.Params;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.dao.govt.IGovDiffBalanceDAO;
import kd.fi.gl.interfaces.service.govt.IGovDiffBalanceService;
import kd.fi.gl.util.DateUtils;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.iter.PreviousTrackingIterator;

/**
 * 政府会计各账簿下各期各差异项的发生额计算
 */
public class GovDiffBalanceCalculator {
    /**
     * 计算发生额余额信息
     *
     * @param orgId      组织id
     * @param bookTypeId 账簿类型id
     * @return 本次计算的日志数量
     */
    public int calculate(long orgId, long bookTypeId) {
        // Passing recalculate=false makes calculateByDetail collect the log ids, so they can be
        // marked as calculated in the same transaction as the balances.
        try (DataSet detailData = GLServiceFactory.getService(IGovDiffBalanceDAO.class).getUncalculatedLogDataSet(orgId, bookTypeId)) {
            return calculateByDetail(orgId, bookTypeId, detailData, false);
        }
    }

    /**
     * 重新计算一个期间的所有发生额余额信息
     *
     * @param orgId      组织id
     * @param bookTypeId 账簿类型id
     * @param periodId   会计期间id
     * @return 本次计算的日志数量
     */
    public int recalculate(long orgId, long bookTypeId, long periodId) {
        // Passing recalculate=true collects no log ids, so batchUpdateBalanceLog receives an empty
        // list for every batch.
        try (DataSet detailData = GLServiceFactory.getService(IGovDiffBalanceDAO.class).getRecalculateDetailDataSet(orgId, bookTypeId, periodId)) {
            return calculateByDetail(orgId, bookTypeId, detailData, true);
        }
    }

    /**
     * Rows are batched in read order. A batch is written when the period changes, or when the diff
     * item changes and the batch has reached 200 by its size(). Example: rows for P1/A, P1/A, then
     * P2/A. When the P2 row arrives, the P1 batch is written and cleared, and the P2 batch is
     * written after the loop.
     */
    Integer calculateByDetail(long orgId, long bookTypeId, DataSet detailData, boolean recalculate) {
        int rowCount = 0;
        final List<Long> performedLogIds = new ArrayList<>(10);
        // 当前周期的日志列表，只会同属一个周期的日志
        final GovDiffBalanceLogList<GovDiffBalanceKey> curLogList = new GovDiffBalanceLogList<>();

        // Caches the period whose endPeriodIds were last fetched, so that fetch happens once per
        // period rather than once per batch.
        long calculatedPeriodId = 0;
        Set<Long> endPeriodIds = null;
        long lastPeriodId = 0;
        long curPeriodId = 0;
        GovDiffBalanceKey curBalanceKey = null;
        for (Row row : detailData) {
            lastPeriodId = row.getLong("fperiodid");
            GovDiffBalanceKey balanceKey = new GovDiffBalanceKey(row.getLong("fdiffitemid"));
            // Splitting only at a diff-item change keeps consecutive rows of one item in the same
            // batch. A change of period always forces a write, because every batch is computed
            // against a single period.
            if (!curLogList.isEmpty()
                    && (lastPeriodId != curPeriodId
                    || (!balanceKey.equals(curBalanceKey)
                    // 控制每次提交数据库的数据量，最大缓存日志数量
                    && curLogList.size() >= 200))) {

                if (curPeriodId != calculatedPeriodId) {
                    calculatedPeriodId = curPeriodId;
                    endPeriodIds = GLServiceFactory.getService(IGovDiffBalanceService.class).getBizHappenedPeriodIdsSince(calculatedPeriodId, Lists.newArrayList(orgId));
                }

                updateBalance(orgId, bookTypeId, calculatedPeriodId, curLogList, performedLogIds, endPeriodIds, recalculate);

                curLogList.clear();
            }

            GovDiffBalanceLog logData = new GovDiffBalanceLog();
            logData.setAmount(row.getBigDecimal("famount"));
            logData.setCount(row.getInteger("fcount"));
            curLogList.add(balanceKey, logData);
            // 增量方式时，需要记录已计算日志id，以便更新已计算标记
            if (!recalculate) {
                // performedLogIds grows with the batch and is emptied by doUpdateBalance after
                // each write.
                performedLogIds.add(row.getLong("fid"));
            }

            rowCount++;
            curBalanceKey = balanceKey;
            curPeriodId = lastPeriodId;
        }

        if (!curLogList.isEmpty()) {

            // Fetches again only if the last period differs from the one cached. With a
            // single-period input nothing was written in the loop, so calculatedPeriodId is still
            // 0 and the fetch happens here.
            if (lastPeriodId != calculatedPeriodId) {
                endPeriodIds = GLServiceFactory.getService(IGovDiffBalanceService.class).getBizHappenedPeriodIdsSince(lastPeriodId, Lists.newArrayList(orgId));
            }

            updateBalance(orgId, bookTypeId, lastPeriodId, curLogList, performedLogIds, endPeriodIds, recalculate);
            curLogList.clear();
        }

        // Counts input rows, not keys. The task loop stops once this is 0.
        return rowCount;
    }

    /**
     * 更新发生额余额
     *
     * @param orgId          组织id
     * @param bookTypeId     账簿类型id
     * @param periodId       会计期间id
     * @param curLogList     当前遍历到的logList
     * @param performedLogIds 已计算的logIds,增量计算中使用，更新已计算标记
     * @param endPeriodIds   本期起业务发生的会计期间，用来查询余额
     * @param recalculate    是否当前为重算
     */
    void updateBalance(long orgId, long bookTypeId, long periodId,
                       GovDiffBalanceLogList<GovDiffBalanceKey> curLogList,
                       List<Long> performedLogIds, Set<Long> endPeriodIds,
                       boolean recalculate) {

        // Each batch gets a fresh Params, so parameters never leak from one batch into the next.
        BalanceCalculateDTO calculateDTO = new BalanceCalculateDTO(recalculate, orgId, bookTypeId, periodId, new Params());

        if (!curLogList.isEmpty()) {
            // Existing balance rows are loaded only for the periods in endPeriodIds and only for
            // the diff items in this batch.
            final Map<GovDiffBalanceKey, List<GovDiffBalanceData>> balanceData = GLServiceFactory.getService(IGovDiffBalanceDAO.class).getBalanceByKey(orgId, bookTypeId, endPeriodIds, curLogList.getData().keySet());
            buildBalParams(calculateDTO, curLogList, balanceData);
        }

        doUpdateBalance(calculateDTO, performedLogIds);
    }

    /**
     * Each key's list is walked as an ascending chain of balance rows. The scan stops at the first
     * row whose endPeriodId is not before the calc period. Example: rows A(1..3) and B(3..MAX),
     * calc period 3: the scan stops at A, A ends at 3 and B exists, so current becomes B, which
     * starts at 3 and takes the same-period branch.
     */
    void buildBalParams(BalanceCalculateDTO calculateDTO, GovDiffBalanceLogList<GovDiffBalanceKey> curLogList, Map<GovDiffBalanceKey, List<GovDiffBalanceData>> balanceData) {
        for (Map.Entry<GovDiffBalanceKey, GovDiffBalanceLog> entryLog : curLogList.getData().entrySet()) {
            GovDiffBalanceKey balanceKey = entryLog.getKey();
            GovDiffBalanceLog balanceLog = entryLog.getValue();
            final List<GovDiffBalanceData> balanceList = balanceData.get(balanceKey);
            if (CollectionUtils.isNotEmpty(balanceList)) {
                PreviousTrackingIterator<GovDiffBalanceData> balanceIter = new PreviousTrackingIterator<>(balanceList.iterator());
                GovDiffBalanceData current = balanceIter.next();
                while (balanceIter.hasNext() && current.getEndPeriodId() < calculateDTO.getCalcPeriodId()) {
                    current = balanceIter.next();
                }
                // 如果 current 的 EndPeriodId 是当前期间，则查询下一个期间的
                if (balanceIter.hasNext() && current.getEndPeriodId() == calculateDTO.getCalcPeriodId()) {
                    current = balanceIter.next();
                }
                if (current.getPeriodId() == calculateDTO.getCalcPeriodId()) {
                    /* 判断本期日志 与 数据库本期数据结果 是否一致再判断是否需要更新
                       重算场景本期已经存在，直接按日志值更新 update
                       一致则直接跳过，不一致则按日志值更新 update
                    */
                    boolean updateLaterPeriodBalance = true;
                    // When the stored count plus the log count is 0, the row is deleted. The
                    // previous row then takes over its endPeriodId, so the chain stays unbroken.
                    // Example: previous row 1..3 and removed row 3..7 become one row 1..7.
                    if (current.getCount() + balanceLog.getCount() == 0) {
                        // 如果笔数合计为0，则删除本期，并更新上期截止期间 updateEndPeriodId
                        calculateDTO.getParams().addRemoveBalId(current.getId());
                        if (balanceIter.getPrevious() != null) {
                            calculateDTO.getParams().addUpdateEndPeriodParam(new Object[]{current.getEndPeriodId(), DateUtils.now(), balanceIter.getPrevious().getId()});
                        }
                    } else {
                        final Object[] param = tryGetCurPeriodBalanceUpdateParam(calculateDTO, balanceLog, current, balanceIter.getPrevious());
                        // An empty array, which only happens when recalculating, means this period
                        // is unchanged. Later periods are then skipped, since their year totals
                        // need no change either.
                        if (param.length > 0) {
                            calculateDTO.getParams().addUpdateBalParam(param);
                        } else {
                            // 本期无变化，跳过更新后期
                            updateLaterPeriodBalance = false;
                        }
                    }
                    if (updateLaterPeriodBalance) {
                        updateLaterPeriodBalance(calculateDTO, balanceLog, balanceIter, current);
                    }
                } else if (current.getPeriodId() < calculateDTO.getCalcPeriodId()) {
                    // 本期之前已有余额，截断前一期余额区间并新增本期
                    long endPeriodId = balanceIter.hasNext() ? current.getEndPeriodId() : GLUtil.MAX_PERIOD;
                    // 更新前一期截止期间
                    calculateDTO.getParams().addUpdateEndPeriodParam(new Object[]{calculateDTO.getCalcPeriodId(), DateUtils.now(), current.getId()});
                    // 新增本期
                    calculateDTO.getParams().addNewBalParam(
                            getNewBalanceParam(calculateDTO, endPeriodId, balanceKey, balanceLog, current)
                    );
                    // Passing null as current means that under recalculation the full log amount,
                    // not a difference, is added to later rows of the same year.
                    updateLaterPeriodBalance(calculateDTO, balanceLog, balanceIter, null);
                } else {
                    // 计算期间之前没有余额，本期数据作为第一条
                    long endPeriodId = current.getPeriodId();
                    calculateDTO.getParams().addNewBalParam(
                            getNewBalanceParam(calculateDTO, endPeriodId, balanceKey, balanceLog, null)
                    );
                    // 更新后期同年余额
                    updateLaterPeriodBalance(calculateDTO, balanceLog, balanceList.iterator(), null);
                }
            } else {// 没有任何余额数据，新增本期
                calculateDTO.getParams().addNewBalParam(
                        getNewBalanceParam(calculateDTO, GLUtil.MAX_PERIOD, balanceKey, balanceLog, null)
                );
            }
        }
    }

    /**
     * 本期数据发生变化，更新本期——增量计算，重算
     *
     * @param logData           调整数据
     * @param curPeriodBalance  本期余额数据
     * @param prePeriodBalance  上期余额数据
     * @return 本期发生额更新参数，无需更新时为空数组
     */
    Object[] tryGetCurPeriodBalanceUpdateParam(BalanceCalculateDTO calculateDTO, GovDiffBalanceLog logData, GovDiffBalanceData curPeriodBalance, GovDiffBalanceData prePeriodBalance) {

        // The returned array is ordered as amount, year amount, count, timestamp, row id.
        BigDecimal updateAmount = logData.getAmount();
        /* amountYear：年初至今的发生额
           1. 非重算，或者上期不在同年，直接用当期的金额作为累计金额
           2. 重算且上期在同年，用上期的累计金额+当期金额
         */
        BigDecimal updateYearAmount = getCurPeriodYearAmountUpdateParam(calculateDTO, logData, prePeriodBalance);

        // Only recalculation may skip the update. BigDecimal.equals compares scale as well as
        // value, so this check depends on the scale of both numbers.
        if (calculateDTO.isRecalculate() && curPeriodBalance.getAmount().equals(updateAmount)
                && curPeriodBalance.getYearAmount().equals(updateYearAmount)) {
            // 结果没有变化，直接返回，不需要更新本期
            return new Object[0];
        }

        return new Object[]{updateAmount, updateYearAmount, logData.getCount(), DateUtils.now(), curPeriodBalance.getId()};
    }

    /**
     * 获取本期更新的年累计值 —— 增量计算，重算
     *
     * @param logData          调整数据
     * @param prePeriodBalance 上期余额数据
     * @return 本期年累计值
     */
    BigDecimal getCurPeriodYearAmountUpdateParam(BalanceCalculateDTO calculateDTO, GovDiffBalanceLog logData, GovDiffBalanceData prePeriodBalance) {
        BigDecimal updateYearAmount;
        // recalculate: 重算
        // prePeriodBalance == null: 还没有任何期间金额
        // calcPeriodId / YEAR_PERIOD_L == prePeriodBalance.getPeriodId() / YEAR_PERIOD_L: 上期与本次计算的期间同年
        if (calculateDTO.isRecalculate() && (prePeriodBalance == null || calculateDTO.getCalcPeriodId() / GLUtil.YEAR_PERIOD_L == prePeriodBalance.getPeriodId() / GLUtil.YEAR_PERIOD_L)) {
            if (prePeriodBalance == null) {
                // 没有上期，则本期年累计使用本期日志
                updateYearAmount = logData.getAmount();
            } else {
                // 如果有上期，则本期年累计使用上期年累计加上本期日志
                updateYearAmount = prePeriodBalance.getYearAmount().add(logData.getAmount());
            }
        } else {
            updateYearAmount = logData.getAmount();
        }
        return updateYearAmount;
    }

    /**
     * 更新后面同年各期的年累计发生额——增量计算，重算
     *
     * @param logData          日志数据
     * @param balanceIter      余额迭代器，剩余元素为待更新的后续期间
     * @param curPeriodBalance 当前期余额
     */
    void updateLaterPeriodBalance(BalanceCalculateDTO calculateDTO, GovDiffBalanceLog logData, Iterator<GovDiffBalanceData> balanceIter, GovDiffBalanceData curPeriodBalance) {
        // 如果是重算方式，而且是更新本期，则按差额更新
        BigDecimal updateAmount = calculateDTO.isRecalculate() && curPeriodBalance != null ?
                logData.getAmount().subtract(curPeriodBalance.getAmount()) : logData.getAmount();

        // The iterator is drained to its end. Rows in other years are read but get no parameter.
        while (balanceIter.hasNext()) {
            GovDiffBalanceData bal = balanceIter.next();
            long balId = bal.getId();
            List<Object> param = new ArrayList<>();
            //判断当前是否为同年期间
            if ((calculateDTO.getCalcPeriodId() / GLUtil.YEAR_PERIOD_L == bal.getPeriodId() / GLUtil.YEAR_PERIOD_L)) {
                param.add(updateAmount);
                param.add(DateUtils.now());
                param.add(balId);
                calculateDTO.getParams().addUpdateCurrYBalParam(param.toArray());
            }
        }
    }

    /**
     * 新增发生额余额
     *
     * @param calculateDTO    计算参数：是否重算、当期期间、组织、账簿类型
     * @param endPeriodId   截止期间——如果后面有发生额那么取后一期的期间id，否则取最大期间
     * @param balanceKey    差异项
     * @param logData       调整金额、笔数
     * @param prePeriodBalance 上一期余额
     * @return 参数
     */
    Object[] getNewBalanceParam(BalanceCalculateDTO calculateDTO, long endPeriodId, GovDiffBalanceKey balanceKey,
                                GovDiffBalanceLog logData, GovDiffBalanceData prePeriodBalance) {
        // The array is ordered as new id, org, book type, period, end period, diff item, amount,
        // year amount, count, timestamp.
        Object[] param = new Object[10];
        param[0] = DB.genLongId("t_gl_govdiffbal");//政府会计余额表（t_gl_govdiffbal）
        param[1] = calculateDTO.getOrgId();
        param[2] = calculateDTO.getBookTypeId();
        param[3] = calculateDTO.getCalcPeriodId();
        param[4] = endPeriodId;
        param[5] = balanceKey.getDiffItemId();
        param[6] = logData.getAmount();
        // The year total carries on from the previous row only when that row is in the same year
        // as the calc period. Otherwise it restarts at this period's amount.
        if (prePeriodBalance != null && calculateDTO.getCalcPeriodId() / GLUtil.YEAR_PERIOD_L == prePeriodBalance.getPeriodId() / GLUtil.YEAR_PERIOD_L) {
            param[7] = prePeriodBalance.getYearAmount().add(logData.getAmount());
        } else {
            param[7] = logData.getAmount();
        }
        param[8] = logData.getCount();
        param[9] = DateUtils.now();
        return param;
    }

    /**
     * 更新余额
     * @param calculateDTO 计算参数
     * @param performedLogIds 已计算日志id
     */
    void doUpdateBalance(BalanceCalculateDTO calculateDTO, List<Long> performedLogIds) {
        // Balance changes and log marks are committed in one new transaction, so logs are marked
        // as calculated only together with their balances.
        try (final TXHandle h = TX.requiresNew(this.getClass().getSimpleName())) {
            try {
                GLServiceFactory.getService(IGovDiffBalanceDAO.class).batchUpdateBalance(calculateDTO.getParams(), calculateDTO.isRecalculate());
                GLServiceFactory.getService(IGovDiffBalanceDAO.class).batchUpdateBalanceLog(performedLogIds);
            } catch (Exception ex) {
                h.markRollback();
                throw ex;
            } finally {
                // The list is cleared even when the write fails, so a failed batch's ids are also
                // removed from it.
                performedLogIds.clear();
            }
        }
    }

    // 余额计算的参数对象
    static class BalanceCalculateDTO {
        // 是否重算
        private final boolean recalculate;
        // 组织id
        private final long orgId;
        // 账簿类型id
        private final long bookTypeId;
        // 期间id
        private final long calcPeriodId;
        // 增量/重算 参数
        private final Params params;

        /**
         * The four scalar fields are fixed. params is the mutable collector that buildBalParams
         * fills and batchUpdateBalance consumes.
         */
        BalanceCalculateDTO(boolean recalculate, long orgId, long bookTypeId, long calcPeriodId, Params params) {
            this.recalculate = recalculate;
            this.orgId = orgId;
            this.bookTypeId = bookTypeId;
            this.calcPeriodId = calcPeriodId;
            this.params = params;
        }

        public boolean isRecalculate() {
            return recalculate;
        }

        public long getOrgId() {
            return orgId;
        }

        public long getBookTypeId() {
            return bookTypeId;
        }

        public long getCalcPeriodId() {
            return calcPeriodId;
        }

        public Params getParams() {
            return params;
        }
    }
}
