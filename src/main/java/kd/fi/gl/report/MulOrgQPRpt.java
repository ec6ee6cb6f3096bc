/*
 * Holds the query parameters for multi-organisation general-ledger reports. It turns the selected
 * organisations, optionally through an organisation view, into the set of accounting organisations
 * `childOrg`, and loads each one's book base currency and start period into `orgCurMap` and
 * `orgStartPeriodMap`. From those maps it classifies the selection (single entity, virtual with
 * one currency, or virtual with several currencies) and derives `curLocal` and `curType`.
 * `initBookRef` must have filled the maps before `getFilteredChildOrg`, `addCurLocal` or
 * `createOrgCur` read them. The class also offers dataset helpers for grouping, summing and
 * attaching a local-currency column, and builds a flex-dimension ORM filter for one report entity.
 */
package kd.fi.gl.report;

import com.google.common.collect.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.LocalCurrencyQueryService;
import kd.fi.bd.business.vo.AccountBookMCVO;
import kd.fi.bd.business.vo.FlexDynamicOrmVO;
import kd.fi.bd.enums.OrmJoinType;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.FlexDynamicOrmBuildHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.service.common.BillParamService;
import kd.fi.gl.util.AccBalanceSumUpHelper;
import kd.fi.gl.util.BiTreeNode;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.PermissonType;
import kd.fi.gl.vo.OrgVO;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 多账簿查询参数类
 */
public class MulOrgQPRpt extends QueryParamRpt implements Serializable {

    private static final long serialVersionUID = 2L;

    private static final Log LOG = LogFactory.getLog(MulOrgQPRpt.class);

    /**
     * This is shared by all instances and used only by `getFilteredChildOrg`, to narrow the
     * organisation set further when a common assist group is set.
     */
    private static final ICommonAssistService commonAssistService = BDGLServiceFactory.getService(ICommonAssistService.class);

    /**
     * 汇总字段
     */
    private String sumField;

    /**
     * 默认汇总字段
     */
    private String defaultSumField = "";

    /**
     * 科目分组字段
     */
    private String accGrpField = "account,number,name,dc,level,parentid";

    /**
     * 币别分组字段
     */
    private static final String curGrpField = "currencyid";

    /**
     * 排序字段
     */
    private static final String orderBy = "total";

    /**
     * 默认分组字段
     */
    private String defGrpField = "";

    /**
     * 组织树的统计数据 child,parent
     */
    private BiTreeNode<Long, OrgVO> sumUpView;

    /**
     * 期间过滤集合
     */
    private Set<Long> periods;
    /**
     * 组织和对应的开始期间map
     */
    private Map<Long, Long> orgStartPeriodMap;

    /**
     * This caches the first result of `getFilteredChildOrg`. Being transient, it is not serialized
     * and is recomputed after deserialization. Once set, it is never refreshed, even if
     * `orgStartPeriodMap` or the end period changes later.
     */
    private transient Set<Long> allEntityOrgSet;

    /**
     * The tree is returned as a raw type. It is null unless the organisation tree was shown when
     * the `FilterInfo` constructor ran.
     */
    public BiTreeNode getSumUpView() {
        return sumUpView;
    }

    public MulOrgQPRpt() {
    }

    @SdkDeprecated
    public MulOrgQPRpt(FilterInfo filterInfo, String entityId) {
        super(filterInfo, entityId);
        // The summary tree is built only when the report shows the organisation tree. It uses the
        // selected organisations as a set, so duplicate selections collapse.
        if (isShowOrgTree()) {
            List<Long> filteredOrgs = getOrgs();
            Long orgViewId = getOrgViewId();
            // 按视图计算当前报表的组织汇总树
            sumUpView = AccBalanceSumUpHelper.computeSumUpStepViewOrgStructByAccountView(new HashSet<>(filteredOrgs), orgViewId);
        }
    }

