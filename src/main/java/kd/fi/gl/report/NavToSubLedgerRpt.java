/*
 * Opens a drill-down target from a balance-type report row, either the subledger report
 * gl_rpt_subledger or the gl_voucher list, each in a new main tab. A caller fills SLBuilder with
 * the source report's query parameters, its view, account ids, org ids and options, and build()
 * copies them into an instance. initShowParameter reads the source filter and may add an org,
 * narrow the period range and replace the single account id. It then assembles a fresh FilterInfo
 * for the subledger report, which apply shows. openVoucher instead builds a serialized QFilter
 * over vouchers and passes it as a custom parameter.
 */
package kd.fi.gl.report;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.util.DebugTrace;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.GLUtil;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;

/**
 * 导航到明细账报表及凭证列表的工具类
 *
 */
public class NavToSubLedgerRpt {

    private final static Log log = LogFactory.getLog(NavToSubLedgerRpt.class);

    private final ReportQueryParam param;
    private final IFormView view;
    /**
     * Goes into the report's "account" filter item; with exactly one org and one account on a book
     * whose isIsbizunit is true, element 0 is overwritten by initShowParameter, so a second call
     * starts from the resolved id.
     */
    private final List<Long> accIds = new ArrayList<>(16);
    /**
     * A HashSet, so duplicate org ids collapse and iteration order is not the order they were
     * added; initShowParameter may add the filter's org here.
     */
    private final Set<Long> orgIds = new HashSet<>();
    /**
     * A null value is sent as 0 to AccSysUtil but is put unchanged into the "orgview" filter item.
     */
    private final Long orgView;
    /**
     * Null or 0 means the source filter's "currency" string is used instead.
     */
    private final Long curId;
    private final boolean showSum;
    private final boolean isDebit;
    /**
     * Account number prefix matched with "like" in openVoucher and also passed as subjectNumber.
     */
    private final String number;
    private final String filterList;

    /**
     * When both dates are null the report searches by period ("searchtype" 1); if either is set it
     * searches by date ("searchtype" 2), passing both as they are.
     */
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Source report row, handed to CommonAssistUtil to derive the accounting dimension parameters.
     */
    protected DynamicObject rowData;

    /**
     * 跳转到明细账报表
     *
     */
    @SdkDeprecated
    public void apply() {
        ReportShowParameter report = this.initShowParameter();
        view.showForm(report);
    }

