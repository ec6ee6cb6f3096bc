/*
 * Builds the query parameter object for a report, choosing QueryParamRpt for the report ids listed
 * in singleOrgReport and MulOrgQPRpt for every other entity id. The overloads differ in how the
 * result is reused. The FilterInfo overload always builds a new instance. The batch overload keys
 * a ThreadCache entry on the batch's data-set cache id. The newCache overload keys it on a cache
 * id kept in the query's custom parameters.
 */
package kd.fi.gl.report;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import kd.bos.cache.ThreadCache;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.ext.fi.util.StringUtils;

public class QueryParamFactory {

    /**
     * Entity ids that get the plain QueryParamRpt; any other id gets MulOrgQPRpt.
     */
    private static final Set<String> singleOrgReport = Sets.newHashSet("gl_rpt_subsidiaryledger");

    private static final String CACHE_ID_KEY = "cacheid";

    public static QueryParamRpt createOrGetWithThreadCache(FilterInfo filterInfo,String entityId){
        return singleOrgReport.contains(entityId) ? new QueryParamRpt(filterInfo,entityId) : new MulOrgQPRpt(filterInfo,entityId);

    }

    public static QueryParamRpt createOrGetWithThreadCache(ReportQueryParam param,String entityId) {
        // When there is no batch info, or no data-set cache id, the Optional stays empty and the
        // call falls through to an uncached instance.
        Optional<String> queryIdOpt = Optional.ofNullable((ReportBatchQueryInfo) param.byBatchInfo())
                .map(ReportBatchQueryInfo::getBatchByDataSetCacheId);
        if (queryIdOpt.isPresent()) {
            FilterInfo filterInfo = param.getFilter();
            return (QueryParamRpt) ThreadCache.get("QueryParamRpt#" + queryIdOpt.get(), () -> singleOrgReport.contains(entityId) ? new QueryParamRpt(filterInfo,entityId) : new MulOrgQPRpt(filterInfo,entityId));
        }

        return createOrGetWithThreadCache(param.getFilter(),entityId);
    }

    public static QueryParamRpt createOrGetWithThreadCache(ReportQueryParam param,String entityId, boolean newCache) {

        Map<String, Object> customParam = param.getCustomParam();
        String cacheId = (String) customParam.get(CACHE_ID_KEY);
        // A generated id is written back into the caller's custom parameters. A later call with
        // the same param and newCache false then finds it and uses the same cache key, while
        // newCache true always starts a new key.
        if (newCache || StringUtils.isEmpty(cacheId)) {
            cacheId = UUID.randomUUID().toString();
            customParam.put(CACHE_ID_KEY, cacheId);
        }
        FilterInfo filterInfo = param.getFilter();

        return (QueryParamRpt) ThreadCache.get("QueryParamRpt#" + cacheId, () -> singleOrgReport.contains(entityId) ? new QueryParamRpt(filterInfo,entityId) : new MulOrgQPRpt(filterInfo,entityId));

    }

}
