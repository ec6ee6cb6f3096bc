/*
 * Stand-in for the platform's sharding hint scope. There is no sharding here: every table is one
 * table of the one database, so the hint routes nothing; it says so at the fine log level, and
 * closing it does nothing.
 */
package kd.bos.xdb.hint;

import java.util.Arrays;
import java.util.logging.Logger;

public class ShardingHintContext implements AutoCloseable {

    private static final Logger LOG = Logger.getLogger(ShardingHintContext.class.getName());

    private ShardingHintContext() {
    }

    public static ShardingHintContext createAndSet(String table, HintCondition... conditions) {
        LOG.fine(() -> "no sharding here: hint on " + table + " " + Arrays.toString(conditions) + " is not used");
        return new ShardingHintContext();
    }

    /** Would pick the shards of the hinted table; there are none, so it gives this scope back. */
    public ShardingHintContext prepareShardingIndex() {
        return this;
    }

    @Override
    public void close() {
    }
}
