/*
 * Builds account DataSets for reports from an account table, restricted to accounts whose validity
 * window covers the end date of a given period. Long-number ranges select an account and all of
 * its descendants. Up to 30 long numbers are pushed into the query as OR'ed child filters; larger
 * sets are filtered row by row afterwards against a temporary lnum column, which is dropped before
 * returning. The history variants first resolve the matching master ids through queryAccountData
 * or queryAccountByAssistItems. They then query historical account rows in batches of master ids
 * and union the batches.
 */
package kd.fi.gl.business.service.rpt;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.vo.AccLongNum;
import kd.fi.bd.util.AccountUtils;
import kd.fi.bd.util.FlexUtils;
import kd.fi.gl.business.service.PeriodService;
import kd.fi.gl.interfaces.service.rpt.IReportAccountService;
import kd.fi.gl.util.GLUtil;

public class ReportAccountServiceImpl implements IReportAccountService {
    /**
     * Temporary alias holding a copy of longnumber so filterChildAccount can test rows; every
     * public query removes it before returning.
     */
    private static final String ALIA_LONG_NUM = "lnum";

    @Override
    public DataSet queryAccountData(List<Long> org, long acctTable, long endPeriod, String selectFields, Set<String> acctLongNumRange, QFilter extFilter) {
        if (CollectionUtils.isEmpty(org)) {
            return GLUtil.getEmptyDS(ReportAccountServiceImpl.class);
        }
        Date useDate = PeriodService.getEndDate(endPeriod);
        QFilter dateF = new QFilter("startdate", "<=", useDate).and(new QFilter("enddate", ">=", useDate));
        // 长编码不超过30个时，用or加到dateF中，超过时在查询后再过滤下级
        boolean largeNumSelected = acctLongNumRange != null && acctLongNumRange.size() > 30;
        if (acctLongNumRange != null && acctLongNumRange.size() > 0 && !largeNumSelected) {
            // Each long number becomes a filter matching that account and its descendants; the
            // filters are OR'ed together and the result is ANDed onto dateF, so 5 numbers give one
            // (c5 or c4 or ... c1) clause.
            acctLongNumRange.stream()
                    .map(AccLongNum::new)
                    .map(AccLongNum::getChildFilter)
                    .reduce((f1, f2) -> f2.or(f1))
                    .ifPresent(dateF::and);
        }
        dateF.and(extFilter);

        // The long number is always selected under the lnum alias in front of the caller's fields,
        // so the post-query subtree filter has a column to read.
        DataSet acctDs = AccountUtils.queryAccountDataSet(new HashSet<>(org), acctTable, String.format("longnumber %s, %s", ALIA_LONG_NUM, selectFields),
                Lists.newArrayList(dateF), null);


        // With, say, 40 long numbers, no range clause was added above, so the whole table is read
        // and trimmed here instead.
        if (largeNumSelected) {
            acctDs = filterChildAccount(acctDs, acctLongNumRange);
        }

        // 之前为了过滤下级加的字段
        return acctDs.getRowMeta().getField(ALIA_LONG_NUM, false) == null ? acctDs : acctDs.removeFields(ALIA_LONG_NUM);

    }

    @Override
    public DataSet queryDistinctLongNumAndMId(long acctTable, long endPeriod, Set<String> acctLongNumRange, QFilter extFilter) {
        Date useDate = PeriodService.getEndDate(endPeriod);
        // Unlike queryAccountData there is no org restriction here, only the account table and the
        // date window.
        QFilter dateF = new QFilter("startdate", "<=", useDate).and(new QFilter("enddate", ">=", useDate))
                .and(new QFilter("accounttable", "=", acctTable));

        // 长编码不超过30个时，用or加到dateF中，超过时在查询后再过滤下级
        boolean largeNumSelected = acctLongNumRange != null && acctLongNumRange.size() > 30;
        if (acctLongNumRange != null && acctLongNumRange.size() > 0 && !largeNumSelected) {
            acctLongNumRange.stream()
                    .map(AccLongNum::new)
                    .map(AccLongNum::getChildFilter)
                    .reduce((f1, f2) -> f2.or(f1))
                    .ifPresent(dateF::and);
        }
        dateF.and(extFilter);
        // The query is distinct on masterid and longnumber; longnumber is then duplicated as lnum
        // for the optional subtree filter.
        DataSet acctDs = ORM.create().queryDataSet("AcctLevelTree", "bd_accountview", "masterid, longnumber",
                dateF.toArray(), null, -1, WithDistinctable.get()).addField("longnumber", ALIA_LONG_NUM);

        if (largeNumSelected) {
            acctDs = filterChildAccount(acctDs, acctLongNumRange);
        }

        // 之前为了过滤下级加的字段
        return acctDs.getRowMeta().getField(ALIA_LONG_NUM, false) == null ? acctDs : acctDs.removeFields(ALIA_LONG_NUM);

    }

    @Override
    public DataSet queryHistoryAccount(List<Long> org, long acctTable, long beginPeriod, long endPeriod, String selectFields,
                                       Set<String> acctLongNumRange, SqlBuilder extFilter) {

        // Only master ids valid at the end period and inside the long-number range are kept; they
        // drive the batched history query.
        Set<Long> acctMIds = getLongs(queryAccountData(org, acctTable, endPeriod, "masterid", acctLongNumRange, null), "masterid");
        return queryHistoryAccount(org, acctTable, beginPeriod, endPeriod, selectFields, extFilter, acctMIds);
    }

