/*
 * Ageing ranges of a scheme, built from its overdue and not-yet-due maps of name to (start, end)
 * days, with the overdue ranges first.
 */
package kd.fi.gl.business.vo.reciprocal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;

/**
 * 账龄区间：名称（即结果列名），到期（逾期）或未到期，起止天数（止为 0 表示不封顶）。
 * 天数为截止日减记录日期：逾期区间取 [start, end]；未到期区间的天数为负，按 [end, start] 取
 */
public class AgeRangeVO {

    private final String name;
    private final boolean due;
    private final int start;
    private final int end;

    private AgeRangeVO(String name, boolean due, int start, int end) {
        this.name = name;
        this.due = due;
        this.start = start;
        this.end = end;
    }

    /**
     * 由方案的逾期、未到期区间（名称 → (起, 止)）构造，逾期在前，各自按映射的顺序
     */
    public static List<AgeRangeVO> convert(Map<String, Tuple<Integer, Integer>> overDue,
                                           Map<String, Tuple<Integer, Integer>> unDue) {
        // A null map adds nothing, so convert(null, null) returns an empty list; the result is a
        // new mutable list.
        List<AgeRangeVO> ranges = new ArrayList<>(8);
        if (overDue != null) {
            // item1 becomes start and item2 becomes end as given, with no sorting or sign change,
            // so each map's iteration order fixes the order of the list.
            overDue.forEach((name, range) -> ranges.add(new AgeRangeVO(name, true, range.item1, range.item2)));
        }
        if (unDue != null) {
            unDue.forEach((name, range) -> ranges.add(new AgeRangeVO(name, false, range.item1, range.item2)));
        }
        return ranges;
    }

    public String getName() {
        return name;
    }

    public boolean isDue() {
        return due;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
