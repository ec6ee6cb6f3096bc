/*
 * What happened to one balance row in a batch: the table, the row described by its extension
 * key (dimensions, period range and row id), the log rows that caused the change and the changes
 * made to it (amounts, end period, year totals, deletion).
 */
package kd.fi.gl.balcal.log;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.fi.gl.extpoint.bal.BalKey;

/**
 * 余额数据变更日志
 */
public class DataChangeLog {

    private final String tab;
    private final BalKey balKey;
    private final List<Long> sourceIds;
    private final List<String> changes = new ArrayList<>(2);

    public DataChangeLog(String tab, BalKey balKey, List<Long> sourceIds) {
        this.tab = tab;
        this.balKey = balKey;
        this.sourceIds = sourceIds;
    }

    public String getTab() {
        return tab;
    }

    public void addChange(String change) {
        changes.add(change);
    }

    public boolean isChanged() {
        return !changes.isEmpty();
    }

    @Override
    public String toString() {
        return tab + " " + balKey + " changes=" + changes + " sources=" + sourceIds;
    }
}
