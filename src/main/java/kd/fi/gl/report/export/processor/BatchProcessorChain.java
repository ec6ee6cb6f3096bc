/*
 * The chain of a report export: each row of a data set fed to it is turned into an item by the
 * converter, and the items go through the transformers in batches of the first one's size, each
 * transformer's output being the next one's input. The context is shared by the converter and the
 * transformers (row meta, lookup maps, the rows carried from batch to batch); the flag of the final
 * data set tells the last transformer that the export ends with the data set being fed.
 */
package kd.fi.gl.report.export.processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.bd.model.Context;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.ReportUtils;
import kd.fi.gl.report.export.ExportOption;
import kd.fi.gl.report.export.constant.ContextKey;
import kd.fi.gl.report.export.convert.IDatasetRowTypeConverter;
import kd.fi.gl.report.subsidiary.SubsidiaryReportDatasetBuilder;
import kd.fi.gl.util.SubsiDiaryHelper;

/**
 * 批处理链
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BatchProcessorChain<I, O> {

    private final ExportOption exportOption;
    private final IDatasetRowTypeConverter<I> converter;
    private final List<AbstractBatchTransformer> processors = new ArrayList<>();
    private final Map<String, Object> context = new HashMap<>();
    private boolean finalDataSetFlag;

    private BatchProcessorChain(Builder<I, O> builder) {
        this.exportOption = builder.exportOption;
        this.converter = builder.converter;
        this.processors.addAll(builder.processors);
        this.processors.forEach(processor -> processor.setOwnedChain(this));
    }

    /**
     * The subsidiary ledger of the orgs (no dimensions): its query, its periods, accounts, voucher
     * types, orgs' local currencies and book start periods, and the titles of its total rows.
     */
    public void initContext(FilterInfo filterInfo, Set<Long> orgs, String accountNameField,
            Map<String, Map> orgAccountbookMap) {
        QueryParamRpt qpRpt = new QueryParamRpt(filterInfo, "gl_rpt_subsidiaryledger");
        qpRpt.setMasterIdSet(SubsiDiaryHelper.getAcctMasterIdsForAux(filterInfo, new ArrayList<>(orgs),
            qpRpt.getAccountTable(), qpRpt.getEndPeriod()));
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filterInfo);
        Map<String, Object> custom = param.getCustomParam();
        custom.put("queryParamRpt", qpRpt);
        custom.put(ContextKey.ORG_CURLOCAL_MAP, orgAccountbookMap.get("orgCurLocal"));
        custom.put(ContextKey.ORG_BOOKSTARTPERIOD_MAP, orgAccountbookMap.get("orgBookStartPeriod"));
        custom.put(ContextKey.VOUCHERTYPE_MAP, SubsidiaryReportDatasetBuilder.initVoucherTypeMap());
        custom.put("acctMID2IDMap", SubsidiaryReportDatasetBuilder.initAcctMID2IDMap(qpRpt));
        custom.put("acctID2MIDMap", SubsidiaryReportDatasetBuilder.initAcctID2MIDMap(qpRpt));
        custom.put(ContextKey.PERIOD_MAP, SubsidiaryReportDatasetBuilder.initPeriodMap(filterInfo));
        custom.put(ContextKey.FLEX_FIELD_NAMES, Collections.emptyList());
        custom.put(ContextKey.BIND_DESCASSGRP, ReportUtils.isBindDescAssgrp(new ArrayList<>(orgs), qpRpt.getAccountTable()));
        custom.put(ContextKey.BEGIN_VOUCHER_DESC, ResManager.loadKDString("期初余额", "ReportRowType_0", "fi-gl-common", new Object[0]));
        custom.put(ContextKey.PERIOD_VOUCHER_DESC, ResManager.loadKDString("本期合计", "ReportRowType_2", "fi-gl-common", new Object[0]));
        custom.put(ContextKey.YEAR_VOUCHER_DESC, ResManager.loadKDString("本年累计", "ReportRowType_3", "fi-gl-common", new Object[0]));
        registerContext(ContextKey.REPORT_QUERY_PARAM, param);
        registerContext(ContextKey.FILTER_INFO, filterInfo);
        registerContext(ContextKey.ACCOUNT_NAME_FIELD, accountNameField);
        registerContext(ContextKey.ORGNAME_MAP, SubsidiaryReportDatasetBuilder.initOrgnameMap(orgs));
    }

    public void registerContext(String key, Object value) {
        context.put(key, value);
    }

    public Object getContextProp(String key) {
        return context.get(key);
    }

    public void registerRowMeta(RowMeta rowMeta) {
        registerContext(ContextKey.ROW_META, rowMeta);
    }

    public List<AbstractBatchTransformer> getProcessors() {
        return processors;
    }

    public ExportOption getExportOption() {
        return exportOption;
    }

    public void setFinalDataSetFlag(boolean finalDataSetFlag) {
        this.finalDataSetFlag = finalDataSetFlag;
    }

    public boolean isFinalDataSetFlag() {
        return finalDataSetFlag;
    }

    /**
     * Every row of the data set through the converter, then batch by batch through the transformers;
     * a data set without rows goes through them as one empty batch, so that what the transformers
     * carry (the opening rows of groups without vouchers, the file of the final data set) is written.
     */
    public void feed(DataSet dataSet) {
        int batchSize = processors.get(0).getBatchSize();
        Context chainContext = getContext();
        List<I> batch = new ArrayList<>(batchSize);
        boolean last = !dataSet.hasNext();
        while (!last) {
            batch.add(converter.convertTo(chainContext, dataSet.next()));
            last = !dataSet.hasNext();
            if (batch.size() >= batchSize && !last) {
                push(batch, false);
                batch = new ArrayList<>(batchSize);
            }
        }
        push(batch, true);
    }

    private void push(List<I> batch, boolean last) {
        List items = batch;
        for (AbstractBatchTransformer processor : processors) {
            items = processor.transform(items, last);
        }
    }

    public Context getContext() {
        return new Context(context);
    }

    public static class Builder<I, O> {

        private final ExportOption exportOption;
        private final IDatasetRowTypeConverter<I> converter;
        private final List<AbstractBatchTransformer> processors = new ArrayList<>();

        public Builder(ExportOption exportOption, IDatasetRowTypeConverter<I> converter,
                AbstractBatchTransformer<I, ?> first) {
            this.exportOption = exportOption;
            this.converter = converter;
            processors.add(first);
        }

        /** The chain's output becomes the output of this last transformer. */
        public <T> Builder<I, T> appendLast(AbstractBatchTransformer<?, T> transformer) {
            processors.add(transformer);
            return (Builder<I, T>) this;
        }

        public BatchProcessorChain<I, O> build() {
            return new BatchProcessorChain<>(this);
        }
    }
}
