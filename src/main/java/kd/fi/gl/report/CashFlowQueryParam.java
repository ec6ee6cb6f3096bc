/*
 * Holds the filter settings for the cash flow report and, while it is built, works out which cash
 * flow items and assist groups the report may show. The constructor reads the flags and the flex
 * dimension filters into assistMap, then fills three item sets in order: items that can carry the
 * chosen dimensions, items picked by extension plugins, and items of type 3. Report code then
 * reads these sets and the two ORM triples through getters. getAssgrpIds and getCashflowItems run
 * their queries on every call and never cache the result.
 */
package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.vo.CashFlowItemVO;
import kd.fi.bd.interfaces.service.ICashFlowItemService;
import kd.fi.bd.interfaces.service.IExtOrgService;
import kd.fi.bd.logger.ExtLogFactory;
import kd.fi.bd.util.BDUtil;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.util.CashFlowItemHelper;
import kd.fi.gl.util.FlexUtils;
import kd.sdk.fi.gl.extpoint.cashflow.ICashFlowQueryExtPlugin;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.tuple.Triple;

/**
 * 现金流量表查询的参数，用于根据过滤条件查询数据
 */
public class CashFlowQueryParam extends DailyRptQueryParam {
    // 项目级次
    private int itemLevel;

    // 核算维度参数,Key为维度属性名,Value:核算项目
    private Map<String, Set<Long>> assistMap = new LinkedHashMap<>(16);

    // 查询方式
    private boolean isQueryByPeriod;
    /**
     * Never read from the filter in the constructor, so it stays false unless setQueryFromInit is
     * called.
     */
    private boolean isQueryFromInit;
    private boolean isUnShowInsideCf;
    private boolean isOnlyShowInsideCf;
    private boolean noZeroAmount;
    private boolean oriCurrencyEnabled = false;
    /**
     * Protected so that InitCashFlowQueryParam can set it; nothing in this class writes it.
     */
    protected boolean outputFlagValue = false;

    /**
     * 通过插件提供的过滤条件过滤得到的现金流量项目Id
     */
    private Set<Long> customFilteredItemMasterIds = null;

    /**
     * 辅助项范围条件
     */
    private Map<String, List<Object>> comassistMap;

    /**
     * Built once in the constructor from the report param, one for the cash flow balance entity
     * and one for its log entity, and only handed out through the getters.
     */
    private Triple<MainEntityType, List<QFilter>, List<String>> cashflowOrmInfo;
    private Triple<MainEntityType, List<QFilter>, List<String>> cashflowLogOrmInfo;

    /**
     * 可以维护该辅助项类型的现金流量项目
     */
    private Set<Long> cashFlowItemIdsByAssistType;

    /**
     * 补充项目
     */
    private Set<Long> cashFlowSuppleItemIds;

    private static final Log extLogger = ExtLogFactory.getLog(CashFlowQueryParam.class, "[CashFlowQueryParam]");

    /**
     * Leaves every derived set null and every flag false; InitCashFlowQueryParam's implicit
     * constructor calls this one, so its callers must fill the fields through setters.
     */
    public CashFlowQueryParam() {
    }

