/*
 * Stand-in for the platform's base-data filter-bar column. It holds its view, context and
 * multi-select flag, resolves its field on the entity type in initProperties, keeps its set-filter
 * listeners and fires them from fireSetFilter, which the platform calls when the column's
 * selectable values are loaded; the filters the listeners add narrow those values.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.exception.KDBizException;
import kd.bos.list.ControlContext;
import kd.bos.orm.query.QFilter;

public class CommonBaseDataFilterColumn extends CommonFilterColumn {

    private ControlContext context;
    private boolean multi;
    private IDataEntityProperty fieldProperty;
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();

    public ControlContext getContext() {
        return context;
    }

    public void setContext(ControlContext context) {
        this.context = context;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void addSetFilterListeners(SetFilterListener listener) {
        setFilterListeners.add(listener);
    }

    /** Resolves the base-data field the column filters on ("key.name" gives field "key"). */
    public void initProperties() {
        String key = getFieldName().split("\\.")[0];
        fieldProperty = getEntityType().findProperty(key);
        if (fieldProperty == null) {
            throw new KDBizException("Entity " + getEntityType().getName() + " has no field " + key + ".");
        }
    }

    /** The field resolved by initProperties. */
    public IDataEntityProperty getFieldProperty() {
        return fieldProperty;
    }

    /** Runs the listeners in the order added and gives the filters they added. */
    public List<QFilter> fireSetFilter() {
        SetFilterEvent evt = new SetFilterEvent(this);
        setFilterListeners.forEach(listener -> listener.setFilter(evt));
        return evt.getCustomQFilters();
    }
}
