/*
 * Stand-in part of the platform's data-set engine: a relational operation on data sets is handed
 * to H2. The input rows go into temporary tables (T0, T1, columns C0...), field names in the
 * expressions become those columns, the operation runs as SQL, and its result is read back into
 * a new data set in memory.
 */
package kd.bos.algo.dataset;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.RowMeta;

public final class AlgoSql {

    private static final String URL = "jdbc:h2:mem:algo;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DEFAULT_NULL_ORDERING=LOW";
    private static final Pattern TOKEN = Pattern.compile(
            "'(?:[^']|'')*'|[A-Za-z_][A-Za-z0-9_]*(?:\\.[A-Za-z_][A-Za-z0-9_]*)*");
    /** A select item "expression [as] alias". */
    public static final Pattern ITEM = Pattern.compile("^(.*?\\S)\\s+(?:(?i:as)\\s+)?([A-Za-z_][A-Za-z0-9_]*)$");
    /** Words of SQL that are never names. */
    public static final Set<String> KEYWORDS = Set.of("and", "or", "not", "in", "is", "null", "like", "as",
            "case", "when", "then", "else", "end", "asc", "desc", "distinct", "between", "exists", "select", "from",
            "where", "true", "false");
    /** The comparisons of a filter outside quotes: "<>", "!=" and a lone "=". */
    private static final Pattern COMPARISON = Pattern.compile("'(?:[^']|'')*'|<>|!=|(?<![<>!=])=(?!=)");

    /** One input of the operation: its table alias and its layout. */
    private static final class Scope {
        final String alias;
        final RowMeta meta;

        Scope(String alias, RowMeta meta) {
            this.alias = alias;
            this.meta = meta;
        }
    }

    private final List<RowsDataSet> inputs = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<DataType> types = new ArrayList<>();

    private Scope input(RowsDataSet ds) {
        inputs.add(ds);
        return new Scope("T" + (inputs.size() - 1), ds.getRowMeta());
    }

    /** The SQL of an expression: field names become columns, named params become ? parameters. */
    private String expr(String text, Map<String, Object> named, Scope... scopes) {
        return rewriteNames(text, word -> {
            String column = column(word, scopes);
            return column != null || named == null || !named.containsKey(word) ? column : parameter(named.get(word));
        });
    }

