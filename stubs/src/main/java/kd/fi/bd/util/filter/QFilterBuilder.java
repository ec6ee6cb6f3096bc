/*
 * Replacement of the base-data module's filter list: QFilters that must all hold, added one by one
 * (each add gives the builder back), with shorthands for "=" and "in", and a way to give them as an
 * array or fold them into one filter.
 */
package kd.fi.bd.util.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class QFilterBuilder {

    private final List<QFilter> filters = new ArrayList<>();

    public static QFilterBuilder create(String property, String cp, Object value) {
        QFilterBuilder builder = new QFilterBuilder();
        builder.add(new QFilter(property, cp, value));
        return builder;
    }

    public QFilterBuilder add(QFilter filter) {
        filters.add(filter);
        return this;
    }

    public QFilterBuilder add(String property, String cp, Object value) {
        return add(new QFilter(property, cp, value));
    }

    public QFilterBuilder addEqual(String property, Object value) {
        add(new QFilter(property, "=", value));
        return this;
    }

    public QFilterBuilder addIn(String property, Collection<?> values) {
        add(new QFilter(property, "in", values));
        return this;
    }

    public QFilterBuilder addIn(String property, Object[] values) {
        add(new QFilter(property, "in", values));
        return this;
    }

    public QFilter[] toArray(QFilter[] array) {
        return filters.toArray(array);
    }

    /**
     * All the filters and-ed into one, or null when none was added. With several filters a new
     * filter holds them, so the added filters are not changed.
     */
    public QFilter buildSingleFilter() {
        if (filters.isEmpty()) {
            return null;
        }
        if (filters.size() == 1) {
            return filters.get(0);
        }
        QFilter result = QFilter.of("1=1");
        filters.forEach(result::and);
        return result;
    }
}
