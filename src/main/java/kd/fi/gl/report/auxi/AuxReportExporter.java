/*
 * Exports the auxiliary-dimension subsidiary ledger one org at a time, in batches. Voucher detail
 * datasets and accumulated opening-balance rows go through a BatchProcessorChain that ends in an
 * Excel transformer. registerReportQueryParam must run first: it stores the shared state that
 * every later method reads in the query param's custom map, including assval aliases, flex maps,
 * account and period maps, row meta and titles. For each org, getAuxExportBatch folds the balance
 * rows from queryBatchBy into dimension-value groups with voucher counts, getAuxBatchPartition
 * packs those groups into number-ordered batches, and generateAuxDataSet queries vouchers and
 * opening balances per batch. Other helpers open the export-all form and rebuild datasets from
 * SubsidiaryRow lists.
 */
package kd.fi.gl.report.auxi;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.bd.business.vo.AssistFilterEntry;
import kd.fi.bd.business.vo.FlexDynamicOrmVO;
import kd.fi.bd.enums.OrmJoinType;
import kd.fi.bd.model.Context;
import kd.fi.bd.service.balance.VoucherQueryHint;
import kd.fi.bd.service.balance.VoucherQueryUtils;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.FlexDynamicOrmBuildHelper;
import kd.fi.bd.util.FlexUtils;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.cache.CacheHelper;
import kd.fi.gl.cache.CacheModule;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.configuration.ReportConfiguration;
import kd.fi.gl.enums.AssistBalBatchQueryType;
import kd.fi.gl.enums.basedata.AssistValueType;
import kd.fi.gl.interfaces.service.voucher.IVoucherBizDateService;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.ReportBalanceUtil;
import kd.fi.gl.report.ReportUtils;
import kd.fi.gl.report.export.ExportOption;
import kd.fi.gl.report.export.convert.AuxPeriodBeginConverter;
import kd.fi.gl.report.export.convert.AuxVoucherConverter;
import kd.fi.gl.report.export.convert.IDatasetRowTypeConverter;
import kd.fi.gl.report.export.processor.AuxRowTransformer;
import kd.fi.gl.report.export.processor.BatchProcessorChain;
import kd.fi.gl.report.export.processor.ReportExcelTransformer;
import kd.fi.gl.report.subsidiary.BalanceGroupRow;
import kd.fi.gl.report.subsidiary.SubsidiaryAccount;
import kd.fi.gl.report.subsidiary.SubsidiaryColIndex;
import kd.fi.gl.report.subsidiary.SubsidiaryPeriod;
import kd.fi.gl.report.subsidiary.SubsidiaryReportDatasetBuilder;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.GzipBase64Serializer;
import kd.fi.gl.util.SubsiDiaryHelper;

/**
 * 新辅助账明细账导出使用
 *
 */
@SuppressWarnings({"unused", "rawtypes", "unchecked"})
public class AuxReportExporter {
    private static final Log logger = LogFactory.getLog(AuxReportExporter.class);
    // Voucher sort order used when the query has no original-currency columns: account number,
    // period, booked date, voucher type number, bill number, then entry sequence.
    private static final String ORDER_FIELDS = "entries.account.number,period,bookeddate,vouchertype.number,billno,entries.seq";
    // Same order with the entry currency inserted right after the account number, chosen when
    // qpRpt.isQueryCurrency() so that rows of one account stay grouped per currency.
    private static final String ORDER_FIELDS_CURRENCY = "entries.account.number,entries.currency,period,bookeddate,vouchertype.number,billno,entries.seq";

    /**
     * 辅助明细账分批导出
     *
     * @param filterInfo 过滤面板信息
     * @param reportList 报表控件
     * @param exportOption 导出参数
     */
    public static Context exportAuxSubledger(FilterInfo filterInfo, ReportList reportList, ExportOption exportOption) {
        // Drives the whole export and returns the chain's context. Orgs are processed in ascending
        // id order, and for each org the balance table decides whether its data is fed as one org
        // batch or split into dimension-group batches. Every feed is preceded by a processor
        // reset. The final-dataset flag is raised only on the last feed of the last org.
        long tick = System.currentTimeMillis();
        ReportQueryParam reportQueryParam = new ReportQueryParam();
        // entityId must be in the custom map before registerReportQueryParam runs, because that
        // method reads it to build the MulOrgQPRpt, which is then read back from the same map
        // below.
        reportQueryParam.getCustomParam().put("entityId", exportOption.getEntityID());
        reportQueryParam.setFilter(filterInfo);
        registerReportQueryParam(reportQueryParam);
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");

        // Rows per processing batch for the row transformer and the Excel writer, read from a bill
        // parameter with 2000 as the default.
        int rowBatchSize = BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.report.newauxsubledger.export.rowbatch.limit", 2000);
        BatchProcessorChain<SubsidiaryRow, Void> chain = new BatchProcessorChain.Builder<>(exportOption,
                new AuxVoucherConverter(),
                new AuxRowTransformer(rowBatchSize)).appendLast(new ReportExcelTransformer(reportList, rowBatchSize, filterInfo)).build();

        // rowMeta is the voucher column layout plus namectrldate, built by
        // registerReportQueryParam; it also shapes the placeholder dataset fed when an org has no
        // vouchers.
        RowMeta rowMeta = (RowMeta) reportQueryParam.getCustomParam().get("rowMeta");
        chain.registerRowMeta(rowMeta);
        chain.registerContext("reportQueryParam", reportQueryParam);

        // 组织排序
        TreeSet<Long> orderOrgSet = new TreeSet<>(qpRpt.getAllEntityOrgSet());
        // 组织名称
        Map<Long, String> orgnameMap = SubsidiaryReportDatasetBuilder.initOrgnameMap(orderOrgSet);
        // 1-based position of the current org in orderOrgSet, compared with the set size to detect
        // the last org.
        int orgCount = 1;

        List<FilterItemInfo> filterItemInfos = filterInfo.getFlexFilterItems();
        // Maps each dimension property name to its selected values from the filter panel, in panel
        // order, and is used to restrict the balance query for each org.
        Map<String, Set<Object>> initFlexValueMap = new LinkedHashMap<>(filterItemInfos.size());
        filterItemInfos.stream().forEach(x -> {
            Set<Object> set = initFlexValueMap.put(x.getPropName(), (Set<Object>)x.getValue());
        });

        for (Long orgId : orderOrgSet) {
            long singleTick = System.currentTimeMillis();
            initExportOption(exportOption, orgId, orgnameMap.get(orgId));

            // 缓存账簿科目信息
            String orgAccountCacheKey = String.format("accountCache_%s", orgId);
            String orgAccountMasterIdCacheKey = String.format("accountMasterIdCache_%s", orgId);
            // Clears any account sets cached under this org's keys so the ids are recomputed for
            // this run; generateAuxDataSet refills the accountCache_ key lazily on its first
            // batch.
            reportQueryParam.getCustomParam().remove(orgAccountCacheKey);
            reportQueryParam.getCustomParam().remove(orgAccountMasterIdCacheKey);
            // Account master ids for the org, used as the balance query filter and also kept in
            // the custom map under accountMasterIdCache_<orgId>.
            Object[] accountMasterIds = SubsiDiaryHelper.getAcctMasterIds(qpRpt.getFilterInfo(), orgId);
            reportQueryParam.getCustomParam().put(orgAccountMasterIdCacheKey, accountMasterIds);
            DataSet orgGroupDataSet = queryBatchBy(qpRpt, initFlexValueMap, orgId, accountMasterIds);

            // Folds the balance rows into groups and sums their in-range voucher counts; the
            // returned batch decides which branch below runs.
            AuxExportBatch auxExportBatch = getAuxExportBatch(orgId, reportQueryParam, orgGroupDataSet);
            if (auxExportBatch.isOrgBatch()) {
                logger.info("auxsubledger export by orgBatch orgId:{}", orgId);
                // 按组织分批
                BalanceGroupRow balanceGroupRow = new BalanceGroupRow();
                balanceGroupRow.setOrgId(orgId);
                // With queryByOnce true, the single group row carries only the org id.
                // generateAuxDataSet then filters by the panel's dimension values instead of
                // per-group values, so the whole org comes back as one dataset capped by the
                // export total limit.
                Tuple<DataSet, List<SubsidiaryRow>> groupTuple = generateAuxDataSet(reportQueryParam, Collections.singletonList(balanceGroupRow), exportOption.getTotalLimit(), true);
                DataSet dataSet = groupTuple.item1;
                // Opening rows accumulate in the chain context across every batch and org: each
                // call appends its new rows to the list already registered, or registers the new
                // list when none exists yet.
                List<SubsidiaryRow> beginList = (List<SubsidiaryRow>) chain.getContextProp("beginList");
                if (CollectionUtils.isNotEmpty(beginList)) {
                    beginList.addAll(groupTuple.item2);
                } else {
                    beginList = groupTuple.item2;
                }
                chain.registerContext("beginList", beginList);

                if (orgCount == orderOrgSet.size()) {
                    // Tells the chain this is the last dataset of the export; it is set only when
                    // the current org is the last one in orderOrgSet.
                    chain.setFinalDataSetFlag(true);
                }
                // 重置
                chain.getProcessors().forEach(processor -> processor.reset());
                // When no voucher falls inside the query periods, a placeholder dataset on rowMeta
                // is fed instead, so the chain still runs once for this org with its opening rows
                // available in context.
                if (auxExportBatch.getVoucherTotalCount() == 0) {
                    DataSet emptyVoucherDataSet = generateEmptyVoucherDataSet(rowMeta);
                    chain.feed(emptyVoucherDataSet);
                } else {
                    chain.feed(dataSet);
                }
            } else {
                logger.info("auxsubledger export by groupBatch orgId:{}", orgId);
                // 按小组分批
                List<List<BalanceGroupRow>> batchPartition = getAuxBatchPartition(auxExportBatch);
                for (int i = 0; i < batchPartition.size(); i++) {
                    List<BalanceGroupRow> balGroupList = batchPartition.get(i);
                    Tuple<DataSet, List<SubsidiaryRow>> groupTuple = generateAuxDataSet(reportQueryParam, balGroupList, exportOption.getTotalLimit(), false);
                    DataSet dataSet = groupTuple.item1;
                    List<SubsidiaryRow> beginList = (List<SubsidiaryRow>) chain.getContextProp("beginList");

                    if (CollectionUtils.isNotEmpty(beginList)) {
                        beginList.addAll(groupTuple.item2);
                    } else {
                        beginList = groupTuple.item2;
                    }
                    chain.registerContext("beginList", beginList);

                    // The final flag is set only for the last batch of the last org; earlier
                    // batches of the same org leave it unset.
                    if (orgCount == orderOrgSet.size() && i == batchPartition.size() - 1) {
                        chain.setFinalDataSetFlag(true);
                    }
                    // 重置
                    chain.getProcessors().forEach(processor -> processor.reset());
                    // 导出数据为空,手动传输空结果集
                    if (auxExportBatch.getVoucherTotalCount() == 0) {
                        // The check uses the org-wide voucher total, so when that total is zero
                        // every batch of this org feeds a placeholder instead of its queried
                        // dataset.
                        DataSet emptyVoucherDataSet = generateEmptyVoucherDataSet(rowMeta);
                        chain.feed(emptyVoucherDataSet);
                    } else {
                        chain.feed(dataSet);
                    }
                }
            }
            orgCount++;
            logger.info("auxsubledger export feed finished.orgId:{} cost:{}ms", orgId, System.currentTimeMillis() - singleTick);
        }
        logger.info("auxsubledger export total cost:{}ms", System.currentTimeMillis() - tick);
        // The returned context includes the registered reportQueryParam and the accumulated
        // beginList.
        return chain.getContext();
    }

