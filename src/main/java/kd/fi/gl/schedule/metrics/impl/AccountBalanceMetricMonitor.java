/*
 * Scans every gl_balance row once and reports two counts through GLBizMetricsServiceHelper: rows
 * whose count field is negative, and rows where opening plus debit minus credit differs from the
 * closing amount in either original or local currency. runMonitorTask wraps the scan in
 * TimeoutService.query, limited by getTimeoutSeconds. The scan measures its own elapsed time and
 * reports by itself, so the timed call returns nothing. If the timed call throws, both metrics are
 * reported as -1, a value a finished scan never produces because both counts start at zero and
 * only grow.
 */
package kd.fi.gl.schedule.metrics.impl;

import java.math.BigDecimal;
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
 * 余额表监控任务
 * <p>负责监控余额表相关指标，包括：
 * <ul>
 *   <li>余额表中凭证分录条数负数数量（gl_balance）</li>
 *   <li>余额表中原币或本位币金额字段当前余额异常的数据数量</li>
 * </ul>
 */
public class AccountBalanceMetricMonitor implements MetricMonitor {

    private static final Log LOG = LogFactory.getLog(AccountBalanceMetricMonitor.class);
    private static final String SELECT_FIELDS = "beginfor,beginlocal,debitfor,creditfor,debitlocal,creditlocal,endfor,endlocal,count";

    @Override
    public void runMonitorTask(Map<String, Object> configParams) {
        try {
            TimeoutService.query(() -> {
                monitorBalanceEntries(configParams);
                return null; // 成功场景无返回值
            }, getTimeoutSeconds());
        } catch (Exception e) {
            // On this fallback path the _time labels receive the getTimeoutSeconds value rather
            // than a measured duration.
            reportBalanceMetrics(-1, -1, configParams, getTimeoutSeconds());
        }
    }

    private void monitorBalanceEntries(Map<String, Object> configParams) {
        long startTime = System.currentTimeMillis();
        // The always-true filter means every balance row is read, so run time grows with the size
        // of the table.
        QFilter filter = QFilter.of("1=1");
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "gl_balance", SELECT_FIELDS, new QFilter[]{filter}, null, -1)) {
            int negativeVoucherEntryCount = 0;
            int abnormalBalanceEntryCount = 0; // 正常为0
            for (Row row : dataSet) {
                if (row.getLong("count") < 0) {
                    negativeVoucherEntryCount=negativeVoucherEntryCount+1;
                }

                // 期初 + 借方 - 贷方 应等于期末，原币或本位币任一不平即计为一条异常
                boolean isForeignBalanceAbnormal=row.getBigDecimal("beginfor")
                        .add(row.getBigDecimal("debitfor"))
                        .subtract(row.getBigDecimal("creditfor"))
                        .subtract(row.getBigDecimal("endfor"))
                        .compareTo(BigDecimal.ZERO)!=0;
                // Example: beginfor 100, debitfor 50, creditfor 30 and endfor 120 give
                // 100+50-30-120 = 0, so the row is balanced; with endfor 110 the result is 10 and
                // the row counts. compareTo is used so that 0.00 and 0 compare equal despite their
                // different scales.
                boolean isLocalBalanceAbnormal=row.getBigDecimal("beginlocal")
                        .add(row.getBigDecimal("debitlocal"))
                        .subtract(row.getBigDecimal("creditlocal"))
                        .subtract(row.getBigDecimal("endlocal"))
                        .compareTo(BigDecimal.ZERO)!=0;
                // A row unbalanced in both currencies still adds only one to the count.
                if (isForeignBalanceAbnormal || isLocalBalanceAbnormal) {
                    abnormalBalanceEntryCount=abnormalBalanceEntryCount+1;
                }
            }
            // The duration is in milliseconds and spans both the query and the full iteration;
            // both metrics share it.
            long duration = System.currentTimeMillis() - startTime;
            reportBalanceMetrics(negativeVoucherEntryCount, abnormalBalanceEntryCount, configParams, duration);
        }
    }

    /**
     * 上报余额表相关指标
     * @param negativeCount 凭证分录条数为负数的数据数量
     * @param abnormalCount 余额异常的数据数量
     * @param configParams 权重配置
     */
    private void reportBalanceMetrics(int negativeCount, int abnormalCount, Map<String, Object> configParams, long duration) {
        Map<String, String> balanceLabels = new HashMap<>(4);
        balanceLabels.put(MetricCode.ACCOUNT_BAL_VOUCHERENTRY_NEG.getCode(), String.valueOf(negativeCount));
        balanceLabels.put(MetricCode.ACCOUNT_BAL_VOUCHERENTRY_NEG.getCode() + "_time", String.valueOf(duration));
        balanceLabels.put(MetricCode.ACCOUNT_CURRENT_BALANCE.getCode(), String.valueOf(abnormalCount));
        balanceLabels.put(MetricCode.ACCOUNT_CURRENT_BALANCE.getCode() + "_time", String.valueOf(duration));

        // An invalid weight drops the whole report and only logs a warning with the raw value
        // entry. The NumberFormatException stops here, so it never reaches runMonitorTask's -1
        // fallback.
        try {
            double weight = parseIndicatorValue(configParams);
            GLBizMetricsServiceHelper.bizMetrics("gl_balance", new Date(), balanceLabels, weight);
        } catch (NumberFormatException e) {
            LOG.warn("权重参数无效: {}", configParams.get("value"));
        }
    }
}
