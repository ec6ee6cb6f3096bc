/*
 * Stand-in part of the cross-tenant call: the replacement of a tenant's web API, answering from
 * the data of the tenant it runs for. It knows
 * - /v2/gl/getVoucherRelation {"voucherIds": [...]}: the tenant's voucher synchronisation
 *   relations (gl_voucher_mtr) whose source or target voucher is one of the ids, as a JSON text;
 * - /v2/gl/gl_voucher/queryVoucherByOrg {"org_number", "booktype_number", "period_periodnumber"
 *   (the period's number), "pageNo", "pageSize"}: a page of the vouchers of that org, book type and
 *   period, as below;
 * - /v2/gl/getBalanceApi {"orgNumber", "bookTypeNumber", "periodNumber", "groupBys", "selectors"}:
 *   the balances of that org, book type and period (the balance query of gl_balance), one row of the
 *   grouped and selected fields by their aliases, as a JSON text;
 * - /v2/gl/updateVoucherField {"id2NumMap": {voucher id: {field: value}}}: sets those fields of
 *   those vouchers and saves them; the data is the number of vouchers updated;
 * - /v2/APP/ENTITY/ACTION {"data": {...}, "pageNo", "pageSize"}: a page of the rows of a declared
 *   entity, filtered by the data's keys (a key "org_id" is the path org.id; a list value is "in");
 *   each row holds the entity's fields, references by id.
 * Any other path is answered with status false.
 */
package kd.bos.servicehelper.ctsy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bd.service.balance.BalanceQueryExecutor;
import kd.fi.bd.service.balance.QueryParam;

final class TenantWebApi {

    private TenantWebApi() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> answer(String url, Map<String, Object> body) {
        String[] path = url.replaceAll("^/+", "").split("/");
        if ("/v2/gl/getVoucherRelation".equals(url)) {
            return reply(true, JSON.toJSONString(voucherRelations((Collection<?>) body.get("voucherIds"))));
        }
        if ("/v2/gl/gl_voucher/queryVoucherByOrg".equals(url)) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("org_number", body.get("org_number"));
            data.put("booktype_number", body.get("booktype_number"));
            data.put("period_number", body.get("period_periodnumber"));
            Map<String, Object> request = new LinkedHashMap<>(body);
            request.put("data", data);
            return reply(true, page("gl_voucher", request));
        }
        if ("/v2/gl/getBalanceApi".equals(url)) {
            return reply(true, JSON.toJSONString(balances(body)));
        }
        if ("/v2/gl/updateVoucherField".equals(url)) {
            return reply(true, updateVouchers((Map<Object, Map<String, Object>>) body.get("id2NumMap")));
        }
        if (path.length == 4 && "v2".equals(path[0]) && EntityMetadataCache.isDeclared(path[2])) {
            return reply(true, page(path[2], body));
        }
        Map<String, Object> result = reply(false, null);
        result.put("message", "no web API " + url + " in this tenant");
        return result;
    }

    private static Map<String, Object> reply(boolean status, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", status);
        result.put("data", data);
        return result;
    }

    private static List<Map<String, Object>> voucherRelations(Collection<?> voucherIds) {
        List<Map<String, Object>> relations = new ArrayList<>();
        QFilter filter = new QFilter("id", "in", voucherIds).or(new QFilter("targetvoucherid", "in", voucherIds));
        for (DynamicObject row : QueryServiceHelper.query("gl_voucher_mtr",
                "id, targetvoucherid, sourcetenant, targettenant, org, period, createtime", filter.toArray())) {
            Map<String, Object> source = tenant(row.getLong("sourcetenant"));
            Map<String, Object> target = tenant(row.getLong("targettenant"));
            if (source != null && target != null) {
                Map<String, Object> relation = new LinkedHashMap<>();
                relation.put("id", row.getLong("id"));
                relation.put("targetVoucherId", row.getLong("targetvoucherid"));
                relation.put("sourceTenant", source);
                relation.put("targetTenant", target);
                relation.put("orgId", row.getLong("org"));
                relation.put("periodId", row.getLong("period"));
                relation.put("createTime", row.getDate("createtime"));
                relations.add(relation);
            }
        }
        return relations;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> balances(Map<String, Object> body) {
        List<String> fields = new ArrayList<>((Collection<String>) body.get("groupBys"));
        fields.addAll((Collection<String>) body.get("selectors"));
        long period = idOf("bd_period", body.get("periodNumber"));
        List<Map<String, Object>> rows = new ArrayList<>();
        try (DataSet balances = BalanceQueryExecutor.getInstance().getBalance(String.join(", ", fields),
                new Long[]{idOf("bos_org", body.get("orgNumber"))}, idOf("bd_accountbookstype", body.get("bookTypeNumber")),
                0L, period, period, new QueryParam())) {
            String[] names = balances.getRowMeta().getFieldNames();
            for (Row row : balances) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (String name : names) {
                    values.put(name, row.get(name));
                }
                rows.add(values);
            }
        }
        return rows;
    }

    /** The id of the entity's row of that number, or 0. */
    private static long idOf(String entityName, Object number) {
        DynamicObject row = QueryServiceHelper.queryOne(entityName, "id", new QFilter("number", "=", number).toArray());
        return row == null ? 0L : row.getLong("id");
    }

    private static int updateVouchers(Map<Object, Map<String, Object>> fieldsById) {
        int updated = 0;
        for (Map.Entry<Object, Map<String, Object>> entry : fieldsById.entrySet()) {
            DynamicObject voucher = BusinessDataServiceHelper.loadSingle(Long.valueOf(entry.getKey().toString()), "gl_voucher");
            if (voucher != null) {
                entry.getValue().forEach(voucher::set);
                SaveServiceHelper.save(new DynamicObject[]{voucher});
                updated++;
            }
        }
        return updated;
    }

    private static Map<String, Object> tenant(long pk) {
        DynamicObject row = QueryServiceHelper.queryOne("ctsy_tenant", "tenantid, accountid, tenanttype",
                new QFilter("id", "=", pk).toArray());
        if (row == null) {
            return null;
        }
        Map<String, Object> tenant = new LinkedHashMap<>();
        tenant.put("tenantId", row.getString("tenantid"));
        tenant.put("accountId", Long.parseLong(row.getString("accountid")));
        tenant.put("tenantType", row.getString("tenanttype"));
        return tenant;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> page(String entityName, Map<String, Object> body) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        List<String> fields = new ArrayList<>();
        for (DynamicProperty property : type.getProperties()) {
            if (!property.isCollection()) {
                fields.add(property.getName());
            }
        }
        List<QFilter> filters = new ArrayList<>();
        Map<String, Object> data = (Map<String, Object>) body.getOrDefault("data", new LinkedHashMap<>());
        data.forEach((key, value) -> filters.add(new QFilter(key.replace('_', '.'),
                value instanceof Collection ? "in" : "=", value)));
        int pageNo = Math.max(1, ((Number) body.getOrDefault("pageNo", 1)).intValue());
        int pageSize = Math.max(1, ((Number) body.getOrDefault("pageSize", 100)).intValue());
        List<Map<String, Object>> all = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(entityName, String.join(", ", fields),
                filters.toArray(new QFilter[0]), "id")) {
            Map<String, Object> values = new LinkedHashMap<>();
            fields.forEach(f -> values.put(f, row.get(f)));
            all.add(values);
        }
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("rows", new ArrayList<>(all.subList(from, to)));
        page.put("pageNo", pageNo);
        page.put("pageSize", pageSize);
        page.put("totalCount", all.size());
        page.put("lastPage", to >= all.size());
        return page;
    }
}
