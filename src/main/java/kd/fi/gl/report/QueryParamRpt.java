/*
 * The query scope of a general-ledger report, read from its filter panel: the selected orgs (the
 * multi-select "orgs", or the single "org"), the org view, book type, account table, periods,
 * currency ("basecurrency", "allcurrency" or a currency id), the chosen accounts, the common
 * assist group and the display switches. initBookRef, run at the end of the constructor and
 * overridden by the multi-org form, turns the orgs into the accounting orgs of the report
 * (childOrg) with each one's base currency (orgCurMap) and derives the org type, the local
 * currency and whether the report shows local or original currency.
 */
package kd.fi.gl.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.business.service.comassist.GroupOption;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;

/**
 * 总账报表查询参数
 */
public class QueryParamRpt implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String entityId;

    /**
     * 报表的核算组织
     */
    protected Set<Long> childOrg = new HashSet<>();

    /**
     * 核算组织 → 本位币
     */
    protected Map<Long, Long> orgCurMap = new HashMap<>();

    protected OrgType orgType;

    protected boolean showOrg;

    /**
     * 报表本位币，多个本位币时为 0
     */
    protected long curLocal;

    protected CurType curType;

    /**
     * 所有币别（币别为 allcurrency）
     */
    protected boolean isAllCurrency;

    /**
     * 综合本位币
     */
    protected boolean isSynCurrency;

    /**
     * 组织字段名
     */
    protected String orgGrpField = "org";

    private FilterInfo filterInfo;

    private List<Long> orgs;

    private final Map<String, Object> customParams = new HashMap<>(4);

    private Boolean showAssist;

    private Set<Long> masterIdSet;

    public QueryParamRpt() {
    }

    public QueryParamRpt(FilterInfo filterInfo, String entityId) {
        this.filterInfo = filterInfo;
        this.entityId = entityId;
        this.showOrg = filterInfo.getBoolean("showorg");
        this.isAllCurrency = "allcurrency".equals(filterInfo.getString("currency"));
        initBookRef(filterInfo);
    }

    /**
     * Single-org form: the selected orgs themselves are the accounting orgs.
     */
    protected void initBookRef(FilterInfo filterInfo) {
        childOrg = new HashSet<>(getOrgs());
        orgCurMap = new HashMap<>(childOrg.size());
        for (AccountBookInfo book : AccSysUtil.getBookFromAccSys(childOrg, getBookType())) {
            orgCurMap.put(book.getOrgId(), book.getBaseCurrencyId());
        }
        orgType = OrgType.ENTITY;
        curLocal = orgCurMap.getOrDefault(getPorg(), 0L);
        if (curType == null) {
            curType = getCurrency() == curLocal ? CurType.NATIVE : CurType.FOREIGN;
        }
    }

    public FilterInfo getFilterInfo() {
        return filterInfo;
    }

    public String getEntityId() {
        return entityId;
    }

    /**
     * The orgs selected in the filter, in selection order.
     */
    public List<Long> getOrgs() {
        if (orgs == null) {
            orgs = new ArrayList<>();
            if (filterInfo.containProp("orgs") && filterInfo.getDynamicObjectCollection("orgs") != null) {
                for (DynamicObject org : filterInfo.getDynamicObjectCollection("orgs")) {
                    orgs.add(org.getLong("id"));
                }
            } else {
                orgs.add(filterInfo.getLong("org"));
            }
        }
        return orgs;
    }

    /**
     * The org the report is asked for: the single "org", else the first selected one.
     */
    public long getPorg() {
        long org = filterInfo.containProp("org") ? filterInfo.getLong("org") : 0L;
        if (org == 0L && !getOrgs().isEmpty()) {
            org = getOrgs().get(0);
        }
        return org;
    }

    /**
     * null when no org view is chosen.
     */
    public Long getOrgViewId() {
        DynamicObject orgView = filterInfo.getDynamicObject("orgview");
        return orgView == null ? null : orgView.getLong("id");
    }

    public long getBookType() {
        return filterInfo.getLong("booktype");
    }

    public long getAccountTable() {
        return filterInfo.getLong("accounttable");
    }

    public long getStartPeriod() {
        return filterInfo.getLong("startperiod");
    }

    public long getEndPeriod() {
        return filterInfo.getLong("endperiod");
    }

    /**
     * "basecurrency" is the report's local currency, "allcurrency" (or none) is 0, anything else
     * is a currency id.
     */
    public long getCurrency() {
        String currency = filterInfo.getString("currency");
        if (currency == null || currency.isEmpty() || "allcurrency".equals(currency)) {
            return 0L;
        }
        if ("basecurrency".equals(currency)) {
            return curLocal;
        }
        return Long.parseLong(currency);
    }

    /**
     * The accounts chosen in the filter, or null when none is chosen.
     */
    public List<Long> getAccountList() {
        DynamicObjectCollection accounts = filterInfo.containProp("account")
                ? filterInfo.getDynamicObjectCollection("account") : null;
        if (accounts == null || accounts.isEmpty()) {
            return null;
        }
        List<Long> ids = new ArrayList<>(accounts.size());
        accounts.forEach(x -> ids.add(x.getLong("id")));
        return ids;
    }

    public OrgType getOrgType() {
        return orgType;
    }

    public CurType getCurType() {
        return curType;
    }

    public boolean isShowOrg() {
        return showOrg;
    }

    public boolean isShowOrgTree() {
        return filterInfo.getBoolean("showtreeorg");
    }

    public void setShowOrg(boolean showOrg) {
        this.showOrg = showOrg;
    }

    /**
     * As set, else as the filter says.
     */
    public boolean isShowAssist() {
        return showAssist != null ? showAssist : filterInfo.getBoolean("showassist");
    }

    public void setShowAssist(boolean showAssist) {
        this.showAssist = showAssist;
    }

    /**
     * Foreign amounts are queried: every currency, or a currency other than the local one.
     */
    public boolean isQueryCurrency() {
        return isAllCurrency || curType == CurType.FOREIGN;
    }

    public boolean isShowQty() {
        return filterInfo.getBoolean("showqty");
    }

    /**
     * The master ids of the report's accounts; null when not set (every account).
     */
    public Set<Long> getMasterIdSet() {
        return masterIdSet;
    }

    public void setMasterIdSet(Set<Long> masterIdSet) {
        this.masterIdSet = masterIdSet;
    }

    public boolean isAllCurrency() {
        return isAllCurrency;
    }

    public boolean isSynCurrency() {
        return isSynCurrency;
    }

    public boolean isShowComassist() {
        return filterInfo.getBoolean("showcomassist");
    }

    /**
     * 所选辅助核算组的字段（comassist1 ...），按字段顺序
     */
    public List<String> getCommonAssistKeys() {
        List<String> keys = new ArrayList<>();
        getCommonAssistGroup().getFields().forEach(field -> keys.add(field.getKey()));
        return keys;
    }

    /**
     * 发生额为 0 且余额为 0 不显示
     */
    public boolean isNoZeroAmount() {
        return filterInfo.getBoolean("nodisplayforzero");
    }

    /**
     * 无发生额的期间不显示本期合计、本年累计
     */
    public boolean isNoZeroSumAmount() {
        return filterInfo.getBoolean("nodisplayforzeroamount");
    }

    /**
     * 余额按科目方向显示（组织的应用参数 showbyaccountdc）：负数余额不转方向
     */
    public boolean isShowDataByDC() {
        return Boolean.TRUE.equals(ReportUtils.getShowByActDCSysParam(getPorg()));
    }

    /**
     * The accounting orgs of the report.
     */
    public List<Long> getAllEntityOrgs() {
        return new ArrayList<>(childOrg);
    }

    /**
     * Adds the report's local currency as column currencylocalid.
     */
    public DataSet addCurLocal(String orgField, DataSet ds) {
        return ds.addField(curLocal + "", "currencylocalid");
    }

    /**
     * The common assist group chosen in the filter; the empty group when none is chosen.
     */
    public CommonAssistGroup getCommonAssistGroup() {
        ICommonAssistService service = BDGLServiceFactory.getService(ICommonAssistService.class);
        String groupId = filterInfo.getString("commonassisttype");
        return service.getGroup(groupId == null ? "" : groupId);
    }

    /**
     * The filter's group is made of a book's common assists (its id is built with COMMON).
     */
    public GroupOption getGroupOption() {
        return GroupOption.COMMON;
    }

    /**
     * The common assists the report shows: the chosen group's keys, none when they are not shown.
     */
    public List<String> getComAssistList() {
        return isShowComassist() ? getCommonAssistKeys() : new ArrayList<>();
    }

    /**
     * A filter per shown common assist with values chosen in the filter, on the field the mapper
     * names for its key (e.g. entries.comassist1 on vouchers).
     */
    public List<QFilter> getComAssistFiltersForBill(Function<String, String> fieldMapper) {
        List<QFilter> filters = new ArrayList<>();
        for (String key : getComAssistList()) {
            DynamicObjectCollection values = filterInfo.getDynamicObjectCollection(key);
            if (values != null && !values.isEmpty()) {
                List<Object> ids = new ArrayList<>(values.size());
                values.forEach(value -> ids.add(value.getPkValue()));
                filters.add(new QFilter(fieldMapper.apply(key), "in", ids));
            }
        }
        return filters;
    }

    /**
     * The same filters on the balances' own fields.
     */
    public List<QFilter> getComAssistFiltersForBal() {
        return getComAssistFiltersForBill(Function.identity());
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }
}
