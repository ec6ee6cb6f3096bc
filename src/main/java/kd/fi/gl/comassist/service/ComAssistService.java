/*
 * Builds query filters and rewrites list, filter-column and selector metadata for common assist
 * fields, whose target base data entity is given at runtime by a value source. Most operations
 * come in two parallel overloads, one taking CommonAssist and one taking CommonAssistProperty,
 * with the same steps. Filter columns call generateQFilterWithDataPerm when their filter is set.
 * That method joins the per-thread cached permission rule from getDataPermFilter with
 * assistant-data, base-data and leaf filters. The metadata methods point properties at the value
 * source entity and store a prebuilt filter under F7_FILTER, which the shared F7Listener adds to
 * the selector's query when it opens.
 */
package kd.fi.gl.comassist.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import kd.bos.algo.DataSet;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.ext.fi.util.StringUtils;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ControlContext;
import kd.bos.list.IListColumn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.AssistantDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.bd.business.service.comassist.CommonAssistField;
import kd.fi.bd.business.vo.comassist.CommonAssistProperty;
import kd.fi.bd.logger.ExtLogFactory;
import kd.fi.bd.model.schema.basedata.AssistantDataDetailSchema;
import kd.fi.bd.util.OrgFilterUtils;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.enums.ControlVisible;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.ContextUtil;
import kd.fi.gl.util.PermissonType;

public class ComAssistService {
	/**
	 * Shared logger; the data-permission filter methods log the filter list after each stage so
	 * the combined filter can be traced.
	 */
	private static final Log LOG = ExtLogFactory.getLog(ComAssistService.class);
	/**
	 * Field key checked by generateQFilter; the data-permission methods use the same literal
	 * directly.
	 */
	private static final String ISLEAF = "isleaf";
	/**
	 * Custom-property key under which modifyCommonAssistProp stores a prebuilt QFilter and from
	 * which F7Listener reads it back.
	 */
	public final static String F7_FILTER = "f7filter";

	public static CommonFilterColumn mapToCommonFilterColumn(CommonAssist commonAssist,
			MainEntityType entityType,
			ListView view,
			ControlContext controlContext) {
		// The column filters on "<key>.name" and allows several values to be picked at once.
		CommonBaseDataFilterColumn filterColumn = new CommonBaseDataFilterColumn();
		filterColumn.setCaption(commonAssist.getLocaleName());
		filterColumn.setEntityType(entityType);
		filterColumn.setFieldName(commonAssist.key + ".name");
		filterColumn.setView(view);
		filterColumn.setContext(controlContext);
		filterColumn.setMulti(true);
		// The listener runs when the column's filter is set, not now. It reads the org ids that
		// the list page stored as a JSON array under "alluseorg" in its page cache. It then adds
		// each data-permission filter as a custom filter.
		filterColumn.addSetFilterListeners(evt -> {
			IFormView listView = ((CommonBaseDataFilterColumn) evt.getSource()).getView();
			List<Long> allUseOrg = JSON.parseArray(listView.getPageCache().get("alluseorg"), Long.class);
			generateQFilterWithDataPerm(commonAssist, allUseOrg).forEach(evt::addCustomQFilter);
		});
		// Runs last, after the entity type, field name, view and context above are set.
		filterColumn.initProperties();
		return filterColumn;
	}


	/**
	 * Same as the CommonAssist overload, but the caption and value source come from the field's
	 * CommonAssistProperty.
	 */
	public static CommonFilterColumn mapToCommonFilterColumn(CommonAssistField field,
			MainEntityType entityType,
			ListView view,
			ControlContext controlContext) {
		CommonBaseDataFilterColumn filterColumn = new CommonBaseDataFilterColumn();
		filterColumn.setCaption(new LocaleString(field.getProperty().getName()));
		filterColumn.setEntityType(entityType);
		filterColumn.setFieldName(field.getKey() + ".name");
		filterColumn.setView(view);
		filterColumn.setContext(controlContext);
		filterColumn.setMulti(true);
		filterColumn.addSetFilterListeners(evt -> {
			IFormView listView = ((CommonBaseDataFilterColumn) evt.getSource()).getView();
			List<Long> allUseOrg = JSON.parseArray(listView.getPageCache().get("alluseorg"), Long.class);
			generateQFilterWithDataPerm(field.getProperty(), allUseOrg).forEach(evt::addCustomQFilter);
		});
		filterColumn.initProperties();
		return filterColumn;
	}


