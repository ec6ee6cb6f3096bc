/* Stand-in for the platform's listener of the end of a transaction. */
package kd.bos.db.tx;

public interface CommitListener {

    default void onEnded(boolean rollbacked) {
    }
}
