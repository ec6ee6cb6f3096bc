/* Stand-in for the platform's assist-dimension value filter: the QFilter the values must meet. */
package kd.bos.ext.fi.gl.flexplugin;

import kd.bos.orm.query.QFilter;

public class FilterInfo {

    private final QFilter filter;

    public FilterInfo(QFilter filter) {
        this.filter = filter;
    }

    public QFilter getFilter() {
        return filter;
    }
}
