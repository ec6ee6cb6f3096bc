/*
 * Counts gl_cashflow rows whose count field is negative and reports that number, with the elapsed
 * milliseconds, under CASHFLOW_BAL_VOUCHERENTRY_NEG. runMonitorTask runs the scan under
 * TimeoutService.query, with getTimeoutSeconds as the limit. On success the scan reports by
 * itself; any exception from the timed call instead sends -1, which a finished scan cannot
 * produce.
 */
package kd.fi.gl.schedule.metrics.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.business.service.TimeoutService;
import kd.fi.gl.schedule.metrics.GLBizMetricsServiceHelper;
import kd.fi.gl.schedule.metrics.MetricCode;
import kd.fi.gl.schedule.metrics.MetricMonitor;

/**
 * 现金流量监控任务
 * <p>负责监控现金流量表中凭证分录条数为负数的数量
 */
public class CfBalVoucherEntryNegMetricMonitor implements MetricMonitor {
    private static final Log LOG = LogFactory.getLog(CfBalVoucherEntryNegMetricMonitor.class);

    @Override
    public void runMonitorTask(Map<String, Object> configParams) {
        try {
            TimeoutService.query(() -> {
                queryNegativeVoucherEntries(configParams);
                return null; // 成功场景无返回值
            }, getTimeoutSeconds());
        } catch (Exception e) {
            // 主采集链路失败或超时 → 发送特殊数据
            reportNegativeEntryMetrics(-1, configParams, getTimeoutSeconds());
        }
    }

    private void queryNegativeVoucherEntries(Map<String, Object> configParams) {
        long startTime = System.currentTimeMillis();
        QFilter filter = QFilter.of("1=1");
        // Every row is read, and only count is used for the check.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "gl_cashflow", "id, count", new QFilter[]{filter}, null, -1)) {
            int negativeVoucherEntryCount = 0;
            for (Row row : dataSet) {
                if (row.getLong("count") < 0) {
                    negativeVoucherEntryCount=negativeVoucherEntryCount+1;
                }
            }
            // This is measured after the iteration, so the time covers both the query and the
            // scan.
            long duration = System.currentTimeMillis() - startTime;
            reportNegativeEntryMetrics(negativeVoucherEntryCount, configParams, duration);
        }
    }

    /**
     * 上报现金流量表相关指标
     * @param count 负数条数
     * @param configParams 权重配置
     */
    private void reportNegativeEntryMetrics(int count, Map<String, Object> configParams, long duration) {
        Map<String, String> cashflowLabels = new HashMap<>(2);
        cashflowLabels.put(MetricCode.CASHFLOW_BAL_VOUCHERENTRY_NEG.getCode(), String.valueOf(count));
        cashflowLabels.put(MetricCode.CASHFLOW_BAL_VOUCHERENTRY_NEG.getCode() + "_time", String.valueOf(duration));

        // A weight that fails to parse is logged and the metric is not sent. The exception is
        // handled here and does not trigger the -1 fallback.
        try {
            double weight = parseIndicatorValue(configParams);
            GLBizMetricsServiceHelper.bizMetrics("gl_cashflow", new Date(), cashflowLabels, weight);
        } catch (NumberFormatException e) {
            LOG.warn("Invalid metric weight value: {}", configParams.get("value"));
        }
    }
}
