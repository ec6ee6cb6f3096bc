/*
 * Checks, as one close-period rule, that every enabled voucher amortization scheme due by the
 * period being closed has produced a voucher. execute first confirms that the period is a
 * non-adjusting period, then queries the scheme ids and removes those that already have a voucher
 * relation. Schemes whose custom policies skip this period are also dropped. Any scheme still left
 * fails the check, and its numbers appear in the message. getPeriodFilter and
 * excludeNormalCustomSchemes are helpers called only from execute.
 */
package kd.fi.gl.closeperiod.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.fi.fcm.CheckContext;
import kd.bos.ext.fi.fcm.CheckResult;
import kd.bos.ext.fi.fcm.IClosePeriodCheckPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.enums.VoucherAmortStatus;
import kd.fi.gl.enums.VoucherRelationTypeEnum;
import kd.fi.gl.util.QFBuilder;

/**
 * 凭证摊销方案是否已经自动生成凭证的关账规则校验. <br>
 *
 */
public class VoucherAmortStatusChecker implements IClosePeriodCheckPlugin {

    private static final String KEY_ISADJUSTPERIOD = "isadjustperiod";
    private static final String KEY_BOOKSTYPE = "accountbooks";

    /**
     * Builds the "due by this period" condition: the scheme's start period must share the closing
     * period's period type, and the start period id must be at or below the closing period id.
     * Period ids are compared as plain numbers.
     */
    private QFilter getPeriodFilter(long periodTypeId, long periodId) {
        /*
         * 筛选逻辑： 1、本期未摊销：生效时间<=期间id
         */
        String startPeriodTypeField = "startperiod.periodtype";
        String startPeriodField = "startperiod";
        QFilter startLessCurPeriod = new QFilter(startPeriodTypeField, "=", periodTypeId)
                .and(new QFilter(startPeriodField, "<=", periodId));
        return startLessCurPeriod;
    }

