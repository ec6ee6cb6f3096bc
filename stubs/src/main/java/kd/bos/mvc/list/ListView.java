/*
 * Stand-in for the platform's list view: a form view over the list's entity, with the bill form
 * it lists and the custom control filters set on it.
 */
package kd.bos.mvc.list;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView {

    private final String billFormId;
    private final String entityId;
    private final ControlFilters controlFilters = new ControlFilters();

    public ListView(ListShowParameter showParameter, String billFormId, String entityId) {
        super(showParameter, new FormDataModel(EntityMetadataCache.getDataEntityType(entityId)));
        this.billFormId = billFormId;
        this.entityId = entityId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public IListModel getListModel() {
        return () -> entityId;
    }

    public ControlFilters getControlFilters() {
        return controlFilters;
    }
}
