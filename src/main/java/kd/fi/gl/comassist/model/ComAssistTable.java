/*
 * Holds an ordered list of common assists, with a lookup by key, filtered views and value equality
 * based on that list. One table covers one org/book-type combination, one accounting group or one
 * account table. Static factories build instances through ICommonAssistService and keep them in
 * ThreadCache, LocalCacheHelper or both: load and get(org, bookType) per org and book type,
 * getComAssistTable per group type, and get(acctTableID) per account table. The account-table
 * methods first require the matching control mode from the service. getCommonAssistTables and
 * tryGetMaxComAssist build on getAllFromCache, which fills a process-local map of every account
 * table once.
 */
package kd.fi.gl.comassist.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.comassist.CommonAssistControlMode;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.bd.util.PerformanceWatch;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.cache.CacheKey;
import kd.fi.gl.cache.CacheKeyPrefix;
import kd.fi.gl.cache.LocalCacheHelper;
import kd.fi.gl.comassist.CommonAssistHelper;

/**
 * 财务组织、账簿类型下辅助核算表
 *
 */
public class ComAssistTable {

    /**
     * Set only by the account-table constructor and not part of equals or hashCode, so tables from
     * different account tables with the same assist list are equal.
     */
    @Deprecated
    private Long acctTableID;
    /**
     * Copied at construction and not changed afterwards. Its order is the order the caller
     * supplied, and that order drives equality.
     */
    protected final List<CommonAssist> commonAssists;
    /**
     * Lookup by assist key, built from commonAssists in the list constructor.
     */
    protected final Map<String, CommonAssist> comAssistIndexer;