    private static DataSet generateEmptyVoucherDataSet(RowMeta rowMeta) {
        // Builds a dataset from a single zero-length value array on the given row meta; it is the
        // feed used when an org has no in-range vouchers.
        List<Object[]> detailDataList = Collections.singletonList(new Object[0]);
        DataSet emptyVoucherDataSet = Algo.create(AuxReportExporter.class.getName() + "#generateEmptyVoucherDataSet")
                .createDataSet(detailDataList.iterator(), rowMeta);
        return emptyVoucherDataSet;
    }

    // Reads one org's balance rows and groups them by the joined values of the assval columns.
    // Each distinct key becomes one BalanceGroupRow holding the org, the alias-to-value tuples and
    // the voucher count from rows whose period lies between the start and end periods. Rows
    // outside that range still create the group but add no count. The method also gathers the
    // non-text ids per dimension for number lookup and flags whether any row had an empty
    // dimension.
    public static AuxExportBatch getAuxExportBatch(Long orgId, ReportQueryParam reportQueryParam, DataSet queryBatchDataSet) {
        long tick = System.currentTimeMillis();
        // 核算项目
        List<AssistFilterEntry> assistFilterEntries = (List<AssistFilterEntry>) reportQueryParam.getCustomParam().get("assistFilterEntries");
        // 用于分组查询余额,比如assval,assval1
        List<String> flexFieldNames = (List<String>) reportQueryParam.getCustomParam().get("flexFieldNames");
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        Map<String, BalanceGroupRow> balanceGroups = new HashMap<>(1024);
        // One id set per dimension, index-aligned with assistFilterEntries and flexFieldNames.
        List<Set<Long>> assistIds = new ArrayList<>(assistFilterEntries.size());
        assistFilterEntries.stream().forEach(x -> assistIds.add(new HashSet<>(assistFilterEntries.size())));
        boolean hasEmptyGroup = false;
        int voucherTotalCount = 0;
        while (queryBatchDataSet.hasNext()) {
            Row row = queryBatchDataSet.next();
            // Values are taken in alias order (assval, then assval1, and so on), so the key and
            // tuples follow the same order as flexFieldNames.
            List<Object> assistValue = flexFieldNames.stream().map(x -> row.get(x)).collect(Collectors.toList());
            // A value counts as empty when it is null or a Long zero. Such rows are left out of
            // grouping and only set hasEmptyGroup, which later adds a separate batch for them.
            boolean currHasEmptyValue = assistValue.stream().anyMatch(x -> Objects.isNull(x) || x instanceof Long && ((Long) x).longValue() == 0);
            if (currHasEmptyValue) {
                hasEmptyGroup = true;
                continue;
            }
            // Key example: values 101 and 202 give "101_202". filterValue rebuilds keys with the
            // same joiner, so the format must stay identical in both places.
            String groupKey = Joiner.on("_").useForNull("_").join(assistValue);
            long periodId = row.getLong("period");
            int count = row.getInteger("count");
            if (!balanceGroups.containsKey(groupKey)) {
                BalanceGroupRow auxBatchRow = new BalanceGroupRow();
                auxBatchRow.setOrgId(orgId);
                Tuple<String, Object>[] flexTuple = new Tuple[flexFieldNames.size()];
                for (int i = 0; i < assistFilterEntries.size(); i++) {
                    flexTuple[i] = Tuple.create(flexFieldNames.get(i), assistValue.get(i));
                    AssistFilterEntry assistFilterEntry = assistFilterEntries.get(i);
                    // Manual text values are not ids, so they are kept only in the tuple and are
                    // not collected for the number query.
                    if (!AssistValueType.isManualTxt(assistFilterEntry.getFlexProperty().getValueType())) {
                        Set<Long> idSet = assistIds.get(i);
                        idSet.add((Long) assistValue.get(i));
                    }
                }
                // 当期加上凭证数量
                if (qpRpt.getStartPeriod() <= periodId && periodId <= qpRpt.getEndPeriod()) {
                    auxBatchRow.setCount(count);
                    voucherTotalCount += count;
                }
                auxBatchRow.setFlexTuple(flexTuple);
                auxBatchRow.setGroupKey(groupKey);
                balanceGroups.put(groupKey, auxBatchRow);
            } else {
                // 当期加上凭证数量
                if (qpRpt.getStartPeriod() <= periodId && periodId <= qpRpt.getEndPeriod()) {
                    BalanceGroupRow auxBatchRow = balanceGroups.get(groupKey);
                    auxBatchRow.setCount(auxBatchRow.getCount() + count);
                    voucherTotalCount += count;
                }
            }
        }
        // Groups are copied into a HashSet, so their order here has no meaning;
        // getAuxBatchPartition sorts them.
        AuxExportBatch auxExportBatch = new AuxExportBatch(orgId, new HashSet<>(balanceGroups.values()),
                assistIds, assistFilterEntries, hasEmptyGroup, voucherTotalCount);
        logger.info("auxsubledger_export auxExportBatch org: {}, cost: {}ms,balanceGroups.size: {},voucherTotalCount: {}", orgId, (System.currentTimeMillis() - tick), balanceGroups.size(), voucherTotalCount);
        return auxExportBatch;
    }

