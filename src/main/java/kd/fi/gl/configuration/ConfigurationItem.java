/*
 * Base for a configuration entry with a key and a description; each subclass decides how the value
 * is read as an int, a long, text or a boolean.
 */
package kd.fi.gl.configuration;

/**
 * 总账配置项：按键取值，子类决定取值来源
 */
public abstract class ConfigurationItem<T> {

    /**
     * 配置项的键
     */
    protected final String key;

    /**
     * 配置项说明
     */
    protected final String description;

    protected ConfigurationItem(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public abstract int getInt();

    public abstract long getLong();

    public abstract String getString();

    public abstract boolean getBoolean();
}
