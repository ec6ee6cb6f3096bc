/*
 * One step of an export chain: turns a batch of items into a batch of the next kind. The chain it
 * belongs to hands it each batch with the batch's last item and whether the batch is the last of the
 * data set being fed; reset clears that before the next data set.
 */
package kd.fi.gl.report.export.processor;

import java.util.List;

/**
 * 批处理转换器
 */
public abstract class AbstractBatchTransformer<I, O> {

    private final int batchSize;
    private BatchProcessorChain<?, ?> ownedChain;
    private I lastItemOfPreBatch;
    private boolean lastBatchFlag;

    protected AbstractBatchTransformer(int batchSize) {
        this.batchSize = batchSize;
    }

    public abstract List<O> process(List<I> items);

    /** The batch given to process: its last item, and whether the data set ends with it. */
    List<O> transform(List<I> items, boolean lastBatch) {
        lastItemOfPreBatch = items.isEmpty() ? null : items.get(items.size() - 1);
        lastBatchFlag = lastBatch;
        return process(items);
    }

    public int getBatchSize() {
        return batchSize;
    }

    public BatchProcessorChain<?, ?> getOwnedChain() {
        return ownedChain;
    }

    void setOwnedChain(BatchProcessorChain<?, ?> ownedChain) {
        this.ownedChain = ownedChain;
    }

    public I getLastItemOfPreBatch() {
        return lastItemOfPreBatch;
    }

    public boolean isLastBatchFlag() {
        return lastBatchFlag;
    }

    public void reset() {
        lastItemOfPreBatch = null;
        lastBatchFlag = false;
    }
}