	/**
	 * Builds the filters in a fixed order: the permission rule if one exists, then the assistant
	 * group and assistant-data filters for assistant sources, then the base-data filter for
	 * permOrgs, then a leaf filter. For example, an assistant source whose entity has a stored
	 * isleaf field yields five filters: permission, group, assistant data, base data and isleaf =
	 * 1.
	 */
	public static List<QFilter> generateQFilterWithDataPerm(CommonAssist commonAssist, List<Long> permOrgs) {
		LOG.info("commonAssist: " + commonAssist.valueSource + "; permOrgs: " + permOrgs);
		List<QFilter> res = new LinkedList<>();
		// Loaded only to check whether the entity has a stored isleaf field.
		MainEntityType mainType = MetadataServiceHelper.getDataEntityType(commonAssist.valueSource);
		getDataPermFilter(commonAssist, permOrgs).ifPresent(res::add);
		LOG.info("generateQFilterWithDataPerm getDataPermFilter: " + res + "; commonAssist: " + commonAssist.valueSource + "; permOrgs: " + permOrgs);
		if (commonAssist.isAssistantSource()) {
			res.add(AssistantDataDetailSchema.INSTANCE.group.toFilter(commonAssist.assistType));
			res.add(AssistantDataServiceHelper.getAssistantDataFilter(commonAssist.assistType, permOrgs));
		}
		res.add(BaseDataServiceHelper.getBaseDataFilter(commonAssist.valueSource, permOrgs, true));
		LOG.info("generateQFilterWithDataPerm getBaseDataFilter: " + res + "; commonAssist: " + commonAssist.valueSource + "; permOrgs: " + permOrgs);
		// Org entities get the filter from OrgFilterUtils.getOrgFilterByEntityId instead of a
		// plain isleaf = 1 condition.
		if (isExistDataBaseField(mainType, "isleaf")) {
			switch (commonAssist.valueSource) {
				case "bos_org":
				case "bos_adminorg":
					res.add(OrgFilterUtils.getOrgFilterByEntityId(commonAssist.valueSource, Boolean.TRUE));
					LOG.info("generateQFilterWithDataPerm getOrgFilterByEntityId: " + res + "; commonAssist: " + commonAssist.valueSource + "; permOrgs: " + permOrgs);
					break;
				default:
					res.add(new QFilter("isleaf", "=", "1"));
					break;
			}
		}
		LOG.info("generateQFilterWithDataPerm switch process: " + res + "; commonAssist: " + commonAssist.valueSource + "; permOrgs: " + permOrgs);
		return res;
	}


	/**
	 * Mirrors the CommonAssist overload step for step, reading the value source and assistant type
	 * through getters.
	 */
	public static List<QFilter> generateQFilterWithDataPerm(CommonAssistProperty commonAssistProperty, List<Long> permOrgs) {
		LOG.info("commonAssist: " + commonAssistProperty.getValueSource() + "; permOrgs: " + permOrgs);
		List<QFilter> res = new LinkedList<>();
		MainEntityType mainType = MetadataServiceHelper.getDataEntityType(commonAssistProperty.getValueSource());
		getDataPermFilter(commonAssistProperty, permOrgs).ifPresent(res::add);
		LOG.info("generateQFilterWithDataPerm getDataPermFilter: " + res + "; commonAssist: " + commonAssistProperty.getValueSource() + "; permOrgs: " + permOrgs);
		if (commonAssistProperty.isAssistantSource()) {
			res.add(AssistantDataDetailSchema.INSTANCE.group.toFilter(commonAssistProperty.getAssistantType()));
			res.add(AssistantDataServiceHelper.getAssistantDataFilter(commonAssistProperty.getAssistantType(), permOrgs));
		}
		res.add(BaseDataServiceHelper.getBaseDataFilter(commonAssistProperty.getValueSource(), permOrgs, true));
		LOG.info("generateQFilterWithDataPerm getBaseDataFilter: " + res + "; commonAssist: " + commonAssistProperty.getValueSource() + "; permOrgs: " + permOrgs);
		if (isExistDataBaseField(mainType, "isleaf")) {
			switch (commonAssistProperty.getValueSource()) {
				case "bos_org":
				case "bos_adminorg":
					res.add(OrgFilterUtils.getOrgFilterByEntityId(commonAssistProperty.getValueSource(), Boolean.TRUE));
					LOG.info("generateQFilterWithDataPerm getOrgFilterByEntityId: " + res + "; commonAssist: " + commonAssistProperty.getValueSource() + "; permOrgs: " + permOrgs);
					break;
				default:
					res.add(new QFilter("isleaf", "=", "1"));
					break;
			}
		}
		LOG.info("generateQFilterWithDataPerm switch process: " + res + "; commonAssist: " + commonAssistProperty.getValueSource() + "; permOrgs: " + permOrgs);
		return res;
	}

