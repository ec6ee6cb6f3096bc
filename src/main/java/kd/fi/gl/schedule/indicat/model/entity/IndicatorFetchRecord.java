/*
 * Tracks fetch progress for one accounting period. It stores the period as "year-month" text, or
 * as the year alone for yearly data, together with how many per-organization tasks are still open,
 * the indicators as one comma-separated string, and whether the group summary is done. Year and
 * month are not stored; they are parsed from periodNum on each call. IndicatorRecordService saves
 * and loads these records.
 */
package kd.fi.gl.schedule.indicat.model.entity;

import com.google.common.collect.Sets;

import java.util.Set;

//财务指标获取记录(本地)
public class IndicatorFetchRecord {
    private long id;
    private String periodNum = "";
    private int remainingTaskCount;
    private String indicatorListStr = "";
    private boolean corpCalculated;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    //财务指标所属年
    public int getYear() {
        // parseInt needs periodNum to start with digits; with the default empty string it throws
        // NumberFormatException, so set the period first.
        return Integer.parseInt(periodNum.split("-")[0]);
    }

    //财务指标所属月,若为0则该记录为年度数据
    public int getMonth() {
        String[] split = periodNum.split("-");
        // For a value of the form "Y-7" this returns 7. With no dash, the record is yearly and
        // this returns 0.
        return split.length > 1 ? Integer.parseInt(split[1]) : 0;
    }

    //财务指标实时获取任务未完成的数量，为0时说明该会计期间的数据已经齐全
    public int getRemainingTaskCount() {
        return remainingTaskCount;
    }

    public void setRemainingTaskCount(int remainingTaskCount) {
        this.remainingTaskCount = remainingTaskCount;
    }

    //为true时说明该周期的指标集团汇总数据已经计算完成
    public boolean isCorpCalculated() {
        return corpCalculated;
    }

    public void setCorpCalculated(boolean corpCalculated) {
        this.corpCalculated = corpCalculated;
    }

    public String getIndicatorListStr() {
        return indicatorListStr;
    }

    public void setIndicatorListStr(String indicatorListStr) {
        this.indicatorListStr = indicatorListStr;
    }

    public void setIndicatorArr(Set<String> indicators) {
        // The joined order follows the set's iteration order.
        this.indicatorListStr = String.join(",", indicators);
    }

    public Set<String> getIndicatorArr() {
        // Splitting and loading into a HashSet drops duplicates. An empty string gives a set
        // holding one empty string, not an empty set.
        return Sets.newHashSet(indicatorListStr.split(","));
    }

    public String getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(String periodNum) {
        this.periodNum = periodNum;
    }

    @Override
    public String toString() {
        return "IndicatorFetchRecord{" +
                "id=" + id +
                ", periodNum='" + periodNum + '\'' +
                ", remainingTaskCount=" + remainingTaskCount +
                ", indicatorListStr='" + indicatorListStr + '\'' +
                ", corpCalculated=" + corpCalculated +
                '}';
    }
}
