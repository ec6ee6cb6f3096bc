/*
 * Stand-in for the SDK's extension point of the cash-flow statement: each plug-in gives a condition
 * on gl_cashflowitem that the items of the report must meet. Implementations are found through the
 * PluginProxy stand-in; there are none unless one is registered.
 */
package kd.sdk.fi.gl.extpoint.cashflow;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

public interface ICashFlowQueryExtPlugin {

    QFilter buildExtraCashFlowItemFilter(ReportQueryParam param);
}
