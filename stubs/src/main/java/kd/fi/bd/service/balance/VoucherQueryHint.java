/*
 * Replacement of the base-data module's hint to the voucher queries of the current thread (here:
 * whether they are split by account; one plain voucher table here, so no query reads it). Got or
 * created for the thread, dropped when closed.
 */
package kd.fi.bd.service.balance;

public class VoucherQueryHint implements AutoCloseable {

    private static final ThreadLocal<VoucherQueryHint> CURRENT = new ThreadLocal<>();

    private boolean splitByAccount;

    public static VoucherQueryHint getOrCreate() {
        if (CURRENT.get() == null) {
            CURRENT.set(new VoucherQueryHint());
        }
        return CURRENT.get();
    }

    public void setSplitByAccount(boolean splitByAccount) {
        this.splitByAccount = splitByAccount;
    }

    @Override
    public void close() {
        CURRENT.remove();
    }
}
