/*
 * Stand-in for the integration cloud's data copy service (ISCDataCopyService of isc/iscb), reached
 * through the dispatcher. The copy itself runs in the integration cloud, out of reach here: a run
 * of a scheme (its trigger) to a data source is kept in table t_isc_copytask, one row per record
 * that the data filter (parameter "voucherId") names, with the run's parameters, and is answered
 * with what was kept. A data source that isc_data_source does not hold fails the run.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

final class IscDataCopyService {

    private IscDataCopyService() {
    }

    static Map<String, Object> synExecuteWithRealDataSource(String trigger, Map<String, Object> params,
            String dataSource) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("trigger", trigger);
        result.put("dataSource", dataSource);
        if (!QueryServiceHelper.exists("isc_data_source", new QFilter("number", "=", dataSource).toArray())) {
            result.put("success", false);
            result.put("message", "no data source " + dataSource);
            return result;
        }
        List<Object[]> rows = new ArrayList<>();
        for (Object id : (Collection<?>) params.get("voucherId")) {
            rows.add(new Object[]{trigger, dataSource, id, JSON.toJSONString(params)});
        }
        DB.executeBatch(DBRoute.of("isc"),
                "INSERT INTO t_isc_copytask (ftrigger, fdatasource, fdataid, fparams) VALUES (?, ?, ?, ?)", rows);
        result.put("success", true);
        result.put("count", rows.size());
        return result;
    }
}
