/*
 * Queues voucher entries whose dimension group must be rebuilt for a target set of dimension
 * fields, and writes the resulting group id back to each entry in batches. addReplace parses the
 * given value JSON into a field-to-value map and queues a ReplaceTask; _flush runs once 999 tasks
 * are pending, or on flush or finish. It loads missing maps from stored group ids and trims each
 * map to its target fields. It can optionally drop values outside the org's base-data filter,
 * reuses the old id when nothing changed, and saves the rest through batchSaveFlexData. Entries
 * that received a newly saved id are collected and returned by finish.
 */
package kd.fi.gl.util.replace;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.io.Flushable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.entity.flex.FlexProperty;
import kd.bos.ext.fi.flex.FlexFilterUtil;
import kd.bos.ext.fi.gl.flexplugin.FilterInfo;
import kd.bos.ext.fi.gl.flexplugin.SourceType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.bd.business.service.AssgrpService;
import kd.fi.bd.business.vo.AssgrpVO;
import kd.fi.bd.util.BDUtil;
import kd.fi.bd.util.collector.ExtCollectors;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.gl.business.vo.voucher.IVoucherEntry;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.enums.basedata.AssistValueType;
import kd.fi.gl.flex.FlexValueJson;
import kd.fi.gl.util.FlexUtils;
import kd.fi.gl.util.MasterBaseDataUtils;

import org.apache.commons.collections4.MapUtils;

public class AssgrpBatchReplacer<T extends IVoucherEntry> implements Flushable
{
    /**
     * Passed unchanged to batchSaveFlexData on every flush.
     */
    protected final boolean reloadMasterId;
    /**
     * The group id is read from and written to GLField.id_(assgrpKey) on the entry.
     */
    private final String assgrpKey;
    /**
     * May be null; then target fields missing from an entry's current map stay absent instead of
     * being filled.
     */
    private final BiFunction<T, String, Object> defaultValueSetter;
    protected final List<ReplaceTask> pendingTaskList;// 待处理的任务
    /**
     * LinkedHashSet keeps first-change order and holds an entry once across flushes; it only
     * receives entries that got a newly saved id, not those that kept their old id.
     */
    protected final Set<T> changedEntryList;// 已经处理过的任务

    /**
     * Set only by setFilterPermission; once true, every later flush drops values the org may not
     * use, using orgId and bookTypeId.
     */
    protected boolean filterPermission = false;

    private long orgId;
    private long bookTypeId;

    /**
     * Pending-task count at which addReplace triggers an automatic flush.
     */
    protected static final int batchCnt = 999;

    public AssgrpBatchReplacer(boolean reloadMasterId, String assgrpKey)
    {
        this(reloadMasterId, assgrpKey, null);
    }

    /**
     * @param reloadMasterId   目前维度存储的方式是否已改为只存masterid
     * @param assgrpKey        单据上维度的键
     * @param defaultValueSetter    根据下面两个条件：
     *                             1. 当目标维度集合一定包含对象中维度集合时（targetFlexField.containsAll(oldFlexField)），
     *                                请输入null
     *                             2. 当目标维度集合不包含对象中维度集合时（targetFlexField.containsAll(oldFlexField) = false），
     *                                自行设置新维度缺失的默认值（不包含对象中旧维度）
     */
    public AssgrpBatchReplacer(boolean reloadMasterId, String assgrpKey, BiFunction<T, String, Object> defaultValueSetter)
    {
        this.reloadMasterId = reloadMasterId;
        this.assgrpKey = assgrpKey;
        this.defaultValueSetter = defaultValueSetter;
        this.pendingTaskList = new ArrayList<>(10);
        this.changedEntryList = new LinkedHashSet<>(10);
    }

    /**
     * There is no way to switch the filter off again on this instance.
     */
    public void setFilterPermission(long orgId, long bookTypeId)
    {
        this.filterPermission = true;
        this.orgId = orgId;
        this.bookTypeId = bookTypeId;
    }

