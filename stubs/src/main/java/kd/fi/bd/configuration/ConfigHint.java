/*
 * Replacement of the base-data module's configuration hints: values that the running thread sets
 * for configuration keys, taking precedence over the stored parameters. Nothing sets hints in this
 * stand-in, so every key is read from the stored parameters.
 */
package kd.fi.bd.configuration;

import java.util.HashMap;
import java.util.Map;

public class ConfigHint {

    private static final ThreadLocal<ConfigHint> CURRENT = ThreadLocal.withInitial(ConfigHint::new);

    private final Map<String, Object> configs = new HashMap<>();

    public static ConfigHint getOrCreate() {
        return CURRENT.get();
    }

    /** The hinted value of the key, or null. */
    public Object getConfig(String key) {
        return configs.get(key);
    }
}
