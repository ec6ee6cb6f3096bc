/* Stand-in for the platform's operation options: named variables handed to an operation. */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** The value set under that name, or null. */
    public String getVariableValue(String name) {
        return variables.get(name);
    }

    /** The value set under that name, or the default when none is. */
    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    /** The variables themselves (name to value), so that an option can be bound from JSON. */
    public Map<String, String> getVariables() {
        return variables;
    }
}