	/**
	 * True only when the field exists and has a non-empty alias. A field defined on the entity
	 * without an alias counts as absent, so no isleaf filter is added for it.
	 */
	private static boolean isExistDataBaseField(MainEntityType mainType, String fieldName) {
		return mainType.getAllFields().containsKey(fieldName) && StringUtils.isNotEmpty(mainType.getAllFields().get(fieldName).getAlias());
	}



	/**
	 * 获取数据权限过滤条件（getDataRuleWithoutDim），按线程缓存
	 */
	public static Optional<QFilter> getDataPermFilter(CommonAssist commonAssist, List<Long> permOrgs) {
		// The cache key holds the value source and permOrgs.toString(). So [1, 2] and [2, 1] are
		// separate entries, and an empty result is cached as Optional.empty. The
		// CommonAssistProperty overload builds the same key, so both overloads share one entry per
		// value source and org list.
		return ThreadCache.get("CommonAssistTable#permFilters#" + commonAssist.valueSource + ":" + permOrgs.toString(), () -> {
			// 多个组织时取其权限上级组织
			List<Long> orgs = permOrgs.size() <= 1 ? permOrgs : Collections.singletonList(CommonAssistUtil.getPermParentOrg(permOrgs));
			PermissionService service = ServiceFactory.getService(PermissionService.class);
			// Asks for the VIEW permission rule of the current user on the value source entity,
			// using the app id from that entity's metadata. A null rule becomes Optional.empty.
			QFilter permFilter = service
					.getDataRuleWithoutDim(ContextUtil.getUserId(), EntityMetadataCache.getDataEntityType(commonAssist.valueSource)
									.getAppId(),
							commonAssist.valueSource,
							PermissonType.VIEW.getPermId(),
							orgs);
			return Optional.ofNullable(permFilter);
		});
	}

	/**
	 * 获取数据权限过滤条件（getDataRuleWithoutDim），按线程缓存
	 */
	public static Optional<QFilter> getDataPermFilter(CommonAssistProperty commonAssistProperty, List<Long> permOrgs) {
		// Same cache key and logic as the CommonAssist overload. A call through either overload
		// fills the entry used by the other.
		return ThreadCache.get("CommonAssistTable#permFilters#" + commonAssistProperty.getValueSource() + ":" + permOrgs.toString(), () -> {
			// 多个组织时取其权限上级组织
			List<Long> orgs = permOrgs.size() <= 1 ? permOrgs : Collections.singletonList(CommonAssistUtil.getPermParentOrg(permOrgs));
			PermissionService service = ServiceFactory.getService(PermissionService.class);
			QFilter permFilter = service
					.getDataRuleWithoutDim(ContextUtil.getUserId(), EntityMetadataCache.getDataEntityType(commonAssistProperty.getValueSource())
									.getAppId(),
							commonAssistProperty.getValueSource(),
							PermissonType.VIEW.getPermId(),
							orgs);
			return Optional.ofNullable(permFilter);
		});
	}

