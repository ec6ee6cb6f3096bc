/*
 * Holds the mutable state of one write-off or simulation run, shared by the strategy base class,
 * RcpWriteOffUtils and the loading code. Records enter through addRecord and are paired;
 * generateWriteOffLog then queues logs and changed records, and fully written-off ones go to the
 * zero-balance list. The strategy's flush persists and clears those lists and removes the
 * zero-balance records. The lists are handed out by reference, so callers change them directly.
 */
package kd.fi.gl.reciprocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.util.ContextUtil;

/**
 * 一次核销（或模拟核销）的运行状态：方案、当前任务、已加载的往来记录（按 id，加载顺序），
 * 生成的核销日志（gl_reciprocal_log，未保存），余额有变动待回写的记录，以及核销完（余额为零）待移除的记录
 */
public class ReciprocalContext {

    private static final String ALL_SOURCE_TYPES = "-1";

    private final ReciprocalScheme scheme;
    private final boolean simulate;
    private final Long writer;
    private RcpTask curTask;
    /**
     * Keyed by record id; insertion order is kept so getRecords returns records in load order.
     */
    private final Map<Long, ReciprocalRecord> records = new LinkedHashMap<>(64);
    private final List<DynamicObject> reciprocalLogs = new ArrayList<>(64);
    private final List<ReciprocalRecord> successRecords = new ArrayList<>(64);
    private final List<ReciprocalRecord> balZeroRecords = new ArrayList<>(64);
    /**
     * 核销完的记录数（自上次移除之后）
     */
    private final AtomicInteger successWriteOffSize = new AtomicInteger();

    public ReciprocalContext(ReciprocalScheme scheme, boolean isSimulate) {
        this.scheme = scheme;
        this.simulate = isSimulate;
        // Read once at construction; every log and write-back in this run uses this id.
        this.writer = ContextUtil.getUserId();
    }

    public ReciprocalScheme getScheme() {
        return scheme;
    }

    /**
     * 是否模拟核销（不保存）
     */
    public boolean IsSimulate() {
        return simulate;
    }

    /**
     * 核销人：当前用户
     */
    public Long getWriter() {
        return writer;
    }

    public RcpTask getCurTask() {
        return curTask;
    }

    public void setCurTask(RcpTask curTask) {
        this.curTask = curTask;
    }

    /**
     * 来源类型的记录（"-1" 为全部），按加载顺序
     */
    public List<ReciprocalRecord> getRecords(String sourceType) {
        if (ALL_SOURCE_TYPES.equals(sourceType)) {
            // A copy, so callers may remove from it without touching the context.
            return new ArrayList<>(records.values());
        }
        // Other types give a new filtered list, still in load order.
        return records.values().stream().filter(r -> sourceType.equals(r.getSourceType()))
                .collect(Collectors.toList());
    }

    public ReciprocalRecord getRecord(Long id) {
        return records.get(id);
    }

    /**
     * 加入记录；已加载的（同 id）保留原来的
     *
     * @return 是否加入
     */
    public boolean addRecord(ReciprocalRecord record) {
        // putIfAbsent keeps the first record for an id and returns false for a duplicate.
        return records.putIfAbsent(record.getId(), record) == null;
    }

    /**
     * 移除记录，excludeIds（可为空）中的除外
     */
    public void removeRecords(List<ReciprocalRecord> removing, Set<Long> excludeIds) {
        int removed = 0;
        for (ReciprocalRecord record : removing) {
            // Counts each record not excluded, even one already gone from the map, and lowers the
            // counter by that total.
            if (excludeIds == null || !excludeIds.contains(record.getId())) {
                records.remove(record.getId());
                removed++;
            }
        }
        successWriteOffSize.addAndGet(-removed);
    }

    public Collection<DynamicObject> getReciprocalLogs() {
        return reciprocalLogs;
    }

    public List<ReciprocalRecord> getSuccessRecords() {
        return successRecords;
    }

    public List<ReciprocalRecord> getBalZeroRecords() {
        return balZeroRecords;
    }

    public AtomicInteger getSuccessWriteOffSize() {
        return successWriteOffSize;
    }
}
