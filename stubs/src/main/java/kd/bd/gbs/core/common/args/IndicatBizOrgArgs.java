/* Replacement of the group business-indicator module's org of a pushed value: number, name, whether it is the group. */
package kd.bd.gbs.core.common.args;

public class IndicatBizOrgArgs {

    private final String number;
    private final String name;
    private final boolean root;

    public IndicatBizOrgArgs(String number, String name, boolean root) {
        this.number = number;
        this.name = name;
        this.root = root;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public boolean isRoot() {
        return root;
    }
}
