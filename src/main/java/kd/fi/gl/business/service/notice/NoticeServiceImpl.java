/*
 * Loads the enabled operation entries of one intelligent-execution schema and parses each entry's
 * stored JSON filter into a QFilter. It then merges in preset filters kept in
 * gl_intelloper_filter, matched by the operation's hash. getSchemaOperList reads the entries in
 * sequence order and keys them by hash. It calls preSetFilter, which rewrites the filters of the
 * map's values in place, and returns the values sorted. getQFilterFromStringFilter is the
 * converter both paths use.
 */
package kd.fi.gl.business.service.notice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.bos.util.StringUtils;
import kd.fi.gl.interfaces.service.INoticeService;
import kd.fi.iep.info.IntellExceOperInfo;

public class NoticeServiceImpl implements INoticeService {
	private static final String SRC_SELECT_FIELDS = "id,operationentry.bussiness,operationentry.entity,operationentry.datafilter,operationentry.datafilter_tag,operationentry.appid,operationentry.oper";

	@Override
	public List<IntellExceOperInfo> getSchemaOperList(Long intelschemaId) {
		List<IntellExceOperInfo> srcInfoList = new ArrayList<>();
		// The enable flag is compared with the char '1'.
		QFilter statusFilter = new QFilter("enable", "=", '1');
		QFilter idFilter = new QFilter("id", "=", intelschemaId);
		Map<Integer, IntellExceOperInfo> operMap = new HashMap<>();
		// 配置规则，先过滤有效，无效无需初始化 2方案实体主键 3操作的实体 4操作的业务 5过滤条件
		try (DataSet srcOrgDataSet = QueryServiceHelper.queryDataSet("gl.intelaccounting.srcOrgList",
				"gl_intellexecschema", SRC_SELECT_FIELDS, new QFilter[] { statusFilter, idFilter }, "operationentry.seq")) {
			Iterator<Row> srcRows = srcOrgDataSet.iterator();
			while (srcRows.hasNext()) {
				IntellExceOperInfo info = new IntellExceOperInfo();
				Row r = srcRows.next();
				String entity = r.getString("operationentry.entity");
				// Falls back to the business field when entity is empty or only whitespace. The
				// chosen name is also the entity whose metadata parses the filter.
				if (StringUtils.isEmpty(entity) || StringUtils.isEmpty(entity.trim())) {
					entity = r.getString("operationentry.bussiness");
				}
				info.setBussiness(entity);
				info.setOper(r.getString("operationentry.oper"));
				// 优先取_TAG字段
				if (StringUtils.isEmpty(r.getString("operationentry.datafilter_tag"))) {
					info.setDatafilter(getQFilterFromStringFilter(entity, r.getString("operationentry.datafilter")));
				} else {
					info.setDatafilter(getQFilterFromStringFilter(entity, r.getString("operationentry.datafilter_tag")));
				}
				info.setAppId(r.getString("operationentry.appid"));
				info.setSchemaId(r.getLong("id"));
				// A later entry with the same hash replaces an earlier one.
				operMap.put(info.getHash(), info);
			}
		}
		// Must run after the map is complete, because the preset query selects by the map's keys.
		preSetFilter(operMap);// 预制过滤条件
		srcInfoList.addAll(operMap.values());
		// HashMap value order is arbitrary, so the result is ordered by IntellExceOperInfo's own
		// comparison.
		Collections.sort(srcInfoList);
		return srcInfoList;
	}

	@Override
	public QFilter getQFilterFromStringFilter(String entity, String filter) {
		// Null or empty text means no filter, and callers receive null.
		if (StringUtils.isEmpty(filter)) {
			return null;
		}
		MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
		@SuppressWarnings("unchecked")
		Map<String, Object> filterConditionMap = (Map<String, Object>) SerializationUtils.fromJsonString(filter,
				Map.class);
		// Registering both types lets the serializer rebuild the nested map as a FilterCondition
		// holding SimpleFilterRow objects.
		List<IDataEntityType> dts = new ArrayList<>();
		dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
		dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
		DcJsonSerializer ser = new DcJsonSerializer(dts);
		FilterCondition filterCondition = (FilterCondition) ser.deserializeFromMap(filterConditionMap, null);
		FilterBuilder filterBuilder = new FilterBuilder(type, filterCondition);
		filterBuilder.setUserService(new UserService());
		filterBuilder.setTimeService(new TimeService());
		filterBuilder.buildFilter(false);
		return filterBuilder.getFilterObject().getQFilter();
	}

	/**
	 * 预制过滤条件，与原过滤条件中未包含的字段合并
	 */
	@Override
	public void preSetFilter(Map<Integer, IntellExceOperInfo> operMap) {
		Integer hash = null;
		Map<Integer, QFilter> defaultMap = new HashMap<>();
		try (DataSet filterDataSet = QueryServiceHelper.queryDataSet("gl.intelaccounting.preFilter",
				"gl_intelloper_filter", "bussiness,hash,datafilter_tag",
				new QFilter[] { new QFilter("hash", "in", operMap.keySet()) }, null)) {
			Iterator<Row> srcRows = filterDataSet.iterator();
			while (srcRows.hasNext()) {
				Row r = srcRows.next();
				// Each preset is parsed against its own business entity. Duplicate hashes keep the
				// last row read.
				hash = r.getInteger("hash");
				defaultMap.put(hash,
						getQFilterFromStringFilter(r.getString("bussiness"), r.getString("datafilter_tag")));
			}
		}
		QFilter preFilter = null, oldFilter = null;
		IntellExceOperInfo operInfo = null;
		for (Map.Entry<Integer, IntellExceOperInfo> info : operMap.entrySet()) {
			operInfo = info.getValue();
			oldFilter = operInfo.getDatafilter();
			preFilter = defaultMap.get(operInfo.getHash());
			// Three cases. With no old filter, the preset is used as is, even when null. With no
			// preset, the old filter is kept. With both, the two are merged.
			if (Objects.nonNull(oldFilter)) {
				if (Objects.nonNull(preFilter)) {
					// Each preset part whose property appears in no part of the old filter is
					// ANDed into the old filter. For example, old on org and preset on org and
					// billstatus adds only the billstatus condition.
					QFilter[] preFilters = preFilter.recombine();
					for (QFilter pref : preFilters) {
						String preField = pref.getProperty();
						QFilter[] oldFilters = oldFilter.recombine();
						boolean hasFilter = true;
						for (QFilter oldf : oldFilters) {
							String field = oldf.getProperty();
							if (Objects.nonNull(preField) && preField.equals(field)) {
								hasFilter = false;
								break;
							}
						}
						if (hasFilter) {
							// and() is called for its effect on oldFilter; its return value is not
							// kept.
							oldFilter.and(pref);
						}
					}
				}
				// The result goes into preFilter, so that one assignment below serves every case.
				preFilter = oldFilter;
			}
			// Changes the caller's map values directly; nothing is returned.
			info.getValue().setDatafilter(preFilter);
		}
	}
}