    DataSet queryHistoryAccount(List<Long> org, long acctTable, long beginPeriod, long endPeriod,
                                String selectFields, SqlBuilder extFilter, Set<Long> acctMIds) {
        // fmasterid in (...) 每批最多1000个
        return Lists.partition(new ArrayList<>(acctMIds), 1000).stream().map(mids -> {
            SqlBuilder mIdFilter = new SqlBuilder().appendIn(" a.fmasterid ", mids.toArray());
            // The caller's extra SQL is ANDed onto every batch, not just the first.
            if (!(extFilter == null || extFilter.isEmpty())) {
                mIdFilter.append(" and ").appendSqlBuilder(extFilter);
            }
            return queryHistoryAccount(org, acctTable, beginPeriod, endPeriod, selectFields, mIdFilter);
        }).reduce(DataSet::union).orElseGet(() -> queryHistoryAccount(org, acctTable, beginPeriod, endPeriod, selectFields, new SqlBuilder().append(" 1 != 1 ")));
    }

    DataSet queryHistoryAccount(List<Long> org, long acctTable, long beginPeriod, long endPeriod,
                                String selectFields, SqlBuilder extFilter) {
        if (CollectionUtils.isEmpty(org)) {
            return GLUtil.getEmptyDS(ReportAccountServiceImpl.class);
        }

        // Both periods are loaded, but only the end period's enddate is used, and endPeriod must
        // exist in bd_period. The start date is passed as null.
        Map<Object, DynamicObject> periodMap = BusinessDataServiceHelper.loadFromCache("bd_period", "begindate, enddate",
                new QFilter("id", "in", new Object[]{beginPeriod, endPeriod}).toArray());
        Date endDate = periodMap.get(endPeriod).getDate("enddate");

        return AccountUtils.queryHistoryAcct(org, acctTable, null, endDate, selectFields, extFilter);
    }

    @Override
    public DataSet queryHistoryAccountByAssistItems(List<Long> org, long acctTable, long beginPeriod, long endPeriod,
                                                    String selectFields, Set<String> acctLongNumRange, List<String> flexFields, SqlBuilder extFilter) {
        Set<Long> acctMIds = getLongs(queryAccountByAssistItems(org, acctTable, endPeriod, "masterid", acctLongNumRange, flexFields, null), "masterid");
        return queryHistoryAccount(org, acctTable, beginPeriod, endPeriod, selectFields, extFilter, acctMIds);
    }

    @Override
    public DataSet queryAccountByAssistItems(List<Long> org, long acctTable, long endPeriod, String selectFields, Set<String> acctLongNumRange, List<String> flexFields, QFilter extFilter) {

        // The counter gives each join its own alias, assist_x0, assist_x1 and so on, so several
        // joins on the same table don't clash.
        int filterIndex = 0;

        for (Long flexItemId : flexField2AssistItemId(flexFields)) {
            String alias = "assist_x" + filterIndex++;
            // Each assist item adds its own inner join, so an account must carry every listed item
            // to pass, not just one of them.
            QFilter filter = QFilter.joinSQL("bd_accountview",
                    String.format("inner join T_BD_AccountAsstActItem %1$s on %1$s.fid = bd_accountview.fid and %1$s.fasstactitemid=?", alias),
                    flexItemId);
            // A caller-supplied extFilter receives the joins in place; a null one is replaced by
            // the first join filter.
            if (extFilter == null) {
                extFilter = filter;
            } else {
                extFilter.and(filter);
            }
        }

        return queryAccountData(org, acctTable, endPeriod, selectFields, acctLongNumRange, extFilter);
    }

    List<Long> flexField2AssistItemId(List<String> flexFields) {
        Map<String, FlexProperty> propMap = FlexUtils.batchGetFlexProperty(flexFields.toArray(new String[0]));
        // Ids come back in the order of flexFields; every name must resolve to a FlexProperty, or
        // getId is called on null.
        return flexFields.stream().map(propMap::get).map(FlexProperty::getId).collect(Collectors.toList());
    }

    /**
     * A row passes when its lnum, or any ancestor prefix of it, is one of longNums, so whole
     * subtrees of the selected accounts survive.
     */
    DataSet filterChildAccount(DataSet acctDs, Set<String> longNums) {

        return acctDs.filter(new FilterFunction() {
            private static final long serialVersionUID = 2500000498865491271L;

            @Override
            public boolean test(Row row) {
                String longNum = row.getString(ALIA_LONG_NUM);
                return getAllSuperLongNum(longNum, '_').stream().anyMatch(longNums::contains);
            }
        });

    }


    /**
     * For "1001_01_02" with '_' this returns ["1001", "1001_01", "1001_01_02"]: each prefix before
     * a separator, then the full number last.
     */
    public static List<String> getAllSuperLongNum(String fullNum, char longNumSplitChar) {
        char[] chars = fullNum.toCharArray();
        List<String> fullNums = new ArrayList<>(4);
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == longNumSplitChar) {
                fullNums.add(fullNum.substring(0, i));
            }
        }
        fullNums.add(fullNum);
        return fullNums;
    }

    /**
     * Iterates the whole DataSet, so it is consumed; duplicate ids collapse into one entry.
     */
    public static Set<Long> getLongs(DataSet ds, String aliaId) {
        Set<Long> ids = new HashSet<Long>(128);
        ds.forEach(r -> ids.add(r.getLong(aliaId)));
        return ids;
    }

}