    /**
     * 重写父类的账簿初始化
     *
     * @param filterInfo 过滤字段
     */
    @Override
    protected final void initBookRef(FilterInfo filterInfo) {
        // A system bill parameter picks the organisation-resolution path. `init` expands through
        // the view only when exactly one organisation is selected, while `initMulVitualOrg`
        // expands every selected organisation.
        boolean mulSelectedOrgCheck = BillParamService.isMulSelectedOrgCheck();
        if (mulSelectedOrgCheck) {
            init(filterInfo);
        } else {
            initMulVitualOrg(filterInfo);
        }

        // 批量设置帐簿对应的本位币
        List<AccountBookInfo> books = AccSysUtil.getBookFromAccSys(childOrg, getBookType());
        // 组织本位币
        orgCurMap = new HashMap<>(books.size());
        //组织和开始期间
        orgStartPeriodMap = new HashMap<>(books.size());
        // Both init paths already filled `orgStartPeriodMap`, but it is rebuilt here from the same
        // `childOrg`. If several books share an organisation id, the last one read wins in both
        // maps.
        for (AccountBookInfo bookInfo : books) {
            long orgId = bookInfo.getOrgId();
            long bcId = bookInfo.getBaseCurrencyId();
            long spId = bookInfo.getStartPeriodId();
            orgCurMap.put(orgId, bcId);
            orgStartPeriodMap.put(orgId, spId);
        }
        String mulcur = filterInfo.getString("mulcur");
        // When a currency other than "LocalCurrency" is chosen, each organisation's base currency
        // is replaced with the id of that chosen currency from the organisation's multi-currency
        // settings. The later classification and `curLocal` therefore use the replaced ids.
        if (!Objects.isNull(mulcur) && !Objects.equals(mulcur, "LocalCurrency")) {
            Table<Long, Long, Map<String, AccountBookMCVO.Info>> mulCurrencyTable = LocalCurrencyQueryService.batchQueryMulCurrency(childOrg, getBookType());
            childOrg.stream().forEach(org -> {
                Map<String, AccountBookMCVO.Info> infoMap = mulCurrencyTable.get(org, getBookType());
                orgCurMap.put(org, infoMap.get(mulcur).getCurrencyId());
            });
        }

        List<Long> orgs = getOrgs();
        // The type is ENTITY only when exactly one organisation is selected and it has a book
        // itself. Otherwise distinct currencies decide: children with currencies {1,1} give
        // VIRTUAL_S, and {1,2} give VIRTUAL_M. An empty map also gives VIRTUAL_S, since the set
        // size is 0.
        if (orgs.size() == 1 && orgCurMap.containsKey(orgs.get(0))) {
            // 选择了非虚拟组织
            orgType = OrgType.ENTITY;
        } else {
            // 选择的虚拟组织
            // 把选择的虚拟组织中所有的核算单元的本位币取出，去除重复，就是真实该显示的本位币
            Set<Long> set = new HashSet<>(orgCurMap.values());
            if (set.size() > 1) {
                orgType = OrgType.VIRTUAL_M;
            } else {
                orgType = OrgType.VIRTUAL_S;
            }
        }
        // 实体组织不显示组织列
        showOrg = (orgType != OrgType.ENTITY) && showOrg;

        // With a single distinct currency, any map value equals the others, so the first one is
        // used. VIRTUAL_M, or no books at all, yields 0 as the local currency.
        if (orgType != OrgType.VIRTUAL_M && orgCurMap.size() > 0) {
            // 本位币唯一时取第一个本位币
            curLocal = orgCurMap.values().iterator().next();

        } else {
            curLocal = 0L;
        }

        // 根据查询条件中是否有原币过滤，标识原币报表还是本位币报表
        if (curType == null) {
            // `curType` is decided here only if it was not already set. A currency filter equal to
            // the derived local currency means a native-currency report; anything else, including
            // 0 for VIRTUAL_M, means foreign or combined.
            if (getCurrency() == curLocal) {
                // 按账簿本位币
                curType = CurType.NATIVE;
            } else {
                // 按综合本位币/原币
                curType = CurType.FOREIGN;
            }
        }
    }

