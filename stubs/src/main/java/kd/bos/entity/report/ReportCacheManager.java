/* Stand-in for the platform's report cache manager: one report cache (a ReportCache) for the whole process. */
package kd.bos.entity.report;

public class ReportCacheManager {

    private static final ReportCacheManager INSTANCE = new ReportCacheManager();

    private final ReportCache cache = new ReportCache();

    public static ReportCacheManager getInstance() {
        return INSTANCE;
    }

    public ReportCache getCache() {
        return cache;
    }
}
