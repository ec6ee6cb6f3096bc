/* Stand-in for the platform's property list of an entity type: in declaration order, also by name. */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends ArrayList<DynamicProperty> {

    private static final long serialVersionUID = 1L;

    public DataEntityPropertyCollection(Collection<DynamicProperty> properties) {
        super(properties);
    }

    /** The property of that name (case ignored), or null. */
    public DynamicProperty get(String name) {
        for (DynamicProperty property : this) {
            if (property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }
}
