/*
 * Stand-in for the platform's extension-point proxy. The plug-ins of an extension point are the
 * implementations of its interface registered on the class path (java.util.ServiceLoader); when
 * there is none, the default plug-in given at creation (if any) stands in their place.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;

public class PluginProxy<T> {

    private final List<T> plugins = new ArrayList<>();

    private PluginProxy(T defaultPlugin, Class<T> type) {
        ServiceLoader.load(type).forEach(plugins::add);
        if (plugins.isEmpty() && defaultPlugin != null) {
            plugins.add(defaultPlugin);
        }
    }

    /** extPointName names the point the plug-ins are registered for; filter is not used here. */
    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extPointName, Object filter) {
        return new PluginProxy<>(defaultPlugin, type);
    }

    /** The plug-ins found, in order. */
    public List<T> getPlugins() {
        return plugins;
    }

    /** The answer of each plug-in, in the order they were found. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