    @Override
    public CheckResult execute(CheckContext context) throws Throwable {
        CheckResult checkResult = new CheckResult();

        // 默认校验通过
        checkResult.setIsSuccess(true);

        QFilter idFilter = new QFilter("id", "=", context.getPeriodId());
        // Only a period row with isadjustperiod equal to "0" is loaded, so closing an adjustment
        // period finds no row and returns the default success.
        QFilter notAdjustFilter = new QFilter(KEY_ISADJUSTPERIOD, "=", "0");
        DynamicObject period = QueryServiceHelper.queryOne("bd_period", "periodtype",
                new QFilter[] {idFilter, notAdjustFilter});

        if (period != null) {
            // 筛选账簿下的已启用的凭证摊销方案
            // 1。 筛选条件：组织，账簿类型，
            // 2。 条件筛选
            // 启用状态:必需
            // 摊销状态：不是完成状态
            // 本期未摊销：生效时间<=期间id

            // 筛选出本期未摊销的凭证摊销方案
            QFilter orgFilter = new QFilter("org", "=", context.getOrgId());
            QFilter bookTypeFilter = new QFilter(KEY_BOOKSTYPE, "=", Long.valueOf(context.getSubBizAppId()));
            QFilter enableFilter = new QFilter(VoucherAmortStatus.ENABLE.getField(), "=",
                    VoucherAmortStatus.ENABLE.getValue());
            // Schemes in the finished state are excluded, because they owe no further vouchers.
            QFilter ongoingFilter = new QFilter(VoucherAmortStatus.FINISH.getField(), "!=",
                    VoucherAmortStatus.FINISH.getValue());

            QFilter periodFilter = getPeriodFilter(period.getLong("periodtype"), context.getPeriodId());
            // The primary keys come back as a mutable list. Later steps shrink this same list in
            // place.
            List<Object> unFinishSchemes = QueryServiceHelper.queryPrimaryKeys("gl_voucheramortacheme",
                    new QFilter[] {orgFilter, bookTypeFilter, enableFilter,
                            ongoingFilter, periodFilter},
                    null, -1);

            if (!unFinishSchemes.isEmpty()) {

                // 查询本期生成的凭证
                // 筛选条件：生成业务表=摊销表，生成单据=未完成的方案，期间>=当前期间
                QFilter typeFilter = new QFilter("type", "=", VoucherRelationTypeEnum.VOUCHER_AMORTIZATION.getValue()); 
                QFilter srcEntityFilter = new QFilter("srcentity", "in", unFinishSchemes);
                // A relation dated in the closing period or any later one counts as generated, so
                // the scheme is not reported.
                QFilter periodLargeFilter = new QFilter("period", ">=", context.getPeriodId());
                DynamicObjectCollection amortSchemeDyns = QueryServiceHelper.query("gl_voucherrelation", "srcentity",
                        new QFilter[] {typeFilter, srcEntityFilter, periodLargeFilter});

                // 从未完成的方案中剔除已生成凭证的方案， 剩下的就是本期未生成凭证的摊销方案
                List<Object> amortSchemes = amortSchemeDyns.stream().map(x -> x.get("srcentity")).distinct()
                        .collect(Collectors.toList());
                // What remains is every due, unfinished scheme with no voucher relation from this
                // period onward. If all of them have relations, the list becomes empty and the
                // checker's lookup loads nothing.
                unFinishSchemes.removeAll(amortSchemes);

                // 本期未摊销的方案
                Collection<Object> mayErrPks = unFinishSchemes;

                // 剔除本期无需摊销的定制方案，剩下的就是本期未生成凭证的方案
                List<String> errNumbers = excludeNormalCustomSchemes(mayErrPks, context.getPeriodId());

                
                // The message formats the list with %s, so the numbers print in List form, for
                // example "[AM01, AM02]".
                if (!errNumbers.isEmpty()) {
                    List<String> errorMsg = new ArrayList<>(1);
                    errorMsg.add(String.format(
                            ResManager.loadKDString("以下方案本期未生成凭证：%s。",
                                    "VoucherAmortStatusChecker_0", "fi-gl-common", new Object[0]),
                            errNumbers));
                    checkResult.setIsSuccess(false);
                    checkResult.setMessages(errorMsg);
                    // The link for online viewing serializes the org, book-type, enable and
                    // start-period conditions, so the gl_voucheramortacheme list opens narrowed by
                    // those four.
                    checkResult.setOnlineQueryParams(orgFilter.and(bookTypeFilter)
                            .and(enableFilter).and(periodFilter).toSerializedString());
                    checkResult.setOnlineViewId("gl_voucheramortacheme");
                } else {
                    checkResult.setIsSuccess(true);
                }
            }
        }

        return checkResult;

    }

    /**
     * Loads the candidate schemes with their custom policy rows, number and amortstyle. It returns
     * the numbers of the schemes that really owed a voucher this period, in load order.
     */
    private List<String> excludeNormalCustomSchemes(Collection<Object> errPks, Long periodId) {
        QFilter[] filters = new QFBuilder("id", "in", errPks).toArray();
        return Arrays
                .stream(BusinessDataServiceHelper.load("gl_voucheramortacheme",
                        "custompolicies.cperiod,number,amortstyle", filters))
                // 判断 筛选定制日期是否满足包含当前期间
                .filter(scheme -> {
                    // Only schemes whose amortstyle is "4" are judged by their custompolicies
                    // rows. Every other style is kept, and so reported, unconditionally.
                    if (scheme.getString("amortstyle").equals("4")) {
                        List<Long> customIds = scheme.getDynamicObjectCollection("custompolicies").stream()
                                .map(row -> row.getLong("cperiod_id")).collect(Collectors.toList());
                        // Example: custom periods {101, 103}. Closing period 102 drops the scheme,
                        // while closing 103 keeps it as an error.
                        return customIds.contains(periodId);
                    } else {
                        return true;
                    }

                }).map(scheme -> scheme.getString("number")).collect(Collectors.toList());
    }

}
