/*
 * Replacement of the base-data module's bill-parameter reader: the parameters of an application
 * are a JSON object stored in t_bas_billparameter.fdata under fformid = the application id; a
 * parameter that is not stored gives the caller's default. Whether multi-tenancy is on is the
 * group-level parameter fi.gl.multitenant.enable of the general ledger (off unless stored).
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BillParamUtil {

    private static final String GL_APP_ID = "83bfebc8000017ac";

    private static Object value(String appId, String key) {
        String data = DB.query(DBRoute.of("sys"), "SELECT fdata FROM t_bas_billparameter WHERE fformid = ?",
                new Object[]{appId}, rs -> rs.next() ? rs.getString(1) : null);
        if (data == null || data.trim().isEmpty()) {
            return null;
        }
        JSONObject params = JSON.parseObject(data);
        return params.get(key);
    }

    public static Integer getIntegerValue(String appId, String key, Integer defaultValue) {
        Object value = value(appId, key);
        return value == null ? defaultValue : Integer.valueOf(value.toString().trim());
    }

    public static Boolean getBooleanValue(String appId, String key, Boolean defaultValue) {
        Object value = value(appId, key);
        return value == null ? defaultValue : Boolean.valueOf(value.toString().trim());
    }

    public static String getStringValue(String appId, String key, String defaultValue) {
        Object value = value(appId, key);
        return value == null ? defaultValue : value.toString();
    }

    public static Long getLongValue(String appId, String key, Long defaultValue) {
        Object value = value(appId, key);
        return value == null ? defaultValue : Long.valueOf(value.toString().trim());
    }

    /** A list parameter is stored as a JSON array, or as one text of comma-separated items. */
    public static List<String> getListValue(String appId, String key, List<String> defaultValue) {
        Object value = value(appId, key);
        if (value == null) {
            return defaultValue;
        }
        List<?> items = value instanceof List ? (List<?>) value : Arrays.asList(value.toString().split(","));
        List<String> list = new ArrayList<>(items.size());
        for (Object item : items) {
            String text = String.valueOf(item).trim();
            if (!text.isEmpty()) {
                list.add(text);
            }
        }
        return list;
    }

    public static String getBillParamValue(String appId, String key, String defaultValue) {
        return getStringValue(appId, key, defaultValue);
    }

    public static boolean isOpenMulTenant() {
        return getBooleanValue(GL_APP_ID, "fi.gl.multitenant.enable", false);
    }
}
