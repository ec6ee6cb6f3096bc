/*
 * Defines a configuration item whose value is looked up on every read instead of being stored. A
 * value set in ConfigHint for the key wins; otherwise the GL bill parameter with the same key is
 * read through BillParamUtil, with the supplied default as the fallback. Each typed getter casts
 * to its own type, so callers must use the getter that matches T.
 */
package kd.fi.gl.configuration;

import java.util.function.Supplier;

import kd.fi.bd.configuration.ConfigHint;
import kd.fi.bd.util.BillParamUtil;

/**
 * ConfigItem that referenced to central control, but can be local controlled.
 */
public class MutableConfigurationItem<T> extends ConfigurationItem<T> {
    /**
     * Invoked only when ConfigHint has no value, so a lazy supplier's cost is paid only on that
     * path.
     */
    private final Supplier<T> defaultValueSupplier;

    /**
     * GL bos id
     */
    final static String GL = "83bfebc8000017ac";

    public MutableConfigurationItem(String key, T defaultValue, String description) {
        super(key, description);
        this.defaultValueSupplier = () -> defaultValue;
    }

    public MutableConfigurationItem(String key, Supplier<T> defaultValueSupplier, String description) {
        super(key, description);
        this.defaultValueSupplier = defaultValueSupplier;
    }

    @Override
    public int getInt() {
        Object result = ConfigHint.getOrCreate().getConfig(key);
        if (result != null) {
            return (int) result;
        }
        // The default is cast to Integer before unboxing, so an item built with another T throws
        // ClassCastException here.
        return BillParamUtil.getIntegerValue(GL, key, (Integer) defaultValueSupplier.get());
    }

    @Override
    public long getLong() {
        Object result = ConfigHint.getOrCreate().getConfig(key);
        if (result != null) {
            return (long) result;
        }
        return BillParamUtil.getLongValue(GL, key, (Long) defaultValueSupplier.get());
    }

    @Override
    public String getString() {
        Object result = ConfigHint.getOrCreate().getConfig(key);
        if (result != null) {
            return (String) result;
        }
        return BillParamUtil.getStringValue(GL, key, (String) defaultValueSupplier.get());
    }

    @Override
    public boolean getBoolean() {
        Object result = ConfigHint.getOrCreate().getConfig(key);
        if (result != null) {
            return (boolean) result;
        }
        return BillParamUtil.getBooleanValue(GL, key, (Boolean) defaultValueSupplier.get());
    }
}
