/*
 * Stand-in for the platform's ORM session: queries of entities as data sets (kd.bos.orm.impl), over
 * the declared type of an entity or over a type the caller set for it on this session (e.g. a copy
 * with properties added).
 */
package kd.bos.orm;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.Database;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.impl.ObjectStore;
import kd.bos.orm.query.Distinctable;
import kd.bos.orm.query.QFilter;

public class ORM {

    private final Map<String, DynamicObjectType> types = new HashMap<>();

    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    /** New ids for objects of the type, from the one id sequence. */
    public long[] genLongIds(IDataEntityType type, int count) {
        return Database.nextIds(count);
    }

    /** Queries of the entity on this session use that type. */
    public void setDataEntityType(String entityName, DynamicObjectType type) {
        types.put(entityName.toLowerCase(), type);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, entityName, selectFields, filters, null, -1);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, top, null);
    }

    /** Repeated rows are dropped when distinctable says so. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top, Distinctable distinctable) {
        DynamicObjectType type = types.get(entityName.toLowerCase());
        return ObjectStore.queryDataSet(algoKey, type != null ? type : EntityMetadataCache.getDataEntityType(entityName),
                selectFields, filters, orderBys, top, distinctable != null && distinctable.isDistinct());
    }
}
