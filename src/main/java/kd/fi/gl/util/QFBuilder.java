/*
 * Collects QFilter conditions in insertion order through chained add calls, then hands them out as
 * a list or array for queries that combine every condition with and.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 过滤条件构建器：按顺序收集 QFilter，全部条件以 and 关系使用
 */
public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder() {
    }

    public QFBuilder(String property, String cp, Object value) {
        add(property, cp, value);
    }

    public QFBuilder add(String property, String cp, Object value) {
        return add(new QFilter(property, cp, value));
    }

    public QFBuilder add(QFilter filter) {
        // A null filter is skipped, so an optional condition can be passed without a check first.
        if (filter != null) {
            filters.add(filter);
        }
        return this;
    }

    public List<QFilter> toList() {
        // Returns the builder's own list, so adding to it also changes later toArray results.
        return filters;
    }

    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }
}
