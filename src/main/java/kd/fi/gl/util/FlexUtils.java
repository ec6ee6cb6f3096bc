/*
 * Reads, caches and saves the general ledger's assist dimension data, and turns dimension filters
 * into ORM query pieces. Dimension metadata arrives as FlexProperty objects from two caches: a
 * process-wide local cache of all properties of flex type ASSIST_FLEX_TYPE_ID
 * (batchGetFlexProperty, getAllFlexType) and a per-thread cache filled from bd_asstacttype
 * (getFlexProperty, batchGetRealFlexProperty). The save methods turn field-to-value maps into
 * FlexEntireData and hand them to FlexService under the T_GL_ASSIST entity type, returning the
 * stored record ids. The query builders turn AssistFilterEntry items into three things that must
 * be used together: a cloned entity type with one added dimension property per entry, the
 * QFilters, and the select fields. Tree helpers expand parent ids to their descendants and track
 * non-leaf ids, caching results per thread.
 */
package kd.fi.gl.util;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.beans.Transient;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.flex.FlexService;
import kd.bos.orm.ORMHint;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.service.AssgrpService;
import kd.fi.bd.business.vo.AssgrpVO;
import kd.fi.bd.util.BDUtil;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.cache.CacheKey;
import kd.fi.gl.cache.CacheKeyPrefix;
import kd.fi.gl.cache.LocalCacheHelper;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.enums.basedata.AssistValueType;
import kd.fi.gl.exception.BOSException;
import kd.fi.gl.interfaces.service.IBaseDataService;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.tuple.Triple;

/**
 * 辅助核算维度工具类 FlexUtils 支持核算维度的读取和保存，以及构建辅助核算查询条件等。
 */
public class FlexUtils {

	/**
	 * Alias of the ad hoc entity type that getMainEntityType builds for FlexService saves; GL
	 * below is its DB route key.
	 */
	public static final String T_GL_ASSIST = "T_GL_ASSIST";
	public static final String GL = "gl";
	// 辅助核算所在的Flex
	private static final int ASSIST_FLEX_TYPE_ID = 2;
	/**
	 * Join targets for a dimension: ASSIST_DB is cloned for referenced dimensions and ASSIST_TXT
	 * for manual text ones, while ASSIST_TYPE is queried by flexfield to find property ids.
	 */
	private static final String ASSIST_DB = "gl_assist_bd";
	private static final String ASSIST_TXT = "gl_assist_txt";
	private static final String ASSIST_TYPE = "bd_asstacttype";
	// 凭证分录上核算维度的别名前缀，运行时join属性使用
	private static final String VASSGRP_ALIAS_PREFIX = "vassgrp_";
	public static final String BOS_FORMMETA = "bos_formmeta";
	public static final String INHERIT_PATH = "inheritpath";
	public static final String BASE_TREE_TPL = "b0d31cea000001ac";
	// 以下两个用于导入缓存
	private static final String PARENTDATA = "import-parent";
	private static final String FLEXPROPERTY = "import-flex";

	/**
	 * Organisation entities whose dimensions count as non-detail and are expanded through the org
	 * structure instead of through parent and isleaf; the list is public and mutable, so every
	 * caller sees any change.
	 */
	public static final List<String> specialEntity = new ArrayList<>(2);
	public static final Map<String, String> specialEntityMap;

	// 余额类实体上核算维度的别名前缀
	private static final String ASSGRP_ALIAS_PREFIX = "assgrp_";
	// 凭证实体上核算维度的ORM属性前缀
	private static final String VOUCHER_ASSIST_ORM_PREFIX = "entries.vassgrp_";

	static {

		specialEntity.add("bos_org");
		specialEntity.add("bos_adminorg");

		// Maps each special org entity to its structure entity; capacity 2 with load factor 1
		// holds both entries without resizing.
		specialEntityMap = new HashMap<>(2, 1);
		specialEntityMap.put("bos_org", "bos_org_structure");
		specialEntityMap.put("bos_adminorg", "bos_adminorg_structure");
	}


	/**
	 * 判断一个核算维度是否为非明细核算维度（特殊组织或树形基础资料）
	 *
	 * @param flexProperty
	 *            核算维度属性
	 * @return true:是非明细核算维度，false：否
	 */
	public static boolean isNoneDetailAssgrp(FlexProperty flexProperty) {

		// An empty value source marks a manually entered dimension, which has no hierarchy and so
		// is always treated as detail.
		String valuesource = flexProperty.getValueSource();

		if (StringUtils.isEmpty(valuesource)) {

			return false;
		}

		if (specialEntity.contains(valuesource)) {

			return true;
		}

		// 如果实体拥有<父类别><是否最低级>字段，视为非明细辅助核算，即：不展开明细
		if (isNormalTreeEntity(valuesource)) {

			return true;
		}

		return false;
	}

	/**
	 * 如果父类别不存在或者isleaf不存在，认为不是树形实体
	 */
	public static boolean isNormalTreeEntity(String entityId) {

		// Both parent and isleaf must exist with a non-blank alias, which means they are mapped to
		// columns; a property declared without an alias does not count.
		MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityId);

		DynamicProperty parent = mainEntityType.getProperty("parent");
		DynamicProperty isleaf = mainEntityType.getProperty("isleaf");

