/*
 * Base for dimension-limited voucher queries: it runs the grouped count query on t_gl_balance and
 * the voucher query filtered by the collected dimension values. doBalDimSummaryQuery runs either
 * one count query or, with batching on, one query per sorted batch of the org "in" filter, and
 * joins the results through mergeDataSet. getParamForCountQuery turns ORM filters into SQL pieces
 * and rewrites those filters in place, so any list passed to it is changed.
 */
package kd.fi.gl.voucher.dimquery;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.fi.bd.model.schema.basedata.AccountSchema;
import kd.fi.bd.service.balance.VoucherQueryUtils;
import kd.fi.bd.util.DataSetHandler;
import kd.fi.gl.configuration.ReportConfiguration;
import kd.fi.gl.model.schema.VoucherSchema;
import kd.fi.gl.util.BatchQueryHelper;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.voucher.dimquery.vdf.VDFFactory;
import kd.fi.gl.voucher.dimquery.vdf.VchDimFilterService;

public abstract class SLDimVchQuery<R> extends AbstractDimVchQuery<R> {

    protected static final VoucherSchema VOUCHER = VoucherSchema.instance;

    protected static final AccountSchema ACCOUNT = new AccountSchema();

    private static final Log LOGGER = LogFactory.getLog(SLDimVchQuery.class);

    /**
     * Alias of the summed fcount in the count query; subclasses read each row's voucher count
     * under this name.
     */
    protected static final String COUNT = "count";

    public SLDimVchQuery(VchDimFilterService.VDFContext context) {
        super(context);
    }

    /**
     * Query the balance grouped by the given dimensions together with the voucher count,
     * split into org batches when batch query is enabled.
     * @param balDimFilters balance filters
     * @param balQueryDims balance dimensions to group by
     * @return the count and dimension columns
     */
    @Override
    protected DataSet doBalDimSummaryQuery(List<QFilter> balDimFilters, List<String> balQueryDims) {
        if (!isBatchQueryEnabled()) {
            return executeBalQuery(balDimFilters, balQueryDims);
        }
        OrgFilterInfo orgInfo = extractOrgFilterInfo(balDimFilters);
        int batchSize = getOrgBatchSize();
        if (!BatchQueryHelper.needBatch(orgInfo.orgIds, batchSize)) {
            return executeBalQuery(balDimFilters, balQueryDims);
        }
        LOGGER.info("doBalDimSummaryQuery batch enabled: orgCount={}, batchSize={}", orgInfo.orgIds.size(), batchSize);
        // Org ids are sorted before partitioning so each run forms the same batches; for example,
        // 250 ids with batch size 100 give batches of 100, 100 and 50.
        List<Long> sortedOrgIds = new ArrayList<>(orgInfo.orgIds);
        Collections.sort(sortedOrgIds);
        List<List<Long>> batches = Lists.partition(sortedOrgIds, batchSize);
        Iterator<DataSet> dataSetIterator = batches.stream().map(orgBatch -> {
            // Each batch works on copies because getParamForCountQuery renames filter properties
            // and may drop filters; without the copies a later batch would get filters already
            // rewritten by an earlier one.
            List<QFilter> balDimFiltersClone = balDimFilters.stream().map(QFilter::copy).collect(Collectors.toList());
            List<QFilter> batchFilters = buildFiltersWithOrgBatch(balDimFiltersClone, orgInfo.orgFilterIndex, orgBatch);
            return executeBalQuery(batchFilters, balQueryDims);
        }).iterator();
        // The stream's iterator is lazy, so each batch query runs only when the merge reaches it.
        return mergeDataSet(dataSetIterator);
    }

    /**
     * Example: for dims org and period the SQL reads select sum(fcount) count, <org alias> org,
     * <period alias> period from t_gl_balance where <filters> group by <org alias>, <period alias>
     * order by org, period.
     */
    protected DataSet executeBalQuery(List<QFilter> balDimFilters, List<String> balQueryDims) {
        String[] params = getParamForCountQuery(balDimFilters, balQueryDims);
        final String sql = String.format(
                "select sum(fcount) " + COUNT + ", %s from t_gl_balance where %s group by %s order by %s", params[0],
                params[1], params[2], params[3]);
        LOGGER.info("balSumSql: " + sql);
        return DB.query(new DBRoute("fi"), sql,
                rs -> Algo.create("DimVchQueryHelper#doCountQuery").createDataSet(rs).copy());
    }

    private static class OrgFilterInfo {
        final Collection<Long> orgIds;
        final int orgFilterIndex;

        OrgFilterInfo(Collection<Long> orgIds, int orgFilterIndex) {
            this.orgIds = orgIds;
            this.orgFilterIndex = orgFilterIndex;
        }
    }

