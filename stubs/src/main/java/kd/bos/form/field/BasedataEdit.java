/*
 * Stand-in for the platform's base-data field edit: a control bound to the field of the same key
 * of its view's entity type. It holds its caption and required flag, keeps its before-F7-select
 * listeners and fires them from fireBeforeF7Select, which the platform calls when the selector
 * opens; the filters the listeners add are what the selector's query is narrowed by.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {

    private LocaleString caption;
    private boolean mustInput;
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public BasedataEdit(String key) {
        super(key);
    }

    /** The field of the view's entity type that has this control's key. */
    public IDataEntityProperty getProperty() {
        return getView().getModel().getDataEntityType().findProperty(getKey());
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /** Runs the listeners in the order added and gives the filters they added. */
    public List<QFilter> fireBeforeF7Select() {
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this);
        beforeF7SelectListeners.forEach(listener -> listener.beforeF7Select(evt));
        return evt.getCustomQFilters();
    }
}