    /**
     * 从过滤参数构造查询参数对象
     */
    public CashFlowQueryParam(FilterInfo filterInfo, String entityId, ReportQueryParam param) {
        // The superclass must run first because the init steps below call getOrgs, getOrgViewId,
        // getPeriodEndId and getFilteredChildOrg.
        super(filterInfo, entityId);
        isQueryByPeriod = filterInfo.getBoolean("isquerybyperiod");
        isUnShowInsideCf = filterInfo.getBoolean("unshowinsidecf");
        isOnlyShowInsideCf = filterInfo.getBoolean("onlyshowinsidecf");
        itemLevel = filterInfo.getInt("itemlevel");
        noZeroAmount = filterInfo.getBoolean("nodisplayforzero");
        // 启用原币
        oriCurrencyEnabled = filterInfo.getBoolean("isenableoriginalcurrency");

        // Each flex filter item becomes a dimension entry; a repeated property name overwrites the
        // earlier set, and the LinkedHashMap keeps filter order, which later decides the first
        // dataset in the assist join.
        List<FilterItemInfo> items = filterInfo.getFlexFilterItems();
        for (FilterItemInfo filterItemInfo : items) {
            String propName = filterItemInfo.getPropName();
            // Unchecked cast: the value of a flex filter item must be a Set of Long ids or null,
            // or later reads of the set fail.
            Set<Long> value = (Set<Long>) filterItemInfo.getValue();
            assistMap.put(propName, value);
        }
        cashflowOrmInfo = FlexUtils.buildDynamicORMAssistOnBalance(param, "gl_cashflow", false);
        cashflowLogOrmInfo = FlexUtils.buildDynamicORMAssistOnBalance(param, "gl_cashflow_log", false);
        // Must come after assistMap and isQueryByPeriod are filled, since it reads both through
        // getPeriodEndIdByQueryType.
        initCashFlowItemIdsByAssistType();
        initCustomFilteredItems(param);
        initSuppleItems();
    }

