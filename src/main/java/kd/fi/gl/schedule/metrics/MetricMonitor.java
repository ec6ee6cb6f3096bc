/*
 * Contract for one scheduled metric check, with default helpers that read the configured metric
 * value and timeout.
 */
package kd.fi.gl.schedule.metrics;

import java.util.Map;

import kd.fi.bd.util.BillParamUtil;

public interface MetricMonitor {

	/**
	 * 执行监控任务
	 * - configParams 任务配置参数
	 * -- value 指标值，指标监控类可实现默认值；格式允许字符串，需可转换int类型
	 */
	void runMonitorTask(Map<String, Object> configParams);

	/**
	 * 解析指标值配置参数
	 *   注意：同时做int和string类型的兼容
	 */
	default double parseIndicatorValue(Map<String, Object> configParams) {
		// String.valueOf accepts both Integer and String config, e.g. 5 or "5" both yield 5.0; a
		// missing key yields 1.0, and non-numeric text throws NumberFormatException.
		return Double.parseDouble(String.valueOf(configParams.getOrDefault("value", 1)));
	}

	/**
	 * 超时时长
	 */
	default int getTimeoutSeconds() {
		return BillParamUtil.getIntegerValue("83bfebc8000017ac",
				"kd.fi.gl.schedule.metrics.MetricMonitor.TimeoutSeconds", 30);
	}
}
