/* Stand-in for the platform's data model of a form: its entity type and the values of the form's fields. */
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IDataModel {

    MainEntityType getDataEntityType();

    Object getValue(String key);

    void setValue(String key, Object value);
}
