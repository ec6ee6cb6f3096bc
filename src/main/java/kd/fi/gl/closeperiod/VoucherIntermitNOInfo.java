/*
 * Mutable holder for one sort value in a serial-number gap check. It holds the given queue of gap
 * numbers and the lowest and highest serials seen, which callers widen through the setters.
 */
package kd.fi.gl.closeperiod;

import java.util.Queue;

/**
 * 断号检查中一个排序项取值的断号信息：编码规则服务记录的断号流水号，以及凭证中出现的最小、最大流水号（0 表示尚未出现）
 */
public class VoucherIntermitNOInfo {

    private final Queue<Long> breakNos;
    private long minserial;
    private long maxserial;

    public VoucherIntermitNOInfo(Queue<Long> breakNos, long minserial, long maxserial) {
        this.breakNos = breakNos;
        this.minserial = minserial;
        this.maxserial = maxserial;
    }

    /**
     * Returns the queue itself, so callers that poll it change this object's state.
     */
    public Queue<Long> getBreakNos() {
        return breakNos;
    }

    public long getMinserial() {
        return minserial;
    }

    public void setMinserial(long minserial) {
        this.minserial = minserial;
    }

    public long getMaxserial() {
        return maxserial;
    }

    public void setMaxserial(long maxserial) {
        this.maxserial = maxserial;
    }
}
