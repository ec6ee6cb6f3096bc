/*
 * Holds the id-to-masterid conversion models for common assist values. It builds one model per org
 * and book-type pair from a guava Table of requested ids, and returns that model when asked.
 * Callers must call init with the same keys before getComassistTable, or the lookup returns null.
 * The map keyed by a single table id serves only the deprecated init and getter pair.
 */
package kd.fi.gl.comassist;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ComassistContext {

    // accttableid
    @Deprecated
    private Map<Long, ComassistMidTransterModel> map = new HashMap<>(2);

    // orgId, bookTypeId
    private Table<Long, Long, ComassistMidTransterModel> table = HashBasedTable.create();

    @Deprecated
    public void init(Map<Long, Map<Integer, Set<Long>>> data) {
        for (Map.Entry<Long, Map<Integer, Set<Long>>> entry : data.entrySet()) {
            Long key = entry.getKey();
            Map<Integer, Set<Long>> value = entry.getValue();
            ComassistMidTransterModel model = new ComassistMidTransterModel(key);
            model.buildData(value);
            map.put(key, model);
        }
    }

    /**
     * 按组织和账簿类型构建辅助资料转换模型
     * 
     * @param data 组织、账簿类型 -> map<序号,set<id>>
     */
    public void init(Table<Long, Long, Map<Integer, Set<Long>>> data) {
        // Each cell yields one model. That model queries masterids for the cell's ids straight
        // away in buildData, so init costs one query per cell per configured assist.
        Set<Table.Cell<Long, Long, Map<Integer, Set<Long>>>> cells = data.cellSet();
        for (Table.Cell<Long, Long, Map<Integer, Set<Long>>> cell : cells) {
            Long orgId = cell.getRowKey();
            Long bookTypeId = cell.getColumnKey();
            ComassistMidTransterModel model = new ComassistMidTransterModel(orgId, bookTypeId);
            model.buildData(cell.getValue());
            // A later put for the same org and book type replaces the earlier model.
            this.table.put(orgId, bookTypeId, model);
        }
    }

    @Deprecated
    public ComassistMidTransterModel getComassistTable(long accttableid) {
        return map.get(accttableid);
    }

    /**
     * Returns null when no cell with this org and book type was passed to init.
     */
    public ComassistMidTransterModel getComassistTable(Long orgId, Long bookTypeId) {
        return table.get(orgId, bookTypeId);
    }

}
