/* Stand-in for the platform's data-set thread context: how many rows each named query of the thread read. */
package kd.bos.algo.env;

import java.util.HashMap;
import java.util.Map;

public class ThreadContext {

    private static final ThreadLocal<Map<String, Integer>> SIZES = ThreadLocal.withInitial(HashMap::new);

    public static Map<String, Integer> getCurrentThreadDataSetSize() {
        return SIZES.get();
    }

    /** Counts the rows a named query of this thread read. */
    public static void record(String name, int rows) {
        SIZES.get().merge(String.valueOf(name), rows, Integer::sum);
    }
}