    public void addReplace(T replaceObject, List<String> targetFlexFields, String flexValueJson)
    {
        this.addReplace(replaceObject, targetFlexFields, flexValueJson, null);
    }

    public void addReplace(T replaceObject, List<String> targetFlexFields, Long assgrpId)
    {
        this.addReplace(replaceObject, targetFlexFields, null, assgrpId);
    }

    /**
     * The parsed map may be empty when only assgrpId is given; computeFlexValueMapIfAbsent fills
     * it from the stored group at flush time if assgrpId is positive.
     */
    public void addReplace(T replaceObject, List<String> targetFlexFields, String flexValueJson, Long assgrpId)
    {
        Map<String, Object> flexValueMap = new FlexValueJson(flexValueJson).getValueMap();
        pendingTaskList.add(new ReplaceTask(replaceObject, flexValueMap, targetFlexFields, assgrpId));
        this.checkSize();
    }

    protected void checkSize()
    {
        // Using >= means the queue never grows past 999 tasks.
        if (pendingTaskList.size() >= batchCnt) {
            this.flush();
        }
    }

    @Override
    public void flush()
    {
        if (pendingTaskList.isEmpty()) {
            return;
        }

        this._flush();

        // Clearing happens after _flush, so if _flush throws, the tasks remain queued.
        pendingTaskList.clear();
    }

    /**
     * 重要逻辑，执行维度更改逻辑
     */
    protected void _flush()
    {
        // 除了维度id外，其它字段没有保存过来
        computeFlexValueMapIfAbsent();

        // 需要过滤掉没有目标维度的任务，防止不同数据源下因为带有null的flextMap而导致的维度问题
        Map<ReplaceTask, Map<String, Object>> replaceTaskResultMap = pendingTaskList.stream()
                .filter(task -> task.getTargetFlexFields() != null)
                .collect(Collectors.toMap(task -> task, ReplaceTask::correctByFlexFieldsAndDefaultValue));

        // The permission check runs once per distinct trimmed map, and correctedMap is keyed by
        // map equality, so tasks with equal maps share one corrected result.
        if (filterPermission) {
            Map<Map<String, Object>, Map<String, Object>> correctedMap = correctAssgrpByPermission(new HashSet<>(replaceTaskResultMap.values()));
            // Each task's map becomes its corrected copy, from which disallowed fields are
            // missing.
            replaceTaskResultMap.replaceAll((t, v) -> correctedMap.get(replaceTaskResultMap.get(t)));
        }

        //如果之前保存过值，且再次进来的值与之前相同，则沿用之前的
        Set<ReplaceTask> popedReplaceTasks = BDUtil.popFromMap(replaceTaskResultMap,
                e -> e.getKey().assgrpId != null && e.getValue().equals(e.getKey().flexValueMap)).keySet();

        // These tasks keep their existing group id and are not added to changedEntryList. For
        // example, a task with assgrpId 5 whose trimmed map equals its loaded map gets 5 written
        // back.
        popedReplaceTasks.forEach(task -> task.voucherEntry.set(GLField.id_(this.assgrpKey), task.assgrpId));

        // If every task kept its id, nothing needs saving.
        if (replaceTaskResultMap.isEmpty()) {
            return;
        }

        // 获取到了相同flexMap的维度id结果，如果维度id获取规则不一致（例如来自系统的维度id会进到此处）则可以重写 batchSaveFlexData方法
        Map<Map<String, Object>, Long> targetIdMap = batchSaveFlexData(replaceTaskResultMap.values(), this.reloadMasterId);

        for (Map.Entry<ReplaceTask, Map<String, Object>> replaceTaskMapEntry : replaceTaskResultMap.entrySet()) {
            T voucherEntry = replaceTaskMapEntry.getKey().voucherEntry;
            changedEntryList.add(voucherEntry);
            // The save result is looked up by map equality, so entries with identical maps get the
            // same id; a map with no result gets 0L.
            voucherEntry.set(GLField.id_(this.assgrpKey), targetIdMap.getOrDefault(replaceTaskMapEntry.getValue(), 0L));
        }
    }

