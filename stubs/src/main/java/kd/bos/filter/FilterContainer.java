/* Stand-in for the platform's filter bar of a list: the entity type it filters and the list's control context. */
package kd.bos.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Control;
import kd.bos.list.ControlContext;

public class FilterContainer extends Control {

    private final MainEntityType entityType;
    private final ControlContext context;

    public FilterContainer(String key, MainEntityType entityType, ControlContext context) {
        super(key);
        this.entityType = entityType;
        this.context = context;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public ControlContext getContext() {
        return context;
    }
}
