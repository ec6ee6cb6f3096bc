/*
 * Resolves general-ledger service and DAO implementations from an interface or class, so callers
 * depend only on the type they ask for. A static table, filled once when the class loads, maps
 * each type's simple name to the fully qualified name of the class that implements it. A lookup by
 * Class first checks an instance map bound to the calling thread. If that gives nothing, it uses
 * the table and hands the chosen class name to TypesContainer to produce the object. putService
 * can add or replace table entries at runtime, and a name with no entry ends in a
 * RuntimeException.
 */
package kd.fi.gl.business;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.business.service.cache.RedisCacheService;
import kd.fi.gl.business.dao.govt.GovDiffBalanceDAOImpl;
import kd.fi.gl.business.dao.ms.MServiceDAOImpl;
import kd.fi.gl.business.service.BaseDataServiceImpl;
import kd.fi.gl.business.service.assist.AssistValueCheckServiceImpl;
import kd.fi.gl.business.service.balance.BalanceVoucherServiceImpl;
import kd.fi.gl.business.service.cashflowitem.CashFlowItemValidateServiceImpl;
import kd.fi.gl.business.service.cf.CashFlowFlexServiceImpl;
import kd.fi.gl.business.service.cf.CashFlowOriginalCurrencyServiceImpl;
import kd.fi.gl.business.service.closeperiod.ClosePeriodLimitedCheckImpl;
import kd.fi.gl.business.service.dap.DAPServiceImpl;
import kd.fi.gl.business.service.govt.GovDiffBalanceServiceImpl;
import kd.fi.gl.business.service.lock.LockServiceImpl;
import kd.fi.gl.business.service.log.AcctBalanceDelLogServiceImpl;
import kd.fi.gl.business.service.log.CfBalanceDelLogServiceImpl;
import kd.fi.gl.business.service.ms.MServiceImpl;
import kd.fi.gl.business.service.notice.NoticeServiceImpl;
import kd.fi.gl.business.service.olap.AcctOlapServiceImpl;
import kd.fi.gl.business.service.olap.OlapBalQueryServiceImpl;
import kd.fi.gl.business.service.olap.OlapBalSyncServiceImpl;
import kd.fi.gl.business.service.olap.OlapBalanceServiceImpl;
import kd.fi.gl.business.service.olap.balflat.BalanceFlatServiceImpl;
import kd.fi.gl.business.service.param.GLBookParamServiceImpl;
import kd.fi.gl.business.service.reciprocal.ReciprocalServiceImpl;
import kd.fi.gl.business.service.rpt.ReportAccountServiceImpl;
import kd.fi.gl.business.service.rpt.RptVchAccountFilterServiceImpl;
import kd.fi.gl.business.service.synbook.SynBookCommonServiceImpl;
import kd.fi.gl.business.service.sys.SystemStatusServiceImpl;
import kd.fi.gl.business.service.voucher.VoucherBizDateServiceImpl;
import kd.fi.gl.business.service.voucher.VoucherPermissionServiceImpl;
import kd.fi.gl.business.service.voucher.VoucherQueryServiceImpl;
import kd.fi.gl.business.service.voucher.VoucherStatusServiceImpl;
import kd.fi.gl.business.service.voucher.VoucherSynStatusServiceImpl;
import kd.fi.gl.business.service.voucher.journal.VoucherJournalServiceImpl;
import kd.fi.gl.business.service.voucher.rel.VoucherRelationServiceImpl;
import kd.fi.gl.govt.business.service.IDiffDealService;
import kd.fi.gl.govt.business.service.IDiffItemQueryService;
import kd.fi.gl.govt.business.service.impl.DiffDealServiceImpl;
import kd.fi.gl.govt.business.service.impl.DiffItemQueryServiceImpl;
import kd.fi.gl.interfaces.dao.govt.IGovDiffBalanceDAO;
import kd.fi.gl.interfaces.dao.ms.IMServiceDAO;
import kd.fi.gl.interfaces.service.IBaseDataService;
import kd.fi.gl.interfaces.service.INoticeService;
import kd.fi.gl.interfaces.service.assgrp.IAssistValueCheckService;
import kd.fi.gl.interfaces.service.balance.IBalanceVoucherService;
import kd.fi.gl.interfaces.service.cashflowitem.ICashFlowItemValidateService;
import kd.fi.gl.interfaces.service.cf.ICashFlowFlexService;
import kd.fi.gl.interfaces.service.cf.ICashFlowOriginalCurrencyService;
import kd.fi.gl.interfaces.service.closeperiod.IClosePeriodLimitedCheck;
import kd.fi.gl.interfaces.service.dap.IDAPService;
import kd.fi.gl.interfaces.service.govt.IGovDiffBalanceService;
import kd.fi.gl.interfaces.service.lock.ILockService;
import kd.fi.gl.interfaces.service.ms.IMService;
import kd.fi.gl.interfaces.service.olap.IAcctOlapService;
import kd.fi.gl.interfaces.service.olap.IBalanceService;
import kd.fi.gl.interfaces.service.olap.IOlapBalSyncService;
import kd.fi.gl.interfaces.service.olap.IOlapBalanceService;
import kd.fi.gl.interfaces.service.olap.balflat.IBalanceFlatService;
import kd.fi.gl.interfaces.service.param.IGLBookParamService;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.interfaces.service.rpt.IReportAccountService;
import kd.fi.gl.interfaces.service.rpt.RptVchAccountFilterService;
import kd.fi.gl.interfaces.service.synbook.ISynBookCommonService;
import kd.fi.gl.interfaces.service.sys.ISystemStatusService;
import kd.fi.gl.interfaces.service.voucher.IVoucherBizDateService;
import kd.fi.gl.interfaces.service.voucher.IVoucherPermissionService;
import kd.fi.gl.interfaces.service.voucher.IVoucherQueryService;
import kd.fi.gl.interfaces.service.voucher.IVoucherStatusService;
import kd.fi.gl.interfaces.service.voucher.IVoucherSynStatusService;
import kd.fi.gl.interfaces.service.voucher.journal.IVoucherJournalService;
import kd.fi.gl.interfaces.service.voucher.rel.IVoucherRelationService;
import kd.fi.gl.voucher.dao.IVoucherSynRelationDAO;
import kd.fi.gl.voucher.dao.VoucherSynRelationDAO;
import kd.fi.gl.voucher.service.IVoucherSynRelationService;
import kd.fi.gl.voucher.service.VoucherSynRelationServiceImpl;

