/*
 * Collects one output row per unwritten-off reciprocal record that passes the scheme's assist
 * value filters, carrying ids, currencies, remaining balances, dates and each flex assist value.
 * Rows accumulate in the inherited DataSetBuilder. singleAgingResult cuts the current batch into a
 * DataSet and starts a new builder, and agingResult unions every DataSet held in singleWoffRs into
 * one result. Column order in buildRowMeta and value order in add must stay identical, because
 * rows are appended by position.
 */
package kd.fi.gl.reciprocal.simulate.balance.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.fi.bd.business.service.comassist.CommonAssistField;
import kd.fi.gl.enums.writeoff.WriteOffField;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalRecord;
import kd.fi.gl.reciprocal.ReciprocalScheme;
import kd.fi.gl.reciprocal.simulate.balance.AgingResult;
import kd.fi.gl.reciprocal.simulate.balance.vo.AssistVO;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.DataSetUtils;

/**
 * 账龄构造结果
 *
 */
@Deprecated
public class AgingDetailResult extends AgingResult {
    /**
     * This class never adds to the list itself; entries arrive through the live list returned by
     * getSingleWoffRs.
     */
    private final List<DataSet> singleWoffRs = new ArrayList<>(8);

    public AgingDetailResult(ReciprocalScheme scheme) {
        super(scheme);
    }

