/*
 * Pairs buyer-side and write-off-side reciprocal records that compare as equal under the scheme,
 * and turns each pair into a write-off log. beforeWriteOffEvent filters and sorts both sides into
 * two iterators kept as fields. Each getBatchRecords call walks those iterators together, storing
 * matched entry ids in srcAndTgtEntryMap and returning the voucher ids involved. doEveryWriteOff
 * then logs every stored pair and empties the map. Because the iterators keep their position
 * between calls, successive batches continue the same walk, and a batch comes back empty once
 * either side is exhausted.
 */
package kd.fi.gl.reciprocal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * <h1>核销策略：金额相等时核销</h1>
 */
public class AmtEqlWriteOffLogicUnit extends AbstractRcpWriteOffLoginUnit {

    /**
     * 付/收分录的关联实体，方便在每次核销前用到
     */
    private Map<Long, Long> srcAndTgtEntryMap;

    /**
     * Buyer-side records in sorted order, built in beforeWriteOffEvent; getBatchRecords needs that
     * method to have run first, or this is null.
     */
    private Iterator<ReciprocalRecord> buyerIterator;

    private Iterator<ReciprocalRecord> writeOffIterator;

    /**
     * 表示从buyerIterator获取1个元素，然后writeOffIterator获取1个元素
     */
    private final static int COUNT = 2;

    /**
     * Rebuilds the pair map and both iterators, so it must run before any batch is taken.
     */
    @Override
    protected void beforeWriteOffEvent() {
        srcAndTgtEntryMap = new HashMap<>();
        List<ReciprocalRecord> lstAllRecords = getAllRecords();
        List<ReciprocalRecord> buyerRecords = new ArrayList<>();
        List<ReciprocalRecord> writeOffRecords = new ArrayList<>();
        for (ReciprocalRecord p : lstAllRecords) {
            // Records with status "2" or a zero amount are left out of both sides and never
            // matched.
            if("2".equals(p.getStatus())) {
                continue;
            }
            if(RcpWriteOffUtils.isZero(p.getAmountFor())){
                continue;
            }
            if (p.getBuyerFor()) {
                buyerRecords.add(p);
            } else {
                writeOffRecords.add(p);
            }
        }

        // 具体的核销顺序
        String verifiOrder = context.getScheme().getVerifiOrder();

        // With verifiOrder "0", ties sort by business date, then number, then id; any other value
        // sorts by number first, then date, then id.
        Comparator<ReciprocalRecord> reciprocalRecordComparator = null;
        if (verifiOrder.equals("0")) {
            reciprocalRecordComparator = Comparator.comparing(ReciprocalRecord::getBizDate).thenComparing(ReciprocalRecord::getBizNum)
                    .thenComparing(ReciprocalRecord::getId);
        } else {
            reciprocalRecordComparator = Comparator.comparing(ReciprocalRecord::getBizNum).thenComparing(ReciprocalRecord::getBizDate)
                    .thenComparing(ReciprocalRecord::getId);
        }

        // Copied into a final local because the lambdas below need an effectively final variable,
        // and the one above is assigned twice.
        final Comparator<ReciprocalRecord> finalComparator = reciprocalRecordComparator;

        // The TreeMap makes base-key groups come out in ascending key order, and each group is
        // sorted by ascending amount.
        Map<String, List<ReciprocalRecord>> buyerRecordsGroupByMap = buyerRecords.stream()
                .collect(Collectors.groupingBy(ReciprocalRecord::getBaseKey, TreeMap::new,
                        Collectors.collectingAndThen(Collectors.toList(), b ->
                                b.stream()
                                        .sorted(Comparator.comparing(ReciprocalRecord::getAmountFor)
                                                .thenComparing(finalComparator))
                                        .collect(Collectors.toList()))));
        // The list is refilled group by group, so all records of one base key sit together in the
        // walk.
        buyerRecords.clear();
        for (Map.Entry<String, List<ReciprocalRecord>> entry : buyerRecordsGroupByMap.entrySet()) {
            buyerRecords.addAll(entry.getValue());
        }
        // Only the amount comparison is reversed here, so write-off groups run from the largest
        // amount down, while ties still use the ascending order chosen above.
        Map<String, List<ReciprocalRecord>> writeOffRecordsGroupByMap = writeOffRecords.stream()
                .collect(Collectors.groupingBy(ReciprocalRecord::getBaseKey, TreeMap::new,
                        Collectors.collectingAndThen(Collectors.toList(), w ->
                                w.stream()
                                        .sorted(Comparator.comparing(ReciprocalRecord::getAmountFor)
                                                .reversed().thenComparing(finalComparator))
                                        .collect(Collectors.toList()))));
        writeOffRecords.clear();
        for (Map.Entry<String, List<ReciprocalRecord>> entry : writeOffRecordsGroupByMap.entrySet()) {
            writeOffRecords.addAll(entry.getValue());
        }

        buyerIterator = buyerRecords.iterator();
        writeOffIterator = writeOffRecords.iterator();
    }

