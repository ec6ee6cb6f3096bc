/*
 * Exports the subsidiary ledger for several orgs through one processor chain. For each org that
 * qualifies, a lazy DataSet supplier is prepared. The chain converts vouchers, transforms balance
 * rows and writes Excel rows. Shared context such as org names, custom voucher fields and common
 * assist parameters is registered once. Each org is then handled in turn: export options and
 * progress are reset, processors are reset, its dataset is built and fed to the chain, and the
 * last org is marked final. getNewRowMeta and getCusVoucherFields add the configured custom
 * voucher fields to the row metadata.
 */
package kd.fi.gl.report.export;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.fi.bd.model.Context;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.export.convert.VoucherConverter;
import kd.fi.gl.report.export.processor.BalanceRowTransformer;
import kd.fi.gl.report.export.processor.BatchProcessorChain;
import kd.fi.gl.report.export.processor.ReportExcelTransformer;
import kd.fi.gl.report.subsidiary.SubsidiaryReportDatasetBuilder;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.ReportFieldSettingUtil;
import kd.fi.gl.vo.ReportFieldSettingVo;

public class ReportExporter {
    private static final Log logger = LogFactory.getLog(ReportExporter.class);


    public static Context exportSubsidiary(FilterInfo filterInfo, ReportList reportList, Long[] orgIds, ExportOption exportOption) {
        long tick = System.currentTimeMillis();
        QueryParamRpt queryParamRpt = new QueryParamRpt(filterInfo, "gl_rpt_subsidiaryledger");
        List<String> comAssistKeys = queryParamRpt.getComAssistList();
        // Voucher filters qualify each common assist key with the entries prefix, so a key k is
        // filtered as "entries.k".
        List<QFilter> voucherComAssistFilters = queryParamRpt.getComAssistFiltersForBill(key -> "entries." + key);
        Tuple<List<String>, List<QFilter>> voucherComAssist = Tuple.create(comAssistKeys, voucherComAssistFilters);
        // The set drops duplicate org ids. The loop below still walks the array, but a repeated id
        // only overwrites its own map entry, so each org is fed once.
        Set<Long> orgIdSet = Arrays.stream(orgIds).collect(Collectors.toSet());
        Map<String, Map> orgAccountbookMap = SubsidiaryReportDatasetBuilder.initOrgAccountbookMap(orgIdSet, filterInfo);
        long parentOrg = AccSysUtil.getParentOrgByChildre(Arrays.asList(orgIds));
        String accountNameField = GLUtil.getAcctNameBySysParam(parentOrg);
        //逐个组织收集dataset
        Map<Long, Supplier<DataSet>> orgExportDataSetMap = new HashMap<>(8);
        Map<Long, Long> orgCurLocal = orgAccountbookMap.get("orgCurLocal");
        for (Long orgId : orgIds) {
            AccountBookInfo accountBook = AccSysUtil.getBookFromAccSys(orgId, filterInfo.getLong("booktype"));
            // 跳过无账簿、账簿起始期间晚于结束期间或 orgCurLocal 为 0 的组织
            if (null == accountBook || accountBook.getStartPeriodId() > filterInfo.getLong("endperiod")
                || Objects.equals(orgCurLocal.get(orgId), 0L)) {
                continue;
            }
            // The query is deferred until the org's turn in the loop, so only one org's dataset is
            // built at a time.
            Supplier<DataSet> dataSetSupplier = () -> SubsidiaryReportDatasetBuilder.buildVoucherSource(filterInfo, orgId,
                exportOption, accountNameField, voucherComAssist);
            orgExportDataSetMap.put(orgId, dataSetSupplier);
        }
        //挂载processor
        int rowBatchSize = BillParamUtil.getIntegerValue("83bfebc8000017ac",
            "fi.gl.report.subsidiary.export.rowbatch.limit", 1000);
        BatchProcessorChain<SubsidiaryRow, Void> chain = new BatchProcessorChain.Builder<>(exportOption,
            new VoucherConverter(), new BalanceRowTransformer(rowBatchSize))
            .appendLast(new ReportExcelTransformer(reportList, rowBatchSize, filterInfo)).build();
        chain.initContext(filterInfo, orgIdSet, accountNameField, orgAccountbookMap);
        logger.info("subsidiary_multiorg init chain context cost:{}ms", System.currentTimeMillis() - tick);

        // One-based count of orgs processed so far, used to spot the last entry in the map.
        int seq = 1;
        Map<Long, String> orgnameMap = (Map<Long, String>) chain.getContextProp("orgnameMap");
        Iterator<Map.Entry<Long, Supplier<DataSet>>> iterator = orgExportDataSetMap.entrySet().iterator();
        //查询自定义字段
        List<ReportFieldSettingVo> cusFieldSettingVos = ReportFieldSettingUtil.getDisplayFieldConfigList("gl_rpt_subsidiaryledger");
        chain.registerContext("cusVoucherFields", cusFieldSettingVos);
        // 将公共辅助核算参数放入上下文
        chain.registerContext("comAssistKeys", comAssistKeys);
        chain.registerContext("balComAssist", Tuple.create(comAssistKeys, queryParamRpt.getComAssistFiltersForBal()));


        //按组织循环transform-transform-feed
        while (iterator.hasNext()) {
            long singleTick = System.currentTimeMillis();
            Map.Entry<Long, Supplier<DataSet>> next = iterator.next();
            Long orgId = next.getKey();

            //重置导出参数及导出进展
            exportOption.setOrgId(orgId);
            exportOption.setOrgName(orgnameMap.get(orgId));
            exportOption.setConditionOrgName(orgnameMap.get(orgId));

            // When output is not split by org, the condition shows every name from orgnameMap
            // joined by ";" with the trailing separator removed. For example, names A and B give
            // "A;B".
            if (!exportOption.isSplitByOrg()) {
                StringBuilder orgNameBuilder = new StringBuilder();
                orgnameMap.values().forEach(x -> orgNameBuilder.append(x).append(";"));
                orgNameBuilder.deleteCharAt(orgNameBuilder.length() - 1);
                exportOption.setConditionOrgName(orgNameBuilder.toString());
            }
            // Progress restarts at 0 of 100 for every org.
            Map<String, Object> progressCusData = new HashMap<>(8);
            progressCusData.put("complete", 0);
            progressCusData.put("total", 100);
            progressCusData.put("orgName", exportOption.getOrgName());
            exportOption.getExportProgress().feedbackCustData(progressCusData);
            exportOption.getExportProgress().feedbackProgress(100, 0);

            // 初始化chain
            if (seq == orgExportDataSetMap.size()) {
                chain.setFinalDataSetFlag(true);
            }
            // Clears per-org processor state so nothing carries over from the previous org.
            chain.getProcessors().forEach(processor -> processor.reset());
            DataSet dataSet = next.getValue().get();
            logger.info("subsidiary_multiorg export init dataSet.orgId:{} cost:{}ms", orgId,
                System.currentTimeMillis() - singleTick);

            // 获取rowMeta并加入自定义字段
            RowMeta cachedRowMeta = (RowMeta) chain.getContextProp("rowMeta");
            // Row metadata comes from the first fed org's dataset, extended with the custom
            // fields. Later orgs reuse whatever rowMeta the context already holds.
            if (Objects.isNull(cachedRowMeta)) {
                RowMeta rowMeta = dataSet.getRowMeta();
                rowMeta = getNewRowMeta(cusFieldSettingVos, rowMeta);
                chain.registerRowMeta(rowMeta);
            }
            chain.feed(dataSet);
            logger.info("subsidiary_multiorg export feed finished.orgId:{} cost:{}ms", orgId,
                System.currentTimeMillis() - singleTick);
            seq++;
        }
        logger.info("subsidiary_multiorg export total cost:{}ms", System.currentTimeMillis() - tick);
        // Gives the caller the chain context that was filled in while the orgs were fed.
        return chain.getContext();
    }

