/*
 * Scheduled task that, when business metrics are enabled, runs every MetricMonitor listed in
 * MetricCode and passes each one the nested map stored in configMap under its code. Each code gets
 * a fresh monitor instance, and a failure in one code is logged without stopping the others.
 */
package kd.fi.gl.schedule.metrics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

public class MetricMonitorTask extends AbstractTask {

	private static final Log LOG = LogFactory.getLog(MetricMonitorTask.class);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> configMap) throws KDException {
		// 指标监控未开启，不执行任务
		if (!GLBizMetricsServiceHelper.isEnable()) {
			return;
		}
		Set<MetricCode> metricCodes = MetricCode.getMetricCode();
		Set<MetricCode> processedMetrics = new HashSet<>(metricCodes.size());
		for (MetricCode metricCode : metricCodes) {
			try {
				Map<String, Object> monitorParams = new HashMap<>(1);
				if (!processedMetrics.contains(metricCode)) {
					// 配置项需按照指标编码传递
					if (configMap != null) {
						Object configValue = configMap.get(metricCode.getCode());
						// A missing entry yields null and also takes the warning path, leaving the
						// monitor with an empty parameter map so that its own defaults apply.
						if (configValue instanceof Map) {
							monitorParams = (Map<String, Object>) configValue;
						} else {
							LOG.warn("配置项[{}]格式错误，期望Map类型，实际类型：{}", metricCode.getCode(), configValue);
						}
					}
					Class<? extends MetricMonitor> monitorClass = metricCode.getMonitorClass();
					// Requires every monitor class to have an accessible no-argument constructor;
					// otherwise the reflective exception is caught below and only this code is
					// skipped.
					MetricMonitor monitorInstance = monitorClass.getDeclaredConstructor().newInstance();
					monitorInstance.runMonitorTask(monitorParams);
					processedMetrics.add(metricCode);
				}
			}catch (Exception e) {
				LOG.error("指标[{}]执行失败，参数[{}]", metricCode, configMap, e);
			}
		}
	}

}
