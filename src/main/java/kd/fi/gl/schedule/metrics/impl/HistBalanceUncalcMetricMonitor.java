/*
 * Reports how many gl_balance_log and gl_cashflow_log entries have calculated equal to 0, as two
 * separate metrics, each with its own target and label code. runMonitorTask runs both counts under
 * TimeoutService.query, limited by getTimeoutSeconds. On success the counting method reports both
 * results itself, with one shared duration. On any exception from the timed call, both metrics are
 * sent as -1, with the timeout setting in their _time labels.
 */
package kd.fi.gl.schedule.metrics.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.business.service.TimeoutService;
import kd.fi.gl.schedule.metrics.GLBizMetricsServiceHelper;
import kd.fi.gl.schedule.metrics.MetricCode;
import kd.fi.gl.schedule.metrics.MetricMonitor;

/**
 * 历史数据监控任务
 * <p>负责监控历史任务中未计算的任务数量
 */
public class HistBalanceUncalcMetricMonitor implements MetricMonitor {

    private static final Log LOG = LogFactory.getLog(HistBalanceUncalcMetricMonitor.class);

    @Override
    public void runMonitorTask(Map<String, Object> configParams) {
        try {
            TimeoutService.query(() -> {
                queryUncalculatedLogs(configParams); // 直接执行逻辑
                return null; // 成功场景无返回值
            }, getTimeoutSeconds());
        } catch (Exception e) {
            // 主采集链路失败或超时 → 发送特殊数据
            reportBalanceMetrics(-1, configParams, getTimeoutSeconds());
            // Both metrics get -1 together, because one timed call covers both counts and the
            // failure is not traced to either one.
            reportCashflowMetrics(-1, configParams, getTimeoutSeconds());
        }
    }

    private void queryUncalculatedLogs(Map<String, Object> configParams) {
        long startTime = System.currentTimeMillis();
        int unCalculatedBalanceCount = 0;
        int unCalculatedCashflowCount = 0;
        // One filter instance serves both queries; the field is compared with the string 0.
        QFilter filter = new QFilter("calculated", "=", "0");
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "gl_balance_log", "id", new QFilter[]{filter}, null, -1)) {
            unCalculatedBalanceCount = dataSet.count("id", true);
        }

        // This query runs only after the balance dataset is closed, so the two queries are
        // sequential and an exception in the first skips the second.
        try (DataSet cashflowDataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "gl_cashflow_log", "id", new QFilter[]{filter}, null, -1)) {
            unCalculatedCashflowCount = cashflowDataSet.count("id", true);
        }
        // The duration covers both queries, so each metric's _time label reports the combined
        // time.
        long duration = System.currentTimeMillis() - startTime;
        // 上报科目余额表未计算任务数量
        reportBalanceMetrics(unCalculatedBalanceCount, configParams, duration);
        // 上报现金流量表未计算任务数量
        reportCashflowMetrics(unCalculatedCashflowCount, configParams, duration);
    }

    /**
     * 上报科目余额表相关指标
     * @param count 未计算任务数量
     * @param configParams 权重配置
     */
    private void reportBalanceMetrics(int count, Map<String, Object> configParams, long duration) {
        Map<String, String> balanceLabels = new HashMap<>(2);
        balanceLabels.put(MetricCode.HISTORY_BAL_UNCALCULATED.getCode(), String.valueOf(count));
        balanceLabels.put(MetricCode.HISTORY_BAL_UNCALCULATED.getCode() + "_time", String.valueOf(duration));
        // An unparsable weight skips only this metric; the cashflow report still runs afterwards
        // with its own parse attempt.
        try {
            double weight = parseIndicatorValue(configParams);
            GLBizMetricsServiceHelper.bizMetrics("gl_balance_log", new Date(), balanceLabels, weight);
        } catch (NumberFormatException e) {
            LOG.warn("科目余额监控权重参数无效: {}", configParams.get("value"));
        }
    }

    /**
     * 上报现金流量表相关指标
     * @param count 未计算任务数量
     * @param configParams 权重配置
     */
    private void reportCashflowMetrics(int count, Map<String, Object> configParams, long duration) {
        Map<String, String> cashflowLabels = new HashMap<>(2);
        cashflowLabels.put(MetricCode.HISTORY_CF_BAL_UNCALCULATED.getCode(), String.valueOf(count));
        cashflowLabels.put(MetricCode.HISTORY_CF_BAL_UNCALCULATED.getCode() + "_time", String.valueOf(duration));

        // This is the same parse as in the balance report, so a bad weight fails both reports and
        // logs two warnings.
        try {
            double weight = parseIndicatorValue(configParams);
            GLBizMetricsServiceHelper.bizMetrics("gl_cashflow_log", new Date(), cashflowLabels, weight);
        } catch (NumberFormatException e) {
            LOG.warn("现金流量监控权重参数无效: {}", configParams.get("value"));
        }
    }
}
