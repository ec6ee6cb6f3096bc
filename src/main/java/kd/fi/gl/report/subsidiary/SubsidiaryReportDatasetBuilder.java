/*
 * Builds the lookup data and the data sets of the subsidiary-ledger reports and their exports: org
 * names, books, voucher types, accounts, periods, the voucher rows (one an entry, with the constant
 * columns every exported row carries) and the balance rows a group's opening is summed from.
 */
package kd.fi.gl.report.subsidiary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.base.Joiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.vo.FlexDynamicOrmVO;
import kd.fi.bd.enums.OrmJoinType;
import kd.fi.bd.util.FlexDynamicOrmBuildHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.enums.AssistBalBatchQueryType;
import kd.fi.gl.interfaces.service.voucher.IVoucherBizDateService;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.ReportUtils;
import kd.fi.gl.report.export.ExportOption;
import kd.fi.gl.util.SubsiDiaryHelper;

/**
 * 明细账数据构建
 */
public class SubsidiaryReportDatasetBuilder {

    private static final String ORDER_FIELDS = "entries.account.number,period,bookeddate,vouchertype.number,billno,entries.seq";
    private static final String ORDER_FIELDS_CURRENCY = "entries.account.number,entries.currency,period,bookeddate,vouchertype.number,billno,entries.seq";

    private SubsidiaryReportDatasetBuilder() {
    }

    /** The orgs' names, in the orgs' order. */
    public static Map<Long, String> initOrgnameMap(Set<Long> orgIds) {
        Map<Long, String> names = new HashMap<>(orgIds.size());
        QueryServiceHelper.query("bos_org", "id, name", new QFilter("id", "in", orgIds).toArray())
            .forEach(org -> names.put(org.getLong("id"), org.getString("name")));
        Map<Long, String> orgnameMap = new LinkedHashMap<>(orgIds.size());
        orgIds.forEach(org -> orgnameMap.put(org, names.get(org)));
        return orgnameMap;
    }

    /**
     * The books of the orgs in the filter's book type: "orgCurLocal" the local currency of each org
     * (0 without a book), "orgBookStartPeriod" the start period of each book.
     */
    @SuppressWarnings("rawtypes")
    public static Map<String, Map> initOrgAccountbookMap(Set<Long> orgIds, FilterInfo filterInfo) {
        Map<Long, Long> orgCurLocal = new HashMap<>(orgIds.size());
        Map<Long, Long> orgBookStartPeriod = new HashMap<>(orgIds.size());
        orgIds.forEach(org -> orgCurLocal.put(org, 0L));
        for (AccountBookInfo book : AccSysUtil.getBookFromAccSys(orgIds, filterInfo.getLong("booktype"))) {
            orgCurLocal.put(book.getOrgId(), book.getBaseCurrencyId());
            orgBookStartPeriod.put(book.getOrgId(), book.getStartPeriodId());
        }
        Map<String, Map> orgAccountbookMap = new HashMap<>(2);
        orgAccountbookMap.put("orgCurLocal", orgCurLocal);
        orgAccountbookMap.put("orgBookStartPeriod", orgBookStartPeriod);
        return orgAccountbookMap;
    }

    /** By voucher type: item1 the word put before a voucher's number (the type's name), item2 its number. */
    public static Tuple<Map<Long, String>, Map<Long, String>> initVoucherTypeMap() {
        Map<Long, String> prefixes = new HashMap<>();
        Map<Long, String> numbers = new HashMap<>();
        for (DynamicObject type : QueryServiceHelper.query("bd_vouchertype", "id, name, number", new QFilter[0])) {
            prefixes.put(type.getLong("id"), type.getString("name"));
            numbers.put(type.getLong("id"), type.getString("number"));
        }
        return Tuple.create(prefixes, numbers);
    }

