/*
 * Collects the parameter rows of one batch of balance changes, one list per statement: inserts,
 * amount updates, end-period relinks, same-year and later-year updates of following rows, rows
 * to delete, and the entry rows the cash-flow summary adds or removes. Each Object[] must match
 * the placeholders of the statement it is executed with.
 */
package kd.fi.gl.balcal;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 余额更新参数
 */
public class Params {

    private final List<Object[]> newBalParams = new ArrayList<>();
    private final List<Object[]> updateBalParams = new ArrayList<>();
    private final List<Object[]> updateEndPeriodParams = new ArrayList<>();
    private final List<Object[]> updateCurrYBalParams = new ArrayList<>();
    private final List<Object[]> updateLaterYBalParams = new ArrayList<>();
    private final List<Object[]> delVchParams = new ArrayList<>();
    private final List<Object[]> addVchParams = new ArrayList<>();
    private final Set<Long> removeBalIds = new LinkedHashSet<>();

    public void addNewBalParam(Object[] param) {
        newBalParams.add(param);
    }

    public void addUpdateBalParam(Object[] param) {
        updateBalParams.add(param);
    }

    public void addUpdateEndPeriodParam(Object[] param) {
        updateEndPeriodParams.add(param);
    }

    public void addUpdateCurrYBalParam(Object[] param) {
        updateCurrYBalParams.add(param);
    }

    public void addUpdateLaterYBalParam(Object[] param) {
        updateLaterYBalParams.add(param);
    }

    public void addDelVchParams(Object[] param) {
        delVchParams.add(param);
    }

    public void addRemoveBalId(long balId) {
        removeBalIds.add(balId);
    }

    public List<Object[]> getNewBalParams() {
        return newBalParams;
    }

    public List<Object[]> getUpdateBalParams() {
        return updateBalParams;
    }

    public List<Object[]> getUpdateEndPeriodParams() {
        return updateEndPeriodParams;
    }

    public List<Object[]> getUpdateCurrYBalParams() {
        return updateCurrYBalParams;
    }

    public List<Object[]> getUpdateLaterYBalParams() {
        return updateLaterYBalParams;
    }

    public List<Object[]> getDelVchParams() {
        return delVchParams;
    }

    public List<Object[]> getAddVchParams() {
        return addVchParams;
    }

    public Set<Long> getRemoveBalIds() {
        return removeBalIds;
    }
}
