/*
 * Stand-in for the SDK's extension point of the assist subsidiary ledger that decides whether the
 * accounts chosen in the filter keep the assist-dimension restriction. Implementations are found
 * through the PluginProxy stand-in; there are none unless one is registered.
 */
package kd.sdk.fi.gl.extpoint.report;

import kd.bos.entity.report.FilterInfo;

public interface IAuxAccountExtProcessor {

    Boolean retainSelected(FilterInfo filterInfo);
}