    /** The report's accounts by master id, each in the version valid at the end of the end period. */
    public static Map<Long, SubsidiaryAccount> initAcctMID2IDMap(QueryParamRpt qpRpt) {
        DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache(qpRpt.getEndPeriod(), "bd_period");
        Map<Long, SubsidiaryAccount> accounts = new HashMap<>();
        try (DataSet accSet = ReportUtils.getAccountInfos(qpRpt.getPorg(), qpRpt.getAccountTable(),
                period.getDate("enddate"), qpRpt.getMasterIdSet())) {
            for (Row row : accSet) {
                SubsidiaryAccount account = toAccount(row);
                accounts.put(account.getMasterid(), account);
            }
        }
        return accounts;
    }

    /** Every version of the report's accounts by its own id. */
    public static Map<Long, SubsidiaryAccount> initAcctID2MIDMap(QueryParamRpt qpRpt) {
        Map<Long, SubsidiaryAccount> accounts = new HashMap<>();
        QFilter filter = new QFilter("accounttable", "=", qpRpt.getAccountTable());
        if (qpRpt.getMasterIdSet() != null) {
            filter.and(new QFilter("masterid", "in", qpRpt.getMasterIdSet()));
        }
        try (DataSet accSet = QueryServiceHelper.queryDataSet(SubsidiaryReportDatasetBuilder.class.getName() + "#initAcctID2MIDMap",
                "bd_accountview", "masterid, id account, dc, name, number", filter.toArray(), null)) {
            for (Row row : accSet) {
                SubsidiaryAccount account = toAccount(row);
                accounts.put(account.getId(), account);
            }
        }
        return accounts;
    }

    private static SubsidiaryAccount toAccount(Row row) {
        SubsidiaryAccount account = new SubsidiaryAccount();
        account.setId(row.getLong("account"));
        account.setMasterid(row.getLong("masterid"));
        account.setName(row.getString("name"));
        account.setDc(row.getInteger("dc"));
        account.setNumber(row.getString("number"));
        return account;
    }

    /** The periods of the filter, from its start period to its end period. */
    public static Map<Long, SubsidiaryPeriod> initPeriodMap(FilterInfo filterInfo) {
        return initPeriodMap(filterInfo.getLong("startperiod"), filterInfo.getLong("endperiod"));
    }

    /**
     * The periods from startPeriod to endPeriod (both included), by id in period order. Period ids
     * of one period type grow with year and number, so the range is an id range.
     */
    public static Map<Long, SubsidiaryPeriod> initPeriodMap(Long startPeriod, Long endPeriod) {
        Map<Long, SubsidiaryPeriod> periods = new LinkedHashMap<>();
        QFilter filter = new QFilter("id", ">=", startPeriod).and(new QFilter("id", "<=", endPeriod));
        for (DynamicObject period : QueryServiceHelper.query("bd_period", "id, periodyear, enddate",
                filter.toArray(), "id")) {
            long id = period.getLong("id");
            periods.put(id, new SubsidiaryPeriod(id, period.getInt("periodyear"), period.getDate("enddate")));
        }
        return periods;
    }

    /**
     * The voucher entries that pass the filters (at most limit; 0 or less: all), one row each with
     * the values of the flex fields (assval, assval1, ...) and the constant columns of an exported
     * row, ordered by account, currency when it is queried, period, date and number.
     */
    public static DataSet queryOrmVoucher(ReportQueryParam param, List<QFilter> filters, int limit,
            Map<String, Set<Object>> flexValueMap) {
        QueryParamRpt qpRpt = (QueryParamRpt) param.getCustomParam().get("queryParamRpt");
        List<String> queryFields = voucherFields(qpRpt, (boolean) param.getCustomParam().get("bindDescAssgrp"));
        FlexDynamicOrmVO flexDynamicOrmVO = FlexDynamicOrmBuildHelper.build("gl_voucher", flexValueMap, OrmJoinType.AUTO, false);
        List<QFilter> allFilters = new ArrayList<>(filters);
        allFilters.addAll(flexDynamicOrmVO.getFilters());
        queryFields.addAll(flexDynamicOrmVO.getSelectFields());
        ORM orm = ORM.create();
        orm.setDataEntityType("gl_voucher", flexDynamicOrmVO.getMainEntityType());
        DataSet voucherDataSet = orm.queryDataSet(SubsidiaryReportDatasetBuilder.class.getName() + "#queryOrmVoucher", "gl_voucher",
            Joiner.on(",").join(queryFields), allFilters.toArray(new QFilter[0]),
            qpRpt.isQueryCurrency() ? ORDER_FIELDS_CURRENCY : ORDER_FIELDS, limit > 0 ? limit : -1);
        return addConstantFields(voucherDataSet);
    }

