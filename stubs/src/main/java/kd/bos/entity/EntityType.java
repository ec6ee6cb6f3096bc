/* Stand-in for the platform's entity type (an entity or an entry) with its table. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

public class EntityType extends DynamicObjectType {

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /**
     * The property of that name here or in an entry (at any depth), or the id property "ref_id" of
     * reference "ref"; null if there is none.
     */
    public DynamicProperty findProperty(String name) {
        DynamicProperty property = getProperty(name);
        if (property == null && name.toLowerCase().endsWith("_id")) {
            DynamicProperty reference = getProperty(name.substring(0, name.length() - 3));
            if (reference instanceof BasedataProp) {
                property = (DynamicProperty) ((BasedataProp) reference).getRefIdProp();
            }
        }
        for (DynamicProperty entry : getProperties()) {
            if (property == null && entry.getItemType() instanceof EntityType) {
                property = ((EntityType) entry.getItemType()).findProperty(name);
            }
        }
        return property;
    }

    /** The simple and reference properties of this type and of its entries (at any depth), by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (DynamicProperty property : getProperties()) {
            if (!property.isCollection()) {
                fields.putIfAbsent(property.getName(), property);
            } else if (property.getItemType() instanceof EntityType) {
                ((EntityType) property.getItemType()).getAllFields().forEach(fields::putIfAbsent);
            }
        }
        return fields;
    }
}
