/*
 * Replacement of the base-data module's context: named values kept in a map, read by a dotted
 * path ("a.b" is the value b of the map under a, or the value stored under "a.b" itself).
 */
package kd.fi.bd.model;

import java.util.Map;

public class Context {

    private final Map<String, Object> source;

    public Context(Map<String, Object> source) {
        this.source = source;
    }

    /** The named values themselves. */
    public Map<String, Object> getRepo() {
        return source;
    }

    /** The value at the path, or null. */
    @SuppressWarnings("unchecked")
    public Object query(String path) {
        if (source.containsKey(path)) {
            return source.get(path);
        }
        Object value = source;
        for (String name : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<String, Object>) value).get(name);
        }
        return value;
    }
}