    /**
     * 返回分组分好的BalanceGroupRow列表
     * 排序(按核算项目代码)->累计->分组
     *
     * @param auxExportBatch
     * @return
     */
    public static List<List<BalanceGroupRow>> getAuxBatchPartition(AuxExportBatch auxExportBatch) {
        // Orders the org's groups by assistant number key, then packs them into batches whose
        // summed voucher counts stay near the configured size. Trace with size 100000 and sorted
        // counts 60000, 50000, 120000, 10000: the first two share a batch (110000, because the
        // limit is checked before adding). The third flushes that batch and goes alone as an
        // oversized batch. The last forms a final batch. The result is [[g1,g2],[g3],[g4]].
        long tick = System.currentTimeMillis();
        // 按核算项代码排序
        List<BalanceGroupRow> sortedGroupRows = new ArrayList<>(auxExportBatch.getBalanceGroupRows());
        // Number maps per dimension, index-aligned with each group's flex tuple; text dimensions
        // get an empty map.
        List<Map<Long, String>> entityNumbers = getAssistNumbers(auxExportBatch.getAssistFilterEntries(), auxExportBatch.getAssistIds());
        sortedGroupRows.forEach(row -> {
            List<Object> groupNumberKeys = new ArrayList<>(8);
            Tuple<String, Object>[] flexTuple = row.getFlexTuple();
            for (int i = 0; i < flexTuple.length; i++) {
                Map<Long, String> entityNumberMap = entityNumbers.get(i);
                // Uses the assistant number when one is found, otherwise the raw value; the raw
                // value is used for text dimensions and for ids with no number row.
                groupNumberKeys.add(entityNumberMap.get(flexTuple[i].item2) == null ? flexTuple[i].item2 : entityNumberMap.get(flexTuple[i].item2));
            }
            row.setGroupNumberKey(Joiner.on("_").useForNull("_").join(groupNumberKeys));
        });
        // Sorting on the number key keeps batch order aligned with the number-based row order that
        // orderByAssistNumber gives within each batch.
        sortedGroupRows =
        sortedGroupRows.stream().sorted(Comparator.comparing(BalanceGroupRow::getGroupNumberKey)).collect(Collectors.toList());

        // The limit applies both to the running voucher count and to the number of groups in one
        // batch; it defaults to 100000.
        int batchSize = BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.report.newauxsubledger.export.batchsize", 100000);
        int count = 0;
        List<List<BalanceGroupRow>> batchPartition = new ArrayList<>(1024);
        List<BalanceGroupRow> tmpPartition = new ArrayList<>(1024);
        for (BalanceGroupRow groupRow : sortedGroupRows) {
            // count >= batchSize时需要提前形成批次
            // tmpPartition.size() >= batchSize时同样形成批次
            if (count >= batchSize || tmpPartition.size() >= batchSize) {
                logger.info("auxsubledger_export getAuxBatchPartition org: {},count: {},tmpPartition.size: {}", auxExportBatch.getOrg(), count, tmpPartition.size());
                if (DebugTrace.enable()) {
                    logger.info("auxsubledger_export getAuxBatchPartition org: {},tmpPartition: {}", auxExportBatch.getOrg(), tmpPartition);
                }
                // Adds a copy because tmpPartition is cleared and reused for the next batch.
                batchPartition.add(new ArrayList<>(tmpPartition));
                tmpPartition.clear();
                count = 0;
            }
            // 凭证数量超过批次大小时
            if (groupRow.getCount() >= batchSize) {
                // 超大批次处理前,先把tmpPartition中的批次先排掉
                if (CollectionUtils.isNotEmpty(tmpPartition)) {
                    logger.info("auxsubledger_export getAuxBatchPartition org: {},count: {},tmpPartition.size: {}", auxExportBatch.getOrg(), count, tmpPartition.size());
                    if (DebugTrace.enable()) {
                        logger.info("auxsubledger_export getAuxBatchPartition org: {},tmpPartition: {}", auxExportBatch.getOrg(), tmpPartition);
                    }
                    batchPartition.add(new ArrayList<>(tmpPartition));
                    tmpPartition.clear();
                    count = 0;
                }
                // A group whose own count reaches the batch size never shares a batch: the pending
                // batch is flushed first, then this group is added alone as a singleton list.
                batchPartition.add(Collections.singletonList(groupRow));
                logger.info("auxsubledger_export getAuxBatchPartition org: {},count: {},bigBatch groupRow: {}", auxExportBatch.getOrg(), groupRow.getCount(), groupRow);
            } else {
                // count tracks the vouchers in tmpPartition and resets to zero whenever a batch is
                // flushed.
                count += groupRow.getCount();
                tmpPartition.add(groupRow);
            }
        }
        // Flushes the remaining groups, so groups left below the limit when the loop ends are not
        // lost.
        if (!tmpPartition.isEmpty()) {
            logger.info("auxsubledger_export getAuxBatchPartition org: {},count: {},tmpPartition.size: {}", auxExportBatch.getOrg(), count, tmpPartition.size());
            if (DebugTrace.enable()) {
                logger.info("auxsubledger_export getAuxBatchPartition org: {},tmpPartition: {}", auxExportBatch.getOrg(), tmpPartition);
            }
            batchPartition.add(new ArrayList<>(tmpPartition));
            tmpPartition.clear();
        }

        // 有核算维度缺少值,无法按维度分组查询期初

        if (auxExportBatch.isHasEmptyGroup()) {
            // The extra batch has only the org id and no flex tuple, so generateAuxDataSet keeps
            // only rows with an empty dimension value through filterEmpty. It always comes after
            // all value batches.
            BalanceGroupRow emptyBatchRow = new BalanceGroupRow();
            emptyBatchRow.setOrgId(auxExportBatch.getOrg());
            // 期初数据后续处理
            batchPartition = new ArrayList<>(batchPartition);
            batchPartition.add(Collections.singletonList(emptyBatchRow));
        }

        logger.info("auxsubledger_export getAuxBatchPartition org: {},cost:{}ms", auxExportBatch.getOrg(), System.currentTimeMillis() - tick);
        return batchPartition;
    }

    // Points the export option at the current org and resets the progress feedback to 0 of 100,
    // passing the org name as custom data, before that org's data is fed.
    private static void initExportOption(ExportOption exportOption, Long orgId, String orgName) {
        exportOption.setOrgId(orgId);
        exportOption.setOrgName(orgName);
        exportOption.setConditionOrgName(orgName);
        Map<String, Object> progressCusData = new HashMap<>(8);
        progressCusData.put("complete", 0);
        progressCusData.put("total", 100);
        progressCusData.put("orgName", exportOption.getOrgName());
        exportOption.getExportProgress().feedbackCustData(progressCusData);
        exportOption.getExportProgress().feedbackProgress(100, 0);
    }

    /**
     * 根据BalanceGroupRow组查询凭证
     *
     * @param reportQueryParam
     * @param balGroupList
     * @param limit
     * @return
     */
    public static Tuple<DataSet, List<SubsidiaryRow>> generateAuxDataSet(ReportQueryParam reportQueryParam, List<BalanceGroupRow> balGroupList, int limit, boolean queryByOnce) {
        // 组下没有数据
        if (balGroupList.isEmpty()) {
            // An empty batch returns an empty dataset and no opening rows without running any
            // query.
            return Tuple.create(GLUtil.getEmptyDS(AuxReportExporter.class), Collections.emptyList());
        }

        // The first group supplies the org id for the whole batch; every group built by
        // getAuxExportBatch carries the same org. Voucher filters combine org, cached account ids,
        // optional currency, book type, bill status, period range and the common gl_voucher
        // filter; the dimension filters are added after enhancement.
        BalanceGroupRow groupFilter = balGroupList.get(0);
        long tick = System.currentTimeMillis();
        QueryParamRpt qpRpt = (QueryParamRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "=", groupFilter.getOrgId()));
        // Account ids are computed once per org and kept in the custom map, so later batches of
        // the same org reuse them.
        String orgAccountCacheKey = String.format("accountCache_%s", groupFilter.getOrgId());
        Set<Long> accountIds = (Set<Long>) reportQueryParam.getCustomParam().get(orgAccountCacheKey);
        if (Objects.isNull(accountIds)) {
            accountIds = SubsiDiaryHelper.getAcctIdsForAux(reportQueryParam.getFilter(), Collections.singletonList(groupFilter.getOrgId()), qpRpt.getAccountTable(), qpRpt.getEndPeriod());
            reportQueryParam.getCustomParam().put(orgAccountCacheKey, accountIds);
        }
        QFilter accountQF = new QFilter("entries.account", "in", accountIds);
        filters.add(accountQF);
        // A currency equality filter applies only when neither the syn-currency nor the
        // all-currency option is set.
        if (!qpRpt.isSynCurrency() && !qpRpt.isAllCurrency()) {
            filters.add(new QFilter("entries.currency", "=", qpRpt.getCurrency()));
        }
        filters.add(new QFilter("booktype", "=", qpRpt.getBookType()));
        filters.add(new QFilter("billstatus", "in", new String[]{"B", "C"}));
        filters.add(new QFilter("period", ">=", qpRpt.getStartPeriod()));
        filters.add(new QFilter("period", "<=", qpRpt.getEndPeriod()));

        //commfilter
        QFilter commonFilter = reportQueryParam.getFilter().getCommFilter("gl_voucher");
        if (commonFilter != null) {
            filters.add(commonFilter);
        }

