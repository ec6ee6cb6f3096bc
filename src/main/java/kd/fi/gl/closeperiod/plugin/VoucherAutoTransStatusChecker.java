/*
 * Checks, as one close-period rule, that every enabled automatic-transfer scheme of the org and
 * account book has produced a voucher in exactly the period being closed. It follows the same flow
 * as the amortization checker. It finds a non-adjusting period, lists the enabled schemes, and
 * subtracts those with an AUTO_TRANS voucher relation. It then fails with the bill numbers of the
 * schemes left over. There are no date-based or custom-period exemptions, so every enabled scheme
 * is expected to generate each period.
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
 * 凭证自动转换方案是否已经自动生成凭证的关账规则校验. <br>
 */
public class VoucherAutoTransStatusChecker implements IClosePeriodCheckPlugin {

    /**
     * Adjustment periods are skipped: when the period row is not found, the default success is
     * returned.
     */
    private static final String KEY_ISADJUSTPERIOD = "isadjustperiod";
    // 自动转换方案的账簿字段和标准凭证摊销的字段不一致
    private static final String KEY_BOOKSTYPE = "bookstype";

    @Override
    public CheckResult execute(CheckContext context) throws Throwable {
        CheckResult checkResult = new CheckResult();

        // 默认校验通过
        checkResult.setIsSuccess(true);

        QFilter idFilter = new QFilter("id", "=", context.getPeriodId());
        QFilter notAdjustFilter = new QFilter(KEY_ISADJUSTPERIOD, "=", "0");
        DynamicObject period = QueryServiceHelper.queryOne("bd_period", "periodtype",
                new QFilter[] {idFilter, notAdjustFilter});

        if (period != null) {
            // 筛选账簿下的已启用的凭证自动生成方案
            // 1。 筛选条件：组织，账簿类型，
            // 2。 条件筛选
            // 启用状态:必需

            // 筛选出启用的自动转换方案
            QFilter orgFilter = new QFilter("org", "=", context.getOrgId());
            QFilter bookTypeFilter = new QFilter(KEY_BOOKSTYPE, "=", Long.valueOf(context.getSubBizAppId()));
            // Only schemes whose billstatus equals "A" are treated as enabled and checked.
            QFilter enableFilter = new QFilter("billstatus", "=", "A");

            // 启用的自动转换方案
            DynamicObjectCollection autoTransDyns = QueryServiceHelper.query("gl_autotrans", "id,billno",
                    new QFilter[] {orgFilter, bookTypeFilter, enableFilter});
            // The ids are taken in query order. autoTransDyns is kept as well, so that bill
            // numbers can be looked up later.
            List<Object> autoTransSchemes = autoTransDyns.stream().map(x -> x.get("id")).collect(Collectors.toList());

            if (!autoTransSchemes.isEmpty()) {

                // 查询本期生成的凭证
                // 筛选条件：生成业务表=自动转换，生成单据=启用的方案，期间=当前期间
                QFilter typeFilter = new QFilter("type", "=", VoucherRelationTypeEnum.AUTO_TRANS.getValue()); 
                QFilter srcEntityFilter = new QFilter("srcentity", "in", autoTransSchemes);
                // Unlike the amortization rule, only relations in the closing period itself count.
                // A voucher generated for a later period does not satisfy this check.
                QFilter periodLargeFilter = new QFilter("period", "=", context.getPeriodId());
                DynamicObjectCollection amortSchemeDyns = QueryServiceHelper.query("gl_voucherrelation", "srcentity",
                        new QFilter[] {typeFilter, srcEntityFilter, periodLargeFilter});

                // 从启用的方案中剔除已生成凭证的方案， 剩下的就是本期未生成凭证的方案
                List<Object> amortSchemes = amortSchemeDyns.stream().map(x -> x.get("srcentity")).distinct()
                        .collect(Collectors.toList());
                // The list is shrunk in place, and it then holds exactly the enabled schemes with
                // no relation in this period.
                autoTransSchemes.removeAll(amortSchemes);

                // The bill numbers are joined with "、" in query order, for example "AT001、AT003"
                // when AT002 has a relation.
                if (!autoTransSchemes.isEmpty()) {

                    // 本期未生成的方案编码
                    String schemeNumbers = autoTransDyns.stream().filter(x -> autoTransSchemes.contains(x.get("id")))
                            .map(x -> x.getString("billno")).collect(Collectors.joining("、"));

                    List<String> errorMsg = new ArrayList<>(1);
                    errorMsg.add(String.format(
                            ResManager.loadKDString("以下方案本期未生成凭证：%s。",
                                    "VoucherAmortStatusChecker_0", "fi-gl-common", new Object[0]),
                            schemeNumbers));
                    checkResult.setIsSuccess(false);
                    checkResult.setMessages(errorMsg);
                    // The view link covers the org, book-type and enable conditions only, because
                    // this rule has no period condition on the scheme itself.
                    checkResult.setOnlineQueryParams(orgFilter.and(bookTypeFilter).and(enableFilter).toSerializedString());
                    checkResult.setOnlineViewId("gl_autotrans");
                } else {
                    // Resetting to success here matches the default, so a rule with nothing
                    // missing always passes.
                    checkResult.setIsSuccess(true);
                }
            }
        }

        return checkResult;

    }

}