		return isPropExist(parent) && isPropExist(isleaf);
	}

	private static boolean isPropExist(DynamicProperty property) {

		return property != null && !StringUtils.isBlank(property.getAlias());
	}

	/**
	 * 递归返回父节点ID列表的所有下级ID，isIncludeParent为true时包含传入及中间的父节点ID
	 *
	 * @param idSet
	 *            父节点ID列表
	 * @param entityName
	 *            实体名称
	 */
	public static Set<Object> getAllLeafIdSet(Set<Object> idSet, String entityName, boolean isIncludeParent) {

		// Works level by level. One query per level loads the children of the current ids: leaf
		// children go straight into the result, and non-leaf children become the parents for the
		// next recursive call. Example: R has leaf L1 and non-leaf P, and P has leaf L2; with
		// isIncludeParent false the call on {R} returns {L1, L2}, with true it returns {R, P, L1,
		// L2}.
		Set<Object> allSet = new HashSet<>(64);

		if (isIncludeParent) {

			allSet.addAll(idSet);
		}

		// Zero ids are removed from the caller's set itself, so the passed set is changed and 0 is
		// never sent as a parent id; Long and Integer zero are both handled because ids may arrive
		// boxed either way.
		Iterator<Object> idSetIterator = idSet.iterator();

		while (idSetIterator.hasNext()) {

			Object value = idSetIterator.next();

			if (value instanceof Long && ((Long) value).longValue() == 0L) {

				idSetIterator.remove();

			} else if (value instanceof Integer && ((Integer) value).intValue() == 0) {

				idSetIterator.remove();
			}
		}

		Set<Object> parentSet = new HashSet<>(16);

		// Only id and isleaf are read, and the children of every id in this level come back in a
		// single query.
		DataSet ds = QueryServiceHelper.queryDataSet("getAllLeafIdSet", entityName, "id, isleaf",
				new QFilter("parent", "in", idSet).toArray(), null);

		try {
			while (ds.hasNext()) {
				Row row = ds.next();

				if (!row.getBoolean("isleaf")) {
					parentSet.add(row.get("id"));
					if (isIncludeParent) {
						allSet.add(row.get("id"));
					}

				} else {
					allSet.add(row.get("id"));
				}
			}
		} finally {

			// The data set is closed even if reading a row fails, and it is closed before the
			// recursion opens the next one.
			if (ds != null) {
				ds.close();
			}
		}

		// Recursion ends at the first level that has no non-leaf children.
		if (!parentSet.isEmpty()) {

			allSet.addAll(FlexUtils.getAllLeafIdSet(parentSet, entityName, isIncludeParent));
		}

		return allSet;
	}

	/**
	 * 保存辅助核算记录，不重加载MasterId
	 *
	 * @param flexFieldToValue
	 *            flexField和值
	 */
	@SdkDeprecated
	public static long saveFlexData(final Map<String, Object> flexFieldToValue) {

		// Delegates with master id reloading switched off, so values are stored exactly as given.
		return saveFlexData(flexFieldToValue, Boolean.FALSE);
	}

	public static Map<String, FlexProperty> batchGetRealFlexProperty(final String... flexFields) {

		// Bypasses the process-wide cache. Each field is first looked up in the per-thread cache,
		// and only misses trigger a load, so within one thread a property is read from metadata at
		// most once.
		Map<String, FlexProperty> flexPropertyMap = new HashMap<>(flexFields.length);

		List<String> unCachedFlexFields = new ArrayList<>(flexFields.length);

		Arrays.stream(flexFields).forEach(flexField -> {

			String key = String.format("glflexpropertycache_%s", flexField);

			if (ThreadCache.exists(key)) {

				flexPropertyMap.put(flexField, ThreadCache.get(key));

			} else {

				unCachedFlexFields.add(flexField);
			}
		});

		if (CollectionUtils.isNotEmpty(unCachedFlexFields)) {

			// The query filters by all requested fields, not just the misses, and keeps the ids of
			// the matching assist types; fields with no matching row are simply absent from the
			// returned map.
			Map<Object, DynamicObject> flexMap = BusinessDataServiceHelper.loadFromCache(
					ASSIST_TYPE, "id", new QFilter("flexfield", "in", flexFields).toArray());

			List<Long> propertyIds = flexMap.keySet().stream().map(x -> (Long) x)
					.collect(Collectors.toList());

			// Properties loaded by id overwrite any thread-cached entries already in the result,
			// and are cached for the rest of the thread under the same key format used for the
			// lookup.
			List<FlexProperty> allFlexProperties = FlexEntityMetaUtils.getFlexProperty(propertyIds);

			allFlexProperties.stream().forEach(x -> {

				flexPropertyMap.put(x.getFlexField(), x);

				ThreadCache.put(String.format("glflexpropertycache_%s", x.getFlexField()), x);
			});
		}
		return flexPropertyMap;
	}

	/**
	 * 该方法的获取有延迟，建议在没有强一致性的场景使用！！！
	 *
	 * @param flexFields
	 *            e.g. gl_assist_01
	 */
	public static Map<String, FlexProperty> batchGetFlexProperty(final String... flexFields) {

		// Duplicate names in flexFields collapse here; the result only ever contains requested
		// fields that exist in the cached map.
		Set<String> flexFieldSet = Arrays.stream(flexFields).collect(Collectors.toSet());

		Map<String, FlexProperty> flexPropMap = LocalCacheHelper
				.get(CacheKey.getCacheKey(CacheKeyPrefix.ASSGRP_FLEXFIELD_PROPERTY), Map.class);
		// On first use in the process all properties are loaded without forcing, so a map that
		// another thread has put in the meantime is reused.
		if (null == flexPropMap) {
			flexPropMap = loadAllAssistTypeToCache(false);

		} else if (!flexPropMap.keySet().containsAll(flexFieldSet)) {
			// 缓存缺少所需维度时加锁重新加载
			synchronized (FlexUtils.class) {
				// The cache is read again under the class lock, and a forced reload replaces the
				// whole map only if a requested field is still missing. A field that exists in no
				// metadata therefore triggers this forced reload on every call that asks for it.
				flexPropMap = LocalCacheHelper.get(
						CacheKey.getCacheKey(CacheKeyPrefix.ASSGRP_FLEXFIELD_PROPERTY),
						Map.class);
				//当前线程挂起到得到锁期间， 其他线程可能已经更新好缓存 此时再做一次加载判断
				if (flexPropMap == null || !flexPropMap.keySet().containsAll(flexFieldSet)) {
					flexPropMap = loadAllAssistTypeToCache(true);
				}
			}
		}
		// Fields still absent after a reload are left out rather than mapped to null.
		return flexPropMap.entrySet().stream()
				.filter(x -> flexFieldSet.contains(x.getKey()))
				.collect(Collectors.toMap(x -> x.getKey(), x -> x.getValue()));
	}

	/**
	 * Static synchronized, so it locks the same FlexUtils.class monitor as batchGetFlexProperty's
	 * block and two loads never run at once.
	 */
	private synchronized static Map<String, FlexProperty> loadAllAssistTypeToCache(boolean isForce) {
		// force情况下, 重新从DB取值
		Map<String, FlexProperty> flexPropMap;
		if (isForce) {
			// Collectors.toMap throws IllegalStateException if two properties share a flexField,
			// so a load fails rather than picking one of them.
			List<FlexProperty> allFlexProperties = FlexEntityMetaUtils
					.getFlexProperties(ASSIST_FLEX_TYPE_ID);
			flexPropMap = allFlexProperties.stream()
					.collect(Collectors.toMap(x -> x.getFlexField(), x -> x));
			LocalCacheHelper.put(
					CacheKey.getCacheKey(CacheKeyPrefix.ASSGRP_FLEXFIELD_PROPERTY),
					flexPropMap);
		} else {
			// 非强制时优先使用缓存，缓存不存在才从DB取值
			flexPropMap = LocalCacheHelper.get(
					CacheKey.getCacheKey(CacheKeyPrefix.ASSGRP_FLEXFIELD_PROPERTY),
					Map.class);
			if (null == flexPropMap) {
				List<FlexProperty> allFlexProperties = FlexEntityMetaUtils
						.getFlexProperties(ASSIST_FLEX_TYPE_ID);
				flexPropMap = allFlexProperties.stream()
						.collect(Collectors.toMap(x -> x.getFlexField(), x -> x));
				LocalCacheHelper.put(
						CacheKey.getCacheKey(CacheKeyPrefix.ASSGRP_FLEXFIELD_PROPERTY),
						flexPropMap);
			}
		}

		return flexPropMap;
	}



	/**
	 * 根据flexproertyId批量获取flexProperty
	 */
	public static Map<Long, FlexProperty> batchGetFlexProperty(final List<Long> propertyIds) {

		// Keyed by property id; the raw Map cast bridges the type of getId to Long, and duplicate
		// ids would make toMap throw.
		return (Map) FlexEntityMetaUtils.getFlexProperty(propertyIds).stream()
				.collect(Collectors.toMap(FlexProperty::getId, x -> x));
	}

	/**
	 * 根据flexproertyId批量获取flexfield
	 */
	public static Map<Long, String> batchGetFlexFields(final List<Long> propertyIds) {

		// Ids whose property cannot be loaded are missing from the result rather than mapped to
		// null.
		return batchGetFlexProperty(propertyIds).entrySet().stream()
				.collect(Collectors.toMap(Map.Entry::getKey, x -> x.getValue().getFlexField()));
	}

	/**
	 * 根据flexField批量获取entity(basedata or bill)
	 */
	public static Map<String, String> batchGetFlexEntity(final String... flexFields) {

		// Collectors.toMap rejects null values, so a dimension whose value source is null makes
		// this throw NullPointerException instead of mapping it.
		Map<String, FlexProperty> flexPropertyMap = batchGetFlexProperty(flexFields);

		return flexPropertyMap.entrySet().stream()
				.collect(Collectors.toMap(Map.Entry::getKey, x -> x.getValue().getValueSource()));
	}

	/**
	 * 根据flexField获取entity(basedata or bill)
	 */
	public static String getEntity(final String flexField) {

		// An unknown field gives an empty string, never null.
		return batchGetFlexEntity(flexField).getOrDefault(flexField, "");
	}

	/**
	 * 根据flexField获取FlexProperty
	 */
	public static FlexProperty getFlexProperty(final String flexField) {

		// Uses the per-thread lookup, not the process-wide cache, and returns null for an unknown
		// field.
		return batchGetRealFlexProperty(flexField).get(flexField);
	}

	/**
	 * 获取所有的辅助核算项目
	 */
	public static List<FlexProperty> getAllFlexType() {

		// Returns a fresh list over all cached properties, so changing the list does not touch the
		// cache.
		Map<String, FlexProperty> flexPropMap = LocalCacheHelper
				.get(CacheKey.getCacheKey(CacheKeyPrefix.ASSGRP_FLEXFIELD_PROPERTY), Map.class);
		if (null == flexPropMap) {
			flexPropMap = loadAllAssistTypeToCache(false);
		}
		return new ArrayList<>(flexPropMap.values());
	}

	/**
	 * 基于属性和值保存辅助核算记录，flexPropValueMap为空时返回0
	 *
	 * @param isReLoadMasterId
	 *            是否需要重加载MasterId
	 */
	public static long saveFlexDataByProperty(final Map<FlexProperty, Object> flexPropValueMap, boolean isReLoadMasterId) {
		// A null map throws NullPointerException at once; an empty map returns 0 without calling
		// FlexService.
		Objects.requireNonNull(flexPropValueMap);

		if (flexPropValueMap.isEmpty()) {

			return 0L;
		}

		return saveSingleFlexData(buildFlexEntireDataByProperty(flexPropValueMap, isReLoadMasterId));
	}

	/**
	 * 根据辅助核算属性和值构建辅助核算数据
	 */
	public static FlexEntireData buildFlexEntireDataByProperty(final Map<FlexProperty, Object> flexPropValueMap, boolean isReLoadMasterId) {
		// 将flexPropValueMap中的FlexProperty全解析出来
		List<FlexEntireData.FlexData> flexDataList = new ArrayList<>(flexPropValueMap.size());

		// Every FlexData is created as an inner object of this same FlexEntireData, which then
		// receives the finished list.
		FlexEntireData flexEntireData = new FlexEntireData();

		flexPropValueMap.forEach((flexProperty, value) -> {
			// 如果为空则不处理，因为没有意义
			if (null != value) {

				// Values of type "3" are stored as they are and never remapped; other values are
				// replaced by a master id only when reloading is requested.
				boolean isTxtType = "3".equals(flexProperty.getValueType());
				if(isTxtType || !isReLoadMasterId){
					flexDataList.add(createSinlgeFlexData(flexEntireData, flexProperty, value));
				}else {
					// A master id of 0 or less drops the dimension from the record entirely; the
					// raw value is not kept as a fallback.
					long masterId = MasterBaseDataUtils.reloadMasterId(flexProperty.getValueSource(), value);
					if(masterId > 0) {
						flexDataList.add(createSinlgeFlexData(flexEntireData, flexProperty, masterId));
					}
				}
			}
		});

		flexEntireData.setFlexDatas(flexDataList);

		return flexEntireData;
	}

	/**
	 * 基于flexField和值构建辅助核算数据
	 *
	 * @param flexFieldToValue
	 *            flexField和值
	 * @param isReLoadMasterId
	 *            是否需要重加载MasterId
	 */
	public static FlexEntireData buildFlexEntireData(final Map<String, Object> flexFieldToValue, boolean isReLoadMasterId) {

		// Field names unknown to the cache are dropped before building. If two field names resolve
		// to the same FlexProperty, the later map entry's value wins.
		Map<String, FlexProperty> flexPropertyMap = batchGetFlexProperty(flexFieldToValue.keySet().toArray(new String[0]));

		// 先将FlexField转化为FlexProperty
		Map<FlexProperty, Object> flexPropValueMap = flexFieldToValue.entrySet().stream().filter(x -> flexPropertyMap.containsKey(x.getKey()))
				.collect(Collectors.toMap(x -> flexPropertyMap.get(x.getKey()), Map.Entry::getValue, (oldVal, newVal) -> newVal));

		return buildFlexEntireDataByProperty(flexPropValueMap, isReLoadMasterId);
	}

	/**
	 * 保存辅助核算记录，flexFieldToValue为空时返回0
	 *
	 * @param flexFieldToValue
	 *            flexField和值
	 * @param isReLoadMasterId
	 *            是否需要重加载MasterId
	 */
	@SdkDeprecated
	public static long saveFlexData(final Map<String, Object> flexFieldToValue, boolean isReLoadMasterId) {

		// Same null and empty rules as saveFlexDataByProperty, but field names are resolved
		// through the process-wide cache first.
		Objects.requireNonNull(flexFieldToValue);

		if (flexFieldToValue.isEmpty()) {

			return 0L;
		}

		return saveSingleFlexData(buildFlexEntireData(flexFieldToValue, isReLoadMasterId));
	}

	/**
	 * Lazily built entity type shared by all saves; it carries only the table alias and the route
	 * key.
	 */
	private static volatile MainEntityType MAIN_ENTITY_TYPE = null;

	private static MainEntityType getMainEntityType() {

		if (null == MAIN_ENTITY_TYPE) {

			MainEntityType entityType = new MainEntityType();

			entityType.setAlias(T_GL_ASSIST);
			entityType.setDBRouteKey(GL);

			MAIN_ENTITY_TYPE = entityType;
		}

		return MAIN_ENTITY_TYPE;
	}

	/**
	 * Returns the id that FlexService gives back for the stored record.
	 */
	private static Long saveSingleFlexData(FlexEntireData flexEntireData) {

		return FlexService.saveFlexData(getMainEntityType(), flexEntireData);
	}

	/**
	 * 保存辅助核算记录，单条flexField可以对应多个值，按各值的全部组合逐条保存，数据量大时慎用。
	 *
	 * @param flexFieldToValues
	 *            flexField和值列表
	 * @param isReLoadMasterId
	 *            是否需要重加载MasterId
	 */
	public static List<Long> batchSaveFlexData(final Map<String, List<Object>> flexFieldToValues, boolean isReLoadMasterId) {

		// The passed map is modified: unknown fields and fields with null or empty lists are
		// removed, and reloaded value lists replace the originals.
		Objects.requireNonNull(flexFieldToValues);

		if (flexFieldToValues.isEmpty()) {

			return Collections.emptyList();
		}

		// Used only as the outer instance for creating FlexData; the finished combinations are
		// attached to new FlexEntireData objects at the end.
		FlexEntireData tempFlexEntireData = new FlexEntireData();
		// 转化所有的辅助数据项目，存在以最大组合方式进行入库的情况！！！
		List<List<FlexEntireData.FlexData>> flexDataList = new ArrayList<>(10);

		Iterator<Map.Entry<String, List<Object>>> iterator = flexFieldToValues.entrySet().iterator();
		while (iterator.hasNext()) {

			Map.Entry<String, List<Object>> next = iterator.next();

			String flexField = next.getKey();
			FlexProperty flexProperty = getFlexProperty(flexField);

			if (null == flexProperty) {

				iterator.remove();

			} else {

				List<Object> values = next.getValue();
				if (values != null && !values.isEmpty()) {
					// 需要重加载，则基于原有数据重构一个新集合
					if (isReLoadMasterId) {

						// Values without a master id keep their original value here, unlike the
						// single-record build, which drops them.
						Map<Object, Long> masterIds = MasterBaseDataUtils
								.batchGetMasterIds(flexProperty.getValueSource(), values.toArray());

						if (!masterIds.isEmpty()) {

							values = values.stream().map(x -> masterIds.get(x) == null ? x : masterIds.get(x))
									.collect(Collectors.toList());

							next.setValue(values);
						}
					}

					// The first usable field seeds one single-element combination per value.
					if (flexDataList.isEmpty()) {

						for (Object value : values) {

							List<FlexEntireData.FlexData> flexDatas = new ArrayList<>(values.size());

							FlexEntireData.FlexData flexData = createSinlgeFlexData(tempFlexEntireData, flexProperty, value);

							flexDatas.add(flexData);

							flexDataList.add(flexDatas);
						}

					} else {

						// 与已有组合做笛卡尔组合
						List<List<FlexEntireData.FlexData>> tempFlexDataList = new ArrayList<>();

						// Each later field multiplies the combinations, and a new FlexData is made
						// for each one so no instance is shared between records. Example:
						// A=[a1,a2] gives [a1] and [a2]; then B=[b1,b2,b3] gives 6 lists ordered
						// [a1,b1], [a2,b1], [a1,b2] and so on, because the values form the outer
						// loop.
						for (Object value : values) {

							for (List<FlexEntireData.FlexData> flexDatas : flexDataList) {

								FlexEntireData.FlexData flexData = createSinlgeFlexData(tempFlexEntireData, flexProperty, value);

								List<FlexEntireData.FlexData> tempFlexDatas = new ArrayList<>(10);

								tempFlexDatas.addAll(flexDatas);
								tempFlexDatas.add(flexData);

								tempFlexDataList.add(tempFlexDatas);
							}
						}

						if (!tempFlexDataList.isEmpty()) {
							flexDataList.clear();
							flexDataList.addAll(tempFlexDataList);
						}

					}

				} else {

					iterator.remove();
				}
			}
		}

		// One save call per combination; the returned ids follow the combination order.
		return flexDataList.stream().map(x -> {

			FlexEntireData flexEntireData = new FlexEntireData();

			flexEntireData.setFlexDatas(x);

			return saveSingleFlexData(flexEntireData);

		}).collect(Collectors.toList());
	}

	/**
	 * 批量保存辅助核算记录，返回各记录的id
	 */
	public static List<Long> batchSaveFlexData(final List<FlexEntireData> flexEntireDataList) {

		// Everything is saved under the assist flex type in one call, and the ids are then read
		// back from the passed objects in list order.
		FlexService.batchSaveFlexData(ASSIST_FLEX_TYPE_ID, flexEntireDataList);

		return BDUtil.extractToList(flexEntireDataList, FlexEntireData::getId);
	}

	/**
	 * 批量保存辅助核算记录，返回各map对应的记录id
	 *
	 * @param flexMapList
	 *            自动去重的map列表
	 */
	public static Map<Map<String, Object>, Long> batchSaveFlexData(Collection<Map<String, Object>> flexMapList,
			boolean reloadMasterId) {
		// distinct merges equal maps, so each distinct dimension set is built and saved once. The
		// input maps become keys of the returned HashMap, so changing one afterwards breaks
		// lookups for it.
		Map<Map<String, Object>, FlexEntireData> flexMapEntireDataMap = flexMapList.stream().distinct()
				.collect(Collectors.toMap(flexMap -> flexMap, flexMap -> buildFlexEntireData(flexMap, reloadMasterId), (o, n) -> o));

		FlexService.batchSaveFlexData(ASSIST_FLEX_TYPE_ID, new ArrayList<>(flexMapEntireDataMap.values()));

		return flexMapEntireDataMap.entrySet().stream()
				.collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getId()));
	}

	private static FlexEntireData.FlexData createSinlgeFlexData(FlexEntireData flexEntireData, FlexProperty flexProperty, Object value) {

		// The FlexData is created as an inner object of the passed FlexEntireData. The db type is
		// STRING only for value type "3" and LONG for every other type, including unknown ones.
		FlexEntireData.FlexData flexData = flexEntireData.new FlexData(flexProperty, value);

		FlexEntireData.FlexFieldDataType flexFieldDataType = "3".equals(flexProperty.getValueType()) ? FlexEntireData.FlexFieldDataType.STRING
				: FlexEntireData.FlexFieldDataType.LONG;

		flexData.setDbType(flexFieldDataType);

		return flexData;
	}

	/**
	 * 辅助核算查询条件信息封装
	 */
	public static class AssistFilterEntry implements Serializable {

		private static final long serialVersionUID = 3821145997517017882L;

		/**
		 * 核算维度的flexField
		 */
		private String property;

		/**
		 * 为空时查询全部，包含0或空串时查询空值，否则按值查询
		 */
		private Set<Object> filterVals = new HashSet<>(8);

		/**
		 * After deserialization this is null, and getFlexProperty reloads it through the
		 * per-thread lookup, which gives null for an unknown field, so isManualAssist would then
		 * throw NullPointerException.
		 */
		private transient FlexProperty flexProperty; // 不参与序列化，按需加载

		public AssistFilterEntry(String property, Set<Object> filterVals, FlexProperty flexProperty) {
			this.property = property;
			// The value set is kept by reference, not copied, so later changes by the caller show
			// through.
			this.filterVals = filterVals;
			this.flexProperty = flexProperty;
		}

		/**
		 * Leaves property null and filterVals an empty set, so such an entry reads as query-all.
		 */
		public AssistFilterEntry() {};

		/**
		 * 人工输入
		 *
		 * @return true-输入 false-引用
		 */
		@Transient
		public boolean isManualAssist() {

			// True when the dimension has no value source; the query builders then clone
			// ASSIST_TXT instead of ASSIST_DB as the join target.
			return StringUtils.isEmpty(getFlexProperty().getValueSource());
		}

		/**
		 * 是否查询为空的数据
		 */
		@Transient
		public boolean isQueryZero() {

			// Long 0, Integer 0 and the empty string are all accepted as the empty marker because
			// values arrive with different boxing. A set such as {0L, 5L} still counts as
			// query-zero.
			return filterVals != null && (filterVals.contains(0L) || filterVals.contains(0) || filterVals.contains(""));
		}

		/**
		 * 是否查询全部
		 */
		@Transient
		public boolean isQueryAll() {

			// A null or empty set means no value filter; the zero-aware builders test this before
			// isQueryZero.
			return CollectionUtils.isEmpty(filterVals);
		}

		public String getProperty() {

			return property;
		}

		public Set<Object> getFilterVals() {

			return filterVals;
		}

		@Transient
		public FlexProperty getFlexProperty() {

			if (flexProperty == null) {
				flexProperty = FlexUtils.getFlexProperty(property);
			}

			return flexProperty;
		}

		@Override
		public String toString() {

			return GLUtil.toJsonStr(this);
		}
	}

	/**
	 * 从报表查询参数中读取辅助核算筛选信息，结果按查询参数做线程缓存
	 */
	@SdkDeprecated
	public static List<AssistFilterEntry> buildAssistFilterInfo(ReportQueryParam reportQueryParam) {

		// The ReportQueryParam object itself is the thread-cache key, so changing its filter after
		// the first call in the same thread still returns the earlier list.
		return ThreadCache.get(reportQueryParam, () -> loadAssistFilterInfo(reportQueryParam), true);
	}

	// 无缓存读取
	public static List<AssistFilterEntry> loadAssistFilterInfo(ReportQueryParam reportQueryParam) {

		FilterInfo reportFilter = reportQueryParam.getFilter();
		// Entry order follows the report's flex filter items.
		List<String> props = reportFilter.getFlexFilterItems().stream().map(FilterItemInfo::getPropName).collect(Collectors.toList());

		if (props.isEmpty()) {

			return Collections.emptyList();
		}

		// Each item's value must be a Set, and two items with the same property name make toMap
		// throw IllegalStateException.
		Map<String, Set<Object>> propValues = reportFilter.getFlexFilterItems().stream().collect(Collectors.toMap(FilterItemInfo::getPropName,
				x -> (Set) x.getValue()));

		// A property that cannot be found leaves a null FlexProperty in its entry, which
		// getFlexProperty later tries to load again.
		Map<String, FlexProperty> propInfos = batchGetFlexProperty(propValues.keySet().toArray(new String[0]));

		return props.stream().map(k -> new AssistFilterEntry(k, propValues.get(k), propInfos.get(k))).collect(Collectors.toList());
	}

	/**
	 * 从报表查询条件中获取辅助核算信息
	 *
	 * @return 返回展示辅助核算列相关信息
	 */
	public static Map<String, Triple<String, String, String>> buildFlexValueSourceMap(ReportQueryParam reportQueryParam) {

		// Each Triple holds the flexField, the localized name and the entity id to read values
		// from; the entity id stays null for value types other than "1" and "2". The filter info
		// is read without the thread cache.
		Map<String, Triple<String, String, String>> flexMap = new HashMap<>(8);

		// 参数获得
		Collection<AssistFilterEntry> assistFilterEntries = loadAssistFilterInfo(reportQueryParam);

		for (AssistFilterEntry assistFilterEntry : assistFilterEntries) {

			FlexProperty flexProperty = assistFilterEntry.getFlexProperty();

			String valType = flexProperty.getValueType();
			String entityId = null;
			switch (valType) {

			case "1":

				entityId = flexProperty.getValueSource(); // 基础资料
				break;

			case "2":

				entityId = "bos_assistantdata_detail"; // 辅助资料
				break;

			default:

				break;
			}

			// Flex名字
			String flexField = flexProperty.getFlexField();
			flexMap.put(flexField, Triple.of(flexField, flexProperty.getName().getLocaleValue(), entityId));
		}

		return flexMap;
	}

	public static List<AssistFilterEntry> toAssistFilterEntries(Map<String, Set<Object>> selectValue) {

		// Entry order follows the iteration order of selectValue, and the value sets are kept by
		// reference.
		Map<String, FlexProperty> flexProperties = batchGetFlexProperty(selectValue.keySet().toArray(new String[0]));

		return selectValue.entrySet().stream()
				.map(e -> new AssistFilterEntry(e.getKey(), e.getValue(), flexProperties.get(e.getKey())))
				.collect(Collectors.toList());
	}

	/**
	 * ORM方式查询核算项构建自定义ORM条件以及返回字段
	 *
	 * @param balanceLikeEntity
	 *            依赖实体(gl_balance，各聚合表以及总账表)
	 * @param isUseFlexPropAsAlias
	 *            是否以flexField作为返回字段的别名
	 * @return Triple.first: 动态添加核算维度的实体类型，用于动态加载 Triple.second: 辅助核算查询条件，包含join属性等过滤条件
	 *         Triple.third: 查询核算维度assval的字段
	 */
	@SdkDeprecated
	public static Triple<MainEntityType, List<QFilter>, List<String>> buildDynamicORMAssistOnBalance(ReportQueryParam reportQueryParam,
			String balanceLikeEntity, boolean isUseFlexPropAsAlias) {

		// Uses the thread-cached filter info, so repeated calls with the same param object in one
		// thread share the entries.
		return buildDynamicORMAssistOnBalance(buildAssistFilterInfo(reportQueryParam), balanceLikeEntity,
				isUseFlexPropAsAlias);
	}

	/**
	 * 无缓存构建辅助核算筛选信息
	 */
	public static Triple<MainEntityType, List<QFilter>, List<String>> buildDynamicORMAssistOnBalanceWithoutCache(
			ReportQueryParam reportQueryParam, String balanceLikeEntity, boolean isUseFlexPropAsAlias) {

		return buildDynamicORMAssistOnBalance(loadAssistFilterInfo(reportQueryParam), balanceLikeEntity, isUseFlexPropAsAlias);
	}

	/**
	 * 辅助核算筛选信息本地构建[主要应用于非报表筛选方式构建]
	 *
	 * @return Triple.first:动态添加核算维度的实体类型，用于动态加载 Triple.second:辅助核算查询条件，包含join属性等过滤条件
	 *         Triple.third:查询核算维度assval的字段
	 */
	public static Triple<MainEntityType, List<QFilter>, List<String>> buildDynamicORMAssistOnBalanceWithoutCache(Map<String, Set<Object>> flexValueMap, String balanceLikeEntity, boolean isUseFlexPropAsAlias) {
		return buildDynamicORMAssistOnBalance(loadAssistFilterInfo(flexValueMap), balanceLikeEntity, isUseFlexPropAsAlias);
	}

	/**
	 * Entry order follows the key set of propValues; an empty map returns an empty list without
	 * touching the cache.
	 */
	private static List<AssistFilterEntry> loadAssistFilterInfo(Map<String, Set<Object>> propValues) {

		Set<String> props = propValues.keySet();

		if (props.isEmpty()) {

			return Collections.emptyList();
		}

		Map<String, FlexProperty> propInfos = batchGetFlexProperty(props.toArray(new String[0]));

		return props.stream().map(k -> new AssistFilterEntry(k, propValues.get(k), propInfos.get(k))).collect(Collectors.toList());
	}

	public static Triple<MainEntityType, List<QFilter>, List<String>> buildDynamicORMAssistOnBalance(List<String> flexFields,
			String balanceLikeEntity, boolean isUseFlexPropAsAlias) {

		// 参数获得
		Map<String, FlexProperty> propInfos = batchGetFlexProperty(flexFields.toArray(new String[0]));

		// Every entry gets an empty value set, so every dimension is left-joined and only its
		// value is selected.
		Collection<AssistFilterEntry> assistFilterItems = flexFields.stream()
				.map(k -> new AssistFilterEntry(k, new HashSet<>(0), propInfos.get(k)))
				.collect(Collectors.toList());

		return buildDynamicORMAssistOnBalance(assistFilterItems, balanceLikeEntity, isUseFlexPropAsAlias);
	}

	// 支持查询空值的辅助核算过滤
	public static Triple<MainEntityType, List<QFilter>, List<String>> buildDynamicORMAssistOnBalanceWithZero(
		Collection<AssistFilterEntry> assistFilterItems, String balanceLikeEntity, boolean isUseFlexPropAsAlias) {
		try {

			// Works on clones, so the added dimension properties go into copies and not into the
			// types the metadata cache hands out. The returned type only makes sense together with
			// the returned filters and select fields.
			MainEntityType balEntity = (MainEntityType) EntityMetadataCache.getDataEntityType(balanceLikeEntity).clone();

			List<QFilter> qFilters = new ArrayList<>(assistFilterItems.size());

			List<String> selectFields = new ArrayList<>(assistFilterItems.size());

			int index = 0;

			for (AssistFilterEntry entry : assistFilterItems) {

				// 以Filter的方式来实现
				DynamicObjectType type = entry.isManualAssist()
					? (DynamicObjectType) EntityMetadataCache.getDataEntityType(ASSIST_TXT).clone()
					: (DynamicObjectType) EntityMetadataCache.getDataEntityType(ASSIST_DB).clone();

				// Each entry gets its own reference property named assgrp_<field> on the fassgrpid
				// column, and the clone's id is mapped to fid. Several dimensions can thus join
				// the same column separately, told apart by asstype.
				BasedataProp prop = new BasedataProp();
				prop.setAlias("fassgrpid");
				prop.setName(ASSGRP_ALIAS_PREFIX + entry.getProperty());
				prop.setComplexType(type);

				((LongProp) type.getProperties().get("id")).setAlias("fid");

				// 设置动态核算维度
				balEntity.addProperty(prop);

				// 使用普通异源表查询的方式来处理辅助核算维度数据
				String flexField = ASSGRP_ALIAS_PREFIX + entry.getProperty();

				// The join links the property to the assist rows through hg; asstype sits in the
				// join condition, so rows of other dimensions with the same hg never join.
				QFilter joinOnFilter = new QFilter(flexField + ".asstype", "=", entry.getProperty());

				ORMHint.JoinHint joinHint;
				// Join choice: an empty set gives a left join. A set holding an empty marker gives
				// a left join plus a where clause for null assval, and its other values are
				// ignored. Any other set gives an inner join with the values in the join
				// condition. Example: {0L, 5L} selects only records without this dimension, not
				// those with value 5.
				if (entry.isQueryAll()) {

					// 查询全部，使用左连接
					joinHint = ORMHint.JoinHint.LEFT;
				} else if (entry.isQueryZero()) {

					// 查询为空，使用左连接
					joinHint = ORMHint.JoinHint.LEFT;

					qFilters.add(QFilter.isNull(flexField + ".assval"));
				} else {

					// 按筛选值内连接
					joinHint = ORMHint.JoinHint.INNER;

					joinOnFilter.and(new QFilter(flexField + ".assval", "in", entry.getFilterVals()));
				}

				// 通过hg字段关联辅助核算表
				qFilters.add(QFilter.join(flexField, flexField + ".hg", joinOnFilter, joinHint, false));

				// With the flag, each value is aliased to its flexField. Otherwise the first is
				// assval and later ones assval1, assval2 and so on, numbered by position in
				// assistFilterItems.
				if (isUseFlexPropAsAlias) {

					selectFields.add(String.format("%s.assval %s", flexField, entry.getProperty()));
				} else {

					// 给辅助核算新增字段添加别名，避免冗余的情况出现
					selectFields.add(String.format("%s.assval assval%s", flexField, index == 0 ? "" : index));
				}

				index++;
			}

			return Triple.of(balEntity, qFilters, selectFields);
		} catch (CloneNotSupportedException e) {
			throw new BOSException(e);
		}
	}

	/**
	 * 根据辅助核算项目，创建核算维度动态ORM实体及查询条件
	 *
	 * @return Triple.first: 动态添加核算维度的实体类型，用于动态加载 Triple.second: 辅助核算查询条件，包含join属性等过滤条件
	 *         Triple.third: 查询核算维度assval的字段
	 */
	public static Triple<MainEntityType, List<QFilter>, List<String>> buildDynamicORMAssistOnBalance(Collection<AssistFilterEntry> assistFilterItems,
			String balanceLikeEntity, boolean isUseFlexPropAsAlias) {
		try {

			// Same entity and property setup as the WithZero variant, but the filters differ: a
			// non-empty set adds plain where conditions on asstype and assval, and an empty set
			// adds a left join.
			MainEntityType balEntity = (MainEntityType) EntityMetadataCache.getDataEntityType(balanceLikeEntity).clone();

			List<QFilter> qFilters = new ArrayList<>(assistFilterItems.size());

			List<String> selectFields = new ArrayList<>(assistFilterItems.size());

			int index = 0;

			for (AssistFilterEntry entry : assistFilterItems) {

				// 以Filter的方式来实现
				DynamicObjectType type = entry.isManualAssist()
						? (DynamicObjectType) EntityMetadataCache.getDataEntityType(ASSIST_TXT).clone()
						: (DynamicObjectType) EntityMetadataCache.getDataEntityType(ASSIST_DB).clone();

				BasedataProp prop = new BasedataProp();
				prop.setAlias("fassgrpid");
				prop.setName(ASSGRP_ALIAS_PREFIX + entry.getProperty());
				prop.setComplexType(type);

				((LongProp) type.getProperties().get("id")).setAlias("fid");

				// 设置动态核算维度
				balEntity.addProperty(prop);

				// 使用普通异源表查询的方式来处理辅助核算维度数据
				String flexField = ASSGRP_ALIAS_PREFIX + entry.getProperty();

				// A 0 or an empty string in the set is just one more value in the in-list here;
				// only the WithZero variants turn it into a null check.
				if (!entry.getFilterVals().isEmpty()) {

					qFilters.add(new QFilter(flexField + ".asstype", "=", entry.getProperty()));

					// 查找出符合条件的记录
					qFilters.add(new QFilter(flexField + ".assval", "in", entry.getFilterVals()));

				} else {

					// 未指定筛选值时左连接
					qFilters.add(QFilter.join(flexField, flexField + ".hg",
							new QFilter(flexField + ".asstype", "=", entry.getProperty()), ORMHint.JoinHint.LEFT, false));
				}

				if (isUseFlexPropAsAlias) {

					selectFields.add(String.format("%s.assval %s", flexField, entry.getProperty()));

				} else {

					// 给辅助核算新增字段添加别名，避免冗余的情况出现
					selectFields.add(String.format("%s.assval assval%s", flexField, index == 0 ? "" : index));
				}

				index++;
			}

			return Triple.of(balEntity, qFilters, selectFields);
		} catch (CloneNotSupportedException e) {
			throw new BOSException(e);
		}
	}


	public static Triple<MainEntityType, List<QFilter>, List<String>> buildDynamicORMAssistOnVoucher(ReportQueryParam reportQueryParam) {

		return buildDynamicORMAssistOnVoucher(reportQueryParam, false);
	}

	/**
	 * 在凭证分录上构建辅助核算动态ORM实体及查询条件
	 *
	 * @param isUseFlexPropAsAlias
	 *            是否以flexField作为返回字段的别名
	 * @return Triple.first: 动态添加核算维度的实体类型，用于动态加载 Triple.second: 辅助核算查询条件，包含join属性等过滤条件
	 *         Triple.third: 查询核算维度assval的字段
	 */
	@SdkDeprecated
	public static Triple<MainEntityType, List<QFilter>, List<String>> buildDynamicORMAssistOnVoucher(ReportQueryParam reportQueryParam,
			boolean isUseFlexPropAsAlias) {

		Collection<AssistFilterEntry> assistFilterItems = loadAssistFilterInfo(reportQueryParam);

		return buildDynamicORMAssistOnVoucher(assistFilterItems, isUseFlexPropAsAlias);
	}

	/**
	 * <p>直接按flexValue构建凭证分录上的辅助核算筛选信息</p>
	 */
    public static Triple<MainEntityType, List<QFilter>, List<String>> buildDynamicORMAssistOnVoucher(Map<String, Set<Object>> flexValueMap) {
	     return buildDynamicORMAssistOnVoucher(flexValueMap, false);
	}

	/**
	 * <p>直接按flexValue构建凭证分录上的辅助核算筛选信息</p>
	 */
	public static Triple<MainEntityType, List<QFilter>, List<String>> buildDynamicORMAssistOnVoucher(Map<String, Set<Object>> flexValueMap, boolean isUseFlexPropAsAlias) {
		Collection<AssistFilterEntry> assistFilterItems = loadAssistFilterInfo(flexValueMap);

		return buildDynamicORMAssistOnVoucher(assistFilterItems, isUseFlexPropAsAlias);
	}

	/**
	 * 在凭证分录上构建辅助核算动态ORM实体及查询条件
	 *
	 * @param assistFilterItems
	 *            辅助核算维度的过滤项
	 * @param isUseFlexPropAsAlias
	 *            是否以flexField作为返回字段的别名
	 * @return Triple.first: 动态添加核算维度的实体类型，用于动态加载 Triple.second: 辅助核算查询条件，包含join属性等过滤条件
	 *         Triple.third: 查询核算维度assval的字段
	 */
	public static Triple<MainEntityType, List<QFilter>, List<String>> buildDynamicORMAssistOnVoucher(Collection<AssistFilterEntry> assistFilterItems,
			boolean isUseFlexPropAsAlias) {
		try {//凭证

			// Clones the voucher type and adds the dimension properties to its entries entity, so
			// every filter and select path starts with entries.vassgrp_.
			MainEntityType voucherEntity = (MainEntityType) EntityMetadataCache.getDataEntityType("gl_voucher").clone();

			EntityType entriesType = voucherEntity.getAllEntities().get("entries");

			List<QFilter> qFilters = new ArrayList<>(assistFilterItems.size());

			List<String> selectFields = new ArrayList<>(assistFilterItems.size());

			int index = 0;
			for (AssistFilterEntry entry : assistFilterItems) {

				// 以Filter的方式来实现
				DynamicObjectType type = entry.isManualAssist()
					? (DynamicObjectType) EntityMetadataCache.getDataEntityType(ASSIST_TXT).clone()
					: (DynamicObjectType) EntityMetadataCache.getDataEntityType(ASSIST_DB).clone();

				BasedataProp prop = new BasedataProp();
				prop.setAlias("fassgrpid");
				// The property on entries is named vassgrp_<field>, and the ORM paths below reach
				// it through the entries prefix.
				prop.setName(VASSGRP_ALIAS_PREFIX + entry.getProperty());
				prop.setComplexType(type);

				((LongProp) type.getProperties().get("id")).setAlias("fid");

				// 设置动态核算维度
				entriesType.addProperty(prop);

				// 使用普通异源表查询的方式来处理辅助核算维度数据
				String flexField = VOUCHER_ASSIST_ORM_PREFIX + entry.getProperty();

				// Non-empty sets become plain where conditions and empty ones a left join, as in
				// the balance builder without zero handling.
				if (!entry.getFilterVals().isEmpty()) {

					qFilters.add(new QFilter(flexField + ".asstype", "=", entry.getProperty()));

					// 查找出符合条件的记录
					qFilters.add(new QFilter(flexField + ".assval", "in", entry.getFilterVals()));

				} else {

					// 未指定筛选值时左连接
					qFilters.add(QFilter.join(flexField, flexField + ".hg",
							new QFilter(flexField + ".asstype", "=", entry.getProperty()), ORMHint.JoinHint.LEFT, false));
				}

				if (isUseFlexPropAsAlias) {

					selectFields.add(String.format("%s.assval %s", flexField, entry.getProperty()));

				} else {

					// 给辅助核算新增字段添加别名，避免冗余的情况出现
					selectFields.add(String.format("%s.assval assval%s", flexField, index == 0 ? "" : index));
				}

				index++;
			}

			return Triple.of(voucherEntity, qFilters, selectFields);

		} catch (CloneNotSupportedException e) {
			throw new BOSException(e);
		}
	}

	// 支持查询空值的凭证辅助核算过滤
	public static Triple<MainEntityType, List<QFilter>, List<String>> buildDynamicORMAssistOnVoucherWithZero(
		Collection<AssistFilterEntry> assistFilterItems, boolean isUseFlexPropAsAlias) {
		try {//凭证

			// Combines the voucher setup of buildDynamicORMAssistOnVoucher with the join rules of
			// the balance WithZero builder, so here too an empty marker in the set hides the other
			// values.
			MainEntityType voucherEntity = (MainEntityType) EntityMetadataCache.getDataEntityType("gl_voucher").clone();

			EntityType entriesType = voucherEntity.getAllEntities().get("entries");

			List<QFilter> qFilters = new ArrayList<>(assistFilterItems.size());

			List<String> selectFields = new ArrayList<>(assistFilterItems.size());

			int index = 0;
			for (AssistFilterEntry entry : assistFilterItems) {

				// 以Filter的方式来实现
				DynamicObjectType type = entry.isManualAssist()
					? (DynamicObjectType) EntityMetadataCache.getDataEntityType(ASSIST_TXT).clone()
					: (DynamicObjectType) EntityMetadataCache.getDataEntityType(ASSIST_DB).clone();

				BasedataProp prop = new BasedataProp();
				prop.setAlias("fassgrpid");
				prop.setName(VASSGRP_ALIAS_PREFIX + entry.getProperty());
				prop.setComplexType(type);

				((LongProp) type.getProperties().get("id")).setAlias("fid");

				// 设置动态核算维度
				entriesType.addProperty(prop);

				// 使用普通异源表查询的方式来处理辅助核算维度数据
				String flexField = VOUCHER_ASSIST_ORM_PREFIX + entry.getProperty();

				QFilter joinOnFilter = new QFilter(flexField + ".asstype", "=",
					entry.getProperty());

				ORMHint.JoinHint joinHint;
				if (entry.isQueryAll()) {

					// 查询全部，使用左连接
					joinHint = ORMHint.JoinHint.LEFT;
				} else if (entry.isQueryZero()) {

					// 查询为空，使用左连接
					joinHint = ORMHint.JoinHint.LEFT;

					qFilters.add(QFilter.isNull(flexField + ".assval"));
				} else {

					// 按筛选值内连接
					joinHint = ORMHint.JoinHint.INNER;

					joinOnFilter.and(new QFilter(flexField + ".assval", "in", entry.getFilterVals()));
				}

				// 通过hg字段关联辅助核算表
				qFilters.add(QFilter.join(flexField, flexField + ".hg", joinOnFilter, joinHint, false));

				if (isUseFlexPropAsAlias) {

					selectFields.add(String.format("%s.assval %s", flexField, entry.getProperty()));

				} else {

					// 给辅助核算新增字段添加别名，避免冗余的情况出现
					selectFields.add(String.format("%s.assval assval%s", flexField, index == 0 ? "" : index));
				}

				index++;
			}

			return Triple.of(voucherEntity, qFilters, selectFields);

		} catch (CloneNotSupportedException e) {
			throw new BOSException(e);
		}
	}

	/**
	 * 辅助核算维度类型名称 + 显示内容
	 */
	public static List<Tuple<String, String>> buildAssTypenameList(ReportQueryParam reportQueryParam) {

		// Each Tuple pairs the localized dimension name with the entity id, which may be followed
		// by the fields to display.
		List<Tuple<String, String>> assTypenameList = new ArrayList<>();

		// 参数获得
		Collection<AssistFilterEntry> assistFilterEntries = loadAssistFilterInfo(reportQueryParam);

		for (AssistFilterEntry assistFilterEntry : assistFilterEntries) {

			FlexProperty flexProperty = assistFilterEntry.getFlexProperty();

			String valType = flexProperty.getValueType();
			String entityId = null;
			switch (valType) {

			case "1":

				entityId = flexProperty.getValueSource(); // 基础资料
				break;

			case "2":

				entityId = "bos_assistantdata_detail"; // 辅助资料
				break;

			default:

				break;
			}

			String disprops = flexProperty.getDisplayProp();

			String flexName = flexProperty.getName().getLocaleValue();

			if (StringUtils.isNotEmpty(disprops)) {

				// 读取显示属性
				String dispProp = JSONObject.parseObject(disprops).getJSONObject("disp").getString("dispprop");

				if ("1".equals(dispProp)) {

					assTypenameList.add(new Tuple<>(flexName, entityId + ",number"));
				} else if ("3".equals(dispProp)) {

					assTypenameList.add(new Tuple<>(flexName, entityId + ",name,number"));
				} else {

					assTypenameList.add(new Tuple<>(flexName, entityId));
				}

			}else {

				assTypenameList.add(new Tuple<>(flexName, entityId));
			}
		}

		return assTypenameList;
	}

	/**
	 * 展开非明细辅助核算的筛选值（下级组织或下级节点），替换筛选项中的值
	 *
	 * @param isLink
	 *            为true时按参数限制展开的数量
	 */
	@SdkDeprecated
	public static void preInitFlexItem(final FilterInfo filterInfo, final boolean isLink) {

		// Changes the passed filter in place: values of non-detail dimensions are replaced by
		// their expanded sets, and other items keep their values.
		List<FilterItemInfo> flexFilterItems = filterInfo.getFlexFilterItems();

		List<String> propNames = new ArrayList<>(flexFilterItems.size());

		flexFilterItems.stream().forEach(x -> propNames.add(x.getPropName()));

		Map<String, FlexProperty> flexProps = batchGetFlexProperty(propNames.toArray(new String[0]));

		// The expansion cap comes from a bill parameter and is 5000 when the parameter is not set;
		// it applies only when isLink is true.
		int detailLimit = BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.report.assistdetail.limit", 5000);

		flexFilterItems.stream().forEach(x -> {

			String propName = x.getPropName();
			FlexProperty flexProperty = flexProps.get(propName);

			String entityName = flexProperty.getValueSource();

			if (isNoneDetailAssgrp(flexProperty) && CollectionUtils.isNotEmpty((Collection) x.getValue())) {

				if (specialEntity.contains(entityName)) {

					// Org dimensions expand along the org view returned for that dimension. Ids
					// are parsed from their string form, so a non-numeric value throws
					// NumberFormatException.
					long viewId = SubsiDiaryHelper.getOrgViewId("1", entityName, propName);

					List<Long> orgIds = new ArrayList<>(16);
					((Collection) x.getValue()).stream().forEach(id -> orgIds.add(Long.valueOf(id.toString())));

					List<Long> orglist = OrgUnitServiceHelper.getAllSubordinateOrgs(viewId, orgIds, true, true);

					// When no subordinates come back, the original values stay.
					if (CollectionUtils.isNotEmpty(orglist)) {

						Set<Object> orgIdSet = new HashSet<>(orglist);
						if (orglist.size() > detailLimit && isLink) {

							// The cap keeps the first detailLimit ids in the order returned; for
							// example, 6000 ids with the default cap are cut to 5000.
							orgIdSet = orglist.stream().limit(detailLimit).collect(Collectors.toSet());
						}

						x.setValue(orgIdSet);
					}

				} else {

					// The value must be a HashSet, and getAllLeafIdSet also removes zero ids from
					// it in place.
					Set<Object> flexValueSet = (HashSet<Object>) x.getValue();

					Set<Object> allLeafValueSet = getAllLeafIdSet(flexValueSet, entityName, true);

					if (allLeafValueSet.size() > detailLimit && isLink) {

						// Set iteration order is unspecified, so which ids survive the cap is
						// arbitrary.
						allLeafValueSet = allLeafValueSet.stream().limit(detailLimit).collect(Collectors.toSet());
					}

					x.setValue(allLeafValueSet);
				}

			}

		});
	}

	/**
	 * 获取树形辅助核算类别，结果做线程缓存
	 */
	public static Map<String, String> getFlex() {

		// The result is cached per thread under FLEXPROPERTY. Each included field maps to a string
		// in the format getParentData parses, naming where that dimension's non-leaf ids are
		// found.
		Map<String, String> flex = ThreadCache.get(FLEXPROPERTY);

		if (Objects.isNull(flex)) {
			List<FlexProperty> allFlexType = getAllFlexType();
			flex = new HashMap<String, String>(allFlexType.size());
			for (FlexProperty flexPro : allFlexType) {
				String type = flexPro.getValueType();
				String flexfield = flexPro.getFlexField();
				String valuesource = flexPro.getValueSource();

				// Only value types "1" and "2" are included; manual text dimensions and non-tree
				// basedata dimensions are left out, and bd_admindivision is skipped explicitly.
				if (type.equalsIgnoreCase("1")) {
					if ("bd_admindivision".equals(valuesource)) {
						continue;
					}
					if ("bos_org".equals(valuesource)) {
						// Org dimensions map to bos_org+<orgFunc>, with 15 used when orgFunc is 0.
						// For example, orgFunc 10 gives bos_org+10, which getParentData reads back
						// as view 10.
						String func = "15";
						StringBuilder baseType = new StringBuilder(valuesource);
						long orgfunc = flexPro.getOrgFunc();
						if (orgfunc != 0) {
							func = String.valueOf(orgfunc);
						}
						baseType.append("+").append(func);
						flex.put(flexfield, baseType.toString());
					} else if ("bos_adminorg".equals(valuesource)) {
						flex.put(flexfield, valuesource);
					} else {
						MainEntityType dataEntityType = MetadataServiceHelper
								.getDataEntityType(valuesource);
						DataEntityPropertyCollection properties = dataEntityType.getProperties();
						Set<String> propSet = new HashSet<>();
						// Tree test: parent and isleaf must both be properties with a non-null
						// alias; unlike isNormalTreeEntity, a blank alias still counts here.
						for (IDataEntityProperty prop : properties) {
							if (prop.getAlias() != null) {
								propSet.add(prop.getName());
							}
						}
						if (propSet.contains("parent") && propSet.contains("isleaf")) {
							flex.put(flexfield, valuesource);
						}
					}

				} else if (type.equalsIgnoreCase("2")) {
					String entity = "bos_assistantdata_detail";
					// Assistant data maps to bos_assistantdata_detail-<assistantType>, which
					// getParentData splits on the hyphen.
					flex.put(flexfield, entity + "-" + flexPro.getAssistantType());
				}
			}
			ThreadCache.put(FLEXPROPERTY, flex);
		}

		return flex;
	}

	/**
	 * 判断数据是否为非叶子节点，非叶子节点id按实体做线程缓存
	 *
	 * @return true则是非叶子节点
	 */
	public static boolean isNotLeafData(String valuesource, Long pkId) {
		// A per-thread map from value source to its set of non-leaf ids. The inner map is stored
		// once and then changed in place, so each value source is queried at most once per thread.
		// valuesource must use the getFlex format.
		Map<String, Set<Long>> nonLeaf = ThreadCache.get(PARENTDATA);
		Set<Long> ids;
		if (Objects.isNull(nonLeaf)) {
			nonLeaf = new HashMap<String, Set<Long>>(20);
			ids = getParentData(valuesource);
			nonLeaf.put(valuesource, ids);
			ThreadCache.put(PARENTDATA, nonLeaf);
			return ids.contains(pkId);
		} else {
			ids = nonLeaf.get(valuesource);
			if (Objects.isNull(ids)) {
				ids = getParentData(valuesource);
				nonLeaf.put(valuesource, ids);
				return ids.contains(pkId);
			}
			return ids.contains(pkId);
		}
	}

	/**
	 * 获取非叶子节点的id
	 */
	public static Set<Long> getParentData(String valueSource) {
		Set<Long> ids = new HashSet<Long>(100);
		QFilter fisleaf = new QFilter("isleaf", "=", false);
		// The value source string picks the query. For bos_org+<n>, everything after the first 8
		// characters is the view id, so bos_org+15 gives view 15. bos_adminorg uses view 1.
		// bos_assistantdata_detail-<g> loads non-leaf details of group g. Any other string is
		// taken as an entity with an isleaf field.
		if (valueSource.startsWith("bos_org")) {
			String view = valueSource.substring(8);
			QFilter fview = new QFilter("view", "=", Long.valueOf(view));
			Map<Object, DynamicObject> objs = BusinessDataServiceHelper
					.loadFromCache("bos_org_structure", "org", new QFilter[] { fview, fisleaf });
			// For org sources the ids come from the org_id of the structure rows, not from the
			// rows' own ids.
			objs.values().stream().forEach(x -> ids.add(x.getLong("org_id")));
		} else if (valueSource.startsWith("bos_adminorg")) {
			QFilter fview = new QFilter("view", "=", 1L);
			Map<Object, DynamicObject> objs = BusinessDataServiceHelper
					.loadFromCache("bos_org_structure", "org", new QFilter[] { fview, fisleaf });
			objs.values().stream().forEach(x -> ids.add(x.getLong("org_id")));
		} else if (valueSource.startsWith("bos_assistantdata_detail-")) {
			String[] vs = valueSource.split("-");
			// The part after the hyphen must be numeric, otherwise Long.valueOf throws
			// NumberFormatException.
			QFilter type = new QFilter("group", "=", Long.valueOf(vs[1]));
			Map<Object, DynamicObject> objs = BusinessDataServiceHelper.loadFromCache(vs[0], "isleaf",
					new QFilter[] { fisleaf, type });
			objs.values().stream().forEach(x -> ids.add(x.getLong("id")));
		} else {
			Map<Object, DynamicObject> objs = BusinessDataServiceHelper.loadFromCache(valueSource, "isleaf", new QFilter[] { fisleaf });
			objs.values().stream().forEach(x -> ids.add(x.getLong("id")));
		}
		return ids;
	}

	/**
	 * 获取核算维度的本地化名称
	 */
	public static String getFlexPropertyLocalName(FlexProperty flexProperty) {
		// Falls back step by step: a null property gives an empty string, and a missing name gives
		// getGLName.
		if (flexProperty == null) {
			return "";
		}
		LocaleString name = flexProperty.getName();
		if (name != null) {
			return name.getLocaleValue();
		}
		return flexProperty.getGLName();
	}

	/**
	 * 自定义核算维度， 含有basedata类型，且含有masterid属性。
	 */
	public static boolean isBaseDataAndMasteridProperty(String flexField) {
		// A process-wide cache of the answer per flexField. False answers are cached too, unknown
		// fields included, so later metadata changes are not seen while the entry stays in the
		// cache.
		Map<String, Boolean> flexPropMap = LocalCacheHelper
				.get(CacheKey.getCacheKey(CacheKeyPrefix.IS_BASEDATA_AND_MASTERID_PROPERTY),
						Map.class);
		if (flexPropMap == null) {
			// If the cache is missing, a new map is started and stored after the first answer.
			flexPropMap = new HashMap<String, Boolean>(16);
		}

		Boolean isBaseDataAndMasterid = flexPropMap.get(flexField);
		if (isBaseDataAndMasterid == null) {
			FlexProperty flexProperty = getFlexProperty(flexField);
			if (flexProperty != null
					&& AssistValueType.isBaseData(flexProperty.getValueType())) {
				// True only for basedata dimensions whose value-source entity has a masterid
				// property mapped to a non-blank alias.
				DynamicProperty masteridProperty = MetadataServiceHelper
						.getDataEntityType(flexProperty.getValueSource()).getProperty("masterid");
				if (masteridProperty != null && StringUtils.isNotBlank(masteridProperty.getAlias())) {
					isBaseDataAndMasterid = true;
				}
			}
			if (isBaseDataAndMasterid == null) {
				isBaseDataAndMasterid = false;
			}
			flexPropMap.put(flexField, isBaseDataAndMasterid);
			LocalCacheHelper.put(
					CacheKey.getCacheKey(CacheKeyPrefix.IS_BASEDATA_AND_MASTERID_PROPERTY),
					flexPropMap);
		}
		return isBaseDataAndMasterid;
	}

	/**
	 * 获取所有手工录入文本类的核算项目Field
	 */
	public static Set<String> getAllTxtFlexFields() {
		// Built from the process-wide cache on every call.
		return FlexUtils.getAllFlexType().stream()
				.filter(e -> AssistValueType.isManualTxt(e.getValueType()))
				.map(FlexProperty::getFlexField).collect(Collectors.toSet());
	}

	/**
	 * 根据核算维度组合id获得各核算维度的名称和值（引用类返回编码）
	 */
	public static Map<Long, Map<String, Object>> assgrpIdsToValue(Collection<Long> assgrpIds) {
		Map<Long, Map<String, Object>> result = new HashMap<>();
		// Loads the groups without cache and parses each group's JSON value into a map from
		// flexField to value.
		Map<Long, AssgrpVO> assgrpVOMap = AssgrpService.loadWithoutCache(assgrpIds.toArray(new Long[] {}));
		Map<Long, Map<String, Object>> assgrpValMap = new HashMap<>();
		assgrpVOMap.forEach((k, v) -> {
			assgrpValMap.put(k, AssgrpService.fromJsonStr(v.getValue()));
		});
		// Values are grouped per dimension across all groups, so each referenced entity is asked
		// for numbers only once.
		Map<String, Set<Object>> flexToValIdMap = assgrpValMap.values().stream().flatMap(map -> map.entrySet().stream()).collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toSet())));
		Map<String, FlexProperty> flexToPropertyMap = FlexUtils.batchGetFlexProperty(flexToValIdMap.keySet().toArray(new String[0]));
		IBaseDataService service = GLServiceFactory.getService(IBaseDataService.class);
		Table<String, Object, Object> valIdToNumTable = HashBasedTable.create();
		flexToValIdMap.forEach((flexField, valIds) -> {
			FlexProperty flexProperty = flexToPropertyMap.get(flexField);
			Map<Object, Object> valIdToNumMap = new HashMap<>(8);
			// Referenced dimensions look up numbers by id and need Long values, or the cast throws
			// ClassCastException; manual text and unknown dimensions map each value to itself.
			if (Objects.nonNull(flexProperty) && !"3".equals(flexProperty.getValueType())) {
				Set<Long> ids = new HashSet<>(8);
				valIds.forEach(id -> {
					ids.add((Long) id);
				});
				valIdToNumMap.putAll(service.batchGetNumberById(flexProperty.getValueSource(), ids));
			} else {
				valIds.forEach(id -> {
					valIdToNumMap.put(id, id);
				});
			}
			// Both branches put the pairs into the row for flexField, so the table ends up keyed
			// by flexField, then value id, giving the display value.
			if (valIdToNumTable.containsColumn(flexField)) {
				valIdToNumTable.row(flexField).putAll(valIdToNumMap);
			} else {
				valIdToNumMap.forEach((k, v) -> {
					valIdToNumTable.put(flexField, k, v);
				});
			}
		});
		// A dimension is left out of a group's result when its property is unknown, its value is
		// null or no number was found; a group with nothing left gets no entry at all.
		assgrpValMap.forEach((k, v) -> {
			v.forEach((key, value) -> {
				boolean manualAssist = false;
				FlexProperty flexProperty = flexToPropertyMap.get(key);
				if (Objects.isNull(flexProperty)) {
					return;
				}
				String assistName = flexProperty.getName().getLocaleValue();
				if ("3".equals(flexProperty.getValueType())) {
					manualAssist = true;
				}
				if (Objects.isNull(value)) {
					return;
				}
				Object val = valIdToNumTable.get(key, value);
				if (Objects.isNull(val)) {
					return;
				}
				// Manual text values go in directly under the localized name, and referenced ones
				// as a map holding number. For example, group 100 with value 5 whose number is A01
				// gives 100 -> {name -> {number -> A01}}. Two dimensions with the same localized
				// name overwrite each other.
				if (manualAssist) {
					result.computeIfAbsent(k, k1 -> new HashMap<>()).put(assistName, val);
				} else {
					Map<String, String> valMap = new HashMap<>();
					valMap.put("number", (String) val);
					result.computeIfAbsent(k, k1 -> new HashMap<>()).put(assistName, valMap);
				}
			});
		});
		return result;
	}

}
