/*
 * Replacement of the base-data module's configuration hints: values set locally for configuration
 * keys, taking precedence over the centrally stored parameters. Here a hint is a row of the
 * stand-in's table t_bd_confighint (fkey, fvalue as JSON, e.g. true, 2000 or "text"), read on every
 * lookup; a key with no row has no hint.
 */
package kd.fi.bd.configuration;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class ConfigHint {

    private static final ThreadLocal<ConfigHint> CURRENT = ThreadLocal.withInitial(ConfigHint::new);

    public static ConfigHint getOrCreate() {
        return CURRENT.get();
    }

    /** The hinted value of the key, or null. */
    public Object getConfig(String key) {
        String value = DB.query(DBRoute.of("sys"), "SELECT fvalue FROM t_bd_confighint WHERE fkey = ?",
                new Object[]{key}, rs -> rs.next() ? rs.getString(1) : null);
        return value == null ? null : JSON.parse(value);
    }
}
