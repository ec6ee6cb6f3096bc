/*
 * Per-period callbacks for incrementalUpdateBalance; each default does nothing or never stops.
 */
package kd.fi.gl.business.service.balance;

public interface IBalanceUpdatePeriodHandler {

    /**
     * Checked before each period; true ends the run.
     */
    default boolean isStop(long periodId) {
        return false;
    }

    /**
     * Called after remaining logs are drained and before differences are inserted.
     */
    default void beforeUpdate(long periodId) {}

    /**
     * Called only after that period's difference logs have all been inserted.
     */
    default void afterUpdate(long periodId) {}
}
