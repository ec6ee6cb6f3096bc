/*
 * Turns a stream of unwritten-off reciprocal records into aging summary rows, one per run of
 * records sharing a group key of org, account, currency, visible flex values and common assist
 * values. Each record is spread into overdue and undue range buckets by its age in days, in
 * foreign and local amounts. It either starts a new pending row or is added into the pending one.
 * The pending row is appended when a new key arrives, and finally when agingResult passes a null
 * record.
 */
package kd.fi.gl.reciprocal.simulate.balance.result;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.dataentity.Tuple;
import kd.fi.bd.business.service.comassist.CommonAssistField;
import kd.fi.gl.enums.writeoff.WriteOffField;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalRecord;
import kd.fi.gl.reciprocal.ReciprocalScheme;
import kd.fi.gl.reciprocal.simulate.balance.AgingResult;
import kd.fi.gl.reciprocal.simulate.balance.vo.AssistVO;
import kd.fi.gl.util.CommonAssistUtil;

/**
 * 账龄构造结果
 *
 */
@Deprecated
public class AgingSumarryResult extends AgingResult {
    /**
     * Suffix for each range's local-amount column: a range keyed X gets column X for the foreign
     * amount and X plus this suffix for the local one.
     */
    public static final String SUFFIX_LOCAL = "local";
    private final List<Integer> sumIndexFileds = new ArrayList<>(8);

    /**
     * The pending summary row, null or empty while nothing is pending; its positions follow
     * rowMeta.
     */
    private Object[] sumAssistData;


    public AgingSumarryResult(ReciprocalScheme scheme) {
        super(scheme);

        // Runs after the base constructor has built rowMeta and collects the positions of every
        // BigDecimalType column; only these values are summed across the records of a group.
        for (int i = 0; i < this.rowMeta.getDataTypes().length; i++) {
            if (rowMeta.getDataType(i) instanceof BigDecimalType) {
                sumIndexFileds.add(i);
            }
        }
    }