    public void init(FilterInfo filterInfo) {
        // The list is copied so the `getOrgs()` result is not touched. When several organisations
        // are selected, or no view is given, `ReportUtils.getChildOrg` expands the list instead.
        List<Long> orgs = new ArrayList<>(getOrgs());
        DynamicObject orgViewItem = filterInfo.getDynamicObject("orgview");
        if (orgs.size() == 1 && orgViewItem != null) {
            // 只选了一个组织且选择了视图时，按视图取下级核算组织
            if ("gl_rpt_accountbalance".equals(this.entityId)) {
                // The account-balance report uses the cached lookup variant, and all other
                // entities use the uncached one.
                childOrg = AccSysUtil.getChildOrgsByViewWithTCache(orgs.get(0), orgViewItem.getLong("id"), entityId);
            } else {
                childOrg = AccSysUtil.getChildOrgsByView(orgs.get(0), orgViewItem.getLong("id"), entityId);
            }
        } else {
            childOrg = ReportUtils.getChildOrg(orgs, entityId, false);
        }

        // 查询账簿和开始期间的对应关系
        List<AccountBookInfo> bookInfoList = AccSysUtil.getBookFromAccSys(childOrg, getBookType());

        // 组织和开始期间
        orgStartPeriodMap = new HashMap<>(bookInfoList.size());

        bookInfoList.stream().forEach(x -> orgStartPeriodMap.put(x.getOrgId(), x.getStartPeriodId()));
    }

    /**
     * 按所选组织（可多选）初始化下级核算组织
     *
     * @param filterInfo 查询参数
     */
    public void initMulVitualOrg(FilterInfo filterInfo) {
        List<Long> orgs = new ArrayList<>(getOrgs());
        DynamicObject orgViewItem = filterInfo.getDynamicObject("orgview");
        // Without a view, or with no selection, the path below is taken. It keeps only
        // business-unit organisations among the selection that the user may view for this entity,
        // with no expansion to children.
        if (CollectionUtils.isNotEmpty(orgs) && orgViewItem != null) {
            // 按视图汇总各所选组织的下级核算组织
            Set<Long> childUnitbizOrgs = new HashSet<>(32);
            if ("gl_rpt_accountbalance".equals(entityId)) {
                orgs.stream().forEach(org -> {
                    Set<Long> childBizunitOrg = AccSysUtil.getChildOrgsByViewWithTCache(org, orgViewItem.getLong("id"), this.entityId);
                    if (CollectionUtils.isNotEmpty(childBizunitOrg)) {
                        childUnitbizOrgs.addAll(childBizunitOrg);
                    }
                });
            } else {
                orgs.stream().forEach(org -> {
                    Set<Long> childBizunitOrg = AccSysUtil.getChildOrgsByView(org, orgViewItem.getLong("id"), this.entityId);
                    if (CollectionUtils.isNotEmpty(childBizunitOrg)) {
                        childUnitbizOrgs.addAll(childBizunitOrg);
                    }
                });
            }
            childOrg = childUnitbizOrgs;
        } else {
            List<Long> permOrgList = AccSysUtil.getAcctOrgPkList(entityId, false, PermissonType.VIEW);
            Set<Long> bizunitOrgs = ReportUtils.filterBizunitOrg(orgs);
            bizunitOrgs.retainAll(permOrgList);
            childOrg = bizunitOrgs;
        }
        // This rebuilds the start-period map for the organisations just resolved. `initBookRef`
        // rebuilds it again afterwards.
        List<AccountBookInfo> bookInfoList = AccSysUtil.getBookFromAccSys(childOrg, getBookType());
        orgStartPeriodMap = new HashMap<>(bookInfoList.size());
        bookInfoList.stream().forEach(x -> orgStartPeriodMap.put(x.getOrgId(), x.getStartPeriodId()));
    }

