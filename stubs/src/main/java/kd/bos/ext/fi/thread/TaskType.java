/* Stand-in for the finance extension's task kinds, each naming the pool its work runs in. */
package kd.bos.ext.fi.thread;

public enum TaskType {
    GL_BALANCE_CALCULATE,
    GL_GOVT_BALANCE_CALCULATED,
    GL_VOUCHER_RELATION_QUERY,
    FIBD_IMC_DATA_REBUILD_TASK,
    GL_ACCCURRENT_SIMULATE_WRITEOFF
}