/**
 * Holds only static state and static methods, so nothing here creates or needs an instance of the
 * factory itself.
 */
public class GLServiceFactory {
    /**
     * Keyed by simple name, not fully qualified name, so two registered types from different
     * packages with the same simple name would share one key, and the later put would replace the
     * earlier one. Values are class names as strings, which are only turned into objects on
     * lookup.
     */
    private static final Map<String, String> serviceMap = new HashMap<>();
    private static final Log LOG = LogFactory.getLog("GLServiceFactory");

    /**
     * Per-thread map from the same simple-name keys to ready objects. Each thread sees only its
     * own map, and it is null until something on that thread sets one.
     */
    private static final ThreadLocal<Map<String, Object>> serviceInstanceMap = new ThreadLocal<>();

    static {
        // Each entry pairs the simple name of the type callers will pass with the name of the
        // class to load. For example, IVoucherQueryService maps to
        // kd.fi.gl.business.service.voucher.VoucherQueryServiceImpl.
        serviceMap.put(IVoucherRelationService.class.getSimpleName(), VoucherRelationServiceImpl.class.getName());
        serviceMap.put(IDAPService.class.getSimpleName(), DAPServiceImpl.class.getName());
        serviceMap.put(ICashFlowFlexService.class.getSimpleName(), CashFlowFlexServiceImpl.class.getName());
        serviceMap.put(IVoucherQueryService.class.getSimpleName(), VoucherQueryServiceImpl.class.getName());
        serviceMap.put(IVoucherJournalService.class.getSimpleName(), VoucherJournalServiceImpl.class.getName());
        serviceMap.put(IVoucherStatusService.class.getSimpleName(), VoucherStatusServiceImpl.class.getName());
        serviceMap.put(IMService.class.getSimpleName(), MServiceImpl.class.getName());
        serviceMap.put(IMServiceDAO.class.getSimpleName(), MServiceDAOImpl.class.getName());
        // getTypeName is used from here on instead of getName. For these top-level, non-array
        // classes both return the same binary name, so the stored strings are equivalent.
        serviceMap.put(IReportAccountService.class.getSimpleName(), ReportAccountServiceImpl.class.getTypeName());
        serviceMap.put(ISynBookCommonService.class.getSimpleName(), SynBookCommonServiceImpl.class.getTypeName());
        serviceMap.put(IAssistValueCheckService.class.getSimpleName(), AssistValueCheckServiceImpl.class.getTypeName());
        // RedisCacheService is registered under its own name, so callers pass the concrete class
        // itself to getService.
        serviceMap.put(RedisCacheService.class.getSimpleName(), RedisCacheService.class.getTypeName());
        serviceMap.put(IOlapBalanceService.class.getSimpleName(), OlapBalanceServiceImpl.class.getTypeName());
        serviceMap.put(IAcctOlapService.class.getSimpleName(), AcctOlapServiceImpl.class.getTypeName());
        serviceMap.put(IBalanceService.class.getSimpleName(), OlapBalQueryServiceImpl.class.getTypeName());
        serviceMap.put(IOlapBalSyncService.class.getSimpleName(), OlapBalSyncServiceImpl.class.getTypeName());
        serviceMap.put(IBalanceFlatService.class.getSimpleName(), BalanceFlatServiceImpl.class.getTypeName());
        serviceMap.put(IVoucherBizDateService.class.getSimpleName(), VoucherBizDateServiceImpl.class.getTypeName());
        serviceMap.put(ICashFlowOriginalCurrencyService.class.getSimpleName(), CashFlowOriginalCurrencyServiceImpl.class.getTypeName());
        serviceMap.put(ICashFlowItemValidateService.class.getSimpleName(), CashFlowItemValidateServiceImpl.class.getTypeName());
        serviceMap.put(IBaseDataService.class.getSimpleName(), BaseDataServiceImpl.class.getTypeName());
        serviceMap.put(INoticeService.class.getSimpleName(), NoticeServiceImpl.class.getTypeName());
        serviceMap.put(IVoucherPermissionService.class.getSimpleName(), VoucherPermissionServiceImpl.class.getTypeName());
        serviceMap.put(IVoucherSynStatusService.class.getSimpleName(), VoucherSynStatusServiceImpl.class.getTypeName());
        serviceMap.put(IVoucherSynRelationDAO.class.getSimpleName(), VoucherSynRelationDAO.class.getName());
        serviceMap.put(IVoucherSynRelationService.class.getSimpleName(), VoucherSynRelationServiceImpl.class.getName());
        serviceMap.put(IDiffDealService.class.getSimpleName(), DiffDealServiceImpl.class.getTypeName());
        serviceMap.put(IGovDiffBalanceService.class.getSimpleName(), GovDiffBalanceServiceImpl.class.getTypeName());
        serviceMap.put(IGovDiffBalanceDAO.class.getSimpleName(), GovDiffBalanceDAOImpl.class.getTypeName());
        serviceMap.put(IDiffItemQueryService.class.getSimpleName(), DiffItemQueryServiceImpl.class.getTypeName());
        serviceMap.put(ILockService.class.getSimpleName(), LockServiceImpl.class.getTypeName());
        serviceMap.put(ISystemStatusService.class.getSimpleName(), SystemStatusServiceImpl.class.getTypeName());
        serviceMap.put(IReciprocalService.class.getSimpleName(), ReciprocalServiceImpl.class.getTypeName());
        serviceMap.put(RptVchAccountFilterService.class.getSimpleName(), RptVchAccountFilterServiceImpl.class.getTypeName());
        serviceMap.put(IGLBookParamService.class.getSimpleName(), GLBookParamServiceImpl.class.getTypeName());
        serviceMap.put(IBalanceVoucherService.class.getSimpleName(), BalanceVoucherServiceImpl.class.getTypeName());
        serviceMap.put(IClosePeriodLimitedCheck.class.getSimpleName(), ClosePeriodLimitedCheckImpl.class.getTypeName());
        // These two log services are keyed by the implementation's own simple name, not by an
        // interface, so a lookup must pass AcctBalanceDelLogServiceImpl.class or
        // CfBalanceDelLogServiceImpl.class directly.
        serviceMap.put(AcctBalanceDelLogServiceImpl.class.getSimpleName(), AcctBalanceDelLogServiceImpl.class.getTypeName());
        serviceMap.put(CfBalanceDelLogServiceImpl.class.getSimpleName(), CfBalanceDelLogServiceImpl.class.getTypeName());
    }

