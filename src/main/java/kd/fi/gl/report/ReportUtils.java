/*
 * Report helpers for the general ledger. They resolve account ids and master ids from flex
 * (assist) fields, from account numbers or by walking parent links, and they adjust debit/credit
 * amounts and balance directions in report rows. They also check book-version account tables
 * against a date range, turn header filters into QFilters, build voucher queries that join
 * assist-group values, and look up currencies, voucher details and organizations. Several account
 * lookups switch on IMCConfig's query pattern: OLD runs a direct query, NEW uses the account
 * facade service, and any other pattern runs both and throws KDBizException when they disagree.
 * Account directions per org and account table are memoized in a thread cache map, so repeated row
 * processing in one thread reuses one query.
 */
package kd.fi.gl.report;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.algo.datatype.BooleanType;
import kd.bos.algo.datatype.IntegerType;
import kd.bos.algo.datatype.LongType;
import kd.bos.algo.datatype.NullType;
import kd.bos.algo.datatype.StringType;
import kd.bos.algo.util.Tuple2;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.ORMHint;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.configuration.IMCConfig;
import kd.fi.bd.interfaces.service.IAssociatedAccountService;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;
import kd.fi.bd.model.Context;
import kd.fi.bd.model.JsonObjectAdapter;
import kd.fi.bd.util.AccountUtils;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.bd.util.DataSetHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.cache.CacheHelper;
import kd.fi.gl.cache.CacheModule;
import kd.fi.gl.cache.DistributeCache;
import kd.fi.gl.enums.basedata.AssistValueType;
import kd.fi.gl.report.subsidiary.AssistBalanceQuery;
import kd.fi.gl.report.subsidiary.SubsidiaryPeriod;
import kd.fi.gl.report.subsidiary.SubsidiaryReportDatasetBuilder;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;
import kd.fi.gl.util.FlexUtils;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.PermissonType;
import kd.fi.gl.vo.ReportFieldSettingVo;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Static-only helper; the only shared state is the thread-cached direction map and the facade
 * service field.
 */
public class ReportUtils {
    private static final Log LOG = LogFactory.getLog(ReportUtils.class);
    private static final String ASSGRP = "assgrp";
    private static final String ASSIST_BD_SELECTFIELDS = "hg assisthg,asstype,assval val";
    /**
     * Combo values for the two synthetic currency entries built by getCurrencyItems; fixed
     * currencies use their bd_currency id as value instead.
     */
    public static final String CURRENCY_TYPE_ALL = "allcurrency";
    public static final String CURRENCY_TYPE_BASE = "basecurrency";
    public static final String CURRENCY_TYPE_RPT = "reportcurrency";
    /**
     * Value-type tags that buildAssistMap attaches to each flex filter: manual text, or base data
     * keyed by a string or a long primary key.
     */
    private static final String TYPE_TXT = "type_txt";
    private static final String TYPE_BASE_STRING = "type_base_str";
    private static final String TYPE_BASE_LONG = "type_base_long";
    /**
     * Entity types used as the complex type of the dynamic assist properties added in
     * buildEnhanceAssistgrpEntity: the text entity for manually entered values, the base data one
     * otherwise.
     */
    private static final String ASSIST_DB = "gl_assist_bd";
    private static final String ASSIST_TXT = "gl_assist_txt";
    /**
     * Assist accounting type entity, looked up by its flexfield column to find an assist type id
     * or value source.
     */
    private static final String ASSIST_TYPE = "bd_asstacttype";
    private static final String ACCT_DC_CACHE = "reportutil-acctdc";
    /**
     * Shared facade used by the NEW and comparison branches of getAccTupleByFlexFields; getAcctDc
     * fetches its own instance from the same factory.
     */
    private static final IAccountQueryFacadeService accFacadeService = BDGLServiceFactory.getService(IAccountQueryFacadeService.class);

    /**
     * Returns leaf account ids carrying every given flex field, widened with every account record
     * of the same table whose master id matched and whose start date is before the end period's
     * end date. The id set returned by getAccTupleByFlexFields is added to and returned, so the
     * result holds the leaf ids plus those extra records.
     */
    @Deprecated
    @SdkDeprecated
    public static Set<Long> getAccIdsByFlexFields(List<Long> orgIDs, long accountTableId, Set<String> flexFields, long endPeriod) {
        Tuple<Set<Long>, Set<Long>> accTuple = getAccTupleByFlexFields(orgIDs, accountTableId, flexFields, endPeriod);
        Set<Long> accIds = accTuple.item1;
        Set<Long> accmasterIds = accTuple.item2;
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("accounttable", "=", accountTableId));
        filters.add(new QFilter("masterid", "in", accmasterIds));
        DynamicObject endperiod = BusinessDataServiceHelper.loadSingleFromCache(endPeriod, "bd_period");
        // Strictly before the period's end date, so a record starting on the last day of the
        // period is not added.
        filters.add(new QFilter("startdate", "<", endperiod.getDate("enddate")));

        try (DataSet dataSet = QueryServiceHelper.queryDataSet("queryAccIdsByFlexFields2", "bd_accountview", "id",
                filters.toArray(new QFilter[0]), null)) {
            for (Row row : dataSet) {
                accIds.add(row.getLong("id"));
            }
        }

