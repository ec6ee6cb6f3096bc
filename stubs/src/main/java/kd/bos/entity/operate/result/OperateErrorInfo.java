/* Stand-in for the platform's error of an operation or validator on one object: its pk and message. */
package kd.bos.entity.operate.result;

public class OperateErrorInfo {

    private Object pkValue;
    private final String message;

    public OperateErrorInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    public String getMessage() {
        return message;
    }
}
