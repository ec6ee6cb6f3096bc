/*
 * Buffers replace requests (a caller object plus its voucher entry, voucher and group ids) and, in
 * batches, reads each entry's common-assist value ids from the voucher entry table, fills in their
 * number and name from the base data, and hands the results back through a callback. Callers queue
 * work with addReplace, which flushes by itself once 999 tasks are pending, and must call flush or
 * finish at the end so the remainder is processed. A flush groups tasks by group id, resolves each
 * group to its list of common assists through the two org/book-type maps, then runs one query per
 * group.
 */
package kd.fi.gl.util.replace;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.Flushable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.bd.logger.ExtLogFactory;
import kd.fi.bd.util.BDUtil;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.voucher.VoucherHintBuilder;

public class CommonAssistValueReplacer<T> implements Flushable {
    /**
     * Called once per task after its group is processed, with that entry's filled properties and
     * the task's own object.
     */
    private final BiConsumer<List<CommonAssistProperties>, T> callBackConsumer;
    /**
     * Shared by addReplace and flush; it holds tasks only until the next flush clears it.
     */
    private final List<ReplaceTask> pendingTaskList;
    /**
     * Pending-task count that triggers an automatic flush from addReplace.
     */
    private static final int batchCnt = 999;
    private List<CommonAssist> commonAssists;
    private static final Log extLogger = ExtLogFactory.getLog(CommonAssistValueReplacer.class, "[CommonAssistValueReplacer]");

    /**
     * Org/book-type key to the common assists whose columns are read for that key.
     */
    private Map<String, List<CommonAssist>> orgBookType2CommonAssistsMap;
    /**
     * Org/book-type key to group id; _flush searches it in reverse to find the key for a task's
     * group id.
     */
    private Map<String, Integer> orgBookTypeKey2GroupIdMap;

