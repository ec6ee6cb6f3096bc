/*
 * Stand-in for the platform's report list control: the columns it shows (a caption and the field of
 * the report's rows each) and its model, which knows how many rows the last query gave.
 */
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.ReportColumn;
import kd.bos.form.control.Control;

public class ReportList extends Control {

    private final List<ReportColumn> columns = new ArrayList<>();
    private final Model reportModel = new Model();

    public List<ReportColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<ReportColumn> columns) {
        this.columns.addAll(columns);
    }

    public Model getReportModel() {
        return reportModel;
    }

    /** The rows the list shows, by count. */
    public void setRowCount(int rowCount) {
        reportModel.rowCount = rowCount;
    }

    public static class Model {

        private int rowCount;

        public int getRowCount() {
            return rowCount;
        }
    }
}
