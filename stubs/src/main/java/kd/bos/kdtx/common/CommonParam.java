/* Stand-in for the platform's general branch parameter: named values handed to the registered service. */
package kd.bos.kdtx.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonParam implements Param {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /** The values as put (also how the parameter is written to the branch log). */
    public Map<String, Object> getValues() {
        return values;
    }
}
