/*
 * Simulates write-off for one task without saving. call loads the task's records sorted by group
 * and write-off order. addBackLaterWriteOff then restores amounts written off after the booked
 * date from the scheme's SimulateRecord map. writeOffInOrder matches each record against earlier
 * open records of its group, first in first out, and discards the logs produced. The returned
 * records carry the simulated balances and statuses.
 */
package kd.fi.gl.reciprocal.simulate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.orm.query.QFilter;
import kd.fi.gl.reciprocal.RcpTask;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalContext;
import kd.fi.gl.reciprocal.ReciprocalRecord;
import kd.fi.gl.reciprocal.ReciprocalScheme;

/**
 * 模拟核销一批往来记录（不保存）：加载任务中的记录，加回记账日期之后被核销掉的金额，
 * 再在同一分组内按核销顺序（业务日期或业务编号）先进先出地互相核销，返回全部记录（余额即剩余金额）
 */
public class SingleReciprocalSimulateEngine implements Callable<List<ReciprocalRecord>> {

    private final ReciprocalScheme scheme;
    private final RcpTask task;

    public SingleReciprocalSimulateEngine(ReciprocalScheme scheme, RcpTask task) {
        this.scheme = scheme;
        this.task = task;
    }

    @Override
    public List<ReciprocalRecord> call() {
        ReciprocalContext context = new ReciprocalContext(scheme, true);
        context.setCurTask(task);
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("id", "in", task.getEntryIds("-1")));
        // Account and assist group limits are added only when the task has some; an empty list
        // adds no filter.
        if (!task.getAccounts().isEmpty()) {
            filters.add(new QFilter("account", "in", task.getAccounts()));
        }
        if (!task.getAssgrps().isEmpty()) {
            filters.add(new QFilter("assgrp", "in", task.getAssgrps()));
        }
        // Verification order "0" sorts by business date before business number; any other value
        // reverses them.
        String order = "0".equals(scheme.getVerifiOrder()) ? "bizdate, biznum" : "biznum, bizdate";
        RcpWriteOffUtils.loadRecords(context, filters.toArray(new QFilter[0]),
                "account, assgrp, currency, " + order + ", id");
        List<ReciprocalRecord> records = context.getRecords("-1");
        records.forEach(this::addBackLaterWriteOff);
        writeOffInOrder(context, records);
        return records;
    }

    /**
     * 加回记账日期之后被核销掉的金额（按记录原金额的方向）
     */
    private void addBackLaterWriteOff(ReciprocalRecord record) {
        SimulateRecord later = scheme.getSimulateMap().get(record.getMasterId());
        if (later == null) {
            return;
        }
        // The positive later amounts take the sign of the booked amount. For example, amountfor
        // -100, amountbalfor -20 and 50 written off later gives -70; a zero booked amount adds
        // nothing.
        record.setAmountBalFor(record.getAmountBalFor()
                .add(later.getAmountFor().multiply(BigDecimal.valueOf(record.getAmountFor().signum()))));
        record.setAmountBal(record.getAmountBal()
                .add(later.getAmount().multiply(BigDecimal.valueOf(record.getAmount().signum()))));
        // Status is refreshed from the changed balance before writeOffInOrder reads it.
        record.refreshStatus();
    }

    /**
     * 按顺序逐条与同组中先到的未核销完的记录互相核销
     */
    private void writeOffInOrder(ReciprocalContext context, List<ReciprocalRecord> records) {
        Map<String, List<ReciprocalRecord>> openByGroup = new HashMap<>(16);
        for (ReciprocalRecord record : records) {
            if ("2".equals(record.getStatus())) {
                continue;
            }
            // A LinkedList lets settled earlier records be removed through the iterator.
            List<ReciprocalRecord> open = openByGroup.computeIfAbsent(record.groupByKey(context, false),
                    k -> new LinkedList<>());
            Iterator<ReciprocalRecord> iterator = open.iterator();
            // Matching stops as soon as the current record reaches status "2".
            while (iterator.hasNext() && !"2".equals(record.getStatus())) {
                ReciprocalRecord earlier = iterator.next();
                if (record.compareTo(earlier, false, scheme)) {
                    RcpWriteOffUtils.generateWriteOffLog(earlier, record, context, scheme.isEquaCanVerfi());
                }
                if ("2".equals(earlier.getStatus())) {
                    iterator.remove();
                }
            }
            if (!"2".equals(record.getStatus())) {
                open.add(record);
            }
        }
        // The logs generated while matching are dropped, so nothing of the simulation is kept.
        context.getReciprocalLogs().clear();
    }
}
