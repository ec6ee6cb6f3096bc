/*
 * Provides stateless helpers for the indicator scheduling flow. It turns a calendar month into a
 * local-time Date range and maps that range to period ids. collectElementData applies each
 * element's compute function to every DataSet row, mergeElementData then folds the resulting
 * per-org maps into group totals, and uploadIndicatorData formats the period and org identity
 * before pushing values to the indicator business service. All date conversions use the JVM
 * default time zone, so ranges and year-month checks follow that zone.
 */
package kd.fi.gl.schedule.indicat;

import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.gbs.core.common.args.IndicatBizArgs;
import kd.bd.gbs.core.common.args.IndicatBizOrgArgs;
import kd.bd.gbs.servicehelper.indicat.IndicatBizServiceHelper;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.schedule.indicat.model.IndicatorElement;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorData;
import kd.fi.gl.schedule.indicat.model.entity.IndicatorTask;

public class IndicatorHelper {

    /**
     * Each call returns a new instance; the class has no fields, so no state is carried between
     * calls.
     */
    public static IndicatorHelper getInstance() {
        return new IndicatorHelper();
    }


    /**
     * 上传经营分析数据
     * @param orgId 公司id
     * @param isRootOrg 是否集团
     * @param indicatorDataList 指标数据
     */
    public void uploadIndicatorData(long orgId, boolean isRootOrg, List<IndicatorData> indicatorDataList) {
        // An empty list returns before the org lookup, so nothing is pushed.
        if (indicatorDataList.isEmpty()) {
            return;
        }
        DynamicObject orgDyo = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org", "name, number, id");
        // For a group-level push the literal "ALL" replaces both org number and name, although the
        // org record is still loaded above.
        String orgNumber =  isRootOrg ? "ALL" : orgDyo.getString("number");
        String orgName = isRootOrg ? "ALL" : orgDyo.getLocaleString("name").getLocaleValue();
        List<IndicatBizArgs> indicateBizArgs = indicatorDataList.stream()
                .map(indicatorData -> {
                    // Month 0 marks a yearly figure: year 2024 with month 0 gives period "2024",
                    // while month 3 gives "2024-03"; YearMonth.of throws for any other month
                    // outside 1 to 12.
                    String period = indicatorData.getMonth() == 0 ? indicatorData.getYear() + "" :
                            YearMonth.of(indicatorData.getYear(), indicatorData.getMonth()).toString();
                    return new IndicatBizArgs(indicatorData.getNumber(), period,
                            new IndicatBizOrgArgs(orgNumber, orgName, isRootOrg),
                            indicatorData.getData());
                })
                .collect(Collectors.toList());
        indicateBizArgs.toString();
        IndicatBizServiceHelper.pushIndicatData(indicateBizArgs);
    }

    /**
     * 获取某一月份的最后期间
     * @param periodTypeId 期间类型
     * @param yearMonth 年月
     * @return 期间id
     */
    public Long getLastPeriodId(long periodTypeId, YearMonth yearMonth) {
        return getLastPeriodId(periodTypeId, yearMonth, false);
    }

    /**
     * 获取某一月份的最后期间
     * @param periodTypeId 期间类型
     * @param yearMonth 年月
     * @param includeAdjust 包括调整期间
     * @return 期间id
     */
    public Long getLastPeriodId(long periodTypeId, YearMonth yearMonth, boolean includeAdjust) {
        Tuple<Date, Date> dateRange = getDateRange(yearMonth);
        // Only ids of the requested period type are kept, and unless includeAdjust is set, ids
        // with remainder 1 modulo 10 are dropped; the largest remaining id is returned, or 0 when
        // none match.
        return PeriodUtil.getPeriodIdSet(dateRange.item1, dateRange.item2).stream()
                .filter(id -> PeriodUtil.getTypeid(id) == periodTypeId)
                .filter(id -> includeAdjust || id % 10 != 1)
                .max(Comparator.naturalOrder())
                .orElse(0L);
    }

    /**
     * 查询某一月份对应的所有期间
     * @param typeId 期间类型
     * @param yearMonth 年月
     * @return 期间id
     */
    public Set<Long> getPeriodIds(long typeId, YearMonth yearMonth) {
        Tuple<Date, Date> dateRange = getDateRange(yearMonth);
        return PeriodUtil.getPeriodIdSet(dateRange.item1, dateRange.item2).stream()
                .filter(id -> PeriodUtil.getTypeid(id) == typeId)
                .collect(Collectors.toSet());
    }

