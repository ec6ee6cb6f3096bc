/*
 * Decides whether the cash-flow original-currency feature is on for an organization, book type and
 * period or date, and whether its balance check is on. A date-based call first resolves the book
 * through AccSysUtil. It then finds the period of the book's period type that contains the date
 * and defers to the period-based check, which reads the org's enable-state and start-year system
 * parameters. Both overloads share one entity-local cache keyed by method and arguments, and the
 * boolean helpers only map the resulting enum. Every missing input along the path falls back to
 * DISABLED.
 */
package kd.fi.gl.business.service.cf;

import java.util.Date;

import kd.bos.dataentity.utils.StringUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.cache.EntityLocalCacheService;
import kd.fi.bd.business.vo.PeriodVO;
import kd.fi.bd.interfaces.service.CacheService;
import kd.fi.bd.interfaces.service.IPeriodService;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.enums.CashFlowOriginalCurrencyEnableState;
import kd.fi.gl.interfaces.service.cf.ICashFlowOriginalCurrencyService;
import kd.fi.gl.util.DateUtils;
import kd.fi.gl.util.GLUtil;

/**
 * 现金流量原币功能服务接口实现类
 */
public class CashFlowOriginalCurrencyServiceImpl implements ICashFlowOriginalCurrencyService {
    
    private IPeriodService periodService = (IPeriodService) BDGLServiceFactory.getService(IPeriodService.class);
    
    private static final String PARAM_ENTITY = "bos_customparam_app";

    /**
     * Shared by both determineEnableState overloads. Keys carry a byDate or byPeriod prefix so the
     * two kinds of entry never collide, and a date lookup that misses the cache also fills the
     * period entry through its nested call.
     */
    private CacheService<String, CashFlowOriginalCurrencyEnableState> cacheService = new EntityLocalCacheService(PARAM_ENTITY);

    
    /**
     * 根据组织、账簿、日期确定现金流量原币功能启用/停用状态，先按日期找到账簿期间类型下的期间，再按期间判断
     * 
     * @param orgId 组织id
     * @param bookTypeId 账簿类型id
     * @param date 日期
     * @return 现金流量原币功能启用/停用状态
     */
    @Override
    public CashFlowOriginalCurrencyEnableState determineEnableState(long orgId, long bookTypeId, Date date) {
        // Keyed on the exact millisecond timestamp, so two dates in the same period get separate
        // cache entries even though they end with the same period result. A null date throws here
        // before any lookup.
        String cacheKey = "determineEnableState_byDate_" + orgId + "_" + bookTypeId + "_" + date.getTime();
        CashFlowOriginalCurrencyEnableState cacheResult = cacheService.getOrLoadSync(cacheKey, () -> {
            AccountBookInfo accountBookInfo = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
            if (accountBookInfo == null) {
                return CashFlowOriginalCurrencyEnableState.DISABLED;
            }
            long periodTypeId = accountBookInfo.getPeriodTypeId();
            // The period is searched in the book's own period type, so the same date can map to
            // different periods for different book types.
            PeriodVO periodVOByDate = periodService.findPeriodByDate(date, periodTypeId);
            if (periodVOByDate == null) {
                return CashFlowOriginalCurrencyEnableState.DISABLED;
            }
            // Delegating keeps the parameter and start-year rules in one place, and the found
            // period id goes through the same id guards and cache as a direct call.
            return determineEnableState(orgId, bookTypeId, periodVOByDate.getId());
        }, -1);
        return cacheResult;
    }

    /**
     * 根据组织、账簿、日期确定现金流量原币功能是否启用
     * 
     * @param orgId 组织id
     * @param bookTypeId 账簿类型id
     * @param date 日期
     * @return 布尔类型，启用或者停用
     */
    @Override
    public boolean enableState(long orgId, long bookTypeId, Date date) {
        CashFlowOriginalCurrencyEnableState enableState = determineEnableState(orgId, bookTypeId, date);
        // Any state other than DISABLED counts as enabled, including ENABLED_WITH_BALANCE_CHECK.
        return enableState != CashFlowOriginalCurrencyEnableState.DISABLED;
    }

    /**
     * 根据组织、账簿、日期确定现金流量原币功能是否启用试算平衡
     * 
     * @param orgId 组织id
     * @param bookTypeId 账簿类型id
     * @param date 日期
     * @return 布尔类型，启用或者停用
     */
    @Override
    public boolean isBalance(long orgId, long bookTypeId, Date date) {
        CashFlowOriginalCurrencyEnableState enableState = determineEnableState(orgId, bookTypeId, date);
        // Only ENABLED_WITH_BALANCE_CHECK gives true, so a state for which enableState returns
        // true can still return false here.
        return enableState == CashFlowOriginalCurrencyEnableState.ENABLED_WITH_BALANCE_CHECK;
    }

