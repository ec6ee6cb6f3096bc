/* Stand-in for the platform's entry property: the collection of an entry's rows, typed by the entry type. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {

    public EntryProp(String name, String alias, DynamicObjectType itemType) {
        super(name, alias, DynamicObjectCollection.class, null, itemType);
    }
}
