/*
 * Turns batches of the multi-org subsidiary ledger's voucher rows into exported rows, with running
 * balances and period and year totals, as the assist-dimension ledger's transformer does. On the
 * first batch of an org (the export option's org) it sums the org's openings from its balances
 * (with the balance filters of the common assists) into the opening rows, one an account (and
 * currency), in account-number order; the voucher fields the report is set to show are filled in
 * the exported voucher rows.
 */
package kd.fi.gl.report.export.processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.PersistedArrayRow;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.enums.AssistBalBatchQueryType;
import kd.fi.gl.report.ReportUtils;
import kd.fi.gl.report.auxi.AuxReportExporter;
import kd.fi.gl.report.export.constant.ContextKey;
import kd.fi.gl.report.export.convert.AuxPeriodBeginConverter;
import kd.fi.gl.report.subsidiary.BalanceGroupRow;
import kd.fi.gl.report.subsidiary.SubsidiaryReportDatasetBuilder;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;
import kd.fi.gl.vo.ReportFieldSettingVo;

/**
 * 明细账行处理器
 */
@SuppressWarnings("unchecked")
public class BalanceRowTransformer extends AuxRowTransformer {

    private boolean beginLoaded;

    public BalanceRowTransformer(int batchSize) {
        super(batchSize);
    }

    @Override
    public List<Row> process(List<SubsidiaryRow> voucherList) {
        if (!beginLoaded) {
            getOwnedChain().registerContext(ContextKey.BEGINLIST, queryBeginList());
            beginLoaded = true;
        }
        return fillCusVoucherFields(super.process(voucherList), voucherList);
    }

    @Override
    public void reset() {
        super.reset();
        beginLoaded = false;
    }

    private List<SubsidiaryRow> queryBeginList() {
        ReportQueryParam param = (ReportQueryParam) getOwnedChain().getContextProp(ContextKey.REPORT_QUERY_PARAM);
        param.getCustomParam().put(ContextKey.BAL_COM_ASSIST, getOwnedChain().getContextProp(ContextKey.BAL_COM_ASSIST));
        BalanceGroupRow orgGroup = new BalanceGroupRow();
        orgGroup.setOrgId(getOwnedChain().getExportOption().getOrgId());
        DataSet beginDataSet = SubsidiaryReportDatasetBuilder.queryPeriodBeginByBatch(param, orgGroup,
            AssistBalBatchQueryType.ORG, Collections.emptyMap());
        List<SubsidiaryRow> beginList = AuxReportExporter.convertAndSumBeginDataSetToList(param, beginDataSet,
            new AuxPeriodBeginConverter());
        beginList.sort(Comparator.comparing(SubsidiaryRow::getAccountNumber)
            .thenComparing(SubsidiaryRow::getCurrencyId, Comparator.nullsFirst(Comparator.naturalOrder())));
        return beginList;
    }

    private List<Row> fillCusVoucherFields(List<Row> rows, List<SubsidiaryRow> voucherList) {
        List<ReportFieldSettingVo> cusVoucherFields = (List<ReportFieldSettingVo>) getOwnedChain().getContextProp(ContextKey.CUS_VOUCHER_FIELDS);
        if (cusVoucherFields == null || cusVoucherFields.isEmpty()) {
            return rows;
        }
        Map<Long, DynamicObject> voucherInfoMap = ReportUtils.getVoucherInfoMap(cusVoucherFields, voucherList);
        RowMeta rowMeta = (RowMeta) getOwnedChain().getContextProp(ContextKey.ROW_META);
        List<Row> filled = new ArrayList<>(rows.size());
        for (Row row : rows) {
            Object[] values = new Object[rowMeta.getFieldCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            DynamicObject voucherInfo = voucherInfoMap.get(row.getLong("fentryid"));
            if (voucherInfo != null) {
                cusVoucherFields.forEach(field -> values[rowMeta.getFieldIndex(field.getField())] = voucherInfo.get(field.getFieldMark()));
            }
            filled.add(new PersistedArrayRow(rowMeta, values));
        }
        return filled;
    }
}