    /**
     * The voucher entries of an org in the subsidiary ledger of the filter (its accounts, currency,
     * book type, periods, common filter and the common assists' filters), with the selected common
     * assists, ordered as queryOrmVoucher orders them.
     */
    public static DataSet buildVoucherSource(FilterInfo filterInfo, Long org, ExportOption exportOption,
            String accountNameField, Tuple<List<String>, List<QFilter>> voucherComAssist) {
        QueryParamRpt qpRpt = new QueryParamRpt(filterInfo, "gl_rpt_subsidiaryledger");
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "=", org));
        filters.add(new QFilter("entries.account", "in", SubsiDiaryHelper.getAcctIdsForAux(filterInfo,
            Collections.singletonList(org), qpRpt.getAccountTable(), qpRpt.getEndPeriod())));
        if (!qpRpt.isSynCurrency() && !qpRpt.isAllCurrency()) {
            filters.add(new QFilter("entries.currency", "=", qpRpt.getCurrency()));
        }
        filters.add(new QFilter("booktype", "=", qpRpt.getBookType()));
        filters.add(new QFilter("billstatus", "in", new String[]{"B", "C"}));
        filters.add(new QFilter("period", ">=", qpRpt.getStartPeriod()));
        filters.add(new QFilter("period", "<=", qpRpt.getEndPeriod()));
        if (filterInfo.getCommFilter("gl_voucher") != null) {
            filters.add(filterInfo.getCommFilter("gl_voucher"));
        }
        filters.addAll(voucherComAssist.item2);
        List<String> queryFields = voucherFields(qpRpt, ReportUtils.isBindDescAssgrp(Collections.singletonList(org),
            qpRpt.getAccountTable()));
        voucherComAssist.item1.forEach(key -> queryFields.add("entries." + key + " " + key));
        DataSet voucherDataSet = QueryServiceHelper.queryDataSet(SubsidiaryReportDatasetBuilder.class.getName() + "#buildVoucherSource",
            "gl_voucher", Joiner.on(",").join(queryFields), filters.toArray(new QFilter[0]),
            qpRpt.isQueryCurrency() ? ORDER_FIELDS_CURRENCY : ORDER_FIELDS, exportOption.getTotalLimit() > 0 ? exportOption.getTotalLimit() : -1);
        return addConstantFields(voucherDataSet).addField("bookeddate", "namectrldate");
    }

    private static List<String> voucherFields(QueryParamRpt qpRpt, boolean bindDescAssgrp) {
        List<String> queryFields = new ArrayList<>(32);
        queryFields.add("id voucherid");
        queryFields.add("billno");
        queryFields.add("vouchertype");
        queryFields.add("vouchertype.number");
        queryFields.add("bookeddate");
        queryFields.add("bizdate");
        queryFields.add("org");
        queryFields.add("entries.id fentryid");
        queryFields.add("entries.edescription desc");
        queryFields.add("entries.account account");
        queryFields.add("entries.account.number accountnumber");
        queryFields.add("entries.debitlocal debitlocal");
        queryFields.add("entries.creditlocal creditlocal");
        queryFields.add("entries.entrydc entrydc");
        queryFields.add("entries.seq accountseq");
        queryFields.add("entries.localrate localrate");
        if (qpRpt.isQueryCurrency()) {
            queryFields.add("entries.currency currency");
            queryFields.add("entries.debitori debitfor");
            queryFields.add("entries.creditori creditfor");
        }
        if (qpRpt.isShowQty()) {
            queryFields.add("entries.measureunit measureunit");
            queryFields.add("entries.quantity creditqty");
            queryFields.add("entries.quantity debitqty");
        }
        queryFields.add("period");
        if (bindDescAssgrp) {
            queryFields.add("entries.descassgrp descassgrp");
            queryFields.add("entries.descflexes descflexes");
        }
        if (GLServiceFactory.getService(IVoucherBizDateService.class).isEntryBizDateEnabled()) {
            queryFields.add("entries.ebizdate ebizdate");
        }
        return queryFields;
    }

    private static DataSet addConstantFields(DataSet voucherDataSet) {
        return voucherDataSet.addFields(new String[]{"0L", "0L", "0.0", "0.0", "0.0", "''", "'2'", "0L", "''", "''", "''"},
            new String[]{"accountdc", "dc", "endlocal", "endfor", "endqty", "voucherno", "rowtype", "currencylocalid",
                "accountname", "vtnumber", "bookeddatestr"});
    }

    /**
     * The balance rows an opening of the group's org is summed from (AuxPeriodBeginConverter): of
     * the report's accounts, currency and book, valid at the start period or later and not after the
     * end period (and the balance filters of the common assists, "balComAssist", when given), with
 * their period's year and the values of the flex fields (assval, ...).
     */
    @SuppressWarnings("unchecked")
    public static DataSet queryPeriodBeginByBatch(ReportQueryParam param, BalanceGroupRow groupRow,
            AssistBalBatchQueryType queryType, Map<String, Set<Object>> flexValueMap) {
        QueryParamRpt qpRpt = (QueryParamRpt) param.getCustomParam().get("queryParamRpt");
        Object[] accountMasterIds = (Object[]) param.getCustomParam().get(String.format("accountMasterIdCache_%s", groupRow.getOrgId()));
        if (accountMasterIds == null) {
            accountMasterIds = SubsiDiaryHelper.getAcctMasterIds(qpRpt.getFilterInfo(), groupRow.getOrgId());
        }
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "=", groupRow.getOrgId()));
        filters.add(new QFilter("booktype", "=", qpRpt.getBookType()));
        filters.add(new QFilter("accounttable", "=", qpRpt.getAccountTable()));
        filters.add(new QFilter("account", "in", accountMasterIds));
        if (!qpRpt.isSynCurrency() && !qpRpt.isAllCurrency()) {
            filters.add(new QFilter("currency", "=", qpRpt.getCurrency()));
        }
        filters.add(new QFilter("endperiod", ">", qpRpt.getStartPeriod()));
        filters.add(new QFilter("period", "<=", qpRpt.getEndPeriod()));
        Tuple<List<String>, List<QFilter>> balComAssist = (Tuple<List<String>, List<QFilter>>) param.getCustomParam().get("balComAssist");
        if (balComAssist != null) {
            filters.addAll(balComAssist.item2);
        }
        FlexDynamicOrmVO flexDynamicOrmVO = FlexDynamicOrmBuildHelper.build("gl_balance", flexValueMap, OrmJoinType.AUTO, false);
        filters.addAll(flexDynamicOrmVO.getFilters());
        List<String> queryFields = new ArrayList<>(32);
        queryFields.add("org, account, currency, period, period.periodyear periodyear, endperiod, count");
        for (String kind : new String[]{"begin", "end", "debit", "credit", "yeardebit", "yearcredit"}) {
            queryFields.add(kind + "local, " + kind + "for, " + kind + "qty");
        }
        queryFields.addAll(flexDynamicOrmVO.getSelectFields());
        ORM orm = ORM.create();
        orm.setDataEntityType("gl_balance", flexDynamicOrmVO.getMainEntityType());
        return orm.queryDataSet(SubsidiaryReportDatasetBuilder.class.getName() + "#queryPeriodBeginByBatch", "gl_balance",
            Joiner.on(",").join(queryFields), filters.toArray(new QFilter[0]));
    }
}
