/*
 * Wraps the platform metrics helper so that GL code can report business metrics without a
 * reporting failure reaching the caller: each entry point catches the exception and logs its
 * inputs instead. The convenience methods build a label map (elapsed milliseconds, data counts or
 * serialized per-thread dataset sizes) and all report through bizMetrics with value 1.
 */
package kd.fi.gl.schedule.metrics;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.env.ThreadContext;
import kd.bos.ext.bd.metrics.BizMetricsServiceHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.gl.util.GLUtil;

/**
 * GL上报业务指标帮助类
 */
public class GLBizMetricsServiceHelper {

	private static final Log LOG = LogFactory.getLog(GLBizMetricsServiceHelper.class);

	/**
	 * 是否开启业务指标采集
	 */
	public static boolean isEnable() {
		return BizMetricsServiceHelper.isEnable();
	}

	/**
	 * 记录指标
	 * - form: 指标集
	 * - number：指标名称
	 * - bizDate：业务时间
	 * - labels：标签
	 * - value：指标值
	 */
	public static void record(String form, String number, Date bizDate, Map<String, String> labels, double value) {
		try {
			BizMetricsServiceHelper.record("GL", form, number, bizDate, labels, value);
		} catch (Exception e) {
			// 记录完整入参，便于后期定位问题
			LOG.info("记录指标失败，form: {}, number: {}, labels: {}, value: {}", form, number, labels, value);
			LOG.error("记录指标失败，异常信息：", e);
		}
	}

	/**
	 * 记录指标
	 * - number：指标名称
	 * - bizDate：业务时间
	 * - labels：标签
	 * - value：指标值
	 */
	public static void bizMetrics(String number, Date bizDate, Map<String, String> labels, double value) {
		try {
			// The prefix is applied before the call, so the failure log below shows the prefixed
			// name, e.g. "voucher" is reported as "fi_gl_voucher".
			number = "fi_gl_" + number;
			BizMetricsServiceHelper.bizMetrics(number, bizDate, labels, value);
		} catch (Exception e) {
			// 记录完整入参，便于后期定位问题
			LOG.info("记录业务指标失败，number: {}, labels: {}, value: {}", number, labels, value);
			LOG.error("记录业务指标失败，异常信息：", e);
		}
	}

	public static void recordQueryTimeMetrics(String reportName, long startTime) {
		try {
			Map<String, String> reportMetrics = new HashMap<>(2);
			// Elapsed milliseconds since startTime, sent as a label while the metric value itself
			// stays 1.
			reportMetrics.put("cost", String.valueOf(System.currentTimeMillis() - startTime));
			bizMetrics(reportName, new Date(), reportMetrics, 1);
		} catch (Exception e) {
			LOG.warn("Failed to record query time metrics for {}", reportName, e);
		}
	}

	public static void recordOperationMetrics(String operationName, long startTime, int voucherCount) {
		try {
			Map<String, String> labels = new HashMap<>(2);
			labels.put("cost", String.valueOf(System.currentTimeMillis() - startTime));
			labels.put("dataCount", String.valueOf(voucherCount));
			bizMetrics(operationName, new Date(), labels, 1);
		} catch (Throwable e) {
			LOG.warn("Failed to record operation metrics for {}", operationName, e);
		}
	}

	public static void recordReportQueryMetrics(String reprotName, Map<String, String> reportMetrics) {
		if (reprotName == null) {
			LOG.warn("参数校验失败：environmentParams=null");
			return;
		}

		if (reportMetrics == null) {
			reportMetrics = new HashMap<>(1);
		}

		// Sums the per-thread dataset sizes, and only a total above 1000 copies them into
		// reportMetrics, which may be the caller's own map. For example, 600 and 500 give 1100 and
		// both are added, while a total of exactly 1000 adds none; a copied key replaces any
		// existing entry with the same name.
		Map<String, Integer> currentThreadDataSetSize = ThreadContext.getCurrentThreadDataSetSize();
		// 超过1000行，记录GL上报指标
		if (currentThreadDataSetSize.values().stream().mapToInt(Integer::intValue).sum() > 1000) {
			for (Map.Entry<String, Integer> entry : currentThreadDataSetSize.entrySet()) {
				reportMetrics.put(entry.getKey(), entry.getValue().toString());
			}
		}
		// 上报数量不为空，记录GL上报指标
		if (!reportMetrics.isEmpty()) {
			Map<String, String> labels = new HashMap<>(1);
			labels.put(MetricCode.CURRENT_THREAD_DATASET_COUNT.getCode(), GLUtil.toSerializedString(reportMetrics));
			bizMetrics(reprotName, new Date(), labels, 1d);
		} else {
			LOG.info("记录报表查询指标失败，reprotName: {}, reportMetrics:{}", reprotName, reportMetrics);
		}
	}
}
