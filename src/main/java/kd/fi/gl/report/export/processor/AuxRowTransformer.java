/*
 * Turns batches of auxiliary-ledger voucher rows into output rows, rebuilding running balances
 * plus period and year subtotal rows for each group key. process reads the opening rows
 * ("beginList"), the query parameters and the row metadata from the owning chain's context. It
 * walks every opening row through the report's periods, then writes the shrunken opening list back
 * under "beginList" for the next batch. When a period's vouchers reach the end of a batch, the
 * running row and subtotals are parked in lastTmpGroupData and lastGroupKey so the next call
 * resumes that group and period. Batches must therefore be processed in order on one instance.
 */
package kd.fi.gl.report.export.processor;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.ext.fi.util.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.ReportBalanceUtil;
import kd.fi.gl.report.auxi.AuxReportExporter;
import kd.fi.gl.report.subsidiary.SubsidiaryPeriod;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;

/**
 * @Description: 辅助核算明细账行处理器
 */
public class AuxRowTransformer extends AbstractBatchTransformer<SubsidiaryRow, Row> {

    private static final Log logger = LogFactory.getLog(AuxRowTransformer.class);

    /**
     * 当前处理的分组键
     */
    private String lastGroupKey = "";

    /**
     * 保存上批次处理存在跨批次数据时的临时数据
     */
    private Table<String, String, SubsidiaryRow> lastTmpGroupData = HashBasedTable.create();

    public AuxRowTransformer(int batchSize) {
        super(batchSize);
    }

