/* Stand-in for the platform's data model of a form: one data object of the form's entity type holding the field values. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class FormDataModel implements IDataModel {

    private final MainEntityType entityType;
    private final DynamicObject dataEntity;

    public FormDataModel(MainEntityType entityType) {
        this.entityType = entityType;
        this.dataEntity = new DynamicObject(entityType);
    }

    @Override
    public MainEntityType getDataEntityType() {
        return entityType;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }
}