    /**
     * 此方法需要过滤当前查询的条件中期间的跨度，找出符合条件的核算组织集合
     *
     * @return 符合条件的核算组织id集合
     */
    @SdkDeprecated
    public Set<Long> getFilteredChildOrg() {
        // An organisation is kept when its start period is at most the end period and strictly
        // above the end period rounded down to a multiple of `GLUtil.TYPE_PERIOD_L`. Integer
        // division, then multiplication, does that rounding. Organisations that started later, or
        // in an earlier block, are dropped.
        long endPeriod = this.getEndPeriod();
        Set<Long> filteredChildOrg = new HashSet<>();
        if (DebugTrace.enable()) {
            LOG.info("orgStartPeriodMap: {}", SerializationUtils.toJsonString(orgStartPeriodMap));
        }
        orgStartPeriodMap.forEach((k, v) -> {
            // 开始期间不晚于结束期间且在结束期间所在年度内，放入核算组织列表
            if (v <= endPeriod && v > endPeriod / GLUtil.TYPE_PERIOD_L * GLUtil.TYPE_PERIOD_L) {
                filteredChildOrg.add(k);
            }
        });

        // If a common assist group is set, the service reduces the set further using the book
        // type, the group id and the group option. Otherwise the period-filtered set is returned
        // as is.
        if (getCommonAssistGroup().isNotEmpty()) {
            return commonAssistService.filterOrgWithGroup(filteredChildOrg,
                    getBookType(),
                    getCommonAssistGroup().getId(),
                    getGroupOption());
        }
        return filteredChildOrg;
    }

    public Set<Long> getAllEntityOrgSet() {
        if (allEntityOrgSet == null) {
            // The first call computes the set and later calls reuse it. Callers share and can
            // modify the same set.
            allEntityOrgSet = getFilteredChildOrg();
        }
        return allEntityOrgSet;
    }

    /**
     * 返回过滤后的核算组织
     *
     * @return Long类型的核算组织id
     */
    @Override
    @SdkDeprecated
    public final List<Long> getAllEntityOrgs() {
        // Unlike `getAllEntityOrgSet`, this recomputes the filter on every call and returns a
        // fresh list in set iteration order.
        return new ArrayList<>(getFilteredChildOrg());
    }

    public String getSumField() {
        return sumField;
    }

    public void setSumField(String sumField) {
        this.sumField = sumField;
    }

    public void setDefaultSumField(String defaultSumField) {
        this.defaultSumField = defaultSumField;
    }

    @SdkDeprecated
    public void setDefGrpField(String defGrpField) {
        this.defGrpField = defGrpField;
    }

    public String getDefGrpField() {
        return defGrpField;
    }

    public String getAccGrpField() {
        return accGrpField;
    }

    public void setAccGrpField(String accGrpField) {
        this.accGrpField = accGrpField;
    }

    /**
     * 根据分组字段 汇总字段 得到数据集
     *
     * @param ds 数据集
     * @param groupBy 分组字段
     * @param sumBy 汇总字段
     * @return 数据集
     */
    @SdkDeprecated
    public static DataSet gainSumSet(DataSet ds, String[] groupBy, String[] sumBy) {
        Field[] oldFields = ds.getRowMeta().getFields();
        // The projection is the group-by columns followed by the summed columns. For example,
        // groupBy {"org"} and sumBy {"debit","credit"} give select {"org","debit","credit"},
        // grouped by org, with one sum per amount column. The helper then uses the original field
        // metadata.
        String[] sel = new String[groupBy.length + sumBy.length];
        System.arraycopy(groupBy, 0, sel, 0, groupBy.length);
        System.arraycopy(sumBy, 0, sel, groupBy.length, sumBy.length);
        GroupbyDataSet groupbyDataSet = ds.select(sel).groupBy(groupBy);
        for (String sum : sumBy) {
            groupbyDataSet.sum(sum);
        }
        DataSet finish = groupbyDataSet.finish();
        finish = ReportUtils.gainSumSetHelper(finish, oldFields);
        return finish;
    }