    // An instance bound to the current thread takes precedence over the registered implementation.
    public static <T> T getService(Class<T> clazz) {
        // Only the simple name is used, so the package of the Class argument plays no part;
        // IVoucherQueryService.class becomes the key "IVoucherQueryService".
        String key = clazz.getSimpleName();
        // The table is used when no thread map exists or when the map lacks the key. If the key is
        // present with a null value, null is returned and the table is not consulted. The casts to
        // T are unchecked and erased, so a mismatched object shows up as a ClassCastException at
        // the caller's assignment, not here.
        return (serviceInstanceMap.get() == null || !serviceInstanceMap.get().containsKey(key)) ?
                (T) getService(key) : (T) serviceInstanceMap.get().get(key);
    }

    /**
     * Adds or overwrites a mapping in the shared static table, so every thread sees the change on
     * its later lookups. The implementation name is stored as given with no check, so any problem
     * with it appears only when getService passes it on.
     */
    public static void putService(String serviceName, String serviceImpl) {
        serviceMap.put(serviceName, serviceImpl);
    }

    /**
     * Takes the simple-name key directly and is also the fallback path of the Class-based
     * overload. It never consults the thread-bound map.
     */
    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // A missing entry is fatal. The message names the requested service and the running app,
        // taken from Instance.getAppName(), and its text is loaded through ResManager under the
        // ServiceFactory_0 key.
        if (className == null) {
            String appName = Instance.getAppName();
            throw new RuntimeException(String.format(ResManager.loadKDString("%1$s对应的服务实现在%2$s未找到", "ServiceFactory_0", "bos-core-api"), serviceName, appName));
        }
        // Object creation is left to TypesContainer, which receives the fully qualified class name
        // from the table. This method keeps no cache of its own for the result.
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