    // 解析FlexValueJson,获取所有的map
    protected void computeFlexValueMapIfAbsent()
    {
        // Only tasks with a positive group id and an empty or null map qualify; tasks built from
        // JSON keep their parsed map.
        List<ReplaceTask> emptyValueMapTaskLisk = pendingTaskList.stream()
                .filter(task -> task.assgrpId != null && task.assgrpId > 0 && MapUtils.isEmpty(task.flexValueMap))
                .collect(Collectors.toList());

        if (emptyValueMapTaskLisk.isEmpty()) {
            return;
        }

        // Collecting into a set loads each group once even if many tasks share it.
        Long[] assgrpIds = BDUtil.extractToSet(emptyValueMapTaskLisk, t -> t.assgrpId).toArray(new Long[0]);

        Map<Long, AssgrpVO> assgrpVOMap = AssgrpService.load(assgrpIds);

        for (ReplaceTask replaceTask : emptyValueMapTaskLisk) {
            AssgrpVO assgrpVO = assgrpVOMap.get(replaceTask.assgrpId);
            // The stored values replace the empty map, so trimming and the unchanged-map check in
            // _flush compare against real data.
            replaceTask.flexValueMap = new FlexValueJson(assgrpVO.getValue()).getValueMap();
        }
    }

    /**
     * Returns, for each input map, a copy without fields whose value failed its value source's
     * base-data filter; the keys of the result are the input maps themselves.
     */
    protected Map<Map<String, Object>, Map<String, Object>> correctAssgrpByPermission(Set<Map<String, Object>> assgrpCol)
    {
        // All values are grouped by field across all maps so that one query per field covers every
        // map. For example, maps {a=1,b=2} and {a=3} give a→[1,3] and b→[2].
        Multimap<String, Object> flexValuesMap = assgrpCol.stream().distinct()
                .flatMap(assgrp -> assgrp.entrySet().stream())
                .collect(ExtCollectors.toMultimap(Map.Entry::getKey, Map.Entry::getValue));

        // Starts as a copy of every value; a field is narrowed only when its query finds fewer
        // valid ids.
        Multimap<String, Object> permissionFlexValuesMap = HashMultimap.create(flexValuesMap);

        flexValuesMap.asMap().forEach((flexField, values) -> {
            FlexProperty flexProperty = getFlexProperty(flexField);
            // Manually typed text values have no base data, so they are all kept.
            if (AssistValueType.isManualTxt(flexProperty.getValueType())) {
                return;
            }

            String valueSource = flexProperty.getValueSource();
            QFilter baseDataFilter;
            // Bank-account sources use a filter built for the org and book type; any other source
            // uses the org's base-data filter.
            if (FlexFilterUtil.isBankAccount(valueSource)) {
                FilterInfo bankQFilter = FlexFilterUtil.getBankQFilter(this.orgId, this.bookTypeId, valueSource, SourceType.bill, Collections.emptyList(), Collections.emptyList());
                baseDataFilter = Optional.ofNullable(bankQFilter).map(FilterInfo::getFilter).orElse(null);
            } else {
                baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(valueSource, Long.valueOf(this.orgId));
            }
            // Without a filter, all of this field's values are kept.
            if (baseDataFilter == null) {
                return;
            }
            String masterIdField = MasterBaseDataUtils.getMasterIdField(valueSource);
            QFilterBuilder qFilterBuilder = QFilterBuilder.create(masterIdField, "in", values)
                    .add(baseDataFilter);

            Set<Object> validMasterIds = QueryServiceHelper.query(valueSource
                    , masterIdField
                    , qFilterBuilder.toArray(new QFilter[0]))
                    .stream().map(dyn -> dyn.get(masterIdField))
                    .collect(Collectors.toSet());
            // A size mismatch means some values failed, so the field's allowed set becomes exactly
            // the ids found. For example, values {10,11,12} with query result {10,12} disallow 11.
            if (values.size() != validMasterIds.size()) {
                permissionFlexValuesMap.removeAll(flexField);
                permissionFlexValuesMap.putAll(flexField, validMasterIds);
            }
        });

        return assgrpCol.stream()
                .collect(Collectors.toMap(assgrp -> assgrp, assgrp -> {
                    HashMap<String, Object> result = new HashMap<>(assgrp);
                    // A field whose value is not allowed is removed rather than the whole map
                    // being rejected; in the example, a map holding 11 loses that field.
                    result.keySet().removeIf(flexfield -> !permissionFlexValuesMap.containsEntry(flexfield, assgrp.get(flexfield)));
                    return result;
                }, (o, n) -> n));
    }