	/**
	 * Returns the ids the user may view, or Optional.empty when no permission rule exists. The
	 * cache key leaves out pkField, so the id and master-id lists are cached together and the
	 * choice between them is made after the cache lookup.
	 */
	public static Optional<List<Long>> getDataPermIds(CommonAssist commonAssist, List<Long> permOrgs, String pkField) {
		Optional<Tuple<List<Long>, List<Long>>> idAndMids =
				ThreadCache.get("CommonAssistTable#permids#" + commonAssist.valueSource + ":" + permOrgs.toString(), () -> {
					// The masterid column is queried only when the entity has that property.
					// Otherwise the tuple's second item is null.
					boolean hasMidProp = CommonAssistUtil.hasMasteridProp(commonAssist.valueSource);
					return getDataPermFilter(commonAssist, permOrgs).map(f -> {
						// Both lists start with 0L, so they are never empty and hold one entry
						// more than the rows read. For example, rows (10, 100) and (11, 100) give
						// ids [0, 10, 11] and mids [0, 100, 100].
						List<Long> ids = Lists.newArrayList(0L);
						List<Long> mids = Lists.newArrayList(0L);
						// Reads every row matching the permission filter; -1 sets no row limit.
						try (DataSet dataSet = QueryServiceHelper.queryDataSet("ComAssistTableService#getComAssistFilters",
								commonAssist.valueSource,
								hasMidProp ? "id, masterid" : "id",
								f.toArray(),
								null,
								-1
						)) {
							dataSet.forEachRemaining(row -> {
								ids.add(row.getLong(0));
								if (hasMidProp) {
									mids.add(row.getLong(1));
								}
							});
						}
						return hasMidProp ? new Tuple<List<Long>, List<Long>>(ids, mids) : new Tuple<List<Long>, List<Long>>(ids, null);
					});
				});
		// Master ids are returned only when pkField is not "id" and the entity has masterid. In
		// every other case the primary ids are returned. With the rows above and pkField
		// "masterid", the result is [0, 100, 100].
		return idAndMids
				.map(t -> (!pkField.equals("id")) && t.item2 != null ? t.item2 : t.item1);
	}

	/**
	 * Same as the CommonAssist overload and shares its cache key, so a result cached by either
	 * overload is reused by the other.
	 */
	public static Optional<List<Long>> getDataPermIds(CommonAssistProperty commonAssistProperty,
													  List<Long> permOrgs,
													  String pkField) {
		Optional<Tuple<List<Long>, List<Long>>> idAndMids =
				ThreadCache.get("CommonAssistTable#permids#" + commonAssistProperty.getValueSource() + ":" + permOrgs.toString(), () -> {
					boolean hasMidProp = CommonAssistUtil.hasMasteridProp(commonAssistProperty.getValueSource());
					return getDataPermFilter(commonAssistProperty, permOrgs).map(f -> {
						List<Long> ids = Lists.newArrayList(0L);
						List<Long> mids = Lists.newArrayList(0L);
						try (DataSet dataSet = QueryServiceHelper.queryDataSet("ComAssistTableService#getComAssistFilters",
								commonAssistProperty.getValueSource(),
								hasMidProp ? "id, masterid" : "id",
								f.toArray(),
								null,
								-1
						)) {
							dataSet.forEachRemaining(row -> {
								ids.add(row.getLong(0));
								if (hasMidProp) {
									mids.add(row.getLong(1));
								}
							});
						}
						return hasMidProp ? new Tuple<List<Long>, List<Long>>(ids, mids) : new Tuple<List<Long>, List<Long>>(ids, null);
					});
				});
		return idAndMids
				.map(t -> (!pkField.equals("id")) && t.item2 != null ? t.item2 : t.item1);
	}

	/**
	 * Builds the same filters as generateQFilterWithDataPerm, without the logging. The difference
	 * is that when no permission rule exists it returns an empty list at once, with no base-data
	 * or leaf filters.
	 */
	public static List<QFilter> generateBackQueryQFilter(CommonAssist commonAssist, List<Long> permOrgs) {
		List<QFilter> res = new LinkedList<>();
		MainEntityType mainType = MetadataServiceHelper.getDataEntityType(commonAssist.valueSource);
		getDataPermFilter(commonAssist, permOrgs).ifPresent(res::add);
		if (res.isEmpty()) {
			return res;
		}
		if (commonAssist.isAssistantSource()) {
			res.add(AssistantDataDetailSchema.INSTANCE.group.toFilter(commonAssist.assistType));
			res.add(AssistantDataServiceHelper.getAssistantDataFilter(commonAssist.assistType, permOrgs));
		}
		res.add(BaseDataServiceHelper.getBaseDataFilter(commonAssist.valueSource, permOrgs, true));
		if (isExistDataBaseField(mainType, "isleaf")) {
			switch (commonAssist.valueSource) {
				case "bos_org":
				case "bos_adminorg":
					res.add(OrgFilterUtils.getOrgFilterByEntityId(commonAssist.valueSource, Boolean.TRUE));
					break;
				default:
					res.add(new QFilter("isleaf", "=", "1"));
					break;
			}
		}
		return res;
	}

