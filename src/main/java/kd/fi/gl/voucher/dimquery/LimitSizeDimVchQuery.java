/*
 * Builds report voucher queries, either capped by the voucher counts in balance summary rows or,
 * for custom filters, split into org and period batches. The parent supplies the count rows to
 * doVchQueryWithBalDimSummary, which collects dimension values until the cap is reached and
 * queries vouchers through doExtVoucherQuery. doCustomFilterQuery enhances the raw filters and
 * either runs one query or hands them to doBatchQuery. Each result pairs the voucher DataSet with
 * a size: the counted total, the cap, or -1 when no cap applies.
 */
package kd.fi.gl.voucher.dimquery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.entity.report.FilterInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.bd.model.schema.property.Prop;
import kd.fi.bd.service.balance.VoucherQueryUtils;
import kd.fi.gl.configuration.ReportConfiguration;
import kd.fi.gl.util.BatchQueryHelper;
import kd.fi.gl.voucher.dimquery.vdf.VchDimFilterService;

/*
 * Limits the voucher query size by the balance dimension counts:
 *      1. Balance dimension rows are accumulated by their voucher count until the limit (top) is reached.
 *      2. If the total stays below the limit, all vouchers matching the collected dimensions are queried.
 *      3. Otherwise the vouchers of the dimensions within the limit are queried, together with at most
 *         the remaining number of vouchers of the dimension row that reaches the limit.
 */
public class LimitSizeDimVchQuery extends SLDimVchQuery<Tuple<DataSet, Integer>> {

    private static final Log LOGGER = LogFactory.getLog(LimitSizeDimVchQuery.class);

    public LimitSizeDimVchQuery(FilterInfo filterInfo) {
        super(getVDFContext(filterInfo));
    }

