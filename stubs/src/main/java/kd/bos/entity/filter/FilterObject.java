/* Stand-in for the platform's built filter of a FilterBuilder: the one QFilter its rows make (null when none). */
package kd.bos.entity.filter;

import kd.bos.orm.query.QFilter;

public class FilterObject {

    private final QFilter qFilter;

    public FilterObject(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}