	/**
	 * The entity name and visibility are set before the clone is tried, so they stay changed even
	 * if cloning fails.
	 */
	public static void modifyListField(CommonAssistProperty commonAssistProperty,
									   ListField field) {
		field.setEntityName(commonAssistProperty.getValueSource());
		field.setVisible(true);
		try {
			// Works on a clone of the source property and then swaps it in, instead of editing the
			// property the field already holds.
			DynamicProperty newSrcProp = (DynamicProperty) field.getSrcFieldProp().clone();
			modifyCommonAssistProp(commonAssistProperty, newSrcProp);
			field.setSrcFieldProp(newSrcProp);
		} catch (CloneNotSupportedException e) {
			// On failure the field keeps its original source property and the error is only
			// logged.
			LogFactory.getLog(ComAssistService.class).error("clone failed.", e);
		}
	}

	public static void modifyCommonAssistField(CommonAssist commonAssist, BasedataEdit comAssistEdit) {
		comAssistEdit.setCaption(commonAssist.getLocaleName());
	}

	/**
	 * Relabels the column with the assist's name and makes it visible.
	 */
	public static void modifyListColumn(CommonAssist commonAssist, IListColumn column) {
		column.setCaption(commonAssist.getLocaleName());
		column.setVisible(ControlVisible.show.value);
	}

	public static void modifyListColumn(CommonAssistProperty commonAssistProperty, IListColumn column) {
		column.setCaption(new LocaleString(commonAssistProperty.getName()));
		column.setVisible(ControlVisible.show.value);
	}

	/**
	 * Points a single or multi base data property at the value source entity and attaches a
	 * selector filter.
	 */
	public static void modifyCommonAssistProp(CommonAssist commonAssist,
											  IDataEntityProperty property) {
		if (property instanceof BasedataProp) {
			BasedataProp basedataProp = (BasedataProp) property;
			basedataProp.setDisplayName(commonAssist.getLocaleName());
			basedataProp.setComplexType(EntityMetadataCache.getDataEntityType(commonAssist.valueSource));
			basedataProp.setBaseEntityId(commonAssist.valueSource);
			// The inner "fbasedataid" item of a multi-value property gets no filter of its own.
			// Its enclosing MulBasedataProp holds the filter instead.
			if (!"fbasedataid".equals(basedataProp.getName())) {
				basedataProp.setCustomProperty(F7_FILTER, generateQFilter(commonAssist, basedataProp.getComplexType()));
			}
		} else if (property instanceof MulBasedataProp) {
			MulBasedataProp mulBasedataProp = (MulBasedataProp) property;
			mulBasedataProp.setDisplayName(commonAssist.getLocaleName());
			mulBasedataProp.setBaseEntityId(commonAssist.valueSource);

			// Assumes the item type has a BasedataProp named "fbasedataid". The recursive call
			// retypes that item, and its complex type then builds the filter stored on the outer
			// property.
			BasedataProp comAssistProp = (BasedataProp) mulBasedataProp.getItemType().getProperties()
					.get("fbasedataid");
			modifyCommonAssistProp(commonAssist, comAssistProp);
			mulBasedataProp.setCustomProperty(F7_FILTER, generateQFilter(commonAssist, comAssistProp.getComplexType()));
		}
	}

	/**
	 * Same as the CommonAssist overload. It always passes 0L as the org, so no org-specific
	 * assistant-data filter is added.
	 */
	public static void modifyCommonAssistProp(CommonAssistProperty commonAssistProperty,
											  IDataEntityProperty property) {
		if (property instanceof BasedataProp) {
			BasedataProp basedataProp = (BasedataProp) property;
			basedataProp.setDisplayName(new LocaleString(commonAssistProperty.getName()));
			basedataProp.setComplexType(EntityMetadataCache.getDataEntityType(commonAssistProperty.getValueSource()));
			basedataProp.setBaseEntityId(commonAssistProperty.getValueSource());
			if (!"fbasedataid".equals(basedataProp.getName())) {
				basedataProp.setCustomProperty(F7_FILTER,
						generateQFilter(commonAssistProperty, basedataProp.getComplexType(), 0L));
			}
		} else if (property instanceof MulBasedataProp) {
			MulBasedataProp mulBasedataProp = (MulBasedataProp) property;
			mulBasedataProp.setDisplayName(new LocaleString(commonAssistProperty.getName()));
			mulBasedataProp.setBaseEntityId(commonAssistProperty.getValueSource());

			BasedataProp comAssistProp = (BasedataProp) mulBasedataProp.getItemType().getProperties()
					.get("fbasedataid");
			modifyCommonAssistProp(commonAssistProperty, comAssistProp);
			mulBasedataProp.setCustomProperty(F7_FILTER,
					generateQFilter(commonAssistProperty, comAssistProp.getComplexType(), 0L));
		}
	}