    /**
     * The text with each name (outside quotes, not a keyword unless alone, not a function) replaced by what replace
     * gives for it; a name for which it gives null stays.
     */
    public static String rewriteNames(String text, Function<String, String> replace) {
        Matcher m = TOKEN.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String word = m.group();
            String replacement = null;
            boolean function = text.substring(m.end()).trim().startsWith("(");
            // a keyword is a name only when it is the whole text (a field named "desc")
            if (!word.startsWith("'") && !function && (!KEYWORDS.contains(word.toLowerCase()) || text.trim().equals(word))) {
                replacement = replace.apply(word);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement == null ? word : replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    private String parameter(Object value) {
        if (value instanceof Collection || value instanceof Object[]) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            if (values.isEmpty()) {
                return "(NULL)";
            }
            params.addAll(values);
            return "(" + String.join(", ", java.util.Collections.nCopies(values.size(), "?")) + ")";
        }
        params.add(value);
        return "?";
    }

    private static String column(String name, Scope... scopes) {
        for (Scope scope : scopes) {
            int index = scope.meta.getFieldIndex(name, false);
            if (index >= 0) {
                return scope.alias + ".C" + index;
            }
        }
        return null;
    }

    private static Field field(String name, Scope... scopes) {
        for (Scope scope : scopes) {
            int index = scope.meta.getFieldIndex(name.trim(), false);
            if (index >= 0) {
                return scope.meta.getField(index);
            }
        }
        return null;
    }

    /** A select item "expression [as] alias" as SQL, recording its output name and type. */
    private String item(String item, Scope... scopes) {
        String expression = item.trim();
        String name = null;
        Matcher m = ITEM.matcher(expression);
        if (m.matches() && !KEYWORDS.contains(m.group(2).toLowerCase())) {
            expression = m.group(1).trim();
            name = m.group(2);
        }
        Field source = field(expression, scopes);
        return output(expr(expression, null, scopes), name != null ? name : source != null ? source.getName() : expression,
                source == null ? null : source.getDataType());
    }

    private String output(String sql, String name, DataType type) {
        names.add(name);
        types.add(type);
        return sql + " AS O" + (names.size() - 1);
    }

    private RowsDataSet run(String sql) {
        try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
            for (int i = 0; i < inputs.size(); i++) {
                load(c, "T" + i, inputs.get(i));
            }
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                for (int i = 0; i < params.size(); i++) {
                    ps.setObject(i + 1, bindable(params.get(i)));
                }
                try (ResultSet rs = ps.executeQuery()) {
                    return read(rs, names, types);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in " + sql, e);
        }
    }

    private static void load(Connection c, String table, RowsDataSet ds) throws SQLException {
        Field[] fields = ds.getRowMeta().getFields();
        StringBuilder ddl = new StringBuilder("CREATE LOCAL TEMPORARY TABLE ").append(table).append(" (");
        StringBuilder insert = new StringBuilder("INSERT INTO ").append(table).append(" VALUES (");
        for (int i = 0; i < fields.length; i++) {
            ddl.append(i == 0 ? "" : ", ").append('C').append(i).append(' ').append(fields[i].getDataType().getSqlType());
            insert.append(i == 0 ? "?" : ", ?");
        }
        if (fields.length == 0) {
            ddl.append("C0 INT");
            insert.append("NULL");
        }
        try (Statement st = c.createStatement()) {
            st.execute(ddl.append(')').toString());
        }
        try (PreparedStatement ps = c.prepareStatement(insert.append(')').toString())) {
            for (Object[] row : ds.rows()) {
                for (int i = 0; i < fields.length; i++) {
                    ps.setObject(i + 1, bindable(row[i]));
                }
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }

    private static Object bindable(Object value) {
        if (value instanceof Date && !(value instanceof Timestamp)) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }

    /** A data set of the rows of a JDBC result; a null type is taken from the result. */
    public static RowsDataSet read(ResultSet rs, List<String> names, List<DataType> knownTypes) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        Field[] fields = new Field[meta.getColumnCount()];
        for (int i = 0; i < fields.length; i++) {
            DataType type = knownTypes == null ? null : knownTypes.get(i);
            if (type == null || type == DataType.AnyType) {
                type = DataType.ofSql(meta.getColumnType(i + 1));
            }
            fields[i] = new Field(names == null ? meta.getColumnLabel(i + 1).toLowerCase() : names.get(i), type);
        }
        List<Object[]> rows = new ArrayList<>();
        while (rs.next()) {
            Object[] row = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                row[i] = convert(rs.getObject(i + 1), fields[i].getDataType());
            }
            rows.add(row);
        }
        return new RowsDataSet(new RowMeta(fields), rows);
    }

    /** A value as the Java type of a data-set field type. */
    public static Object convert(Object value, DataType type) {
        if (value == null) {
            return null;
        }
        if (value instanceof Timestamp) {
            return new Date(((Timestamp) value).getTime());
        }
        if (value instanceof java.sql.Date) {
            return new Date(((java.sql.Date) value).getTime());
        }
        Class<?> target = type.getJavaType();
        if (target.isInstance(value)) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (target == Long.class) {
                return n.longValue();
            }
            if (target == Integer.class) {
                return n.intValue();
            }
            if (target == BigDecimal.class) {
                return new BigDecimal(n.toString());
            }
            if (target == Boolean.class) {
                return n.intValue() != 0;
            }
        }
        if (target == String.class) {
            return value.toString();
        }
        if (target == Boolean.class) {
            return "1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim());
        }
        return value;
    }

