/*
 * Stand-in for the platform's property of a dynamic entity type: a simple value, a reference to
 * another entity (refEntity set, value a DynamicObject) or an entry collection (itemType set).
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String alias;
    private final Class<?> propertyType;
    private final String refEntity;
    private final DynamicObjectType itemType;

    public DynamicProperty(String name, String alias, Class<?> propertyType, String refEntity,
            DynamicObjectType itemType) {
        this.name = name;
        this.alias = alias;
        this.propertyType = propertyType;
        this.refEntity = refEntity;
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    /** The entity a reference points at, or null. */
    public String getRefEntity() {
        return refEntity;
    }

    /** The type of the rows of an entry collection, or null. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    public boolean isReference() {
        return refEntity != null;
    }

    public boolean isCollection() {
        return itemType != null;
    }
}
