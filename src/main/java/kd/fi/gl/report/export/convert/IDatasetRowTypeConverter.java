/*
 * Turns one row of a report's data set into a row object of the report (such as a SubsidiaryRow),
 * with the report's query parameter at hand, or with the context of the export chain that feeds it.
 */
package kd.fi.gl.report.export.convert;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.bd.model.Context;

/**
 * 数据集行转换器
 */
public interface IDatasetRowTypeConverter<T> {

    T convertTo(Context context, Row row);

    T convertTo(ReportQueryParam param, Row row);
}
