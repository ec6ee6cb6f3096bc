/* Stand-in for the platform's text property (string values of the metadata). */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class VarcharProp extends DynamicProperty implements PKFieldProp {

    public VarcharProp() {
        super(String.class);
    }

    public VarcharProp(String name, String alias) {
        super(name, alias, String.class, null, null);
    }
}
