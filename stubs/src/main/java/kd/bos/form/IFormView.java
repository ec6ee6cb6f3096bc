/* Stand-in for the platform's form view contract: model, controls, visibility, page cache, messages and the forms it opens. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    /** The control of that key, or null. */
    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    /** The form (entity) the view shows. */
    String getEntityId();

    void showTipNotification(String message);

    void openUrl(String url);

    /** Opens another form (a bill, list or report) as the show parameter says. */
    void showForm(FormShowParameter parameter);
}
