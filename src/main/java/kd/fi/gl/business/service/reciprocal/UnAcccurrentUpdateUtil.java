/*
 * Keeps the unreconciled current-account records (UnAcccurrent.ENTITY, one row per open record of
 * gl_acccurrent, linked by recordid) of a book in line with gl_acccurrent once balances have been
 * calculated with real-time write-off on: rows of records that are fully written off (status "2")
 * or gone are deleted, rows of open records (status "0" or "1") take the record's current balances
 * and status, and open records without a row get one, copied from the record. The work runs under
 * the book's UnAcccurrentCal lock; when another run holds it, that run brings the rows up to date
 * and this one is skipped. A write-off flags its account groups while it runs and has the rows of
 * their books recalculated in the background (one run at a time) afterwards.
 */
package kd.fi.gl.business.service.reciprocal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.business.vo.reciprocal.AccountGroup;
import kd.fi.gl.constant.reciprocal.UnAcccurrent;
import kd.fi.gl.lock.Lock;
import kd.fi.gl.lock.LockKey;
import kd.fi.gl.service.GLThreadService;

/**
 * <p>
 * 未核销往来更新工具
 * </p >
 */
public class UnAcccurrentUpdateUtil {

    private static final Log log = LogFactory.getLog(UnAcccurrentUpdateUtil.class);

    private static final String ACCCURRENT = "gl_acccurrent";

    /**
     * 未核销往来记录对应的往来记录id
     */
    private static final String RECORDID = "recordid";

    /**
     * 未核销（含部分核销）的状态
     */
    private static final List<String> OPEN_STATUS = List.of("0", "1");

    /**
     * 随核销变化的字段
     */
    private static final String[] BALANCE_FIELDS = {"amountbalfor", "amountbal", "status"};

    /**
     * 新增未核销往来时从往来记录复制的字段
     */
    private static final String[] RECORD_FIELDS = {"org", "booktype", "period", "accounttable", "account", "assgrp",
            "currency", "localcurrency", "masterid", "amountfor", "amount", "amountbalfor", "amountbal", "bizdate",
            "expiredate", "biznum", "description", "voucherid", "voucherentry", "status", "sourcetype",
            "effectivedate", "uneffectivedate", "entrydc", "bookeddate"};

    /**
     * 未核销往来正在重算的核算组
     */
    private static final Set<AccountGroup> ONGOING_GROUPS = ConcurrentHashMap.newKeySet();

    private UnAcccurrentUpdateUtil() {
    }

    /**
     * 核销前标记核算组的未核销往来正在重算
     *
     * @param acctGroups 核算组 → (辅助核算组合ids, 空)
     */
    public static void ongoingCalculateAccount(Map<AccountGroup, Pair<Set<Long>, Set<Long>>> acctGroups) {
        ONGOING_GROUPS.addAll(acctGroups.keySet());
    }

    /**
     * 核销后异步重算核算组所在账簿的未核销往来，完成后去掉标记
     *
     * @param acctGroups 核算组 → (辅助核算组合ids, 空)
     */
    public static void asyncCalAndDeleteStatus(Map<AccountGroup, Pair<Set<Long>, Set<Long>>> acctGroups) {
        Set<AccountGroup> groups = new HashSet<>(acctGroups.keySet());
        Set<List<Long>> books = groups.stream().map(group -> Arrays.asList(group.getOrg(), group.getBookType()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
        GLThreadService.ayncCallBalance(UnAcccurrent.ENTITY, () -> {
            try {
                books.forEach(book -> calculateBalanceLog(book.get(0), book.get(1)));
            } finally {
                ONGOING_GROUPS.removeAll(groups);
            }
        });
    }

    /**
     * 计算账簿的未核销往来
     *
     * @param orgId      组织
     * @param bookTypeId 账簿类型
     */
    public static void calculateBalanceLog(long orgId, long bookTypeId) {
        boolean done = Lock.tryLock(orgId, bookTypeId, LockKey.UnAcccurrentCal, () -> update(orgId, bookTypeId));
        if (!done) {
            log.info("UnAcccurrentUpdateUtil: unreconciled records of org {} booktype {} are being updated elsewhere.",
                    orgId, bookTypeId);
        }
    }

    private static void update(long orgId, long bookTypeId) {
        Map<Long, DynamicObject> openRecords = new HashMap<>(64);
        QFilter[] recordFilters = {new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId),
                new QFilter("status", "in", OPEN_STATUS)};
        for (DynamicObject record : QueryServiceHelper.query(ACCCURRENT, "id," + String.join(",", RECORD_FIELDS),
                recordFilters)) {
            openRecords.put(record.getLong("id"), record);
        }

        List<Object> closedIds = new ArrayList<>(16);
        List<DynamicObject> saves = new ArrayList<>(64);
        QFilter[] unFilters = {new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId)};
        for (DynamicObject unRecord : BusinessDataServiceHelper.load(UnAcccurrent.ENTITY,
                RECORDID + "," + String.join(",", BALANCE_FIELDS), unFilters)) {
            DynamicObject record = openRecords.remove(unRecord.getLong(RECORDID));
            if (record == null) {
                closedIds.add(unRecord.getPkValue());
                continue;
            }
            boolean changed = false;
            for (String field : BALANCE_FIELDS) {
                if (!sameValue(unRecord.get(field), record.get(field))) {
                    unRecord.set(field, record.get(field));
                    changed = true;
                }
            }
            if (changed) {
                saves.add(unRecord);
            }
        }
        for (DynamicObject record : openRecords.values()) {
            DynamicObject unRecord = BusinessDataServiceHelper.newDynamicObject(UnAcccurrent.ENTITY);
            for (String field : RECORD_FIELDS) {
                unRecord.set(field, record.get(field));
            }
            unRecord.set(RECORDID, record.getLong("id"));
            saves.add(unRecord);
        }

        try (TXHandle tx = TX.requiresNew("UnAcccurrentUpdateUtil.calculateBalanceLog")) {
            try {
                if (!closedIds.isEmpty()) {
                    DeleteServiceHelper.delete(UnAcccurrent.ENTITY, new QFilter[]{new QFilter("id", "in", closedIds)});
                }
                if (!saves.isEmpty()) {
                    SaveServiceHelper.save(saves.toArray(new DynamicObject[0]));
                }
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
        log.info("UnAcccurrentUpdateUtil: org {} booktype {}: {} removed, {} saved.", orgId, bookTypeId,
                closedIds.size(), saves.size());
    }

    private static boolean sameValue(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }
}