        List<String> queryFields = new ArrayList<>(16);
        queryFields.add("id voucherid");
        queryFields.add("billno");
        queryFields.add("vouchertype");
        queryFields.add("vouchertype.number");
        queryFields.add("bookeddate");
        queryFields.add("bizdate");
        queryFields.add("org");
        // String.join builds aliased selections such as "entries.id fentryid"; the alias is the
        // column name the dataset and later processors read.
        queryFields.add(String.join("", "entries", ".", "id", " ", "fentryid"));
        queryFields.add(String.join("", "entries", ".", "edescription", " ", "desc"));
        queryFields.add(String.join("", "entries", ".", "account", " ", "account"));
        queryFields.add("entries.account.number accountnumber");
        queryFields.add(String.join("", "entries", ".", "debitlocal", " ", "debitlocal"));
        queryFields.add(String.join("", "entries", ".", "creditlocal", " ", "creditlocal"));
        queryFields.add(String.join("", "entries", ".", "entrydc", " ", "entrydc"));
        queryFields.add(String.join("", "entries", ".", "seq", " ", "accountseq"));
        queryFields.add(String.join("", "entries", ".", "localrate", " ", "localrate"));
        // 原币
        if (qpRpt.isQueryCurrency()) {
            // Original-currency columns are selected only when the report queries by currency; the
            // currency order fields and the extra sort key depend on the same flag.
            queryFields.add(String.join("", "entries", ".", "currency", " ", "currency"));
            queryFields.add(String.join("", "entries", ".", "debitori", " ", "debitfor"));
            queryFields.add(String.join("", "entries", ".", "creditori", " ", "creditfor"));

        }
        if (qpRpt.isShowQty()) {
            queryFields.add(String.join("", "entries", ".", "measureunit", " ", "measureunit"));
            // The single entries.quantity field is selected twice, once as creditqty and once as
            // debitqty.
            queryFields.add(String.join("", "entries", ".", "quantity", " ", "creditqty"));
            queryFields.add(String.join("", "entries", ".", "quantity", " ", "debitqty"));
        }

        queryFields.add("period");
        // Read from the entry stored by registerReportQueryParam; the unboxing cast fails if that
        // registration did not run.
        boolean bindDescAssgrp = (boolean) reportQueryParam.getCustomParam().get("bindDescAssgrp");
        if (bindDescAssgrp) {
            queryFields.add(String.join("", "entries", ".", "descassgrp", " ", "descassgrp"));
            queryFields.add(String.join("", "entries", ".", "descflexes", " ", "descflexes"));
        }

        // The entry business date column is added only when that service reports it enabled.
        if (GLServiceFactory.getService(IVoucherBizDateService.class).isEntryBizDateEnabled()) {
            queryFields.add(String.join("", "entries", ".", "ebizdate", " ", "ebizdate"));
        }

        // try to enhance query performance by replace part of flexfilter to strict filter
        QFilter[] enhanceFilters = VoucherQueryUtils.enhanceFilters(filters.toArray(new QFilter[0]), true);

        // Aliases assval, assval1, and so on, in dimension order.
        List<String> flexFieldNames = (List<String>) reportQueryParam.getCustomParam().get("flexFieldNames");
        List<FilterItemInfo> filterItemInfos = reportQueryParam.getFilter().getFlexFilterItems();
        Map<String, Set<Object>> initFlexValueMap = new LinkedHashMap<>(filterItemInfos.size());
        // 按过滤面板的核算维度值
        if (Objects.isNull(groupFilter.getFlexTuple()) || queryByOnce) {
            // Panel values are used when the batch has no tuples (the empty-value batch) or when
            // the whole org is queried at once.
            filterItemInfos.stream().forEach(x -> {
                Set<Object> set = initFlexValueMap.put(x.getPropName(), (Set<Object>)x.getValue());
            });
        } else {
            // 按批次内分组的核算维度值构建过滤条件
            Map<String, String> flexFieldMap = (Map<String, String>) reportQueryParam.getCustomParam().get("flexFieldMap");
            // Unions each dimension's values across the batch's groups, keyed by the entry field
            // name that flexFieldMap gives for the alias. The resulting IN filters admit every
            // combination: groups (1,A) and (2,B) also let (1,B) through, and filterValue removes
            // such rows later.
            for (BalanceGroupRow groupRow : balGroupList) {
                Tuple<String, Object>[] flexTuple = groupRow.getFlexTuple();
                for (int i = 0; i < flexTuple.length; i++) {
                    // 需要还原成分录字段名
                    String flexField = flexFieldMap.get(flexTuple[i].item1);
                    if (initFlexValueMap.containsKey(flexField)) {
                        initFlexValueMap.get(flexField).add(flexTuple[i].item2);
                    } else {
                        initFlexValueMap.put(flexField, new HashSet<>(Collections.singletonList(flexTuple[i].item2)));
                    }
                }
            }
        }
        // Builds the dimension filters and select fields from the value map on a shadow gl_voucher
        // entity type, which the ORM below is set to use.
        FlexDynamicOrmVO flexDynamicOrmVO = FlexDynamicOrmBuildHelper.build("gl_voucher", initFlexValueMap, OrmJoinType.AUTO, false);
        // Rebuilds the filter list from the enhanced filters, so the dimension filters added next
        // do not go through the enhancement step.
        filters = Arrays.stream(enhanceFilters).collect(Collectors.toList());
        filters.addAll(flexDynamicOrmVO.getFilters());
        List<String> flexFields = flexDynamicOrmVO.getSelectFields();
        queryFields.addAll(flexFields);

        ORM orm = ORM.create();
        // 使用影子实体
        orm.setDataEntityType("gl_voucher", flexDynamicOrmVO.getMainEntityType());
        // The order field choice follows isQueryCurrency, matching whether the currency column is
        // selected.
        String orderFields = ORDER_FIELDS;
        if (qpRpt.isQueryCurrency()) {
            orderFields = ORDER_FIELDS_CURRENCY;
        }

        DataSet voucherDataSet;
        // With account splitting enabled, the query runs under a VoucherQueryHint opened in
        // try-with-resources, so the split flag covers only this query and the hint is closed
        // afterwards.
        if (ReportConfiguration.ENABLE_RPT_ACCOUNT_SPLIT.getBoolean()) {
            try (VoucherQueryHint queryHint = VoucherQueryHint.getOrCreate()) {
                queryHint.setSplitByAccount(true);
                voucherDataSet = VoucherQueryUtils.ormQueryDataSet(orm, Joiner.on(",").join(queryFields), filters.toArray(new QFilter[0]), orderFields, limit);
            }
        } else {
            // Both query paths cap rows at limit, which is the export total limit passed by the
            // caller.
            voucherDataSet = orm.queryDataSet(SubsidiaryReportDatasetBuilder.class.getName() + "#queryOrmVoucher", "gl_voucher", Joiner.on(",").join(queryFields), filters.toArray(new QFilter[0]), orderFields, limit);
        }

        // 查询期初数据集
        DataSet beginDataSet = SubsidiaryReportDatasetBuilder
                .queryPeriodBeginByBatch(reportQueryParam, groupFilter, AssistBalBatchQueryType.AUX_EXPORT_GROUP, initFlexValueMap);
        // 按组织一次查询时无需过滤分组
        if (!queryByOnce) {
            // 无核算维度值的批次只保留含核算维度缺省值的数据，否则按分组过滤
            if (Objects.isNull(groupFilter.getFlexTuple())) {
                // For the empty-value batch, keeps rows where at least one dimension holds its
                // empty value, which are the rows getAuxExportBatch left out of grouping.
                Map<String, String> flexFieldValueType = (Map<String, String>) reportQueryParam.getCustomParam().get("flexFieldValueType");
                beginDataSet = filterEmpty(flexFieldNames, beginDataSet, flexFieldValueType);
                voucherDataSet = filterEmpty(flexFieldNames, voucherDataSet, flexFieldValueType);
            } else {
                // Keys use the same joined format as getAuxExportBatch, so only this batch's exact
                // combinations remain in both datasets.
                Set<String> filterGroups = balGroupList.stream().map(BalanceGroupRow::getGroupKey).collect(Collectors.toSet());
                beginDataSet = filterValue(filterGroups, flexFieldNames, beginDataSet);
                voucherDataSet = filterValue(filterGroups, flexFieldNames, voucherDataSet);
            }
        }

        // Merges opening rows that share a group key, summing their amounts and counts.
        List<SubsidiaryRow> beginList = convertAndSumBeginDataSetToList(reportQueryParam, beginDataSet, new AuxPeriodBeginConverter());
        // 只显示非零余额 NOTE:该判断必须在累计后
        if (qpRpt.isNoZeroAmount()) {
            // The count test runs on the summed rows, so a group whose individual rows had no
            // count still stays when the sum is positive.
            beginList = beginList.stream().filter(x -> x.getCount() > 0L).collect(Collectors.toList());
        }

        if (CollectionUtils.isEmpty(beginList)) {
            // Returns an empty dataset when no opening rows remain, without looking at the voucher
            // rows already queried.
            return Tuple.create(GLUtil.getEmptyDS(AuxReportExporter.class), Collections.emptyList());
        }

        // Reloads filter entries from the value map, in the same order as its keys.
        List<AssistFilterEntry> assistFilterEntries = FlexUtils.loadAssistFilterInfo(initFlexValueMap);

