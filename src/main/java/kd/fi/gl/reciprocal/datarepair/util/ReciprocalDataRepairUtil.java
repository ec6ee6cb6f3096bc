/*
 * Provides shared helpers for checking and repairing reciprocal (往来) data in the general ledger. A
 * check-type code is resolved to its repair service, and the candidate orgs are collected from
 * account books joined to main accounting-system view schemes. Suspect reciprocal records are
 * found either by direct SQL or by a caller-supplied per-period SQL callback that is paged up to a
 * row limit. Report column definitions are built for showing the results, write-offs are undone
 * through the reciprocal log, and each run is recorded as a repair log row. The logger is the only
 * shared state; the column constants are fixed strings.
 */
package kd.fi.gl.reciprocal.datarepair.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bd.util.AccountVersionUtil;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.bd.util.xdb.FIXDBShardingHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.enums.ReciprocalDataRepairEnum;
import kd.fi.gl.reciprocal.ReciprocalUtils;
import kd.fi.gl.reciprocal.datarepair.service.IDataCheckAndRepairService;

/**
 * 往来数据修复工具类
 *
 */
public class ReciprocalDataRepairUtil {
    /**
     * Select list that aliases t_gl_acccurrent columns to short names, so any query using it must
     * alias that table as acct; the alias names match those listed in ACCURRENTFIELD, so the two
     * should change together.
     */
    public static final String DBACCURRENTFIELD = " acct.fid id, acct.forgid org, acct.fbooktypeid booktype, acct.fperiodid period," +
            " acct.facctableid accounttable, acct.faccountid account, acct.fassgrpid assgrp, acct.fcurrencyid currency," +
            "acct.famountfor amountfor, acct.famountbalfor amountbalfor, acct.flocalcurrencyid localcurrency," +
            " acct.famount amount, acct.famountbal amountbal, acct.fbizdate bizdate, acct.fexpiredate expiredate," +
            " acct.fbiznum biznum, acct.fdescription description, acct.fstatus status, " +
            "acct.fvchentryid voucherentry, acct.fsourcetype sourcetype, acct.fvoucherid voucherid";

    public static final String ACCURRENTFIELD = " id, org, booktype, period, accounttable, " +
            "account, assgrp, currency, amountfor, amountbalfor, localcurrency, amount, amountbal, bizdate, expiredate, " +
            "biznum, description, status, voucherid, sourcetype,voucherentry ";

    /**
     * Currency column key that createColumn sets as the currency field of every column whose type
     * is amount.
     */
    private static final String COLKEY_CUR = "fcurrencyid";

    private static final Log logger = LogFactory.getLog(ReciprocalDataRepairUtil.class);

    /**
     * Never returns null: an empty code, a code with no enum entry, or an enum entry with no
     * repair object each raises a KDBizException with its own localized message.
     */
    public static IDataCheckAndRepairService getDataCheckAndRepairService(final String checkType) {
        if (StringUtils.isEmpty(checkType)) {
            throw new KDBizException(ResManager.loadKDString("请选择检查类型",
                    "ReciprocalDataRepairUtil_4", "fi-gl-common"));
        }
        final ReciprocalDataRepairEnum repairEnum = ReciprocalDataRepairEnum.getDataRepairEnumByCode(checkType);
        if (repairEnum == null) {
            throw new KDBizException(ResManager.loadKDString("不存在该检查类型",
                    "ReciprocalDataRepairUtil_5", "fi-gl-common"));
        }

        final IDataCheckAndRepairService checkAndRepairService = repairEnum.getRepairObj();
        if (checkAndRepairService == null) {
            throw new KDBizException(ResManager.loadKDString("对应的处理单元不存在",
                    "ReciprocalDataRepairUtil_6", "fi-gl-common"));
        }
        return checkAndRepairService;
    }

    /**
     * 获取所有的orgid
     *
     * @return orgids
     */
    public static List<Long> getAllOrgPkList() {
        // The same org can sit under several main views, so a LinkedHashSet removes the duplicates
        // before the list is built.
        final Set<Long> orgSet = new LinkedHashSet<>();
        final Map<Long, Set<Long>> viewOrgMap = getMainViewOrgMap();
        for (Set<Long> orgs : viewOrgMap.values()) {
            orgSet.addAll(orgs);
        }
        return new ArrayList<>(orgSet);
    }

