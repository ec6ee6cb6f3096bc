/*
 * Syncs the balances of the orgs and book type held in the request's OlapSyncContext into the OLAP
 * store (t_gl_olapbal): in one new transaction the store rows of those orgs and that book type are
 * deleted and the gl_balance rows are copied in, with the account as its master id (the account
 * dimension of the cube) and each balance row keeping its period range [period, endperiod). The
 * context is then marked as synced.
 */
package kd.fi.gl.business.service.olap;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.interfaces.service.olap.IOlapBalSyncService;
import kd.fi.gl.interfaces.service.olap.MeasureType;

/**
 * <p>
 * Olap余额同步服务实现
 * </p >
 *
 * @see IOlapBalSyncService
 */
public class OlapBalSyncServiceImpl implements IOlapBalSyncService {

    private static final Log log = LogFactory.getLog(OlapBalSyncServiceImpl.class);

    static final DBRoute OLAP_ROUTE = DBRoute.of("gl");

    static final String OLAP_TABLE = "t_gl_olapbal";

    /**
     * 维度：余额字段 → Olap列
     */
    private static final String[][] DIMS = {
            {"org", "forgid"}, {"booktype", "fbooktypeid"}, {"period", "fperiodid"}, {"endperiod", "fendperiodid"},
            {"account.masterid", "faccountid"}, {"currency", "fcurrencyid"}, {"assgrp", "fassgrpid"},
            {"comassist1", "fcomassist1id"}, {"comassist2", "fcomassist2id"}};

    @Override
    public void sync() {
        OlapSyncContext context = OlapSyncContext.getOrCreate();
        List<Long> orgs = context.getOrgs();
        long bookType = context.getBookType();
        if (orgs != null && !orgs.isEmpty()) {
            try (TXHandle tx = TX.requiresNew("OlapBalSyncServiceImpl.sync")) {
                try {
                    int count = copyBalances(orgs, bookType);
                    log.info("olap-bal sync orgs {} bookType {}: {} rows.", orgs, bookType, count);
                } catch (RuntimeException e) {
                    tx.markRollback();
                    throw e;
                }
            }
        }
        context.markSynced();
    }

    private int copyBalances(List<Long> orgs, long bookType) {
        SqlBuilder delete = new SqlBuilder().append("DELETE FROM " + OLAP_TABLE + " WHERE fbooktypeid = ? AND ", bookType)
                .appendIn("forgid", orgs);
        DB.execute(OLAP_ROUTE, delete);

        StringBuilder fields = new StringBuilder();
        StringBuilder columns = new StringBuilder();
        for (String[] dim : DIMS) {
            fields.append(fields.length() == 0 ? "" : ",").append(dim[0]);
            columns.append(columns.length() == 0 ? "" : ",").append(dim[1]);
        }
        for (MeasureType measure : MeasureType.values()) {
            fields.append(',').append(measure.name());
            columns.append(",f").append(measure.name());
        }
        int width = DIMS.length + MeasureType.values().length;
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < width; i++) {
            marks.append(",?");
        }
        String insert = "INSERT INTO " + OLAP_TABLE + " (" + columns + ") VALUES (" + marks + ")";

        QFilter[] filters = {new QFilter("org", "in", orgs), new QFilter("booktype", "=", bookType)};
        List<Object[]> params = new ArrayList<>(1000);
        int count = 0;
        try (DataSet balances = QueryServiceHelper.queryDataSet("OlapBalSyncServiceImpl.sync", "gl_balance",
                fields.toString(), filters, null)) {
            for (Row row : balances) {
                Object[] values = new Object[width];
                for (int i = 0; i < width; i++) {
                    values[i] = row.get(i);
                }
                params.add(values);
                if (params.size() >= 1000) {
                    DB.executeBatch(OLAP_ROUTE, insert, params);
                    count += params.size();
                    params.clear();
                }
            }
        }
        DB.executeBatch(OLAP_ROUTE, insert, params);
        return count + params.size();
    }
}
