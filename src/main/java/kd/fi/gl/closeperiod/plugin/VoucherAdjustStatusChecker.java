/*
 * Period-end check that runs only for non-adjustment periods. It finds the org's enabled
 * exchange-rate adjustment schemes for the book type and reports any that have no voucher relation
 * of the adjust-exchange type in the period. Scheme ids come from gl_adjustexchangerate. Ids that
 * appear as srcentity in gl_voucherrelation for the period are removed, and the billno values of
 * the schemes left are joined into one message. On failure the result also carries a serialized
 * filter and a view id for viewing the schemes.
 */
package kd.fi.gl.closeperiod.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.fi.fcm.CheckContext;
import kd.bos.ext.fi.fcm.CheckResult;
import kd.bos.ext.fi.fcm.IClosePeriodCheckPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.enums.VoucherRelationTypeEnum;

/**
 * 会计期末检查期末调汇方案本期凭证生成情况
 */
public class VoucherAdjustStatusChecker implements IClosePeriodCheckPlugin {

    private static final String KEY_ISADJUSTPERIOD = "isadjustperiod";
    private static final String KEY_BOOKSTYPE = "bookstype";

    @Override
    public CheckResult execute(CheckContext context) throws Throwable {
        CheckResult checkResult = new CheckResult();
        // Starts as success, so an adjustment period, an unknown period or no enabled scheme all
        // pass.
        checkResult.setIsSuccess(true);
        QFilter idFilter = new QFilter("id", "=", context.getPeriodId());
        QFilter notAdjustFilter = new QFilter(KEY_ISADJUSTPERIOD, "=", "0");
        // Null when the period is an adjustment period or does not exist, which skips the whole
        // check.
        DynamicObject period = QueryServiceHelper.queryOne("bd_period", "periodtype",
                new QFilter[]{idFilter, notAdjustFilter});
        if (period != null) {
            QFilter orgFilter = new QFilter("org", "=", context.getOrgId());
            QFilter bookTypeFilter = new QFilter(KEY_BOOKSTYPE, "=", Long.valueOf(context.getSubBizAppId()));
            // Only schemes with billstatus 1 are checked.
            QFilter enableFilter = new QFilter("billstatus", "=", "1");
            DynamicObjectCollection autoTransDyns = QueryServiceHelper.query("gl_adjustexchangerate", "id,billno",
                    new QFilter[]{orgFilter, bookTypeFilter, enableFilter});
            List<Object> autoTransSchemes = autoTransDyns.stream()
                    .map(x -> x.get("id"))
                    .collect(Collectors.toList());
            if (!autoTransSchemes.isEmpty()) {
                QFilter typeFilter = new QFilter("type", "=", VoucherRelationTypeEnum.ADJUST_EXCHANGE.getValue());
                QFilter srcEntityFilter = new QFilter("srcentity", "in", autoTransSchemes);
                QFilter periodLargeFilter = new QFilter("period", "=", context.getPeriodId());
                DynamicObjectCollection amortSchemeDyns = QueryServiceHelper.query("gl_voucherrelation", "srcentity",
                        new QFilter[]{typeFilter, srcEntityFilter, periodLargeFilter});
                List<Object> amortSchemes = amortSchemeDyns.stream()
                        .map(x -> x.get("srcentity"))
                        .distinct()
                        .collect(Collectors.toList());
                // removeAll leaves the schemes with no voucher relation this period; e.g. schemes
                // 11, 12 and 13 with relations for 11 and 13 leave 12.
                autoTransSchemes.removeAll(amortSchemes);
                if (!autoTransSchemes.isEmpty()) {
                    // Filtering the original rows by the remaining ids keeps the query order, and
                    // the bill numbers are joined with 、.
                    String schemeNumbers = autoTransDyns.stream()
                            .filter(x -> autoTransSchemes.contains(x.get("id")))
                            .map(x -> x.getString("billno"))
                            .collect(Collectors.joining("、"));
                    List<String> errorMsg = new ArrayList<>(1);
                    errorMsg.add(String.format(ResManager.loadKDString("以下方案本期未生成凭证：%s。",
                            "VoucherAmortStatusChecker_0", "fi-gl-common", new Object[0]), schemeNumbers));
                    checkResult.setIsSuccess(false);
                    checkResult.setMessages(errorMsg);
                    // The online filter leaves out the period and the missing-voucher condition,
                    // so it covers every enabled scheme of the org and book type.
                    checkResult.setOnlineQueryParams(orgFilter.and(bookTypeFilter).and(enableFilter).toSerializedString());
                    checkResult.setOnlineViewId("gl_adjustexchangerate");
                } else {
                    checkResult.setIsSuccess(true);
                }
            }
        }
        return checkResult;
    }

}
