/* Stand-in for the platform's long-integer property (ids and other long values of the metadata). */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LongProp extends DynamicProperty implements PKFieldProp {

    public LongProp() {
        super(Long.class);
    }

    public LongProp(String name, String alias) {
        super(name, alias, Long.class, null, null);
    }
}
