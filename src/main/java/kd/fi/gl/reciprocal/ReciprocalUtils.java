package kd.fi.gl.reciprocal;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.enums.PermItemEnum;
import kd.fi.gl.util.ContextUtil;

/**
 * 往来核销的公共逻辑：界面选定凭证的限制，往来记录的数据权限
 */
public class ReciprocalUtils {

    private static final String ACCCURRENT = "gl_acccurrent";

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
        QFilter[] filters = {new QFilter("org", "=", scheme.getOrg()), new QFilter("booktype", "=", scheme.getBookType()),
            pageFilter};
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
        if (!Boolean.TRUE.equals(check)) {
            return "";
        }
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
        return dataRule(ruleId);
    }

    private static QFilter dataRule(String permItem) {
        return ServiceFactory.getService(PermissionService.class).getDataRuleWithoutDim(ContextUtil.getUserId(),
                PermItemEnum.GL_APPID, ACCCURRENT, permItem, null);
    }
}