    /** The items of a comma-separated list, commas inside brackets or quotes left alone. */
    public static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i < list.length(); i++) {
            char ch = list.charAt(i);
            if (ch == '\'') {
                quoted = !quoted;
            } else if (!quoted && ch == '(') {
                depth++;
            } else if (!quoted && ch == ')') {
                depth--;
            } else if (!quoted && ch == ',' && depth == 0) {
                items.add(list.substring(start, i).trim());
                start = i + 1;
            }
        }
        items.add(list.substring(start).trim());
        items.removeIf(String::isEmpty);
        return items;
    }

    /** A filter's condition comparing null as a value: "a <> b" is true and "a = b" false when one side only is null. */
    private static String nullAsValue(String condition) {
        Matcher m = COMPARISON.matcher(condition);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String token = m.group();
            m.appendReplacement(out, Matcher.quoteReplacement(token.startsWith("'") ? token
                    : "=".equals(token) ? " IS NOT DISTINCT FROM " : " IS DISTINCT FROM "));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** select [distinct] items from the data set [where filter] [order by items]. */
    static DataSet select(RowsDataSet ds, List<String> items, String where, String[] orderBy, boolean distinct,
            Map<String, Object> named) {
        AlgoSql sql = new AlgoSql();
        Scope scope = sql.input(ds);
        List<String> columns = new ArrayList<>();
        for (String item : items) {
            columns.add(sql.item(item, scope));
        }
        StringBuilder text = new StringBuilder("SELECT ").append(distinct ? "DISTINCT " : "")
                .append(String.join(", ", columns)).append(" FROM T0");
        if (where != null) {
            text.append(" WHERE ").append(nullAsValue(sql.expr(where, named, scope)));
        }
        if (orderBy != null && orderBy.length > 0) {
            List<String> order = new ArrayList<>();
            for (String o : orderBy) {
                order.add(sql.expr(o.trim(), null, scope));
            }
            text.append(" ORDER BY ").append(String.join(", ", order));
        }
        return sql.run(text.toString());
    }

    /** A join of two data sets, built by on(...) and select(...), run by finish(). */
    static final class Join implements JoinDataSet {
        private final RowsDataSet left;
        private final RowsDataSet right;
        private final JoinType type;
        private final List<String[]> on = new ArrayList<>();
        private String[] leftFields;
        private String[] rightFields;
        private String[] fields;

        Join(RowsDataSet left, RowsDataSet right, JoinType type) {
            this.left = left;
            this.right = right;
            this.type = type;
        }

        @Override
        public JoinDataSet on(String leftField, String rightField) {
            on.add(new String[]{leftField, rightField});
            return this;
        }

        @Override
        public JoinDataSet select(String[] fields) {
            this.fields = fields;
            return this;
        }

        @Override
        public JoinDataSet select(String[] leftFields, String[] rightFields) {
            this.leftFields = leftFields;
            this.rightFields = rightFields;
            return this;
        }

        @Override
        public DataSet finish() {
            AlgoSql sql = new AlgoSql();
            Scope l = sql.input(left);
            Scope r = sql.input(right);
            List<String> columns = new ArrayList<>();
            if (fields != null) {
                for (String f : fields) {
                    columns.add(sql.item(f, l, r));
                }
            } else {
                for (String f : leftFields != null ? leftFields : left.getRowMeta().getFieldNames()) {
                    columns.add(sql.item(f, l));
                }
                for (String f : rightFields != null ? rightFields : right.getRowMeta().getFieldNames()) {
                    columns.add(sql.item(f, r));
                }
            }
            List<String> conditions = new ArrayList<>();
            for (String[] pair : on) {
                conditions.add(sql.expr(pair[0], null, l) + " = " + sql.expr(pair[1], null, r));
            }
            String condition = type == JoinType.CROSS ? "" : " ON " + (conditions.isEmpty() ? "1 = 1" : String.join(" AND ", conditions));
            String select = "SELECT " + (columns.isEmpty() ? "1 AS O0" : String.join(", ", columns));
            if (type == JoinType.FULL) {
                // H2 has no full join: the left join, then the right rows that matched no left row
                String unmatched = on.isEmpty() ? "NOT EXISTS (SELECT 1 FROM T0)" : sql.expr(on.get(0)[0], null, l) + " IS NULL";
                return sql.run(select + " FROM T0 LEFT JOIN T1" + condition + " UNION ALL " + select
                        + " FROM T0 RIGHT JOIN T1" + condition + " WHERE " + unmatched);
            }
            return sql.run(select + " FROM T0 " + type.sql() + " T1" + condition);
        }
    }

    /** A grouping of a data set, with its aggregates, run by finish(). */
    static final class GroupBy implements GroupbyDataSet {
        private final RowsDataSet ds;
        private final String[] keys;
        private final List<String[]> aggregates = new ArrayList<>();

        GroupBy(RowsDataSet ds, String[] keys) {
            this.ds = ds;
            this.keys = keys;
        }

        private GroupbyDataSet add(String function, String field, String alias) {
            aggregates.add(new String[]{function, field, alias});
            return this;
        }

        @Override
        public GroupbyDataSet sum(String field) {
            return add("SUM", field, field);
        }

        @Override
        public GroupbyDataSet sum(String field, String alias) {
            return add("SUM", field, alias);
        }

        @Override
        public GroupbyDataSet max(String field) {
            return add("MAX", field, field);
        }

        @Override
        public GroupbyDataSet max(String field, String alias) {
            return add("MAX", field, alias);
        }

        @Override
        public GroupbyDataSet min(String field) {
            return add("MIN", field, field);
        }

        @Override
        public GroupbyDataSet min(String field, String alias) {
            return add("MIN", field, alias);
        }

        @Override
        public GroupbyDataSet count() {
            return add("COUNT", null, "count");
        }

        @Override
        public GroupbyDataSet count(String alias) {
            return add("COUNT", null, alias);
        }

        @Override
        public DataSet finish() {
            AlgoSql sql = new AlgoSql();
            Scope scope = sql.input(ds);
            List<String> columns = new ArrayList<>();
            List<String> groups = new ArrayList<>();
            for (String key : keys) {
                columns.add(sql.item(key, scope));
                groups.add(sql.expr(key, null, scope));
            }
            for (String[] aggregate : aggregates) {
                if (aggregate[1] == null) {
                    columns.add(sql.output("COUNT(*)", aggregate[2], DataType.LongType));
                } else {
                    Field source = field(aggregate[1], scope);
                    columns.add(sql.output(aggregate[0] + "(" + sql.expr(aggregate[1], null, scope) + ")", aggregate[2],
                            source == null ? null : source.getDataType()));
                }
            }
            return sql.run("SELECT " + String.join(", ", columns) + " FROM T0"
                    + (groups.isEmpty() ? "" : " GROUP BY " + String.join(", ", groups)));
        }
    }
}