    @Override
    protected RowMeta buildRowMeta(ReciprocalScheme scheme) {
        List<Field> writeOffFields = new ArrayList<>(30);
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ORG));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ACCOUNT));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.CURRENCYID));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.CURRENCYFOR));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.CURRENCYLOCAL));
        List<String> flexFields = new ArrayList<>(scheme.getAssistVOMap().keySet());
        for (String flexField : flexFields) {
            writeOffFields.add(RcpWriteOffUtils.buildField(flexField, WriteOffField.ASSGRPITEM.getType()));
        }
        // Two columns per overdue range, foreign then local, in map iteration order; summary
        // appends its values in the same order.
        for (Map.Entry<String, Tuple<Integer, Integer>> entry : scheme.getOverDueRangeMap().entrySet()) {
            writeOffFields.add(RcpWriteOffUtils.buildField(entry.getKey(), WriteOffField.BIGDECIMALTYPE_EXT.getType()));
            writeOffFields.add(RcpWriteOffUtils.buildField(entry.getKey() + SUFFIX_LOCAL, WriteOffField.BIGDECIMALTYPE_EXT.getType()));
        }
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.OVERDUETOTAL));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.OVERDUETOTALLOCAL));

        for (Map.Entry<String, Tuple<Integer, Integer>> entry : scheme.getUnDueRangeMap().entrySet()) {
            writeOffFields.add(RcpWriteOffUtils.buildField(entry.getKey(), WriteOffField.BIGDECIMALTYPE_EXT.getType()));
            writeOffFields.add(RcpWriteOffUtils.buildField(entry.getKey() + SUFFIX_LOCAL, WriteOffField.BIGDECIMALTYPE_EXT.getType()));
        }
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.UNDUETOTAL));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.UNDUETOTALLOCAL));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.BALTOTAL));
        writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.LOCALBALTOTAL));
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
    public boolean add(ReciprocalRecord unWriteOffVO, boolean resultGroup) {
        if (resultGroup) {
            // Clearing the cache makes the next key look unseen, so the pending row is flushed and
            // this record starts a new row even if its key equals the previous one.
            assgrpKeyCache.clearAll();
        }

        assistSum(unWriteOffVO);

        return true;
    }

    @Override
    public DataSet agingResult() {
        // A null record flushes the pending row into the builder before it is built.
        add(null, false);
        return dsBuilder.build();
    }


    /**
     * 辅助项汇总
     *
     * @param unWriteOffVO 未勾稽单据，为空时输出当前汇总行
     */
    private void assistSum(ReciprocalRecord unWriteOffVO) {
        if (Objects.isNull(unWriteOffVO)) {
            // Flush only: nothing is summed and no key is recorded.
            if (Objects.nonNull(sumAssistData) && sumAssistData.length > 0) {
                dsBuilder.append(sumAssistData);
            }
            return;
        }
        Object[] groupKey = comAssgrpKey(unWriteOffVO);

        // With nothing pending, the key is only registered and summary starts a new row. Otherwise
        // an unseen key closes the pending row: it is appended, and clearing sumAssistData makes
        // summary begin a fresh one. A key already in the cache is summed into whatever row is
        // pending, so input must arrive ordered by group key.
        if (Objects.isNull(sumAssistData) || sumAssistData.length == 0) {
            assgrpKeyCache.addData(true, groupKey);
        } else {
            Boolean assgrpKeyHit = assgrpKeyCache.retrieval(groupKey);
            if (Objects.isNull(assgrpKeyHit)) {
                dsBuilder.append(sumAssistData);
                assgrpKeyCache.addData(true, groupKey);
                sumAssistData = null;
            }
        }
        summary(unWriteOffVO);
    }

    /**
     * 辅助项的金额汇总
     *
     * @param unWriteOffVO 未勾稽单据
     */
    private void summary(ReciprocalRecord unWriteOffVO) {
        List<Object> values = new ArrayList<>(30);
        values.add(unWriteOffVO.getOrg());
        values.add(unWriteOffVO.getAccount());
        if (scheme.isSynCurrency()) {
            values.add(unWriteOffVO.getLocalCurrency());
        } else {
            values.add(unWriteOffVO.getCurrency());
        }

        values.add(unWriteOffVO.getCurrency());
        values.add(unWriteOffVO.getLocalCurrency());

        for (String flexField : flexFields) {
            Map<String, Object> assgrpVals = unWriteOffVO.getAssgrpVals();
            if (Objects.nonNull(assgrpVals)) {
                values.add(assgrpVals.get(flexField));
            } else {
                values.add(0L);
            }
        }
        // Both ends are reduced to calendar dates in the JVM default time zone, so times of day do
        // not affect the day count.
        LocalDate endLocalDate = Instant.ofEpochMilli(scheme.getExpiredate().getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate startLocalDate;
        if (scheme.isShowByExpireDate()) {
            startLocalDate = Instant.ofEpochMilli(unWriteOffVO.getExpireDate().getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        } else {
            startLocalDate = Instant.ofEpochMilli(unWriteOffVO.getBizDate().getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        }
        // Positive when the record's start date is before the scheme's expire date: a start ten
        // days before it gives 10, and a start after it gives a negative count.
        long daysBetween = ChronoUnit.DAYS.between(startLocalDate, endLocalDate);
        BigDecimal overduetotal = BigDecimal.ZERO;
        BigDecimal overduetotallocal = BigDecimal.ZERO;
        for (Map.Entry<String, Tuple<Integer, Integer>> entry : scheme.getOverDueRangeMap().entrySet()) {
            // Overdue ranges span item1 to item2 inclusive, and an item2 of 0 means no upper
            // bound. With ranges (1, 30) and (31, 0), an age of 45 falls in the second. The
            // foreign amount goes to the range column and the local amount to its local column,
            // and both are added to the overdue totals once per matching range.
            if ((daysBetween <= entry.getValue().item2 && daysBetween >= entry.getValue().item1) || (daysBetween >= entry.getValue().item1 && entry.getValue().item2 == 0)) {
                values.add(unWriteOffVO.getLeavingAmountFor());
                values.add(unWriteOffVO.getLeavingAmount());
                overduetotal = overduetotal.add(unWriteOffVO.getLeavingAmountFor());
                overduetotallocal = overduetotallocal.add(unWriteOffVO.getLeavingAmount());
            } else {
                values.add(BigDecimal.ZERO);
                values.add(BigDecimal.ZERO);
            }
        }
        values.add(overduetotal);
        values.add(overduetotallocal);

        BigDecimal unduetotal = BigDecimal.ZERO;
        BigDecimal unduetotallocal = BigDecimal.ZERO;
        for (Map.Entry<String, Tuple<Integer, Integer>> entry : scheme.getUnDueRangeMap().entrySet()) {
            // Undue ranges are read the other way, from item2 up to item1 inclusive, and an item2
            // of 0 means any age up to item1: range (10, 0) takes an age of 5 or of -3.
            if ((daysBetween >= entry.getValue().item2 && daysBetween <= entry.getValue().item1) || (daysBetween <= entry.getValue().item1 && entry.getValue().item2 == 0)) {
                values.add(unWriteOffVO.getLeavingAmountFor());
                values.add(unWriteOffVO.getLeavingAmount());
                unduetotal = unduetotal.add(unWriteOffVO.getLeavingAmountFor());
                unduetotallocal = unduetotallocal.add(unWriteOffVO.getLeavingAmount());
            } else {
                values.add(BigDecimal.ZERO);
                values.add(BigDecimal.ZERO);
            }
        }
        values.add(unduetotal);
        values.add(unduetotallocal);
        // Balance totals are overdue plus undue, so a record matching no range adds 0 to both.
        values.add(overduetotal.add(unduetotal));
        values.add(overduetotallocal.add(unduetotallocal));

        // 增加公共核算公共值；
        if (commonAssistGroup != null) {
            // 为了保证sum字段顺序，这里的公共核算项值数据，需要往values装入；
            Map<String, Long> assistFieldToValueMap = unWriteOffVO.getRcpComAssist()
                    .orElseGet(Collections::emptyMap);
            for (CommonAssistField assistField : commonAssistGroup.getFields()) {
                values.add(assistFieldToValueMap.getOrDefault(assistField.getKey(), 0L));
            }
        }

        // The first record of a group supplies the whole row. Later records add only at the
        // BigDecimal positions, so the org, currency, flex and common assist columns keep the
        // first record's values. This needs values to match rowMeta in length and order.
        if (Objects.isNull(sumAssistData) || sumAssistData.length == 0) {
            this.sumAssistData = values.toArray();
        } else {
            for (Integer index : sumIndexFileds) {
                sumAssistData[index] = ((BigDecimal) sumAssistData[index]).add((BigDecimal) values.get(index));
            }
        }
    }

    /**
     * Unlike the detail key, this one also includes the common assist values, so records differing
     * only there form separate rows. Flex entries use the record's value only when amongOrg lists
     * its org under its account, otherwise the string "0".
     */
    private Object[] comAssgrpKey(ReciprocalRecord unWriteOffVO) {
        int size = flexFields.size() + 3;
        if (commonAssistGroup != null) {
            size += commonAssistGroup.size();
        }
        List<Object> keys = new ArrayList<>(size);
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

        // 添加最大公共核算项的值；
        if (commonAssistGroup != null) {
            Map<String, Long> assistFieldToValueMap = unWriteOffVO.getRcpComAssist()
                    .orElseGet(Collections::emptyMap);
            for (CommonAssistField assistField : commonAssistGroup.getFields()) {
                keys.add(assistFieldToValueMap.getOrDefault(assistField.getKey(), 0L));
            }
        }
        return keys.toArray();
    }
}
