/* Stand-in for the platform's property contract. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataEntityProperty {

    String getName();

    /** The column of the property. */
    String getAlias();

    Class<?> getPropertyType();

    /** The entity type (or entry type) that holds the property. */
    IDataEntityType getParent();

    /** The value of this property on that object. */
    Object getValueFast(DynamicObject dataEntity);
}