    /**
     * 根据核算表构建辅助核算表，要求当前为核算表控制模式
     * @param acctTableID 核算表ID
     */
    @Deprecated
    protected ComAssistTable(Long acctTableID) {
        // The list constructor runs first, because this(...) must be the first statement, so the
        // assist list is built before the control-mode check below runs.
        this(CommonAssist.createComAssist(acctTableID));
        ICommonAssistService commonAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);
        // The ID is stored only after the service accepts account-table control for it.
        commonAssistService.requireTableControl(acctTableID);
        this.acctTableID = acctTableID;
    }

    protected ComAssistTable(List<CommonAssist> commonAssists) {
        // Defensive copy, so later changes to the caller's list cannot alter this table or its
        // hash.
        this.commonAssists = new ArrayList<>(commonAssists);
        // Collectors.toMap throws IllegalStateException on a repeated key, so construction fails
        // if two assists share one key.
        this.comAssistIndexer = this.getCommonAssists().stream()
                .collect(Collectors.toMap(commonAssist -> commonAssist.key, commonAssist -> commonAssist));
    }

    /**
     * 辅助项列表 -> 辅助核算表
     */
    public static ComAssistTable of(List<CommonAssist> commonAssists) {
        return new ComAssistTable(commonAssists);
    }

    /**
     *  取得对应的核算表ID
     */
    @Deprecated
    public Long getAcctTableID() {
        ICommonAssistService commonAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);
        // The control-mode requirement is checked again on every read, not only at construction.
        commonAssistService.requireTableControl(acctTableID);
        return acctTableID;
    }

    /**
     * 根据key值拿到辅助核算字段
     */
    public Optional<CommonAssist> getCommonAssist(String comAssistKey) {
        // Gives empty for an unknown key, including on a table built with no assists.
        return Optional.ofNullable(comAssistIndexer.get(comAssistKey));
    }

    /**
     * 取出当前组内的所有key，辅助项序号
     */
    public List<String> getAllCommonAssistKeys() {
        // Keys come back in list order: assists with keys a then b give [a, b].
        return commonAssists.stream().map(commonAssist -> commonAssist.key).collect(Collectors.toList());
    }

    /**
     * 取得汇总分组用的辅助核算：不汇总时为空，按参数汇总全部或仅余额核算辅助项
     */
    public List<CommonAssist> getComAssistForGroup(boolean sumComAssist) {
        // Without summarising, no assist takes part in grouping, so an empty immutable list is
        // returned.
        if (!sumComAssist) {
            return Collections.emptyList();
        }
        // The bill parameter defaults to true when unset, and then all assists are returned as a
        // fresh copy. Any other value limits grouping to balanced assists.
        if (Boolean.parseBoolean(BillParamUtil.getBillParamValue("83bfebc8000017ac", "fi.gl.balance.sumallcomasist",
                Boolean.TRUE.toString()))) {
            return getCommonAssists();
        }
        return commonAssists.stream().filter(commonAssist -> commonAssist.isBalanced).collect(Collectors.toList());
    }

    /**
     * 获取所有的辅助核算
     */
    public final List<CommonAssist> getCommonAssists() {
        // A new LinkedList on each call, so callers may add or remove items without touching this
        // table.
        return new LinkedList<>(commonAssists);
    }

    /**
     * 获取所有参与对账（accheck）的辅助核算
     */
    public final List<CommonAssist> getRcpCommonAssists() {
        // Keeps only assists with accheck set, in list order.
        return commonAssists.stream().filter(commonAssist -> commonAssist.accheck).collect(Collectors.toList());
    }

    /**
     * 取得是否存在辅助核算
     */
    public boolean existCommonAssists() {
        return !commonAssists.isEmpty();
    }

    /**
     * 取得余额核算辅助项
     */
    public List<CommonAssist> getBalancedCommonAssists() {
        return commonAssists.stream().filter(commonAssist -> commonAssist.isBalanced).collect(Collectors.toList());
    }

    /**
     * 获取所有的余额核算辅助项key
     * @return 辅助项的key
     */
    public List<String> getBalancedCommonAssistKeys() {
        return commonAssists.stream()
                .filter(commonAssist -> commonAssist.isBalanced)
                .map(commonAssist -> commonAssist.key)
                .collect(Collectors.toList());
    }

    @Override
    public boolean equals(Object o) {
        // Because of the getClass comparison, a subclass instance is never equal to a plain
        // ComAssistTable, even with the same list.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ComAssistTable that = (ComAssistTable) o;
        // Only the assist list is compared, element by element and in order; ComAssistAdapter
        // relies on this to use tables as map keys.
        return Objects.equals(commonAssists, that.commonAssists);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both depend only on commonAssists.
        return Objects.hashCode(commonAssists);
    }

    /**
     * 要求当前为核算表控制模式，按核算表ID从线程缓存获取辅助核算表
     */
    @Deprecated
    public static ComAssistTable get(final Long acctTableID) {
        ICommonAssistService instance = BDGLServiceFactory.getService(ICommonAssistService.class);
        // The control check runs on every call, even when the table is already in the thread
        // cache.
        instance.requireTableControl(acctTableID);
        // Built once per thread and ID; later calls in the same thread reuse the instance.
        return ThreadCache.get("CommonAssistTable#" + acctTableID, () -> new ComAssistTable(acctTableID), true);
    }

    /**
     * 获取核算组模式的辅助核算表
     */
    public static ComAssistTable getComAssistTable(final String commonassisttype) {
        // Cached per thread under the group type, so getGroup and the conversion run at most once
        // per type while the thread cache lasts.
        return ThreadCache.get("CommonAssistTable#" + commonassisttype, () -> {
            // 拿到核算组并转换为辅助核算表
            ICommonAssistService commonAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);
            CommonAssistGroup commonAssistGroup = commonAssistService.getGroup(commonassisttype);
            return ComAssistTable.of(CommonAssistHelper.getCommonAssists(commonAssistGroup));
        }, true);
    }

    /**
     * 账簿存在时加载对应组织、账簿类型的辅助核算表
     */
    public static Optional<ComAssistTable> get(Long org, Long bookType) {
        AccountBookInfo bookFromAccSys = AccSysUtil.getBookFromAccSys(org, bookType);
        // A missing book, or one whose ID is 0, returns empty without loading; only an existing
        // book reaches load.
        if (bookFromAccSys == null || bookFromAccSys.getId() == 0) {
            return Optional.empty();
        }
        // ofNullable turns a null result from load into empty.
        return Optional.ofNullable(load(org, bookType));
    }

    public static ComAssistTable load(Long org, Long bookType) {
        // Cached per thread under org and book type. Unlike get(org, bookType), this path does not
        // check that a book exists.
        return ThreadCache.get("ComAssistTable.load_" + org + "_" + bookType, () -> {
            List<CommonAssist> commonAssists = getCommonAssists(org, bookType);
            return new ComAssistTable(commonAssists);
        });
    }

    /**
     * 获取组织、账簿类型下的辅助项
     */
    public static List<CommonAssist> getCommonAssists(Long org, Long bookType) {
        ICommonAssistService commonAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);
        return commonAssistService.getCommonAssists(org, bookType);
    }

    /**
     * 按最大辅助项数生成一套key：comassist1 ... comassistN
     */
    public static List<String> getMaxCommonAssistKeys() {
        // The key list is built once per thread from the service's maximum assist count.
        List<String> keys = ThreadCache.get("CommonAssistTable#maxKeys", () -> {
            ICommonAssistService commonAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);
            int count = commonAssistService.getMaxCommonAssistCount();
            // The range is 1-based: a count of 3 gives comassist1, comassist2 and comassist3, and
            // a count of 0 gives an empty list.
            return IntStream.range(1, count + 1).mapToObj(i -> "comassist" + i).collect(Collectors.toList());
        }, true);
        // A copy is returned so callers cannot change the cached list.
        return new ArrayList<>(keys);
    }

    /**
     * 核算表模式下，从本地缓存获取所有核算表对应的辅助核算表，缓存不存在时查库构建
     */
    @Deprecated
    public static synchronized Map<Long, ComAssistTable> getAllFromCache() {
        // The method is synchronized on the class, so only one thread at a time can find the local
        // cache empty and rebuild it.
        ICommonAssistService commonAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);
        // 校验当前为核算表模式
        commonAssistService.requireControlMode(CommonAssistControlMode.ACCOUNT_TABLE);
        // A fixed cache key, so all callers share one map from account-table ID to table.
        CacheKey cacheKey = CacheKey.getCacheKey(CacheKeyPrefix.COMMON_ASSIST_CACHE, "getAllFromCache");
        Map<Long, ComAssistTable> cache = LocalCacheHelper.get(cacheKey, Map.class);

        // A cache miss rebuilds the map from every distinct fid in t_bd_comassistentry. If the
        // query throws, nothing is cached and the next call tries again.
        if (cache == null) {
            try (DataSet dataSet = DB.queryDataSet(ComAssistTable.class.getName(), DBRoute.of("fi")
                    , "select distinct fid from t_bd_comassistentry")) {

                cache = new ConcurrentHashMap<>(4);
                for (Row row : dataSet) {
                    Long id = row.getLong(0);
                    // Each table comes from get(id), which also checks table control and fills the
                    // thread cache for that ID.
                    cache.put(id, get(id));
                }
            }
            // Stored only after the loop ends, so the local cache never holds a partly filled map.
            LocalCacheHelper.put(cacheKey, cache);
        }
        return cache;
    }

    /**
     * 取辅助项数量最多的辅助核算表
     */
    @Deprecated
    public static Optional<ComAssistTable> tryGetMaxComAssist(Set<Long> orgIds, Set<Long> bookTypeIds) {
        ICommonAssistService commonAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);
        // 校验当前为核算表模式
        commonAssistService.requireControlMode(CommonAssistControlMode.ACCOUNT_TABLE);

        // Empty input returns before any query runs or the watch starts.
        if (CollectionUtils.isEmpty(orgIds) || CollectionUtils.isEmpty(bookTypeIds)) {
            return Optional.empty();
        }
        PerformanceWatch watch = new PerformanceWatch(ComAssistTable.class, "ComAssistTable#tryGetMaxComAssist", true);
        watch.start();
        Set<ComAssistTable> commonAssistTables = getCommonAssistTables(orgIds, bookTypeIds);
        if (CollectionUtils.isEmpty(commonAssistTables)) {
            return Optional.empty();
        }
        // 找到辅助项数量最多的辅助核算表
        int maxComAssistCount = -1;
        Optional<ComAssistTable> maxComAssistTable = Optional.empty();
        for (ComAssistTable comAssistTable : commonAssistTables) {
            // The count starts at -1, so even a table with zero assists can be chosen. The strict
            // comparison keeps the first table met among those with the highest count, and set
            // iteration order is unspecified, so a tie has no fixed winner.
            if (comAssistTable.getCommonAssists().size() > maxComAssistCount) {
                maxComAssistCount = comAssistTable.getCommonAssists().size();
                maxComAssistTable = Optional.of(comAssistTable);
            }
        }
        watch.stop();
        return maxComAssistTable;
    }

    /**
     * 核算表模式下，获取组织、账簿类型对应账簿所用核算表的辅助核算表
     * 组织数不超过1000时按组织、账簿类型查询账簿；否则按缓存中的核算表查询账簿，再在内存中按组织、账簿类型过滤
     */
    @Deprecated
    public static Set<ComAssistTable> getCommonAssistTables(Set<Long> orgIds, Set<Long> bookTypeIds) {
        ICommonAssistService commonAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);
        // 校验当前为核算表模式
        commonAssistService.requireControlMode(CommonAssistControlMode.ACCOUNT_TABLE);

        if (CollectionUtils.isEmpty(orgIds) || CollectionUtils.isEmpty(bookTypeIds)) {
            return new HashSet<>(1);
        }
        PerformanceWatch watch = new PerformanceWatch(ComAssistTable.class, "ComAssistTable#getCommonAssistList", true);
        watch.start();
        // Tables are resolved through the shared local cache; if it holds no account tables, no
        // book query is made.
        Map<Long, ComAssistTable> allFromCache = getAllFromCache();
        if (allFromCache.isEmpty()) {
            return new HashSet<>(1);
        } else {
            Map<Long, ComAssistTable> results = new HashMap<>();
            // Up to 1000 orgs, the org and book-type filters go into the query. Above that, books
            // are queried by the cached account-table IDs, and org and book type are matched in
            // memory.
            if (orgIds.size() <= 1000) {
                try (DataSet bookSet = QueryServiceHelper.queryDataSet(ComAssistTable.class.getName(), "gl_accountbook"
                        , "accounttable"
                        , new QFilter("org", "in", orgIds)
                                .and("bookstype", "in", bookTypeIds).toArray(), null)) {
                    for (Row row : bookSet) {
                        Long tableId = row.getLong(0);
                        // Each account table is added once, however many books use it.
                        if (!results.containsKey(tableId)) {
                            results.put(tableId, allFromCache.get(tableId));
                        }
                    }
                }
            } else {
                // A copy of the cache's key set is passed as the filter value rather than the live
                // key view.
                Set<Long> accountTableIds = new HashSet<>(allFromCache.keySet());

                try (DataSet bookSet = QueryServiceHelper.queryDataSet(ComAssistTable.class.getName(), "gl_accountbook"
                        , "org,bookstype,accounttable", new QFilter("accounttable", "in", accountTableIds).toArray()
                        , null)) {
                    for (Row row : bookSet) {
                        Long tableId = row.getLong(2);
                        // Columns 0, 1 and 2 are org, bookstype and accounttable as listed in the
                        // select. A book counts only if both its org and its book type were
                        // requested.
                        if (!results.containsKey(tableId) && orgIds.contains(row.getLong(0)) && bookTypeIds.contains(row.getLong(1))) {
                            results.put(tableId, allFromCache.get(tableId));
                        }
                    }
                }
            }
            // Account tables missing from the cache map to null and are dropped. Collecting to a
            // set also merges different account tables whose assist lists are equal.
            Set<ComAssistTable> comAssistTables = results.values().stream().filter(Objects::nonNull).collect(Collectors.toSet());
            watch.stop();
            return comAssistTables;
        }
    }

}
