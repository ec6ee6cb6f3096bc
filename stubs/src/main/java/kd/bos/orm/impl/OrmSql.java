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
import kd.bos.entity.property.BasedataProp;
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

    /** A join of the FROM clause: its SQL and the parameters in it. */
    private static final class JoinClause {
        final String sql;
        final List<Object> params;

        JoinClause(String sql, List<Object> params) {
            this.sql = sql;
            this.params = params;
        }
    }

    private final DynamicObjectType main;
    /** path prefix → table alias of the join it needs */
    private final Map<String, String> aliases = new LinkedHashMap<>();
    private final List<JoinClause> joins = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();
    /** The filters whose joins are added already (compared by identity). */
    private final List<QFilter> prepared = new ArrayList<>();

    public OrmSql(String entityName) {
        this(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** Over a type of its own, e.g. a copy of an entity's type with properties added. */
    public OrmSql(DynamicObjectType type) {
        this.main = type;
    }

    public DynamicObjectType getMainType() {
        return main;
    }

    /** The parameters of the statement in order: those of the joins, then those of the conditions. */
    public List<Object> getParams() {
        List<Object> all = new ArrayList<>();
        joins.forEach(j -> all.addAll(j.params));
        all.addAll(params);
        return all;
    }

    /** The column and the Java type of a property path, adding the joins it needs. */
    public Object[] resolve(String path) {
        Object[] step = walk(path);
        return new Object[]{step[0], step[1]};
    }

    /**
     * The column, the Java type, the property and the table alias of its owner for a property
     * path, adding the joins it needs.
     */
    private Object[] walk(String path) {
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
                    return new Object[]{alias + "." + property.getAlias(), Long.class, property, alias};
                }
            }
            if (property == null) {
                throw new IllegalArgumentException("property " + path + " is not in entity " + main.getName());
            }
            prefix.append(prefix.length() == 0 ? "" : ".").append(segment);
            if (property.isCollection()) {
                DynamicObjectType item = property.getItemType();
                String owner = alias;
                alias = join(prefix.toString(), item.getAlias(), "fid", alias + ".fid");
                type = item;
                if (last) {
                    return new Object[]{alias + ".fentryid", Long.class, property, owner};
                }
            } else if (property.isReference()) {
                if (last || "id".equalsIgnoreCase(segments[i + 1]) && i + 1 == segments.length - 1) {
                    return new Object[]{alias + "." + property.getAlias(), Long.class, property, alias};
                }
                DynamicObjectType ref = refType(property);
                alias = join(prefix.toString(), ref.getAlias(), "fid", alias + "." + property.getAlias());
                type = ref;
            } else if (last) {
                return new Object[]{alias + "." + property.getAlias(), property.getPropertyType(), property, alias};
            } else {
                throw new IllegalArgumentException("property " + path + " is not in entity " + main.getName());
            }
        }
        throw new IllegalArgumentException(path);
    }

    private static DynamicObjectType refType(DynamicProperty property) {
        return property instanceof BasedataProp ? ((BasedataProp) property).getComplexType()
                : EntityMetadataCache.getDataEntityType(property.getRefEntity());
    }

    /** Adds the joins of the join filters (at any depth of nesting) before anything else joins. */
    private void prepare(QFilter[] filters) {
        if (filters == null) {
            return;
        }
        for (QFilter filter : filters) {
            if (filter == null || prepared.stream().anyMatch(p -> p == filter)) {
                continue;
            }
            prepared.add(filter);
            QFilter.Join join = filter.getJoin();
            if (join != null && join.sql != null) {
                String sql = join.sql.replaceAll("(?i)\\b" + java.util.regex.Pattern.quote(filter.getProperty()) + "\\.", "t0.");
                joins.add(new JoinClause(" " + sql, new ArrayList<>(Arrays.asList(join.params == null ? new Object[0] : join.params))));
            } else if (join != null) {
                Object[] left = walk(join.left);
                DynamicObjectType ref = refType((DynamicProperty) left[2]);
                String alias = "j" + aliases.size();
                aliases.put(join.left.trim().toLowerCase(), alias);
                String column = ref.getProperty(join.right.trim().substring(join.left.trim().length() + 1)).getAlias();
                List<Object> onParams = new ArrayList<>();
                String on = join.on == null ? "" : " AND (" + condition(join.on, onParams) + ")";
                joins.add(new JoinClause(" " + join.hint.sql() + " " + ref.getAlias() + " " + alias + " ON " + alias + "."
                        + column + " = " + left[0] + on, onParams));
            }
            for (QFilter.QFilterNest nest : filter.getNests()) {
                prepare(new QFilter[]{nest.getFilter()});
            }
        }
    }

    private String join(String key, String table, String column, String target) {
        String alias = aliases.get(key.toLowerCase());
        if (alias == null) {
            alias = "j" + aliases.size();
            aliases.put(key.toLowerCase(), alias);
            joins.add(new JoinClause(" LEFT JOIN " + table + " " + alias + " ON " + alias + "." + column + " = " + target,
                    new ArrayList<>()));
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
            // asc and desc only sort: after a select item they are its alias ("entries.edescription desc")
            if (alias.matches() && (!AlgoSql.KEYWORDS.contains(alias.group(2).toLowerCase())
                    || alias.group(2).equalsIgnoreCase("desc") || alias.group(2).equalsIgnoreCase("asc"))) {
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
        prepare(filters);
        List<String> parts = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    parts.add("(" + condition(filter, params) + ")");
                }
            }
        }
        return parts.isEmpty() ? "1 = 1" : String.join(" AND ", parts);
    }

    /** The condition of a filter and its nests; its parameters go to the list given. */
    private String condition(QFilter filter, List<Object> into) {
        StringBuilder sql = new StringBuilder("(").append(leaf(filter, into)).append(')');
        for (QFilter.QFilterNest nest : filter.getNests()) {
            sql.append(' ').append(nest.getOp().toUpperCase()).append(" (").append(condition(nest.getFilter(), into)).append(')');
        }
        return sql.toString();
    }

    private String leaf(QFilter filter, List<Object> into) {
        if (filter.getJoin() != null) {
            return "1 = 1";
        }
        if (filter.isExpression()) {
            Object[] values = (Object[]) filter.getValue();
            if (values != null) {
                into.addAll(Arrays.asList(values));
            }
            return expression(filter.getProperty());
        }
        String cp = filter.getCP();
        Object value = plain(filter.getValue());
        String column = column(filter.getProperty());
        if (filter.isValueField()) {
            return column + " " + ("<>".equals(cp) ? "!=" : cp.toUpperCase()) + " " + column(value.toString());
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
                into.addAll(values);
                return sql.append(')').toString();
            }
            case "is null":
            case "is not null":
                return column + " " + cp.toUpperCase();
            case "ftlike":
            case "match":
                into.add("%" + value + "%");
                return column + " LIKE ?";
            default:
                if (value == null) {
                    return column + ("=".equals(cp) ? " IS NULL" : " IS NOT NULL");
                }
                into.add(value);
                return column + " " + ("<>".equals(cp) ? "!=" : cp.toUpperCase()) + " ?";
        }
    }

    /** The column of a property path, or the expression with its paths replaced. */
    private String column(String path) {
        try {
            return (String) resolve(path)[0];
        } catch (IllegalArgumentException e) {
            return expression(path);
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
        joins.forEach(join -> sql.append(join.sql));
        return sql.toString();
    }

    /** A whole query over the entity; with distinct, repeated rows are dropped. */
    public String query(String selectFields, QFilter[] filters, String orderBys, int top, List<Field> fields,
            boolean distinct) {
        prepare(filters);
        String select = selectList(selectFields, fields);
        String where = where(filters);
        String order = orderBys == null || orderBys.trim().isEmpty() ? "" : " ORDER BY " + expression(orderBys);
        return "SELECT " + (distinct ? "DISTINCT " : "") + select + " FROM " + from() + " WHERE " + where + order
                + (top >= 0 ? " OFFSET 0 ROWS FETCH NEXT " + top + " ROWS ONLY" : "");
    }
}
