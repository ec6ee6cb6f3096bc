/* Stand-in for the platform's cross-tenant conversion rule: its id, entities and whether it is enabled. */
package kd.bos.entity.ctbotp;

public class CtConvertRuleElement {

    private final String id;
    private final String sourceEntityNumber;
    private final String targetEntityNumber;
    private final boolean enabled;

    public CtConvertRuleElement(String id, String sourceEntityNumber, String targetEntityNumber, boolean enabled) {
        this.id = id;
        this.sourceEntityNumber = sourceEntityNumber;
        this.targetEntityNumber = targetEntityNumber;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
