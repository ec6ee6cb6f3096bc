/*
 * Replacement of the base-data module's reciprocal-account info: one account master checked on
 * reciprocal (accheck) items, with the ids of its checked versions, each version's validity
 * window (start, end), and the window from the first start to the last end. Infos are equal when
 * master and version ids are.
 */
package kd.fi.bd.vo;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.Tuple;

public class AccCheckAccountInfo {

    private final Long masterId;
    private final Map<Long, Tuple<Date, Date>> versionDateMap = new LinkedHashMap<>();

    public AccCheckAccountInfo(Long masterId) {
        this.masterId = masterId;
    }

    public void addVersion(Long accountId, Date startDate, Date endDate) {
        versionDateMap.put(accountId, new Tuple<>(startDate, endDate));
    }

    public Long getMasterId() {
        return masterId;
    }

    public Set<Long> getAccountIds() {
        return versionDateMap.keySet();
    }

    /** Version id to its (start date, end date). */
    public Map<Long, Tuple<Date, Date>> getVersionDateMap() {
        return versionDateMap;
    }

    /** From the earliest version start to the latest version end. */
    public Tuple<Date, Date> getDateInterval() {
        Date start = null;
        Date end = null;
        for (Tuple<Date, Date> window : versionDateMap.values()) {
            start = start == null || window.item1.before(start) ? window.item1 : start;
            end = end == null || window.item2.after(end) ? window.item2 : end;
        }
        return new Tuple<>(start, end);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AccCheckAccountInfo that = (AccCheckAccountInfo) o;
        return Objects.equals(masterId, that.masterId) && versionDateMap.keySet().equals(that.versionDateMap.keySet());
    }

    @Override
    public int hashCode() {
        return Objects.hash(masterId, versionDateMap.keySet());
    }
}
