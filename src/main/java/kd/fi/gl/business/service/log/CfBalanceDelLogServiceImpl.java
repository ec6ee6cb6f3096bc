/*
 * Writes a delete-log entry for every gl_cashflow row of one org and book type. Each row becomes a
 * CashflowItemKey (id, cash-flow item, assist group, currency, period range and two common-assist
 * values), with no measure unit. The keys are passed to BalanceDelLogDao.saveCfitemLog in batches
 * of at most 1000.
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
import kd.sdk.fi.gl.extpoint.bal.BalKey;
import kd.sdk.fi.gl.extpoint.bal.CashflowItemKey;

public class CfBalanceDelLogServiceImpl implements IBalanceDelLogService {
    @Override
    public void saveDeleteLog(long orgId, long bookTypeId) {
        QFilter[] filters = new QFilter[]{new QFilter("org","=", orgId), new QFilter("booktype", "=", bookTypeId)};
        try (DataSet ds = QueryServiceHelper.queryDataSet("CfBalanceDelLogServiceImpl", "gl_cashflow", "id,cfitem,assgrp,currency,period,endperiod,comassist1,comassist2", filters, null)) {
            List<BalKey> delBal = new ArrayList<>(1000);
            for (Row row : ds) {
                // Always two entries, comassist1 first, then comassist2.
                List<Long> comassist = new ArrayList<>(2);
                comassist.add(row.getLong("comassist1"));
                comassist.add(row.getLong("comassist2"));
                delBal.add(new CashflowItemKey(row.getLong("cfitem"), row.getLong("assgrp"), row.getLong("currency"), row.getLong("period"), row.getLong("endperiod"), row.getLong("id"), comassist));
                // Batch flush. For example, 1001 rows give one save of 1000 here and one save of 1
                // after the loop.
                if (delBal.size() >= 1000) {
                    BalanceDelLogDao.saveCfitemLog(orgId, bookTypeId, delBal);
                    delBal.clear();
                }
            }
            // No call is made when the org and book type have no cash-flow rows.
            if (!delBal.isEmpty()) {
                BalanceDelLogDao.saveCfitemLog(orgId, bookTypeId, delBal);
            }
        }
    }
}