        return accIds;
    }

    /**
     * Only the leaf account ids from getAccTupleByFlexFields, without the master-id widening that
     * getAccIdsByFlexFields applies.
     */
    @Deprecated
    public static Set<Long> getAccIdsByFlexFieldsForBalance(List<Long> orgIDs, long accountTableId, Set<String> flexFields, long endPeriod) {
        Tuple<Set<Long>, Set<Long>> accTuple = getAccTupleByFlexFields(orgIDs, accountTableId, flexFields, endPeriod);
        return accTuple.item1;
    }

    /**
     * Returns a pair (leaf account ids, their master ids) for accounts that carry every flex
     * field, within the orgs' use range and valid at endPeriod. The query pattern picks the
     * source. OLD runs the SQL in _getAccTupleByFlexFields, NEW asks the facade for leaf
     * subordinates, and any other pattern runs both and returns the OLD result only when the id
     * and master id sets are equal.
     */
    @Deprecated
    public static Tuple<Set<Long>, Set<Long>> getAccTupleByFlexFields(List<Long> orgIDs, long accountTableId, Set<String> flexFields, long endPeriod) {
        if (IMCConfig.getQueryPattern() == IMCConfig.QueryPattern.OLD) {
            return _getAccTupleByFlexFields(orgIDs, accountTableId, flexFields, endPeriod);
        }
        if (IMCConfig.getQueryPattern() == IMCConfig.QueryPattern.NEW) {
            Set<Long> ids = new HashSet<>(8);
            Set<Long> mids = new HashSet<>(8);
            // Only leaf rows (isleaf = '1') are requested, matching the leaf condition of the SQL
            // path so both sources are comparable.
            try (DataSet ds = accFacadeService.queryAllSubordinateWithFlex(new ArrayList<>(flexFields),
                    "id,masterid", orgIDs, accountTableId, endPeriod,
                    Arrays.asList(new QFilter("isleaf", "=", '1').toArray()), null)) {
                // Each row adds its id and master id; duplicates collapse because both targets are
                // sets.
                while (ds.hasNext()) {
                    Row row = ds.next();
                    ids.add(row.getLong("id"));
                    mids.add(row.getLong("masterid"));
                }
            }
            return Tuple.create(ids, mids);
        }
        // Comparison mode: both sources are computed in full before either is trusted.
        Tuple<Set<Long>, Set<Long>> result1 = _getAccTupleByFlexFields(orgIDs, accountTableId, flexFields, endPeriod);
        Set<Long> ids = new HashSet<>(8);
        Set<Long> mids = new HashSet<>(8);
        try (DataSet ds = accFacadeService.queryAllSubordinateWithFlex(new ArrayList<>(flexFields),
                "id,masterid", orgIDs, accountTableId, endPeriod,
                Arrays.asList(new QFilter("isleaf", "=", '1').toArray()), null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                ids.add(row.getLong("id"));
                mids.add(row.getLong("masterid"));
            }
        }
        Tuple<Set<Long>, Set<Long>> result2 = Tuple.create(ids, mids);

        // Either set differing fails the query; both tuples are logged first so the difference can
        // be read from the log.
        if (!result1.item1.equals(result2.item1) || !result1.item2.equals(result2.item2)) {
            LOG.warn("result1: " + result1);
            LOG.warn("result2: " + result2);
            throw new KDBizException("account query interface check failed. ");
        }
        return result1;
    }

    /**
     * Builds one SQL query per batch of up to five flex fields. Each flex field adds an inner join
     * to the account assist item table, so an account survives only if it has every flex item of
     * that batch. The batch results are then intersected, giving accounts that carry all flex
     * fields. Example: seven flex fields become batches of five and two, and an account must
     * appear in both results to be returned.
     */
    @Deprecated
    private static Tuple<Set<Long>, Set<Long>> _getAccTupleByFlexFields(List<Long> orgIDs, long accountTableId, Set<String> flexFields, long endPeriod) {
        // Maps each flex field to its assist type id, which is the value the account assist item
        // table stores.
        DynamicObjectCollection acttypeColl = QueryServiceHelper.query(ASSIST_TYPE, "id,flexfield",
                new QFilter("flexfield", "in", flexFields).toArray());
        Map<String, Long> typeMap = new HashMap<>();
        for (DynamicObject acttype : acttypeColl) {
            typeMap.put(acttype.getString("flexfield"), acttype.getLong("id"));
        }
        // Partitioning caps the number of joins per statement at five.
        List<List<String>> flexFieldList = Lists.partition(new ArrayList<>(flexFields), 5);
        List<Set<Long>> accIdList = new ArrayList<>(flexFieldList.size());
        List<Set<Long>> accMasterIdList = new ArrayList<>(flexFieldList.size());
        DynamicObject endperiod = BusinessDataServiceHelper.loadSingleFromCache(endPeriod, "bd_period");
        for (List<String> ffs : flexFieldList) {
            StringBuilder sql = new StringBuilder();
            sql.append("select a.fid,a.fmasterid from T_BD_Account a ");
            StringBuilder where = new StringBuilder();
            where.append(" WHERE a.faccounttableid = ?  and a.fisleaf = '1' ");
            // Use range: accounts with control strategy '5' and status 'C', or accounts assigned
            // to one of the orgs. The org ids are formatted into the SQL text, not bound as
            // parameters.
            String useRangeF = " and (fctrlstrategy = '5' AND fstatus = 'C' OR (a.fid in (select fdataid from T_BD_Account_U where fuseorgid in (%s)))) ";
            // With no orgs the use-range clause is left out and every leaf account of the table is
            // a candidate.
            if (!orgIDs.isEmpty()) {
                where.append(String.format(useRangeF, orgIDs.stream().map(Object::toString).collect(Collectors.joining(", "))));
            }
            where.append(" and a.fenddate >= ? ");
            where.append(" and a.fstartdate <= ? ");

            // Parameter order must follow the placeholders: the table id, then the end date twice
            // (fenddate >= and fstartdate <= the period's end date), then one assist type id per
            // join in batch order.
            List<Object> sp = new ArrayList<>(flexFields.size());
            sp.add(accountTableId);
            sp.add(endperiod.getDate("enddate"));
            sp.add(endperiod.getDate("enddate"));
            // Join aliases a1, a2, … restart in every batch; the account table itself is alias a.
            int i = 1;
            for (String s : ffs) {
                sql.append(" INNER JOIN T_BD_AccountAsstActItem a").append(i).append(" ON a.fid=a").append(i).append(".fid");
                where.append(" and a").append(i).append(".fasstactitemid = ? ");
                // A flex field with no assist type binds null, which an SQL '=' comparison never
                // matches, so that batch returns no rows.
                sp.add(typeMap.get(s));
                i++;
            }
            Set<Long> accIds = new HashSet<>();
            Set<Long> accMasterIds = new HashSet<>();
            // The joins are appended to the select before the where clause, so the statement reads
            // select … joins … where ….
            try (DataSet dataSet = DB.queryDataSet("getAccTupleByFlexFields", DBRoute.of("gl"), sql.append(where).toString(), sp.toArray())) {
                for (Row row : dataSet) {
                    accIds.add(row.getLong("fid"));
                    accMasterIds.add(row.getLong("fmasterid"));
                }
            }
            accIdList.add(accIds);
            accMasterIdList.add(accMasterIds);
        }
        // Intersects the per-batch sets, copying s1 so the batch sets stay unchanged. An empty
        // flexFields gives no batches, and orElseGet then yields an empty set.
        Set<Long> resultAccIds = accIdList.stream().reduce((s1, s2) -> {
            Set<Long> result = new HashSet<>(s1);
            result.retainAll(s2);
            return result;
        }).orElseGet(() -> (new HashSet<>(0)));
        // Master ids are intersected the same way, independently of the id sets.
        Set<Long> resultAccMasterIds = accMasterIdList.stream().reduce((s1, s2) -> {
            Set<Long> result = new HashSet<>(s1);
            result.retainAll(s2);
            return result;
        }).orElseGet(() -> (new HashSet<>(0)));
        return Tuple.create(resultAccIds, resultAccMasterIds);
    }

    /**
     * Returns ids of accounts in the table that carry every given flex field, using one query with
     * an inner join per flex field. Unlike _getAccTupleByFlexFields it applies no batching and no
     * leaf, org or date conditions.
     */
    @Deprecated
    public static Set<Long> getAccIdsByFlexFields(long accountTableId, Set<String> flexFields) {
        DynamicObjectCollection acttypeColl = QueryServiceHelper.query(ASSIST_TYPE, "id,flexfield",
                new QFilter("flexfield", "in", flexFields).toArray());

        Map<String, Long> typeMap = new HashMap<>();
        for (DynamicObject acttype : acttypeColl) {
            typeMap.put(acttype.getString("flexfield"), acttype.getLong("id"));
        }

        StringBuffer sql = new StringBuffer();
        sql.append("select a.fid from T_BD_Account a ");
        StringBuffer where = new StringBuffer();
        where.append(" WHERE a.faccounttableid = ? ");
        // Parameters are the table id first, then one assist type id per flex field in set
        // iteration order, which is the same order the joins are built in.
        List<Long> sp = new ArrayList<>(flexFields.size());
        sp.add(accountTableId);
        Set<Long> accIds = new HashSet<>();
        int i = 1;
        // An empty flex set adds no joins, so every account of the table is returned.
        for (String s : flexFields) {
            sql.append(" INNER JOIN T_BD_AccountAsstActItem a").append(i).append(" ON a.fid=a").append(i).append(".fid");
            where.append(" and a").append(i).append(".fasstactitemid = ? ");
            sp.add(typeMap.get(s));
            i++;
        }
        // Appending where to sql yields the full statement; the builders are not reused
        // afterwards.
        try (DataSet dataSet = DB.queryDataSet("queryAccIdsByFlexFields", DBRoute.of("gl"), sql.append(where).toString(), sp.toArray())) {
            while (dataSet.hasNext()) {
                accIds.add(dataSet.next().getLong("fid"));
            }
        }
        return accIds;
    }



    /**
     * Returns master ids of accounts in the table, optionally narrowed by extF, that the org can
     * use and whose long number has any of the given numbers as a segment. Long numbers are split
     * on '_'. A child with long number '1001_01' therefore matches numbers {'1001'} and is
     * returned along with the parent itself.
     */
    @Deprecated
    public static Set<Long> getAllLeafAcctMIDByNumber(Set<String> numbers, Long acctTableID, Long orgID, QFilter extF) {
        Set<Long> ids = new HashSet<>(100);
        QFilter acctTableF = new QFilter("accounttable", "=", acctTableID);
        // extF is combined into the table filter only when it is non-null.
        Optional.ofNullable(extF).ifPresent(acctTableF::and);
        QFilter useRangeF = BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgID);

        try (DataSet dataSet = QueryServiceHelper.queryDataSet(ReportUtils.class.getSimpleName() + "getAllLeafAcctMIDByNumber",
                "bd_accountview", "longnumber, masterid", new QFilter[] { acctTableF, useRangeF }, null)) {

            for (Row row : dataSet) {
                String longnumber = row.getString("longnumber");
                String[] split = longnumber.split("_");

                for (String s : split) {
                    if (numbers.contains(s)) {
                        // A row matching several segments adds the same master id once, since ids
                        // is a set.
                        ids.add(row.getLong("masterid"));
                    }
                }
            }
        }
        return ids;
    }

    // 包括所有父子的master id 和id
    public static Set<Object> getAllIdAndMasterid(String baseDataEntityId, Set<Object> idSet) {
        // Collects the ids and master ids of the given records of baseDataEntityId, then adds the
        // ids and master ids of all their descendants in bd_accountview by following parent links.
        // An empty input returns an empty set without querying.
        Set<Object> rs = new HashSet<>();
        if (idSet.isEmpty()) {
            return rs;
        }

        // The descendant walk is seeded with both ids and master ids, so children whose parent
        // points at either are found.
        Set<Object> pSet = new HashSet<>();
        try (final DataSet ds = QueryServiceHelper.queryDataSet("gl.report",
                baseDataEntityId, "id, masterid", new QFilter("id", "in", idSet).toArray(), null)) {
            for (Row row : ds) {
                pSet.add(row.getLong("id"));
                pSet.add(row.getLong("masterid"));
                rs.add(row.getLong("id"));
                rs.add(row.getLong("masterid"));
            }
        }

        if (!pSet.isEmpty()) {
            rs.addAll(getAllLeafIdAndMasteridSet(pSet));
        }
        return rs;
    }

    /**
     * Recursive step: finds rows whose parent is in idSet, records their ids and master ids, and
     * recurses on them until a level returns no children. Each level costs one query, and the
     * recursion depth equals the tree depth.
     */
    private static Set<Object> getAllLeafIdAndMasteridSet(Set<Object> idSet) {
        Set<Object> rs = new HashSet<>();
        Set<Object> pSet = new HashSet<>();
        try (final DataSet ds = QueryServiceHelper.queryDataSet("gl.report",
                "bd_accountview", "id, masterid", new QFilter("parent", "in", idSet).toArray(), null)) {
            for (Row row : ds) {
                rs.add(row.getLong("id"));
                rs.add(row.getLong("masterid"));
                pSet.add(row.getLong("id"));
                pSet.add(row.getLong("masterid"));
            }
        }

        if (!pSet.isEmpty()) {
            rs.addAll(getAllLeafIdAndMasteridSet(pSet));
        }
        return rs;
    }

    /**
     * Returns the master ids of the given records plus the master ids of all their descendants; no
     * plain ids are returned. Before walking down, the start set is widened to every
     * bd_accountview record sharing those master ids, so children of any record of the same master
     * are reached.
     */
    public static Set<Object> getAllMasterIdSet(String baseDataEntityId, Set<Object> idSet) {
        Set<Object> masterIdSet = new HashSet<>();
        if (idSet.isEmpty()) {
            return masterIdSet;
        }

        Set<Object> pSet = new HashSet<>();
        try (final DataSet ds = QueryServiceHelper.queryDataSet("gl.report",
                baseDataEntityId, "id, masterid", new QFilter("id", "in", idSet).toArray(), null)) {
            for (Row row : ds) {
                pSet.add(row.getLong("id"));
                masterIdSet.add(row.getLong("masterid"));
            }
        }

        // Adds every account record with one of the found master ids as a starting parent for the
        // walk.
        try (final DataSet ds = QueryServiceHelper.queryDataSet("gl.report.masterid",
                "bd_accountview", "id", new QFilter("masterid", "in", masterIdSet).toArray(), null)) {
            for (Row d : ds) {
                pSet.add(d.getLong("id"));
            }
        }

        if (!pSet.isEmpty()) {
            masterIdSet.addAll(getAllLeafMasterIdSet(pSet));
        }
        return masterIdSet;
    }

    /**
     * Recursive step over parent links that keeps only master ids; it stops when a level has no
     * children.
     */
    private static Set<Object> getAllLeafMasterIdSet(Set<Object> idSet) {
        Set<Object> masterIdSet = new HashSet<>();
        Set<Object> pSet = new HashSet<>();
        try (final DataSet ds = QueryServiceHelper.queryDataSet("gl.report",
                "bd_accountview", "id, masterid", new QFilter("parent", "in", idSet).toArray(), null)) {
            for (Row row : ds) {
                masterIdSet.add(row.getLong("masterid"));
                pSet.add(row.getLong("id"));
            }
        }

        if (!pSet.isEmpty()) {
            masterIdSet.addAll(getAllLeafMasterIdSet(pSet));
        }
        return masterIdSet;
    }

    // 科目的 master id 以及叶子科目的 id
    public static Set<Object> getAllIdSet(String baseDataEntityId, Set<Object> idSet) {
        // Returns master ids for the given accounts and all their descendants, plus the ids of
        // leaf accounts only. Non-leaf ids are used as parents for the next level and are not
        // returned themselves. The query always reads bd_accountview. Example: non-leaf P with
        // master M and leaf child C with master N give {M, N, C}.
        Set<Object> accIdSet = new HashSet<>();
        if (idSet.isEmpty()) {
            return accIdSet;
        }

        Set<Object> pSet = new HashSet<>();
        try (final DataSet ds = QueryServiceHelper.queryDataSet("gl.report",
                "bd_accountview", "id, masterid, isleaf", new QFilter("id", "in", idSet).toArray(), null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                accIdSet.add(row.getLong("masterid"));
                // Leaf rows contribute their id; non-leaf rows only seed the next level.
                if (row.getBoolean("isleaf")) {
                    accIdSet.add(row.getLong("id"));
                } else {
                    pSet.add(row.getLong("id"));
                }
            }
            if (!pSet.isEmpty()) {
                accIdSet.addAll(getAllLeafIdSet(pSet));
            }

        }
        return accIdSet;
    }

    /**
     * The same leaf/non-leaf split one level down; recursion ends once a level has no non-leaf
     * children.
     */
    private static Set<Object> getAllLeafIdSet(Set<Object> idSet) {
        Set<Object> accIdSet = new HashSet<>();
        Set<Object> pSet = new HashSet<>();
        try (final DataSet ds = QueryServiceHelper.queryDataSet("gl.report",
                "bd_accountview", "id, masterid, isleaf", new QFilter("parent", "in", idSet).toArray(), null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                accIdSet.add(row.getLong("masterid"));
                if (row.getBoolean("isleaf")) {
                    accIdSet.add(row.getLong("id"));
                } else {
                    pSet.add(row.getLong("id"));
                }
            }
        }

        if (!pSet.isEmpty()) {
            accIdSet.addAll(getAllLeafIdSet(pSet));
        }
        return accIdSet;
    }

    /**
     * 按原字段列表选取数据集的列，缺少的列以默认值补齐
     *
     */
    public static DataSet gainSumSetHelper(DataSet ds, Field[] oldFields) {
        // Select expressions are built in oldFields order, so the result has the columns of
        // oldFields, lower-cased and in the same order.
        List<String> list = new ArrayList<>();
        List<String> newCols = getDataSetCols(ds);
        for (Field field : oldFields) {
            String name = field.getName().toLowerCase();
            // Matching is case-insensitive, because both sides are lower-cased.
            if (newCols.contains(name)) {
                list.add(name);
            } else {
                // A missing column becomes a typed literal aliased to the field name. For example,
                // a missing BigDecimal field amt becomes "0.0 amt". A missing field of any other
                // data type gets no expression and is absent from the result.
                DataType dataType = (DataType) field.getDataType();
                if (dataType instanceof LongType) {
                    list.add("0L " + name);
                } else if (dataType instanceof IntegerType) {
                    list.add("0 " + name);
                } else if (dataType instanceof BigDecimalType) {
                    list.add("0.0 " + name);
                } else if (dataType instanceof StringType) {
                    list.add("'' " + name);
                } else if (dataType instanceof BooleanType) {
                    list.add("false " + name);
                } else if (dataType instanceof NullType) {
                    list.add("null " + name);
                }
            }
        }
        // select yields a new DataSet, and that one is returned; callers must use the returned
        // reference.
        ds = ds.select(list.toArray(new String[0]));
        return ds;
    }

    /**
     * Lower-cased field names from the row meta, in order; a null data set gives an empty list.
     */
    @SdkDeprecated
    public static List<String> getDataSetCols(DataSet ds) {
        List<String> list = new ArrayList<>(16);
        if (ds != null) {
            RowMeta rowMeta = ds.getRowMeta();
            Field[] fields = rowMeta.getFields();
            for (Field field : fields) {
                list.add(field.getName().toLowerCase());
            }
        }
        return list;
    }

    /**
     * 获取数据集的列（字段别名）
     */
    public static List<String> getSetField(DataSet dataSet) {
        // Field aliases rather than names, kept in their original case and order; a null data set
        // gives an empty list.
        List<String> list = new ArrayList<>(16);
        if (dataSet != null) {
            RowMeta meta = dataSet.getRowMeta();
            int count = meta.getFieldCount();
            for (int i = 0; i < count; i++) {
                String alias = meta.getFieldAlias(i);
                list.add(alias);
            }
        }
        return list;
    }

    /**
     * 按科目方向轧差   将借方金额负数转换为贷方金额
     * 
     * @param param
     * @param rowData
     */
    public static void showRowDataByActDC(ShowByAccountDCParam param, DynamicObjectCollection rowData) {
        // Uses byNegate false, so negative merged balances are turned positive by absolute value
        // per amount type.
        showRowDataByActDC(param, rowData, false);
    }

    /**
     * Adjusts DynamicObject report rows in place. When debit and credit are merged into one
     * balance column, each (balance, direction) pair goes through setBalAndDC, unless the org's
     * show-by-account-direction parameter is on. Otherwise each row's debit/credit pairs are
     * netted by mergeDebitCreditValue, using the account direction found by master id.
     */
    public static void showRowDataByActDC(ShowByAccountDCParam param, DynamicObjectCollection rowData,
            boolean byNegate) {
        // 获取科目借贷方向
        Boolean bIsShowByAccountDC = getShowByActDCSysParam(param.getOrg());
        // The system parameter and the direction map are read before the empty-row check, so they
        // are loaded, and the map cached per thread, even for empty input.
        Map<Long, String> actAndDCMap = getActAndDCMap(param.getOrg(), param.getAccountTable());
        String accountField = param.getAccountField();
        List<String> amountTypes = param.getAmountTypes();
        List<Tuple<String, String>> debitAndCreditFields = param.getDebitAndCreditFields();
        List<Tuple<String, String>> balAndDCFields = param.getBalAndDCFields();

        if (rowData == null || rowData.isEmpty()) {
            return;
        }

        // In merged mode the direction map is not consulted; only the balance sign decides.
        if (param.isMergeDebitAndCreditCol()) {
            // 兼容原始逻辑：如果按科目方向展示，则不转换金额负数的余额和方向
            if (bIsShowByAccountDC) {
                return;
            }
            // 循环处理金额，将余额和方向转换
            for (DynamicObject row : rowData) {
                for (Tuple<String, String> balAndDCField : balAndDCFields) {
                    setBalAndDC(balAndDCField.item1, balAndDCField.item2, amountTypes, row, param.getQtyField(),
                            byNegate);
                }
            }
        } else {
            for (DynamicObject row : rowData) {
                // Rows without an account value are left unchanged.
                DynamicObject acct = row.getDynamicObject(accountField);
                if (acct == null) {
                    continue;
                }
                Long masterid = acct.getLong("masterid");
                // The direction comes from the org's map by master id, falling back to the dc on
                // the row's own account object when the master id is not in the map.
                String accountDC = actAndDCMap.get(masterid);
                if (accountDC == null) {
                    accountDC = acct.getString("dc");
                }

                for (Tuple<String, String> debitAndCreditField : debitAndCreditFields) {
                    // 差额位轧差
                    mergeDebitCreditValue(debitAndCreditField.item1, debitAndCreditField.item2, amountTypes, row,
                            accountDC, bIsShowByAccountDC);
                }
            }
        }
    }

    /**
     * 按科目方向轧差   将借方金额负数转换为贷方金额
     * 
     * @param param
     * @param rowData
     * @param fieldMap
     */
    public static void showRowDataByActDC(ShowByAccountDCParam param, List<Object[]> rowData, Map<String, Integer> fieldMap) {
        // 获取科目借贷方向
        Boolean bIsShowByAccountDC = getShowByActDCSysParam(param.getOrg());
        // Array-row variant. Columns are found through fieldMap, and the account column index is
        // param.getAccountField() parsed as an integer. Each row gets both debit/credit netting
        // and balance display; rows whose master id is in neither the org map nor the whole-table
        // map are skipped.
        Map<Long, String> actAndDCMap = getActAndDCMap(param.getOrg(), param.getAccountTable());
        // The fallback map covers the whole table without org filtering, for master ids outside
        // the org's use range.
        Map<Long, String> allActAndDCMap = getAllActAndDCMap(param.getAccountTable());
        String accountField = param.getAccountField();
        List<String> amountTypes = param.getAmountTypes();
        List<Tuple<String, String>> debitAndCreditFields = param.getDebitAndCreditFields();
        List<Tuple<String, String>> balAndDCFields = param.getBalAndDCFields();

        if (rowData == null || rowData.isEmpty()) {
            return;
        }

        for (final Object[] row : rowData) {
            // The account cell must hold a Long master id, and accountField must be a numeric
            // index string such as "3".
            Long masterid = (Long) row[Integer.parseInt(accountField)];
            String accountDC = actAndDCMap.get(masterid);
            if (accountDC == null) {
                accountDC = allActAndDCMap.get(masterid);
                if (accountDC == null) {
                    continue;
                }
            }
            for (Tuple<String, String> debitAndCreditField : debitAndCreditFields) {
                // 差额位轧差
                mergeDebitCreditValue(debitAndCreditField.item1, debitAndCreditField.item2, amountTypes, row, fieldMap,
                        accountDC, bIsShowByAccountDC);
            }

            // showBalValueByDC returns at once when the show-by-account-direction parameter is on,
            // so only the netting above applies then.
            for (Tuple<String, String> balAndDCField : balAndDCFields) {
                showBalValueByDC(balAndDCField.item1, balAndDCField.item2, amountTypes, bIsShowByAccountDC, row,
                        fieldMap, accountDC);
            }

        }
    }

    /**
     * Turns a negative merged balance positive and swaps its direction. With byNegate, a row whose
     * direction is "0" is skipped; otherwise the first non-zero amount type decides, and if it is
     * negative every amount type of that balance is negated. Without byNegate each negative amount
     * type is replaced by its absolute value on its own. Example: balance -50 with direction "1"
     * becomes 50 with "-1", and every quantity field is negated.
     */
    private static void setBalAndDC(String balField, String dcField, List<String> amountTypes, DynamicObject row,
            List<String> qtyField, boolean byNegate) {
        boolean directionChange = false;
        if (byNegate) {
            String balDC = row.getString(dcField);
            if (!"0".equals(balDC)) {
                // Null and zero amounts are passed over; only the sign of the first non-zero one
                // is tested.
                Optional<BigDecimal> checkAmt = amountTypes.stream().map(type -> row.getBigDecimal(balField + type))
                        .filter(amt -> amt != null && amt.signum() != 0).findFirst();
                if (checkAmt.isPresent() && checkAmt.get().signum() < 0) {
                    directionChange = true;
                    // All amount types are negated together, so their relative signs are kept.
                    amountTypes.stream().map(type -> balField + type)
                            .forEach(field -> row.set(field, row.getBigDecimal(field).negate()));
                }
            }
        } else {
            for (String type : amountTypes) {
                BigDecimal balAmount = row.getBigDecimal(balField + type);
                // Each type is checked separately, and any negative type triggers a single
                // direction swap for the row.
                if (balAmount.compareTo(BigDecimal.ZERO) < 0) {
                    row.set(balField + type, balAmount.abs());

                    directionChange = true;
                }
            }
        }
        // The swap handles both the localized debit/credit labels and the numeric "1"/"-1" codes.
        // balDC is read once before any change, so the second check cannot undo the first.
        if (directionChange) {
            String balDC = row.getString(dcField);
            if (ResManager.loadKDString("借", "ReportUtils_0", "fi-gl-common", new Object[0]).equals(balDC)) {
                row.set(dcField, ResManager.loadKDString("贷", "ReportUtils_1", "fi-gl-common", new Object[0]));
            }
            if (ResManager.loadKDString("贷", "ReportUtils_1", "fi-gl-common", new Object[0]).equals(balDC)) {
                row.set(dcField, ResManager.loadKDString("借", "ReportUtils_0", "fi-gl-common", new Object[0]));
            }
            // 期末余额方向是数值类型的情况，1改为-1，或者-1改为1
            if ("1".equals(balDC)) {
                row.set(dcField, "-1");
                // 数量也需要跟随借贷方向取反
                qtyField.forEach(x -> row.set(x, row.getBigDecimal(x).negate()));
            }

            // Quantities are negated only for numeric directions; text directions leave them
            // unchanged.
            if ("-1".equals(balDC)) {
                row.set(dcField, "1");
                qtyField.forEach(x -> row.set(x, row.getBigDecimal(x).negate()));
            }
        }
    }

    /**
     * For array rows, each negative balance amount is made positive. If any was negative, the
     * direction cell is set from the account's own direction rather than from the old cell value.
     * A debit account ("1") gets the credit character and a credit account ("-1") the debit
     * character, stored as a Character, not a String.
     */
    private static void showBalValueByDC(String balField, String dcField, List<String> amountTypes,
            Boolean bIsShowByAccountDC, Object[] row, Map<String, Integer> fieldMap, String accountDC) {
        if (bIsShowByAccountDC) {
            return;
        }
        boolean directionChange = false;
        for (String type : amountTypes) {
            Integer balIndex = fieldMap.get(balField + type);
            // A null cell counts as zero through bigD.
            BigDecimal balAmount = bigD(row[balIndex]);
            if (balAmount.compareTo(BigDecimal.ZERO) < 0) {
                row[balIndex] = balAmount.abs();
                directionChange = true;
            }
        }
        if (directionChange) {
            Integer dcIndex = fieldMap.get(dcField);
            if ("1".equals(accountDC)) {
                row[dcIndex] = '贷';
            }
            if ("-1".equals(accountDC)) {
                row[dcIndex] = '借';
            }
        }
    }

    /**
     * Nets a debit/credit column pair per amount type on a DynamicObject row. With
     * show-by-account-direction on, the net goes to the account's own side and may be negative:
     * for a debit account ("1") debit becomes debit minus credit and credit becomes zero, and any
     * other direction does the mirror. With it off, the difference goes to whichever side is
     * larger. Example: debit 30 and credit 50 give credit 20, debit 0 when off; when on for a
     * debit account they give debit -20, credit 0.
     */
    private static void mergeDebitCreditValue(String debit, String credit, List<String> amountTypes, DynamicObject obj,
            String accountDC, Boolean bIsShowByAccountDC) {

        for (String type : amountTypes) {
            if (bIsShowByAccountDC) {
                if (accountDC.equals("1")) {
                    // 借方科目轧差
                    if (obj.getBigDecimal(credit + type).compareTo(BigDecimal.ZERO) != 0) {
                        // Runs only when the other side is non-zero; otherwise both values are
                        // left as they were.
                        obj.set(debit + type, obj.getBigDecimal(debit + type).subtract(obj.getBigDecimal(credit + type)));
                        obj.set(credit + type, BigDecimal.ZERO);
                    }
                } else {
                    // 贷方科目轧差
                    if (obj.getBigDecimal(debit + type).compareTo(BigDecimal.ZERO) != 0) {
                        obj.set(credit + type, obj.getBigDecimal(credit + type).subtract(obj.getBigDecimal(debit + type)));
                        obj.set(debit + type, BigDecimal.ZERO);
                    }
                }
            } else {
                BigDecimal debitAmt = obj.getBigDecimal(debit + type);
                BigDecimal creditAmt = obj.getBigDecimal(credit + type);
                BigDecimal diffAmt = debitAmt.subtract(creditAmt);
                // A zero difference takes the else branch and sets both sides to zero.
                if (diffAmt.compareTo(BigDecimal.ZERO) > 0) {
                    // 借方
                    obj.set(debit + type, diffAmt);
                    obj.set(credit + type, BigDecimal.ZERO);
                } else {
                    // 贷方
                    obj.set(credit + type, creditAmt.subtract(debitAmt));
                    obj.set(debit + type, BigDecimal.ZERO);
                }
            }
        }
    }

    /**
     * 数值相减，空值视为0（两者皆空时返回null）
     */
    public static Object subtract(Object val1, Object val2) {
        // The result type follows val1, or val2 when val1 is null. BigDecimal and Integer stay in
        // their type, while Double, Float and Long are converted through their string form into
        // BigDecimal. Example: subtract(5L, 2L) gives BigDecimal 3, and subtract(null, 2) gives
        // Integer -2.
        if (val1 == null) {
            if (val2 == null) {
                return null;
            } else if (val2 instanceof BigDecimal) {
                return ((BigDecimal) val2).negate();
            } else if (val2 instanceof Integer) {
                return -((Integer) val2);
            } else if (val2 instanceof Double || val2 instanceof Float || val2 instanceof Long) {
                // Going through toString keeps the decimal form the value prints as, so a Double
                // 0.1 becomes exactly 0.1.
                return new BigDecimal(val2.toString()).negate();
            } else {
                throw new KDBizException("value type not support2");
            }
        } else {
            if (val2 == null) {
                return val1;
            } else {
                // When val1 is a BigDecimal or an Integer, val2 must be the same type for the cast
                // to succeed.
                if (val1 instanceof BigDecimal) {
                    return ((BigDecimal) val1).subtract((BigDecimal) val2);
                } else if (val1 instanceof Integer) {
                    return (Integer) val1 - (Integer) val2;
                } else if (val1 instanceof Double || val1 instanceof Float || val1 instanceof Long) {
                    return new BigDecimal(val1.toString()).subtract(new BigDecimal(val2.toString()));
                } else {
                    throw new KDBizException("value type not support3");
                }
            }
        }
    }

    /**
     * Array-row twin of the DynamicObject version. Columns are looked up in fieldMap by field name
     * plus amount type, and null cells count as zero. In show-by-account-direction mode it goes
     * through subtract, which keeps a null side working without converting the other cell.
     */
    private static void mergeDebitCreditValue(String debit, String credit, List<String> amountTypes, Object[] obj,
            Map<String, Integer> fieldMap, String accountDC, Boolean bIsShowByAccountDC) {
        for (String type : amountTypes) {
            // Both columns of the pair must be present in fieldMap, since the indexes are unboxed
            // when the array is accessed.
            Integer creditIndex = fieldMap.get(credit + type);
            Integer debitIndex = fieldMap.get(debit + type);
            if (bIsShowByAccountDC) {
                if (accountDC.equals("1")) {
                    // 借方科目轧差
                    if (bigD(obj[creditIndex]).compareTo(BigDecimal.ZERO) != 0) {
                        obj[debitIndex] = subtract(obj[debitIndex], obj[creditIndex]);
                        obj[creditIndex] = BigDecimal.ZERO;
                    }
                } else {
                    // 贷方科目轧差
                    if (bigD(obj[debitIndex]).compareTo(BigDecimal.ZERO) != 0) {
                        obj[creditIndex] = subtract(obj[creditIndex], obj[debitIndex]);
                        obj[debitIndex] = BigDecimal.ZERO;
                    }
                }
            } else {
                BigDecimal debitAmt = bigD(obj[debitIndex]);
                BigDecimal creditAmt = bigD(obj[creditIndex]);
                BigDecimal diffAmt = debitAmt.subtract(creditAmt);
                if (diffAmt.compareTo(BigDecimal.ZERO) > 0) {
                    // 借方
                    obj[debitIndex] = diffAmt;
                    obj[creditIndex] = BigDecimal.ZERO;
                } else {
                    // 贷方
                    obj[creditIndex] = creditAmt.subtract(debitAmt);
                    obj[debitIndex] = BigDecimal.ZERO;
                }
            }
        }
    }

    /**
     * Null becomes zero; any non-null cell must already be a BigDecimal.
     */
    private static BigDecimal bigD(Object o) {
        return o == null ? BigDecimal.ZERO : (BigDecimal) o;
    }

    /**
     * Maps master id to direction for every account of the table, without org use-range filtering.
     */
    private static Map<Long, String> getAllActAndDCMap(Long accountTable) {
        Map<Long, String> actAndDCMap = new HashMap<>();
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("accounttable", "=", accountTable));
        // Keeps only rows whose id equals their masterid, giving one entry per master.
        filters.add(new QFilter("id", "=", "masterid", true));
        try (DataSet dSet = QueryServiceHelper.queryDataSet("ReportUtils.showRowDataByActDC", "bd_accountview", "masterid,dc",
                filters.toArray(new QFilter[0]), null)) {
            for (Row row : dSet) {
                actAndDCMap.put(row.getLong("masterid"), row.getString("dc"));
            }
        }
        return actAndDCMap;
    }

    // 科目借贷方向按 组织-科目表 缓存在线程缓存中
    public static Map<Long, String> getActAndDCMap(Long defaultOrg, Long accountTableId) {
        // The key joins org and table, so org 100 and table 7 give "100-7". The first call in a
        // thread stores a new map under the cache key, and later calls put missing keys into the
        // map read back from the cache.
        if (null != ThreadCache.get(ACCT_DC_CACHE)) {
            String key = defaultOrg + "-" + accountTableId;
            @SuppressWarnings("unchecked")
            Map<String, Map<Long, String>> map = (Map<String, Map<Long, String>>) ThreadCache.get(ACCT_DC_CACHE);
            // An empty map from getAcctDc is cached too; only an absent key triggers a new query.
            if (map.get(key) != null) {
                return map.get(key);
            }
            Map<Long, String> actAndDCMap = getAcctDc(defaultOrg, accountTableId);
            map.put(key, actAndDCMap);
            return actAndDCMap;
        } else {
            String key = defaultOrg + "-" + accountTableId;
            Map<String, Map<Long, String>> map = new HashMap<>(8);
            Map<Long, String> actAndDCMap = getAcctDc(defaultOrg, accountTableId);
            map.put(key, actAndDCMap);
            ThreadCache.put(ACCT_DC_CACHE, map);
            return actAndDCMap;
        }
    }

    /**
     * Reads master id to direction for accounts the org can use in the table. Pattern OLD queries
     * through AccountUtils, NEW through the facade service, and any other runs both and throws
     * when the data sets differ, else builds the map from the facade result. When several rows
     * share a master id, the last one read wins.
     */
    private static Map<Long, String> getAcctDc(Long defaultOrg, Long accountTableId) {
        IAccountQueryFacadeService accFacadeService = BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
        if (IMCConfig.getQueryPattern() == IMCConfig.QueryPattern.OLD) {
            Map<Long, String> actAndDCMap = new HashMap<>();
            try (DataSet dSet = AccountUtils.queryAccountDataSet(defaultOrg, accountTableId, "masterid,dc", null)) {
                for (Row row : dSet) {
                    actAndDCMap.put(row.getLong("masterid"), row.getString("dc"));
                }
            }
            return actAndDCMap;
        }
        if (IMCConfig.getQueryPattern() == IMCConfig.QueryPattern.NEW) {
            Map<Long, String> actAndDCMap = new HashMap<>();
            try (DataSet ds = accFacadeService.query("masterid,dc", Lists.newArrayList(defaultOrg), accountTableId, null, null)) {
                ds.forEach(row -> {
                    actAndDCMap.put(row.getLong("masterid"), row.getString("dc"));
                });
            }
            return actAndDCMap;
        }
        // compare
        try (DataSet ds2 = accFacadeService.query("masterid,dc",
                Lists.newArrayList(defaultOrg), accountTableId, null, null);
             DataSet ds1 = AccountUtils.queryAccountDataSet(defaultOrg, accountTableId, "masterid,dc", null)) {
            // On a mismatch both data sets are logged before the query fails.
            if (!DataSetHelper.compare(ds1, ds2)) {
                LOG.error("OLD_DATASET:", ds1);
                LOG.error("NEW_DATASET:", ds2);
                throw new KDBizException("account query interface check failed. ");
            }
            Map<Long, String> actAndDCMap = new HashMap<>();
            for (Row row : ds2) {
                actAndDCMap.put(row.getLong("masterid"), row.getString("dc"));
            }
            return actAndDCMap;
        }
    }

    /**
     * Reads the org's cached app parameter showbyaccountdc; a missing value counts as FALSE, so
     * the result is never null.
     */
    @SdkDeprecated
    public static Boolean getShowByActDCSysParam(Long curOrgId) {
        AppParam param = new AppParam("83bfebc8000017ac", "10", curOrgId, 0L);
        Boolean bIsShowByAccountDC = (Boolean) SystemParamServiceHelper.loadAppParameterFromCache(param, "showbyaccountdc");
        bIsShowByAccountDC = bIsShowByAccountDC == null ? Boolean.FALSE : bIsShowByAccountDC;
        return bIsShowByAccountDC;
    }

    /**
     * Same as the four-argument form with no master id restriction.
     */
    public static DataSet getAccountInfos(Long orgId, Long accountTableId, Date endDate) {
        return getAccountInfos(orgId, accountTableId, endDate, null);
    }

    /**
     * Accounts of the table usable by the org and valid on endDate (start on or before it, end on
     * or after it). Columns are masterid, account (the id), dc, name and number. The name column
     * comes from the field that GLUtil picks from the org's parameter. A null or empty masterIdSet
     * applies no master id filter.
     */
    public static DataSet getAccountInfos(Long orgId, Long accountTableId, Date endDate, Set<Long> masterIdSet) {
        String accountNameField = GLUtil.getAcctNameBySysParam(orgId);
        List<QFilter> qFilters = new ArrayList<>();
        QFilter fstartDate = new QFilter("startdate", "<=", endDate);
        QFilter fendDate = new QFilter("enddate", ">=", endDate);
        qFilters.add(fstartDate);
        qFilters.add(fendDate);

        if (!CollectionUtils.isEmpty(masterIdSet)) {
            qFilters.add(new QFilter("masterid", "in", masterIdSet));
        }

        return AccountUtils.queryAccountDataSet(orgId, accountTableId, String.format(
                "masterid, id account, dc, %s name, number"
                , accountNameField), qFilters);
    }

    /**
     * Selects by the org's base data use range and an explicit master id set instead of an account
     * table, with the same validity dates and columns; the master id filter is always applied.
     */
    @Deprecated
    public static DataSet getAccountInfos(Long orgId, Set<Long> accountMasterIdSet, Date endDate) {
        String accountNameField = GLUtil.getAcctNameBySysParam(orgId);
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("startdate", "<=", endDate));
        qFilters.add(new QFilter("enddate", ">=", endDate));
        qFilters.add(BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId));

        qFilters.add(new QFilter("masterid", "in", accountMasterIdSet));
        return QueryServiceHelper.queryDataSet("ReportUtil.getAccountInfos", "bd_accountview", String.format(
                "masterid, id account, dc, %s name, number"
                , accountNameField), qFilters.toArray(new QFilter[0]), null);
    }

    /**
     * Map variant: master id to a row with masterid, number, name and dc for accounts of the table
     * valid on endDate, without org filtering. The caller supplies the name field. Rows sharing a
     * master id overwrite each other, so the last one read wins.
     */
    public static Map<Long, DynamicObject> getAccountInfos(Long orgId, Long accountTableId, String accountNameField, Date endDate) {
        List<QFilter> qFilters = new ArrayList<>();
        QFilter atF = new QFilter("accounttable", "=", accountTableId);
        qFilters.add(atF);
        Map<Long, DynamicObject> masterIdAndNameMap = new HashMap<>();
        QFilter fstartDate = new QFilter("startdate", "<=", endDate);
        QFilter fendDate = new QFilter("enddate", ">=", endDate);
        qFilters.add(fstartDate);
        qFilters.add(fendDate);

        DynamicObjectCollection coll = QueryServiceHelper.query("bd_accountview",
                "masterid,number," + accountNameField + " name,dc", qFilters.toArray(new QFilter[0]));
        for (DynamicObject obj : coll) {
            masterIdAndNameMap.put(obj.getLong("masterid"), obj);
        }
        return masterIdAndNameMap;

    }

    /**
     * 按辅助核算项构建 值类型 与 过滤值 的映射
     * 
     * @param filter
     * @return
     */
    private static Map<String, Tuple2<String, Set<Object>>> buildAssistMap(FilterInfo filter) {
        Map<String, Tuple2<String, Set<Object>>> assistMap = new LinkedHashMap<>(32);

        List<FilterItemInfo> items = filter.getFlexFilterItems();
        for (FilterItemInfo filterItemInfo : items) {
            String propName = filterItemInfo.getPropName();
            String entityId = fillAssistTypeName(propName);
            @SuppressWarnings("unchecked")
            Set<Object> value = (HashSet<Object>) filterItemInfo.getValue();

            if (entityId == null) {
                assistMap.put(propName, new Tuple2<>(TYPE_TXT, value));
                continue;
            }

            IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityId);
            // A varchar primary key means string ids; any other key type is treated as long.
            if (dataEntityType.getPrimaryKey() instanceof VarcharProp) {
                assistMap.put(propName, new Tuple2<>(TYPE_BASE_STRING, value));
            } else {
                assistMap.put(propName, new Tuple2<>(TYPE_BASE_LONG, value));
            }

        }
        return assistMap;

    }

    /**
     * Resolves the entity behind an assist type. Value type "1" uses its value source entity, "2"
     * the assistant data detail entity, and any other value type returns null, which
     * buildAssistMap treats as manual text. The flex field must match an assist type, since the
     * query result is read without a null check.
     */
    private static String fillAssistTypeName(String propName) {
        QFilter qFilter = new QFilter("flexfield", "=", propName);
        DynamicObject queryOne = QueryServiceHelper.queryOne(ASSIST_TYPE, "name,valuesource,valuetype",
                new QFilter[] { qFilter });
        String valType = queryOne.getString("valuetype");
        String entityId = null;

        switch (valType) {
            case "1":
                entityId = queryOne.getString("valuesource");
                break;
            case "2":
                entityId = "bos_assistantdata_detail";
                break;
            default:
                break;
        }
        return entityId;
    }

    /**
     * 从历史账簿和当前账簿的获取用于查询过滤的账表 如果是历史记录里面的,就是oldattab 当前,就是accounttable
     * 
     * @param orgId
     * @param bookTypeId
     * @param periodTypeId
     * @param endDate
     * @return
     */
    @SdkDeprecated
    public static List<Long> getVerAcctTable(long orgId, long bookTypeId, long periodTypeId, Date endDate) {
        // Book versions come newest enable period first. The period containing endDate is compared
        // with a version's enable period: after it gives the new table, equal gives new and old,
        // before gives the old table. Example: a single version enabled at period 5 with endDate
        // in period 7 gives [new]; in period 5, [new, old]; in period 3, [old]. With no version,
        // the org's account book table is returned, or an empty list.
        QFilter forg = new QFilter("org", "=", orgId);
        QFilter fbt = new QFilter("booktype", "=", bookTypeId);
        DynamicObjectCollection reCol = QueryServiceHelper.query("gl_book_version",
                "oldaccttab,accounttable,enableperiod", new QFilter[] { forg, fbt }, "enableperiod desc");
        List<Long> acctTableIds = new ArrayList<>(2);
        if (!reCol.isEmpty()) {
            QFilter fbegin = new QFilter("begindate", "<=", endDate);
            QFilter fend = new QFilter("enddate", ">=", endDate);
            QFilter ftype = new QFilter("periodtype", "=", periodTypeId);
            DynamicObjectCollection col = QueryServiceHelper.query("bd_period", "id", new QFilter[] { fbegin, fend, ftype },
                    "id desc", 1);

            // A period of this type must cover endDate, because the first row of the result is
            // read directly.
            long periodId = col.get(0).getLong("id");
            if (reCol.size() == 1) {
                DynamicObject obj = reCol.get(0);
                if (periodId > obj.getLong("enableperiod")) {
                    acctTableIds.add(obj.getLong("accounttable"));
                } else if (periodId == obj.getLong("enableperiod")) {
                    acctTableIds.add(obj.getLong("accounttable"));
                    acctTableIds.add(obj.getLong("oldaccttab"));
                } else {
                    acctTableIds.add(obj.getLong("oldaccttab"));
                }
            } else {
                int size = reCol.size();
                int i = 0;
                // Each version enabled before the target period adds its new table, and one
                // enabled in that period adds both tables.
                for (DynamicObject rec : reCol) {
                    i++;
                    if (periodId > rec.getLong("enableperiod")) {
                        acctTableIds.add(rec.getLong("accounttable"));
                    } else if (periodId == rec.getLong("enableperiod")) {
                        acctTableIds.add(rec.getLong("accounttable"));
                        acctTableIds.add(rec.getLong("oldaccttab"));
                    }
                    if (size == i) {
                        acctTableIds.add(rec.getLong("oldaccttab"));
                    }
                }
            }
        } else {
            // The fallback reads the org's account book, whose book type column is named
            // bookstype, unlike booktype in the version entity.
            QFilter fbts = new QFilter("bookstype", "=", bookTypeId);
            DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "accounttable", new QFilter[] { forg, fbts });
            if (book != null) {
                acctTableIds.add(book.getLong("accounttable"));
            }
        }

        return acctTableIds;
    }

    /**
     * Single-org form of the list overload.
     */
    public static String isOverAcctVer(Date begin, Date end, long periodTypeId, long orgId, long bookTypeId) {
        return isOverAcctVer(begin, end, periodTypeId, Collections.singletonList(orgId), bookTypeId);
    }

    /**
     * Returns only the enable period name of the matching version, or null when no version lies in
     * the range.
     */
    public static String isOverAcctVer(Date begin, Date end, long periodTypeId, List<Long> orgIds, long bookTypeId) {
        Tuple<String, String> acctVerTuple = overAcctVer(begin, end, periodTypeId, orgIds, bookTypeId);
        if (Objects.nonNull(acctVerTuple)) {
            return acctVerTuple.item1;
        }
        return null;
    }

    /**
     * Finds the periods containing begin and end; the end lookup takes the highest id when several
     * match. It then looks for a book version of the orgs and book type enabled within them.
     * Returns (period name, org name) of the version with the latest enable period, or null.
     * Throws KDBizException with a localized message when either date has no period.
     */
    public static Tuple<String, String> overAcctVer(Date begin, Date end, long periodTypeId, List<Long> orgIds, long bookTypeId) {
        QFilter fbegin = new QFilter("begindate", "<=", begin);
        QFilter fend = new QFilter("enddate", ">=", begin);
        QFilter ftype = new QFilter("periodtype", "=", periodTypeId);
        DynamicObject startP = QueryServiceHelper.queryOne("bd_period", "id,periodyear",
                new QFilter[] { fbegin, fend, ftype });
        if (startP == null) {
            throw new KDBizException(ResManager.loadKDString("开始日期对应的会计期间不存在，请重新选择正确的日期。",
                    "ReportUtils_3", "fi-gl-common", new Object[0]));
        }
        fbegin = new QFilter("begindate", "<=", end);
        fend = new QFilter("enddate", ">=", end);
        DynamicObjectCollection pCol = QueryServiceHelper.query("bd_period", "id,periodyear",
                new QFilter[] { fbegin, fend, ftype }, "id desc", 1);
        DynamicObject endP = null;
        if (pCol.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("结束日期对应的会计期间不存在，请重新选择。", "ReportUtils_4", "fi-gl-common", new Object[0]));
        }
        endP = pCol.get(0);
        long endPId = endP.getLong("id");

        QFilter forg = new QFilter("org", "in", orgIds);
        QFilter fbt = new QFilter("booktype", "=", bookTypeId);
        QFilter fs = null, fe = null;
        long startPId = startP.getLong("id");
        // When both dates fall in one period the bounds are strict, so a version enabled in that
        // very period is not reported; for a longer range both endpoints count. Example: periods
        // 10 to 12 match versions enabled in 10, 11 or 12, while 10 to 10 matches none, since no
        // id is both above and below 10.
        if (startPId == endPId) {
            fs = new QFilter("enableperiod", ">", startPId);
            fe = new QFilter("enableperiod", "<", endPId);
        } else {
            fs = new QFilter("enableperiod", ">=", startPId);
            fe = new QFilter("enableperiod", "<=", endPId);
        }

        DynamicObjectCollection col = QueryServiceHelper.query("gl_book_version", "enableperiod.name, org.name",
                new QFilter[] { fs, fe, forg, fbt }, "enableperiod desc", 1);

        // Only the first row is read, which the descending sort and limit of one make the latest
        // enable period.
        if (col != null && !col.isEmpty()) {
            String periodName = col.get(0).getString("enableperiod.name");
            String orgName = col.get(0).getString("org.name");
            return new Tuple<>(periodName, orgName);
        }
        return null;
    }

    /** 将常规过滤条件（表头过滤项）转成QFilter对象 */
    public static List<QFilter> tableHeadFilter2QFilters(List<FilterItemInfo> tableHeadFilters, Map<String, Tuple<String, Class<?>>> map) {
        // Converts header filter items to QFilters using map, which takes a prop name to (query
        // field, value class). Items whose prop is not in the map are dropped. A String value that
        // is a List passes through unchanged, while a single string is rewritten according to its
        // comparator. Integer, BigDecimal and Long are read with the matching typed getter, and
        // any other class throws KDBizException.
        List<QFilter> resultFilter = new ArrayList<>(tableHeadFilters.size());
        // An empty map returns an immutable empty list before any item is read.
        if (map.isEmpty()) {
            return Collections.emptyList();
        }
        tableHeadFilters.forEach(filterItemInfo -> {
            String propName = filterItemInfo.getPropName();
            if (!map.containsKey(propName)) {
                // Returning from the lambda skips just this item.
                return;
            }

            // 过滤条件 比较 和 值
            String comparator = filterItemInfo.getCompareType();
            String sourceName = map.get(propName).item1;
            Class<?> type = map.get(propName).item2;

            Object value = null;
            switch (type.getSimpleName()) {
                case "String":
                    if (filterItemInfo.getValue() instanceof List) {
                        value = filterItemInfo.getValue();
                    } else {
                        value = filterItemInfo.getString();

                        // 比较符号 如果是in类型 取string不能用in
                        if (comparator.equalsIgnoreCase("in")) {
                            // "in" with a single string is turned into "=".
                            comparator = "=";
                        } else if (comparator.equals("LIKE")) {
                            // The exact case of the comparator decides where the wildcards go.
                            // "LIKE" wraps both sides, "lIKE" appends, so the value is a prefix,
                            // and "like" prepends, so it is a suffix. Example: value 100 gives
                            // %100%, 100% or %100.
                            value = String.format("%%%s%%", value);
                        } else if (comparator.equals("lIKE")) {
                            value = String.format("%s%%", value);
                        } else if (comparator.equals("like")) {
                            value = String.format("%%%s", value);
                        } else if (comparator.equalsIgnoreCase("not like")) {
                            // "not like" in any case gets wildcards on both sides.
                            value = String.format("%%%s%%", value);
                        }  else if (comparator.equalsIgnoreCase("isnull")) {
                            // Null checks become comparisons with the empty string: isnull turns
                            // into = '' and notisnull into != ''.
                            comparator = "=";
                            value = "";
                        } else if (comparator.equalsIgnoreCase("notisnull")) {
                            comparator = "!=";
                            value = "";
                        }

                    }
                    break;
                case "Integer":
                    value = filterItemInfo.getInt();
                    break;
                case "BigDecimal":
                    value = filterItemInfo.getBigDecimal();
                    break;
                case "Long":
                    value = filterItemInfo.getLong();
                    break;
                default:
                    throw new KDBizException(String
                            .format(ResManager.loadKDString("不支持解析该类型：%s。", "ReportUtils_2", "fi-gl-common", new Object[0]), type.getSimpleName()));
            }
            // The comparator passes straight to QFilter after these rewrites, so any other
            // comparator is used as given.
            resultFilter.add(new QFilter(sourceName, comparator, value));
        });
        return resultFilter;
    }

    /** 查询凭证，动态构造凭证分类辅助核算字段（多值显示作为查询过滤之一） */
    public static DataSet queryVoucherByAssistGrp(FilterInfo filterInfo, QFilter[] additionalFilters, String selectedFields,
            String orderBys, int limit) {
        // Uses its own ORM instance with a cloned voucher entity that has one extra property per
        // flex filter, so the assgrp_<flex> paths in the filters and select fields resolve. The
        // assist select fields come before selectedFields, which is appended as one
        // comma-separated piece.
        ORM orm = ORM.create();
        orm.setDataEntityType("gl_voucher", buildEnhanceAssistgrpEntity(filterInfo, "gl_voucher"));
        List<QFilter> filters = new ArrayList<>(16);
        // additionalFilters must be a non-null array, possibly empty.
        filters.addAll(Arrays.asList(additionalFilters));
        Tuple<List<QFilter>, List<String>> assgrpTuple = buildVoucherAssGrpFilter(filterInfo, "gl_voucher");
        filters.addAll(assgrpTuple.item1);
        List<String> fieldsList = new ArrayList<>(16);
        fieldsList.addAll(assgrpTuple.item2);
        fieldsList.add(selectedFields);
        return orm.queryDataSet(ReportUtils.class.getName() + "/", "gl_voucher", Joiner.on(",").join(fieldsList),
                filters.toArray(new QFilter[0]), orderBys, limit);
    }

    /**
     * 动态构建凭证实体，把辅助核算字段加入到查询选择中，
     * 
     * @param filterInfo
     *            查询过滤条件
     * @param entity
     *            实体
     */
    @SuppressWarnings("unchecked")
    public static MainEntityType buildEnhanceAssistgrpEntity(FilterInfo filterInfo, String entity) {
        // Clones the entity's metadata and adds one base data property per selected flex field.
        // Each property is named by the CustomFlexProperty key and mapped to the fassgrpid column,
        // so it joins the assist record through the assist group id. For gl_voucher the properties
        // go on the entries entity, for other entities on the main one. Collectors.toMap throws on
        // duplicate prop names, so each flex field may appear only once in the filter.
        Map<String, Set<Object>> flexField2SelectedValues = filterInfo.getFlexFilterItems().stream()
                .collect(Collectors.toMap(FilterItemInfo::getPropName, f -> (Set<Object>) f.getValue()));
        Map<String, AssistBalanceQuery.CustomFlexProperty> flexField2Property = FlexUtils
                .batchGetFlexProperty(flexField2SelectedValues.keySet().toArray(new String[0])).entrySet().stream().collect(
                        Collectors.toMap(Map.Entry::getKey, entry -> new AssistBalanceQuery.CustomFlexProperty(entry.getValue())));
        try {
            MainEntityType mainEntity = (MainEntityType) EntityMetadataCache.getDataEntityType(entity).clone();
            EntityType entriesType = null;
            if ("gl_voucher".equals(entity)) {
                entriesType = (EntityType) mainEntity.getAllEntities().get("entries");
            }
            for (AssistBalanceQuery.CustomFlexProperty flexProperty : flexField2Property.values()) {
                BasedataProp flexProp = new BasedataProp();
                // Every added property shares the fassgrpid alias; only the property name tells
                // them apart.
                flexProp.setAlias("fassgrpid");
                flexProp.setName(flexProperty.getCustomPropKey());
                // 辅助核算值类型是手工录入还是基础资料
                String flexPropEntity = AssistValueType.isManualTxt(flexProperty.property.getValueType()) ? ASSIST_TXT
                        : ASSIST_DB;
                // The manual-text value type picks the text assist entity, and any other the base
                // data one. Each property gets its own cloned type before the id alias is set to
                // fid.
                DynamicObjectType clonedFlexType = (DynamicObjectType) EntityMetadataCache.getDataEntityType(flexPropEntity)
                        .clone();
                ((LongProp) clonedFlexType.getProperties().get("id")).setAlias("fid");
                flexProp.setComplexType(clonedFlexType);
                if (null != entriesType) {
                    entriesType.addProperty(flexProp);
                } else {
                    mainEntity.addProperty(flexProp);
                }
            }
            return mainEntity;

        } catch (CloneNotSupportedException e) {
            // A clone failure is logged and rethrown as KDBizException with the same message.
            LogFactory.getLog(ReportUtils.class).error(e);
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 对于已选择的辅助核算字段，构造分录分类核算值筛选条件，以及select字段修饰
     * 
     * @param filterInfo
     *            查询过滤条件
     * @param entity
     *            实体
     * @return 分类核算的查询过滤条件， 分类核算的Select字段修饰
     */
    public static Tuple<List<QFilter>, List<String>> buildVoucherAssGrpFilter(FilterInfo filterInfo, String entity) {
        // For each flex filter, selected values produce conditions on asstype and assval, which
        // exclude rows without a matching value. No values produce a left join on the hg column
        // limited to that asstype, so rows without the assist value remain. Either way assval is
        // selected, aliased as the flex field name. Example: flex f1 with values {3, 4} on
        // gl_voucher gives entries.assgrp_f1.asstype = f1, entries.assgrp_f1.assval in (3, 4) and
        // select entries.assgrp_f1.assval f1.
        List<QFilter> assistGrpFilters = new ArrayList<>(8);
        List<String> selectedFields = new ArrayList<>(8);
        Map<String, Tuple2<String, Set<Object>>> assistMap = buildAssistMap(filterInfo);
        int index = 0;
        String assgrp_ = "assgrp_";
        if ("gl_voucher".equals(entity)) {
            // On vouchers the assist properties sit on the entries entity, matching where
            // buildEnhanceAssistgrpEntity adds them.
            assgrp_ = "entries.assgrp_";
        }
        for (Map.Entry<String, Tuple2<String, Set<Object>>> entry : assistMap.entrySet()) {
            String flexfield = entry.getKey();
            Tuple2<String, Set<Object>> tuple2 = entry.getValue();
            Set<Object> objSet = tuple2.t2;

            // 构造分类核算Join表字段的查询过滤
            if (objSet != null && objSet.size() > 0) {
                QFilter fflex = new QFilter(assgrp_ + flexfield + ".asstype", "=", flexfield);
                QFilter fvalue = new QFilter(assgrp_ + flexfield + ".assval", "in", objSet);
                assistGrpFilters.add(fflex);
                assistGrpFilters.add(fvalue);
            } else {
                // 构造左联join语句
                assistGrpFilters.add(QFilter.join(assgrp_ + flexfield, assgrp_ + flexfield + ".hg",
                        new QFilter(assgrp_ + flexfield + ".asstype", "=", flexfield), ORMHint.JoinHint.LEFT, false));
            }
            selectedFields.add(String.format("%s%s.assval %s", assgrp_, flexfield, flexfield));
            index++;
        }
        return Tuple.create(assistGrpFilters, selectedFields);
    }

    /**
     * Looks up the batch query context in the report distributed cache and returns the negation of
     * its TotalCalculateReportPlugin.isTotalCalculateWithDetailDS flag. A missing cache entry or
     * missing flag counts as TRUE and so gives false. Without batch info, or on any exception
     * (logged as a warning), it also returns false.
     */
    public static Boolean checkIfDetailOutOfLimit(ReportQueryParam queryParam) {
        try {
            CachedDataSet batchByDS = queryParam.byBatchInfo().getBatchBy();
            if (batchByDS != null) {
                // The cache key is the batch data set's cache id followed by #queryID.
                String queryID = batchByDS.getCacheId() + "#queryID";
                DistributeCache distributeCache = CacheHelper.getDistributeCache(CacheModule.report);
                Boolean isDetailOutOfLimit = !Optional
                        .ofNullable(distributeCache.get(queryID))
                        .map(contextJson -> new Context(JsonObjectAdapter.fromJson(contextJson).getSource()))
                        .map(context -> (Boolean) Optional
                                .ofNullable(context.query("TotalCalculateReportPlugin.isTotalCalculateWithDetailDS"))
                                .orElse(Boolean.TRUE))
                        .orElse(Boolean.TRUE);
                return isDetailOutOfLimit;
            }
        } catch (Exception e) {
            LogFactory.getLog(ReportUtils.class).warn(e);
        }
        return false;
    }

    /**
     * Collects voucher and entry ids from rows with a non-zero voucherid and delegates; rows must
     * carry voucherid and fentryid.
     */
    public static Map<Long, DynamicObject> getVoucherInfo(List<ReportFieldSettingVo> displayFields,
            DynamicObjectCollection rowData) {
        Map<Long, DynamicObject> vchMap = new HashMap<>(rowData.size());
        if (displayFields.isEmpty()) {
            return vchMap;
        }

        List<Long> vchIds = new ArrayList<>(200);
        List<Long> vchEntryIds = new ArrayList<>(200);
        for (DynamicObject row : rowData) {
            if (row.getLong("voucherid") != 0) {
                vchIds.add(row.getLong("voucherid"));
                vchEntryIds.add(row.getLong("fentryid"));
            }

        }

        return getVoucherInfo(displayFields, vchIds, vchEntryIds);
    }

    /**
     * Same for SubsidiaryRow lists, taking every row's voucher and entry ids with no zero check.
     * Empty rows or empty field settings give an empty map.
     */
    public static Map<Long, DynamicObject> getVoucherInfoMap(List<ReportFieldSettingVo> cusVoucherFields, List<SubsidiaryRow> dataList) {
        Map<Long, DynamicObject> voucherInfoMap = new HashMap<>(dataList.size());
        if (!CollectionUtils.isEmpty(dataList) && !CollectionUtils.isEmpty(cusVoucherFields)) {
            List<Long> vchIds = new ArrayList<>(dataList.size());
            List<Long> vchEntryIds= new ArrayList<>(dataList.size());
            dataList.stream().forEach(x -> {
                vchIds.add(x.getVoucherId());
                vchEntryIds.add(x.getVoucherEntryId());
            });
            voucherInfoMap = ReportUtils.getVoucherInfo(cusVoucherFields, vchIds, vchEntryIds);
        }
        return voucherInfoMap;
    }

    /**
     * 查询凭证信息
     * 
     * @param displayFields
     * @param vchIds
     * @param vchEntryIds
     * @return
     */
    public static Map<Long, DynamicObject> getVoucherInfo(List<ReportFieldSettingVo> displayFields, List<Long> vchIds,
            List<Long> vchEntryIds) {
        // Selects each display field's mark plus id and entries.id, filtered by the voucher id
        // list and the entry id list, and keys the result by entry id. Collectors.toMap throws if
        // an entry id occurs twice in the result.
        Map<Long, DynamicObject> vchMap = new HashMap<>(vchEntryIds.size());
        if (displayFields.isEmpty()) {
            return vchMap;
        }

        StringBuilder selectFieldBuilder = new StringBuilder();
        for (ReportFieldSettingVo vo : displayFields) {
            selectFieldBuilder.append(vo.getFieldMark()).append(",");
        }
        // The length check is true once any field mark was appended; with no voucher ids no query
        // runs and the empty map is returned.
        if (selectFieldBuilder.length() > 1 && !vchIds.isEmpty()) {
            selectFieldBuilder.append("id,entries.id");
            String selectFields = selectFieldBuilder.toString();
            QFilter filter = new QFilter("id", "in", vchIds).and(new QFilter("entries.id", "in", vchEntryIds));
            DynamicObjectCollection voucherObj = QueryServiceHelper.query("gl_voucher",
                    selectFields, filter.toArray());
            vchMap = voucherObj.stream().collect(Collectors.toMap(x -> x.getLong("entries.id"), x -> x));
        }
        return vchMap;
    }

    public static Set<Long> getAccIdSetByFlexFields(MulOrgQPRpt qParam, ReportQueryParam reportQueryParam) {
        Set<Long> accIdSet;
        // An explicit account list takes precedence over the flex fields.
        if (qParam.getAccountList() != null) {
            accIdSet = new HashSet<>(qParam.getAccountList());
        }  else {
            // Otherwise the leaf accounts carrying every flex filter field, for the parent org and
            // account table at the end period.
            Set<String> flexFields = qParam.getFilterInfo().getFlexFilterItems().stream().map(FilterItemInfo::getPropName)
                    .collect(Collectors.toSet());
            Tuple<Set<Long>, Set<Long>> accTuple = ReportUtils.getAccTupleByFlexFields(Collections.singletonList(qParam.getPorg()),
                    qParam.getAccountTable(), flexFields, qParam.getEndPeriod());
            accIdSet = accTuple.item1;
        }
        return accIdSet;
    }

    
    /**
     * Builds currency combo items in order: the base-currency entry and the all-currencies entry,
     * each optional, then every bd_currency row with its id as value and its name as caption.
     */
    public static List<ComboItem> getCurrencyItems(boolean hasBaseCurrency, boolean hasAllCurrency) {
        // 绘制币别字段
        List<ComboItem> currColl = new ArrayList<>();
        if (hasBaseCurrency) {
            // 本位币
            ComboItem baseCur = new ComboItem();
            baseCur.setValue(CURRENCY_TYPE_BASE);
            baseCur.setCaption(getBaseCurrency());
            currColl.add(baseCur);
        }
        if (hasAllCurrency) {
            // 所有币别
            ComboItem allCur = new ComboItem();
            allCur.setValue(CURRENCY_TYPE_ALL);
            allCur.setCaption(getAllCurrency());
            currColl.add(allCur);
        }

        // 固定币别
        DynamicObjectCollection coll = QueryServiceHelper.query("bd_currency", "id, name", null);
        for (DynamicObject obj : coll) {
            ComboItem item = new ComboItem();
            item.setValue(obj.getString("id"));
            item.setCaption(new LocaleString(obj.getString("name")));
            currColl.add(item);
        }

        return currColl;
    }

    /**
     * Localized caption for the combined base-currency entry.
     */
    private static LocaleString getBaseCurrency() {
        return new LocaleString(
                ResManager.loadKDString("综合本位币", "ReportUtils_5", "fi-gl-common", new Object[0]));
    }

    protected static LocaleString getAllCurrency() {
        return new LocaleString(ResManager.loadKDString("所有币种", "ReportUtils_6", "fi-gl-common", new Object[0]));
    }

    /**
     * 是否绑定了存在核算组的核算体系，决定前端页面-辅助核算是否显示
     * @param orgs
     * @param accounttable
     * @return
     */
    public static boolean isBindDescAssgrp(List<Long> orgs, Long accounttable) {
        // True when the associated account service returns any row for the orgs and table; a null
        // or empty org list returns false without calling it. The data set is closed by
        // try-with-resources.
        if (CollectionUtils.isEmpty(orgs)) {
            return false;
        }
        IAssociatedAccountService associatedAccountService = BDGLServiceFactory.getService(IAssociatedAccountService.class);
        try (DataSet dataSet = associatedAccountService.getAssociatedAccountInfo(orgs, accounttable)) {
            return !dataSet.isEmpty();
        }
    }

    /**
     * 过滤出业务单元
     *
     * @param orgs
     * @return
     */
    public static Set<Long> filterBizunitOrg(List<Long> orgs) {
        // Returns the orgs that have an account book marked business unit, querying gl_accountbook
        // in batches through BatchProcessUtil. Orgs without such a book are dropped, and
        // duplicates collapse in the set.
        final QFilter entityFilter = new QFilter("isbizunit", "=", true);
        DynamicObjectCollection btCol = BatchProcessUtil.batchQueryDynColl(orgs,
            batchOrgs -> QueryServiceHelper.query("gl_accountbook", "org", new QFilter[] {new QFilter("org", "in", batchOrgs), entityFilter}));

        Set<Long> bizunitOrgs = btCol.stream().map(x -> x.getLong("org")).collect(Collectors.toSet());
        return bizunitOrgs;
    }

    /**
     * 根据明细的时间范围，生成期间Tuple集合
     *
     * @param startPeriod 开始期间
     * @param endPeriod   结束期间
     * @return 期间Tuple集合
     */
    public static List<Tuple<SubsidiaryPeriod, SubsidiaryPeriod>> generatePeriodTupleByYear(Long startPeriod, Long endPeriod) {
        // Groups the periods between start and end by period year and returns the earliest and
        // latest period of each year as a pair. Example: the last two periods of one year and the
        // first three of the next give two pairs. groupingBy builds a HashMap, so the pairs carry
        // no guaranteed year order.
        Map<Long, SubsidiaryPeriod> periodMap = SubsidiaryReportDatasetBuilder.initPeriodMap(startPeriod, endPeriod);
        List<SubsidiaryPeriod> periods = periodMap.values().stream().sorted(Comparator.comparing(SubsidiaryPeriod::getPeriod)).collect(Collectors.toList());
        List<Tuple<SubsidiaryPeriod, SubsidiaryPeriod>> periodTuples = periods.stream()
            // 按照期间年分组
            .collect(Collectors.groupingBy(SubsidiaryPeriod::getPeriodyear))
            .entrySet().stream()
            // 取相同年份期间的最早和最晚期间构造期间对象
            .map(entry -> {
                List<SubsidiaryPeriod> sameYearPeriods = entry.getValue();
                // The min and max are never null here, since every group holds at least one
                // period.
                SubsidiaryPeriod minPeriod = sameYearPeriods.stream().min(Comparator.comparing(SubsidiaryPeriod::getPeriod)).orElse(null);
                SubsidiaryPeriod maxPeriod = sameYearPeriods.stream().max(Comparator.comparing(SubsidiaryPeriod::getPeriod)).orElse(null);
                return new Tuple<>(minPeriod, maxPeriod);
            }).collect(Collectors.toList());
        return periodTuples;
    }


    /**
     * The year is quoted into a literal, so the periodyear column holds a string, not an integer.
     */
    public static DataSet addPeriodYearField(DataSet dataSet, int periodYear) {
        return dataSet.addField("'" + periodYear + "'", "periodyear");
    }

    /**
     * 下级核算组织-直接会计核算体系
     *
     * @param orgs              组织List
     * @param entityId          用于取权限组织的实体
     * @param isIncludeUnit     为false时只取业务单元
     * @return                  有账簿的下级组织
     */
    public static Set<Long> getChildOrg(List<Long> orgs, String entityId, boolean isIncludeUnit) {
        // Orgs with a business-unit book are kept directly and removed from orgs, which changes
        // the caller's list. Each remaining org adds all its subordinate orgs. The result is then
        // limited to orgs the user may view for entityId, and to orgs with an account book
        // (business-unit books only when isIncludeUnit is false).
        Set<Long> permOrgList = AccSysUtil.getAcctOrgPkList2(entityId, isIncludeUnit, PermissonType.VIEW);
        Set<Long> childUnitbizOrgs = new HashSet<>(32);
        Set<Long> bizunitOrgs = ReportUtils.filterBizunitOrg(orgs);
        if (kd.bos.util.CollectionUtils.isNotEmpty(bizunitOrgs)) {
            // Mutates the caller's list, so orgs must be modifiable.
            orgs.removeAll(bizunitOrgs);
            childUnitbizOrgs.addAll(bizunitOrgs);
        }
        // 找到组织下级是业务单元的
        orgs.stream().forEach(org -> {
            List<Long> childBizunitOrg = OrgUnitServiceHelper
                    .getAllSubordinateOrgs(10L, Collections.singletonList(org), true, true);
            if (kd.bos.util.CollectionUtils.isNotEmpty(childBizunitOrg)) {
                childUnitbizOrgs.addAll(childBizunitOrg);
            }
        });
        // 取允许权限的
        childUnitbizOrgs.retainAll(permOrgList);
        // 只保留有账簿的组织，不包含非业务单元时只取业务单元
        final QFilter entityFilter = isIncludeUnit ? QFilter.of("1=1")
                : new QFilter("isbizunit", "=", true);
        // QFilter.of("1=1") is a no-op condition, so the same batched query serves both cases.
        DynamicObjectCollection btCol = BatchProcessUtil.batchQueryDynColl(childUnitbizOrgs,
                batchOrgs -> QueryServiceHelper.query("gl_accountbook", "org,bookstype id, bookstype.accounttype type",
                        new QFilter[]{new QFilter("org", "in", batchOrgs), entityFilter}));
        // Returns only the org ids; the book type columns selected by the query are not used.
        return btCol.stream().map(x -> x.getLong("org")).collect(Collectors.toSet());
    }

}
