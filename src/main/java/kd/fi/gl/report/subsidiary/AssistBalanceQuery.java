/*
 * Queries general-ledger balances filtered and extended by flex (assist) dimensions. The
 * constructor takes the flex filter items from a FilterInfo and resolves each field's
 * FlexProperty, wrapped as CustomFlexProperty, which supplies the "assgrp_<flexField>" property
 * paths. balEntityType clones the gl_balance entity type and adds one basedata property per flex
 * field so those paths resolve. getCustomFlexPropFilterAndSelectFields turns each field's selected
 * values into a join plus value filter and a select suffix. queryWithORM runs this through ORM,
 * while query hands it to BalanceQueryExecutor with org, book type, account table and period range
 * taken from the FilterInfo.
 */
package kd.fi.gl.report.subsidiary;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.util.Tuple2;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.ORMHint;
import kd.bos.orm.query.Distinctable;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.vo.AssistFilterEntry;
import kd.fi.bd.service.balance.BalanceQueryExecutor;
import kd.fi.bd.service.balance.QueryParam;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.enums.basedata.AssistValueType;
import kd.fi.gl.util.AssgrpUtil;
import kd.fi.gl.util.FlexUtils;
import kd.fi.gl.util.SubsiDiaryHelper;

public class AssistBalanceQuery {
    private static final Log logger = LogFactory.getLog(AssistBalanceQuery.class);
    /**
     * 核算维度为Key的自定义属性名称
     */
    private final Map<String, CustomFlexProperty> flexField2Property;

    /**
     * 核算维度为Key的核算维度成员
     */
    private final Map<String, Set<Object>> flexField2SelectedValues;

    /**
     * 过滤条件信息
     */
    private final FilterInfo filterInfo;


