/*
 * Turns account selections for voucher reports into account ids. Master ids are gathered either
 * directly or from long numbers with optional flex fields, then kept only if they appear in the
 * configured balance entity. Finally they are expanded by the shared account facade into the ids
 * of leaf accounts, including historical versions and, when flexes are given, flex-aware ones.
 */
package kd.fi.gl.business.service.rpt;

import com.google.common.collect.Iterators;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;
import kd.fi.bd.util.QFBuilder;
import kd.fi.gl.configuration.ReportConfiguration;
import kd.fi.gl.interfaces.service.rpt.RptVchAccountFilterService;

public class RptVchAccountFilterServiceImpl implements RptVchAccountFilterService {
    /**
     * One facade instance is looked up once and shared by all calls on this class.
     */
    private static final IAccountQueryFacadeService svc =
            (IAccountQueryFacadeService) BDGLServiceFactory.getService(IAccountQueryFacadeService.class);

    @Override
    public Set<Long> getAcctIdsByMIds(List<Long> orgs, long acctTable, long beginPeriod, long endPeriod, Set<Long> acctMIds) {

        // The incoming master ids are first narrowed through the balance overload that takes the
        // begin and end periods, before the leaf lookup.
        acctMIds = filterAcctMIdsByBalance(orgs, beginPeriod, endPeriod, acctMIds);
        // Only leaf accounts among the surviving master ids are resolved into history ids.
        List<QFilter> filters = new QFBuilder("masterid", "in", acctMIds).add("isleaf", "=", true).toList();
        return svc.queryAllSubordinateWithHistoryId(orgs, acctTable, endPeriod, filters, null);
    }

    @Override
    public Set<Long> getAcctIdsByLongNums(List<Long> orgs, long acctTable, long beginPeriod, long endPeriod, List<String> flexes, Set<String> accLongNums) {
        DataSet mIdDs = svc.queryAllSubordinateWithFlex(flexes, "masterid", orgs, acctTable, endPeriod, null, accLongNums);
        // Column 0 is the single masterid field requested from the facade; duplicates collapse in
        // the set.
        Set<Long> mIds = Sets.newHashSet(Iterators.transform(mIdDs, (Row row) -> row.getLong(0)));
        mIds = filterAcctMIdsByBalance(orgs, beginPeriod, endPeriod, mIds);
        List<QFilter> filters = new QFBuilder("masterid", "in", mIds).add("isleaf", "=", true).toList();
        // Without flex fields, the plain history-id lookup is used; with them, the flex-aware
        // variant is used instead.
        if (CollectionUtils.isEmpty(flexes)) {
            return svc.queryAllSubordinateWithHistoryId(orgs, acctTable, endPeriod, filters, null);
        } else {
            return svc.queryAllSubordinateWithHistoryAndFlexId(flexes, orgs, acctTable, endPeriod, filters, null);
        }
    }

    @Override
    public Set<Long> filterAcctMIdsByBalance(List<Long> orgs, List<Long> periods, Set<Long> acctMIds) {
        // The balance entity name comes from report configuration, so the table queried here is
        // not fixed in this class.
        String balEntity = ReportConfiguration.getBalEntity();
        QFBuilder filterBuilder = new QFBuilder().add("org", "in", orgs).add("period", "in", periods);
        // A null acctMIds means no account restriction, returning every account that has a balance
        // row for these orgs and periods.
        if (acctMIds != null) {
            filterBuilder.and("account", "in", acctMIds);
        }
        DataSet acc = ORM.create().queryDataSet("RptVchAccountFilterService#getAcctIdsByBalance",
                balEntity, "account", filterBuilder.toArray(), null, -1, WithDistinctable.get());
        // The query is distinct on account, and the set removes any remaining repeats.
        return Sets.newHashSet(Iterators.transform(acc, (Row r) -> r.getLong(0)));
    }
}
