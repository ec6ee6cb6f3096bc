/*
 * Keeps a report Context in the distributed report cache, keyed by the cache id of the dataset
 * that the query is batched by. findQueryID makes the key. saveContext stores the context as a
 * JSON string and getContext rebuilds it from that string. clearContext reads the context first,
 * because it needs the dataset ids held inside it, and then drops the cache entry.
 */
package kd.fi.gl.report;

import java.util.Objects;
import java.util.Optional;

import kd.bos.algo.Algo;
import kd.bos.algo.CachedDataSet;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.Context;
import kd.fi.bd.model.JsonObjectAdapter;
import kd.fi.gl.cache.CacheHelper;
import kd.fi.gl.cache.CacheModule;
import kd.fi.gl.cache.DistributeCache;

/**
 * 缓存与查询参数对应的上下文数据
 */
public class TotalRptContextManager {

    private static final DistributeCache distributeCache = CacheHelper.getDistributeCache(CacheModule.report);

    /**
     * The key is the cache id of the batch dataset. When the query has no batch info, the key
     * falls back to an empty string.
     */
    public static String findQueryID(ReportQueryParam queryParam) {
        return Optional.ofNullable(queryParam.byBatchInfo())
            .map(IReportBatchQueryInfo::getBatchBy)
            .map(CachedDataSet::getCacheId)
            .orElse("");
    }

    public static Optional<Context> getContext(ReportQueryParam queryParam) {
        // Returns empty when nothing is cached under the key.
        return Optional.ofNullable(distributeCache.get(findQueryID(queryParam)))
            .map(contextJson -> new Context(JsonObjectAdapter.fromJson(contextJson).getSource()));
    }

    public static void saveContext(ReportQueryParam queryParam, Context context) {
        // Overwrites any context already stored under the same key.
        distributeCache.put(findQueryID(queryParam), JsonObjectAdapter.fromContext(context).toJsonStr());
    }

    public static void clearContext(ReportQueryParam queryParam) {
        if (queryParam == null) {
            return;
        }
        try {
            // Cached datasets are released before the context entry is removed. Once the entry is
            // gone, their ids could no longer be found.
            getContext(queryParam).ifPresent(context -> {
                // 清除查询缓存数据
                context.getRepo().values().stream()
                    .filter(Objects::nonNull)
                    .filter(x -> (x instanceof String))
                    .map(String.class::cast)
                    .filter(x -> x.startsWith("datasetcache"))
                    .forEach(Algo::removeCacheDataSet);
                // 清除上下文
                distributeCache.remove(findQueryID(queryParam));
            });
        } catch (Exception ex) {
            // Failures are only logged and never rethrown, so clearing cannot break the caller.
            LogFactory.getLog(TotalRptContextManager.class).error(ex);
        }
    }
}