        // 构建映射关系
        List<Set<Object>> assistValues;
        if (!Objects.isNull(groupFilter.getFlexTuple()) && !queryByOnce) {
            // For grouped batches, the value map already holds each dimension's batch values in
            // tuple order.
            assistValues = initFlexValueMap.values().stream().collect(Collectors.toList());
        } else {
            // 根据期初构建
            assistValues = new LinkedList<>();

            // Otherwise one set per dimension is filled from the opening rows' tuples, so numbers
            // are looked up only for values that will be exported.
            for (int i = 0; i < assistFilterEntries.size(); i++) {
                assistValues.add(new HashSet<>(32));
            }
            beginList.stream().forEach(x -> {
                Tuple<String, Object>[] flexTuples = x.getFlexTuple();
                for (int i = 0; i < flexTuples.length; i++) {
                    assistValues.get(i).add(flexTuples[i].item2);
                }
            });
        }

        // Number maps index-aligned with assistFilterEntries; text dimensions map to an empty map.
        List<Map<Long, String>> entityNumbers = getAssistNumbersNew(assistFilterEntries, assistValues);
        beginList.forEach(row -> {
            List<Object> groupNumberKeys = new ArrayList<>(8);
            Tuple<String, Object>[] flexTuple = row.getFlexTuple();
            for (int i = 0; i < flexTuple.length; i++) {
                Map<Long, String> entityNumberMap = entityNumbers.get(i);
                groupNumberKeys.add(entityNumberMap.get(flexTuple[i].item2) == null ? flexTuple[i].item2 : entityNumberMap.get(flexTuple[i].item2));
            }
            // Sort key is the dimension numbers, then the account number, then the currency when
            // queried, joined by underscores. Example: number C01, account 1122 and currency 1
            // give "C01_1122_1".
            groupNumberKeys.add(row.getAccountNumber());
            if (qpRpt.isQueryCurrency()) {
                groupNumberKeys.add(row.getCurrencyId());
            }
            row.setGroupNumberKey(Joiner.on("_").useForNull("_").join(groupNumberKeys));
        });
        // Puts the opening rows in the same dimension-number, account and currency order that
        // orderByAssistNumber gives the voucher rows.
        beginList = beginList.stream().sorted(Comparator.comparing(SubsidiaryRow::getGroupNumberKey)).collect(Collectors.toList());

        // 固定列
        voucherDataSet = voucherDataSet.addFields(new String[]{"0L", "0L", "0.0", "0.0", "0.0", "''", "2", "0L", "''", "''", "''"},
                new String[]{"accountdc", "dc", "endlocal", "endfor", "endqty", "voucherno", "rowtype", "currencylocalid", "accountname", "vtnumber", "bookeddatestr"});

