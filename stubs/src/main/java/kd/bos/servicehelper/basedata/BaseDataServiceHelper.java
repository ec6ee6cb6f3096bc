/*
 * Stand-in for the platform's base-data service: the use range of base data. Data of an entity
 * whose control strategy is global sharing ("5") and that are audited (status "C") may be used by
 * every organisation; other data only by the organisations they are assigned to, the rows
 * (fdataid, fuseorgid) of the entity's use table, named after its table with "_u" (e.g.
 * t_bd_account_u). An entity that declares neither a control strategy nor a use table is not
 * under use control, and all its data may be used.
 */
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.db.Database;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /** The data of the entity that the organisation may use. */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return getBaseDataFilter(entityName, Collections.singletonList(orgId), true);
    }

    /** The data of the entity that any of the organisations may use; shared data only when withShared. */
    public static QFilter getBaseDataFilter(String entityName, List<Long> orgIds, boolean withShared) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        List<String> parts = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        boolean controlled = type.getProperty("ctrlstrategy") != null && type.getProperty("status") != null;
        if (controlled && withShared) {
            parts.add("(ctrlstrategy = '5' AND status = 'C')");
        }
        String useTable = type.getAlias() + "_u";
        if (tableExists(useTable)) {
            controlled = true;
            if (orgIds != null && !orgIds.isEmpty()) {
                parts.add("id IN (SELECT fdataid FROM " + useTable + " WHERE fuseorgid IN ("
                        + String.join(", ", Collections.nCopies(orgIds.size(), "?")) + "))");
                params.addAll(orgIds);
            }
        }
        if (!controlled) {
            return QFilter.of("1 = 1");
        }
        return parts.isEmpty() ? QFilter.of("1 = 0") : QFilter.of(String.join(" OR ", parts), params.toArray());
    }

    private static boolean tableExists(String table) {
        return Database.run(c -> {
            try (java.sql.ResultSet rs = c.getMetaData().getTables(null, null, table.toUpperCase(), null)) {
                return rs.next();
            }
        });
    }
}
