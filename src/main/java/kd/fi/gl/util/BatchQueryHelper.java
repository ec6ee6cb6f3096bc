/*
 * Splits a large query over organization ids and period ids into batches, runs a caller-supplied
 * query for each pair of batches and merges the results into one DataSet. batchQueryByOrgAndPeriod
 * checks whether either list exceeds its batch size, then sorts and partitions the ids. It hands
 * the stream of per-batch DataSets to mergeDataSet, which reuses the first batch's RowMeta for
 * DataSetHandler.merge.
 */
package kd.fi.gl.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiFunction;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.util.DataSetHandler;

/**
 * 分批查询辅助工具类（支持两维度分批）
 *
 * 使用场景描述：
 * <p>
 * 处理传入的 orgIds 和 periodIds 数量较多时，
 * 在SQL查询阶段按组织和期间分批查询，再合并为一个结果
 * <p>使用步骤：
 * <pre>
 *    {@link #needBatch(Collection, int)}
 *    调用SQL查询之前判断组织范围是否需要分批
 *    {@link #batchQueryByOrgAndPeriod(Collection, List, int, int, BiFunction)}
 *    如需要,调用此方法按组织和期间分批查询
 * </pre>
 */
public class BatchQueryHelper {

    private static final Log LOG = LogFactory.getLog(BatchQueryHelper.class);

    private BatchQueryHelper() {
    }

    /**
     * 批量查询 DataSet
     *
     * <p>将组织集合和期间集合分别拆分为小批次，逐批查询后合并。
     * 如果传入的 periodIds 为 null（并且组织数量 <= orgBatchSize），则等同于直接调用底层查询。</p>
     *
     * @param orgIds 组织ID
     * @param periodIds 期间ID，可为 null
     * @param orgBatchSize 组织批次大小
     * @param periodBatchSize 期间批次大小
     * @param queryFunction 接受 (组织, 期间) 的查询函数，返回单批 DataSet
     *
     */
    public static DataSet batchQueryByOrgAndPeriod(
            Collection<Long> orgIds,
            List<Long> periodIds,
            int orgBatchSize,
            int periodBatchSize,
            BiFunction<Collection<Long>, List<Long>, DataSet> queryFunction) {

        // Null or empty organizations go straight to the query function unchanged, so that
        // function must handle them.
        if (orgIds == null || orgIds.isEmpty()) {
            return queryFunction.apply(orgIds, periodIds);
        }

        boolean needOrgBatch = orgIds.size() > orgBatchSize;
        boolean needPeriodBatch = periodIds != null && periodIds.size() > periodBatchSize;

        // When neither list exceeds its threshold, the query runs once with the caller's own
        // collections.
        if (!needOrgBatch && !needPeriodBatch) {
            return queryFunction.apply(orgIds, periodIds);
        }

        // 排序确保每次分批稳定
        List<Long> sortedOrgIds = new ArrayList<>(orgIds);
        Collections.sort(sortedOrgIds);

        List<Long> sortedPeriodIds = periodIds != null ? new ArrayList<>(periodIds) : null;
        if (sortedPeriodIds != null) {
            Collections.sort(sortedPeriodIds);
        }

        // 拆分组织/期间，分批后做笛卡尔积；期间为 null 时作为单个批次传给查询函数
        List<List<Long>> orgBatches = needOrgBatch
                ? Lists.partition(sortedOrgIds, orgBatchSize)
                : Collections.singletonList(sortedOrgIds);

        // A period list that is not split becomes a single batch, and null periods become a single
        // null batch, so every org batch is still queried. A zero or negative batch size on a list
        // that needs splitting makes Lists.partition throw.
        List<List<Long>> periodBatches = sortedPeriodIds != null && needPeriodBatch
                ? Lists.partition(sortedPeriodIds, periodBatchSize)
                : Collections.singletonList(sortedPeriodIds);

        // The batches form a cartesian product: 250 orgs at a batch size of 100 and 30 periods at
        // 12 give 3 times 3, so queryFunction is called 9 times.
        int totalBatches = orgBatches.size() * periodBatches.size();
        LOG.info("batchQueryByOrgAndPeriod: totalOrgs={}, totalPeriods={}, orgBatches={}, periodBatches={}, totalBatches={}",
                orgIds.size(), periodIds != null ? periodIds.size() : 0,
                orgBatches.size(), periodBatches.size(), totalBatches);

        // 逐批生成查询结果并合并
        Iterator<DataSet> dataSetIterator = orgBatches.stream()
                .flatMap(orgBatch ->
                        periodBatches.stream().map(periodBatch ->
                                queryFunction.apply(orgBatch, periodBatch)))
                .iterator();

        // The stream calls queryFunction only as its iterator is advanced.
        return mergeDataSet(dataSetIterator);
    }

    /**
     * 判断集合是否需要分批（大小 > 阈值）
     *
     * @param ids       ID 集合
     * @param threshold 分批阈值
     * @return true 表示需要分批
     *
     */
    public static boolean needBatch(Collection<?> ids, int threshold) {
        return ids != null && ids.size() > threshold;
    }

    /**
     * 合并多个 DataSet
     *
     * @param dataSetIterator DataSet 迭代器
     * @return 合并后的 DataSet
     */
    private static DataSet mergeDataSet(Iterator<DataSet> dataSetIterator) {
        // Returns null when no DataSet was produced.
        if (!dataSetIterator.hasNext()) {
            return null;
        }
        // 复用首个批次的 RowMeta，保证字段顺序一致
        DataSet first = dataSetIterator.next();
        // A single batch is returned as it is, skipping the merge.
        if (!dataSetIterator.hasNext()) {
            return first;
        }
        RowMeta rowMeta = first.getRowMeta();

        // The first DataSet has already been taken from the source iterator to read its RowMeta,
        // so this wrapper yields it again before the rest.
        Iterator<DataSet> allDataSets =
                new Iterator<DataSet>() {
                    private boolean firstConsumed = false;

                    @Override
                    public boolean hasNext() {
                        return !firstConsumed || dataSetIterator.hasNext();
                    }

                    @Override
                    public DataSet next() {
                        if (!firstConsumed) {
                            firstConsumed = true;
                            return first;
                        }
                        return dataSetIterator.next();
                    }
                };

        return DataSetHandler.merge(
                BatchQueryHelper.class.getName(), rowMeta, allDataSets);
    }
}
