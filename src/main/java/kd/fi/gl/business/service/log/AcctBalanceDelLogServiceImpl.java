/*
 * Writes a delete-log entry for every gl_balance row of one org and book type. Each row is read
 * into an AccountKey (id, account, assist group, currency, measure unit, period range and two
 * common-assist values). The keys are handed to BalanceDelLogDao.saveAcctLog in batches of at most
 * 1000, and the query dataset is closed by try-with-resources.
 */
package kd.fi.gl.business.service.log;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.business.dao.balance.BalanceDelLogDao;
import kd.fi.gl.interfaces.service.bal.log.IBalanceDelLogService;
import kd.sdk.fi.gl.extpoint.bal.AccountKey;
import kd.sdk.fi.gl.extpoint.bal.BalKey;

public class AcctBalanceDelLogServiceImpl implements IBalanceDelLogService {
    @Override
    public void saveDeleteLog(long orgId, long bookTypeId) {
        QFilter[] filters = new QFilter[]{new QFilter("org","=", orgId), new QFilter("booktype", "=", bookTypeId)};
        try (DataSet ds = QueryServiceHelper.queryDataSet("AcctBalanceDelLogServiceImpl", "gl_balance", "id,account,assgrp,currency,measureunit,period,endperiod,comassist1,comassist2", filters, null)) {
            List<BalKey> delBal = new ArrayList<>(1000);
            for (Row row : ds) {
                // Always two entries, in the order comassist1 then comassist2.
                List<Long> comassist = new ArrayList<>(2);
                comassist.add(row.getLong("comassist1"));
                comassist.add(row.getLong("comassist2"));
                delBal.add(new AccountKey(row.getLong("account"), row.getLong("assgrp"), row.getLong("currency"), row.getLong("measureunit"), row.getLong("period"), row.getLong("endperiod"), row.getLong("id"), comassist));
                // Flushing and clearing the list keeps memory bounded for large ledgers. For
                // example, 2500 rows give saves of 1000 and 1000 here, plus the last 500 after the
                // loop.
                if (delBal.size() >= 1000) {
                    BalanceDelLogDao.saveAcctLog(orgId, bookTypeId, delBal);
                    delBal.clear();
                }
            }
            // Skips the final save when there were no rows or when the count was an exact multiple
            // of 1000.
            if (!delBal.isEmpty()) {
                BalanceDelLogDao.saveAcctLog(orgId, bookTypeId, delBal);
            }
        }
    }
}
