/*
 * Finds documents linked to vouchers: bills that produced a voucher and vouchers produced from
 * bills, both through the DAP service, and BOTP source or target bills through the business-flow
 * tracker. Id collections are cut into chunks of at most getInThreshold ids, and each chunk
 * becomes a Callable task. TaskExecutor runs the tasks inline or on a thread pool, and the callers
 * merge the partial maps into one result. The class also decides, with a per-thread cache, whether
 * joining related bills needs authorization, and which entity types skip joined queries.
 */
package kd.fi.gl.business.service.voucher.rel;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.fi.ai.v2.fah.dto.BillToVchRelationDto;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.orm.query.hugein.HugeInConfig;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.service.sys.Version;
import kd.fi.gl.interfaces.service.dap.IDAPService;
import kd.fi.gl.interfaces.service.sys.ISystemStatusService;
import kd.fi.gl.interfaces.service.voucher.rel.IVoucherRelationService;
import kd.fi.gl.util.iter.SplitIterator;

/**
 * <p>
 * 凭证关联关系服务实现
 * </p >
 *
 * @see IVoucherRelationService
 */
public class VoucherRelationServiceImpl implements IVoucherRelationService {

    /**
     * 不需要联查的类型
     */
    private static final ImmutableSet<String> NON_JOIN_TYPES = ImmutableSet.of("hsas_agencypaybill");

    /**
     * in语句一次处理的数量
     *
     * @see HugeInConfig#inThreshold()
     */
    private static int getInThreshold() {
        // Caps chunk size at 1000 even when the platform threshold is higher; a threshold of 5000
        // gives 1000, and 300 gives 300.
        return Math.min(1000, HugeInConfig.inThreshold());
    }

    private IDAPService getDAPService() {
        return GLServiceFactory.getService(IDAPService.class);
    }

    @Override
    public boolean isJoinRelatedBillAuthRequired() {
        // The answer is kept in ThreadCache under a fixed key, so repeat calls in the same thread
        // cache reuse it instead of repeating the version and parameter reads.
        return (boolean) ThreadCache.get("VoucherRelationServiceImpl_isJoinRelatedBillAuthRequired", () -> {
            Version version = GLServiceFactory.getService(ISystemStatusService.class).getFirstVersion();
            // When the first version is not LATEST, authorization defaults to off unless
            // joinrelauth has been saved; LATEST systems always go on to read the parameter.
            if (Version.LATEST != version && !isParameterSaved()) {
                return false;
            }
            Object billParameter = SystemParamServiceHelper.loadBillParameterObjectFromCache(
                    "gl_voucher").getOrDefault("joinrelauth", true);
            // A missing key defaults to true, and a stored value that is not a Boolean is also
            // treated as true.
            return billParameter instanceof Boolean ? (Boolean) billParameter : Boolean.TRUE;
        });
    }

    boolean isParameterSaved() {
        return DB.query(DBRoute.of("sys"), "SELECT FDATA FROM T_BAS_BILLPARAMETER WHERE FFORMID=?",
                new Object[]{"gl_voucher"}, rs -> {
                    if (rs.next()) {
                        String data = rs.getString("FDATA");
                        // Only the first row is examined, and the test is a case-insensitive
                        // substring search of the raw FDATA text, not a parse of it.
                        return StringUtils.isNotEmpty(data) && data.toLowerCase().contains("joinrelauth");
                    }
                    return false;
                });
    }

    @Override
    public boolean isJoinQueryDisabledForEntity(String entityId) {
        if (StringUtils.isEmpty(entityId)) {
            return false;
        }
        // Trimming and lower-casing mean that " HSAS_AgencyPayBill " also matches.
        return NON_JOIN_TYPES.contains(entityId.trim().toLowerCase());
    }

    @Override
    public Map<String, Set<Long>> findDAPRelatedBills(Long voucherId) {
        // Null or non-positive ids return an empty map without calling the DAP service.
        if (voucherId == null || voucherId <= 0) {
            return new LinkedHashMap<>(1);
        }
        BillToVchRelationDto voucherRelations =
                getDAPService().getBillToVchRelationDtoByVchIDSet(Sets.newHashSet(voucherId));
        Map<String, Set<Long>> relatedBills = new LinkedHashMap<>(8);
        for (BillToVchRelationDto.BillToVoucherRelation relation : voucherRelations) {
            // Groups bill ids by bill type, keeping types in the order the relations are iterated.
            relatedBills.computeIfAbsent(relation.getBillType(), k -> new HashSet<>(16)).add(relation.getBillId());
        }
        return relatedBills;
    }

