/* Stand-in for the platform's code rule as its service gives it: the rule's id (its segments are the ruleentry rows of bos_coderule). */
package kd.bos.coderule.api;

public class CodeRuleInfo {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