    /**
     * This override point turns maps into group ids; _flush looks the result up by map equality.
     */
    protected Map<Map<String, Object>, Long> batchSaveFlexData(Collection<Map<String, Object>> flexMapList, boolean reloadMasterId)
    {
        return FlexUtils.batchSaveFlexData(flexMapList, reloadMasterId);
    }

    /**
     * Override point for the field metadata used by the permission check.
     */
    protected FlexProperty getFlexProperty(String flexField)
    {
        return FlexUtils.getFlexProperty(flexField);
    }

    /**
     * Returns the live set accumulated over all flushes, not a copy.
     */
    public Set<T> finish()
    {
        this.flush();
        return changedEntryList;
    }

    /**
     * One queued change: the entry, its current field-to-value map, its current group id (which
     * may be null), and the fields the new group should have. It is an inner class, so it uses the
     * outer defaultValueSetter.
     */
    class ReplaceTask
    {
        protected final T voucherEntry;
        /**
         * Not final because computeFlexValueMapIfAbsent replaces it after loading the stored
         * group.
         */
        protected Map<String, Object> flexValueMap;
        protected final Long assgrpId;
        protected List<String> targetFlexFields;

        public ReplaceTask(T voucherEntry, Map<String, Object> flexValueMap, List<String> targetFlexFields, Long assgrpId)
        {
            this.voucherEntry = voucherEntry;
            this.flexValueMap = flexValueMap;
            this.targetFlexFields = targetFlexFields;
            this.assgrpId = assgrpId;
        }

        /**
         * Copies the current values, drops fields outside the target list, then fills
         * still-missing target fields from defaultValueSetter, skipping null results. For example,
         * current {a=1,c=3} with targets [a,b] and a setter giving b=7 becomes {a=1,b=7}.
         */
        public Map<String, Object> correctByFlexFieldsAndDefaultValue()
        {
            // Working on a copy leaves flexValueMap intact for the unchanged-map comparison in
            // _flush.
            Map<String, Object> result = new HashMap<>(this.flexValueMap);
            if (targetFlexFields == null) {
                return result;
            }

            result.keySet().removeIf(flexField -> !targetFlexFields.contains(flexField));

            if (defaultValueSetter == null) {
                return result;
            }

            for (String targetFlexField : targetFlexFields) {
                Object valueBuf;
                // The containsKey check means an existing value is never overwritten by a default.
                if (!result.containsKey(targetFlexField) && ((valueBuf = defaultValueSetter.apply(voucherEntry, targetFlexField)) != null)) {
                    result.put(targetFlexField, valueBuf);
                }
            }
            return result;
        }

        public T getVoucherEntry()
        {
            return voucherEntry;
        }

        public List<String> getTargetFlexFields()
        {
            return targetFlexFields;
        }

        public void setTargetFlexFields(List<String> targetFlexFields)
        {
            this.targetFlexFields = targetFlexFields;
        }
    }

}
