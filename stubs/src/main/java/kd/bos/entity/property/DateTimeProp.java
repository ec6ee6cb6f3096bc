/* Stand-in for the platform's date-time property (dates of the metadata). */
package kd.bos.entity.property;

import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {

    public DateTimeProp(String name, String alias) {
        super(name, alias, Date.class, null, null);
    }
}
