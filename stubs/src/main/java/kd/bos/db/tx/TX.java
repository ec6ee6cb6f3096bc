/* Stand-in for the platform's transaction API: real commit and rollback on the one database. */
package kd.bos.db.tx;

import kd.bos.db.Database;

public class TX {

    public static TXHandle required() {
        return new TXHandle(Database.begin(false, false));
    }

    public static TXHandle required(String name) {
        return required();
    }

    public static TXHandle requiresNew() {
        return new TXHandle(Database.begin(true, false));
    }

    public static TXHandle requiresNew(String name) {
        return requiresNew();
    }

    public static TXHandle notSupported() {
        return new TXHandle(Database.begin(false, true));
    }

    public static TXHandle notSupported(String name) {
        return notSupported();
    }

    public static boolean inTX() {
        return Database.current() != null;
    }

    /** Runs the listener when the outermost transaction ends, or at once outside a transaction. */
    public static void addCommitListener(CommitListener listener) {
        Database.addListener(listener);
    }
}