	/**
	 * Uses 0L as the org, which skips the org-scoped assistant-data filter.
	 */
	public static QFilter generateQFilter(CommonAssist commonAssist, IDataEntityType complexType) {
		return generateQFilter(commonAssist, complexType, 0L);
	}

	/**
	 * An orgId that is null or 0 adds only the assistant group condition for assistant sources.
	 * Any other value also adds the assistant-data filter for that org.
	 */
	public static QFilter generateQFilter(CommonAssist commonAssist, IDataEntityType complexType, Long orgId) {
		QFilterBuilder qFilterBuilder = new QFilterBuilder();
		if (commonAssist.isAssistantSource()) {
			qFilterBuilder.add(AssistantDataDetailSchema.INSTANCE.group.toFilter(commonAssist.assistType));
			if (orgId != null && !orgId.equals(0L)) {
				qFilterBuilder.add(AssistantDataServiceHelper.getAssistantDataFilter(commonAssist.assistType, orgId));
			}
		}
		switch (commonAssist.valueSource) {
			case "bos_org":
			case "bos_adminorg":
				qFilterBuilder.add(OrgFilterUtils.getOrgFilterByEntityId(commonAssist.valueSource, true));
				break;
			default:
				// Assumes complexType is a BasedataEntityType. The leaf condition is added only
				// when the entity defines isleaf.
				if (((BasedataEntityType) complexType).findProperty(ISLEAF) != null) {
					qFilterBuilder.addEqual(ISLEAF, true);
				}
				break;
		}
		QFilter qFilter = qFilterBuilder.buildSingleFilter();
		// Never returns null. When no condition was added, the always-true filter "1=1" is used,
		// so callers can store and apply the result unchecked.
		return qFilter == null ? QFilter.of("1=1") : qFilter;
	}

	/**
	 * Same logic as the CommonAssist overload, reading the assist type and value source through
	 * getters.
	 */
	public static QFilter generateQFilter(CommonAssistProperty commonAssistProperty, IDataEntityType complexType, Long orgId) {
		QFilterBuilder qFilterBuilder = new QFilterBuilder();
		if (commonAssistProperty.isAssistantSource()) {
			qFilterBuilder.add(AssistantDataDetailSchema.INSTANCE.group.toFilter(commonAssistProperty.getAssistantType()));
			if (orgId != null && !orgId.equals(0L)) {
				qFilterBuilder.add(AssistantDataServiceHelper.getAssistantDataFilter(commonAssistProperty.getAssistantType(),
						orgId));
			}
		}
		switch (commonAssistProperty.getValueSource()) {
			case "bos_org":
			case "bos_adminorg":
				qFilterBuilder.add(OrgFilterUtils.getOrgFilterByEntityId(commonAssistProperty.getValueSource(), true));
				break;
			default:
				if (((BasedataEntityType) complexType).findProperty(ISLEAF) != null) {
					qFilterBuilder.addEqual(ISLEAF, true);
				}
				break;
		}
		QFilter qFilter = qFilterBuilder.buildSingleFilter();
		return qFilter == null ? QFilter.of("1=1") : qFilter;
	}


	/**
	 * A single shared listener for base data edits. The control's property must be a
	 * DynamicProperty. The filter that modifyCommonAssistProp stored is added to the selector
	 * query, and properties without one are left unfiltered.
	 */
	public static final BeforeF7SelectListener F7Listener = evt -> {
		final BasedataEdit control = (BasedataEdit) evt.getSource();
		DynamicProperty property = (DynamicProperty) control.getProperty();
		QFilter qFilter = (QFilter) property.getCustomProperty(F7_FILTER);
		if (qFilter != null) {
			evt.addCustomQFilter(qFilter);
		}
	};

}
