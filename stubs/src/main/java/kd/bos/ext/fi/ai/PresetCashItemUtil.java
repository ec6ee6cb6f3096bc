/*
 * Stand-in for the platform's preset cash-flow item service: the items preset in the module's
 * gl_presetcashflowitem for an org and account table. A preset row names an account (it applies to
 * that account and every account below it), a side, an item type and an assist group (0: any); the
 * nearest account wins, then a row of the same assist group over one for any. The found item is
 * the version valid at the period's end of the same master.
 */
package kd.bos.ext.fi.ai;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.fi.ai.presetcf.PresetCashFlowItemParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.PeriodUtil;

public class PresetCashItemUtil {

    public static Map<PresetCashFlowItemParam, Long> batchGetCashFlowItemIds(List<PresetCashFlowItemParam> params,
            long orgId, long accountTableId, long periodId) {
        DynamicObjectCollection presets = QueryServiceHelper.query("gl_presetcashflowitem",
                "account.longnumber longnumber, dc, itemtype, assgrp, cfitem.masterid masterid",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("accounttable", "=", accountTableId)});
        DynamicObject period = PeriodUtil.getPeriodByPeriodId(periodId, "enddate");
        Map<PresetCashFlowItemParam, Long> result = new HashMap<>();
        for (PresetCashFlowItemParam param : params) {
            String longNumber = param.getAcctLongnumber();
            presets.stream()
                    .filter(p -> param.getDc().equals(p.getString("dc")) && param.getItemType().equals(p.getString("itemtype"))
                            && (p.getLong("assgrp") == 0 || p.getLong("assgrp") == param.getAssgrp())
                            && (longNumber.equals(p.getString("longnumber")) || longNumber.startsWith(p.getString("longnumber") + "_")))
                    .max(Comparator.<DynamicObject>comparingInt(p -> p.getString("longnumber").length())
                            .thenComparing(p -> p.getLong("assgrp") != 0))
                    .ifPresent(p -> {
                        QFilter filter = new QFilter("masterid", "=", p.getLong("masterid"));
                        if (period != null) {
                            filter.and(new QFilter("startdate", "<=", period.getDate("enddate")))
                                    .and(new QFilter("enddate", ">=", period.getDate("enddate")));
                        }
                        DynamicObject item = QueryServiceHelper.queryOne("gl_cashflowitem", "id", filter.toArray());
                        if (item != null) {
                            result.put(param, item.getLong("id"));
                        }
                    });
        }
        return result;
    }
}
