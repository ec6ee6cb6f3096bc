/*
 * Stand-in for the platform's business-data reader: loads the references of data objects as a
 * given entity type declares them (its reference properties and their base entities, entries
 * included), whatever the objects' own type says.
 */
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.impl.ObjectStore;

public class BusinessDataReader {

    public static void loadRefence(DynamicObject[] objects, IDataEntityType type) {
        for (DynamicProperty property : ((DynamicObjectType) type).getProperties()) {
            for (DynamicObject object : objects) {
                DynamicProperty own = object.getDynamicObjectType().getProperty(property.getName());
                if (own != null && property.isCollection()) {
                    loadRefence(object.getDynamicObjectCollection(own.getName()).toArray(new DynamicObject[0]),
                            property.getItemType());
                } else if (own != null && own.isReference() && property.isReference()) {
                    Object id = object.get(own.getName() + "_id");
                    object.set(own.getName(), ObjectStore.loadReference(property.getRefEntity(), id));
                }
            }
        }
    }
}