        // 按核算项目编码排序
        voucherDataSet = orderByAssistNumber(reportQueryParam, voucherDataSet, beginList);
        logger.info("query voucherDataSet cost:{}ms", System.currentTimeMillis() - tick);
        // Returns the sorted voucher rows, which carry constant columns such as rowtype "2" and
        // zero end balances, together with the sorted opening rows.
        return Tuple.create(voucherDataSet, beginList);
    }

    /**
     * 过滤有核算维度缺省值的数据
     *
     * @param flexFieldNames
     * @param dataSet
     * @param flexFieldValueType
     * @return
     */
    public static DataSet filterEmpty(List<String> flexFieldNames, DataSet dataSet, Map<String, String> flexFieldValueType) {
        // Builds one OR expression over all aliases: text dimensions test for null, others test
        // for zero. Example: aliases assval (text) and assval1 (base data) give "assval is null or
        // assval1=0", which keeps rows with any empty dimension.
        StringBuilder filter = new StringBuilder();
        int size = flexFieldNames.size();
        for (int i = 0; i < size; i++) {
            if (AssistValueType.isManualTxt(flexFieldValueType.get(flexFieldNames.get(i)))) {
                filter.append(flexFieldNames.get(i)).append(" is null");
            } else {
                filter.append(flexFieldNames.get(i)).append("=").append(0L);
            }
            if (i != size - 1) {
                filter.append(" or ");
            }
        }
        return dataSet.filter(filter.toString());
    }

    /**
     * 根据分组过滤结果集
     *
     * @return
     */
    public static DataSet filterValue(Set<String> filterGroups, List<String> filterKeys, DataSet dataSet) {
        // Filters row by row: it rejoins the row's values for filterKeys with the same joiner used
        // for group keys, turning null into "_", and keeps the row only when that key is in
        // filterGroups.
        return dataSet.filter(new FilterFunction() {
            public boolean test(Row row) {
                List<Object> filterValues = filterKeys.stream().map(x -> row.get(x)).collect(Collectors.toList());
                String filterKey = Joiner.on("_").useForNull("_").join(filterValues);
                return filterGroups.contains(filterKey);
            }
        });
    }

    // Queries gl_balance for one org to size the export. Only the period, count and dimension
    // columns are selected, with one result row per matching balance record and no aggregation
    // here; getAuxExportBatch does the grouping.
    public static DataSet queryBatchBy(MulOrgQPRpt qpRpt, Map<String, Set<Object>> initFlexValueMap, Long orgId, Object[] accountMasterIds) {
        long tick = System.currentTimeMillis();
        List<String> queryFields = new ArrayList<>(16);
        queryFields.add("period");
        queryFields.add("count");
        List<QFilter> filters = new ArrayList<>(16);

        filters.add(new QFilter("org", "=", orgId));
        filters.add(new QFilter("booktype", "=", qpRpt.getBookType()));
        filters.add(new QFilter("accounttable", "=", qpRpt.getAccountTable()));
        // 按组织和科目主档过滤
        filters.add(new QFilter("account", "in", accountMasterIds));
        if (!qpRpt.isSynCurrency() && !qpRpt.isAllCurrency()) {
            filters.add(new QFilter("currency", "=", qpRpt.getCurrency()));
        }
        // Keeps balance records whose end period is among the available end period ids after the
        // start period, computed across all selected orgs.
        filters.add(new QFilter("endperiod", "in",
                PeriodUtil.getAvailableEndPeriodIds(">", qpRpt.getStartPeriod(), qpRpt.getAllEntityOrgs().toArray(new Long[0]))));
        filters.add(new QFilter("period", "<=", qpRpt.getEndPeriod()));
        // The lower bound is the end period rounded down to a multiple of GLUtil.TYPE_PERIOD_L by
        // integer division: an end period of 7 × TYPE_PERIOD_L + 3 yields 7 × TYPE_PERIOD_L. Rows
        // from that bound up to the end period are returned, including ones before the start
        // period.
        filters.add(new QFilter("period", ">=", (qpRpt.getEndPeriod() / GLUtil.TYPE_PERIOD_L ) * GLUtil.TYPE_PERIOD_L));

        // 辅助核算过滤条件
        FlexDynamicOrmVO flexDynamicOrmVO = FlexDynamicOrmBuildHelper.build("gl_balance", initFlexValueMap, OrmJoinType.AUTO, false);
        ORM orm = ORM.create();
        // Registers the flex build's main entity type for gl_balance on this ORM instance before
        // querying, as generateAuxDataSet does for gl_voucher.
        orm.setDataEntityType("gl_balance", flexDynamicOrmVO.getMainEntityType());
        filters.addAll(flexDynamicOrmVO.getFilters());
        List<String> flexFields = flexDynamicOrmVO.getSelectFields();
        queryFields.addAll(flexFields);

        DataSet dataSet = orm.queryDataSet(SubsidiaryReportDatasetBuilder.class.getName() + "#queryBatchBy", "gl_balance",
                Joiner.on(",").join(queryFields), filters.toArray(new QFilter[0]));
        logger.info("auxsubledger export queryBatchBy cost:{}ms", System.currentTimeMillis() - tick);
        return dataSet;
    }

    /**
     * 手工辅助核算 辅助核算编码
     *
     * @param reportQueryParam
     * @param dataSet
     * @return
     */
    public static DataSet orderByAssistNumber(ReportQueryParam reportQueryParam, DataSet dataSet, List<SubsidiaryRow> beginList) {
        // Sorts voucher rows by assistant number per dimension, then account number, currency when
        // queried, period, booked date, row type, voucher type number, bill number and entry
        // sequence. For each dimension with an entity id, it queries id and number for the ids
        // found in the opening rows, left-joins them on the assval alias and sorts on the new
        // <alias>num column. Text dimensions sort on the raw value.
        List<Tuple<String, String>> assTypenameList = (List<Tuple<String, String>>) reportQueryParam.getCustomParam().get("assTypenameList");
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        // 构建映射关系
        List<Set<Object>> assistValues = new LinkedList<>();
        for (int i = 0; i < assTypenameList.size(); i++) {
            assistValues.add(new HashSet<>(32));
        }
        beginList.stream().forEach(x -> {
            Tuple<String, Object>[] flexTuples = x.getFlexTuple();
            for (int i = 0; i < flexTuples.length; i++) {
                assistValues.get(i).add(flexTuples[i].item2);
            }
        });
        List<String> dsFields = GLUtil.getDataSetCols(dataSet);
        List<String> orderField = new ArrayList<>(16);
        for (int i = 0; i < assTypenameList.size(); i++) {
            String entityId = assTypenameList.get(i).item2;
            // Alias naming follows registerReportQueryParam: index 0 is assval and index 1 is
            // assval1.
            String assprefix = i == 0 ? "assval" : "assval" + i;
            // item2 is the entity id joined with display fields by buildAssTypenameList. For text
            // dimensions it starts with a comma, so ",name" splits to an empty first part and
            // takes the text branch.
            String[] splitArray = entityId.split(",");
            if (StringUtils.isNotEmpty(splitArray[0])) {
                String valueSource = splitArray[0];
                String numberProp = "number";
                // Assistant data detail always uses number; base data uses the entity's own number
                // property.
                if (!Objects.equals("bos_assistantdata_detail", valueSource)) {
                    BasedataEntityType entity = (BasedataEntityType) MetadataServiceHelper.getDataEntityType(valueSource);
                    numberProp = entity.getNumberProperty();
                }
                // Ids come only from the opening rows, so voucher rows with other values get a
                // null number from the left join rather than being dropped.
                DataSet assistNumberDataSet = QueryServiceHelper.queryDataSet(AuxReportExporter.class.getName() + "#orderByAssistNumber", valueSource,
                        String.format("id,%s number", numberProp), new QFilter("id", "in", assistValues.get(i)).toArray(), null);
                dataSet = dataSet.join(assistNumberDataSet, JoinType.LEFT).on(assprefix, "id").select(dsFields.toArray(new String[0]),
                        new String[]{"number " + assprefix + "num"}).finish();
                // Adds the new column to the field list so the next join keeps it.
                dsFields.add(assprefix + "num");
                orderField.add(assprefix + "num");
            } else {
                // 文本类型
                orderField.add(assprefix);
            }
        }

        orderField.add("accountnumber");
        if (qpRpt.isQueryCurrency()) {
            orderField.add("currency");
        }
        orderField.add("period");
        orderField.add("bookeddate");
        orderField.add("rowtype");
        orderField.add("vtnumber");
        orderField.add("billno");
        orderField.add("accountseq");
        return dataSet.orderBy(orderField.toArray(new String[0]));
    }

    /**
     * 无限制导出
     *
     * @param view
     */
    public static void unlimitedSyncexportall(IReportView view,Boolean exportAssist) {
        // Checks that the report has rows, that the user may export for every selected org, that
        // dimensions are shown when exportAssist is set, and that tree-org display is off. It
        // shows a message and stops at the first failed check. It then opens the export-all form
        // modally with the compressed query parameter and org list.
        ReportList reportList = (ReportList) view.getControl("reportlistap");
        if (reportList.getReportModel().getRowCount() == 0) {
            view.showMessage(ResManager.loadKDString("没有可以导出的数据，请先查询后再导出。", "AssistbalFormRpt_5", "fi-gl-formplugin", new Object[0]));
            return;
        }

        String entityId = view.getEntityId();
        ReportQueryParam queryParam = view.getQueryParam();
        FilterInfo filterInfo = queryParam.getFilter();
        List<Long> orgs;
        if (filterInfo.containProp("orgs")) {
            DynamicObjectCollection dyns = filterInfo.getDynamicObjectCollection("orgs");
            orgs = dyns.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
            FilterItemInfo orgsFilterItem = filterInfo.getFilterItem("orgs");
            // The org list is taken out of the filter item and its value cleared before queryParam
            // is serialized, so the orgs travel only as orgIdList.
            orgsFilterItem.setValue(null);
        } else {
            orgs = Collections.singletonList(filterInfo.getLong("org"));
        }

        String appId = AppMetadataCache.getAppInfo("gl").getId();

        HasPermOrgResult permOrgResult = PermissionServiceHelper
                .getAllPermOrgs(RequestContext.get().getCurrUserId(), "10", appId, entityId, "0YH1MN9OTQ4J");

        // Passes when the user has all-org permission or when the permitted orgs include every
        // selected org; a single missing org blocks the export.
        if (!(permOrgResult.hasAllOrgPerm() || permOrgResult.getHasPermOrgs().containsAll(orgs))) {
            view.showErrorNotification(String.format(
                    ResManager.loadKDString("无“%s”的“导出”权限，请联系管理员。", "SubsiDiaryTreeFormRpt_20", "fi-gl-formplugin", new Object[0]),
                    view.getFormShowParameter().getFormConfig().getCaption().toString()));
            return;
        }
        if (exportAssist && !filterInfo.getBoolean("showassist")) {
            view.showTipNotification(ResManager.loadKDString("请勾选“显示核算维度”。", "AssistBalFormRpt_7", "fi-gl-formplugin", new Object[0]));
            return;
        }

        if (Objects.equals(filterInfo.getString("showtreeorg"), "1")) {
            view.showTipNotification(ResManager.loadKDString("导出所有不支持逐级展示方式。", "AssistBalFormRpt_8", "fi-gl-formplugin", new Object[0]));
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("gl_reportexportall_subsi");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getCustomParams().put("entitynumber", view.getEntityId());
        showParameter.getCustomParams().put("entityid", entityId);
        showParameter.getCustomParams().put("entityname", view.getFormShowParameter().getFormConfig().getCaption().toString());
        showParameter.getCustomParams().put("selectobj", SerializationUtils.serializeToBase64("0"));
        showParameter.getCustomParams().put("queryparam", GzipBase64Serializer.serializeCompressAndEncode(queryParam));
        showParameter.getCustomParams().put("orgIdList", GzipBase64Serializer.serializeCompressAndEncode(orgs));
        showParameter.getCustomParams().put("exportAssist", exportAssist);

        view.showForm(showParameter);
    }

    // Turns each flex filter item into a pair of its localized name and a descriptor
    // "<entityId>,<display fields>". Base data uses its value source, assistant data uses the
    // assistant detail entity, and other types use an empty id. Display fields follow dispprop
    // from the JSON display setting: "1" number, "3" name,number, "4" longnumber, "5" fullname,
    // and name otherwise or when no setting exists.
    public static List<Tuple<String, String>> buildAssTypenameList(ReportQueryParam reportQueryParam) {
        //公共查询参数 核算维度字段
        FilterInfo reportFilter = reportQueryParam.getFilter();
        List<String> flexFields = reportFilter.getFlexFilterItems().stream().map(FilterItemInfo::getPropName).collect(Collectors.toList());
        Map<String, FlexProperty> flexPropertyMap = kd.fi.gl.util.FlexUtils.batchGetRealFlexProperty(flexFields.toArray(new String[0]));
        List<Tuple<String, String>> assTypenameList = flexFields.stream().map(flexField -> {
            String assistEntityId = "";
            FlexProperty flexProperty = flexPropertyMap.get(flexField);
            switch (AssistValueType.getTypeEnum(flexProperty.getValueType())) {
                case baseData:
                    assistEntityId = flexProperty.getValueSource();
                    break;
                case assistData:
                    assistEntityId = "bos_assistantdata_detail";
                    break;
                default:
                    break;
            }
            String name = flexProperty.getName().getLocaleValue();
            // 辅助资料设置了单据显示格式
            if (StringUtils.isNotEmpty(flexProperty.getDisplayProp())) {
                String dispProp = JSONObject.parseObject(flexProperty.getDisplayProp()).getJSONObject("disp").getString("dispprop");
                switch (dispProp) {
                    case "1":
                        return new Tuple<>(name, assistEntityId + ",number");
                    case "3":
                        return new Tuple<>(name, assistEntityId + ",name,number");
                    case "4":
                        return new Tuple<>(name, assistEntityId + ",longnumber");
                    case "5":
                        return new Tuple<>(name, assistEntityId + ",fullname");
                    default:
                        return new Tuple<>(name, assistEntityId + ",name");
                }
            } else {
                return new Tuple<>(name, assistEntityId + ",name");
            }
        }).collect(Collectors.toList());
        return assTypenameList;
    }

    /**
     * 构建查询参数
     *
     * @param reportQueryParam
     */
    public static void registerReportQueryParam(ReportQueryParam reportQueryParam) {
        // Must run before the other methods: it builds the MulOrgQPRpt and stores every shared
        // lookup in the custom map under fixed keys that the exporter and chain read back. Flex
        // filter item i gets the alias assval when i is 0 and assval<i> after that, so three items
        // give assval, assval1, assval2, each mapped to its entry property name and value type.
        FilterInfo filterInfo = reportQueryParam.getFilter();
        MulOrgQPRpt qpRpt = new MulOrgQPRpt(filterInfo, (String) reportQueryParam.getCustomParam().get("entityId"));
        qpRpt.setShowAssist(true);
        qpRpt.setShowOrg(true);
        // Puts the serialized currency type in the distributed report cache under a fixed key.
        CacheHelper.getDistributeCache(CacheModule.report).put("AuxSubLedgerQueryRpt-qpRpt", SerializationUtils.toJsonString(qpRpt.getCurType()));
        Map<String, Map> orgAccountbookMap = SubsidiaryReportDatasetBuilder.initOrgAccountbookMap(new HashSet<>(qpRpt.getAllEntityOrgs()), filterInfo);
        Map<Long, Long> orgCurLocalMap = orgAccountbookMap.get("orgCurLocal");
        Tuple<Map<Long, String>, Map<Long, String>> vouchertypeMap = SubsidiaryReportDatasetBuilder.initVoucherTypeMap();
        Set<Long> acctmasterIds = SubsiDiaryHelper.getAcctMasterIdsForAux(qpRpt.getFilterInfo(), qpRpt.getAllEntityOrgs(), qpRpt.getAccountTable(), qpRpt.getEndPeriod());
        // The master id set is placed on qpRpt before the two account maps below are built from
        // qpRpt.
        qpRpt.setMasterIdSet(acctmasterIds);
        Map<Long, SubsidiaryAccount> acctMID2IDMap = SubsidiaryReportDatasetBuilder.initAcctMID2IDMap(qpRpt);
        Map<Long, SubsidiaryAccount> acctID2MIDMap = SubsidiaryReportDatasetBuilder.initAcctID2MIDMap(qpRpt);
        Map<Long, SubsidiaryPeriod> periodMap = SubsidiaryReportDatasetBuilder.initPeriodMap(filterInfo);
        List<FilterItemInfo> flexFilterItems = filterInfo.getFlexFilterItems();
        List<AssistFilterEntry> assistFilterEntries = FlexUtils.buildAssistFilterInfo(reportQueryParam);
        List<String> flexFieldNames = new ArrayList<>(flexFilterItems.size());
        Map<String, String> flexFieldMap = new HashMap<>(flexFilterItems.size());
        Map<String, String> flexFieldValueType = new HashMap<>(flexFilterItems.size());

        for (int i = 0; i < flexFilterItems.size(); i++) {
            String aliasVal = "assval" + (i == 0 ? "" : i);
            flexFieldNames.add(aliasVal);
            String flexFiled = flexFilterItems.get(i).getPropName();
            flexFieldMap.put(aliasVal, flexFiled);
            // Relies on assistFilterEntries having the same order and length as flexFilterItems.
            flexFieldValueType.put(aliasVal, assistFilterEntries.get(i).getFlexProperty().getValueType());
        }
        reportQueryParam.getCustomParam().put("assistFilterEntries", assistFilterEntries);
        reportQueryParam.getCustomParam().put("queryParamRpt", qpRpt);
        reportQueryParam.getCustomParam().put("orgCurLocalMap", orgCurLocalMap);
        reportQueryParam.getCustomParam().put("vouchertypeMap", vouchertypeMap);
        reportQueryParam.getCustomParam().put("acctMID2IDMap", acctMID2IDMap);
        reportQueryParam.getCustomParam().put("acctID2MIDMap", acctID2MIDMap);
        reportQueryParam.getCustomParam().put("periodMap", periodMap);
        reportQueryParam.getCustomParam().put("flexFieldNames", flexFieldNames);
        reportQueryParam.getCustomParam().put("flexFieldMap", flexFieldMap);
        reportQueryParam.getCustomParam().put("flexFieldValueType", flexFieldValueType);
        //是否绑定辅助资料组和描述辅助项
        boolean bindDescAssgrp = ReportUtils.isBindDescAssgrp(qpRpt.getAllEntityOrgs(), qpRpt.getAccountTable());
        reportQueryParam.getCustomParam().put("bindDescAssgrp", bindDescAssgrp);
        Map<String, Set<Object>> initFlexValueMap = new LinkedHashMap<>(flexFilterItems.size());
        flexFilterItems.stream().forEach(x -> {
            Set<Object> set = initFlexValueMap.put(x.getPropName(), (Set<Object>)x.getValue());
        });

        // The always-false filter with limit 0 runs the voucher query only to get its column
        // layout. namectrldate is appended as a date column so createDataSet and the chain share
        // one layout.
        QFilter emptyQFilter = QFilter.of("1!=1");
        DataSet dataSet = SubsidiaryReportDatasetBuilder.queryOrmVoucher(reportQueryParam, Collections.singletonList(emptyQFilter), 0, initFlexValueMap);
        RowMeta rowMeta = dataSet.getRowMeta();
        List<Field> fieldList = new ArrayList<>(rowMeta.getFieldCount() + 1);
        Arrays.stream(rowMeta.getFields()).forEach(x -> fieldList.add(x));
        fieldList.add(new Field("namectrldate", DataType.DateType));
        RowMeta newRowMeta = new RowMeta(fieldList.toArray(new Field[0]));
        reportQueryParam.getCustomParam().put("rowMeta", newRowMeta);

        // 期初日期摘要标题
        reportQueryParam.getCustomParam()
                .put("beginVoucherDesc", ResManager.loadKDString("期初余额", "ReportRowType_0", "fi-gl-common", new Object[0]));
        // 本期日期摘要标题
        reportQueryParam.getCustomParam()
                .put("periodVoucherDesc", ResManager.loadKDString("本期合计", "ReportRowType_2", "fi-gl-common", new Object[0]));
        // 本年累计标题
        reportQueryParam.getCustomParam()
                .put("yearVoucherDesc", ResManager.loadKDString("本年累计", "ReportRowType_3", "fi-gl-common", new Object[0]));
        // Descriptors that orderByAssistNumber uses to find each dimension's entity.
        List<Tuple<String, String>> assTypenameList = buildAssTypenameList(reportQueryParam);
        reportQueryParam.getCustomParam().put("assTypenameList", assTypenameList);
        // 账簿启用期间
        Map<Long, Long> orgBookStartPeriodMap = orgAccountbookMap.get("orgBookStartPeriod");
        reportQueryParam.getCustomParam().put("orgBookStartPeriodMap", orgBookStartPeriodMap);
    }

    // Writes each SubsidiaryRow into a value array laid out by SubsidiaryColIndex for the given
    // row meta; columns whose index is -1 are absent from the meta and are skipped. An empty list
    // returns an empty dataset with the same meta.
    public static DataSet createDataSet(ReportQueryParam reportQueryParam, List<SubsidiaryRow> subsidiaryRowList, RowMeta rowMeta) {
        if (CollectionUtils.isEmpty(subsidiaryRowList)) {
            return GLUtil.getEmptyDS(ReportBalanceUtil.class, rowMeta);
        }
        boolean bindDescAssgrp = (boolean) reportQueryParam.getCustomParam().get("bindDescAssgrp");
        List<String> flexFieldNames = (List<String>) reportQueryParam.getCustomParam().get("flexFieldNames");
        Map<Long, SubsidiaryPeriod> periodMap = (Map<Long, SubsidiaryPeriod>) reportQueryParam.getCustomParam().get("periodMap");
        QueryParamRpt qpRpt = (QueryParamRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        SubsidiaryColIndex subsidiaryColIndex = SubsidiaryColIndex.ofAux(rowMeta, flexFieldNames);
        // 设置正式行
        List<Object[]> detailDataList = new ArrayList<>(8);
        subsidiaryRowList.forEach(x -> {
            Object[] data = new Object[rowMeta.getFieldCount()];
            data[subsidiaryColIndex.getAccountId()] = x.getAccountId();
            data[subsidiaryColIndex.getAccountName()] = x.getAccountName();
            data[subsidiaryColIndex.getAccountDc()] = x.getAccountDc();
            data[subsidiaryColIndex.getAccountNumber()] = x.getAccountNumber();
            data[subsidiaryColIndex.getOrgId()] = x.getOrgId();
            data[subsidiaryColIndex.getBizDate()] = x.getBizDate();
            data[subsidiaryColIndex.getDateField()] = x.getBookedDate();
            data[subsidiaryColIndex.getBookedDateStr()] = x.getBookedDateStr();
            data[subsidiaryColIndex.getVoucherDesc()] = x.getVoucherDesc();
            data[subsidiaryColIndex.getVoucherId()] = x.getVoucherId();
            data[subsidiaryColIndex.getFentryId()] = x.getVoucherEntryId();
            data[subsidiaryColIndex.getVoucherNumber()] = x.getVoucherNum();
            data[subsidiaryColIndex.getVtNumber()] = x.getVtNum();
            data[subsidiaryColIndex.getBillNo()] = x.getVoucherNo();
            data[subsidiaryColIndex.getPeriod()] = x.getPeriodId();
            data[subsidiaryColIndex.getLocalRate()] = x.getLocalRate();
            if (subsidiaryColIndex.getMeasureUnit() != -1) {
                data[subsidiaryColIndex.getMeasureUnit()] = x.getMeasureUnitId();
            }
            if (subsidiaryColIndex.getCurrencyColumn() != -1) {
                data[subsidiaryColIndex.getCurrencyColumn()] = x.getCurrencyId();
            }
            data[subsidiaryColIndex.getBaseCurrency()] = x.getBaseCurrency();
            data[subsidiaryColIndex.getDc()] = x.getEndDC();
            data[subsidiaryColIndex.getEndFor()] = x.getEndFor();
            data[subsidiaryColIndex.getEndLocal()] = x.getEndLocal();
            data[subsidiaryColIndex.getEndQty()] = x.getEndQty();
            if (subsidiaryColIndex.getCreditFor() != -1) {
                data[subsidiaryColIndex.getCreditFor()] = x.getCreditFor();
            }
            if (subsidiaryColIndex.getCreditQty() != -1) {
                data[subsidiaryColIndex.getCreditQty()] = x.getCreditQty();
            }
            if (subsidiaryColIndex.getDebitFor() != -1) {
                data[subsidiaryColIndex.getDebitFor()] = x.getDebitFor();
            }
            if (subsidiaryColIndex.getDebitQty() != -1) {
                data[subsidiaryColIndex.getDebitQty()] = x.getDebitQty();
            }
            data[subsidiaryColIndex.getCreditLocal()] = x.getCreditLocal();
            data[subsidiaryColIndex.getDebitLocal()] = x.getDebitLocal();
            String rowType = x.getRowtype();
            data[subsidiaryColIndex.getRowType()] = rowType;
            // namectrldate depends on the row type: "1" takes the end date of the start period,
            // "2" the booked date, and "4" and "5" the end date of the row's own period. Other
            // types leave it null.
            if ("1".equals(rowType)) {
                data[subsidiaryColIndex.getNameCtrlDate()] = periodMap.get(qpRpt.getStartPeriod()).getEnddate();
            } else if ("2".equals(rowType)) {
                data[subsidiaryColIndex.getNameCtrlDate()] = x.getBookedDate();
            } else if ("4".equals(rowType) || "5".equals(rowType)) {
                data[subsidiaryColIndex.getNameCtrlDate()] = periodMap.get(x.getPeriodId()).getEnddate();
            }

            List<Integer> flexIndexes = subsidiaryColIndex.getFlexIndexes();
            // Flex values go in tuple order, so each row's tuple must have at least as many
            // entries as there are flex columns.
            for (int i = 0; i < flexIndexes.size(); i++) {
                data[flexIndexes.get(i)] = x.getFlexTuple()[i].item2;
            }
            // Description columns are written only when the dimension group binding was detected
            // at registration.
            if (bindDescAssgrp) {
                data[subsidiaryColIndex.getDescFlexes()] = x.getDescFlexes();
                data[subsidiaryColIndex.getDescAssgrp()] = x.getDescAssgrp();
            }
            detailDataList.add(data);
        });
        DataSet detailDataSet = Algo.create(ReportBalanceUtil.class.getName() + "#createDataSet").createDataSet(detailDataList.iterator(), rowMeta);
        return detailDataSet;
    }

    // Returns one id-to-number map per dimension, index-aligned with assistIds. Manual text
    // dimensions get an empty map without a query. For the others it queries the value source for
    // the given ids, reading the entity's number property for base data and number otherwise.
    // Callers fall back to the raw value when an id is missing from its map.
    public static List<Map<Long, String>> getAssistNumbers(Collection<AssistFilterEntry> assistFilterEntries, List<Set<Long>> assistIds) {
        List<FlexProperty> orderAssistFlexProps =
                assistFilterEntries.stream().map(AssistFilterEntry::getFlexProperty).collect(Collectors.toList());
        // 核算项投影字段
        List<Map<Long, String>> assistNumbers = new ArrayList<>(2);
        // Iterates over assistIds, so assistFilterEntries must have at least as many entries.
        for (int j = 0; j < assistIds.size(); j++) {
            // 文本类型跳过
            if (AssistValueType.isManualTxt(orderAssistFlexProps.get(j).getValueType())) {
                assistNumbers.add(Collections.EMPTY_MAP);
            } else {
                String numberProp = "number";
                if (AssistValueType.isBaseData(orderAssistFlexProps.get(j).getValueType())) {
                    BasedataEntityType entity =
                            (BasedataEntityType) MetadataServiceHelper.getDataEntityType(orderAssistFlexProps.get(j).getValueSource());
                    numberProp = entity.getNumberProperty();
                }
                long tick = System.currentTimeMillis();
                DataSet idNumberDS = QueryServiceHelper.queryDataSet(AuxReportExporter.class.getName() + "/getAssistNumbers", orderAssistFlexProps.get(j).getValueSource(),
                        String.format("id,%s number", numberProp), new QFilter("id", "in", assistIds.get(j)).toArray(), null);
                logger.info("query assist number by id cost: {}, total ids: {}", System.currentTimeMillis() - tick, assistIds.get(j).size());
                Map<Long, String> pkNumbers = new HashMap<>(16);
                while (idNumberDS.hasNext()) {
                    Row row = idNumberDS.next();
                    pkNumbers.put(row.getLong("id"), row.getString("number"));
                }
                assistNumbers.add(pkNumbers);
            }
        }
        return assistNumbers;
    }

    // Same lookup as getAssistNumbers, but it accepts sets of plain objects, as built from the
    // value map or the opening rows in generateAuxDataSet; the query is labeled
    // getAssistNumbersNew.
    public static List<Map<Long, String>> getAssistNumbersNew(Collection<AssistFilterEntry> assistFilterEntries, List<Set<Object>> assistIds) {
        List<FlexProperty> orderAssistFlexProps =
                assistFilterEntries.stream().map(AssistFilterEntry::getFlexProperty).collect(Collectors.toList());
        // 核算项投影字段
        List<Map<Long, String>> assistNumbers = new ArrayList<>(2);
        for (int j = 0; j < assistIds.size(); j++) {
            // 文本类型跳过
            if (AssistValueType.isManualTxt(orderAssistFlexProps.get(j).getValueType())) {
                assistNumbers.add(Collections.EMPTY_MAP);
            } else {
                String numberProp = "number";
                if (AssistValueType.isBaseData(orderAssistFlexProps.get(j).getValueType())) {
                    BasedataEntityType entity =
                            (BasedataEntityType) MetadataServiceHelper.getDataEntityType(orderAssistFlexProps.get(j).getValueSource());
                    numberProp = entity.getNumberProperty();
                }
                long tick = System.currentTimeMillis();
                DataSet idNumberDS = QueryServiceHelper.queryDataSet(AuxReportExporter.class.getName() + "/getAssistNumbersNew", orderAssistFlexProps.get(j).getValueSource(),
                        String.format("id,%s number", numberProp), new QFilter("id", "in", assistIds.get(j)).toArray(), null);
                logger.info("query assist number by id cost: {}, total ids: {}", System.currentTimeMillis() - tick, assistIds.get(j).size());
                Map<Long, String> pkNumbers = new HashMap<>(16);
                while (idNumberDS.hasNext()) {
                    Row row = idNumberDS.next();
                    pkNumbers.put(row.getLong("id"), row.getString("number"));
                }
                assistNumbers.add(pkNumbers);
            }
        }
        return assistNumbers;
    }

    // Converts each row and merges rows sharing a group key into the first one seen. It adds
    // debit, credit, year debit, year credit and end amounts in local and original currency, plus
    // the count; other fields keep the first row's values. Example: two rows with one key and end
    // local amounts 100 and -40 yield one row with 60.
    public static List<SubsidiaryRow> convertAndSumBeginDataSetToList(ReportQueryParam param, DataSet dataSet, IDatasetRowTypeConverter<SubsidiaryRow> converter) {
        Map<String, SubsidiaryRow> dataMap = new HashMap<>(1024);
        for (Row row : dataSet) {
            SubsidiaryRow subsidiaryRow = converter.convertTo(param, row);
            if (dataMap.containsKey(subsidiaryRow.getGroupKey())) {
                SubsidiaryRow preRow = dataMap.get(subsidiaryRow.getGroupKey());
                preRow.setDebitLocal(preRow.getDebitLocal().add(subsidiaryRow.getDebitLocal()));
                preRow.setDebitFor(preRow.getDebitFor().add(subsidiaryRow.getDebitFor()));
                preRow.setYearDebitLocal(preRow.getYearDebitLocal().add(subsidiaryRow.getYearDebitLocal()));
                preRow.setYearDebitFor(preRow.getYearDebitFor().add(subsidiaryRow.getYearDebitFor()));
                preRow.setCreditLocal(preRow.getCreditLocal().add(subsidiaryRow.getCreditLocal()));
                preRow.setCreditFor(preRow.getCreditFor().add(subsidiaryRow.getCreditFor()));
                preRow.setYearCreditLocal(preRow.getYearCreditLocal().add(subsidiaryRow.getYearCreditLocal()));
                preRow.setYearCreditFor(preRow.getYearCreditFor().add(subsidiaryRow.getYearCreditFor()));
                preRow.setEndLocal(preRow.getEndLocal().add(subsidiaryRow.getEndLocal()));
                preRow.setEndFor(preRow.getEndFor().add(subsidiaryRow.getEndFor()));
                preRow.setCount(preRow.getCount() + subsidiaryRow.getCount());
            } else {
                dataMap.put(subsidiaryRow.getGroupKey(), subsidiaryRow);
            }
        }
        // The order comes from the hash map and a parallel stream, so it is unspecified;
        // generateAuxDataSet sorts the list afterwards.
        List<SubsidiaryRow> dataList = dataMap.entrySet().parallelStream().map(Map.Entry::getValue).collect(Collectors.toList());
        return dataList;
    }
}
