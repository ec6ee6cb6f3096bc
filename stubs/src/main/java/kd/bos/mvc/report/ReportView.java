/*
 * Stand-in for the platform's report form view: a form view with its page id, its report cache, the
 * query the report was last run with, and the messages and error notifications it showed.
 */
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportCache;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;

public class ReportView extends FormView implements IReportView {

    private final ReportCache reportCache = new ReportCache();
    private ReportQueryParam queryParam;
    private final List<String> messages = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();

    public ReportView(FormShowParameter formShowParameter, IDataModel model) {
        super(formShowParameter, model);
    }

    /** A report run with that query, its rows in the list. */
    public ReportView(FormShowParameter formShowParameter, ReportQueryParam queryParam, ReportList reportList) {
        super(formShowParameter, null);
        this.queryParam = queryParam;
        addControl(reportList);
    }

    public String getPageId() {
        return getFormShowParameter().getPageId();
    }

    public ReportCache getReportCache() {
        return reportCache;
    }

    @Override
    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }
}