    /**
     * Returns the given metadata unchanged when no custom fields are configured. Otherwise the
     * LinkedHashSet keeps the original fields first and appends custom ones, dropping any that
     * Field equality treats as duplicates.
     */
    public static RowMeta getNewRowMeta(List<ReportFieldSettingVo> cusFieldSettingVos, RowMeta rowMeta) {

        if (cusFieldSettingVos.isEmpty()) {
            return rowMeta;
        }
        Set<Field> fieldList = new LinkedHashSet<>();

        Field[] fields = rowMeta.getFields();
        fieldList.addAll(Arrays.asList(fields));
        fieldList.addAll(getCusVoucherFields(cusFieldSettingVos));
        rowMeta = new RowMeta(fieldList.toArray(new Field[0]));
        return rowMeta;
    }

    /**
     * For each configured field, in configuration order, finds the gl_voucher property with the
     * same key. Amount properties map to BigDecimalType, date-time properties to DateType and
     * everything else to StringType. Configured names with no matching voucher field add nothing.
     */
    public static List<Field> getCusVoucherFields(List<ReportFieldSettingVo> cusFieldSettingVos) {
        if (cusFieldSettingVos.isEmpty()) {
            return Collections.emptyList();
        }
        List<Field> fieldList = new LinkedList<>();
        MainEntityType voucherEntity = EntityMetadataCache.getDataEntityType("gl_voucher");
        for (ReportFieldSettingVo cusFieldSettingVo : cusFieldSettingVos) {
            // Scans all voucher fields for every configured entry. Map keys are unique, so each
            // entry matches at most once.
            for (Map.Entry<String, IDataEntityProperty> propMap : voucherEntity.getAllFields().entrySet()) {
                if (Objects.equals(cusFieldSettingVo.getField(), propMap.getKey())) {
                    IDataEntityProperty entityProperty = propMap.getValue();
                    DataType dataType = DataType.StringType;
                    if (entityProperty instanceof AmountProp) {
                        dataType = DataType.BigDecimalType;
                    } else if (entityProperty instanceof DateTimeProp) {
                        dataType = DataType.DateType;
                    }
                    fieldList.add(new Field(cusFieldSettingVo.getField(), dataType));
                }
            }
        }
        return fieldList;
    }

}
