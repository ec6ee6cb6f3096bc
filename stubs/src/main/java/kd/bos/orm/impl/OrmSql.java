/*
 * Stand-in part of the platform's ORM: turns property paths, select lists, QFilters and order-by
 * lists of one entity into SQL over the metadata. A path such as account.number joins the
 * referenced table, entries.account.id joins the entry table; a reference alone gives its id.
 */
package kd.bos.orm.impl;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import kd.bos.algo.dataset.AlgoSql;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class OrmSql {

    /** One column of a query's result: its name and Java type (null: as the database gives it). */
    public static final class Field {
        public final String name;
        public final Class<?> type;

        Field(String name, Class<?> type) {
            this.name = name;
            this.type = type;
        }
    }

    private final DynamicObjectType main;
    private final Map<String, String> joins = new LinkedHashMap<>();
    private final List<Object> params = new ArrayList<>();

    public OrmSql(String entityName) {
        this.main = EntityMetadataCache.getDataEntityType(entityName);
    }

    public DynamicObjectType getMainType() {
        return main;
    }

    public List<Object> getParams() {
        return params;
    }

    /** The column and the Java type of a property path, adding the joins it needs. */
    public Object[] resolve(String path) {
        String[] segments = path.trim().split("\\.");
        DynamicObjectType type = main;
        String alias = "t0";
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            boolean last = i == segments.length - 1;
            DynamicProperty property = type.getProperty(segment);
            if (property == null && segment.endsWith("_id") && last) {
                property = type.getProperty(segment.substring(0, segment.length() - 3));
                if (property != null && property.isReference()) {
                    return new Object[]{alias + "." + property.getAlias(), Long.class};
                }
            }
            if (property == null) {
                throw new IllegalArgumentException("property " + path + " is not in entity " + main.getName());
            }
            prefix.append(prefix.length() == 0 ? "" : ".").append(segment);
            if (property.isCollection()) {
                DynamicObjectType item = property.getItemType();
                alias = join(prefix.toString(), item.getAlias(), "fid", alias + ".fid");
                type = item;
                if (last) {
                    return new Object[]{alias + ".fentryid", Long.class};
                }
            } else if (property.isReference()) {
                if (last) {
                    return new Object[]{alias + "." + property.getAlias(), Long.class};
                }
                if ("id".equalsIgnoreCase(segments[i + 1]) && i + 1 == segments.length - 1) {
                    return new Object[]{alias + "." + property.getAlias(), Long.class};
                }
                DynamicObjectType ref = EntityMetadataCache.getDataEntityType(property.getRefEntity());
                alias = join(prefix.toString(), ref.getAlias(), "fid", alias + "." + property.getAlias());
                type = ref;
            } else if (last) {
                return new Object[]{alias + "." + property.getAlias(), property.getPropertyType()};
            } else {
                throw new IllegalArgumentException("property " + path + " is not in entity " + main.getName());
            }
        }
        throw new IllegalArgumentException(path);
    }

    private String join(String key, String table, String column, String target) {
        String alias = joins.get(key);
        if (alias == null) {
            alias = "j" + joins.size();
            joins.put(key, alias);
            joins.put("#" + key, " LEFT JOIN " + table + " " + alias + " ON " + alias + "." + column + " = " + target);
        }
        return alias;
    }

    /** An expression with every resolvable property path replaced by its column. */
    public String expression(String text) {
        return AlgoSql.rewriteNames(text, word -> {
            try {
                return (String) resolve(word)[0];
            } catch (IllegalArgumentException e) {
                return null;
            }
        });
    }

    /** The select list as SQL, filling the result fields. */
    public String selectList(String selectFields, List<Field> fields) {
        StringBuilder sql = new StringBuilder();
        for (String item : AlgoSql.split(selectFields)) {
            String expr = item;
            String name = item;
            Matcher alias = AlgoSql.ITEM.matcher(item);
            if (alias.matches() && !AlgoSql.KEYWORDS.contains(alias.group(2).toLowerCase())) {
                expr = alias.group(1).trim();
                name = alias.group(2);
            }
            Class<?> type = null;
            String column;
            try {
                Object[] resolved = resolve(expr);
                column = (String) resolved[0];
                type = (Class<?>) resolved[1];
            } catch (IllegalArgumentException e) {
                column = expression(expr);
            }
            sql.append(fields.isEmpty() ? "" : ", ").append(column).append(" AS \"c").append(fields.size()).append('"');
            fields.add(new Field(name, type));
        }
        return sql.toString();
    }

    /** The where clause of the filters (all of them must hold), or "1 = 1". */
    public String where(QFilter[] filters) {
        List<String> parts = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    parts.add("(" + condition(filter) + ")");
                }
            }
        }
        return parts.isEmpty() ? "1 = 1" : String.join(" AND ", parts);
    }

    private String condition(QFilter filter) {
        StringBuilder sql = new StringBuilder("(").append(leaf(filter)).append(')');
        for (Object[] nest : filter.getNests()) {
            sql.append(' ').append(nest[0].toString().toUpperCase()).append(" (").append(condition((QFilter) nest[1])).append(')');
        }
        return sql.toString();
    }

    private String leaf(QFilter filter) {
        if (filter.isExpression()) {
            Object[] values = (Object[]) filter.getValue();
            if (values != null) {
                params.addAll(Arrays.asList(values));
            }
            return expression(filter.getProperty());
        }
        String cp = filter.getCP();
        Object value = plain(filter.getValue());
        String column;
        try {
            column = (String) resolve(filter.getProperty())[0];
        } catch (IllegalArgumentException e) {
            column = expression(filter.getProperty());
        }
        switch (cp) {
            case "in":
            case "not in": {
                List<Object> values = values(value);
                if (values.isEmpty()) {
                    return "in".equals(cp) ? "1 = 0" : "1 = 1";
                }
                StringBuilder sql = new StringBuilder(column).append(' ').append(cp.toUpperCase()).append(" (");
                for (int i = 0; i < values.size(); i++) {
                    sql.append(i == 0 ? "?" : ", ?");
                }
                params.addAll(values);
                return sql.append(')').toString();
            }
            case "is null":
            case "is not null":
                return column + " " + cp.toUpperCase();
            case "ftlike":
            case "match":
                params.add("%" + value + "%");
                return column + " LIKE ?";
            default:
                if (value == null) {
                    return column + ("=".equals(cp) ? " IS NULL" : " IS NOT NULL");
                }
                params.add(value);
                return column + " " + ("<>".equals(cp) ? "!=" : cp.toUpperCase()) + " ?";
        }
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value;
    }

    private static List<Object> values(Object value) {
        List<Object> values = new ArrayList<>();
        if (value instanceof Collection) {
            ((Collection<?>) value).forEach(v -> values.add(plain(v)));
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                values.add(plain(Array.get(value, i)));
            }
        } else if (value != null) {
            values.add(value);
        }
        return values;
    }

    /** The FROM clause: the main table and the joins that the resolved paths need. */
    public String from() {
        StringBuilder sql = new StringBuilder(main.getAlias()).append(" t0");
        joins.forEach((key, join) -> {
            if (key.startsWith("#")) {
                sql.append(join);
            }
        });
        return sql.toString();
    }

    /** A whole query over the entity. */
    public String query(String selectFields, QFilter[] filters, String orderBys, int top, List<Field> fields) {
        String select = selectList(selectFields, fields);
        String where = where(filters);
        String order = orderBys == null || orderBys.trim().isEmpty() ? "" : " ORDER BY " + expression(orderBys);
        return "SELECT " + select + " FROM " + from() + " WHERE " + where + order
                + (top >= 0 ? " OFFSET 0 ROWS FETCH NEXT " + top + " ROWS ONLY" : "");
    }
}
