/*
 * Runs one write-off strategy over a ReciprocalContext: the subclass prepares, then repeatedly
 * pulls a batch and pairs records, while this base class persists results. Pairing goes through
 * generateWriteOffLog, which lowers balances and queues logs, changed records and fully
 * written-off records on the shared context. save() writes those queues in a new transaction
 * unless simulating, then clears them. execute must be the entry point because it binds the
 * context that every helper reads.
 */
package kd.fi.gl.reciprocal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * 核销策略（逻辑单元）的模板：在上下文上先做准备（beforeWriteOffEvent），再一批一批地取（getBatchRecords，
 * 取不到为止）、核销（doEveryWriteOff）；需分批提交的每批保存一次，最后再保存一次。
 * 保存即在新事务中写核销日志、按主数据 id 回写往来记录的余额与状态，并从上下文移除核销完的记录
 */
public abstract class AbstractRcpWriteOffLoginUnit {

    /**
     * Writes a record's remaining balances, status, modify time and writer back to every row
     * sharing its master id.
     */
    private static final String UPDATE_ACCCURRENT_SQL =
            "UPDATE T_GL_ACCCURRENT SET FAMOUNTBAL=?, FAMOUNTBALFOR=?, FSTATUS=?, FMODIFYTIME=?, FWRITEOFFPERSONID=? WHERE FMASTERID=?";

    protected ReciprocalContext context;

    /**
     * 在上下文上执行本策略
     */
    public void execute(ReciprocalContext context) {
        // Bound first because every protected helper and save() read this field.
        this.context = context;
        beforeWriteOffEvent();
        // The loop ends only when getBatchRecords returns an empty list, so a subclass must
        // eventually return one or the loop never stops.
        while (!getBatchRecords().isEmpty()) {
            doEveryWriteOff();
            // Boolean.TRUE.equals treats a null answer as no split, so results then wait for the
            // save after the loop.
            if (Boolean.TRUE.equals(isNeedSplit())) {
                save();
            }
        }
        // Runs once more after the loop to flush what the last batch left; with nothing queued no
        // log or balance row is written.
        save();
    }

    /**
     * 核销前的准备
     */
    protected abstract void beforeWriteOffEvent();

    /**
     * 取下一批待核销的记录，返回涉及的凭证 id；为空时结束
     */
    protected abstract List<Long> getBatchRecords();

    /**
     * 核销本批记录
     */
    protected abstract void doEveryWriteOff();

    /**
     * 是否每批提交一次
     */
    public abstract Boolean isNeedSplit();

    /**
     * 本策略遍历的记录的来源类型（"-1" 为全部）
     */
    protected abstract String getQuerySourceType();

    /**
     * 本策略可作为核销对方的记录的来源类型（"-1" 为全部）
     */
    protected abstract String getWriteOffSourceType();

    protected List<ReciprocalRecord> getAllRecords() {
        return context.getRecords(getQuerySourceType());
    }

    protected ReciprocalRecord getRecordById(Long id) {
        ReciprocalRecord record = context.getRecord(id);
        // A missing record passes through as null; otherwise the record is kept only when the
        // write-off source type is "-1" or equals its own source type.
        if (record == null || "-1".equals(getWriteOffSourceType())
                || getWriteOffSourceType().equals(record.getSourceType())) {
            return record;
        }
        return null;
    }

    protected List<ReciprocalRecord> getRecordsByVchId(Long voucherId) {
        // Objects.equals lets a null voucher id match records that have no voucher.
        return context.getRecords(getWriteOffSourceType()).stream()
                .filter(record -> Objects.equals(voucherId, record.getVoucherId())).collect(Collectors.toList());
    }

    /**
     * 两条记录互相核销，方案要求时只核销等额
     */
    protected void generateWriteOffLog(ReciprocalRecord one, ReciprocalRecord other) {
        RcpWriteOffUtils.generateWriteOffLog(one, other, context, context.getScheme().isEquaCanVerfi());
    }

    /**
     * Simulation skips every write but still clears the queues and drops zero-balance records, so
     * later batches of a simulation see the same state a real run would.
     */
    private void save() {
        if (!context.IsSimulate()) {
            List<Object[]> params = new ArrayList<>(context.getSuccessRecords().size());
            // One timestamp shared by all rows of this flush.
            Date modifyTime = TimeServiceHelper.now();
            for (ReciprocalRecord record : context.getSuccessRecords()) {
                params.add(new Object[]{record.getAmountBal(), record.getAmountBalFor(), record.getStatus(), modifyTime,
                    context.getWriter(), record.getMasterId()});
            }
            // The log insert and the balance update commit or roll back together, apart from any
            // outer transaction.
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    RcpWriteOffUtils.saveReciprocalLog(context);
                    if (!params.isEmpty()) {
                        DB.executeBatch(DBRoute.of("fi"), UPDATE_ACCCURRENT_SQL, params);
                    }
                } catch (RuntimeException e) {
                    // Marked before rethrowing so closing the handle rolls back instead of
                    // committing.
                    tx.markRollback();
                    throw e;
                }
            }
        }
        context.getReciprocalLogs().clear();
        context.getSuccessRecords().clear();
        // Records whose balance reached zero leave the context so later batches cannot pick them
        // again; null excludes nothing.
        context.removeRecords(context.getBalZeroRecords(), null);
        context.getBalZeroRecords().clear();
    }
}
