/*
 * Static helpers shared by the write-off code. getFilterVoucherDt turns a scheme's page voucher
 * filter into a dataset of voucher and entry ids. checkSpecialPerm and getSpecialPermFilter both
 * go through dataRule, which asks the permission service for the current user's data rule on
 * gl_acccurrent under the GL app. doUnWriteOff reverses write-off logs: it restores both linked
 * records' balances and statuses, then deletes the logs.
 */
package kd.fi.gl.reciprocal;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.enums.PermItemEnum;
import kd.fi.gl.util.ContextUtil;

/**
 * 往来核销的公共逻辑：界面选定凭证的限制，往来记录的数据权限
 */
public class ReciprocalUtils {

    private static final String ACCCURRENT = "gl_acccurrent";

    private static final String RECIPROCAL_LOG = "gl_reciprocal_log";

    /**
     * Only static members, so no instances are created.
     */
    private ReciprocalUtils() {
    }

    /**
     * 界面上按凭证条件限定核销范围时，符合条件的凭证及分录（列 fvoucherid、vchentryid）；没有限定时为 null
     */
    public static DataSet getFilterVoucherDt(ReciprocalScheme scheme) {
        QFilter pageFilter = scheme.getVchQFilterFromPage();
        if (pageFilter == null) {
            return null;
        }
        // The org and book-type conditions keep out vouchers of other books even when the page
        // filter alone would match them.
        QFilter[] filters = {new QFilter("org", "=", scheme.getOrg()), new QFilter("booktype", "=", scheme.getBookType()),
            pageFilter};
        // Returns one row per voucher entry, so a voucher id repeats once for each of its entries.
        return QueryServiceHelper.queryDataSet(ReciprocalUtils.class.getName(), "gl_voucher",
                "id fvoucherid, entries.id vchentryid", filters, null);
    }

    /**
     * 往来记录是否受当前用户的数据规则（特殊权限）限制
     *
     * @param check 是否检查（不检查时不受限制）
     * @return 受限时为规则所在的权限项，否则为空文本
     */
    public static String checkSpecialPerm(Boolean check) {
        // Both null and FALSE skip the check and report no restriction.
        if (!Boolean.TRUE.equals(check)) {
            return "";
        }
        // dataRule returns null when the user has no rule. An empty string therefore means
        // unrestricted, and any other value is the permission item to pass to
        // getSpecialPermFilter.
        return dataRule(PermItemEnum.VIEW) == null ? "" : PermItemEnum.VIEW;
    }

    /**
     * 当前用户在该权限项上对往来记录的数据规则
     *
     * @param ruleId      权限项（checkSpecialPerm 的结果）
     * @param timeService 规则中的时间条件取值用
     * @param userService 规则中的用户条件取值用
     */
    public static QFilter getSpecialPermFilter(String ruleId, ITimeService timeService, IUserService userService) {
        // The filter depends only on ruleId and the current user id, read inside dataRule.
        return dataRule(ruleId);
    }

    /**
     * 反核销：把核销日志核销掉的金额加回日志两边往来记录的余额（朝各自挂账金额的方向），刷新状态，删除这些日志
     *
     * @param reciprocalLogIds 核销日志 id
     */
    public static void doUnWriteOff(List<Long> reciprocalLogIds) {
        QFilter[] logFilter = {new QFilter("id", QCP.in, reciprocalLogIds)};
        // 每条往来记录要加回的 {原币, 本位币} 金额
        Map<Long, BigDecimal[]> backAmounts = new HashMap<>(16);
        for (DynamicObject log : BusinessDataServiceHelper.load(RECIPROCAL_LOG, "buyerentry, writeoffentry, amountfor, amount",
                logFilter)) {
            // Each log's amounts go to both of its records, and a record named in several logs
            // accumulates all of them. Example: logs of 100 linking A-B and 100 linking A-C give A
            // 200, B 100 and C 100.
            for (String side : new String[]{"buyerentry", "writeoffentry"}) {
                BigDecimal[] back = backAmounts.computeIfAbsent(log.getLong(side),
                        id -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                back[0] = back[0].add(log.getBigDecimal("amountfor"));
                back[1] = back[1].add(log.getBigDecimal("amount"));
            }
        }
        DynamicObject[] records = BusinessDataServiceHelper.load(backAmounts.keySet().toArray(),
                EntityMetadataCache.getDataEntityType(ACCCURRENT));
        for (DynamicObject record : records) {
            BigDecimal[] back = backAmounts.get(record.getLong("id"));
            BigDecimal amountFor = record.getBigDecimal("amountfor");
            BigDecimal amount = record.getBigDecimal("amount");
            // The returned amount moves the balance toward the sign of the record's full amount.
            // Example: amountfor -500, amountbalfor -200, back 100 gives -200 + 100 × (-1) = -300.
            BigDecimal balFor = record.getBigDecimal("amountbalfor").add(back[0].multiply(BigDecimal.valueOf(amountFor.signum())));
            BigDecimal bal = record.getBigDecimal("amountbal").add(back[1].multiply(BigDecimal.valueOf(amount.signum())));
            record.set("amountbalfor", balFor);
            record.set("amountbal", bal);
            // Status becomes "2" when both balances reach zero and "0" when both equal the full
            // amounts; any other mix gives "1".
            if (balFor.signum() == 0 && bal.signum() == 0) {
                record.set("status", "2");
            } else if (balFor.compareTo(amountFor) == 0 && bal.compareTo(amount) == 0) {
                record.set("status", "0");
            } else {
                record.set("status", "1");
            }
        }
        // Records are saved first; the logs are then deleted using the same id filter that loaded
        // them.
        SaveServiceHelper.update(records);
        DeleteServiceHelper.delete(RECIPROCAL_LOG, logFilter);
    }

    private static QFilter dataRule(String permItem) {
        return ServiceFactory.getService(PermissionService.class).getDataRuleWithoutDim(ContextUtil.getUserId(),
                PermItemEnum.GL_APPID, ACCCURRENT, permItem, null);
    }
}