    public Tuple<Date, Date> getDateRange(YearMonth month) {
        // The range runs from midnight on day 1 to LocalTime.MAX on the last day, in the default
        // zone; for 2024-02 that is 2024-02-01 00:00:00.000 to 2024-02-29 23:59:59.999, since Date
        // keeps only milliseconds.
        LocalDate startLocalDate = month.atDay(1);
        LocalDateTime startLocalDateTime = startLocalDate.atStartOfDay();
        Instant startInstant = startLocalDateTime.atZone(ZoneId.systemDefault()).toInstant();
        Date startDate = Date.from(startInstant);
        LocalDate endLocalDate = month.atEndOfMonth();
        LocalDateTime endLocalDateTime = endLocalDate.atTime(LocalTime.MAX);
        Instant endInstant = endLocalDateTime.atZone(ZoneId.systemDefault()).toInstant();
        Date endDate = Date.from(endInstant);
        return new Tuple<>(startDate, endDate);
    }

    public static int getDaysBetween(Date startDate, Date endDate) {
        // Both dates are reduced to calendar days before counting, so times of day are ignored: 3
        // Mar 23:00 to 4 Mar 01:00 counts as 1, an earlier end gives a negative count, and
        // toIntExact throws ArithmeticException beyond int range.
        ZoneId zone = ZoneId.systemDefault();
        LocalDate localStartDate = startDate.toInstant().atZone(zone).toLocalDate();
        LocalDate localEndDate = endDate.toInstant().atZone(zone).toLocalDate();
        return Math.toIntExact(ChronoUnit.DAYS.between(localStartDate, localEndDate));
    }

    /**
     * 合并指标计算的元素，用于计算集团指标
     * @param overWrite 覆写
     * @param monthIndicatorTasks 月指标任务
     * @return 元素计算值
     */
    public Map<IndicatorElement, Double> mergeElementData(boolean overWrite, List<IndicatorTask> monthIndicatorTasks) {
        return mergeElementData(overWrite,
                Iterators.transform(monthIndicatorTasks.iterator(), IndicatorTask::getElementData));
    }

    public Map<IndicatorElement, Double> mergeElementData(boolean overWrite, Iterator<Map<IndicatorElement, Double>> elementDataItr) {
        Map<IndicatorElement, Double> corpElementData = new HashMap<>(16);
        // With overWrite, maps are applied in iterator order and the last value for an element
        // wins; otherwise values are summed, so {A=2} then {A=3} gives A=3 or A=5 respectively.
        if (overWrite) {
            elementDataItr.forEachRemaining(corpElementData::putAll);
        } else {
            elementDataItr.forEachRemaining(map -> map.forEach((element, data)-> {
                corpElementData.compute(element,
                        (elem, oriData) -> data + (oriData == null ? 0.0 : oriData));
            }));
        }
        return corpElementData;
    }

    /**
     * 计算指标会计科目需要的字段，用于取数
     * @param elements 指标计算单元
     * @return 会计科目
     */
    public Set<String> getSelectFields(List<IndicatorElement> elements) {
        // Each element's fields are copied into a new set and unioned, so duplicate names collapse
        // and an empty element list yields an empty set.
        return elements.stream()
                .map(IndicatorElement::getSelectFields)
                .map(HashSet::new)
                .reduce(new HashSet<>(0), (s1, s2) -> { s1.addAll(s2); return s1;});
    }

    /**
     * 从vch表，计算指标
     * @param yearMonth 年月
     * @param ds vch数据
     * @param elements 指标计算单元
     * @return 计算值
     */
    public Map<IndicatorElement, Double> collectElementData(YearMonth yearMonth, DataSet ds, List<IndicatorElement> elements) {
        // Duplicate elements collapse here, so each is evaluated once per row.
        Set<IndicatorElement> elements2 = new HashSet<>(elements);
        // Every element is seeded with 0.0 so it appears even when the DataSet has no rows; the
        // Guava view is copied into a HashMap because compute needs a modifiable map.
        Map<IndicatorElement, Double> elementValueMap =
                new HashMap<>(Maps.asMap(elements2, key -> 0.0));
        // Each row adds every element's computed value to its running total; rows giving 1.5 and
        // 2.0 for one element leave 3.5.
        for (Row closeStateRow : ds) {
            for (IndicatorElement element : elements2) {
                elementValueMap.compute(element,
                        (e, value) -> (value == null ? 0.0 : value) + e.getComputeFunc().apply(closeStateRow, yearMonth));
            }
        }
        return elementValueMap;
    }

    public static boolean equalYearMonthOnDate(Row vchRow, String dateField, YearMonth targetYearMonth) {
        Date bookedDay = vchRow.getDate(dateField);
        // The instant is read in the default zone, so a date at 23:30 local on 31 March counts as
        // March even if its UTC month differs.
        LocalDate localDate = bookedDay.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        YearMonth dateYearMonth = YearMonth.from(localDate);
        return dateYearMonth.equals(targetYearMonth);
    }

    public static boolean equalBookedYearMonth(Row vchRow, YearMonth targetYearMonth) {
        // A null row or month returns false before any date conversion.
        if (vchRow == null || targetYearMonth == null) {
            return false;
        }
        return equalYearMonthOnDate(vchRow, "bookeddate", targetYearMonth);
    }
}
