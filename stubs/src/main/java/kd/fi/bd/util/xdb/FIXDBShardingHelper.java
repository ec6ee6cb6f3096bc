/*
 * Replacement of the base-data module's sharding helper. There is no sharding here: no table is
 * sharded and no period's vouchers live in a sharding table.
 */
package kd.fi.bd.util.xdb;

public class FIXDBShardingHelper {

    /** No sharding here: always false. */
    public static boolean isDatabaseSharded(String tableName) {
        return false;
    }

    /** No sharding here: always false. */
    public static boolean isVoucherInShardingTable(long periodId) {
        return false;
    }
}
