/*
 * Keeps a per-thread stack of recalculation contexts: create pushes a new one that remembers the
 * previous, get returns the innermost, and close restores it.
 */
package kd.fi.gl.balcal;

import kd.bos.util.ThreadLocals;

/**
 * 余额重算上下文，用于记录余额重算过程中的相关标志
 */
public class BalanceCalcContext implements AutoCloseable {
    private static final ThreadLocal<BalanceCalcContext> threadLocal = ThreadLocals.create();
    private transient BalanceCalcContext parent;

    public static BalanceCalcContext create() {
        BalanceCalcContext context = new BalanceCalcContext();
        context.parent = threadLocal.get();
        threadLocal.set(context);
        return context;
    }

    public static BalanceCalcContext get() {
        return threadLocal.get();
    }

    /**
     * 默认更新余额的版本标识
     */
    private boolean updateVerBalance = true;

    public boolean isUpdateVerBalance() {
        return updateVerBalance;
    }

    public void setUpdateVerBalance(boolean updateVerBalance) {
        this.updateVerBalance = updateVerBalance;
    }

    @Override
    public void close() {
        // Close restores this context's parent whether or not it is still current, so nested
        // contexts must be closed in reverse order of creation.
        if (parent != null) {
            threadLocal.set(parent);
        } else {
            threadLocal.remove();
        }
    }

}
