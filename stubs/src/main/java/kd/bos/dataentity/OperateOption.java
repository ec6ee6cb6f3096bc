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
}
