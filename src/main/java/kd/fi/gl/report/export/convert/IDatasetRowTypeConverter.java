/*
 * Turns one row of a report's data set into a row object of the report (such as a SubsidiaryRow),
 * with the report's query parameter at hand.
 */
package kd.fi.gl.report.export.convert;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;

/**
 * 数据集行转换器
 */
public interface IDatasetRowTypeConverter<T> {

    T convertTo(ReportQueryParam param, Row row);
}
