/*
 * Stand-in part of the platform's ORM: runs the queries that OrmSql makes, and loads, saves and
 * deletes data objects of the declared entities with their entries.
 */
package kd.bos.orm.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.dataset.AlgoSql;
import kd.bos.algo.dataset.RowsDataSet;
import kd.bos.algo.env.ThreadContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.Database;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public final class ObjectStore {

    private ObjectStore() {
    }

    /** Flat rows of a query, one per entry row when entry properties are selected. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top) {
        RowsDataSet result = rows(new OrmSql(entityName), selectFields, filters, orderBys, top, false);
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        for (kd.bos.algo.Field field : result.getRowMeta().getFields()) {
            rowType.registerSimpleProperty(new DynamicProperty(field.getName(), field.getName(),
                    field.getDataType().getJavaType(), null, null));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (Object[] values : result.rows()) {
            DynamicObject row = new DynamicObject(rowType);
            for (int i = 0; i < values.length; i++) {
                row.set(result.getRowMeta().getField(i).getName(), values[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    /** The rows of a query as a data set, fields named by alias or path. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top) {
        return queryDataSet(algoKey, EntityMetadataCache.getDataEntityType(entityName), selectFields, filters,
                orderBys, top, false);
    }

    /** The same over a type of the caller's own; with distinct, repeated rows are dropped. */
    public static DataSet queryDataSet(String algoKey, DynamicObjectType type, String selectFields, QFilter[] filters,
            String orderBys, int top, boolean distinct) {
        RowsDataSet result = rows(new OrmSql(type), selectFields, filters, orderBys, top, distinct);
        ThreadContext.record(algoKey, result.rows().size());
        return result;
    }

    private static RowsDataSet rows(OrmSql orm, String selectFields, QFilter[] filters, String orderBys,
            int top, boolean distinct) {
        List<OrmSql.Field> fields = new ArrayList<>();
        String sql = orm.query(selectFields, filters, orderBys, top, fields, distinct);
        List<String> names = new ArrayList<>();
        List<DataType> types = new ArrayList<>();
        for (OrmSql.Field field : fields) {
            names.add(field.name);
            types.add(field.type == null ? null : DataType.of(field.type));
        }
        return Database.run(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                DB.bind(ps, orm.getParams().toArray());
                try (ResultSet rs = ps.executeQuery()) {
                    return AlgoSql.read(rs, names, types);
                }
            }
        });
    }

    /** The ids of the entity's objects that meet the filters, in order. */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        OrmSql orm = new OrmSql(entityName);
        String where = orm.where(filters);
        String order = orderBys == null || orderBys.trim().isEmpty() ? "" : " ORDER BY " + orm.expression(orderBys);
        String sql = "SELECT t0.fid FROM " + orm.from() + " WHERE " + where + order
                + (top >= 0 ? " OFFSET 0 ROWS FETCH NEXT " + top + " ROWS ONLY" : "");
        List<Object> ids = new ArrayList<>();
        Database.run(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                DB.bind(ps, orm.getParams().toArray());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Object id = rs.getLong(1);
                        if (!ids.contains(id)) {
                            ids.add(id);
                        }
                    }
                }
            }
            return null;
        });
        return ids;
    }

    /** Whole objects (all properties, entries, references loaded when read) that meet the filters. */
    public static DynamicObject[] load(String entityName, QFilter[] filters, String orderBys) {
        return loadByIds(entityName, queryPrimaryKeys(entityName, filters, orderBys, -1));
    }

    /**
     * The objects that meet the filters with only the selected properties and the id (an entry is
     * selected by its name or a path through it); a save of them writes only those.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        DynamicObjectType selected = new DynamicObjectType(entityName);
        selected.setAlias(type.getAlias());
        for (String name : ("id," + selectProperties).split(",")) {
            DynamicProperty property = type.getProperty(name.trim().split("[ .]")[0]);
            if (property != null) {
                try {
                    selected.registerSimpleProperty((DynamicProperty) property.clone());
                } catch (CloneNotSupportedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return loadByIds(selected, queryPrimaryKeys(entityName, filters, null, -1));
    }

    public static DynamicObject[] loadByIds(String entityName, List<?> ids) {
        return loadByIds(EntityMetadataCache.getDataEntityType(entityName), ids);
    }

    private static DynamicObject[] loadByIds(DynamicObjectType type, List<?> ids) {
        Map<Long, DynamicObject> objects = new LinkedHashMap<>();
        for (Object id : ids) {
            objects.put(((Number) id).longValue(), null);
        }
        if (objects.isEmpty()) {
            return new DynamicObject[0];
        }
        for (DynamicObject object : readRows(type, type.getAlias(), "fid", objects.keySet(), null)) {
            objects.put(object.getLong("id"), object);
        }
        for (DynamicProperty property : type.getProperties()) {
            if (property.isCollection()) {
                DynamicObjectType item = property.getItemType();
                for (DynamicObject row : readRows(item, item.getAlias(), "fid", objects.keySet(), "fseq, fentryid")) {
                    DynamicObject parent = objects.get(row.getParent());
                    row.setParent(parent);
                    parent.getDynamicObjectCollection(property.getName()).add(row);
                }
            }
        }
        DynamicObject[] loaded = objects.values().stream().filter(o -> o != null).toArray(DynamicObject[]::new);
        for (DynamicObject object : loaded) {
            object.getDataEntityState().setFromDatabase(true);
            for (DynamicProperty property : type.getProperties()) {
                if (property.isCollection()) {
                    object.getDynamicObjectCollection(property.getName())
                            .forEach(row -> row.getDataEntityState().setFromDatabase(true));
                }
            }
        }
        return loaded;
    }

    private static List<DynamicObject> readRows(DynamicObjectType type, String table, String keyColumn,
            java.util.Collection<Long> keys, String order) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table).append(" WHERE ").append(keyColumn)
                .append(" IN (");
        for (int i = 0; i < keys.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        sql.append(')').append(order == null ? "" : " ORDER BY " + order);
        List<DynamicObject> rows = new ArrayList<>();
        Database.run(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
                DB.bind(ps, keys.toArray());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        DynamicObject row = new DynamicObject(type);
                        for (DynamicProperty property : type.getProperties()) {
                            if (!property.isCollection()) {
                                Object v = rs.getObject(property.getAlias());
                                row.set(property.getName(), property.isReference()
                                        ? (v == null || ((Number) v).longValue() == 0 ? null : v)
                                        : AlgoSql.convert(v, DataType.of(property.getPropertyType())));
                            }
                        }
                        if (type.getParent() != null) {
                            row.setParent(rs.getLong("fid"));
                        }
                        rows.add(row);
                    }
                }
            }
            return null;
        });
        return rows;
    }

    /** The referenced object of that id, or null. */
    public static DynamicObject loadReference(String entityName, Object id) {
        long key = id instanceof Number ? ((Number) id).longValue() : Long.parseLong(id.toString());
        if (key == 0) {
            return null;
        }
        DynamicObject[] found = loadByIds(entityName, List.of(key));
        return found.length == 0 ? null : found[0];
    }

    /** Inserts new objects (id 0 gets a new id) and updates stored ones, entries included. */
    public static void save(DynamicObject object) {
        DynamicObjectType type = object.getDynamicObjectType();
        if (object.getLong("id") == 0) {
            object.set("id", Database.nextId());
        }
        long id = object.getLong("id");
        writeRow(type, object, id, null);
        for (DynamicProperty property : type.getProperties()) {
            if (property.isCollection()) {
                DynamicObjectType item = property.getItemType();
                DB.execute(null, "DELETE FROM " + item.getAlias() + " WHERE fid = ?", new Object[]{id});
                int seq = 0;
                for (DynamicObject row : object.getDynamicObjectCollection(property.getName())) {
                    if (row.getLong("id") == 0) {
                        row.set("id", Database.nextId());
                    }
                    if (row.getInt("seq") == 0) {
                        row.set("seq", ++seq);
                    }
                    writeRow(item, row, row.getLong("id"), id);
                }
            }
        }
    }

    private static void writeRow(DynamicObjectType type, DynamicObject object, long id, Long parentId) {
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (DynamicProperty property : type.getProperties()) {
            if (!property.isCollection()) {
                columns.add(property.getAlias());
                Object v = property.isReference() ? object.get(property.getName() + "_id") : object.get(property.getName());
                values.add(v == null ? null : v instanceof kd.bos.dataentity.entity.LocaleString ? v.toString() : v);
            }
        }
        if (parentId != null) {
            columns.add("fid");
            values.add(parentId);
        }
        String key = parentId == null ? "fid" : "fentryid";
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            marks.append(i == 0 ? "?" : ", ?");
        }
        // an existing row is updated, as the ORM does: columns the entity does not map keep their values
        DB.execute(null, "MERGE INTO " + type.getAlias() + " (" + String.join(", ", columns) + ") KEY (" + key
                + ") VALUES (" + marks + ")", values.toArray());
    }

    /** Deletes the objects that meet the filters, with their entries; gives how many. */
    public static int delete(String entityName, QFilter[] filters) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        List<Object> ids = queryPrimaryKeys(entityName, filters, null, -1);
        for (Object id : ids) {
            for (DynamicProperty property : type.getProperties()) {
                if (property.isCollection()) {
                    DB.execute(null, "DELETE FROM " + property.getItemType().getAlias() + " WHERE fid = ?", new Object[]{id});
                }
            }
            DB.execute(null, "DELETE FROM " + type.getAlias() + " WHERE fid = ?", new Object[]{id});
        }
        return ids.size();
    }
}
