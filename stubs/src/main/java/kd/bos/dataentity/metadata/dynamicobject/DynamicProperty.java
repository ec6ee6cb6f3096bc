/*
 * Stand-in for the platform's property of a dynamic entity type: a simple value, a reference to
 * another entity (refEntity set, value a DynamicObject) or an entry collection (itemType set).
 * The metadata makes the platform's property kinds (kd.bos.entity.property) from it.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, Cloneable {

    private String name;
    private String alias;
    private Class<?> propertyType;
    private String refEntity;
    private DynamicObjectType itemType;
    private DynamicObjectType parent;
    private LocaleString displayName;
    private Object defaultValue;
    private Map<String, Object> customProperties = new HashMap<>();

    protected DynamicProperty(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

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

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    /** The entity a reference points at, or null. */
    public String getRefEntity() {
        return refEntity;
    }

    protected void setRefEntity(String refEntity) {
        this.refEntity = refEntity;
    }

    /** The type of the rows of an entry collection, or null. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    protected void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public boolean isReference() {
        return refEntity != null;
    }

    public boolean isCollection() {
        return itemType != null;
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    @Override
    public Object getValueFast(DynamicObject dataEntity) {
        return dataEntity.get(name);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The value a new object made with default values gets, or null. */
    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** A value kept on the property for its users (e.g. the filter of a selector), or null. */
    public Object getCustomProperty(String key) {
        return customProperties.get(key);
    }

    public void setCustomProperty(String key, Object value) {
        customProperties.put(key, value);
    }

    /** A copy of the property (not yet in any type); an entry's row type is copied with it. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicProperty copy = (DynamicProperty) super.clone();
        copy.customProperties = new HashMap<>(customProperties);
        copy.parent = null;
        if (itemType != null) {
            copy.itemType = (DynamicObjectType) itemType.clone();
        }
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }
}