    /**
     * 构建明细账报表的显示参数
     * @Return kd.bos.report.ReportShowParameter
     *
     */
    public ReportShowParameter initShowParameter() {
        ReportShowParameter report = new ReportShowParameter();
        report.setFormId("gl_rpt_subledger");
        report.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        FilterInfo info = param.getFilter();
        // Falls back to the filter's org only when the builder supplied none; an org of 0 is
        // skipped, leaving the set empty, so "org" later takes the filter value and "orgs" is an
        // empty list.
        if (orgIds.isEmpty()) {
            long org = info.getLong("org");
            if (org != 0) {
                orgIds.add(org);
            }
        }

        long periodType = info.getLong("periodtype");

        Long bookType = info.getLong("booktype");
        long startPeriod = info.getLong("startperiod");
        long endPeriod = info.getLong("endperiod");
        Date dateBegin = info.getDate("datebegin");
        Date dateEnd = info.getDate("dateend");
        long currencyRpt = info.getLong("currencyrpt");
        boolean show_currencyRpt = info.getBoolean("showrpt");

        // Period narrowing and account remapping happen only for a single org with a single
        // account; with several, the filter's periods and the given account ids pass through
        // unchanged.
        if(orgIds.size() == 1&&accIds.size() == 1) {
            Long org = orgIds.iterator().next();
            Long accId = accIds.get(0);
            AccountBookInfo book = AccSysUtil.getBookFromAccSys(orgView == null ? 0 : orgView, org, bookType);
            if(book != null && book.isIsbizunit()) {
                // 若指定了日期范围，则按日期取期间范围
                if (dateBegin != null && dateEnd != null) {
                    DynamicObject sp = GLUtil.getPeriodByDate(dateBegin, periodType);
                    DynamicObject ep = GLUtil.getPeriodByDate(dateEnd, periodType);
                    // If either date has no matching period, the filter's period ids are kept.
                    if (sp != null && ep != null) {
                        startPeriod = sp.getLong("id");
                        endPeriod = ep.getLong("id");
                    }
                }
                // 账簿启用期间晚于开始期间时，以启用期间为准
                long startPeriodOnBook = book.getStartPeriodId();
                // Compares period ids as numbers; e.g. book start 5 with filter range 3 to 4 gives
                // start 5, and since 5 exceeds 4 the end is raised to 5 as well.
                if(startPeriodOnBook > startPeriod) {
                    startPeriod = startPeriodOnBook;
                    if(startPeriod > endPeriod) {
                        endPeriod = startPeriod;
                    }
                }

                // 截止日期为空时，取结束期间的结束日期
                if (dateEnd == null) {
                    // With no end date, the end period's enddate is loaded from cache and becomes
                    // the as-of date for the account lookup below.
                    DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache(endPeriod, "bd_period");
                    dateEnd = period.getDate("enddate");
                }
                // Looks up the account id for this org from the given accId as of dateEnd; a null
                // result keeps the original id.
                Long acctID = GLUtil.getAccIdByMasterId(org, accId, dateEnd);
                if(DebugTrace.enable()) {
                    // Logs only when DebugTrace is enabled, printing 0 for a null lookup.
                    log.info("余额表联查--:accOriId:" + ((acctID != null) ? acctID : 0) + "  accId:" + accId );
                }
                if(acctID != null) {
                    accIds.set(0, acctID);
                }
            }
        }
        String curStr;
        if (curId == null || curId == 0) {
            curStr = info.getString("currency");
        }else {
            curStr = String.valueOf(curId);
        }

        FilterInfo filter = new FilterInfo();

        filter.addFilterItem("orgview", orgView);

        ArrayList<Long> orgList = new ArrayList<>(orgIds);
        // A single org is passed as "org"; otherwise "org" takes the source filter's value while
        // "orgs" carries the full list.
        filter.addFilterItem("org", orgList.size() == 1 ? orgList.get(0) : Long.valueOf(info.getLong("org")));
        filter.addFilterItem("orgs", orgList);
        filter.addFilterItem("booktype", bookType);
        filter.addFilterItem("periodtype", periodType);
        if (startDate == null && endDate == null) {
            filter.addFilterItem("searchtype", "1");
            filter.addFilterItem("balancezero", info.getBoolean("balancezero"));
        }else {
            filter.addFilterItem("searchtype", "2");
            filter.addFilterItem("datebegin", startDate);
            filter.addFilterItem("dateend", endDate);
            // In date mode "balancezero" is forced to false rather than copied from the source
            // filter.
            filter.addFilterItem("balancezero", false);
        }

        filter.addFilterItem("startperiod", startPeriod);
        filter.addFilterItem("endperiod", endPeriod);
        filter.addFilterItem("accounttable", info.getLong("accounttable"));
        filter.addFilterItem("account", accIds);
        filter.addFilterItem("accountlevel", info.getString("accountlevel"));
        filter.addFilterItem("currency", curStr);
        
        filter.addFilterItem("currencyrpt", currencyRpt);
        filter.addFilterItem("mulcur", info.getString("mulcur"));
        // Copied only when the source filter has the property, so its absence is not turned into
        // false.
        if (info.containProp("issubstractpl")) {
			filter.addFilterItem("issubstractpl", info.getBoolean("issubstractpl"));
		}
        filter.addFilterItem("yearbalzero", info.getBoolean("yearbalzero"));
        filter.addFilterItem("showdailysum", showSum);
        filter.addFilterItem("showrpt", show_currencyRpt);
        filter.addFilterItem("showqty", info.getBoolean("showqty"));
        filter.addFilterItem("showsumqty", info.getBoolean("showsumqty"));
        filter.addFilterItem("showleafaccount", info.getBoolean("showleafaccount"));
        filter.addFilterItem("nodisplayforzero", info.getBoolean("nodisplayforzero"));
        
        // 核算维度
        Set<Long> childOrgSet = ReportUtils.getChildOrg(new ArrayList<>(orgIds), report.getFormId(), true);
        CommonAssistUtil.enhanceAddComassitHyperParam(param, rowData, filter, childOrgSet, bookType);
        report.setCustomParam("accounttable",String.valueOf(info.getLong("accounttable"))); // 科目表
        report.setCustomParam("commonassisttype",filter.getString("commonassisttype")); // 核算维度

        // A new query parameter wraps only the rebuilt filter; nothing else from the source param
        // is carried over.
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filter);
        report.setQueryParam(queryParam);
        
