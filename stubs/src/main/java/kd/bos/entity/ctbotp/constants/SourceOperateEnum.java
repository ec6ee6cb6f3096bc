/* Stand-in for the platform's kinds of source operation of a cross-tenant push (here: by event). */
package kd.bos.entity.ctbotp.constants;

public enum SourceOperateEnum {

    EVENT("event");

    private final String value;

    SourceOperateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