    public AssistBalanceQuery(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
        // Each flex filter item's value must be a Set; a prop name appearing twice makes
        // Collectors.toMap throw IllegalStateException.
        flexField2SelectedValues = filterInfo.getFlexFilterItems().stream().collect(Collectors.toMap(FilterItemInfo::getPropName, filterItemInfo -> (Set<Object>) filterItemInfo.getValue()));
        // Only fields that FlexUtils.batchGetFlexProperty returns are later joined, filtered or
        // selected, since those steps iterate this map.
        flexField2Property = FlexUtils.batchGetFlexProperty(flexField2SelectedValues.keySet().toArray(new String[0])).entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> new CustomFlexProperty(entry.getValue())));
    }

    public Map<String, CustomFlexProperty> getCustomFlexProperties() {
        return flexField2Property;
    }

    /**
     * 添加额外辅助核算字段到EntityType
     *
     * @return MainEntityType
     */
    public MainEntityType balEntityType() {
        try {
            // The cached gl_balance type is cloned so the added flex properties belong to this
            // query's copy.
            MainEntityType balEntity = (MainEntityType) EntityMetadataCache.getDataEntityType("gl_balance").clone();
            for (CustomFlexProperty flexProperty : flexField2Property.values()) {
                BasedataProp flexProp = getBasedataProp(flexProperty);
                balEntity.addProperty(flexProp);
            }
            return balEntity;
        } catch (CloneNotSupportedException e) {
            // A failed clone is logged and rethrown as a KDBizException with systemError.
            LogFactory.getLog(getClass()).error(e);
            logger.error(e.getMessage(), e);
            throw new KDBizException(e, BosErrorCode.systemError);
        }
    }

    /**
     * 添加额外辅助核算字段到EntityType
     *
     * @param flexField 待查询的辅助核算字段
     * @return MainEntityType
     */
    public MainEntityType balEntityType(String flexField) {
        try {
            MainEntityType balEntity = (MainEntityType) EntityMetadataCache.getDataEntityType("gl_balance").clone();
            // flexField must be one of the filtered flex fields; otherwise no property is found
            // for it.
            CustomFlexProperty customFlexProperty = flexField2Property.get(flexField);
            BasedataProp flexProp = getBasedataProp(customFlexProperty);
            balEntity.addProperty(flexProp);
            return balEntity;
        } catch (CloneNotSupportedException e) {
            LogFactory.getLog(getClass()).error(e);
            logger.error(e.getMessage(), e);
            throw new KDBizException(e, BosErrorCode.systemError);
        }
    }

    private BasedataProp getBasedataProp(CustomFlexProperty flexProperty) throws CloneNotSupportedException {
        BasedataProp flexProp = new BasedataProp();
        // Alias "fassgrpid" ties every added property to the same balance column, each under its
        // own name "assgrp_<flexField>".
        flexProp.setAlias("fassgrpid");
        flexProp.setName(flexProperty.getCustomPropKey());
        // Manually typed text values are read from gl_assist_txt, all others from gl_assist_bd.
        String flexPropEntity = AssistValueType.isManualTxt(flexProperty.property.getValueType()) ?
                "gl_assist_txt" : "gl_assist_bd";
        // The referenced type is cloned before its id alias is changed to "fid", so the change
        // stays on the copy.
        DynamicObjectType clonedFlexType = (DynamicObjectType) EntityMetadataCache.getDataEntityType(flexPropEntity).clone();
        // id属性的别名改为fid
        ((LongProp) clonedFlexType.getProperties().get("id")).setAlias("fid");
        flexProp.setComplexType(clonedFlexType);
        return flexProp;
    }

    /**
     * 根据过滤条件拼接查询分析字段和过滤对象
     *
     * @param balanceFilters  科目余额表过滤条件对象
     * @param balanceSelect   科目余额表自定义显示字段
     * @param orderBy         排序字段
     * @param top             查询显示记录数
     * @param distinctable    重复行过滤
     * @param assistBDSelect 需要查询的辅助核算字段
     * @return 辅助核算和科目余额表字段
     */
    public DataSet queryWithORM(List<QFilter> balanceFilters, String balanceSelect, String orderBy,
                                int top, Distinctable distinctable, String... assistBDSelect) {
        ORM orm = ORM.create();
        // The ORM gets the extended type so "assgrp_" paths in selects and filters resolve.
        orm.setDataEntityType("gl_balance", balEntityType());
        Tuple2<List<QFilter>, String> customFiltersAndSelectField =
                getCustomFlexPropFilterAndSelectFields(assistBDSelect);
        // Flex join filters come first, followed by the caller's balance filters.
        List<QFilter> filters = new ArrayList<>(customFiltersAndSelectField.t1);
        filters.addAll(balanceFilters);
        // The suffix starts with ", "; with an empty balanceSelect, substring(1) drops the comma.
        // Example: field "assval" on flex field "f1" gives suffix ", assgrp_f1.assval assval_f1".
        if (assistBDSelect.length > 0) {
            if (StringUtils.isEmpty(balanceSelect)) {
                balanceSelect = customFiltersAndSelectField.t2.substring(1);
            } else {
                balanceSelect += customFiltersAndSelectField.t2;
            }
        }
        return orm.queryDataSet(getClass().getName() + "#assistBalanceQuery", "gl_balance", balanceSelect,
                filters.toArray(new QFilter[0]), orderBy, top, distinctable);
    }

    /**
     * 查询辅助核算数据
     *
     * @param queryParam       余额表查询参数，其中的自定义过滤条件会与辅助核算字段的过滤条件合并查询
     * @param balanceSelect    balance查询字段
     * @param assistBDSelect 获取的辅助核算字段
     * @return 辅助核算数据
     */
    public DataSet query(QueryParam queryParam, String balanceSelect, String... assistBDSelect) {
        long orgId = filterInfo.getLong("org");
        // The selected org is added to its child orgs so balances cover the whole set.
        Set<Long> childOrgId = SubsiDiaryHelper.getChildOrgId(filterInfo);
        childOrgId.add(orgId);

        long bookTypeId = filterInfo.getLong("booktype");
        // With no book type chosen, the org's default book from the accounting system is used; if
        // there is none the id stays 0.
        if (bookTypeId == 0) {
            AccountBookInfo defaultBook = AccSysUtil.getDefaultBookFromAccSys((Long) filterInfo.getDynamicObject("org").getPkValue());
            if (defaultBook != null) {
                bookTypeId = defaultBook.getBookTypeId();
            }
        }
        // The executor receives the same extended entity type, so flex paths in select and filters
        // resolve there too.
        queryParam.setBalEntityType(balEntityType());
        List<QFilter> customF = queryParam.getCustomFilter();
        if (customF == null) {
            customF = new ArrayList<>(4);
        }
        // The stored value sets keep an empty-value marker (0L or ""), so AssgrpUtil.queryAssgrpIds
        // sees it too.
        Tuple2<List<QFilter>, String> customFiltersAndSelectField =
                getCustomFlexPropFilterAndSelectFields(assistBDSelect);
        Set<String> props = flexField2SelectedValues.keySet();
        Map<String, FlexProperty> propInfos = flexField2Property.entrySet().stream().collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue().property));
        List<AssistFilterEntry> assistFilterEntries = props.stream().map((k) -> new AssistFilterEntry(k, flexField2SelectedValues.get(k), propInfos.get(k))).collect(Collectors.toList());
        // Assist group ids restrict the query only when at least one is found; an empty result
        // leaves them unset.
        Set<Long> assgrpIds = AssgrpUtil.queryAssgrpIds(assistFilterEntries);
        if (CollectionUtils.isNotEmpty(assgrpIds)) {
            queryParam.setAssGrpIds(assgrpIds);
        }

        // Flex filters are appended to any custom filters the caller already put on queryParam.
        customF.addAll(customFiltersAndSelectField.t1);
        queryParam.setCustomFilter(customF);
        if (assistBDSelect.length > 0) {
            // Here the suffix is appended unchanged, so balanceSelect is expected to be non-empty.
            balanceSelect += customFiltersAndSelectField.t2;
        }
        return BalanceQueryExecutor.getInstance().getBalance(
                balanceSelect,
                childOrgId.toArray(new Long[0]),
                bookTypeId,
                filterInfo.getLong("accounttable"),
                filterInfo.getLong("startperiod"),
                filterInfo.getLong("endperiod"),
                queryParam);
    }

    /**
     * 生成核算维度过滤条件以及需要获取的核算字段列表
     *
     * @param assistBDSelectField 获取的辅助核算字段
     * @return 辅助核算过滤条件和字段
     */
    public Tuple2<List<QFilter>, String> getCustomFlexPropFilterAndSelectFields(String... assistBDSelectField) {

        StringBuilder customSelectField = new StringBuilder();
        // Builds one combined filter per flex field in flexField2Property and, for each requested
        // field, one select entry per flex field, so two flex fields and one requested field give
        // two select entries.
        List<QFilter> customFilters =
                flexField2Property.entrySet().stream().map(flexField2Property -> {
                    // 自定义字段参与过滤
                    String flexField = flexField2Property.getKey();
                    CustomFlexProperty customProp = flexField2Property.getValue();
                    Set<Object> flexValues = flexField2SelectedValues.get(flexField) == null ? null
                            : new HashSet<>(flexField2SelectedValues.get(flexField));
                    // 添加全称的字段
                    for (String field : assistBDSelectField) {
                        customSelectField.append(", ").append(customProp.getInnerPropKey(field)).append(" ")
                                .append(customProp.getInnerPropAlia(field));
                    }
                    // An absent or empty value set selects every value.
                    boolean selectAllValues = flexValues == null || flexValues.size() <= 0;
                    // remove changes only this copy, so a later query sees the marker again;
                    // because of ||, "" is tried only when 0L was absent.
                    boolean selectEmptyValue = flexValues != null && (flexValues.remove(0L) || flexValues.remove(""));
                    // 选中具体值时内连接，否则左连接
                    QFilter joinFilter =
                            QFilter.join(customProp.getCustomPropKey(), customProp.getInnerHgKey(),
                                    new QFilter(customProp.getInnerAsstypeKey(), "=", flexField),
                                    selectAllValues || selectEmptyValue ? ORMHint.JoinHint.LEFT : ORMHint.JoinHint.INNER
                                    , false);
                    // A left join keeps balances with no matching assist row. Example: values {0L}
                    // give a left join with assval null; {7L, 9L} give an inner join with assval
                    // in (7, 9); an empty set gives a left join with 1=1.
                    QFilter flexValueFilter =
                            selectAllValues ? QFilter.of("1=1") : selectEmptyValue ? (flexValues.isEmpty() ? QFilter.isNull(customProp.getInnerAssvalKey()) :
                                    QFilter.isNull(customProp.getInnerAssvalKey()).or(new QFilter(customProp.getInnerAssvalKey(), "in", flexValues))) :
                                    new QFilter(customProp.getInnerAssvalKey(), "in", flexValues);
                    return joinFilter.and(flexValueFilter);
                }).collect(Collectors.toList());
        return new Tuple2<>(customFilters, customSelectField.toString());
    }

    /**
     * Builds the property paths and select aliases for one flex field under the prefix "assgrp_".
     */
    public static class CustomFlexProperty {
        public final FlexProperty property;
        public static final String CUSTOM_PROP_PREFIX = "assgrp_";

        public CustomFlexProperty(FlexProperty property) {
            this.property = property;
        }

        public String getCustomPropKey() {
            return CUSTOM_PROP_PREFIX + property.getFlexField();
        }

        /**
         * hg, assval and asstype are the columns of the joined assist entity used by the join and
         * value filters.
         */
        public String getInnerHgKey() {
            return getCustomPropKey() + ".hg";
        }

        public String getInnerAssvalKey() {
            return getCustomPropKey() + ".assval";
        }

        public String getInnerAsstypeKey() {
            return getCustomPropKey() + ".asstype";
        }

        /**
         * Example: inner "name" on flex field "f1" gives path "assgrp_f1.name" and alias
         * "name_f1"; ofNoneDetailAlia("name") gives the same path but alias "f1".
         */
        public String getInnerPropKey(String inner) {
            if (inner.contains(Flag_NONE_DETAIL_ALIA)) {
                return getCustomPropKey() + "." + inner.split(Flag_NONE_DETAIL_ALIA)[0];
            }
            return getCustomPropKey() + "." + inner;
        }

        // 带此标记的字段以核算维度字段名本身作为别名
        private static final String Flag_NONE_DETAIL_ALIA = "@noneDetailAlia";

        /**
         * Marks a field so getInnerPropAlia returns the bare flex field name as its alias.
         */
        public static String ofNoneDetailAlia(String inner) {
            return inner + Flag_NONE_DETAIL_ALIA;
        }

        public String getInnerPropAlia(String inner) {
            if (inner.contains(Flag_NONE_DETAIL_ALIA)) {
                return property.getFlexField();
            }
            return inner + "_" + property.getFlexField();
        }
    }

}
