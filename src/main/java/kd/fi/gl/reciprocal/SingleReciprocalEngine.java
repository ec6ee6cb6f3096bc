/*
 * Runs one task of one scheme. It builds a fresh context holding only the task's records, picks
 * the logic unit for the scheme's write-off mode and lets the unit execute on that context.
 */
package kd.fi.gl.reciprocal;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

/**
 * 按方案核销一批往来记录：把任务中的记录加载到核销上下文，再执行方案核销方式的核销策略（随即保存）
 */
public class SingleReciprocalEngine {

    private static final Log logger = LogFactory.getLog(SingleReciprocalEngine.class);

    private final ReciprocalScheme scheme;
    private final RcpTask task;

    public SingleReciprocalEngine(ReciprocalScheme scheme, RcpTask task) {
        this.scheme = scheme;
        this.task = task;
    }

    public void run() {
        ReciprocalContext context = new ReciprocalContext(scheme, false);
        context.setCurTask(task);
        // Only entries the task lists under key "-1" are loaded, and the log line reads the same
        // key back to report the count.
        RcpWriteOffUtils.loadRecords(context, new QFilter[]{new QFilter("id", "in", task.getEntryIds("-1"))}, null);
        AbstractRcpWriteOffLoginUnit unit = newUnit();
        logger.info(String.format("task %s of scheme %s: %s records, %s", task.getTaskId(), scheme.getNumber(),
                context.getRecords("-1").size(), unit.getClass().getSimpleName()));
        unit.execute(context);
    }

    private AbstractRcpWriteOffLoginUnit newUnit() {
        // A null mode throws NullPointerException from the switch. Every mode other than the two
        // cases fails with IllegalArgumentException before anything executes.
        switch (scheme.getWriteOffMode()) {
            case VOUCHER_AGAINST:
                return new VchAgainstWriteOffLogicUnit();
            case AMOUNT_EQUAL:
                return new AmtEqlWriteOffLogicUnit();
            default:
                throw new IllegalArgumentException("write-off mode " + scheme.getWriteOffMode()
                        + " is not run record by record");
        }
    }
}
