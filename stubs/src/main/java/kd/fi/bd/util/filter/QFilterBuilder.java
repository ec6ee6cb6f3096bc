/*
 * Replacement of the base-data module's filter list: a list of QFilters that must all hold, with
 * shorthands for "=" and "in" and a way to fold them into one filter.
 */
package kd.fi.bd.util.filter;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.orm.query.QFilter;

public class QFilterBuilder extends ArrayList<QFilter> {

    private static final long serialVersionUID = 1L;

    public static QFilterBuilder create(String property, String cp, Object value) {
        QFilterBuilder builder = new QFilterBuilder();
        builder.add(new QFilter(property, cp, value));
        return builder;
    }

    public QFilterBuilder addEqual(String property, Object value) {
        add(new QFilter(property, "=", value));
        return this;
    }

    public QFilterBuilder addIn(String property, Collection<?> values) {
        add(new QFilter(property, "in", values));
        return this;
    }

    /**
     * All the filters and-ed into one, or null when none was added. With several filters a new
     * filter holds them, so the added filters are not changed.
     */
    public QFilter buildSingleFilter() {
        if (isEmpty()) {
            return null;
        }
        if (size() == 1) {
            return get(0);
        }
        QFilter result = QFilter.of("1=1");
        forEach(result::and);
        return result;
    }
}