    /**
     * Finds the first filter on org, in any letter case, with operator "in" and a collection
     * value, and keeps its position for later replacement; with none, orgIds is null and the index
     * is -1.
     */
    private OrgFilterInfo extractOrgFilterInfo(List<QFilter> filters) {
        for (int i = 0; i < filters.size(); i++) {
            QFilter f = filters.get(i);
            if ("org".equalsIgnoreCase(f.getProperty()) && "in".equals(f.getCP())) {
                Object value = f.getValue();
                if (value instanceof Collection) {
                    return new OrgFilterInfo((Collection<Long>) value, i);
                }
            }
        }
        return new OrgFilterInfo(null, -1);
    }

    /**
     * Keeps every filter at its position and swaps only the one at orgFilterIndex for an org "in"
     * filter over this batch; with index -1 nothing is swapped.
     */
    private List<QFilter> buildFiltersWithOrgBatch(List<QFilter> originalFilters, int orgFilterIndex, List<Long> orgBatch) {
        List<QFilter> batchFilters = new ArrayList<>(originalFilters.size());
        for (int i = 0; i < originalFilters.size(); i++) {
            if (i == orgFilterIndex) {
                batchFilters.add(new QFilter("org", "in", orgBatch));
            } else {
                batchFilters.add(originalFilters.get(i));
            }
        }
        return batchFilters;
    }

    protected int getOrgBatchSize() {
        return ReportConfiguration.CUSTOM_FILTER_ORG_BATCH_SIZE.getInt();
    }

    protected boolean isBatchQueryEnabled() {
        return ReportConfiguration.ENABLE_BATCH_QUERY.getBoolean();
    }

    /**
     * Returns the select, where, group by and order by pieces in that order. Every filter's
     * property is replaced in place by its balance column alias, and filters whose text contains
     * "()" are removed and replaced by a single 1!=1 condition, so one empty filter makes the
     * count query return no rows.
     */
    String[] getParamForCountQuery(List<QFilter> filtersForBalance, List<String> balDimProps) {
        // convert prop name to db field
        final MainEntityType balanceEntityType = MetadataServiceHelper.getDataEntityType("gl_balance");
        final List<QFilter> emptyFilters = new LinkedList<>();
        for (final QFilter filter : filtersForBalance) {
            if (filter.toString().contains("()")) {
                // empty filter
                emptyFilters.add(filter);
                LOGGER.warn("caught empty filter " + filter);
            }
            final String dbFieldName = balanceEntityType.getProperty(filter.getProperty()).getAlias();
            filter.__setProperty(dbFieldName);
        }
        if (!emptyFilters.isEmpty()) {
            filtersForBalance.removeAll(emptyFilters);
            // 1!=1 is an always false expression
            filtersForBalance.add(QFilter.of("1!=1"));
        }

        final String filter = filtersForBalance.stream().map(QFilter::toString).collect(Collectors.joining(" and "));

        final String groupBy = balDimProps.stream().map(balanceEntityType::getProperty).map(DynamicProperty::getAlias)
                .collect(Collectors.joining(", "));
        // Each dimension is selected as its column alias under its property name, so rows are read
        // by property name while grouping uses the columns.
        final String select = balDimProps.stream()
                .map(key -> balanceEntityType.getProperty(key).getAlias() + " " + key).collect(Collectors.joining(", "));
        final String balSqlOrderBy = String.join(", ", balDimProps);
        return new String[] { select, filter, groupBy, balSqlOrderBy };
    }

    // 查询凭证
    protected DataSet doExtVoucherQuery(String selectFields, QFilter[] extVchFilters, String orderBy, int top,
                                        Map<String, Set<Long>> balDimValues) {
        // One voucher filter per balance dimension is built from that dimension's value set by the
        // filter service for that dimension; the extra filters are then appended, and top caps the
        // rows returned.
        List<QFilter> vchExtFilters = new LinkedList<>();
        balDimValues.forEach((balField, ids) -> vchExtFilters
                .add(VDFFactory.getVDFServiceByBalDim(balField).getVchDimFilter(getContext(), ids)));
        vchExtFilters.addAll(Arrays.asList(extVchFilters));
        LOGGER.info("do extra voucher query: " + GLUtil.formatFilterAsString(vchExtFilters.stream()));
        return VoucherQueryUtils.queryDataSet(selectFields, vchExtFilters.toArray(new QFilter[0]), orderBy, top);
    }

    /**
     * 合并DataSet
     */
    private static DataSet mergeDataSet(Iterator<DataSet> dataSetIterator) {
        // No batches return null; a single batch is returned without merging.
        if (!dataSetIterator.hasNext()) {
            return null;
        }
        DataSet first = dataSetIterator.next();
        if (!dataSetIterator.hasNext()) {
            return first;
        }
        RowMeta rowMeta = first.getRowMeta();
        // The first DataSet was already taken from the source iterator to read the row meta, so
        // this iterator yields it first and then the rest, letting the merge see every batch.
        Iterator<DataSet> allDataSets = new Iterator<DataSet>() {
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
        return DataSetHandler.merge(SLDimVchQuery.class.getName(), rowMeta, allDataSets);
    }
}
