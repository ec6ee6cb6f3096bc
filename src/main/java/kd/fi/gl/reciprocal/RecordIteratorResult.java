/*
 * Fixed snapshot of one step of the side-by-side walk; every field is set once in the constructor,
 * and hasNext alone decides whether another step follows.
 */
package kd.fi.gl.reciprocal;

/**
 * 金额相等核销两边同步遍历的位置：当前买方、卖方记录，已配对的记录数，是否继续
 */
public class RecordIteratorResult {

    private final ReciprocalRecord buyerRecord;
    private final ReciprocalRecord writeOffRecord;
    private final int count;
    private final boolean next;

    public RecordIteratorResult(ReciprocalRecord buyerRecord, ReciprocalRecord writeOffRecord, int count, boolean next) {
        this.buyerRecord = buyerRecord;
        this.writeOffRecord = writeOffRecord;
        this.count = count;
        this.next = next;
    }

    /**
     * 继续遍历：未要求停止，且两边都还有记录
     */
    public boolean hasNext() {
        // A null record on either side ends the walk even when next is true, so running out of
        // buyer records stops matching with write-off records still left.
        return next && buyerRecord != null && writeOffRecord != null;
    }

    public ReciprocalRecord getBuyerRecord() {
        return buyerRecord;
    }

    public ReciprocalRecord getWriteOffRecord() {
        return writeOffRecord;
    }

    public int getCount() {
        return count;
    }
}
