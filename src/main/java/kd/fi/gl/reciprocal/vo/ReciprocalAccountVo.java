/*
 * One version of a reciprocal account: its id, its master id, the date interval it is valid in
 * and the check items (assist types) it carries.
 */
package kd.fi.gl.reciprocal.vo;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.Tuple;

/**
 * 往来科目版本信息
 */
public class ReciprocalAccountVo {

    private final long id;
    private final long masterId;
    private final Tuple<Date, Date> dateInterval;
    private final Set<Long> assists = new LinkedHashSet<>(4);

    public ReciprocalAccountVo(long id, long masterId, Tuple<Date, Date> dateInterval) {
        this.id = id;
        this.masterId = masterId;
        this.dateInterval = dateInterval;
    }

    /**
     * A row without a check item (null or 0) adds nothing.
     */
    public void addAssists(Long assistId) {
        if (assistId != null && assistId != 0L) {
            assists.add(assistId);
        }
    }

    @Override
    public String toString() {
        return "id=" + id + ", masterId=" + masterId + ", dateInterval=" + dateInterval + ", assists=" + assists;
    }
}