    /**
     * 获取准则与组织关联关系Map
     *
     * @return { [准则id],[所在账簿下的组织] , .....}
     */
    private static Map<Long, Set<Long>> getMainViewOrgMap() {
        // Keeps only the org keys of the view-to-org-to-book-type map and drops the book type
        // lists.
        final Map<Long, Map<Long, List<Long>>> viewOrgBTMap = getViewOrgBTMapHelper(true);
        final Map<Long, Set<Long>> viewOrgMap = new HashMap<>(viewOrgBTMap.size());
        for (Map.Entry<Long, Map<Long, List<Long>>> entry : viewOrgBTMap.entrySet()) {
            final Set<Long> orgSet = new HashSet<>(entry.getValue().keySet());
            viewOrgMap.put(entry.getKey(), orgSet);
        }
        return viewOrgMap;
    }

    /**
     * 获取主/辅，准则与（组织与类型）关联关系Map
     *
     * @param isMainView true主准则,false辅准则
     * @return { [准则id], {[组织id],[账簿类型id]}, .....}
     */
    private static Map<Long, Map<Long, List<Long>>> getViewOrgBTMapHelper(final boolean isMainView) {
        // Joins books of business units with view schemes filtered on the main flag through their
        // shared accountingsys; each joined row yields a view id, org and book type. For example,
        // rows (1,10,100), (1,10,101) and (1,11,100) give {1:{10:[100,101], 11:[100]}}. Repeated
        // book types are kept in the list, not removed.
        final Map<Long, Map<Long, List<Long>>> result = new HashMap<>(32);
        final QFilter[] bookQF = new QFilter[]{new QFilter("isbizunit", QCP.equals, "1")};
        final QFilter[] viewQF = new QFilter[]{new QFilter("ismainview", QCP.equals, isMainView)};

        // Try-with-resources closes the two source datasets and the joined result once iteration
        // ends, even on failure.
        try (
                final DataSet bookDataSet = QueryServiceHelper.queryDataSet(AccSysUtil.class.getName() + ".getMainViewOrgBTMap#getBook",
                        "gl_accountbook", "bookstype,org,accountingsys", bookQF, null);
                final DataSet viewDataSet = QueryServiceHelper.queryDataSet(AccSysUtil.class.getName() + ".getMainViewOrgBTMap#getView",
                        "bd_accountingsysviewsch", "id,accountingsys", viewQF, null);
                final DataSet finish = bookDataSet.join(viewDataSet, JoinType.INNER).on("accountingsys", "accountingsys")
                        .select(new String[]{"bookstype", "org"}, new String[]{"id"}).finish()
        ) {
            for (Row row : finish) {

                // After the join, id comes from the view dataset, so it is the view scheme id
                // rather than the book id.
                final long mainView = row.getLong("id");
                final long org = row.getLong("org");
                final long bookType = row.getLong("bookstype");
                if (result.containsKey(mainView)) {
                    final Map<Long, List<Long>> orgBookTypeMap = result.get(mainView);
                    if (orgBookTypeMap.containsKey(org)) {
                        final List<Long> bookTypeList = orgBookTypeMap.get(org);
                        bookTypeList.add(bookType);
                        orgBookTypeMap.put(org, bookTypeList);
                        result.put(mainView, orgBookTypeMap);
                    } else {
                        final List<Long> bookTypeList = new ArrayList<>();
                        bookTypeList.add(bookType);
                        orgBookTypeMap.put(org, bookTypeList);
                        result.put(mainView, orgBookTypeMap);
                    }
                } else {
                    final Map<Long, List<Long>> orgBookTypeMap = new HashMap<>();
                    final List<Long> bookTypes = new ArrayList<>();
                    bookTypes.add(bookType);
                    orgBookTypeMap.put(org, bookTypes);
                    result.put(mainView, orgBookTypeMap);
                }
            }
        }
        return result;
    }

    /**
     * 查询丢失凭证行的往来明细数据
     *
     * @param orgId      组织id
     * @param bookTypeId 账簿类型id
     * @return 往来明细数据
     */
    public static DataSet queryNoVchEntryRecordByOrgId(final Long orgId, final Long bookTypeId) {
        // The query below joins the voucher entry table on the gl route in one SQL statement,
        // which cannot work once voucher tables are sharded, so the method refuses up front.
        if (FIXDBShardingHelper.isDatabaseSharded("t_gl_voucher")) {
            throw new KDBizException(ResManager.loadKDString("启用凭证分库后不支持往来记录无凭证分录查询。",
                    "ReciprocalDataRepairUtil_9", "fi-gl-common"));
        }
        StringBuilder sb = new StringBuilder();
        sb.append("select ")
                .append(DBACCURRENTFIELD)
                .append(" from t_gl_acccurrent acct left join t_gl_voucherentry ve on acct.fvoucherid = ve.fid and acct.fvchentryid = ve.fentryid where 1 = 1");
        // A null or 0 org id adds no org condition, so every org is scanned; the book type filter
        // follows the same rule.
        if (orgId != null && orgId != 0) {
            sb.append(" and acct.forgid = ").append(orgId);
        }
        if (bookTypeId != null && bookTypeId != 0) {
            sb.append(" and acct.fbooktypeid = ").append(bookTypeId);
        }
        // Records with zero voucher, entry or period ids were never linked to a voucher, so they
        // are excluded rather than reported as lost.
        sb.append(" and  acct.fvchentryid != 0 and acct.fperiodid != 0 " +
                "and acct.fvoucherid != 0 and fentryid is null");
        return DB.queryDataSet("ReciprocalDataRepairUtil_queryNoVchEntryRecordByOrgId", DBRoute.of("gl"), sb.toString());
    }