    @Override
    public List<Row> process(List<SubsidiaryRow> voucherList) {
        // Rows without a group key cannot be placed in the (group key, period) table, so they are
        // dropped before grouping.
        voucherList = voucherList.stream().filter(x -> Objects.nonNull(x.getGroupKey())).collect(Collectors.toList());
        List<SubsidiaryRow> beginList = (List) getOwnedChain().getContextProp("beginList");
        // Keyed by group key in opening-list order; a duplicate key keeps its first row. Entries
        // are removed as groups finish, and what remains becomes the next batch's opening list.
        Map<String, SubsidiaryRow> periodBeginMap = beginList.stream().collect(Collectors.toMap(SubsidiaryRow::getGroupKey, row -> row, (existing,replacement)->existing,
                LinkedHashMap::new));
        ReportQueryParam param = (ReportQueryParam) getOwnedChain().getContextProp("reportQueryParam");
        List<SubsidiaryRow> resultList = new LinkedList();
        // 按(分组键, 期间)保存每期的明细行
        Table<String, Long, List<SubsidiaryRow>> fullSubsidiaryTable = HashBasedTable.create();
        // 以key为(分组键, 期间)、value为该期的明细集合
        Table<String, Long, List<SubsidiaryRow>> voucherTable = HashBasedTable.create();
        // qpRpt supplies the start and end periods and the two zero-suppression switches;
        // periodMap is iterated in its own order, so subtotals follow that order.
        QueryParamRpt qpRpt = (QueryParamRpt) param.getCustomParam().get("queryParamRpt");
        // 期间
        Map<Long, SubsidiaryPeriod> periodMap = (Map<Long, SubsidiaryPeriod>) param.getCustomParam().get("periodMap");
        // 启用期间
        Map<Long, Long> orgBookStartPeriodMap = (Map<Long, Long>) param.getCustomParam().get("orgBookStartPeriodMap");
        // 本期合计
        String periodVoucherDesc = (String) param.getCustomParam().get("periodVoucherDesc");
        // 本年累计
        String yearVoucherDesc = (String) param.getCustomParam().get("yearVoucherDesc");
        // Groups the batch's vouchers by (group key, period id), keeping their arrival order
        // inside each cell.
        voucherList.stream().forEach((x) -> {
            List<SubsidiaryRow> voucherRows = voucherTable.get(x.getGroupKey(), x.getPeriodId());
            if (CollectionUtils.isNotEmpty(voucherRows)) {
                voucherRows.add(x);
            } else {
                voucherRows = new LinkedList();
                voucherRows.add(x);
                voucherTable.put(x.getGroupKey(), x.getPeriodId(), voucherRows);
            }

        });
        // Becomes true when a period's last voucher is the item getLastItemOfPreBatch returns; it
        // stops both loops so the unfinished group is carried over instead of closed.
        boolean isLastVoucherData = false;
        // Group resumed from the previous batch; its vouchers were emitted there.
        String carriedGroupKey = lastTmpGroupData.isEmpty() ? null : lastTmpGroupData.rowKeySet().iterator().next();

        for (int i = 0; i < beginList.size() && !isLastVoucherData; i++) {
            SubsidiaryRow row = beginList.get(i);
            List<SubsidiaryRow> beginRows = new ArrayList(1);
            beginRows.add(row);
            String groupKey = row.getGroupKey();
            // The clone is the running balance row, so accumulation never alters the opening row
            // kept in beginRows.
            SubsidiaryRow beginDataRow = (SubsidiaryRow) row.clone();
            // On a change of group key the previous group is finished, so it is dropped from
            // periodBeginMap and will not be replayed from the opening list next batch.
            if (StringUtils.isEmpty(lastGroupKey)) {
                lastGroupKey = groupKey;
            } else if (!groupKey.equals(lastGroupKey)) {
                // 不同的分组key，清除上一分组的期初键值对
                periodBeginMap.remove(lastGroupKey);
                lastGroupKey = groupKey;
            }
            SubsidiaryRow preYearDataRow = null;

            // Only periods at or after the org's book start period in orgBookStartPeriodMap are
            // processed, so that map needs an entry for every opening row's org.
            for (SubsidiaryPeriod subsidiaryPeriod : periodMap.values()) {
                // 启用期间
                if (subsidiaryPeriod.getPeriod() >= orgBookStartPeriodMap.get(beginDataRow.getOrgId())) {
                    // A non-empty lastTmpGroupData means the previous batch stopped inside this
                    // group; its carried rows are looked up under this group key.
                    if (!lastTmpGroupData.isEmpty()) {
                        SubsidiaryRow tmpPeriodDataRow = lastTmpGroupData.get(groupKey, "periodDataRow");
                        SubsidiaryRow tmpLastYearDataRow = lastTmpGroupData.get(groupKey, "lastYearDataRow");
                        // Periods before the carried period were already emitted by the previous
                        // batch.
                        if (subsidiaryPeriod.getPeriod() < tmpPeriodDataRow.getPeriodId()) {
                            // 跳过上批次已处理的期间
                            continue;
                        }

                        // 与上批次最后处理的期间一致时接续上批次的期小计，否则清空期初
                        if (Objects.equals(subsidiaryPeriod.getPeriod(), tmpPeriodDataRow.getPeriodId())) {
                            // Resuming the carried period continues from the saved period
                            // subtotal; a placeholder year row with no group key means there was
                            // no earlier year subtotal.
                            beginDataRow = tmpPeriodDataRow;
                            preYearDataRow = Objects.isNull(tmpLastYearDataRow.getGroupKey()) ? null : tmpLastYearDataRow;
                        } else {
                            beginDataRow.clearBalanceAmount();
                        }

                        // Once the end period is reached the carry-over is spent, so later groups
                        // take the normal branch.
                        if (Objects.equals(subsidiaryPeriod.getPeriod(), Long.valueOf(qpRpt.getEndPeriod()))) {
                            lastTmpGroupData.clear();
                        }
                    } else {
                        // Only in the start period is the untouched opening row emitted, filed
                        // under the opening row's own period id.
                        if (Objects.equals(subsidiaryPeriod.getPeriod(), Long.valueOf(qpRpt.getStartPeriod()))) {
                            fullSubsidiaryTable.put(groupKey, row.getPeriodId(), beginRows);
                        }
                        beginDataRow.clearBalanceAmount();
                    }

                    // Crossing into another period year resets the year-to-date amounts of the
                    // running row.
                    if (!Objects.equals(beginDataRow.getPeriodYear(), subsidiaryPeriod.getPeriodyear())) {
                        beginDataRow.clearBalanceYearAmount();
                    }

                    List<SubsidiaryRow> voucherRows = voucherTable.get(row.getGroupKey(), subsidiaryPeriod.getPeriod());
                    if (CollectionUtils.isEmpty(voucherRows)) {
                        // With isNoZeroSumAmount set, a period with no vouchers and zero local
                        // debit and credit on the running row produces no cell and no subtotals.
                        if (qpRpt.isNoZeroSumAmount() && beginDataRow.getDebitLocal().compareTo(BigDecimal.ZERO) == 0 && beginDataRow.getCreditLocal().compareTo(BigDecimal.ZERO) == 0) {
                            continue;
                        }

                        voucherRows = new LinkedList();
                    }

                    // The list placed in the table is the same list later extended with the
                    // subtotal rows.
                    fullSubsidiaryTable.put(row.getGroupKey(), subsidiaryPeriod.getPeriod(), voucherRows);

                    SubsidiaryRow voucherRow;
                    // Each voucher adds its debit, credit and end amounts (quantity, local,
                    // foreign) to the running row, and the voucher's own end value is overwritten
                    // by the new running total. Example: running endLocal 100 and a voucher with
                    // endLocal 30 shows 130; a next voucher with -50 shows 80.
                    for (int j = 0; j < voucherRows.size(); ++j) {
                        voucherRow = voucherRows.get(j);
                        voucherRow.setAccountName(beginDataRow.getAccountName());
                        beginDataRow.setDebitQty(beginDataRow.getDebitQty().add(voucherRow.getDebitQty()));
                        beginDataRow.setCreditQty(beginDataRow.getCreditQty().add(voucherRow.getCreditQty()));
                        beginDataRow.setDebitLocal(beginDataRow.getDebitLocal().add(voucherRow.getDebitLocal()));
                        beginDataRow.setCreditLocal(beginDataRow.getCreditLocal().add(voucherRow.getCreditLocal()));
                        beginDataRow.setEndLocal(beginDataRow.getEndLocal().add(voucherRow.getEndLocal()));
                        voucherRow.setEndLocal(beginDataRow.getEndLocal());
                        beginDataRow.setDebitFor(beginDataRow.getDebitFor().add(voucherRow.getDebitFor()));
                        beginDataRow.setCreditFor(beginDataRow.getCreditFor().add(voucherRow.getCreditFor()));
                        beginDataRow.setEndFor(beginDataRow.getEndFor().add(voucherRow.getEndFor()));
                        voucherRow.setEndFor(beginDataRow.getEndFor());
                        beginDataRow.setEndQty(beginDataRow.getEndQty().add(voucherRow.getEndQty()));
                        voucherRow.setEndQty(beginDataRow.getEndQty());
                    }

                    // 期小计
                    SubsidiaryRow periodDataRow = ReportBalanceUtil.getPeriodDataRow(beginDataRow, subsidiaryPeriod, periodVoucherDesc);
                    // 年累计
                    SubsidiaryRow yearDataRow = ReportBalanceUtil.getYearDataRow(beginDataRow, subsidiaryPeriod, preYearDataRow, yearVoucherDesc);
                    // An empty period never counts as holding the batch's last voucher.
                    isLastVoucherData = !this.isLastBatchFlag() && (voucherRows.size() > 0 ? Objects.equals(this.getLastItemOfPreBatch(), voucherRows.get(voucherRows.size() - 1)) : false);
                    // Subtotals are appended unless the period may continue in the next batch; in
                    // the last batch they are always appended.
                    if (!isLastVoucherData || this.isLastBatchFlag()) {
                        voucherRows.add(periodDataRow);
                        voucherRows.add(yearDataRow);
                        preYearDataRow = yearDataRow;

                        // 最后一批时清除当前分组期初、临时数据和lastGroupKey
                        if (this.isLastBatchFlag()) {
                            // In the last batch the current group is dropped from the opening map
                            // and all carry-over state is reset.
                            periodBeginMap.remove(lastGroupKey);
                            lastTmpGroupData.clear();
                            lastGroupKey = null;
                        }
                    } else {
                        // 数据跨批次，保存本期小计和年累计供下批次接续
                        lastTmpGroupData.clear();
                        // Only the group being cut is kept; a missing earlier year row is stored
                        // as an empty row, which the next batch recognises by its null group key.
                        lastTmpGroupData.put(row.getGroupKey(), "periodDataRow", periodDataRow);
                        lastTmpGroupData.put(row.getGroupKey(), "lastYearDataRow", Objects.isNull(preYearDataRow) ? new SubsidiaryRow() : preYearDataRow);
                        lastTmpGroupData.put(row.getGroupKey(), "yearDataRow", yearDataRow);
                        // Stops the period loop; isLastVoucherData then stops the opening-row loop
                        // too.
                        break;
                    }

                }
            }
        }

        // 没有凭证明细行的分组不显示
        QFilter commonFilter = param.getFilter().getCommFilter("gl_voucher");
        // When isNoZeroAmount is set or a gl_voucher common filter exists, groups whose cells hold
        // no row of rowtype "2" are blanked, except the group resumed from the previous batch.
        if (qpRpt.isNoZeroAmount() || commonFilter != null) {
            List<String> keyList = new ArrayList(fullSubsidiaryTable.rowKeySet());
            int groupCount = keyList.size();

            for (int k = 0; k < groupCount; ++k) {
                Map<Long, List<SubsidiaryRow>> rowMap = fullSubsidiaryTable.row(keyList.get(k));
                List<SubsidiaryRow> rowList = new ArrayList(64);
                rowMap.values().stream().forEach((x) -> {
                    rowList.addAll(x);
                });
                boolean hasVoucher = rowList.stream().anyMatch((x) -> {
                    return "2".equals(x.getRowtype());
                });
                if (!hasVoucher && !Objects.equals(keyList.get(k), carriedGroupKey)) {
                    // rowMap is a live view of the table row, so clearing it removes every period
                    // cell of that group from fullSubsidiaryTable.
                    rowMap.clear();
                }
            }
        }

        fullSubsidiaryTable.values().stream().forEach((x) -> {
            resultList.addAll(x);
        });
        // showByAccountDc is applied with qpRpt to every output row, including opening and
        // subtotal rows.
        resultList.stream().forEach((x) -> {
            ReportBalanceUtil.showByAccountDc(x, qpRpt);
        });

        // 更新期初，用于下批次期初开始处理
        beginList = periodBeginMap.values().stream().collect(Collectors.toList());
        // Finished groups were removed above, so the next call starts from the first remaining
        // group, which is the one that was cut, if any.
        this.getOwnedChain().registerContext("beginList", beginList);

        // 转换为明细账行
        RowMeta rowMeta = (RowMeta) getOwnedChain().getContextProp("rowMeta");
        // Rows are rebuilt through AuxReportExporter.createDataSet with the chain's rowMeta and
        // drained fully into a list.
        DataSet dataSet = AuxReportExporter.createDataSet(param, resultList, rowMeta);
        List<Row> rowList = new LinkedList();

        while (dataSet.hasNext()) {
            rowList.add(dataSet.next());
        }

        return rowList;
    }

    /**
     * Replaces the carry-over table that process reads on its next call.
     */
    public void setLastTmpGroupData(Table<String, String, SubsidiaryRow> lastTmpGroupData) {
        this.lastTmpGroupData = lastTmpGroupData;
    }
}
