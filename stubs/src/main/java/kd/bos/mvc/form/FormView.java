/*
 * Stand-in for the platform's form view: a plain object holding its show parameter, data model,
 * controls by key, the visibility set per key, a page cache, and the tips shown, URLs opened and
 * forms shown, each given back by its getter.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;

public class FormView implements IFormView {

    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final IPageCache pageCache = new PageCache();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> openedUrls = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public FormView(FormShowParameter formShowParameter, IDataModel model) {
        this.formShowParameter = formShowParameter;
        this.model = model;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    /** Puts the control on this view under its key. */
    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** The visibility last set for the key, or null when none was set. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public String getEntityId() {
        return formShowParameter.getFormId();
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    @Override
    public void openUrl(String url) {
        openedUrls.add(url);
    }

    public List<String> getOpenedUrls() {
        return openedUrls;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    /** The show parameters of the forms opened from this view, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}