    /**
     * The dimension list is ordered org, then currency only when the currency filter is
     * allcurrency, then unit only when showsumqty is on, then period; for example, allcurrency
     * without quantity gives org, currency, period. The account table id and the common assist
     * group for commonassisttype complete the context.
     */
    protected static VchDimFilterService.VDFContext getVDFContext(FilterInfo filterInfo) {
        List<Prop> queryDim = new ArrayList<>(8);
        queryDim.add(VOUCHER.org);
        if ("allcurrency".equals(filterInfo.getString("currency"))) {
            queryDim.add(VOUCHER.currency);
        }
        if (filterInfo.getBoolean("showsumqty")) {
            queryDim.add(VOUCHER.unit);
        }
        queryDim.add(VOUCHER.period);
        List<String> dims = queryDim.stream().map(Prop::toFullName).collect(Collectors.toList());
        ICommonAssistService commonAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);
        CommonAssistGroup commonAssistGroup = commonAssistService.getGroup(filterInfo.getString("commonassisttype"));
        return VchDimFilterService.VDFContext.createByVch(filterInfo.getLong("accounttable"), dims, commonAssistGroup);
    }

    /**
     * Example with top 100 and row counts 30, 50, 40: count becomes 30 then 80, so the first two
     * rows go to the in-limit sets; the third brings it to 120, so preCount stays 80 and its
     * values go to the on-limit sets. Two queries follow, one capped at 80 over the in-limit
     * values and one capped at 20 over the on-limit values, and their union is returned with size
     * 100.
     */
    @Override
    protected Tuple<DataSet, Integer> doVchQueryWithBalDimSummary(DataSet balDimCountDs, List<QFilter> extraFilters,
                                                                  QFilter[] oriFilters, String selectFields, String orderBy, int top) {
        Map<String, Set<Long>> inLimitValues = new HashMap<>();
        Map<String, Set<Long>> onLimitValues = new HashMap<>();
        // Value sets are kept per dimension field, not per row, so the later queries filter each
        // field by its own set of values.
        List<String> balGroupAndOrderBy = getBalQueryDims();
        balGroupAndOrderBy.forEach(field -> {
            inLimitValues.put(field, new HashSet<>());
            onLimitValues.put(field, new HashSet<>());
        });
        int count = 0;
        int preCount = 0;
        // 是否表示已经收集了满足数据量限制的key的值
        boolean collectedEnoughData = false;
        boolean containOtherDim = false;
        for (Row row : balDimCountDs) {
            if (!collectedEnoughData) {
                preCount = count;
                count += row.getInteger(COUNT);
                // The comparison is strict: with top 100 and counts 60, 40 the second row reaches
                // exactly 100 and goes to the on-limit sets, giving caps of 60 and 40.
                if (count < top) {
                    for (String field : balGroupAndOrderBy) {
                        inLimitValues.get(field).add(row.getLong(field));
                    }
                } else {
                    collectedEnoughData = true;
                    for (String field : balGroupAndOrderBy) {
                        onLimitValues.get(field).add(row.getLong(field));
                    }
                }
                continue;
            }

            // 遇到维度值都已在限制内的行即可提前结束循环
            containOtherDim = balGroupAndOrderBy.stream()
                    .allMatch(field -> inLimitValues.get(field).contains(row.getLong(field)));
            // containOtherDim is true only when the loop ended this way, and it later turns on
            // ordering for the in-limit query.
            if (containOtherDim) {
                break;
            }
        }
        LOGGER.info(String.format("count %s, preCount %s, collectedEnoughData %s, containOtherDim %s",
                count, preCount, collectedEnoughData, containOtherDim));
        // The total stayed below top, so every collected row fits: one query capped at top,
        // returning the counted total. With no count rows at all, count is 0 and the sets are
        // empty.
        if (count < top) {
            // 如果size小于上限，直接执行查询即可
            DataSet allVouchers = doExtVoucherQuery(selectFields, extraFilters.toArray(new QFilter[0]), null, top,
                    inLimitValues);
            return new Tuple<>(allVouchers, count);
        }
        String orderByInSql = null;
        if (containOtherDim) {
            orderByInSql = String.join(", ", getVchQueryDims());
        }
        DataSet inLimitVouchers = doExtVoucherQuery(selectFields, extraFilters.toArray(new QFilter[0]), orderByInSql, preCount,
                inLimitValues);
        DataSet onLimitVouchers = doExtVoucherQuery(selectFields, extraFilters.toArray(new QFilter[0]), null, (top - preCount),
                onLimitValues);
        // The union returns at most preCount plus (top - preCount) rows, so top is reported as the
        // size.
        DataSet vchDS = inLimitVouchers.union(onLimitVouchers);
        return new Tuple<>(vchDS, top);
    }

    @Override
    protected Tuple<DataSet, Integer> doCustomFilterQuery(QFilter[] oriFilters, String selectFields, String orderBy, int top) {
        // Without batching, the enhanced filters run as one uncapped, unordered query with size
        // -1, and orderBy is not used on this path.
        if (!isBatchQueryEnabled()) {
            QFilter[] enhancedFilters = callEnhanceFilters(oriFilters, true);
            DataSet vchDs = callQueryDataSet(selectFields, enhancedFilters, null, -1);
            return new Tuple<>(vchDs, -1);
        }
        QFilter[] enhancedFilters = callEnhanceFilters(oriFilters, true);
        FilterParseResult parseResult = parseFilters(enhancedFilters);
        // One query still suffices when no org "in" filter was found or both the org and the
        // period id counts fit their batch sizes; with no period filter the period list is empty
        // and always fits.
        if (parseResult.orgIds == null
                || (parseResult.orgIds.size() <= getOrgBatchSize()
                && parseResult.periodIds.size() <= getPeriodBatchSize())) {
            DataSet vchDs = callQueryDataSet(selectFields, enhancedFilters, null, -1);
            return new Tuple<>(vchDs, -1);
        }
        return doBatchQuery(parseResult.orgIds, parseResult.periodIds, parseResult.otherFilters, selectFields, orderBy);
    }

    private static class FilterParseResult {
        final Collection<Long> orgIds;
        final List<Long> periodIds;
        final List<QFilter> otherFilters;

        FilterParseResult(Collection<Long> orgIds, List<Long> periodIds, List<QFilter> otherFilters) {
            this.orgIds = orgIds;
            this.periodIds = periodIds;
            this.otherFilters = otherFilters;
        }
    }

    /**
     * Takes org and period "in" filters with collection values out of the list; every other
     * filter, including other conditions on org or period, goes to otherFilters. If several org
     * filters match, the last one wins, while values from several period filters are added
     * together.
     */
    private FilterParseResult parseFilters(QFilter[] filters) {
        Collection<Long> orgIds = null;
        List<Long> periodIds = new ArrayList<>();
        List<QFilter> otherFilters = new ArrayList<>();
        for (QFilter f : filters) {
            String prop = f.getProperty();
            String cp = f.getCP();
            Object value = f.getValue();
            if ("org".equals(prop) && "in".equals(cp) && value instanceof Collection) {
                orgIds = (Collection<Long>) value;
            } else if ("period".equals(prop) && "in".equals(cp) && value instanceof Collection) {
                periodIds.addAll((Collection<Long>) value);
            } else {
                otherFilters.add(f);
            }
        }
        return new FilterParseResult(orgIds, periodIds, otherFilters);
    }

    /**
     * Each org and period batch pair gets a copy of the other filters plus its own org and period
     * "in" filters, the period one only when a period "in" filter was given. The helper combines
     * the per-batch DataSets, and a non-empty orderBy is split on commas and applied to the
     * combined set, since each batch query runs unordered.
     */
    private Tuple<DataSet, Integer> doBatchQuery(Collection<Long> orgIds, List<Long> periodIds, List<QFilter> otherFilters,
                                                String selectFields, String orderBy) {
        int orgBatchSize = getOrgBatchSize();
        int periodBatchSize = getPeriodBatchSize();
        DataSet result = callBatchQueryByOrgAndPeriod(orgIds, periodIds, orgBatchSize, periodBatchSize, (orgBatch, periodBatch) -> {
            List<QFilter> batchFilters = new ArrayList<>(otherFilters);
            batchFilters.add(new QFilter("org", "in", orgBatch));
            if (!periodIds.isEmpty()) {
                batchFilters.add(new QFilter("period", "in", periodBatch));
            }
            return callQueryDataSet(selectFields, batchFilters.toArray(new QFilter[0]), null, -1);
        });
        if (StringUtils.isNotEmpty(orderBy)) {
            result = result.orderBy(orderBy.split(","));
        }
        return new Tuple<>(result, -1);
    }

    protected QFilter[] callEnhanceFilters(QFilter[] oriFilters, boolean selectEntry) {
        return VoucherQueryUtils.enhanceFilters(oriFilters, selectEntry);
    }

    protected DataSet callQueryDataSet(String selectFields, QFilter[] filters, String orderBy, int top) {
        return VoucherQueryUtils.queryDataSet(selectFields, filters, orderBy, top);
    }

    @Override
    protected int getOrgBatchSize() {
        return ReportConfiguration.CUSTOM_FILTER_ORG_BATCH_SIZE.getInt();
    }

    protected int getPeriodBatchSize() {
        return ReportConfiguration.CUSTOM_FILTER_PERIOD_BATCH_SIZE.getInt();
    }

    @Override
    protected boolean isBatchQueryEnabled() {
        return ReportConfiguration.ENABLE_BATCH_QUERY.getBoolean();
    }

    protected DataSet callBatchQueryByOrgAndPeriod(Collection<Long> orgIds, List<Long> periodIds,
                                                   int orgBatchSize, int periodBatchSize,
                                                   BiFunction<Collection<Long>, List<Long>, DataSet> queryFunction) {
        return BatchQueryHelper.batchQueryByOrgAndPeriod(orgIds, periodIds, orgBatchSize, periodBatchSize, queryFunction);
    }
}
