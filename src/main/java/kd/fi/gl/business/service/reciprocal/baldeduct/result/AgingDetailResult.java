/*
 * Collects reconciliation records row by row into an in-memory dataset for aging on detail-ledger
 * write-off, then hands that dataset back. Constructors fix the scene, the currency mode and the
 * optional common assist group, then call initialize, which takes the column layout from
 * buildRowMeta and creates the builder. add appends one row per record in that same column order.
 * getAgingResult builds the dataset and joins assist-group flex values, except in the balance-log
 * and recalculation scenes. add must follow construction, and getAgingResult comes after the last
 * add.
 */
package kd.fi.gl.business.service.reciprocal.baldeduct.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.fi.bd.business.service.comassist.CommonAssistField;
import kd.fi.gl.business.vo.reciprocal.AccountFlexVO;
import kd.fi.gl.enums.FiFoSimulateCalScene;
import kd.fi.gl.enums.writeoff.WriteOffField;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalRecord;
import kd.fi.gl.util.CommonAssistUtil;

/**
 * 用于构建明细账销账计算过程中，进行账龄计算时的中间结果
 *
 */
public class AgingDetailResult extends AgingResult {

    /**
     * Decides in getAgingResult whether the assist-group join runs. It stays null with the
     * two-argument constructor, and in that case the join runs.
     */
    private FiFoSimulateCalScene scene;

    /**
     * 使用指定的对账口径、待构建的账龄分析结果字段构建账龄分析结果
     *
     * @param accountTableId 对账口径
     * @param accountFlexVOS 待构建的账龄分析结果字段
     */
    @Deprecated
    public AgingDetailResult(Long accountTableId, List<AccountFlexVO> accountFlexVOS) {
        super(accountTableId, accountFlexVOS);
        initialize();
    }

    @Deprecated
    public AgingDetailResult(Long accountTableId, List<AccountFlexVO> accountFlexVOS, boolean showByExpireDate,
        Date expiredate, boolean isSynCurrency, FiFoSimulateCalScene scene) {
        super(accountTableId, accountFlexVOS, showByExpireDate, expiredate, isSynCurrency);
        initialize();
        this.scene = scene;
    }

    public AgingDetailResult(Set<Long> orgIds, Long bookTypeId, List<AccountFlexVO> accountFlexVOS,
        boolean showByExpireDate, Date expiredate, boolean isSynCurrency, FiFoSimulateCalScene scene) {
        super(orgIds, bookTypeId, accountFlexVOS, showByExpireDate, expiredate, isSynCurrency);
        // initialize must run after super, so that commonAssistGroup, resolved in the super
        // constructor, is already set when buildRowMeta adds its columns.
        initialize();
        // scene is set after initialize; buildRowMeta does not read it, so this order does not
        // change the layout.
        this.scene = scene;
    }

    /**
     * 构建应收应付明细账账龄分析底表结构
     * @return RowMeta
     */
    @Override
    protected RowMeta buildRowMeta() {
        // Column order here is a contract with add, which appends values by position. Inserting or
        // moving a field in only one of the two places would shift every later value into the
        // wrong column.
        List<Field> writeOffFields = new ArrayList<>(18 + acctFlexVOs.size());
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ID));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ORG));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.BOOKTYPE));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ACCOUNT));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ASSGRP));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ASSGRPVALUE));
        // add decides what this column holds: the local currency when isSynCurrency is set,
        // otherwise the record currency. The next two columns always keep both currencies.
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
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.FORWRITEOFFDATE));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.LOCALWRITEOFFDATE));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.BOOKEDDATE));

        // Adds one long column per common assist field, named from the field key through
        // CommonAssistUtil. Without a group, as in the deprecated constructors, no such columns
        // exist.
        if(commonAssistGroup!=null){
            for(CommonAssistField rcpCommonAssist:commonAssistGroup.getFields()) {
                writeOffFields.add(RcpWriteOffUtils.buildField( CommonAssistUtil.comassistFieldAppendId(rcpCommonAssist.getKey()), WriteOffField.LONGTYPE_EXT.getType()));
            }
        }
        return new RowMeta(writeOffFields.toArray(new kd.bos.algo.Field[]{}));
    }

    /**
     * 增加一行账龄分析中间结果
     *
     * @param record 对账记录
     */
    @Override
    public void add(ReciprocalRecord record) {
        // Values must follow the order of buildRowMeta exactly, one per field.
        List<Object> values = new ArrayList<>(rowMeta.getFieldCount());
        values.add(record.getId());
        values.add(record.getOrg());
        values.add(record.getBookType());
        values.add(record.getAccount());
        values.add(record.getAssgrp());
        // Records every assist group id, so joinAssgrp queries only the groups actually seen.
        assgrpIds.add(record.getAssgrp());
        values.add(record.getAssgrpValStr());
        // Example: a record in currency 2 whose local currency is 1 gets 1 here when isSynCurrency
        // is true and 2 otherwise. The next two columns hold 2 and 1 either way.
        if (isSynCurrency) {
            values.add(record.getLocalCurrency());
        } else {
            values.add(record.getCurrency());
        }
        values.add(record.getCurrency());
        values.add(record.getLocalCurrency());
        values.add(record.getLeavingAmount());
        values.add(record.getLeavingAmountFor());
        values.add(record.getBizDate());
        values.add(record.getExpireDate());
        values.add(record.getVoucherId());
        values.add(record.getDescription());
        values.add(record.getBizNum());
        values.add(record.getForWriteOffDate());
        values.add(record.getLocalWriteOffDate());
        values.add(record.getBookeddate());
        if(commonAssistGroup!=null){
            // A record without common assist values yields an empty map, so each assist column is
            // filled with 0L and the row length still matches the field count. A key missing from
            // the map also gives 0L.
            Map<String, Long> assistFieldToValueMap = record.getRcpComAssist().orElseGet(Collections::emptyMap);
            for (CommonAssistField assistField : commonAssistGroup.getFields()) {
                values.add(assistFieldToValueMap.getOrDefault(assistField.getKey(), 0L));
            }
        }

        // The row goes into the builder, which getAgingResult turns into the dataset.
        dsBuilder.append(values.toArray());
    }

    /**
     * 返回应收应付明细账账龄分析中间表；余额日志与重算场景以外，关联上核算维度字段的值
     * @return 明细账账龄分析中间表的值
     */
    @Override
    public DataSet getAgingResult() {
        // Balance-log and recalculation scenes get the raw rows. Any other scene, including null,
        // gets the flex columns joined. For example, BALANCE_LOG returns only the 19 base columns
        // plus any assist columns.
        if (FiFoSimulateCalScene.BALANCE_LOG == scene
            || FiFoSimulateCalScene.RE_CALCULATE == scene) {
            return dsBuilder.build();
        }
        return joinAssgrp(dsBuilder.build());
    }

}
