/*
 * Collects one batch of reciprocal records for a write-off or simulation run: record ids grouped
 * by source type, the dimension keys, accounts and assist groups they span, and in simulation a
 * map from master id to the amount written off after the booking date. Each instance carries its
 * own random task id.
 */
package kd.fi.gl.reciprocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.fi.gl.reciprocal.simulate.SimulateRecord;

/**
 * 一批核销（或模拟核销）的往来记录：按来源类型分的记录 id，所含核算维度键、科目和辅助核算，
 * 以及模拟时这些记录在记账日期之后被核销掉的金额（按主数据 id）
 */
public class RcpTask {

    private static final String ALL_SOURCE_TYPES = "-1";

    /**
     * A fresh random id per task, never reassigned.
     */
    private final String taskId = UUID.randomUUID().toString();
    private final List<String> keys = new ArrayList<>(8);
    private final Map<String, Set<Long>> entryIds = new LinkedHashMap<>(4);
    private final Set<Long> accounts = new LinkedHashSet<>(4);
    private final Set<Long> assgrps = new LinkedHashSet<>(16);
    private Map<Long, SimulateRecord> recordAndWOAmountMap = new HashMap<>(8);

    public String getTaskId() {
        return taskId;
    }

    public void addKey(String key) {
        keys.add(key);
    }

    public List<String> getKeys() {
        return keys;
    }

    public void addEntryId(String srcType, Long id) {
        // Ids keep insertion order and duplicates within a source type are dropped.
        entryIds.computeIfAbsent(srcType, k -> new LinkedHashSet<>(64)).add(id);
    }

    /**
     * 来源类型的记录 id（"-1" 为全部），没有时为空集合
     */
    public Set<Long> getEntryIds(String srcType) {
        if (ALL_SOURCE_TYPES.equals(srcType)) {
            // "-1" returns a new merged copy, so changes to it never reach the task.
            Set<Long> all = new LinkedHashSet<>(64);
            entryIds.values().forEach(all::addAll);
            return all;
        }
        // For a type with no ids the empty set returned is not stored, so adding to it has no
        // effect.
        return entryIds.getOrDefault(srcType, new LinkedHashSet<>(0));
    }

    public void addAccount(Long account) {
        accounts.add(account);
    }

    public Set<Long> getAccounts() {
        return accounts;
    }

    public void addAssgrp(Long assgrp) {
        assgrps.add(assgrp);
    }

    public Set<Long> getAssgrps() {
        return assgrps;
    }

    public Map<Long, SimulateRecord> getRecordAndWOAmountMap() {
        return recordAndWOAmountMap;
    }

    public void setRecordAndWOAmountMap(Map<Long, SimulateRecord> recordAndWOAmountMap) {
        this.recordAndWOAmountMap = recordAndWOAmountMap;
    }
}
