/*
 * Resolves a book's common assist (auxiliary accounting) items and turns them into query field
 * lists, report columns, filter values and hyperlink parameters for general-ledger forms and
 * reports. Most lookups go through ICommonAssistService or ComAssistTable, keyed either by
 * organization plus book type or, in the deprecated overloads, by account table id after
 * requireTableControl confirms that mode. The filter helpers read a list view in a fixed order:
 * client QFilters first, then the list's control filters, then the form's custom parameters, each
 * used only when the earlier source gave nothing. Results of the select-key helpers are cached per
 * thread in ThreadCache, keyed by form and book.
 */
package kd.fi.gl.util;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.cache.ThreadCache;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.IFormView;
import kd.bos.list.LinkQueryPkId;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.comassist.CommonAssistControlMode;
import kd.fi.bd.business.service.comassist.CommonAssistField;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.business.service.comassist.GroupOption;
import kd.fi.bd.business.vo.comassist.CommonAssistBook;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.vo.book.SimpleBookVO;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.comassist.service.ComAssistTableService;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.constant.FieldConfig;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class CommonAssistUtil {

	/**
	 * Currency and measure-unit field keys and amount-key suffixes used only by createColumn to
	 * link amount, price and quantity columns to their unit fields.
	 */
	private static final String CUR_FOR = "curfor";
	private static final String CUR_LOCAL = "currencylocalid";
	private static final String CUR_RPT = "currencyrptid";
	private static final String MEASURE_UNIT = "measureunit";
	private static final String FOR = "for";
	private static final String LOCAL = "local";
	private static final String RPT = "rpt";
	//只支持平衡表的款项
	public static final Set<String> ONLY_BALANCED_FILTER = ImmutableSet.of("gl_initcashflow", "gl_adjustexchangerate", "gl_transplprogram", "gl_autotrans", "gl_voucheramortacheme");


	/**
	 * 是否启用管理会计
	 */
	public static boolean isCommonAssistEnabled() {
		return BDGLServiceFactory.getService(ICommonAssistService.class).isCommonAssistEnabled();
	}

	/**
	 * Value sources come back in the order the service lists the book's assists, so position i
	 * matches the i-th configured assist.
	 */
	public static List<String> getComAssistValSource(long orgId, long bookTypeId) {
		List<CommonAssist> commonAssists = BDGLServiceFactory.getService(ICommonAssistService.class).getCommonAssists(orgId, bookTypeId);
		return commonAssists.stream().map(CommonAssist::getValueSource).collect(Collectors.toList());
	}

	/**
	 * Account-table overload: requireTableControl runs first, so this fails through the service
	 * when assists are not controlled per account table.
	 */
	@Deprecated
	public static List<String> getComAssistValSource(long acctTableId) {
		BDGLServiceFactory.getService(ICommonAssistService.class).requireTableControl(acctTableId);
		return ComAssistTable.get(acctTableId).getCommonAssists().stream()
				.map(commonAssist -> commonAssist.valueSource)
				.collect(Collectors.toList());
	}

	/**
	 * Unlike the overload above, only assists flagged as balanced are returned, via
	 * ComAssistTable.load.
	 */
	public static List<String> getBalanceComassistValueSource(long orgId, long bookTypeId) {
		return ComAssistTable.load(orgId, bookTypeId).getBalancedCommonAssists().stream().map(commonAssist -> commonAssist.valueSource).collect(Collectors.toList());
	}

	/**
	 * Yields the localized name of the assist whose value source equals entityId; an empty string
	 * means the book is not in the accounting system or no assist uses that source.
	 */
	public static String getComAssistEntityName(long orgId, long bookTypeId, String entityId) {
		AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
		// A missing book short-circuits before the service call, so getCommonAssists is never
		// asked for an unknown book.
		if (bookInfo == null) {
			return "";
		}
		List<CommonAssist> commonAssists = BDGLServiceFactory.getService(ICommonAssistService.class).getCommonAssists(orgId, bookTypeId);
		return commonAssists.stream()
				.filter(commonAssist -> entityId.equals(commonAssist.valueSource))
				.map(commonAssist -> commonAssist.getLocaleName().toString())
				.findFirst().orElse("");

	}

	@Deprecated
	public static String getComAssistEntityName(long accountTableId, String entityId) {
		BDGLServiceFactory.getService(ICommonAssistService.class).requireTableControl(accountTableId);
		return ComAssistTable.get(accountTableId).getCommonAssists().stream()
				.filter(commonAssist -> entityId.equals(commonAssist.valueSource))
				.map(commonAssist -> commonAssist.getLocaleName().toString())
				.findFirst().orElse("");
	}

	/**
	 * Returns true when the entity's masterid property is mapped to a stored column, which is what
	 * a non-null alias indicates here.
	 */
	public static boolean hasMasteridProp(String entityId) {
		// This assistant-data entity is answered directly without loading its metadata.
		if ("bos_assistantdata_detail".equals(entityId)) {
			return true;
		} else {
			MainEntityType type = MetadataServiceHelper.getDataEntityType(entityId);
			DynamicProperty masterid = type.getProperty("masterid");
			return Objects.nonNull(masterid) && Objects.nonNull(masterid.getAlias());
		}
	}

	/**
	 * Collects the distinct account tables of the books matching the given orgs and book types; an
	 * empty org list widens the search to every accounting org the current user may view for
	 * entityId.
	 */
	public static Set<Long> getAccountTableIds(Collection<Long> orgIds, Collection<Long> bookTypeIds, String entityId) {

		QFilterBuilder qFilterBuilder = new QFilterBuilder();
		if (CollectionUtils.isEmpty(orgIds)) {
			orgIds = AccSysUtil.getAcctOrgPkList(entityId, Boolean.FALSE, PermissonType.VIEW);
		}
		qFilterBuilder.addIn("org", orgIds);
		// Book types are optional: with none given, all book types of the chosen orgs count.
		if (CollectionUtils.isNotEmpty(bookTypeIds)) {
			qFilterBuilder.addIn("bookstype", bookTypeIds);
		}
		return QueryServiceHelper.query("gl_accountbook", "accounttable.id", qFilterBuilder.toArray(new QFilter[0])).stream()
				.map(dyn -> dyn.getLong("accounttable.id"))
				.collect(Collectors.toSet());
	}

	/**
	 * True when the book has at least one assist entry configured.
	 */
	public static boolean existCommonAssist(long orgId, long bookTypeId) {
		CommonAssistBook book = BDGLServiceFactory.getService(ICommonAssistService.class).getBook(orgId, bookTypeId);
		return CollectionUtils.isNotEmpty(book.getEntries());
	}

	@Deprecated
	public static boolean existCommonAssist(long accountTableId) {
		BDGLServiceFactory.getService(ICommonAssistService.class).requireTableControl(accountTableId);
		return ComAssistTable.get(accountTableId).existCommonAssists();
	}

	/**
	 * Tables are "the same" when the assist list of the table with the most assists contains every
	 * assist of each other table; tables with no assists are ignored.
	 */
	@Deprecated
	public static boolean isSameComAssistByTable(Collection<Long> accountTableIds) {
		BDGLServiceFactory.getService(ICommonAssistService.class).requireControlMode(CommonAssistControlMode.ACCOUNT_TABLE);
		// Null, empty or single-table input is trivially consistent and falls through to true.
		if (!CollectionUtils.isEmpty(accountTableIds) && accountTableIds.size() > 1) {

			List<ComAssistTable> comAssistTableList = accountTableIds.stream().map(ComAssistTable::get).filter(ComAssistTable::existCommonAssists).collect(Collectors.toList());
			// After dropping tables without assists, one remaining table cannot conflict with
			// anything.
			if (comAssistTableList.size() <= 1) {
				return true;
			}

			// Finds the index of the table with the largest assist list; on ties the earliest
			// index is kept because the comparison is strict.
			int maxComAssistCount = 0;
			int maxComAssistIndex = 0;
			for (int i = 0; i < comAssistTableList.size(); i++) {
				if (maxComAssistCount == 0) {
					maxComAssistCount = comAssistTableList.get(i).getCommonAssists().size();
				} else {
					if (maxComAssistCount < comAssistTableList.get(i).getCommonAssists().size()) {
						maxComAssistCount = comAssistTableList.get(i).getCommonAssists().size();
						maxComAssistIndex = i;
					}
				}
			}

			ComAssistTable comAssistTable = comAssistTableList.get(maxComAssistIndex);
			List<CommonAssist> commonAssistList = comAssistTable.getCommonAssists();
			// Example: lists {A,B} and {A} pass since {A,B} contains {A}; lists {A,B} and {C} fail
			// on the second table.
			for (ComAssistTable assistTable : comAssistTableList) {
				if (!commonAssistList.containsAll(assistTable.getCommonAssists())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Both sets must be non-empty for a real check; the books are treated as consistent when the
	 * service can build one COMMON group spanning all of them, and an empty Optional means it
	 * cannot.
	 */
	public static boolean isSameCommonAssist(Set<Long> orgIds, Set<Long> bookTypeIds) {
		if (!CollectionUtils.isEmpty(orgIds) && !CollectionUtils.isEmpty(bookTypeIds)) {
			Optional<CommonAssistGroup> group = BDGLServiceFactory.getService(ICommonAssistService.class).getMaximalGroup(orgIds, bookTypeIds, GroupOption.COMMON);
			return group.isPresent();
		} else {
			return true;
		}
	}

	/**
	 * Checks that one table's assist set is a superset of all others by comparing the running
	 * union with the largest single list.
	 */
	public static boolean isSameCommonAssist(ComAssistTable... comAssistTables) {
		if (comAssistTables.length <= 1) {
			return true;
		}
		// The union grows with each table; if it ever exceeds the largest list size seen so far,
		// some table holds an assist missing from the biggest one.
		final Set<CommonAssist> assists = new HashSet<>(2);
		int maxSize = -1;
		for (ComAssistTable commonAssistTable : comAssistTables) {
			final List<CommonAssist> commonAssists = commonAssistTable.getCommonAssists();
			assists.addAll(commonAssists);
			maxSize = Math.max(commonAssists.size(), maxSize);
			// Example: {A,B} then {C} gives a union of 3 against a maximum of 2, so the loop stops
			// early with false.
			if (assists.size() > maxSize) {
				return false;
			}
		}
		// Example: {A,B} then {A} ends with union size 2 equal to the maximum 2, so the result is
		// true.
		return assists.size() == maxSize;
	}

	/**
	 * Builds the assist field key by plain concatenation, e.g. index 3 gives "comassist3".
	 */
	@SdkDeprecated
	public static String getComassistField(int index) {
		return "comassist" + (index);

	}

	/**
	 * Adds the id suffix used for base-data id columns, e.g. "comassist1" becomes "comassist1id".
	 */
	public static String comassistFieldAppendId(String comAssistField) {
		return comAssistField + "id";
	}

	/**
	 * Returns the given fields comma-joined, followed by the key of every reciprocal assist of the
	 * account table, with the id suffix when idSufffix is set; nothing is appended when common
	 * assist is disabled.
	 */
	@Deprecated
	public static String appendComAssistField(boolean idSufffix, long accountTableId, String... fields) {
		BDGLServiceFactory.getService(ICommonAssistService.class).requireTableControl(accountTableId);
		StringBuilder strFields = new StringBuilder(String.join(",", fields));
		if (isCommonAssistEnabled()) {
			List<CommonAssist> rcpCommonAssists = ComAssistTable.get(accountTableId).getRcpCommonAssists();
			for (CommonAssist rcpCommonAssist : rcpCommonAssists) {
				strFields.append(",");
				if (idSufffix) {
					strFields.append(comassistFieldAppendId(rcpCommonAssist.getKey()));
				} else {
					strFields.append(rcpCommonAssist.getKey());
				}
			}
		}
		return strFields.toString();
	}

	/**
	 * Same output as the account-table overload but resolves reciprocal assists from the org and
	 * book type, so no control-mode check is made.
	 */
	public static String appendRcpComAssistField(boolean idSufffix, long orgId, long bookTypeId, String... fields) {
		StringBuilder strFields = new StringBuilder(String.join(",", fields));
		if (isCommonAssistEnabled()) {
			List<CommonAssist> rcpCommonAssists = ComAssistTable.load(orgId, bookTypeId).getRcpCommonAssists();
			for (CommonAssist rcpCommonAssist : rcpCommonAssists) {
				strFields.append(",");
				if (idSufffix) {
					strFields.append(comassistFieldAppendId(rcpCommonAssist.getKey()));
				} else {
					strFields.append(rcpCommonAssist.getKey());
				}
			}
		}
		return strFields.toString();
	}

	/**
	 * Uses the RECIPROCAL maximal group across all given orgs for one book type, and only appends
	 * a key that the data set already has in dsFields, so the select list never names a missing
	 * column.
	 */
	public static String appendRcpComAssistField(boolean idSufffix, List<Long> orgIds, long bookTypeId, Set<String> dsFields, String... fields) {
		Optional<CommonAssistGroup> commonAssistGroupOptional = BDGLServiceFactory.getService(ICommonAssistService.class).getMaximalGroup(orgIds, Collections.singleton(bookTypeId), GroupOption.RECIPROCAL);
		StringBuilder strFields = new StringBuilder(String.join(",", fields));
		if (isCommonAssistEnabled() && commonAssistGroupOptional.isPresent()) {
			CommonAssistGroup commonAssistGroup = commonAssistGroupOptional.get();
			for (CommonAssistField commonAssistField : commonAssistGroup.getFields()) {
				String key = idSufffix ? comassistFieldAppendId(commonAssistField.getKey()) : commonAssistField.getKey();
				// Example: with idSufffix set and dsFields {"comassist1id"}, key "comassist1id" is
				// appended while "comassist2id" is skipped.
				if (dsFields.contains(key)) {
					strFields.append(",").append(key);
				}
			}
		}
		return strFields.toString();
	}

	/**
	 * 拼接所有辅助核算项字段
	 */
	public static String appendMaxComAssistField(String fields) {
		// Appends every assist key known to ComAssistTable after the given fields; when no keys
		// exist the input string is returned unchanged.
		String allCommonAssistKeys = String.join(", ", ComAssistTable.getMaxCommonAssistKeys());
		if (!allCommonAssistKeys.isEmpty()) {
			fields += ", " + allCommonAssistKeys;
		}
		return fields;
	}

	/**
	 * Reciprocal assists become base-data columns keyed "<key>id" and placed ahead of the given
	 * columns, captioned with the assist's localized name.
	 */
	@Deprecated
	public static List<AbstractReportColumn> reportColumnsAppendComAssist(long accountTableId, List<AbstractReportColumn> column) {
		BDGLServiceFactory.getService(ICommonAssistService.class).requireTableControl(accountTableId);
		List<AbstractReportColumn> orderColumn = new ArrayList<>(8);
		List<CommonAssist> rcpCommonAssists = ComAssistTable.get(accountTableId).getRcpCommonAssists();
		for (CommonAssist rcpCommonAssist : rcpCommonAssists) {
			String fieldKey = CommonAssistUtil.comassistFieldAppendId(rcpCommonAssist.getKey());
			ReportColumn comAssist = ReportColumn.createBaseDataColumn(fieldKey, rcpCommonAssist.getValueSource());
			comAssist.setCaption(rcpCommonAssist.getLocaleName());
			orderColumn.add(comAssist);
		}
		orderColumn.addAll(column);
		return orderColumn;
	}

	/**
	 * When the book has no assist table the original list instance is returned as is; otherwise a
	 * new list is built with assist columns first.
	 */
	public static List<AbstractReportColumn> reportColumnsAppendComAssist(long orgId, long bookTypeId, List<AbstractReportColumn> column) {
		Optional<ComAssistTable> comAssistTableOptional = ComAssistTable.get(orgId, bookTypeId);
		if (comAssistTableOptional.isPresent()) {
			List<AbstractReportColumn> orderColumn = new ArrayList<>(8);
			List<CommonAssist> rcpCommonAssists = comAssistTableOptional.get().getRcpCommonAssists();
			for (CommonAssist rcpCommonAssist : rcpCommonAssists) {
				String fieldKey = CommonAssistUtil.comassistFieldAppendId(rcpCommonAssist.getKey());
				ReportColumn comAssist = ReportColumn.createBaseDataColumn(fieldKey, rcpCommonAssist.getValueSource());
				comAssist.setCaption(rcpCommonAssist.getLocaleName());
				orderColumn.add(comAssist);
			}
			orderColumn.addAll(column);
			return orderColumn;
		} else {
			return column;
		}
	}

	/**
	 * Lists every property whose name starts with "comassist", at any entry depth, as select keys;
	 * the joined string is cached per thread per form id so metadata is walked once per thread.
	 */
	public static String getAllSelectKeys(String formId) {

		return ThreadCache.get(String.format("CommonAssistUtil#getAllSelectKeys#%s", formId), () -> EntityMetadataCache.getDataEntityType(formId).getAllFields().values().stream()
				.filter(property -> property.getName().startsWith("comassist"))
				.map(property -> getFullPathName(property, true))
				.collect(Collectors.joining(",")));
	}

	/**
	 * Cached per thread per form and account table; the control check runs inside the loader, so a
	 * cache hit skips it.
	 */
	@Deprecated
	public static String getAccheckKeys(String formId, long accountTableId) {

		// Only properties that are both named like assist fields and belong to an assist flagged
		// accheck are selected, each rendered with getFullPathName.
		return ThreadCache.get(String.format("CommonAssistUtil#getAccheckKeys#%1$s#%2$s", formId, accountTableId), () -> {
			BDGLServiceFactory.getService(ICommonAssistService.class).requireTableControl(accountTableId);
			ComAssistTable comAssistTable = ComAssistTable.get(accountTableId);
			Set<String> comAssitKeys = comAssistTable.getCommonAssists().stream()
					.filter(x -> x.accheck)
					.map(x -> x.getKey())
					.collect(Collectors.toSet());
			return EntityMetadataCache.getDataEntityType(formId).getAllFields().values().stream()
					.filter(property -> property.getName().startsWith("comassist"))
					.filter(property -> comAssitKeys.contains(property.getName()))
					.map(property -> getFullPathName(property, true))
					.collect(Collectors.joining(","));
		});
	}

	/**
	 * Org and book-type variant: the thread cache key includes both ids, and ComAssistTable.load
	 * supplies the accheck assists.
	 */
	public static String getAccheckKeys(String formId, long orgId, long bookTypeId) {

		return ThreadCache.get(String.format("CommonAssistUtil#getAccheckKeys#%1$s#%2$s#%3$s", formId, orgId, bookTypeId), () -> {

			ComAssistTable comAssistTable = ComAssistTable.load(orgId, bookTypeId);
			Set<String> comAssitKeys = comAssistTable.getCommonAssists().stream()
					.filter(x -> x.accheck)
					.map(CommonAssist::getKey)
					.collect(Collectors.toSet());
			return EntityMetadataCache.getDataEntityType(formId).getAllFields().values().stream()
					.filter(property -> property.getName().startsWith("comassist"))
					.filter(property -> comAssitKeys.contains(property.getName()))
					.map(property -> getFullPathName(property, true))
					.collect(Collectors.joining(","));
		});
	}

	/**
	 * Builds a dotted path from the property up through its parent entry types, dropping the root
	 * entity name.
	 */
	private static String getFullPathName(IDataEntityProperty property, boolean alias) {
		Deque<String> splitName = new ArrayDeque<>();
		splitName.push(property.getName());
		IDataEntityType entityTypeIter = property.getParent();
		while (entityTypeIter != null) {
			splitName.push(entityTypeIter.getName());
			entityTypeIter = entityTypeIter.getParent();
		}
		// The root entity sits at the head of the deque because each parent is pushed in front, so
		// poll removes exactly it.
		splitName.poll(); // dispose entityName
		String fullPath = StringUtils.join(splitName, ".");
		// Example: comassist1 inside entry "entryentity" gives "entryentity.comassist1
		// comassist1", aliasing the nested path back to the bare name; a top-level property yields
		// just "comassist1".
		return alias && splitName.size() > 1 ? String.format("%s %s", fullPath, property.getName()) : fullPath;
	}

	/**
	 * Forms listed in ONLY_BALANCED_FILTER offer an assist as a filter only when it is balanced;
	 * every other form offers all assists.
	 */
	public static boolean showSpecifyFilter(CommonAssist commonAssist, String formId) {
		return !ONLY_BALANCED_FILTER.contains(formId) || commonAssist.isBalanced;
	}

	/**
	 * 加载引用对象
	 */
	public static void loadReference(Collection<DynamicObject> dynamicObjects) {
		// Nothing to load for null or empty input, which also keeps the next line from reading a
		// first element that is not there.
		if (CollectionUtils.isEmpty(dynamicObjects)) {
			return;
		}
		// The first object's entity type is used for the whole collection, so all objects are
		// expected to share one type.
		EntityType entityType = (EntityType) dynamicObjects.iterator().next().getDataEntityType();
		Tuple<String, String> orgAndBookTypeTuple = FieldConfig.getOrgAndBookTypeFieldKey(entityType.getName());
		IDataEntityProperty orgProp = entityType.findProperty(GLField.id_(orgAndBookTypeTuple.item1));
		IDataEntityProperty bookTypeProp = entityType.findProperty(GLField.id_(orgAndBookTypeTuple.item2));
		// Groups objects by their (org, book type) pair read from the entity's configured id
		// fields, so each book's assist table is applied only to its own rows.
		dynamicObjects.stream()
				.collect(Collectors.groupingBy(billDyn -> new SimpleBookVO((long) orgProp.getValueFast(billDyn), (long) bookTypeProp.getValueFast(billDyn))))
				.forEach((book, dynList) -> {
					ComAssistTable.get(book.getOrgId(), book.getBookTypeId())
							.ifPresent(x -> {
								// References are loaded against the entity type as modified for
								// that book's assists; books without an assist table are skipped
								// and their objects stay unloaded.
								BusinessDataReader.loadRefence(dynList.toArray(new DynamicObject[0]), ComAssistTableService.modifyEntityType(x, entityType));
							});

				});
	}

	/**
	 * 获取自定义过滤条件中的过滤值id
	 *
	 * @param view 视图
	 */
	public static List<Long> getCustomFilter(IFormView view, String filterKey, String entity) {
		// Only list views carry control filters, so other views yield an empty list.
		if (!(view instanceof ListView)) {
			return new ArrayList<>();
		}
		List<Long> filterIds = new ArrayList<>(4);
		ControlFilters c = ((ListView) view).getControlFilters();
		if (c != null) {
			Map<String, ControlFilter> filters = c.getFilters();
			for (Entry<String, ControlFilter> filterEntry : filters.entrySet()) {
				filterIds.addAll(getIdsInControlFilter(view, filterKey, entity, filterEntry.getValue()));
			}
		}
		// Custom form parameters are consulted only when no control filter produced an id.
		if (CollectionUtils.isEmpty(filterIds)) {
			filterIds.addAll(getCustomParamValue(filterKey, view));
		}
		return filterIds;
	}

	/**
	 * 从自定义过滤器 获取过滤值的id
	 *
	 * @param filterProp       过滤字段
	 * @param filterPropEntity 过滤字段对应实体
	 * @param controlFilter    自定义过滤器
	 */
	public static List<Long> getIdsInControlFilter(IFormView view, String filterProp, String filterPropEntity, ControlFilter controlFilter) {
		// Handles the two shapes a custom filter can take: ids given directly on "<prop>.id", or a
		// name or number condition that must be resolved to ids by querying filterPropEntity.
		List<Long> filterIds = new ArrayList<>(4);
		String fieldName = controlFilter.getFieldName();
		String compareType = controlFilter.getCompareType();
		List<Object> values = controlFilter.getValue();
		// Blank values are skipped; each remaining value is parsed from its string form as a long
		// id.
		if ((filterProp + ".id").equals(fieldName)) {
			values.forEach(id -> {
				if (ObjectUtils.isNotEmpty(id)) {
					filterIds.add(Long.parseLong(id.toString()));
				}
			});
		} else if ((filterProp + ".name").equals(fieldName) || (filterProp + ".number").equals(fieldName)) {
			// The view is cast to ListView here, so this branch expects a list view; the filter is
			// first built against the list's own entity type.
			String entityId = ((ListView) view).getListModel().getEntityId();
			FilterBuilder filterBuilder = new FilterBuilder(EntityMetadataCache.getDataEntityType(entityId));
			String flexField = fieldName.split("\\.")[1];
			if (flexField.equals("name") || flexField.equals("number")) {
				filterBuilder.addFilterField(fieldName, compareType, "", "", values, "");
			}
			filterBuilder.buildFilter();

			if (CollectionUtils.isNotEmpty(filterBuilder.getQFilters())) {
				List<QFilter> qFilters = filterBuilder.getQFilters();

				qFilters.forEach(x -> {
					// Rewrites each built filter and its nested filters from list-relative paths
					// to paths on filterPropEntity, e.g. "org.number" becomes "number".
					x.__setProperty(convertPropertyToSubProp(x, filterProp));
					x.getNests(true).forEach(y -> {
						y.getFilter().__setProperty(convertPropertyToSubProp(y.getFilter(), filterProp));
					});
				});
				// Ids of the matching rows of filterPropEntity are the result; no match leaves the
				// list empty.
				DynamicObjectCollection orgDyns = QueryServiceHelper.query(filterPropEntity, "id", qFilters.toArray(new QFilter[0]));
				if (CollectionUtils.isNotEmpty(orgDyns)) {
					for (DynamicObject orgDyn : orgDyns) {
						filterIds.add(orgDyn.getLong("id"));
					}
				}
			}
		}
		return filterIds;
	}

	/**
	 * 从自定义过滤器获取辅助核算项类别id
	 *
	 * @param comAssistTypeFilterColumn 自定义过滤项属性
	 * @param controlFiltersMap         自定义过滤内容map
	 */
	public static String getGroupIdInControlFilter(CommonFilterColumn comAssistTypeFilterColumn,
												   Map<String, ControlFilter> controlFiltersMap) {

		// An explicit "commonassisttype" control filter wins; only its first value is taken.
		for (Entry<String, ControlFilter> controlFiltersEntry : controlFiltersMap.entrySet()) {
			if ("commonassisttype".equals(controlFiltersEntry.getKey())) {
				List<Object> values = controlFiltersEntry.getValue().getValue();
				if (CollectionUtils.isNotEmpty(values)) {
					return values.get(0).toString();
				}
			}
		}

		List<Object> defaultValues = comAssistTypeFilterColumn.getDefaultValues();
		if (CollectionUtils.isNotEmpty(defaultValues)) {
			return defaultValues.get(0).toString();
		}
		// The literal "empty" is returned when neither the filter nor the column default gives a
		// group id.
		return "empty";
	}

	/**
	 * Strips the leading "<mainProp>." from a filter property: "org" itself maps to "id" and
	 * "org.number" maps to "number"; a property with no dot is returned whole because indexOf
	 * gives -1.
	 */
	static String convertPropertyToSubProp(QFilter filter, String mainProp) {
		String property = filter.getProperty();
		if (property.equalsIgnoreCase(mainProp)) {
			return "id";
		}
		return property.substring(property.indexOf(".") + 1);
	}

	/**
	 * 获取页面传递参数的值
	 *
	 * @param key  过滤字段
	 * @param view 视图
	 */
	public static Set<Long> getCustomParamValue(String key, IFormView view) {
		// Reads a parameter that may be a collection of ids, a single id, or a blank value
		// standing for the ids of a linked record.
		Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
		Set<Long> valueIdSet = new HashSet<>(8);
		if (customParams.get(key) != null) {
			// Every element is parsed from its string form, so a non-numeric element throws
			// NumberFormatException.
			if (customParams.get(key) instanceof Collection) {
				valueIdSet.addAll(((Collection<?>) customParams.get(key))
						.stream()
						.mapToLong(value -> Long.parseLong(value.toString()))
						.boxed().collect(Collectors.toSet()));
			} else {
				// This helper is the platform's StringUtils, not the commons-lang3 one imported
				// above.
				if (kd.bos.dataentity.utils.StringUtils.isNotBlank(customParams.get(key).toString())) {
					valueIdSet.add(Long.parseLong(customParams.get(key).toString()));
				} else {
					// A blank parameter falls back to the first link-query primary key: the view
					// must be a list shown with a ListShowParameter, and the key field of that
					// linked row supplies the ids.
					LinkQueryPkIdCollection pkIdCollection = ((ListShowParameter) view.getFormShowParameter()).getLinkQueryPkIdCollection();

					if (!pkIdCollection.isEmpty()) {
						String entityId = ((ListView) view).getListModel().getEntityId();
						QFilter[] filters = new QFilter[]{
								new QFilter("id", "=",
										((LinkQueryPkId) pkIdCollection.get(0)).getPkId())
						};
						// The data set holds at most the rows with that id; each row's key value
						// is added as an id.
						try (DataSet rows = QueryServiceHelper.queryDataSet("getCustomParamValue.queryId",
								entityId, key, filters, null)) {
							rows.forEach(x -> {
								valueIdSet.add(x.getLong(key));
							});
						}
					}
				}
			}
		}
		return valueIdSet;
	}

	/**
	 * 将辅助核算项设置作为超链接参数
	 */
	@Deprecated
	public static void addComassitHyperParam(ReportQueryParam queryParam, FilterInfo filterInfo) {
		// Deprecated path: the filter's account table may arrive as an id or as a loaded object,
		// and its comassistentry rows decide how many comassist filter items are copied.
		BDGLServiceFactory.getService(ICommonAssistService.class).requireControlMode(CommonAssistControlMode.ACCOUNT_TABLE);
		Object value = queryParam.getFilter().getValue("accounttable");
		DynamicObjectCollection accTableColl = null;
		// An id is resolved through the cache with only the entry numbers loaded.
		if (value instanceof Long) {
			DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache(value,
					"bd_accounttable", "id,comassistentry.comassistnumber");
			accTableColl = object.getDynamicObjectCollection("comassistentry");
		} else {
			accTableColl = queryParam.getFilter().getDynamicObject("accounttable").
					getDynamicObjectCollection("comassistentry");
		}
		if (accTableColl.isEmpty()) {
			return;
		}
		//动态列会给filter添加这几个过滤项，只需给对应值，不需要做过滤值顺序判断
		for (int i = 1; i <= accTableColl.size(); i++) {
			// Items are looked up as comassist1 to comassistN where N is the entry count, e.g. 2
			// entries copy comassist1 and comassist2 if present.
			FilterItemInfo item = queryParam.getFilter().getFilterItem("comassist" + i);
			if (item != null) {
				filterInfo.addFilterItem(item.getPropName(), item.getValue(), item.getCompareType());
			}
		}
		// The show flag is always passed on so the target report keeps the same column layout.
		filterInfo.addFilterItem("showcomassist", queryParam.getFilter().getBoolean("showcomassist"));
	}

	/**
	 * 将辅助核算项设置作为超链接参数
	 *
	 * @param rowData    ds行数据
	 */
	public static void addComassitHyperParam(ReportQueryParam queryParam, DynamicObject rowData, FilterInfo filterInfo) {

		// Without an assist group chosen on the filter, nothing is added to the hyperlink
		// parameters.
		String commonAssistType = queryParam.getFilter().getString("commonassisttype");
		if (kd.bos.dataentity.utils.StringUtils.isEmpty(commonAssistType)) {
			return;
		}
		boolean showComassist = queryParam.getFilter().getBoolean("showcomassist");
		ICommonAssistService commonAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);
		CommonAssistGroup commonAssistGroup = commonAssistService.getGroup(commonAssistType);
		commonAssistGroup.getFields().forEach(field -> {
			// When assists are shown as columns, the clicked row's own assist value narrows the
			// link target to that single value.
			if (showComassist) {
				String comassistField = field.getKey() + "id";
				// A row lacking the "<key>id" property or value falls back to copying the report's
				// existing filter item for that assist.
				if (rowData != null && rowData.containsProperty(comassistField) && rowData.get(comassistField) != null) {
					DynamicObjectCollection dynColl = new DynamicObjectCollection();
					dynColl.add((DynamicObject) rowData.get(comassistField));
					filterInfo.addFilterItem(field.getKey(), dynColl);
				} else {
					// Copies the original filter item with its property name, value and compare
					// type unchanged.
					FilterItemInfo item = queryParam.getFilter().getFilterItem(field.getKey());
					if (item != null) {
						filterInfo.addFilterItem(item.getPropName(), item.getValue(), item.getCompareType());
					}
				}
			} else {
				FilterItemInfo item = queryParam.getFilter().getFilterItem(field.getKey());
				if (item != null) {
					filterInfo.addFilterItem(item.getPropName(), item.getValue(), item.getCompareType());
				}
			}

		});
		// Both the show flag and the group id are passed so the target can rebuild the same assist
		// filter layout.
		filterInfo.addFilterItem("showcomassist", showComassist);
		filterInfo.addFilterItem("commonassisttype", commonAssistType);
	}

	/**
	 * 将辅助核算项设置作为超链接参数 增强逻辑
	 * 1.未指定核算项类别时，仅有一个账簿存在核算项则取其核算项类别
	 * 2.否则按过滤器的值 或者是rowData的值
	 *
	 * @param rowData          ds行数据
	 */
	public static void enhanceAddComassitHyperParam(ReportQueryParam queryParam, DynamicObject rowData, FilterInfo filterInfo, Collection<Long> orgIds, Long bookTypeId) {
		// With no group chosen, a group id is derived only when exactly one of the orgs' books for
		// this book type has assist entries; with zero or several such books nothing is added.
		String commonAssistType = queryParam.getFilter().getString("commonassisttype");
		if (kd.bos.dataentity.utils.StringUtils.isEmpty(commonAssistType)) {

			ICommonAssistService commonAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);
			List<CommonAssistBook> commonAssistBooks = commonAssistService.batchGetBook(orgIds, Collections.singletonList(bookTypeId));

			// Books without entries are dropped first so they do not block the single-book case.
			commonAssistBooks = commonAssistBooks.stream().filter(book -> CollectionUtils.isNotEmpty(book.getEntries())).collect(Collectors.toList());
			if (commonAssistBooks.size() == 1) {
				//辅助核算项明细设置为超链接参数
				filterInfo.addFilterItem("commonassisttype", commonAssistService.getGroupId(commonAssistBooks.get(0), GroupOption.COMMON));
			}
		} else {
			//辅助核算项明细设置为超链接参数
			addComassitHyperParam(queryParam, rowData, filterInfo);
		}
	}

	/**
	 * Resolves org ids from the list filters, querying bos_org for name or number conditions.
	 */
	public static List<Long> getOrgCommonFilterColumnValues(IFormView view, String entityOrgField) {
		return parseEntityIdsFromQueryFilters(view, entityOrgField, "bos_org", "org");
	}

	/**
	 * Resolves book-type ids from the list filters, querying bd_accountbookstype for name or
	 * number conditions.
	 */
	public static List<Long> getBookTypeCommonFilterColumnValues(IFormView view, String entityBookTypeField) {
		return parseEntityIdsFromQueryFilters(view, entityBookTypeField, "bd_accountbookstype", "booktype");
	}

	/**
	 * Derives the ids selected for one field by intersecting every source of filter values, then
	 * falling back to custom filters and custom parameters when the intersection yields nothing.
	 */
	public static List<Long> parseEntityIdsFromQueryFilters(IFormView view, String qfilterField, String entityName, String entityField) {
		// Reads the client query filters of the filter container control "filtercontainerap", so
		// the view must contain that control.
		List<QFilter> filterList = ((FilterContainer) view.getControl("filtercontainerap")).getContext().getClientQueryFilterParameter().getQFilters();
		//A实体id字段与B实体id字段 取交集
		List<Long> allValues = new ArrayList<>(8);
		List<QFilter> otherFilter = new ArrayList<>(8);
		for (QFilter filter : filterList) {
			QFilter[] recombinedFilters = filter.recombine();
			for (QFilter recombineQFilter : recombinedFilters) {
				// Only non-empty "in" or "=" conditions on "<field>.id" give ids directly; any
				// other condition on the field is kept for a lookup query.
				if (recombineQFilter.getProperty().equals(qfilterField + ".id") &&
						!(recombineQFilter.getValue() instanceof QEmptyValue)
						&& ("in".equalsIgnoreCase(recombineQFilter.getCP()) || "=".equalsIgnoreCase(recombineQFilter.getCP()))) {
					List<Long> values = convertFilterValue(recombineQFilter.getValue());
					if (allValues.isEmpty()) {
						allValues.addAll(values);
					} else {
						// Later id filters narrow the list, e.g. [1,2,3] followed by [2,3,4]
						// leaves [2,3].
						allValues.retainAll(values);
					}
				} else if (recombineQFilter.getProperty().startsWith(qfilterField)) {
					// Copies are modified below, so the view's own filters keep their original
					// properties.
					otherFilter.add(recombineQFilter.__copy(true));

				}
			}
		}
		// The remaining conditions are rewritten relative to the target entity and run as one
		// query; the ids found are intersected with those already collected, or used as is when
		// none were.
		if (!otherFilter.isEmpty()) {
			otherFilter.forEach(x -> {
				x.__setProperty(convertPropertyToSubProp(x, qfilterField));
				x.getNests(true).forEach(y -> {
					y.getFilter().__setProperty(convertPropertyToSubProp(y.getFilter(), qfilterField));
				});
			});
			// Example: "org.name like X" becomes "name like X" on bos_org, returning the ids of
			// the matching orgs.
			DynamicObjectCollection queryResult = QueryServiceHelper.query(entityName, "id", otherFilter.toArray(new QFilter[0]));
			if (CollectionUtils.isNotEmpty(queryResult)) {
				Set<Long> entityIdSet = queryResult.stream().map(x -> x.getLong("id")).collect(Collectors.toSet());
				if (allValues.isEmpty()) {
					allValues.addAll(entityIdSet);
				} else {
					allValues.retainAll(entityIdSet);
				}
			}
		}

		//自定义过滤
		if (allValues.isEmpty()) {
			// Custom list filters are tried only when the query filters gave no ids.
			List<Long> customFilterIds = CommonAssistUtil.getCustomFilter(view, qfilterField, entityName);
			allValues.addAll(customFilterIds);
		}

		// 拟制主列 自定义参数的值
		if (CollectionUtils.isEmpty(allValues) && entityField.equals(qfilterField)) {
			// The page's custom parameter is used last, and only when the filter field matches the
			// entity field name, such as "org" for orgs.
			allValues.addAll(CommonAssistUtil.getCustomParamValue(entityField, view));
		}
		return allValues;
	}


	/**
	 * Finds a single value for the field from, in order, an "=" query filter, a list control
	 * filter, or the form's custom parameters.
	 */
	public static Optional<String> getCommonAssistGroupFilterColumnValue(IFormView view, String filterField) {
		List<QFilter> filterList = ((FilterContainer) view.getControl("filtercontainerap")).getContext().getClientQueryFilterParameter().getQFilters();
		// Only top-level "=" filters on the exact property match; recombined or nested filters are
		// not examined here.
		for (QFilter filter : filterList) {
			if (filter.getProperty().equals(filterField) &&
					!(filter.getValue() instanceof QEmptyValue)
					&& ("=".equalsIgnoreCase(filter.getCP()))) {
				if (filter.getValue() != null) {
					return Optional.of(filter.getValue().toString());
				}
				// A matching filter with a null value ends the search with empty instead of trying
				// the other sources.
				return Optional.empty();
			}
		}

		//获取页面过滤值（非QFilter）

		//自定义过滤
		if (view instanceof ListView) {
			// Only the first value of a matching control filter is returned.
			ControlFilters c = ((ListView) view).getControlFilters();
			if (c != null) {
				Map<String, ControlFilter> filters = c.getFilters();
				for (Entry<String, ControlFilter> filterEntry : filters.entrySet()) {
					ControlFilter filter = filterEntry.getValue();
					List<Object> values = filter.getValue();
					if (filterField.equals(filter.getFieldName())) {
						if (CollectionUtils.isNotEmpty(values)) {
							return Optional.ofNullable(values.get(0).toString());
						}
					}
				}
			}
		}

		// 拟制主列 自定义参数的值
		Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
		// Custom parameters are the last source; their value is returned in string form.
		if (customParams.get(filterField) != null) {
			return Optional.ofNullable(customParams.get(filterField).toString());
		}
		return Optional.empty();
	}

	/**
	 * Normalizes a filter value into long ids: null gives an empty list, collections and object
	 * arrays are converted element by element with nulls skipped, and any other value becomes one
	 * id.
	 */
	static List<Long> convertFilterValue(Object value) {
		if (value == null) {
			return Collections.emptyList();
		}

		if (value instanceof Collection) {
			return ((Collection<?>) value).stream().filter(Objects::nonNull).map(x -> Long.valueOf(x.toString())).collect(Collectors.toList());
		}

		// The cast to Object[] means primitive arrays such as long[] would fail here with
		// ClassCastException.
		if (value.getClass().isArray()) {
			return Arrays.stream((Object[]) value).filter(Objects::nonNull).map(x -> Long.valueOf(x.toString()))
					.collect(Collectors.toList());
		}
		// Scalars are parsed from their string form, so "15" and 15L both give 15.
		return Collections.singletonList(Long.valueOf(value.toString()));

	}

	public static long getPermParentOrg(List<Long> permOrgs) {
		return AccSysUtil.getParentOrgByChildre(permOrgs, Long.valueOf("10"));
	}

	/**
	 * Example: key "comassist1" gives "fcomassist1id".
	 */
	public static String getAlias(String key) {
		return "f" + key + "id";
	}

	/**
	 * The custom parameter holds a serialized AccountBookInfo; a missing parameter or a book
	 * without an assist table yields empty.
	 */
	public static Optional<ComAssistTable> getCommonAssistTable(IFormView view, String customParamBookKey) {
		String bookInfoStr = (String) view.getFormShowParameter().getCustomParam(customParamBookKey);
		return Optional.ofNullable(bookInfoStr)
				.map(GLUtil::fromSerializedString)
				.map(AccountBookInfo.class::cast)
				.flatMap(x -> ComAssistTable.get(x.getOrgId(), x.getBookTypeId()));
	}

	/**
	 * Inserts one base-data column per assist, taken from the report's JSON custom parameter,
	 * right after the org column of the given list.
	 */
	public static void createComAssistColumns(List<AbstractReportColumn> columns, MulOrgQPRpt qpRpt) {
		FilterInfo filter = qpRpt.getFilterInfo();
		//动态列设置了不显示，返回
		if (filter != null && !filter.getBoolean("showcomassist")) {
			return;
		}
		// Without the serialized assist list there is nothing to add.
		String comAssistValsListStr = (String) qpRpt.getCustomParam("ComAssistEntityListStr");
		if (comAssistValsListStr == null) {
			return;
		}

		List<AbstractReportColumn> comAssistColumns = new ArrayList<>(8);

		// Each element is a three-item list: field key, base-data entity id, and a map of language
		// code to localized name.
		List<List<Object>> comAssistList = SerializationUtils.fromJsonString(comAssistValsListStr, List.class);

		if (!comAssistList.isEmpty()) {
			for (List<Object> tuple : comAssistList) {
				String comFieldKey = (String) tuple.get(0);
				String entityId = (String) tuple.get(1);

				LocaleString nameLocal = new LocaleString();
				// The name map is copied entry by entry into a LocaleString used as the column
				// caption.
				LinkedHashMap<String, String> nameMap = (LinkedHashMap) tuple.get(2);
				for (Entry<String, String> entry : nameMap.entrySet()) {
					String key = entry.getKey();
					String val = entry.getValue();
					nameLocal.setItem(key, val);
				}
				comAssistColumns.add(createComAssist(comFieldKey, entityId, nameLocal));
			}
		}
		if (!comAssistColumns.isEmpty()) {
			// index counts columns up to and including the org column, so it ends as the position
			// just after it; with no org column it equals the list size and the assists are
			// appended.
			int index = 0;
			//找到组织的位置，插入到组织后面
			for (AbstractReportColumn x : columns) {
				index++;
				if (!(x instanceof ReportColumn)) {
					continue;
				}
				String fieldKey = ((ReportColumn) x).getFieldKey();
				if ("org".equals(fieldKey)
						//多核算账簿开启成 核算组织 字段key 变成orgid
						|| "orgid".equals(fieldKey)) {
					break;
				}
			}
			// Inserting from last to first at the same index keeps the assists in their original
			// order, e.g. [a, org, b] becomes [a, org, c1, c2, b].
			for (int i = comAssistColumns.size() - 1; i >= 0; i--) {
				columns.add(index, comAssistColumns.get(i));
			}
		}

	}


	/**
	 * Assist columns are base-data columns bound to the assist's entity; showFor is irrelevant for
	 * this type.
	 */
	static ReportColumn createComAssist(String fieldKey, String entityId, LocaleString nameLocal) {
		String columnType = "basedata";
		ReportColumn reportColumn = createColumn(nameLocal, fieldKey, columnType, true);
		reportColumn.setEntityId(entityId);
		return reportColumn;
	}

	/**
	 * Builds a report column and links its unit: amounts by key suffix, quantities to the measure
	 * unit, prices by showFor.
	 */
	static ReportColumn createColumn(LocaleString caption, String fieldKey, String fieldType, boolean showFor) {
		ReportColumn column = new ReportColumn();
		column.setCaption(caption);
		column.setFieldKey(fieldKey);
		column.setFieldType(fieldType);
		// Suffixes are tested as local, then rpt, then for, e.g. "debitlocal" links to
		// currencylocalid and "debitfor" to curfor; an amount with none of these suffixes gets no
		// currency field.
		if ("amount".equals(fieldType)) {
			if (fieldKey.endsWith(LOCAL)) {
				column.setCurrencyField(CUR_LOCAL);
			} else if (fieldKey.endsWith(RPT)) {
				column.setCurrencyField(CUR_RPT);
			} else if (fieldKey.endsWith(FOR)) {
				column.setCurrencyField(CUR_FOR);
			}
		} else if ("qty".equals(fieldType)) {
			column.setMeasureUnitField(MEASURE_UNIT);
		} else if ("price".equals(fieldType)) {
			// Prices show in the original currency when showFor is set and in local currency
			// otherwise.
			if (showFor) {
				column.setCurrencyField(CUR_FOR);
			} else {
				column.setCurrencyField(CUR_LOCAL);
			}
		}
		return column;
	}

}
