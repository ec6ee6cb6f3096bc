/*
 * Enumerates the metric codes, each pairing the string used as its configuration key with the
 * MetricMonitor class that checks it. Several codes may share one class. Codes with a null class
 * are only used as codes and are never run as monitors.
 */
package kd.fi.gl.schedule.metrics;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.fi.gl.schedule.metrics.impl.AccountBalanceMetricMonitor;
import kd.fi.gl.schedule.metrics.impl.CfBalVoucherEntryNegMetricMonitor;
import kd.fi.gl.schedule.metrics.impl.HistBalanceUncalcMetricMonitor;

/**
 * 监控指标编码定义
 */
public enum MetricCode {

    /**
     * 凭证分录金额为负数监控
     */
    CASHFLOW_BAL_VOUCHERENTRY_NEG("CASHFLOW_BAL_VOUCHERENTRY_NEG", CfBalVoucherEntryNegMetricMonitor.class),

    /**
     * 账簿凭证余额为负
     */
    ACCOUNT_BAL_VOUCHERENTRY_NEG("ACCOUNT_BAL_VOUCHERENTRY_NEG", AccountBalanceMetricMonitor.class),

    /**
     * 账簿实时余额
     */
    ACCOUNT_CURRENT_BALANCE("ACCOUNT_CURRENT_BALANCE", AccountBalanceMetricMonitor.class),

    /**
     * 历史余额待汇总
     */
    HISTORY_BAL_UNCALCULATED("HISTORY_BAL_UNCALCULATED", HistBalanceUncalcMetricMonitor.class),

    /**
     * 流水历史余额待汇总
     */
    HISTORY_CF_BAL_UNCALCULATED("HISTORY_CF_BAL_UNCALCULATED", HistBalanceUncalcMetricMonitor.class),

    /**
     * 余额表重算指标
     */
    BALANCE_RECALCULATION_COUNT("BALANCE_RECALCULATION_COUNT", null),

    /**
     * Used by GLBizMetricsServiceHelper as the label key for serialized dataset sizes, so it
     * carries no monitor class.
     */
    CURRENT_THREAD_DATASET_COUNT("CURRENT_THREAD_DATASET_COUNT", null);

    private final String code;

    private final Class<? extends MetricMonitor> monitorClass;

    MetricCode(String code, Class<? extends MetricMonitor> monitorClass) {
        this.code = code;
        this.monitorClass = monitorClass;
    }

    public String getCode() {
        return code;
    }

    public Class<? extends MetricMonitor> getMonitorClass() {
        return monitorClass;
    }

    /**
     * Returns only codes that have a monitor class, so MetricMonitorTask never tries to
     * instantiate a null class; the resulting set has no guaranteed iteration order, so monitors
     * run in no fixed sequence.
     */
    public static Set<MetricCode> getMetricCode() {
        return Arrays.stream(MetricCode.values())
                .filter(code -> code.monitorClass != null)
                .collect(Collectors.toSet());
    }
}