    @Override
    public Map<String, Map<Long, Set<Long>>> findDAPRelatedVouchers(Collection<Long> billIds) {
        if (CollectionUtils.isEmpty(billIds)) {
            return new HashMap<>(1);
        }
        List<DAPTrackerTask> tasks = new ArrayList<>(10);
        // For example, 2500 ids with a threshold of 1000 give three tasks of 1000, 1000 and 500
        // ids.
        SplitIterator<Long> splitIterator = new SplitIterator<>(billIds.iterator(), getInThreshold());
        while (splitIterator.hasNext()) {
            tasks.add(new DAPTrackerTask(splitIterator.next()));
        }
        try {
            Map<String, Map<Long, Set<Long>>> result = new HashMap<>(4);
            // The consumer always runs on the calling thread, in both executor modes, so the plain
            // HashMap needs no locking. Maps for the same bill type from different chunks are
            // combined with putAll into the first chunk's map.
            TaskExecutor.execute(tasks, relatedVouchers -> relatedVouchers.forEach((entity, billId2Vouchers) ->
                    result.merge(entity, billId2Vouchers, (o, n) -> {
                        o.putAll(n);
                        return o;
                    })));
            return result;
        } catch (Exception e) {
            // Checked exceptions from a task or from Future.get are rethrown wrapped.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Map<String, Set<Long>> findBOTPSourceBills(Map<String, Set<Long>> bills) {
        return findBOTPRelatedBills(TrackerDirection.SOURCE, bills);
    }

    @Override
    public Map<String, Set<Long>> findBOTPTargetBills(Map<String, Set<Long>> bills) {
        return findBOTPRelatedBills(TrackerDirection.TARGET, bills);
    }

    protected Map<String, Set<Long>> findBOTPRelatedBills(TrackerDirection direction, Map<String, Set<Long>> bills) {
        // A null direction or null or empty input returns an empty map before any task is built.
        if (direction == null || bills == null || bills.isEmpty()) {
            return new LinkedHashMap<>(1);
        }
        List<BFTrackerTask> tasks = new ArrayList<>(bills.size());
        for (Map.Entry<String, Set<Long>> entry : bills.entrySet()) {
            // Bill types without ids are skipped, so the task list can be empty, and TaskExecutor
            // then returns at once.
            if (CollectionUtils.isEmpty(entry.getValue())) {
                continue;
            }
            SplitIterator<Long> splitIterator = new SplitIterator<>(entry.getValue().iterator(), getInThreshold());
            while (splitIterator.hasNext()) {
                tasks.add(new BFTrackerTask(entry.getKey(), splitIterator.next(), direction));
            }
        }
        try {
            Map<String, Set<Long>> result = new LinkedHashMap<>(bills.size());
            TaskExecutor.execute(tasks,
                    relatedBills -> relatedBills.forEach((entity, billIds) -> result.merge(entity, billIds, (o, n) -> {
                        o.addAll(n);
                        return o;
                    })));
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * One tracker lookup for a single entity and one chunk of its ids, in the given direction.
     */
    static final class BFTrackerTask implements Callable<Map<String, HashSet<Long>>> {
        private final String entity;
        private final Collection<Long> billIds;
        private final TrackerDirection direction;

        BFTrackerTask(String entity, Collection<Long> billIds, TrackerDirection direction) {
            this.entity = entity;
            this.billIds = billIds;
            this.direction = direction;
        }

        @Override
        public Map<String, HashSet<Long>> call() {

            // The guard lets any malformed task return an empty map instead of calling the
            // tracker.
            if (StringUtils.isEmpty(entity) || CollectionUtils.isEmpty(billIds) || direction == null) {
                return new LinkedHashMap<>(1);
            }

            if (TrackerDirection.SOURCE == direction) {
                return BFTrackerServiceHelper.findSourceBills(entity, billIds.toArray(new Long[0]));
            }

            if (TrackerDirection.TARGET == direction) {
                return BFTrackerServiceHelper.findTargetBills(entity, billIds.toArray(new Long[0]));
            }

            // 不会走到这
            return new LinkedHashMap<>(1);
        }
    }


    static final class DAPTrackerTask implements Callable<Map<String, Map<Long, Set<Long>>>> {

        private final Collection<Long> billIds;

        DAPTrackerTask(Collection<Long> billIds) {
            this.billIds = billIds;
        }

        private IDAPService getDAPService() {
            return GLServiceFactory.getService(IDAPService.class);
        }

        @Override
        public Map<String, Map<Long, Set<Long>>> call() {
            if (CollectionUtils.isEmpty(billIds)) {
                return new HashMap<>(1);
            }
            BillToVchRelationDto voucherRelations = getDAPService().getBillToVchReDtoByBillTypeAndIds(
                    null, new HashSet<>(billIds));
            Map<String, Map<Long, Set<Long>>> result = new HashMap<>(8);
            for (BillToVchRelationDto.BillToVoucherRelation relation : voucherRelations) {
                // Builds a map from bill type to bill id to voucher ids, so a bill linked to
                // several vouchers collects them all in one set.
                result.computeIfAbsent(relation.getBillType(), k -> new HashMap<>(16))
                        .computeIfAbsent(relation.getBillId(), k -> new HashSet<>(16)).add(relation.getVoucherId());
            }
            return result;
        }
    }

    /**
     * 任务执行器
     */
    static class TaskExecutor {

        /**
         * With two tasks or fewer the pool is skipped: two chunks run inline, and three are
         * submitted to it.
         */
        private static final int threadThreshold = 2;

        /**
         * tasks 数量不超过 threadThreshold 的时候，在当前线程下执行
         * 数量超过 threadThreshold 的时候，在线程池下执行
         *
         * @param tasks    executing task,
         * @param consumer 执行成功后执行方法
         * @param <V>      执行结果
         * @throws Exception 执行异常
         */
        static <V> void execute(List<? extends Callable<V>> tasks, Consumer<V> consumer)
                throws Exception {
            if (tasks.isEmpty()) {
                return;
            }
            if (tasks.size() <= threadThreshold) {
                for (Callable<V> task : tasks) {
                    // Inline tasks run in sequence on the caller, and an exception from one stops
                    // the remaining tasks.
                    consumer.accept(task.call());
                }
            } else {
                // Every task is submitted before any get, so the tasks can run concurrently.
                // Results are consumed in submission order, and the first failing future throws
                // from get and stops consumption.
                List<Future<V>> futures = tasks.stream()
                        .map(task -> ThreadService.submit(task, TaskType.GL_VOUCHER_RELATION_QUERY))
                        .collect(Collectors.toList());
                for (Future<V> future : futures) {
                    consumer.accept(future.get());
                }
            }
        }
    }
}