    /**
     * 根据组织、账簿、期间确定现金流量原币功能启用/停用状态
     * 
     * @param orgId 组织id
     * @param bookTypeId 账簿类型id
     * @param periodId 期间id
     * @return 现金流量原币功能启用/停用状态
     */
    @Override
    public CashFlowOriginalCurrencyEnableState determineEnableState(long orgId, long bookTypeId, long periodId) {
        // Ids of zero or below are rejected before the cache is touched, so such calls never
        // create cache entries.
        if (orgId <= 0 || bookTypeId <= 0 || periodId <= 0) {
            return CashFlowOriginalCurrencyEnableState.DISABLED;
        }
        String cacheKey = "determineEnableState_byPeriod_" + orgId + "_" + bookTypeId + "_" + periodId;
        // The loader reads only org-level parameters and the period; bookTypeId takes part solely
        // in the cache key.
        CashFlowOriginalCurrencyEnableState cacheResult = cacheService.getOrLoadSync(cacheKey, () -> {
            // 1、读取参数的状态
            Boolean enableStateParam = (Boolean) GLUtil.getSystemParam("cforicurenablestate", orgId);
            CashFlowOriginalCurrencyEnableState enableState = CashFlowOriginalCurrencyEnableState
                    .fromSystemValue(enableStateParam);
            // A DISABLED parameter returns at once, before the period is loaded or the start year
            // is read.
            if (enableState == CashFlowOriginalCurrencyEnableState.DISABLED) {
                return CashFlowOriginalCurrencyEnableState.DISABLED;
            }

            // 2、期间必须存在
            PeriodVO periodVO = periodService.loadSingle(periodId);
            // An unknown period id yields DISABLED rather than an error.
            if (periodVO == null) {
                return CashFlowOriginalCurrencyEnableState.DISABLED;
            }

            // 3、期间要在参数控制的启用年度之后
            String startYearStr = (String) GLUtil.getSystemParam("cforicurstartyear", orgId);
            // A missing start year disables the feature even when the enable parameter is set.
            if (StringUtils.isEmpty(startYearStr)) {
                return CashFlowOriginalCurrencyEnableState.DISABLED;
            }
            // The parameter holds full date-time text, but only its year is compared. With a start
            // value in year Y, every period of year Y passes, even months before the start, and
            // periods of year Y-1 are DISABLED.
            Date startDate = DateUtils.stringToDate(startYearStr, "yyyy-MM-dd HH:mm:ss");
            if (periodVO.getPeriodYear() < DateUtils.getYear(startDate)) {
                return CashFlowOriginalCurrencyEnableState.DISABLED;
            }

            // Returns the state read from the parameter itself, so the balance-check variant
            // survives only when all three checks pass.
            return enableState;
        }, -1);
        return cacheResult;
    }

    /**
     * 根据组织、账簿、期间确定现金流量原币功能是否启用
     * 
     * @param orgId 组织id
     * @param bookTypeId 账簿类型id
     * @param periodId 期间id
     * @return 布尔类型，启用或者停用
     */
    @Override
    public boolean enableState(long orgId, long bookTypeId, long periodId) {
        CashFlowOriginalCurrencyEnableState enableState = determineEnableState(orgId, bookTypeId, periodId);
        return enableState != CashFlowOriginalCurrencyEnableState.DISABLED;
    }

    /**
     * 根据组织、账簿、期间确定现金流量原币功能是否启用试算平衡
     * 
     * @param orgId 组织id
     * @param bookTypeId 账簿类型id
     * @param periodId 期间
     * @return 布尔类型，启用或者停用
     */
    @Override
    public boolean isBalance(long orgId, long bookTypeId, long periodId) {
        CashFlowOriginalCurrencyEnableState enableState = determineEnableState(orgId, bookTypeId, periodId);
        return enableState == CashFlowOriginalCurrencyEnableState.ENABLED_WITH_BALANCE_CHECK;
    }

    /**
     * 根据组织和账簿，按账簿期间类型的最大期间确定现金流量原币功能是否启用
     * 
     * @param orgId 组织id
     * @param bookTypeId 账簿类型id
     * @return 布尔类型，启用或者停用
     */
    @Override
    public boolean enableState(long orgId, long bookTypeId) {
        // Judges by the period findMaxPeriod returns for the book's period type instead of a date.
        // A missing book, or a period type with no such period, gives false.
        AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
        if (bookInfo == null) {
            return false;
        }
        PeriodVO maxPeriod = periodService.findMaxPeriod(bookInfo.getPeriodTypeId());
        if (maxPeriod != null) {
            return enableState(orgId, bookTypeId, maxPeriod.getId());
        }
        return false;
    }

}
