/* Stand-in for the platform's report form view: a form view with its own kind. */
package kd.bos.mvc.report;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class ReportView extends FormView {

    public ReportView(FormShowParameter formShowParameter, IDataModel model) {
        super(formShowParameter, model);
    }
}
