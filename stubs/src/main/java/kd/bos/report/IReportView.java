/* Stand-in for the platform's report form view contract: a form view with the report's query and its messages. */
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;

public interface IReportView extends IFormView {

    /** The query the report was last run with. */
    ReportQueryParam getQueryParam();

    void showMessage(String message);

    void showErrorNotification(String message);
}
