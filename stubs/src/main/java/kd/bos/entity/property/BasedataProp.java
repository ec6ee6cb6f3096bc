/*
 * Stand-in for the platform's base-data (reference) property: its value is an object of the base
 * entity, its column holds that object's id, and "NAME_id" (the ref-id property) reads the id. The
 * referenced type is the base entity's declared type unless another one is set.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends DynamicProperty {

    private DynamicObjectType complexType;
    private String refIdPropName;
    private IDataEntityProperty refIdProp;
    private String displayProp;

    public BasedataProp() {
        super(DynamicObject.class);
    }

    public BasedataProp(String name, String alias, String baseEntityId) {
        super(name, alias, DynamicObject.class, baseEntityId, null);
    }

    public String getBaseEntityId() {
        return getRefEntity();
    }

    public void setBaseEntityId(String baseEntityId) {
        setRefEntity(baseEntityId);
    }

    public DynamicObjectType getComplexType() {
        return complexType != null ? complexType : EntityMetadataCache.getDataEntityType(getRefEntity());
    }

    /** Sets the referenced type; the base entity becomes that type's entity unless one is set. */
    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
        if (getRefEntity() == null) {
            setRefEntity(complexType.getName());
        }
    }

    public String getRefIdPropName() {
        return refIdPropName != null ? refIdPropName : getName() + "_id";
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }

    /** The property that holds the referenced id (on this property's column). */
    public IDataEntityProperty getRefIdProp() {
        if (refIdProp == null) {
            refIdProp = new LongProp(getRefIdPropName(), getAlias());
        }
        return refIdProp;
    }

    public void setRefIdProp(IDataEntityProperty refIdProp) {
        this.refIdProp = refIdProp;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }
}
