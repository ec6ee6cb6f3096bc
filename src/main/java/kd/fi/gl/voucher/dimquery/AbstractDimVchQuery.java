/*
 * Template for voucher queries that can first be narrowed through balances. query checks each
 * filter and maps it onto a balance dimension with VDFFactory and the dimension's
 * VchDimFilterService, then calls doBalDimSummaryQuery and passes its DataSet with the leftover
 * voucher filters to doVchQueryWithBalDimSummary. A single filter that cannot be mapped sends the
 * original filters to doCustomFilterQuery instead, and the other paths are skipped.
 */
package kd.fi.gl.voucher.dimquery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.vo.SimpleFilter;
import kd.fi.gl.voucher.dimquery.vdf.VDFFactory;
import kd.fi.gl.voucher.dimquery.vdf.VchDimFilterService;

/**
 * 按维度限量的凭证查询：凭证过滤条件都能落到余额维度上时，先按查询维度汇总余额的凭证数
 * （doBalDimSummaryQuery），再由子类据此查询凭证（doVchQueryWithBalDimSummary）；
 * 否则（自定义过滤）交子类直接查询凭证（doCustomFilterQuery）。
 *
 * @param <R> 查询结果
 */
public abstract class AbstractDimVchQuery<R> {

    /**
     * Holds the query dimensions and other inputs the dimension services need; shared by every
     * filter conversion in query.
     */
    private final VchDimFilterService.VDFContext context;

    protected AbstractDimVchQuery(VchDimFilterService.VDFContext context) {
        this.context = context;
    }

    public VchDimFilterService.VDFContext getContext() {
        return context;
    }

    /**
     * 汇总余额时分组的余额维度（与凭证查询维度一一对应）
     */
    public List<String> getBalQueryDims() {
        // Returns a copy, so changing the list does not change the context.
        return new ArrayList<>(context.getBalQueryDims());
    }

    /**
     * 凭证查询维度
     */
    public List<String> getVchQueryDims() {
        // Returns a copy, so changing the list does not change the context.
        return new ArrayList<>(context.getVchQueryDims());
    }

    /**
     * 查询凭证
     * <p>
     * 每个过滤条件须是单个条件（无嵌套），且其凭证维度在余额上有对应维度，才走余额汇总：
     * 条件转为余额条件（维度服务给出转换后的条件，否则按余额维度名取同一条件）；
     * 维度不在查询维度之中、或维度服务要求在凭证上再过滤的条件，作为凭证查询的附加条件。
     *
     * @param filters      凭证过滤条件
     * @param selectFields 凭证查询字段
     * @param orderBy      排序
     * @param top          最多取的凭证行数
     */
    public R query(QFilter[] filters, String selectFields, String orderBy, int top) {
        List<QFilter> balFilters = new ArrayList<>(filters.length);
        List<QFilter> extraFilters = new ArrayList<>(filters.length);
        List<String> vchQueryDims = getVchQueryDims();
        for (QFilter filter : filters) {
            // 表达式与关联条件的属性不是维度，得不到余额维度
            String balDim = filter.getNests(false).isEmpty() ? VDFFactory.getBalDim(filter.getProperty()) : null;
            if (balDim == null) {
                // The whole original filter array goes to the custom path, and any balance filters
                // built so far are dropped.
                return doCustomFilterQuery(filters, selectFields, orderBy, top);
            }
            VchDimFilterService service = VDFFactory.getVDFServiceByBalDim(balDim);
            SimpleFilter simpleFilter = new SimpleFilter(filter.getProperty(), filter.getCP(), filter.getValue());
            Optional<QFilter> balFilter = service.getBalDimFilter(context, simpleFilter);
            // Without a converted filter, the same operator and value are used under the balance
            // name, e.g. entries.currency = 1 becomes currency = 1.
            balFilters.add(balFilter.orElseGet(() -> new QFilter(balDim, filter.getCP(), filter.getValue())));
            // A filter is also kept for the voucher query when its property is not a query
            // dimension, so the balance summary alone would not enforce it, or when the service
            // asks for it.
            if (!vchQueryDims.contains(filter.getProperty()) || service.isExtFilter(vchQueryDims)) {
                extraFilters.add(filter);
            }
        }
        DataSet balDimCountDs = doBalDimSummaryQuery(balFilters, getBalQueryDims());
        // The filters are passed as a copy, so a subclass cannot change the caller's array.
        return doVchQueryWithBalDimSummary(balDimCountDs, extraFilters, Arrays.copyOf(filters, filters.length),
                selectFields, orderBy, top);
    }

    /**
     * 按余额维度汇总凭证数：列为 count 与各余额维度
     */
    protected abstract DataSet doBalDimSummaryQuery(List<QFilter> balDimFilters, List<String> balQueryDims);

    /**
     * 据余额维度的凭证数查询凭证
     */
    protected abstract R doVchQueryWithBalDimSummary(DataSet balDimCountDs, List<QFilter> extraFilters,
            QFilter[] oriFilters, String selectFields, String orderBy, int top);

    /**
     * 自定义过滤时直接查询凭证
     */
    protected abstract R doCustomFilterQuery(QFilter[] oriFilters, String selectFields, String orderBy, int top);
}