        return report;
    }

    /**
     * 跳转到凭证单据列表
     *
     */
    public void openVoucher() {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("gl_voucher");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setShowFilter(false);
        showParameter.setShowQuickFilter(false);

        FilterInfo info = param.getFilter();

        // Uses one org only: an element of the set (arbitrary if there are several), otherwise the
        // filter's org, as a string.
        String org = (orgIds.size() > 0 ? orgIds.iterator().next() : info.getLong("org")) + "";
        String curStr = info.getString("currency");

        Long bookType = info.getLong("booktype");
        // Period ids come straight from the source filter, without the book start-period
        // adjustment that initShowParameter applies.
        long startPeriod = info.getLong("startperiod");
        long endPeriod = info.getLong("endperiod");

        String subjectNumber = number;
        showParameter.getCustomParams().put("org", org);
        showParameter.getCustomParams().put("booktype", bookType.toString());

        // Vouchers must match the book type and period range, have an entry account number
        // starting with number (e.g. 1001 matches 100101) and have a billstatus other than "A".
        QFilter allFilter = new QFilter("booktype", "=", bookType);
        allFilter.and(new QFilter("period", ">=", startPeriod));
        allFilter.and(new QFilter("period", "<=", endPeriod));
        showParameter.getCustomParams().put("subjectNumber", subjectNumber);
        allFilter.and(new QFilter("entries.account.number", "like", subjectNumber + "%"));
        allFilter.and(new QFilter("billstatus", "!=", "A"));

        // isDebit selects entries with a nonzero local debit; otherwise entries with a nonzero
        // local credit.
        if(isDebit) {
            allFilter.and(new QFilter("entries.debitlocal", "!=", 0));
        }else {
            allFilter.and(new QFilter("entries.creditlocal", "!=", 0));
        }

        // An extra serialized condition supplied by the caller is ANDed in when not empty.
        if (StringUtils.isNotEmpty(filterList)) {
            allFilter.and(QFilter.fromSerializedString(filterList));
        }

        // "allcurrency" and "basecurrency" add no currency condition; any other value is parsed as
        // a currency id, and Long.valueOf throws NumberFormatException if it is not numeric.
        if (!curStr.equals("allcurrency") && !curStr.equals("basecurrency")) {
            allFilter.and(new QFilter("entries.currency", "=", Long.valueOf(curStr)));
        }

        showParameter.getCustomParams().put("filter", allFilter.toSerializedString());
        showParameter.getCustomParams().put("source", "VoucherSummaryFormRpt");

        // bookeddate is the start period's begindate and the end period's enddate as yyyy-MM-dd,
        // read from DynamicObjects held in the source filter.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        showParameter.setCustomParam("bookeddate", new Object[] {
            sdf.format(info.getDynamicObject("startperiod").get("begindate")),
            sdf.format(info.getDynamicObject("endperiod").get("enddate")) });
        view.showForm(showParameter);
    }

    /**
     * Collections are copied into the instance's own lists, so later builder calls do not change
     * an already built instance.
     */
    private NavToSubLedgerRpt(SLBuilder builder) {
        this.param = builder.param;
        this.view = builder.view;
        this.accIds.addAll(builder.accIds);
        this.orgIds.addAll(builder.orgIds);
        this.curId = builder.curId;
        this.showSum = builder.showSum;
        this.isDebit = builder.isDebit;
        this.number = builder.number;
        this.filterList = builder.filterList;
        this.orgView = builder.orgView;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.rowData = builder.rowData;

    }

    /**
     * Collects navigation inputs; accountId and orgId add one id, while accountIds and orgIds add
     * many; accIds keeps duplicates, orgIds drops them. Nothing is validated, though both
     * navigation methods read param and view.
     */
    public static class SLBuilder {

        private ReportQueryParam param;
        private IFormView view;
        private List<Long> accIds = new ArrayList<>(16);
        private Set<Long> orgIds = new HashSet<>();
        private Long curId;
        private boolean showSum;
        private boolean isDebit;
        private String number;
        private String filterList;
        private Long orgView = null;
        private Date startDate = null;
        private Date endDate = null;
        private DynamicObject rowData;

        @SdkDeprecated
        public SLBuilder(ReportQueryParam param, IFormView view) {
            this.param = param;
            this.view = view;
        }

        @SdkDeprecated
        public SLBuilder accountId(Long accId) {
            accIds.add(accId);
            return this;
        }

        public SLBuilder accountIds(Collection<Long> toAddAccIds) {
            accIds.addAll(toAddAccIds);
            return this;
        }

        public SLBuilder currencyId(Long curId) {
            this.curId = curId;
            return this;
        }

        @SdkDeprecated
        public SLBuilder orgId(Long orgId) {
            orgIds.add(orgId);
            return this;
        }

        public SLBuilder orgIds(List<Long> orgIds) {
            this.orgIds.addAll(orgIds);
            return this;
        }

        public SLBuilder orgView(Long orgView) {
            this.orgView = orgView;
            return this;
        }

        public SLBuilder showSum(boolean showSum) {
            this.showSum = showSum;
            return this;
        }

        public SLBuilder number(String number) {
            this.number = number;
            return this;
        }

        public SLBuilder isDebit(boolean isDebit) {
            this.isDebit = isDebit;
            return this;
        }

        public SLBuilder filterList(String filterList) {
            this.filterList = filterList;
            return this;
        }

        /**
         * Sets both bounds at once; passing two nulls restores period mode.
         */
        public SLBuilder date(Date startDate, Date endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }
        
        public SLBuilder rowData(DynamicObject rowdata) {
        	this.rowData = rowdata;
        	return this;
        }

        @SdkDeprecated
        public NavToSubLedgerRpt build() {
            return new NavToSubLedgerRpt(this);
        }

    }

}
