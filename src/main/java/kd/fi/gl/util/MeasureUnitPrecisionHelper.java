/*
 * Resolves measurement-unit data for rows: a unit's precision and name loaded through the
 * bd_measureunits cache, the unit id held on a row, and whether every row seen so far across pages
 * shares one unit. Single-unit detection accumulates ids in an IPageCache under keys chosen by the
 * caller, and getSingleMeasureUnitId later reads the result back, preferring the V1 key over the
 * V2 key. Lookup failures are logged and returned as -1, null or a partial map rather than thrown.
 * Accumulated ids stay in the page cache until clearMeasureUnitCache removes both key sets.
 */
package kd.fi.gl.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 计量单位精度工具类
 * 提供计量单位精度查询、缓存管理等功能
 * 
 * 缓存Key规范说明：
 * - V1版本使用无前缀key：
 *   {@link #MU_IDS_CACHE_KEY_V1}（"muIdsCache")、{@link #MU_SINGLE_ID_KEY_V1}（"muSingleId")
 * - V2版本使用"accbal_v2_"前缀：
 *   {@link #MU_IDS_CACHE_KEY_V2}（"accbal_v2_muIdsCache")、{@link #MU_SINGLE_ID_KEY_V2}（"accbal_v2_singleMuId")
 */
public class MeasureUnitPrecisionHelper {
    
    private static final Log logger = LogFactory.getLog(MeasureUnitPrecisionHelper.class);
    
    /** V1版本计量单位ID集合cache key */
    public static final String MU_IDS_CACHE_KEY_V1 = "muIdsCache";
    /** V1版本单一计量单位ID cache key */
    public static final String MU_SINGLE_ID_KEY_V1 = "muSingleId";
    
    /** V2版本计量单位ID集合cache key */
    public static final String MU_IDS_CACHE_KEY_V2 = "accbal_v2_muIdsCache";
    /** V2版本单一计量单位ID cache key */
    public static final String MU_SINGLE_ID_KEY_V2 = "accbal_v2_singleMuId";
    
    /**
     * Only static methods are offered; the private constructor blocks instantiation.
     */
    private MeasureUnitPrecisionHelper() {
    }
    
    /**
     * 获取计量单位精度值
     * 
     * <p>根据计量单位ID到 bd_measureunits 实体查询精度信息。
     * 当查询失败时返回 -1，由调用方决定使用默认精度。
     * 
     * @param measureUnitId 计量单位ID
     * @return 精度值，如果查询失败返回-1
     */
    public static int getMeasureUnitPrecision(Object measureUnitId) {
        // The id goes through toString and Long.valueOf, so a null or non-numeric id throws inside
        // the try and yields -1. That is the same result as a missing unit, and callers cannot
        // tell these cases apart.
        try {
            DynamicObject muObj = BusinessDataServiceHelper.loadSingleFromCache(
                Long.valueOf(measureUnitId.toString()), "bd_measureunits", "precision");
            if (muObj == null) {
                return -1;
            }
            return muObj.getInt("precision");
        } catch (Exception e) {
            logger.warn("getMeasureUnitPrecision failed, id={}: {}", measureUnitId, e.getMessage());
            return -1; // 失败时返回-1，由调用方使用默认精度
        }
    }
    
    /**
     * 从Row中获取计量单位ID
     * 
     * @param row 数据行
     * @return 计量单位ID，如果字段不存在或值无效返回null
     */
    public static Object getMeasureUnitId(DynamicObject row) {
        // A row without a measureunit property returns null before the lookups below can fail.
        if (!row.containsProperty("measureunit")) {
            return null;
        }
        
        // 优先从动态对象获取：row.getDynamicObject("measureunit").getPkValue()
        DynamicObject measureunit = row.getDynamicObject("measureunit");
        if (measureunit != null) {
            Object pkValue = measureunit.getPkValue();
            if (pkValue instanceof Number) {
                long id = ((Number) pkValue).longValue();
                // A numeric key of zero or less counts as no unit and returns null at once,
                // without falling back to the raw field value.
                return id > 0 ? id : null;
            }
            if (pkValue != null) {
                // A non-numeric key is returned unchanged, so the result may be a Long or some
                // other key type.
                return pkValue;
            }
        }
        
        // 备用方案：直接取字段值
        Object muValue = row.get("measureunit");
        // Reached only when the reference or its key is null. A positive number is used, so 1001
        // gives 1001L, while 0 or a non-number gives null.
        if (muValue instanceof Number) {
            long muId = ((Number) muValue).longValue();
            return muId > 0 ? muId : null;
        }
        
        return null;
    }
    
    /**
     * 提取单一计量单位ID，支持跨分页累积上下文
     * 
     * <p>通过页面缓存累积记录所有已见计量单位ID，从而在多页数据中判断是否只有单一计量单位。
     *
     * <p><b>核心逻辑</b>：
     * <ul>
     *   <li>本次计量单位ID + 缓存计量单位ID累积集合 → 全局计量单位ID集合</li>
     *   <li>全局集合存储到cache累积</li>
     *   <li>全局集合只有一个元素 → 单一计量单位，存储到单一计量单位ID cache key</li>
     *   <li>全局集合有两个以上元素 → 不存储单一计量单位标识</li>
     * </ul>
     *
     * @param intervalPageMUIds   本次数据中出现的计量单位ID集合（可为null）
     * @param pageCache           页面缓存，用于存储计量单位ID集合及单一计量单位ID标识
     * @param muIdsCacheKey       计量单位ID集合cache key
     * @param muSingleIdCacheKey  单一计量单位ID cache key
     * @return SingleMeasureUnitResult 包含单一计量单位ID 和 全局计量单位数量的结果对象
     */
    public static SingleMeasureUnitResult resolveSingleMeasureUnitId(Set<String> intervalPageMUIds, IPageCache pageCache,
                                                                                    String muIdsCacheKey, String muSingleIdCacheKey) {
        // Example: the cache holds 11,12 and this page has {12}. The union {11,12} is written back
        // comma-joined, and because its size is 2 no single id is stored; the result has a null id
        // and a count of 2.
        Set<String> globalMuIds = new HashSet<>();
        // Step 1: 从缓存中还原累积的计量单位集合
        String cachedIds = pageCache.get(muIdsCacheKey);
        // Step 1.1: 缓存不存在或为空时跳过，忽略空ID
        if (cachedIds != null && !cachedIds.isEmpty()) {
            // Blank segments, such as those from a stored empty string, are ignored. Ids are
            // joined and split on commas, so an id containing a comma would be split apart.
            for (String id : cachedIds.split(",")) {
                if (!id.isEmpty()) {
                    globalMuIds.add(id);
                }
            }
        }
        // Step 1.5: 将本次计量单位ID集合合并到全局集合
        if (intervalPageMUIds != null) {
            globalMuIds.addAll(intervalPageMUIds);
        }
        // Step 2: 全局集合存储到cache累积
        pageCache.put(muIdsCacheKey, String.join(",", globalMuIds));
        // Step 3: 全局计量单位数量≥2时，不存储单一计量单位标识
        
        String singleMuId = null;
        // Step 4: 如果只有一个计量单位，存储并返回该计量单位ID
        if (globalMuIds.size() == 1) {
            // With exactly one element the pick is unique despite HashSet ordering. The single-id
            // key is removed whenever the count is not one, so no earlier value outlives a change.
            singleMuId = globalMuIds.iterator().next();
            pageCache.put(muSingleIdCacheKey, singleMuId);
        } else {
            pageCache.remove(muSingleIdCacheKey);
        }
        
        // With no ids in either the cache or the page, the count is 0 and the id is null.
        return new SingleMeasureUnitResult(singleMuId, globalMuIds.size());
    }
    
    /**
     * 构建计量单位ID到名称的映射
     * 
     * @param singleMuObj 单一计量单位实体对象，可为null
     * @param batchMuIds  需批量加载名称的计量单位ID集合，可为null
     * @return Map，key为measureunit ID，value为measureunit name
     */
    public static Map<String, String> buildMuIdToNameMap(DynamicObject singleMuObj, Set<String> batchMuIds) {
        // Names come from singleMuObj first, and only the batchMuIds not yet mapped are loaded
        // together. If singleMuObj has a null name, its id stays unmapped and is loaded again when
        // it is also listed in batchMuIds.
        Map<String, String> muIdToName = new HashMap<>();

        if (singleMuObj != null) {
            String muName = singleMuObj.getString("name");
            if (muName != null) {
                muIdToName.put(String.valueOf(singleMuObj.getPkValue()), muName);
            }
        }

        // 使用batchMuIds中尚未映射的计量单位ID批量加载计量单位名称
        Set<String> uncachedIds = new HashSet<>();
        if (batchMuIds != null) {
            for (String muIdStr : batchMuIds) {
                if (!muIdToName.containsKey(muIdStr)) {
                    uncachedIds.add(muIdStr);
                }
            }
        }
        if (!uncachedIds.isEmpty()) {
            try {
                // Each id string must parse as a Long. One bad id aborts the whole batch, the
                // catch logs only the number of ids, and the map keeps just the singleMuObj entry.
                Object[] ids = uncachedIds.stream().map(Long::valueOf).toArray();
                Map<Object, DynamicObject> muMap = BusinessDataServiceHelper.loadFromCache(ids, "bd_measureunits");
                for (Map.Entry<Object, DynamicObject> entry : muMap.entrySet()) {
                    DynamicObject muObj = entry.getValue();
                    if (muObj != null) {
                        // Keys are rebuilt with String.valueOf so they match the caller's string
                        // ids; for example, 1001L becomes 1001.
                        muIdToName.put(String.valueOf(entry.getKey()), muObj.getString("name"));
                    }
                }
            } catch (Exception e) {
                logger.warn("buildMuIdToNameMap: batch load measureunit names failed, ids={}: {}", uncachedIds.size(), e.getMessage());
            }
        }

        return muIdToName;
    }

    /**
     * 构建计量单位ID到名称映射以及ID到实体对象映射
     *
     * <p><b>业务逻辑说明</b>：
     * <ul>
     *   <li>单一页面：直接使用传入的 {@code singleMuObj} 记录计量单位（跳过缓存查询）</li>
     *   <li>非单一页面：利用 {@code batchMuIds} 中的计量单位ID集合，
     *       通过 {@link BusinessDataServiceHelper#loadFromCache} 批量加载计量单位实体</li>
     * </ul>
     *
     * @param singleMuObj 计量单位实体对象，单一页面时传入，非单一页面时为null
     * @param batchMuIds         需批量加载的计量单位ID集合
     * @return 包含计量单位ID到名称映射和ID到实体对象映射的结果对象
     */
    public static MuNameMapResult buildMuNameMap(DynamicObject singleMuObj, Set<String> batchMuIds) {
        // Loads the same way as buildMuIdToNameMap but also returns the entities. The skip check
        // uses muIdToObj, so singleMuObj is never reloaded even when its name is null; in that
        // case it has an object entry but no name entry.
        Map<String, String> muIdToName = new HashMap<>();
        Map<String, DynamicObject> muIdToObj = new HashMap<>();

        // 单一页面：直接将 singleMuObj 放入结果集，跳过缓存查询
        if (singleMuObj != null) {
            String muName = singleMuObj.getString("name");
            if (muName != null) {
                muIdToName.put(String.valueOf(singleMuObj.getPkValue()), muName);
            }
            muIdToObj.put(String.valueOf(singleMuObj.getPkValue()), singleMuObj);
        }

        // 非单一页面：利用 batchMuIds 中的计量单位ID，批量从缓存加载
        Set<String> uncachedIds = new HashSet<>();
        if (batchMuIds != null) {
            for (String muIdStr : batchMuIds) {
                if (!muIdToObj.containsKey(muIdStr)) {
                    uncachedIds.add(muIdStr);
                }
            }
        }
        if (!uncachedIds.isEmpty()) {
            try {
                // A non-numeric id aborts the whole batch load, leaving both maps with only the
                // singleMuObj entries.
                Object[] ids = uncachedIds.stream().map(Long::valueOf).toArray();
                Map<Object, DynamicObject> muMap = BusinessDataServiceHelper.loadFromCache(ids, "bd_measureunits");
                for (Map.Entry<Object, DynamicObject> entry : muMap.entrySet()) {
                    DynamicObject muObj = entry.getValue();
                    if (muObj != null) {
                        String idStr = String.valueOf(entry.getKey());
                        // A loaded unit whose name is null still gets a name entry, holding null.
                        muIdToName.put(idStr, muObj.getString("name"));
                        muIdToObj.put(idStr, muObj);
                    }
                }
            } catch (Exception e) {
                logger.warn("buildMuNameMap: batch load measureunit names failed, ids={}: {}", uncachedIds.size(), e.getMessage());
            }
        }

        return new MuNameMapResult(muIdToName, muIdToObj);
    }
    
    /**
     * 从缓存获取单一计量单位ID
     * 
     * <p>优先读取V1版本key，为空时读取V2版本key。
     * 
     * @return 单一计量单位ID，如果不存在或无效则返回null
     */
    public static Long getSingleMeasureUnitId(IPageCache pageCache) {
        // V1 takes precedence, so when both keys hold values the V2 value is ignored. With V1
        // empty and V2 holding 5001, the result is 5001L.
        String singleMuId = pageCache.get(MU_SINGLE_ID_KEY_V1);
        // V1为空时尝试V2
        if (singleMuId == null || singleMuId.isEmpty()) {
            singleMuId = pageCache.get(MU_SINGLE_ID_KEY_V2);
        }
        if (singleMuId == null || singleMuId.isEmpty()) {
            return null;
        }
        try {
            // A stored value that is not a valid long is logged and treated as absent.
            return Long.valueOf(singleMuId);
        } catch (NumberFormatException e) {
            logger.warn("getSingleMeasureUnitId: invalid single measureunit id={}, {}", singleMuId, e.getMessage());
            return null;
        }
    }
    
    /**
     * 清除计量单位相关缓存
     * 
     * <p>同时清理V1和V2两组缓存key
     */
    public static void clearMeasureUnitCache(IPageCache pageCache) {
        // 清理V1版本缓存
        pageCache.remove(MU_IDS_CACHE_KEY_V1);
        // Both the id-set key and the single-id key are dropped. The next
        // resolveSingleMeasureUnitId then starts from an empty set, and getSingleMeasureUnitId
        // finds nothing.
        pageCache.remove(MU_SINGLE_ID_KEY_V1);
        // 清理V2版本缓存
        pageCache.remove(MU_IDS_CACHE_KEY_V2);
        pageCache.remove(MU_SINGLE_ID_KEY_V2);
    }
    
    /**
     * 单一计量单位ID提取结果
     * 
     * <p>解析出的单一计量单位ID + 全局累积计量单位数量
     */
    public static class SingleMeasureUnitResult {
        /**
         * The id is null when zero or several units were seen, and non-null whenever
         * measureUnitCount is 1.
         */
        private final String singleMuId;
        private final int measureUnitCount;
        
        public SingleMeasureUnitResult(String singleMuId, int measureUnitCount) {
            this.singleMuId = singleMuId;
            this.measureUnitCount = measureUnitCount;
        }
        
        /** 解析出的单一计量单位ID（可能为null） */
        public String getSingleMuId() {
            return singleMuId;
        }
        
        /** 全局累积的计量单位数量，≥2表示存在多种计量单位 */
        public int getMeasureUnitCount() {
            return measureUnitCount;
        }
    }
    
    /**
     * 计量单位名称映射结果
     */
    public static class MuNameMapResult {
        /**
         * The getters return these same map instances, so a change made through one getter is
         * visible to every holder of this result.
         */
        private final Map<String, String> muIdToName;
        private final Map<String, DynamicObject> muIdToObj;
        
        public MuNameMapResult(Map<String, String> muIdToName, Map<String, DynamicObject> muIdToObj) {
            this.muIdToName = muIdToName;
            this.muIdToObj = muIdToObj;
        }
        
        public Map<String, String> getMuIdToName() {
            return muIdToName;
        }
        
        public Map<String, DynamicObject> getMuIdToObj() {
            return muIdToObj;
        }
    }
}