    @Deprecated
    public CommonAssistValueReplacer(long accountTableId, BiConsumer<List<CommonAssistProperties>, T> callBackConsumer) {
        ICommonAssistService comAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);
        comAssistService.requireTableControl(accountTableId);
        this.callBackConsumer = callBackConsumer;
        ComAssistTable comAssistTable = ComAssistTable.get(accountTableId);
        this.commonAssists = comAssistTable.getCommonAssists();
        pendingTaskList = new ArrayList<>(10);
    }

    public CommonAssistValueReplacer(Map<String, List<CommonAssist>> orgBookType2CommonAssistsMap, Map<String, Integer> orgBookTypeKey2GroupIdMap, BiConsumer<List<CommonAssistProperties>, T> callBackConsumer) {
        this.callBackConsumer = callBackConsumer;
        this.orgBookType2CommonAssistsMap = orgBookType2CommonAssistsMap;
        this.orgBookTypeKey2GroupIdMap = orgBookTypeKey2GroupIdMap;
        pendingTaskList = new ArrayList<>(10);
    }

    /**
     * The task is queued and processed at a later flush, so the callback may run during this call
     * or much later.
     */
    public void addReplace(T replaceObject, long entryId, long voucherId, int groupId) {
        pendingTaskList.add(new ReplaceTask(replaceObject, entryId, voucherId, groupId));
        checkSize();
    }

    private void checkSize() {
        if (pendingTaskList.size() >= batchCnt) {
            flush();
        }
    }

    /**
     * The log line reads the list size before clear, so the order of the last two steps keeps the
     * count right; an empty list returns without logging.
     */
    @Override
    public void flush() {
        if (pendingTaskList.isEmpty()) {
            return;
        }
        final long start = System.currentTimeMillis();
        _flush();
        extLogger.info("flush success, processCnt = {}, cost {} ms", pendingTaskList.size(), System.currentTimeMillis() - start);
        pendingTaskList.clear();
    }

    private void _flush() {
        if (orgBookTypeKey2GroupIdMap == null) {
            processComAssist(pendingTaskList, commonAssists);
            return;
        }
        // Tasks with the same group id share one assist list and one query.
        Map<Integer, List<ReplaceTask>> groupTasks = pendingTaskList.stream().collect(Collectors.groupingBy(x -> x.groupId));
        for (Map.Entry<Integer, List<ReplaceTask>> entry : groupTasks.entrySet()) {
            Integer groupId = entry.getKey();
            // Takes the first key whose value equals the group id; if several keys map to the same
            // group, which one wins depends on map iteration order.
            Optional<String> first = orgBookTypeKey2GroupIdMap.entrySet().stream().filter(x -> Objects.equals(x.getValue(), groupId))
                    .map(Map.Entry::getKey).findFirst();
            if (!first.isPresent()) {
                extLogger.warn("not found groupId, skip flush");
                continue;
            }
            processComAssist(entry.getValue(), orgBookType2CommonAssistsMap.get(first.get()));
        }
    }

    /**
     * For example, with two entries and three assists the query returns two rows, and the multimap
     * ends with three properties per entry, in the order of commonAssists.
     */
    private void processComAssist(List<ReplaceTask> pendingTaskList, List<CommonAssist> commonAssists) {
        Set<Long> voucherIds = pendingTaskList.stream().map(task -> task.voucherId).collect(Collectors.toSet());

        //按分录id设置辅助项属性
        Multimap<Long, CommonAssistProperties> commonAssistValuesMultimap = ArrayListMultimap.create();

        //构建sql
        String aliasJoin = commonAssists.stream()
                .map(commonAssist -> CommonAssistUtil.getAlias(commonAssist.key))
                .collect(Collectors.joining(","));

        SqlBuilder sqlBuilder = new SqlBuilder()
                .append("select fentryid,")
                .append(aliasJoin)
                .append(" from t_gl_voucherentry ")
                .appendIn("where fentryid", pendingTaskList.stream().map(task -> task.entryId).distinct().toArray());

        // The hint is built from the voucher ids so the entry query is routed to the shards
        // holding those vouchers.
        try (ShardingHintContext ignored = VoucherHintBuilder.buildPKHint(voucherIds);
             DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("fi"), sqlBuilder)) {
            for (Row row : dataSet) {
                for (CommonAssist commonAssist : commonAssists) {
                    // Each row yields one property per assist, holding only the value id; number
                    // and name are filled later.
                    commonAssistValuesMultimap.put(row.getLong("fentryid"),
                            new CommonAssistProperties(commonAssist,
                                    row.getLong(CommonAssistUtil.getAlias(commonAssist.key))));
                }
            }
        }

        //按组批量查询辅助资料的属性
        int valuesIndex = 0;
        Collection<Collection<CommonAssistProperties>> comAssistValuesCol = commonAssistValuesMultimap.asMap().values();
        // Runs once for each assist (1-based index), taking from every entry the property at that
        // position, so each batch covers a single assist across all entries; with two entries and
        // three assists this makes three batches of two.
        while (++valuesIndex <= commonAssists.size()) {
            final int finalValuesIndex = valuesIndex;
            //生成批量操作的辅助资料属性列表
            List<CommonAssistProperties> commonAssistProperties = comAssistValuesCol.stream().flatMap(col -> {
                Iterator<CommonAssistProperties> iterator = col.iterator();
                CommonAssistProperties res = null;
                for (int i = 0; i < finalValuesIndex; i++) {
                    // Advancing the iterator index times leaves res on the element at that 1-based
                    // position.
                    res = iterator.next();
                }
                return Stream.of(res);
            }).collect(Collectors.toList());

            //批量填充辅助资料属性
            batchFillCommonAssistProperties(commonAssistProperties);
        }


        for (ReplaceTask replaceTask : pendingTaskList) {
            // Entries the query did not return get an empty list, since the multimap yields an
            // empty collection for unknown keys.
            List<CommonAssistProperties> commonAssistProperties = new ArrayList<>(commonAssistValuesMultimap.get(replaceTask.entryId));
            callBackConsumer.accept(commonAssistProperties, replaceTask.replaceObject);
        }

    }

    /**
     * Alias for flush, for callers that end their work with this call.
     */
    public void finish() {
        flush();
    }

    /**
     * Properties whose id is not found keep a null number and name.
     */
    private void batchFillCommonAssistProperties(List<CommonAssistProperties> commonAssistProperties) {
        if (commonAssistProperties.isEmpty()) {
            return;
        }

        final Set<Long> comAssistIds = BDUtil.extractToSet(commonAssistProperties, p -> p.id);

        // Every property in one batch belongs to the same assist, so the first one's value source
        // holds for all.
        final String valueSource = commonAssistProperties.get(0).commonAssist.valueSource;
        //获取辅助资料的number、name
        BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(valueSource);
        String numberKey = entityType.getNumberProperty();
        String nameKey = entityType.getNameProperty();
        // Only the number and name fields are loaded, keyed by primary key, for all ids of the
        // batch in one call.
        final Map<Object, DynamicObject> pkDynMap = BusinessDataServiceHelper.loadFromCache(valueSource,
                String.join(",", numberKey, nameKey),
                QFilterBuilder.create("id", "in", comAssistIds).toArray(new QFilter[0]));

        for (CommonAssistProperties commonAssistProperty : commonAssistProperties) {
            final DynamicObject comAssistDyn = pkDynMap.get(commonAssistProperty.id);
            if (comAssistDyn != null) {
                commonAssistProperty.number = comAssistDyn.getString(numberKey);
                commonAssistProperty.name = comAssistDyn.getString(nameKey);
            }
        }
    }

    /**
     * One queued request; entryId selects the row, voucherId feeds the sharding hint, groupId
     * picks the assist list.
     */
    private class ReplaceTask {
        private final T replaceObject;
        private final long entryId;
        private final long voucherId;
        private final int groupId;

        public ReplaceTask(T replaceObject, long entryId, long voucherId, int groupId) {
            this.replaceObject = replaceObject;
            this.entryId = entryId;
            this.voucherId = voucherId;
            this.groupId = groupId;
        }
    }

    /**
     * The id is fixed when the entry row is read; number and name stay null until
     * batchFillCommonAssistProperties finds the base data record.
     */
    public static class CommonAssistProperties {
        /**
         * 辅助资料
         */
        private final CommonAssist commonAssist;
        /**
         * 辅助资料Id
         */
        private final long id;
        /**
         * 辅助资料number
         */
        private String number;
        /**
         * 辅助资料name
         */
        private String name;

        public CommonAssistProperties(CommonAssist commonAssist, long id) {
            this.commonAssist = commonAssist;
            this.id = id;
        }

        public long getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public CommonAssist getCommonAssist() {
            return commonAssist;
        }
    }
}