    @Override
    protected RowMeta buildRowMeta(ReciprocalScheme scheme) {
        List<Field> writeOffFields = new ArrayList<>(30);
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ID));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ORG));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.BOOKTYPE));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ACCOUNT));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ASSGRP));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ASSGRPVALUE));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.CURRENCYID));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.CURRENCYFOR));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.CURRENCYLOCAL));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.AMOUNTBAL));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.AMOUNTBALFOR));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.BIZDATE));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.EXPIREDATE));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.VOUCHERID));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.DESCRIPTION));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.BIZNUM));

        // One assist item column per key of the scheme's assist map, in map iteration order; add
        // appends the record's values for these keys in the same order.
        List<String> flexFields = new ArrayList<>(scheme.getAssistVOMap().keySet());
        for (String flexField : flexFields) {
            writeOffFields.add(RcpWriteOffUtils.buildField(flexField, WriteOffField.ASSGRPITEM.getType()));
        }

        // 增加最大公共核算项列；
        if (commonAssistGroup != null) {
            for (CommonAssistField rcpCommonAssist : commonAssistGroup.getFields()) {
                writeOffFields.add(RcpWriteOffUtils.buildField(
                        CommonAssistUtil.comassistFieldAppendId(rcpCommonAssist.getKey()),
                        WriteOffField.LONGTYPE_EXT.getType()
                ));
            }
        }
        return new RowMeta(writeOffFields.toArray(new Field[0]));
    }

    @Override
    public boolean add(ReciprocalRecord unWrite, boolean resultGroup) {
        // 按辅助项取值范围过滤
        Map<String, AssistVO> assistVOMap = scheme.getAssistVOMap();
        for (Map.Entry<String, AssistVO> entry : assistVOMap.entrySet()) {
            // A missing assist value counts as 0, and every value must print as a long or
            // parseLong throws. A non-empty allowed set filters: with allowed values {5, 7}, a
            // record whose value is 9 or missing is skipped, while an empty set lets every record
            // pass.
            Object assgrpValue = unWrite.getAssgrpVals().get(entry.getKey()) == null ? 0L : unWrite.getAssgrpVals().get(entry.getKey());
            Set<Long> assValue = entry.getValue().getAssValue();
            if (assValue.size() > 0 && !assValue.contains(Long.parseLong(String.valueOf(assgrpValue)))) {
                // A filtered-out record still returns true; it just contributes no row.
                return true;
            }
        }

        boolean isSynCurrency = scheme.isSynCurrency();
        List<Object> values = new ArrayList<>(rowMeta.getFieldCount());
        values.add(unWrite.getId());
        values.add(unWrite.getOrg());
        values.add(unWrite.getBookType());
        values.add(unWrite.getAccount());
        values.add(unWrite.getAssgrp());
        values.add(unWrite.getAssgrpValStr());
        // The CURRENCYID column takes the local currency when the scheme synchronizes currency,
        // otherwise the record's own currency; the next two columns always hold both.
        if (isSynCurrency) {
            values.add(unWrite.getLocalCurrency());
        } else {
            values.add(unWrite.getCurrency());
        }
        values.add(unWrite.getCurrency());
        values.add(unWrite.getLocalCurrency());
        // The local remaining amount fills AMOUNTBAL and the foreign one AMOUNTBALFOR, matching
        // the column order built above.
        values.add(unWrite.getLeavingAmount());
        values.add(unWrite.getLeavingAmountFor());
        values.add(unWrite.getBizDate());
        values.add(unWrite.getExpireDate());
        values.add(unWrite.getVoucherId());
        values.add(unWrite.getDescription());
        values.add(unWrite.getBizNum());

        Object[] groupKey = comAssgrpKey(unWrite);

        // Registers the record's group key in the shared cache the first time it is seen; the key
        // does not change what is appended here.
        Boolean retrieval = assgrpKeyCache.retrieval(groupKey);
        if (Objects.isNull(retrieval) || !retrieval) {
            assgrpKeyCache.addData(true, groupKey);
        }
        List<String> flexFields = new ArrayList<>(assistVOMap.keySet());
        for (String flexField : flexFields) {
            values.add(unWrite.getAssgrpVals().get(flexField));
        }

        // 增加公共核算项维度值；
        if (commonAssistGroup != null) {
            // A record without common assist values gets 0 in every common column.
            Map<String, Long> assistFieldToValueMap = unWrite.getRcpComAssist()
                    .orElseGet(Collections::emptyMap);
            for (CommonAssistField assistField : commonAssistGroup.getFields()) {
                values.add(assistFieldToValueMap.getOrDefault(assistField.getKey(), 0L));
            }
        }

        dsBuilder.append(values.toArray());
        return true;
    }

    @Override
    public DataSet agingResult() {
        if (getSingleWoffRs().size() == 0) {
            // With no batches, an empty DataSet of this layout is returned rather than null.
            return RcpWriteOffUtils.dataSetBuilder(rowMeta).build();
        }
        DataSet unionResult = getSingleWoffRs().get(0);
        // Every later batch is projected onto the first batch's field list, so union combines
        // columns in the same order.
        String selFieldStr = String.join(",", DataSetUtils.getFields(unionResult));
        for (int i = 1; i < getSingleWoffRs().size(); i++) {
            unionResult = unionResult.union(getSingleWoffRs().get(i).select(selFieldStr));
        }

        return unionResult;
    }

    public DataSet singleAgingResult() {
        DataSet dataSet = dsBuilder.build();
        // Replacing the builder makes the next add start a fresh batch, so rows already returned
        // are not built again.
        this.dsBuilder = RcpWriteOffUtils.dataSetBuilder(rowMeta);
        return dataSet;
    }

    public List<DataSet> getSingleWoffRs() {
        return singleWoffRs;
    }


    /**
     * The key is org, account and currency, then one entry per flex field. Each entry is the
     * record's value when the assist's amongOrg map lists the record's org under its account,
     * otherwise the string "0". For example, with amongOrg {account 100 -> orgs {1}}, a record of
     * org 1 keeps its value and a record of org 2 gets "0".
     */
    private Object[] comAssgrpKey(ReciprocalRecord unWriteOffVO) {
        List<Object> keys = new ArrayList<>(flexFields.size() + 3);
        keys.add(unWriteOffVO.getOrg());
        keys.add(unWriteOffVO.getAccount());
        keys.add(unWriteOffVO.getCurrency());
        for (String flexField : flexFields) {
            AssistVO assistVO = this.scheme.getAssistVOMap().get(flexField);
            Map<Long, Set<Long>> amongOrg = assistVO.getAmongOrg();
            Set<Long> userOrgs = amongOrg.get(unWriteOffVO.getAccount());
            if (Objects.nonNull(userOrgs) && userOrgs.contains(unWriteOffVO.getOrg())) {
                keys.add(unWriteOffVO.getAssgrpVals().get(flexField));
            } else {
                keys.add("0");
            }
        }
        return keys.toArray();
    }
}
