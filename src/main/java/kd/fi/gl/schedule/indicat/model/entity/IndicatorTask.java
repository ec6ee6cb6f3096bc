/*
 * Describes one per-organization task that fetches indicators for a year or a month. It holds the
 * organization, the period, the id of the fetch record it counts toward, the indicator names as
 * one comma-separated string, the element values as JSON, and its status as an enum ordinal.
 * Paired converters map the stored strings to enums and back: element values become a JSON object
 * keyed by IndicatorElement names, and indicator names become GLIndicator values, with a trailing
 * _y or _m stripped when needed. getEntity2Elements groups the elements the indicators need by
 * their entity.
 */
package kd.fi.gl.schedule.indicat.model.entity;

import com.alibaba.fastjson.JSONObject;

import java.time.YearMonth;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.StringUtils;
import kd.fi.gl.schedule.indicat.model.GLIndicator;
import kd.fi.gl.schedule.indicat.model.IndicatorElement;
import kd.fi.gl.schedule.indicat.model.IndicatorTaskStatus;

//财务指标获取任务
public class IndicatorTask {
    private static final Log LOGGER = LogFactory.getLog(IndicatorTask.class);
    private long id;
    private long orgId;
    private int year;
    private int month;
    private long recordId;
    private String elementDataJson;
    private String indicatorListStr = "";
    private int status;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public int getStatus() {
        return status;
    }

    public IndicatorTaskStatus getStatusEnum() {
        // status is used as an index into IndicatorTaskStatus.values(), so a value outside that
        // range throws ArrayIndexOutOfBoundsException.
        return IndicatorTaskStatus.values()[getStatus()];
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Map<IndicatorElement, Double> getElementData() {
        // Needs elementDataJson to be set. Each key must be an IndicatorElement name, or valueOf
        // throws, and each value is parsed from its text into a Double.
        JSONObject jsonData = (JSONObject) JSONObject.parse(getElementDataJson());
        Map<IndicatorElement, Double> elementData = new HashMap<>(0);
        jsonData.forEach((str, value) -> elementData.put(IndicatorElement.valueOf(str), Double.valueOf(value.toString())));
        return elementData;
    }

    public void setElementData(Map<IndicatorElement, Double> elementData) {
        JSONObject elementDataJson = new JSONObject();
        // Keys are written as enum names so that getElementData can read them back with valueOf.
        elementData.forEach((e, d) -> elementDataJson.put(e.name(), d));
        setElementDataJson(elementDataJson.toJSONString());
    }

    public String getElementDataJson() {
        return elementDataJson;
    }

    public void setElementDataJson(String elementDataJson) {
        this.elementDataJson = elementDataJson;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public YearMonth getYearMonth() {
        // YearMonth.of rejects month 0, so calling this on a yearly task throws DateTimeException.
        return YearMonth.of(getYear(), getMonth());
    }

    public int getMonth() {
        return month;
    }

    public String getIndicatorListStr() {
        return indicatorListStr;
    }

    public void setIndicatorListStr(String indicatorListStr) {
        this.indicatorListStr = indicatorListStr;
    }

    public void setIndicators(String[] indicators) {
        this.indicatorListStr = String.join(",", indicators);
    }

    public void setIndicators(List<GLIndicator> indicators) {
        this.indicatorListStr = indicators.stream().map(Enum::name).collect(Collectors.joining(","));
    }

    public String[] getIndicators() {
        // An empty string gives an empty array instead of an array holding one empty string.
        return StringUtils.isEmpty(indicatorListStr) ? new String[0] : indicatorListStr.split(",");
    }

    public GLIndicator[] getIndicatorEnums() {
        return Arrays.stream(getIndicators()).map((str) -> {
                    // The exact name is tried first. For "X_m", if that yields null, the last two
                    // characters are dropped and "X" is tried. Names that still match nothing are
                    // logged and filtered out.
                    GLIndicator indicator = GLIndicator.safeValueOf(str);
                    if (indicator == null) {
                        // 去掉 _y / _m 后缀再匹配
                        String indicatorPrefix = str.substring(0, str.length() - 2);
                        indicator = GLIndicator.safeValueOf(indicatorPrefix);
                    }
                    if (indicator == null) LOGGER.error("unsupported indicator:" + str);
                    return indicator;
                }).filter(Objects::nonNull)
                .toArray(GLIndicator[]::new);
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    //为true表示是年度任务,返回false表示是某月的任务
    public boolean isYearTask() {
        return month == 0;
    }

    @Override
    public String toString() {
        return "IndicatorTask{" +
                "id=" + id +
                ", orgId=" + orgId +
                ", year=" + year +
                ", month=" + month +
                ", recordId=" + recordId +
                ", elementDataJson='" + elementDataJson + '\'' +
                ", indicatorListStr='" + indicatorListStr + '\'' +
                ", status=" + status +
                '}';
    }

    public boolean needUpload() {
        // A record id of 0 means the task is tied to no fetch record.
        return getRecordId() > 0;
    }

    public IndicatorTask copy() {
        // Copies every field. The string fields are immutable, so the copy shares nothing that can
        // change.
        IndicatorTask task = new IndicatorTask();
        task.setId(getId());
        task.setOrgId(getOrgId());
        task.setYear(getYear());
        task.setMonth(getMonth());
        task.setRecordId(getRecordId());
        task.setElementDataJson(getElementDataJson());
        task.setIndicatorListStr(getIndicatorListStr());
        task.setStatus(getStatus());
        return task;
    }

    //将指标需要的字段按所属实体分组返回
    public Map<String, List<IndicatorElement>> getEntity2Elements() {
        // Elements of all indicators are gathered into one list per entity; an element shared by
        // several indicators appears once for each of them.
        return Arrays.stream(getIndicatorEnums()).map(GLIndicator::getElements)
                .flatMap(Arrays::stream)
                .collect(Collectors.groupingBy(IndicatorElement::getEntity));
    }
}
