/* Stand-in for the platform's transaction handle: closing it commits, or rolls back when marked. */
package kd.bos.db.tx;

import kd.bos.db.Database;

public class TXHandle implements AutoCloseable {

    private final Database.Scope scope;

    TXHandle(Database.Scope scope) {
        this.scope = scope;
    }

    public void markRollback() {
        scope.markRollback();
    }

    @Override
    public void close() {
        Database.end(scope);
    }
}
