/* Stand-in for the platform's data entity as an operation hands it to a validator: the object and its pk. */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }

    /** The value of a property of the object. */
    public Object getValue(String name) {
        return dataEntity.get(name);
    }
}
