/*
 * Stand-in for the platform's database layer: the one H2 in-memory database that every DBRoute of
 * the platform points at, its schema (created from the entity metadata files), the per-thread
 * transaction scopes that TX opens, and the id sequence. Work that stands for another tenant
 * (inTenant) runs on that tenant's own in-memory database, with the same schema.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.bos.db.tx.CommitListener;
import kd.bos.entity.EntityMetadataCache;

public final class Database {

    private static final String URL = System.getProperty("gl.db.url",
            "jdbc:h2:mem:gl;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DEFAULT_NULL_ORDERING=LOW");

    private static final ThreadLocal<Deque<Scope>> SCOPES = ThreadLocal.withInitial(ArrayDeque::new);
    /** The database of the tenant the thread works for, or null for this tenant's. */
    private static final ThreadLocal<String> TENANT_URL = new ThreadLocal<>();

    private static final Set<String> STARTED = ConcurrentHashMap.newKeySet();

    /** One transaction scope of a thread: its own connection, one it joined, or none. */
    public static final class Scope {
        final Connection connection;
        final Scope owner;
        boolean rollback;
        final List<CommitListener> listeners = new ArrayList<>();

        Scope(Connection connection, Scope owner) {
            this.connection = connection;
            this.owner = owner;
        }

        public void markRollback() {
            (owner == null ? this : owner).rollback = true;
        }
    }

    public interface Work<T> {
        T run(Connection connection) throws SQLException;
    }

    private Database() {
    }

    /** Creates every declared table once; later calls do nothing. */
    public static synchronized void start() {
        if (!STARTED.contains(url())) {
            createSchema();
            STARTED.add(url());
        }
    }

    /** Drops all data and tables and creates the schema anew. */
    public static synchronized void reset() {
        // a fresh start has no transaction left open on this thread
        for (Scope scope : SCOPES.get()) {
            try {
                scope.connection.close();
            } catch (SQLException e) {
                // the scope is dropped whatever its connection says
            }
        }
        SCOPES.get().clear();
        try (Connection c = open(); Statement st = c.createStatement()) {
            st.execute("DROP ALL OBJECTS");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        createSchema();
        STARTED.add(url());
        resets++;
    }

    private static volatile long resets;

    /** How many times the database was reset: caches kept beside it hold nothing from before a reset. */
    public static long resets() {
        return resets;
    }

    private static void createSchema() {
        try (Connection c = open(); Statement st = c.createStatement()) {
            st.execute("CREATE SEQUENCE IF NOT EXISTS kd_id START WITH 100000001");
            for (String ddl : EntityMetadataCache.ddl()) {
                st.execute(ddl);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    static Connection open() throws SQLException {
        return DriverManager.getConnection(url(), "sa", "");
    }

    private static String url() {
        String tenant = TENANT_URL.get();
        return tenant == null ? URL : tenant;
    }

    /**
     * Runs the work as the named other tenant: on that tenant's own database (made with the same
     * schema when first used, a new one after each reset), outside the thread's transactions.
     */
    public static <T> T inTenant(String tenant, Supplier<T> work) {
        String savedUrl = TENANT_URL.get();
        Deque<Scope> savedScopes = SCOPES.get();
        TENANT_URL.set("jdbc:h2:mem:tenant_" + tenant.replaceAll("\\W", "_") + "_" + resets
                + ";DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DEFAULT_NULL_ORDERING=LOW");
        SCOPES.set(new ArrayDeque<>());
        try {
            return work.get();
        } finally {
            TENANT_URL.set(savedUrl);
            SCOPES.set(savedScopes);
        }
    }

    /** Runs the work on the thread's transaction connection, or on a connection of its own. */
    public static <T> T run(Work<T> work) {
        start();
        Scope top = SCOPES.get().peek();
        try {
            if (top != null && top.connection != null) {
                return work.run(top.connection);
            }
            try (Connection c = open()) {
                return work.run(c);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static long nextId() {
        return nextIds(1)[0];
    }

    public static long[] nextIds(int count) {
        return run(c -> {
            long[] ids = new long[count];
            try (PreparedStatement ps = c.prepareStatement("SELECT NEXT VALUE FOR kd_id")) {
                for (int i = 0; i < count; i++) {
                    try (ResultSet rs = ps.executeQuery()) {
                        rs.next();
                        ids[i] = rs.getLong(1);
                    }
                }
            }
            return ids;
        });
    }

    // ---- transaction scopes, used by TX ----

    public static Scope begin(boolean requiresNew, boolean notSupported) {
        start();
        Deque<Scope> stack = SCOPES.get();
        Scope top = stack.peek();
        Scope scope;
        try {
            if (notSupported) {
                scope = new Scope(null, null);
            } else if (!requiresNew && top != null && top.connection != null) {
                scope = new Scope(top.connection, top.owner == null ? top : top.owner);
            } else {
                Connection c = open();
                c.setAutoCommit(false);
                scope = new Scope(c, null);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        stack.push(scope);
        return scope;
    }

    public static void end(Scope scope) {
        Deque<Scope> stack = SCOPES.get();
        stack.remove(scope);
        if (scope.owner != null || scope.connection == null) {
            return;
        }
        boolean rolledBack = scope.rollback;
        try (Connection c = scope.connection) {
            if (rolledBack) {
                c.rollback();
            } else {
                c.commit();
            }
        } catch (SQLException e) {
            rolledBack = true;
            throw new IllegalStateException(e);
        } finally {
            for (CommitListener listener : scope.listeners) {
                listener.onEnded(rolledBack);
            }
        }
    }

    /** The scope that owns the thread's open transaction, or null outside a transaction. */
    public static Scope current() {
        Scope top = SCOPES.get().peek();
        if (top == null || top.connection == null) {
            return null;
        }
        return top.owner == null ? top : top.owner;
    }

    public static void addListener(CommitListener listener) {
        Scope scope = current();
        if (scope == null) {
            listener.onEnded(false);
        } else {
            scope.listeners.add(listener);
        }
    }
}
