/*
 * Holds per-thread indicator job settings parsed from scheduler parameters: target organization
 * ids, the periods per indicator and a debug flag. getOrCreate binds one instance to the current
 * thread, and setIndicatorContext fills it from the job's parameter map. Later code on the same
 * thread can then read the settings through the getters.
 */
package kd.fi.gl.schedule.indicat;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

public class IndicatorContext implements AutoCloseable {
    /**
     * 当前线程的指标计算上下文
     */
    private static final ThreadLocal<IndicatorContext> current = new ThreadLocal<>();

    /**
     * Starts as false and is set only through setDebugMode.
     */
    private Boolean isDebugMode = false;

    private List<Long> orgIds;

    private Map<String, String[]> indicate2Periods;

    /**
     * Reuses the instance already bound to this thread, so settings written by an earlier call
     * stay visible until the context is closed.
     */
    public static IndicatorContext getOrCreate() {
        IndicatorContext context = current.get();
        if (context == null) {
            context = new IndicatorContext();
            current.set(context);
        }
        return context;
    }

    public final void setIndicatorContext(Map<String, Object> map) {
        IndicatorContext context = current.get();
        // "orgnumbers" is a comma-separated list of organization numbers, e.g. "A,B" becomes the
        // filter number in [A, B] on bos_org. The matching primary keys are stored as Long ids,
        // and missing or empty text leaves the current ids unchanged.
        Object orgNumbers = map.get("orgnumbers");
        if (orgNumbers != null && !StringUtils.isEmpty(orgNumbers.toString())) {
            String[] orgNums = orgNumbers.toString().split(",");
            context.setOrgIds(QueryServiceHelper
                .queryPrimaryKeys("bos_org", new QFilter("number", "in", orgNums).toArray(), null, -1).stream()
                .map(Long.class::cast).collect(Collectors.toList()));
        }
        Object indicatorPeriodStr = map.get("indicatorperiods");
        if (indicatorPeriodStr != null && !StringUtils.isEmpty(indicatorPeriodStr.toString())) {
            try {
                // "indicatorperiods" is a JSON object whose values are string arrays, e.g.
                // {"k":["p1","p2"]} becomes k -> [p1, p2]. A parse failure is rethrown unchecked
                // and aborts the caller.
                Map<String, List<String>> indicatorPeriodList = ((Map)JSONUtils.cast(indicatorPeriodStr.toString(), Map.class));
                Map<String, String[]> indicatorPeriods = new HashMap<>();
                indicatorPeriodList.forEach((x, y) -> {
                    indicatorPeriods.put(x, y.toArray(new String[0]));
                });
                context.setIndicate2Periods(indicatorPeriods);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }

        }
        // Only the exact string "true" turns debug on, so a Boolean value does not. Any other
        // value leaves the flag as it was.
        if ("true".equals(map.get("debugmode"))) {
            context.setDebugMode(true);
        }
    }

    @Override
    public void close() {
        current.remove();
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public Map<String, String[]> getIndicate2Periods() {
        return indicate2Periods;
    }

    public void setIndicate2Periods(Map<String, String[]> indicate2Periods) {
        this.indicate2Periods = indicate2Periods;
    }

    public Boolean isDebugMode() {
        return isDebugMode;
    }

    public void setDebugMode(Boolean debugMode) {
        isDebugMode = debugMode;
    }
}
