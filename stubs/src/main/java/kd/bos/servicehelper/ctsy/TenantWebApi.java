/*
 * Stand-in part of the cross-tenant call: the replacement of a tenant's web API, answering from
 * the data of the tenant it runs for. It knows
 * - /v2/gl/getVoucherRelation {"voucherIds": [...]}: the tenant's voucher synchronisation
 *   relations (gl_voucher_mtr) whose source or target voucher is one of the ids, as a JSON text;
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

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

final class TenantWebApi {

    private TenantWebApi() {
    }

    static Map<String, Object> answer(String url, Map<String, Object> body) {
        String[] path = url.replaceAll("^/+", "").split("/");
        if ("/v2/gl/getVoucherRelation".equals(url)) {
            return reply(true, JSON.toJSONString(voucherRelations((Collection<?>) body.get("voucherIds"))));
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
