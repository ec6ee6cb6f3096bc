/*
 * Stand-in for the platform's parameter service, over tables of the one database:
 * - bill parameters of a form: a JSON object in t_bas_billparameter.fdata under fformid;
 * - application parameters of an organisation: a JSON object in t_bas_sysparameter.fdata under
 *   fappid and forgid;
 * - custom parameters of an application: the rows (fappid, fkey, fvalue) of t_bas_appcustomparam.
 * The platform's parameter cache is not kept: every call reads the tables.
 */
package kd.bos.servicehelper.parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.param.AppCustomParam;
import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {

    /** The bill parameter of the form, or null when it is not stored. */
    public static Object getBillParameter(String formId, String key) {
        return loadBillParameterObjectFromCache(formId).get(key);
    }

    /** All bill parameters of the form (empty when none is stored). */
    public static Map<String, Object> loadBillParameterObjectFromCache(String formId) {
        return json("SELECT fdata FROM t_bas_billparameter WHERE fformid = ?", formId);
    }

    /** The application parameter of the organisation, or null when it is not stored. */
    public static Object loadAppParameterFromCache(AppParam param, String key) {
        return json("SELECT fdata FROM t_bas_sysparameter WHERE fappid = ? AND forgid = ?", param.getAppId(),
                param.getOrgId()).get(key);
    }

    /** The stored custom parameters of the application among the keys asked for. */
    public static Map<String, String> loadAppCustomParameterFromCache(AppCustomParam param) {
        List<Object> params = new ArrayList<>();
        params.add(param.getAppId());
        params.addAll(param.getSearchKeySet());
        if (params.size() == 1) {
            return new HashMap<>();
        }
        String marks = String.join(", ", java.util.Collections.nCopies(params.size() - 1, "?"));
        return DB.query(DBRoute.of("sys"), "SELECT fkey, fvalue FROM t_bas_appcustomparam WHERE fappid = ? AND fkey IN ("
                + marks + ")", params.toArray(), rs -> {
                    Map<String, String> values = new HashMap<>();
                    while (rs.next()) {
                        values.put(rs.getString(1), rs.getString(2));
                    }
                    return values;
                });
    }

    private static Map<String, Object> json(String sql, Object... params) {
        String data = DB.query(DBRoute.of("sys"), sql, params, rs -> rs.next() ? rs.getString(1) : null);
        return data == null || data.trim().isEmpty() ? new JSONObject() : JSON.parseObject(data);
    }
}
