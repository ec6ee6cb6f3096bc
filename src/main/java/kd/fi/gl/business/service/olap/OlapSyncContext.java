/*
 * The OLAP sync context of the current request, kept in the thread cache. A request syncs the
 * balances of its orgs and book type into the OLAP store once: the context needs a sync until the
 * sync service has run for it, and later balance queries of the same request read the store as it
 * stands.
 */
package kd.fi.gl.business.service.olap;

import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.ThreadCache;

/**
 * <p>
 * Olap同步上下文（请求级）
 * </p >
 */
public class OlapSyncContext {

    private static final String CACHE_KEY = "kd.fi.gl.business.service.olap.OlapSyncContext";

    private boolean needSync = true;

    private List<Long> orgs = new ArrayList<>(0);

    private long bookType;

    /**
     * 获取当前请求的同步上下文，没有则创建
     */
    public static OlapSyncContext getOrCreate() {
        return ThreadCache.get(CACHE_KEY, OlapSyncContext::new);
    }

    public boolean isNeedSync() {
        return needSync;
    }

    public void setOrgs(List<Long> orgs) {
        this.orgs = orgs;
    }

    public void setBookType(long bookType) {
        this.bookType = bookType;
    }

    List<Long> getOrgs() {
        return orgs;
    }

    long getBookType() {
        return bookType;
    }

    /**
     * 标记已同步
     */
    void markSynced() {
        this.needSync = false;
    }
}
