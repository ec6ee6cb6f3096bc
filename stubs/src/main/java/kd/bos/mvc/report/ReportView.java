/* Stand-in for the platform's report form view: a form view with its page id and its report cache. */
package kd.bos.mvc.report;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportCache;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class ReportView extends FormView {

    private final ReportCache reportCache = new ReportCache();

    public ReportView(FormShowParameter formShowParameter, IDataModel model) {
        super(formShowParameter, model);
    }

    public String getPageId() {
        return getFormShowParameter().getPageId();
    }

    public ReportCache getReportCache() {
        return reportCache;
    }
}