    /**
     * 获取dataset的列名
     *
     * @param ds dataset
     * @return 列名列表
     */
    public static List<String> getDataSetCols(DataSet ds) {
        // Returns the field names in row-meta order without consuming any rows of the dataset.
        final RowMeta rowMeta = ds.getRowMeta();
        final Field[] fields = rowMeta.getFields();
        List<String> list = new ArrayList<>(fields.length);
        for (final Field field : fields) {
            list.add(field.getName());
        }
        return list;
    }

    /**
     * 排序后比较两个列表
     *
     * @param firstList  列表1
     * @param secondList 列表2
     * @return 是否相同
     */
    public static boolean checkListDiffrent(List<String> firstList, List<String> secondList) {
        // Returns true when the two lists hold the same strings. Both caller lists are sorted in
        // place, so their order changes for the caller. Sorting is by hash code, and the sort is
        // stable, so strings that share a hash code keep their input order.
        firstList.sort(Comparator.comparing(String::hashCode));
        secondList.sort(Comparator.comparing(String::hashCode));
        return firstList.toString().equals(secondList.toString());
    }

    /**
     * 创建报表列
     *
     * @param caption   报表列标题
     * @param fieldKey  字段key
     * @param fieldType 字段类型
     * @param hyperLink 是否超链接
     * @return 报表列
     */
    public static ReportColumn createColumn(LocaleString caption, String fieldKey, String fieldType, Boolean hyperLink) {
        ReportColumn column = new ReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldKey);
        column.setFieldType(fieldType);
        // Only amount columns get a currency field, which lets the report format amounts by each
        // row's currency.
        if ("amount".equals(fieldType)) {
            column.setCurrencyField(COLKEY_CUR);
        }
        column.setHyperlink(hyperLink);
        return column;
    }

    /**
     * 根据往来记录id反核销
     *
     * @param writeOffedIds 往来记录id
     */
    public static void doUnWriteOffByAcctIds(final List<Long> writeOffedIds) {
        //查询日志id集合
        final String logtable = "gl_reciprocal_log";
        final List<QFilter> logFilters = new ArrayList<>();
        // A record can appear on either side of a write-off, so logs are matched when the id is
        // the buyer entry or the write-off entry.
        logFilters.add(new QFilter("buyerentry", QCP.in, writeOffedIds).or(new QFilter("writeoffentry", QCP.in, writeOffedIds)));
        final List<Long> reciLogIds = new ArrayList<>(16);
        try (
                final DataSet logDataSet = QueryServiceHelper.queryDataSet("gl_ReciprocalDataCheckAndRepairPlugin_querylog",
                        logtable, "id", logFilters.toArray(new QFilter[0]), null);
        ) {
            for (final Row row : logDataSet) {
                reciLogIds.add(row.getLong("id"));
            }
        }
        // When no log matches, the unwrite-off call is skipped entirely instead of being given an
        // empty list.
        if (!reciLogIds.isEmpty()) {
            // 反核销日志
            ReciprocalUtils.doUnWriteOff(reciLogIds);
        }
    }

    /**
     * 记录相关信息到往来数据修复日志表
     *
     * @param checkType   检查类型
     * @param now         发生时间
     * @param tableName   备份表名
     * @param logMessage  执行信息
     * @param status      状态
     */
    public static void reciDataRepairLog(String checkType, Date now, String tableName, String logMessage, String status) {
        DynamicObject reciDataRepairLog = BusinessDataServiceHelper.newDynamicObject("gl_reci_datarepair_log");
        reciDataRepairLog.set("checktype", checkType);
        reciDataRepairLog.set("backuptable", tableName);
        reciDataRepairLog.set("modeltype", "1");
        reciDataRepairLog.set("status", status);
        // An empty message is stored as success; logMessage must be non-null, since isEmpty is
        // called on it directly.
        reciDataRepairLog.set("message", logMessage.isEmpty() ? "success" : logMessage);
        // The operator is taken from the current request context, so this must run inside a
        // request with a user.
        reciDataRepairLog.set("operateuser", RequestContext.get().getCurrUserId());
        reciDataRepairLog.set("operatetime", now);
        SaveServiceHelper.save(new DynamicObject[]{reciDataRepairLog});
    }

    /**
     * 获取往来结果查询列定义
     *
     * @param columns 报表列
     * @return 合并后报表列
     */
    public static List<AbstractReportColumn> getAccurrentColums(final List<AbstractReportColumn> columns) {
        // Builds the column order org, period, the caller's columns, currency, the two amounts,
        // business number, description and record id.
        List<AbstractReportColumn> customColumns = new ArrayList<>(8);
        LocaleString orgName = new LocaleString(
                ResManager.loadKDString("组织", "NoAcccurrentUnit_0", "fi-gl-common"));
        ReportColumn orgColumn = createColumn(orgName, "org", "basedata", false);
        orgColumn.setEntityId("bos_org");
        orgColumn.setDisplayProp("name");
        customColumns.add(orgColumn);

        LocaleString periodName = new LocaleString(
                ResManager.loadKDString("期间", "NoAcccurrentUnit_1", "fi-gl-common"));
        ReportColumn periodColumn = createColumn(periodName, "period", "basedata", false);
        periodColumn.setEntityId("bd_period");
        customColumns.add(periodColumn);

        // The caller's columns are placed between period and currency, in the order they were
        // passed.
        customColumns.addAll(columns);

        LocaleString currencyName = new LocaleString(
                ResManager.loadKDString("币种", "ReciprocalLogErrorUnit_2", "fi-gl-common"));
        ReportColumn currencyColumn = createColumn(currencyName, "currency", "basedata", false);
        currencyColumn.setEntityId("bd_currency");
        currencyColumn.setDisplayProp("name");
        customColumns.add(currencyColumn);

        LocaleString amountforName = new LocaleString(
                ResManager.loadKDString("挂账金额", "ReciprocalDataRepairUtil_0", "fi-gl-common"));
        ReportColumn amountforColumn = createColumn(amountforName, "amountfor", "amount", false);
        customColumns.add(amountforColumn);

        LocaleString amountbalforName = new LocaleString(
                ResManager.loadKDString("核销金额", "ReciprocalDataRepairUtil_1", "fi-gl-common"));
        ReportColumn amountbalforColumn = createColumn(amountbalforName, "amountbalfor", "amount", false);
        customColumns.add(amountbalforColumn);

        LocaleString biznumName = new LocaleString(
                ResManager.loadKDString("业务编号", "ReciprocalDataRepairUtil_2", "fi-gl-common"));
        ReportColumn biznumColumn = createColumn(biznumName, "biznum", "text", false);
        customColumns.add(biznumColumn);

        LocaleString descName = new LocaleString(
                ResManager.loadKDString("摘要", "NoAcccurrentUnit_7", "fi-gl-common"));
        ReportColumn descColumn = createColumn(descName, "description", "text", false);
        descColumn.setDisplayProp("number");
        customColumns.add(descColumn);

        LocaleString idName = new LocaleString(
                ResManager.loadKDString("往来账记录id", "ReciprocalDataRepairUtil_3", "fi-gl-common"));
        ReportColumn idColumn = createColumn(idName, "id", "text", false);
        customColumns.add(idColumn);
        return customColumns;
    }

    /**
     * 按期间查询结果
     *
     * @param periodQueryCallback 根据期间和科目id生成sql的回调
     * @param orgId 组织id
     * @param bookTypeId bookType
     * @param limitSize 最大数量
     * @param resultDt 当前已查询到的结果集
     * @return 合并后的结果集
     */
    public static DataSet getResult(final BiFunction<Long, List<Object>,SqlBuilder> periodQueryCallback,final Long orgId,final Long bookTypeId,final int limitSize,DataSet resultDt) {
        // 每个账簿可能存在多条期初,需要用到查询结果来排除
        final Set<Long> excludeAcctMIds = new HashSet<>(8);
        // Only finished initial states are read for this org and book type, sorted by
        // endinitperiod ascending, so the earliest finished period of each account comes first.
        QFilter orgFilter = new QFilter("org", QCP.equals, orgId);
        QFilter bookTypeFilter = new QFilter("booktype", QCP.equals, bookTypeId);
        //原期初结束的数据查询最远期间
        QFilter endInitFilter = new QFilter("isendinit", QCP.equals, true);
        DynamicObjectCollection initAccDyn = QueryServiceHelper.query("gl_reci_init_state",
                "account.masterid accmasterid, account.id accid, account.number accnumber, endinitperiod",
                new QFilter[]{orgFilter, bookTypeFilter, endInitFilter}, "endinitperiod");

        int totalCount = 0;
        for (int i = 0; i < initAccDyn.size(); i++) {
            //操作进度打印
            logger.info("=====queryprogress orgid:{}. account:{}/{}", orgId, i + 1, initAccDyn.size());
            DynamicObject reciInit = initAccDyn.get(i);
            Long acctMasterId = reciInit.getLong("accmasterid");
            // One master account may have several initial rows; the first and therefore earliest
            // one is used, and later rows for the same master are skipped.
            if (excludeAcctMIds.contains(acctMasterId)) {
                continue;
            }
            excludeAcctMIds.add(acctMasterId);
            long accId = reciInit.getLong("accid");
            String accNumber = reciInit.getString("accnumber");
            //查询当前科目所包含的版本清单包括自身
            DynamicObjectCollection accDy = AccountVersionUtil.listAccountFullVersion(accId, acctMasterId, accNumber, orgId, "id,accheck");
            List<Object> accountIds = accDy.stream().filter(x -> x.getBoolean("accheck")).map(a -> a.getLong("id")).collect(Collectors.toList());
            if (accountIds.isEmpty()) {
                continue;
            }
            //获取期初结束期间
            long endInitPeriod = reciInit.getLong("endinitperiod");
            // 遍历期间
            List<Long> availablePeriods = PeriodUtil.getAvailableEndPeriodIds(QCP.large_equals, endInitPeriod, new Long[]{orgId});
            if (!availablePeriods.contains(endInitPeriod)) {
                availablePeriods.add(endInitPeriod);
            }
            for (Long period : availablePeriods) {
                // The callback owns the SQL and builds it from one period and the account version
                // ids, so every period yields a dataset with the same columns.
                SqlBuilder sql = periodQueryCallback.apply(period,accountIds);
                DataSet voucherDt = DB.queryDataSet("ReciprocalDataRepairUtil_getResult", DBRoute.of("fi"), sql);
                if (!voucherDt.isEmpty()) {
                    // 总条数
                    int count = voucherDt.copy().count("id", false);
                    // Trims the last batch to the remaining room. With limitSize 100, totalCount
                    // 90 and count 25, it keeps 10 rows. totalCount then rises by the untrimmed 25
                    // to 115, which only ends both loops.
                    if (count > limitSize - totalCount) {
                        voucherDt = voucherDt.limit(0, limitSize - totalCount);
                    }
                    totalCount += count;
                    // The first non-empty batch becomes the result, and later batches are unioned
                    // onto it.
                    resultDt = resultDt == null ? voucherDt : resultDt.union(voucherDt);
                } else {
                    // Empty datasets are closed here because they are not handed back to the
                    // caller.
                    voucherDt.close();
                }
                if (totalCount >= limitSize) {
                    break;
                }

            }
            // Leaves the account loop as well once the limit is reached, so no further accounts
            // are queried.
            if (totalCount >= limitSize) {
                break;
            }
        }

        if (resultDt != null) {
            // Counting again uses a copy so the returned dataset stays readable.
            logger.info("queryCheckDataSet_totalCount:{}, limitsize:{}, resultDt size: {}",totalCount, limitSize, resultDt.copy().count("id", false));
        } else {
            // 未查询到数据时放置一个空查询，返回空结果集
            List<Object> accountIds = new ArrayList<>(0);
            // The fallback query always returns a non-null dataset, and its columns are the same
            // as a real result.
            accountIds.add(0L);
            SqlBuilder sql = periodQueryCallback.apply(0L,accountIds);// 期间设为0，账户Id设为0（真实的期间不可能是0，没有账户的主键是0）
            resultDt = DB.queryDataSet("ReciprocalDataRepairUtil_getResult", DBRoute.of("fi"), sql);
        }

        return resultDt;
    }

    /**
     * Returns enabled account books of business units as orgid and type columns; the caller owns
     * the dataset and must close it.
     */
    public static DataSet getAllAccountBooks() {
        QFilter[] filters = new QFilter[]{
                new QFilter("enable", QCP.equals, "1"),
                new QFilter("isbizunit", QCP.equals, true),
        };
        return QueryServiceHelper.queryDataSet("ReciprocalDataRepairUtil_getAllAccountBooks",
                "gl_accountbook", "org.id orgid, bookstype.id type", filters, null);
    }

}
