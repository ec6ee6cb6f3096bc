/*
 * Resolves accounting dimension definitions stored in bd_asstacttype to their value-source entity
 * and saved filter condition, then checks whether a given dimension value exists. Two lookups, by
 * name and by flex field, share transformJsonToFilter and feed the check methods; those methods
 * query the value source only when a filter is defined. The remaining methods return
 * dimension-combination ids or flex fields: buildQueryAssgrpIdSql builds a self-join SQL that
 * queryAssgrpIds runs, while the others query gl_assist_bd and bd_asstacttype directly.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.util.Tuple2;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.flex.FlexBDValueCondition;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.vo.AssistFilterEntry;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.bd.util.BillParamUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 核算维度的一些工具方法
 */
public class AssgrpUtil {

    private static final Log log = LogFactory.getLog(AssgrpUtil.class);

    private AssgrpUtil() {}

    /**
     * 检查核算维度基础资料是否存在。主要用于导入校验，导入时传入核算维度值的基础资料字段名称（例如科目）和相应的值
     *
     * @param assgrpName 核算维度名称
     * @param importProp 引入字段名称，可以为空
     * @param propValue  引入字段值
     * @return 是否存在核算维度值
     */
    public static boolean checkAssgrpValueByName(String assgrpName, String importProp, Object propValue) {
        // A null tuple means no dimension has this name, and that is raised as a business
        // exception rather than returned as false.
        Tuple2<String, QFilter> assgrpSourceAndFilter = getAssgrpSourceAndFilterByName(assgrpName);
        if (assgrpSourceAndFilter == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("不存在核算维度【%s】，请检查后重试", "AssgrpUtil_0", "fi-gl-common", new Object[0]), assgrpName));
        }
        QFilter assgrpFilter = assgrpSourceAndFilter.t2;
        // A dimension with no saved filter condition restricts nothing, so the value is taken as
        // existing without querying the value source.
        if (assgrpFilter == null) {
            return true;
        }
        // The import field condition is added only when both the field name and the value are
        // given; otherwise existence is checked against the dimension filter alone.
        if (StringUtils.isNotBlank(importProp) && propValue != null) {
            QFilter filter = new QFilter(importProp, "=", propValue);
            assgrpFilter.and(filter);
        }

        // t1 is the value-source entity number, so the check asks whether that entity has any row
        // matching the combined filter.
        return QueryServiceHelper.exists(assgrpSourceAndFilter.t1, new QFilter[]{assgrpFilter});
    }

    /**
     * 检查核算维度基础资料是否存在。
     * 传入核算维度值的字段名称，传入期望的核算维度值ID
     *
     * @param flexField 核算维度字段名称
     * @param sourceId 核算维度值ID
     * @return boolean 是否存在核算维度值
     */

    public static boolean checkAssgrpValueByFlexFieldAndSourceId(String flexField, Object sourceId) {
        // Same flow as checkAssgrpValueByName, but the dimension is found by flex field and
        // narrowed by the value's id.
        Tuple2<String, QFilter> assgrpSourceAndFilter = getAssgrpSourceAndFilterByFlexField(flexField);
        if (assgrpSourceAndFilter == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("不存在字段字段名为【%s】的核算维度，请检查后重试", "AssgrpUtil_1", "fi-gl-common", new Object[0]),
                flexField));
        }
        QFilter assgrpFilter = assgrpSourceAndFilter.t2;
        if (assgrpFilter == null) {
            return true;
        }
        // A null sourceId skips the id condition, so the result only says whether any value passes
        // the dimension filter.
        if (sourceId != null) {
            QFilter idFilter = new QFilter("id", "=", sourceId);
            assgrpFilter.and(idFilter);
        }

        return QueryServiceHelper.exists(assgrpSourceAndFilter.t1, new QFilter[]{assgrpFilter});
    }

    /**
     * 根据核算维度名称查询来源（例如科目，部门）和相应的元数据过滤条件
     *
     * @param assgrpName 核算维度名称
     * @return 来源模型编码和过滤条件，查不到核算维度时返回null
     */
    private static Tuple2<String, QFilter> getAssgrpSourceAndFilterByName(String assgrpName) {
        //查询核算项目中定义的核算维度
        QFilter nameFilter = new QFilter("name", "=", assgrpName);
        DynamicObject assgrp = BusinessDataServiceHelper.loadSingleFromCache("bd_asstacttype", "filtercondition_tag, valuesource.number", new QFilter[]{nameFilter});
        if (assgrp == null) {
            // Logged and returned as null so that each public caller raises its own business
            // exception.
            log.error("根据核算维度名称【" + assgrpName + "】查不到对应的核算维度数据，代码位置：kd.fi.gl.util.AssgrpUtil.getAssgrpSourceAndFilterByName");
            return null;
        }
        String filterConditionJson = assgrp.getString("filtercondition_tag");
        QFilter filter = transformJsonToFilter(filterConditionJson, assgrp.getString("valuesource.number"));

        return new Tuple2<>(assgrp.getString("valuesource.number"), filter);
    }

    /**
     * 根据核算维度字段查询来源和相应的元数据过滤条件
     *
     * @param flexField 辅助核算字段名称
     * @return 来源模型编码和过滤条件，查不到核算维度时返回null
     */
    private static Tuple2<String, QFilter> getAssgrpSourceAndFilterByFlexField(String flexField) {
        //查询核算项目中定义的核算维度
        QFilter flexFieldFilter = new QFilter("flexfield", "=", flexField);
        DynamicObject assgrp = BusinessDataServiceHelper.loadSingleFromCache("bd_asstacttype", "filtercondition_tag, valuesource.number", new QFilter[]{flexFieldFilter});
        if (assgrp == null) {
            log.error("根据核算维度字段名【" + flexField + "】查不到对应的核算维度数据，代码位置：kd.fi.gl.util.AssgrpUtil.getAssgrpSourceAndFilterByFlexField");
            return null;
        }
        String filterConditionJson = assgrp.getString("filtercondition_tag");
        QFilter filter = transformJsonToFilter(filterConditionJson, assgrp.getString("valuesource.number"));

        return new Tuple2<>(assgrp.getString("valuesource.number"), filter);
    }

    /**
     * 将核算维度的过滤条件json转成QFilter
     *
     * @param filterConditionJson 过滤条件
     * @param entityNumber 来源模型编码
     * @return 过滤条件为空时返回null
     */
    private static QFilter transformJsonToFilter(String filterConditionJson, String entityNumber) {
        // Blank JSON means the dimension has no filter, which the check methods receive as null.
        if (StringUtils.isBlank(filterConditionJson)) {
            return null;
        }

        // The JSON holds a FlexBDValueCondition whose FilterCondition FilterBuilder turns into a
        // QFilter, resolved against the metadata of the value-source entity that it is applied to.
        FlexBDValueCondition flexBdValueCondition = SerializationUtils.fromJsonString(filterConditionJson, FlexBDValueCondition.class);
        FilterCondition filterCondition = flexBdValueCondition.getFilterCondition();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        FilterBuilder builder = new FilterBuilder(mainEntityType, filterCondition);
        builder.buildFilter();
        return builder.getQFilter();
    }


    /**
     * 根据核算维度查询条件列表查询核算维度值ID
     *
     * @param assistFilterEntries 核算维度查询条件
     * @return 核算维度ID集合
     */
    public static Set<Long> queryAssgrpIds(List<AssistFilterEntry> assistFilterEntries) {
        // Returns an empty set both when the conditions do not qualify for the join query and when
        // nothing matches. Callers that must tell these apart check buildQueryAssgrpIdSql first.
        Optional<SqlBuilder> sqlBuilderOptional = AssgrpUtil.buildQueryAssgrpIdSql(assistFilterEntries);
        if (sqlBuilderOptional.isPresent()) {
            Set<Long> assgrpIds = new HashSet(64);
            // Runs on the gl route and collects every fid; try-with-resources closes the DataSet.
            try (DataSet dataSet = DB.queryDataSet("queryAssgrpIds", DBRoute.of("gl"), sqlBuilderOptional.get())) {
                dataSet.forEachRemaining(row -> {
                    assgrpIds.add(row.getLong("fid"));
                });
            }
            return assgrpIds;
        }
        return Collections.emptySet();
    }

    /**
     * 构建查询核算维度ID的Sql，每个查询条件关联一张核算维度值表
     *
     * @param assistFilterEntries 核算维度查询条件
     * @return 不满足优化条件时返回空
     */
    public static Optional<SqlBuilder> buildQueryAssgrpIdSql(List<AssistFilterEntry> assistFilterEntries) {

        // The join query is switched on by this parameter, which defaults to true.
        Boolean assgrpMultiQueryOptimize = BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.report.assgrp.multiquery.optimize", true);
        // Only more than two conditions qualify, and none of them may be a query-all or query-zero
        // condition; in every other case the Optional is empty.
        if (assgrpMultiQueryOptimize && assistFilterEntries.size() > 2 &&
                !assistFilterEntries.stream().anyMatch(x -> x.isQueryAll() || x.isQueryZero())) {

            SqlBuilder sql = new SqlBuilder();
            // The first condition drives alias a: it uses the text table for manual dimensions and
            // the basic data table otherwise. Its flex field and values go into the WHERE clause
            // after the joins.
            AssistFilterEntry assistFilterEntry0 = assistFilterEntries.get(0);
            if (assistFilterEntry0.isManualAssist()) {
                sql.append("select a.fid from t_gl_assist_txt a ");
            } else {
                sql.append("select a.fid from t_gl_assist_bd a ");
            }

            // Each further condition i joins its own alias ai on the same fid, so a fid is kept
            // only if it matches every condition. With three conditions, a1 and a2 are joined to
            // a, and each flex field and value list is bound as parameters.
            for (int i = 1; i < assistFilterEntries.size(); i++) {
                AssistFilterEntry assistFilterEntry = assistFilterEntries.get(i);
                if (assistFilterEntry.isManualAssist()) {
                    sql.append(" INNER JOIN t_gl_assist_txt a" + i)
                            .append(" ON a.fid" + "=a" + i + ".fid ");
                    sql.append("and a" + i + ".fflexfield = ?", assistFilterEntry.getProperty());
                    // Manual dimension values are passed as a String array, while basic data
                    // values are passed as their own objects.
                    sql.appendIn(" and a" + i + ".fvalue ", assistFilterEntry.getFilterVals().toArray(new String[0]));
                } else {
                    sql.append(" INNER JOIN t_gl_assist_bd a" + i)
                            .append(" ON a.fid" + "=a" + i + ".fid ");
                    sql.append("and a" + i + ".fflexfield = ?", assistFilterEntry.getProperty());
                    sql.appendIn(" and a" + i + ".fvalue ", assistFilterEntry.getFilterVals().toArray());
                }
            }

            // Appended only after all the joins, because the WHERE clause has to follow the JOIN
            // clauses.
            sql.append(" WHERE a.fflexfield = ? and ", assistFilterEntry0.getProperty());
            sql.appendIn("a.fvalue ", assistFilterEntry0.getFilterVals().toArray());

            return Optional.of(sql);
        }
        return Optional.empty();
    }

    /**
     * 根据包含核算维度值查核算维度id
     */
    public static List<Long> queryAssgrpIdsByIncludeValue(Collection<String> flexFields, Collection<Long> valueIds) {
        // Collects dimension-combination ids (hg) whose gl_assist_bd rows have one of the flex
        // fields and one of the value ids; a match on any single field and value is enough.
        List<Long> assgrpIdSet = new ArrayList<>(8);
        // BatchProcessUtil splits valueIds into batches and queries each one. distinct then drops
        // ids repeated across rows or batches, so the list holds each id once.
        try (DataSet dataSet = BatchProcessUtil.batchQueryDataSet(valueIds, batchValueIds -> QueryServiceHelper.queryDataSet("queryAssgrpIdsByIncludeValue", "gl_assist_bd", "hg",
                new QFilter[] { new QFilter("asstype", "in", flexFields), new QFilter("assval", "in", batchValueIds) }, null, -1))) {
            DataSet distinctDataSet = dataSet.distinct();
            while (distinctDataSet.hasNext()) {
                Row row = distinctDataSet.next();
                assgrpIdSet.add(row.getLong("hg"));
            }
        }

        return assgrpIdSet;
    }

    /**
     * 根据基础资料模型查询被模型控制的核算维度字段List
     *
     * @param valueSource source模型
     * @return 核算维度字段列表
     */
    public static List<String> queryFlexFieldByValueSource(String valueSource) {
        // Each dimension whose value source equals the given entity adds its flex field; the list
        // is empty when none match.
        List<String> flexFieldList = new ArrayList<>(8);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("queryTempVoucherByMasterData", "bd_asstacttype", "flexfield",
                new QFilter[]{new QFilter("valuesource", "=", valueSource)}, null, -1)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                flexFieldList.add(row.getString("flexfield"));
            }
        }
        return flexFieldList;
    }
}