    @Override
    protected List<Long> getBatchRecords() {
        Set<Long> vchIds = new HashSet<>();
        // 金额相等时核销，每批最多取1000条数据核销；
        // 如果金额不同就不存在核销关系，所以可以随时中断
        if (buyerIterator.hasNext() && writeOffIterator.hasNext()) {
            // Counts records matched in this batch and rises by COUNT for each pair.
            int iCount = 0;
            ReciprocalRecord buyerRecord = buyerIterator.next();
            ReciprocalRecord writeOffRecord = writeOffIterator.next();
            RecordIteratorResult result = new RecordIteratorResult(buyerRecord, writeOffRecord, iCount, true);
            // Every step advances at least one side, so the loop moves through both lists.
            while (result.hasNext()) {
                result = getNextRecords(vchIds, result);
            }
            return new ArrayList<>(vchIds);
        }
        return new ArrayList<>(vchIds);
    }

    private RecordIteratorResult getNextRecords(Set<Long> vchIds, RecordIteratorResult result) {
        ReciprocalRecord buyerRecord = result.getBuyerRecord();
        ReciprocalRecord writeOffRecord = result.getWriteOffRecord();
        int iCount = result.getCount();
        // The sign of this result decides which side moves: zero pairs the two records, a positive
        // value advances the write-off side, and a negative value advances the buyer side.
        Integer compareRst = buyerRecord.compareToByInt(writeOffRecord, context.getScheme());
        Boolean hasNext = Boolean.TRUE;
        if (compareRst == 0) {
            // Keyed by buyer id, and the buyer iterator moves on right after a match, so each
            // buyer record is paired at most once.
            srcAndTgtEntryMap.put(buyerRecord.getId(), writeOffRecord.getId());
            vchIds.add(buyerRecord.getVoucherId());
            vchIds.add(writeOffRecord.getVoucherId());

            iCount += COUNT;
            // The count reaches 1000 after 500 matched pairs, which ends the batch; shared
            // vouchers collapse in the set, so the returned list can be shorter.
            if (iCount >= 1000) {
                hasNext = Boolean.FALSE;
            } else {
                buyerRecord = getNextRecord(buyerIterator);
                writeOffRecord = getNextRecord(writeOffIterator);
            }
        } else if (compareRst > 0) {
            // 借方大于贷方
            writeOffRecord = getNextRecord(writeOffIterator);
        } else {
            // 贷方大于借方
            buyerRecord = getNextRecord(buyerIterator);
        }
        // A side with no more records yields null here instead of a record.
        return new RecordIteratorResult(buyerRecord, writeOffRecord, iCount, hasNext);
    }

    /**
     * Returns null on an exhausted iterator instead of throwing NoSuchElementException.
     */
    private ReciprocalRecord getNextRecord(Iterator<ReciprocalRecord> iterator) {
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return null;
    }

    /**
     * 金额相等时核销
     */
    @Override
    protected void doEveryWriteOff() {
        // Looks up both records by id to build a log for each pair collected since the last call.
        for (Map.Entry<Long, Long> entry : srcAndTgtEntryMap.entrySet()) {
            Long buyerEntryId = entry.getKey();
            Long writeOffEntryId = entry.getValue();
            ReciprocalRecord buyerRecord = getRecordById(buyerEntryId);
            ReciprocalRecord writeOffRecord = getRecordById(writeOffEntryId);
            generateWriteOffLog(buyerRecord, writeOffRecord);
        }
        // Cleared so the next batch starts with no pairs from this one.
        srcAndTgtEntryMap.clear();
    }

    @Override
    public Boolean isNeedSplit() {
        return Boolean.TRUE;
    }

    @Override
    protected String getQuerySourceType() {
        return "-1";
    }

    @Override
    protected String getWriteOffSourceType() {
        return "-1";
    }
}
