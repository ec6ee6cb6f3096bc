/*
 * Maps the record ids of each configured common assist to their masterid. The model loads the
 * assist list for a table, or for an org and book-type pair. buildData then queries one
 * id-to-masterid map per assist position. convertMid reads those maps, so buildData must run
 * first.
 */
package kd.fi.gl.comassist;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.util.CommonAssistUtil;

public class ComassistMidTransterModel {
    /**
     * The key is the 1-based position of the assist in list. The value maps a record id to its
     * masterid.
     */
    private final Map<Integer, Map<Long, Long>> map = new HashMap<>(10);
    private final List<CommonAssist> list;

    @Deprecated
    public ComassistMidTransterModel(Long tableId) {
        ICommonAssistService commonAssistService =
                BDGLServiceFactory.getService(ICommonAssistService.class);
        commonAssistService.requireTableControl(tableId);
        ComAssistTable table = ComAssistTable.get(tableId);
        list = table.getCommonAssists();
    }

    public ComassistMidTransterModel(Long orgId, Long bookTypeId) {
        ComAssistTable table = ComAssistTable.load(orgId, bookTypeId);
        list = table.getCommonAssists();
    }

    /**
     * The assist at list index i reads its ids from data key i+1 and stores its result under map
     * key i+1. The keys therefore run from 1 to list.size().
     */
    public void buildData(Map<Integer, Set<Long>> data) {
        for (int i = 0; i < list.size(); i++) {
            Map<Long, Long> idsMap = queryId2Mid(list.get(i).valueSource, data.get(i + 1));
            map.put(i + 1, idsMap);
        }
    }

    /**
     * An id of 0 passes through as 0. An id with no recorded masterid returns unchanged.
     */
    public long convertMid(int i, long id) {
        if (id == 0) {
            return 0;
        }
        // Example: map {1: {10→7}} gives convertMid(1, 10) = 7 and convertMid(1, 11) = 11.
        return map.get(i).get(id) == null ? id : map.get(i).get(id);
    }

    /**
     * id -> masterid
     * 
     * @param entity 实体标识; Nonnull
     * @param ids 主键id集合;
     * @return 组装好的id->masterid; Nonnull
     * @throws java.lang.NullPointerException entity为null
     */
    static Map<Long, Long> queryId2Mid(String entity, Set<Long> ids) {
        // Entity must be non-null; ids are passed to the "in" filter as given.
        Objects.requireNonNull(entity);
        Map<Long, Long> idMap = new HashMap<>(100);
        boolean hasMasteridProp = CommonAssistUtil.hasMasteridProp(entity);
        // Entities without a masterid property return an empty map. For those entities, convertMid
        // leaves every id unchanged.
        if (!hasMasteridProp) {
            return idMap;
        }
        QFilter[] filters = new QFilter[] {new QFilter("id", "in", ids)};
        // The try-with-resources closes the DataSet once all rows have been copied into idMap.
        try (DataSet ds = QueryServiceHelper.queryDataSet("comAssistId2Mid", entity, "id,masterid", filters, null)) {
            ds.forEach(row -> {
                idMap.put(row.getLong("id"), row.getLong("masterid"));
            });
        }
        return idMap;
    }


}
