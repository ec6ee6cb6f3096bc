/* Stand-in for the platform's delete service: removes objects and their entries. */
package kd.bos.servicehelper.operation;

import kd.bos.orm.impl.ObjectStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        return ObjectStore.delete(entityName, filters);
    }
}