    /**
     * Runs only for the gl_rpt_cashflow entity when at least one ICashFlowQueryExtPlugin is
     * registered, and stores the master ids of the cash flow items that match the filters the
     * plugins return.
     */
    protected void initCustomFilteredItems(ReportQueryParam param) {
        final PluginProxy<ICashFlowQueryExtPlugin> pluginProxy = PluginProxy.create(null,
                ICashFlowQueryExtPlugin.class, "kd.sdk.fi.gl.extpoint.cashflow.ICashFlowQueryExtPlugin", null);
        // 仅现金流量表且存在扩展插件时才追加过滤条件
        if (!this.entityId.equals("gl_rpt_cashflow") || pluginProxy.getPlugins().isEmpty()) {
            return;
        }

        // Plugins get a serialized deep copy, so any change they make to it never reaches the
        // caller's param.
        final ReportQueryParam clonedParam = (ReportQueryParam) SerializationUtils.clone(param);
        final List<QFilter> qFilters = pluginProxy.callReplace(plugin -> plugin.buildExtraCashFlowItemFilter(clonedParam));
        // A null or empty filter list leaves the field null, which means no plugin restriction; an
        // empty set means the plugins matched no item.
        if (CollectionUtils.isEmpty(qFilters)) {
            return;
        }

        // 缓存过滤后的结果
        this.customFilteredItemMasterIds = new HashSet<>(20);
        // Try-with-resources closes the dataset even if reading a row fails.
        try (final DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName() + ".initCustomFilteredItems",
                "gl_cashflowitem", "masterid", qFilters.toArray(new QFilter[0]), "")) {
            for (final Row row : dataSet) {
                this.customFilteredItemMasterIds.add(row.getLong("masterid"));
            }
        }
    }

    /**
     * Always replaces the set with a new one, so calling it again reloads the master ids of all
     * items whose type is 3.
     */
    protected void initSuppleItems() {
        this.cashFlowSuppleItemIds = new HashSet<>(20);
        final QFilter typeFilter = new QFilter("type", "=", "3");
        try (final DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName() + ".initSuppleItems",
                "gl_cashflowitem", "masterid", new QFilter[]{typeFilter}, "", -1)) {
            for (final Row row : dataSet) {
                this.cashFlowSuppleItemIds.add(row.getLong("masterid"));
            }
        }
    }

    public int getItemLevel() {
        return itemLevel;
    }

    public void setItemLevel(int itemLevel) {
        this.itemLevel = itemLevel;
    }

    public boolean isQueryByPeriod() {
        return isQueryByPeriod;
    }

    public void setQueryByPeriod(boolean queryByPeriod) {
        isQueryByPeriod = queryByPeriod;
    }

    public boolean isUnShowInsideCf() {
        return isUnShowInsideCf;
    }

    public void setUnShowInsideCf(boolean isUnShowInsideCf) {
        this.isUnShowInsideCf = isUnShowInsideCf;
    }

    @Override
    public boolean isNoZeroAmount() {
        return noZeroAmount;
    }

    public Set<Long> getCustomFilteredItemMasterIds() {
        return customFilteredItemMasterIds;
    }

    /**
     * 未指定任何辅助项值时，结果中包含id=0
     */
    public Set<Long> getAssgrpIds() {
        // Returns null when assists are hidden or no dimension was chosen; otherwise it returns
        // the group ids that match every chosen dimension at once.
        Set<Long> result = new HashSet<>();
        if (!isShowAssist() || assistMap.isEmpty()) {
            return null;
        }
        try (DataSet dataSet = queryAssistGroupSet()) {
            for (Row row : dataSet) {
                result.add(row.getLong("assisthg"));
            }
        }
        // A dimension with no values only limits by type, so when no dimension has values the
        // extra 0 lets rows without any assist group pass too.
        boolean hasvalue=false;
        for (Map.Entry<String, Set<Long>> entry : assistMap.entrySet()) {
            Set<Long> value = entry.getValue();
            if(value!=null&&value.size()>0){
                hasvalue=true;
                break;
            }
        }
        if(!hasvalue){
            result.add(0L);
        }
        return result;
    }

    /**
     * Caller must make sure assistMap is not empty, because the first dataset is taken with
     * get(0).
     */
    private DataSet queryAssistGroupSet() {
        List<DataSet> dsList = new ArrayList<>(assistMap.size());
        for (Map.Entry<String, Set<Long>> entry : assistMap.entrySet()) {
            Set<Long> value = entry.getValue();
            DataSet ds = queryAssistSet(entry.getKey(), value);
            dsList.add(ds);
        }

        DataSet ds = dsList.get(0);
        List<String> fieldList = new ArrayList<>();
        fieldList.add("assisthg");
        fieldList.add("assval");
        if (dsList.size() >= 2) {
            for (int i = 1; i < dsList.size(); i++) {
                List<String> list = new ArrayList<>();
                list.add("assval assval" + i);
                // The inner join on assisthg keeps only the groups present in every dimension's
                // set; with three dimensions the columns become assisthg, assval, assval1,
                // assval2.
                ds = ds.join(dsList.get(i), JoinType.INNER).on("assisthg", "assisthg").select(fieldList.toArray(new String[0]), list.toArray(new String[0])).finish();
                fieldList.add("assval" + i);
            }
        }

        return ds;
    }

    /**
     * A null or empty value set adds no value filter, so every group that carries the dimension
     * type matches.
     */
    private DataSet queryAssistSet(String ffield, Set<Long> assval) {
        String fields = "hg assisthg,asstype,assval";
        QFilterBuilder qFilterBuilder = new QFilterBuilder();
        qFilterBuilder.add("asstype", "=", ffield);
        if (assval != null && !assval.isEmpty()) {
            qFilterBuilder.add("assval", "in", assval);
        }
        String valueType = FlexUtils.getFlexProperty(ffield).getValueType();
        // The flex property's value type decides the table: type "3" reads gl_assist_txt, and any
        // other type reads gl_assist_bd, where an extra filter also drops rows whose assval is 0.
        if ("3".equals(valueType)) {
            return QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_assist_txt", fields,
                    qFilterBuilder.toArray(new QFilter[0]), null);
        } else {
            qFilterBuilder.add("assval", "!=", 0);
            return QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_assist_bd", fields,
                    qFilterBuilder.toArray(new QFilter[0]), null);
        }
    }

    /**
     * When querying by period, both the start and end lookups return the start period, so the
     * query covers one period only.
     */
    public long getPeriodIdByQueryType() {
        return isQueryByPeriod ? getStartPeriod() : this.getPeriodId();
    }

    public long getPeriodEndIdByQueryType() {
        return isQueryByPeriod ? getStartPeriod() : this.getPeriodEndId();
    }

    public boolean isQueryFromInit() {
        return isQueryFromInit;
    }

    public void setQueryFromInit(boolean queryFromInit) {
        isQueryFromInit = queryFromInit;
    }

    public Map<String, List<Object>> getComassistMap() {
        return comassistMap;
    }

    public void setComassistMap(Map<String, List<Object>> comassistMap) {
        this.comassistMap = comassistMap;
    }

    public boolean isOnlyShowInsideCf() {
        return isOnlyShowInsideCf;
    }

    public void setOnlyShowInsideCf(boolean onlyShowInsideCf) {
        this.isOnlyShowInsideCf = onlyShowInsideCf;
    }

    public boolean isOriCurrencyEnabled() {
        return oriCurrencyEnabled;
    }

    public void setOriCurrencyEnabled(boolean oriCurrencyEnabled) {
        this.oriCurrencyEnabled = oriCurrencyEnabled;
    }

    public boolean isOutputFlagValue() {
        return outputFlagValue;
    }

    /**
     * Requires both original currency on and a currency type of NATIVE or FOREIGN; a null curType
     * or any other type gives false.
     */
    public boolean isSingleCurrencySpecified() {
        // 1. 启用原币；
        // 2. 选择单个币别(本位币或外币);
        return oriCurrencyEnabled && curType != null && (curType == CurType.NATIVE || curType == CurType.FOREIGN);
    }

    @Override
    public List<String> getCommonAssistKeys() {
        // Returns a new empty list rather than null when common assists are hidden, so callers can
        // loop over the result without a check.
        if (!isShowComassist()) {
            return new ArrayList<>();
        }
        return super.getCommonAssistKeys();
    }

    public Set<Long> getCashFlowItemIdsByAssistType() {
        return cashFlowItemIdsByAssistType;
    }

    public Set<Long> getCashFlowSuppleItemIds() {
        return cashFlowSuppleItemIds;
    }

    /**
     * The null guard makes it run only once; with no dimensions the set stays empty rather than
     * null.
     */
    private void initCashFlowItemIdsByAssistType() {
        if (this.cashFlowItemIdsByAssistType != null) {
            return;
        }
        this.cashFlowItemIdsByAssistType = new HashSet<>(10);
        if(assistMap == null || assistMap.isEmpty()){
            return;
        }
        // 所选辅助项对应的核算维度类型id
        final Set<Long> filterAssistTypeIds = BDUtil.extractToSet(FlexUtils.batchGetFlexProperty(assistMap.keySet().toArray(new String[0])).values(),
                FlexProperty::getId);
        // Relies on getOrgs returning at least one org, since the single-org path reads index 0.
        List<Long> selectedOrgs = getOrgs();
        if (selectedOrgs.size() > 1) {
            initCashFlowItemIdsByAssistTypeForMultiOrg(selectedOrgs, filterAssistTypeIds);
            return;
        }
        // 单组织：加载可维护所选核算维度的现金流量项目
        List<CashFlowItemVO> cashFlowItemsByAssist = getCashFlowItemService().loadBySpecifiedAssist(
                selectedOrgs.get(0),
                getPeriodEndIdByQueryType(),
                filterAssistTypeIds,
                null);
        cashFlowItemIdsByAssistType.addAll(BDUtil.extractToSet(cashFlowItemsByAssist, CashFlowItemVO::getMasterId));

        // 非末级组织时，还需处理下级组织的项目
        if (getExtOrgService().isLeafOrg(selectedOrgs.get(0), getOrgViewId())) {
            return;
        }
        // Only the long numbers of leaf items are kept; subordinate org items are matched to them
        // as prefixes below.
        final Set<String> virtualOrgLeafItemLongNumbers = cashFlowItemsByAssist.stream()
                .filter(CashFlowItemVO::getLeaf).map(CashFlowItemVO::getLongNumber).collect(Collectors.toSet());

        // 再加上下级组织中挂在上述末级项目下的现金流量项目
        List<CashFlowItemVO> subordinateOrgSubordinateItems = getCashFlowItemService().loadByOrgs(
                getFilteredChildOrg(),
                getPeriodEndIdByQueryType(),
                cashFlowItemVO -> {
                    // 无核算维度的项目不计入
                    if (cashFlowItemVO.getAssistEntryVOS().isEmpty()) {
                        return false;
                    }
                    // 有核算维度的项目，须为虚拟组织末级项目的下级
                    for (String parentOrgLeafLongNumber : virtualOrgLeafItemLongNumbers) {
                        // The "@" separator makes the match exact at the boundary: a leaf numbered
                        // 1001 takes 1001@01 but not 10010.
                        if (cashFlowItemVO.getLongNumber().startsWith(parentOrgLeafLongNumber + "@")) {
                            return true;
                        }
                    }
                    return false;
                }
        );
        cashFlowItemIdsByAssistType.addAll(BDUtil.extractToSet(subordinateOrgSubordinateItems, CashFlowItemVO::getMasterId));

        extLogger.info("Init items by assist with virtualOrg. virtualOrgLeafItemLongNumbers = {}, subordinateOrgSubordinateItems = {}",
                virtualOrgLeafItemLongNumbers, subordinateOrgSubordinateItems);
    }

    /**
     * Builds the org set from the selected business-unit orgs plus the business-unit subordinates
     * of every other selected org, then loads all items that can carry the chosen dimension types
     * across that set.
     */
    private void initCashFlowItemIdsByAssistTypeForMultiOrg(List<Long> selectedOrgs, Set<Long> filterAssistTypeIds) {
        Set<Long> bizunitOrgs = ReportUtils.filterBizunitOrg(selectedOrgs);
        Set<Long> allEntityOrgs = new HashSet<>(bizunitOrgs);
        for (Long org : selectedOrgs) {
            if (!bizunitOrgs.contains(org)) {
                List<Long> childBizunitOrg = OrgUnitServiceHelper.getAllSubordinateOrgs(10L, Collections.singletonList(org),true, true);
                // The set keeps an org selected both directly and through its parent once.
                if (kd.bos.util.CollectionUtils.isNotEmpty(childBizunitOrg)) {
                    allEntityOrgs.addAll(childBizunitOrg);
                }
            }
        }

        // 多组织时根据所有实体组织加载现金流量项目
        List<CashFlowItemVO> cashFlowItemsByAssist = getCashFlowItemService().loadBySpecifiedAssist(
                allEntityOrgs,
                getPeriodEndIdByQueryType(),
                filterAssistTypeIds,
                null);
        cashFlowItemIdsByAssistType.addAll(BDUtil.extractToSet(cashFlowItemsByAssist, CashFlowItemVO::getMasterId));

        extLogger.info("Init items by assist with multiOrg. selectedOrgs = {}, allEntityOrgs = {}", selectedOrgs, allEntityOrgs);
    }

    public Triple<MainEntityType, List<QFilter>, List<String>> getCashflowOrmInfo() {
        return cashflowOrmInfo;
    }

    public Triple<MainEntityType, List<QFilter>, List<String>> getCashflowLogOrmInfo() {
        return cashflowLogOrmInfo;
    }

    /**
     * Returns null without dimension filters; otherwise it returns the master ids of leaf,
     * assist-enabled items of the parent org that carry every chosen dimension, and an empty set
     * if none qualify.
     */
    public Set<Long> getCashflowItems() {
        if(assistMap == null || assistMap.isEmpty()){
            return null;
        }
        // 有辅助项过滤条件
        Set<String> flex = assistMap.keySet();
        Set<Long> cashflowMasterIds = new HashSet<>(32);
        Set<Long> allCfitemIds = CashFlowItemHelper.getAllCfitemIdsByOrg(this.getPorg(), this.getOrgViewId(), this.getPeriodEndIdByQueryType(), false, false);
        Map<Long, String> cashflowIds = getCashflowItemsByIds(allCfitemIds, flex, null);
        if (!CollectionUtils.isEmpty(cashflowIds)) {
            if (isVirtualOrg()) {
                // 虚拟组织：再取下级组织的项目
                allCfitemIds = CashFlowItemHelper.getAllCfitemIdsByOrg(this.getPorg(), this.getOrgViewId(), this.getPeriodEndIdByQueryType(), true, false);
                // For a virtual org, subordinate items are kept only when their long number starts
                // with one already found, using a plain prefix match.
                cashflowIds.putAll(getCashflowItemsByIds(allCfitemIds, flex, cashflowIds.values().stream().collect(Collectors.toSet())));
            }
            // Item ids are turned into master ids here because the other item sets in this class
            // also hold master ids.
            DynamicObjectCollection coll = QueryServiceHelper.query("gl_cashflowitem", "masterid", new QFilter[]{new QFilter("id", "in", cashflowIds.keySet())});
            coll.forEach(e -> cashflowMasterIds.add(e.getLong("masterid")));
        }
        return cashflowMasterIds;
    }


    /**
     * Groups rows by id, which works because the query sorts by id, and keeps an item only when
     * its flex fields cover every requested dimension and, if longNums is given, its long number
     * starts with one of them.
     */
    private Map<Long, String> getCashflowItemsByIds(Set<Long> allCfitemIds, Set<String> flex, Set<String> longNums) {
        Map<Long, String> cashflowIds = new HashMap<>(32);
        DataSet ds = QueryServiceHelper.queryDataSet("CashFlowQueryParam", "gl_cashflowitem",
                "id,longnumber,assistentry.asstypeid.flexfield flexfield",
                new QFilter[]{new QFilter("id", "in", allCfitemIds),
                        new QFilter("isleaf", "=", true),
                        new QFilter("isassist", "=", true)}, "id");
        try {
            long id = 0;
            String longNum = "";
            Set<String> flexfields = new HashSet<>(5);
            for (Row row : ds) {
                // Trace: with rows (5,A),(5,B),(7,A) and flex {A,B}, reaching id 7 flushes item 5
                // with {A,B} and keeps it; the final flush drops item 7, which has only {A}.
                if (id != row.getLong("id")) {
                    // Id 0 marks that no item has been read yet, so nothing is flushed before the
                    // first row.
                    if (id != 0) {
                        if (flexfields.containsAll(flex)) {
                            String finalLongNum = longNum;
                            if (longNums == null || longNums.stream().anyMatch(e -> finalLongNum.startsWith(e))) {
                                cashflowIds.put(id, longNum);
                            }
                        }
                    }
                    id = row.getLong("id");
                    longNum = row.getString("longnumber");
                    flexfields.clear();
                }
                flexfields.add(row.getString("flexfield"));
            }
            // The loop only flushes when the id changes, so the last item must be checked here.
            if (id != 0) {
                if (flexfields.containsAll(flex)) {
                    String finalLongNum = longNum;
                    if (longNums == null || longNums.stream().anyMatch(e -> finalLongNum.startsWith(e))) {
                        cashflowIds.put(id, longNum);
                    }
                }
            }
        } finally {
            if (ds != null) {
                ds.close();
            }
        }
        return cashflowIds;
    }

    /**
     * Treats the parent org as virtual when it has at least one child org in the current org view.
     */
    private boolean isVirtualOrg() {
        Set<Long> orgParent = new HashSet<Long>();
        orgParent.add(this.getPorg());
        Set<Long> childOrgId = AccSysUtil.getChildOrgId("10", this.getOrgViewId(), orgParent, false);
        if (!CollectionUtils.isEmpty(childOrgId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The services are looked up from the factory on every call and are not kept in fields.
     */
    private ICashFlowItemService getCashFlowItemService() {
        return (ICashFlowItemService) BDGLServiceFactory.getService(ICashFlowItemService.class);
    }

    private IExtOrgService getExtOrgService() {
        return (IExtOrgService) BDGLServiceFactory.getService(IExtOrgService.class);
    }
}