    @Override
    public DataSet addCurLocal(String orgField, DataSet ds) {
        // With several base currencies, a per-organisation currency column is joined only when
        // organisations or the organisation tree are shown. Otherwise the dataset is returned
        // without a `currencylocalid` column.
        if (getOrgType() == OrgType.VIRTUAL_M) {
            if (isShowOrg() || isShowOrgTree()) {
                ds = addCurLocalField(orgField, ds);
            }
        } else {
            long currencyId;
            if (!orgCurMap.isEmpty()) {
                // In the single-currency or entity case every row gets the same constant. For
                // example, currency 5 adds the expression "5" as `currencylocalid`, and an empty
                // map adds "0".
                currencyId = orgCurMap.entrySet().iterator().next().getValue();
            } else {
                currencyId = 0L;
            }
            ds = ds.addField(currencyId + "", "currencylocalid");
        }
        return ds;
    }

    /**
     * 按组织关联本位币字段
     *
     * @param orgField 组织字段
     * @param ds       数据
     * @return 新包含本位币字段的数据
     */
    private DataSet addCurLocalField(String orgField, DataSet ds) {
        DataSet orgCurDs = createOrgCur();
        List<String> cols = GLUtil.getDataSetCols(ds);
        // A left join keeps rows whose organisation has no book entry, leaving their
        // `currencylocalid` null. The original columns are kept, and only the currency column is
        // taken from the lookup.
        return ds.join(orgCurDs, JoinType.LEFT).on(orgField, orgGrpField)
                .select(cols.toArray(new String[0]), new String[]{"currencylocalid"})
                .finish();
    }

    /**
     * 生成账簿对应本位币的数据集
     *
     * @return 账簿对应本位币
     */
    public DataSet createOrgCur() {
        String[] fieldNames = new String[]{orgGrpField, "currencylocalid"};
        DataType[] dataTypes = new DataType[]{DataType.LongType, DataType.LongType};
        final RowMeta rowMeta = RowMetaFactory.createRowMeta(fieldNames, dataTypes);
        // This builds an in-memory dataset with one row per `orgCurMap` entry, keyed by
        // `orgGrpField`, so it holds the same currencies `initBookRef` stored.
        DataSetBuilder builder = Algo.create(this.getClass().getName() + "addCurLocalField").createDataSetBuilder(rowMeta);

        for (Map.Entry<Long, Long> entry : orgCurMap.entrySet()) {
            builder.append(new Object[]{entry.getKey(), entry.getValue()});
        }
        return builder.build();
    }

    public Set<Long> getPeriods() {
        return periods;
    }

    public void setPeriods(Set<Long> periods) {
        this.periods = periods;
    }

    public Map<Long, Long> getOrgStartPeriodMap() {
        return orgStartPeriodMap;
    }

    public Optional<FlexDynamicOrmVO> buildFlexDynamicOrmVO(String entity) {
        // A filter is produced only for the Qing account-balance entity with assist dimensions
        // shown. Other cases, and the case where no flex filter has a non-empty value set, return
        // empty.
        if (Objects.equals(getEntityId(), "gl_rpt_accbalance_qing")
                && isShowAssist()) {
            List<FilterItemInfo> filterItemInfos = getFilterInfo().getFlexFilterItems();
            // Filter values are cast to sets, and items with null or empty sets are skipped. If a
            // property name repeats, the later value replaces the earlier one, and the map keeps
            // insertion order.
            Map<String, Set<Object>> flexValueMap = filterItemInfos.stream().filter(x -> x.getValue() != null && !((Set<Object>)x.getValue()).isEmpty())
                    .collect(Collectors.toMap(FilterItemInfo::getPropName, x -> (Set<Object>) x.getValue(), (oldValue, newValue) -> newValue, LinkedHashMap::new));
            if (!flexValueMap.isEmpty()) {
                return Optional.of(FlexDynamicOrmBuildHelper.build(entity, flexValueMap, OrmJoinType.AUTO, true));
            }
        }
        return Optional.empty();
    }
}
