/*
 * Turns already gathered element values into indicator results keyed by indicator. Each indicator
 * is evaluated on its own, so a failure in one does not stop the others.
 */
package kd.fi.gl.schedule.indicat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.gl.schedule.indicat.model.GLIndicator;
import kd.fi.gl.schedule.indicat.model.IndicatorElement;

/**
 * 基于指标元素值 进行指标计算的业务封装类。<br />
 */
public class IndicatorCalculateService {

    private static final Log LOGGER = LogFactory.getLog(IndicatorCalculateService.class);

    /**
     * Returns a fresh instance on every call; the service keeps no state of its own.
     */
    public static IndicatorCalculateService getInstance() {
        return new IndicatorCalculateService();
    }

    /**
     * 计算指标值 map,
     *
     * @param indicators 指标
     * @return 根据 全指标 key的指标值 map
     */
    public Map<GLIndicator, String> calculate(GLIndicator[] indicators, Map<IndicatorElement, Double> elementDataMap) {
        Map<GLIndicator, String> res = new HashMap<>(16);
        Arrays.stream(indicators)
            .forEach(indicator -> {
                // A thrown exception is logged and that indicator gets no entry at all, so callers
                // must treat a missing key as a failed calculation rather than zero.
                try {
                    String data = indicator.calculate(elementDataMap);
                    // A null result is stored as the text "0.00", unlike a failure, which leaves
                    // the key out.
                    res.put(indicator, null != data
                        ? data
                        : "0.00");
                } catch (Exception e) {
                    LOGGER.error("INDICAT:calc error.", e);
                }
            });
        return res;
    }

    public interface IndicatorCalculator {
        /**
         * 计算
         *
         * @param values 参数 值
         * @return 返回结果，
         */
        double apply(int[] values);
    }
}
