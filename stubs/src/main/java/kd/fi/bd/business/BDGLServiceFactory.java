/*
 * Replacement of the base-data module's service factory for the general ledger: gives the one
 * instance of the implementation registered for a service interface of this replacement.
 */
package kd.fi.bd.business;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.fi.bd.business.service.impl.AccountQueryFacadeServiceImpl;
import kd.fi.bd.business.service.impl.AccountQueryServiceImpl;
import kd.fi.bd.business.service.impl.AccountReciVersionServiceImpl;
import kd.fi.bd.business.service.impl.AssociatedAccountServiceImpl;
import kd.fi.bd.business.service.impl.CashFlowItemServiceImpl;
import kd.fi.bd.business.service.impl.CommonAssistServiceImpl;
import kd.fi.bd.business.service.impl.ExtOrgServiceImpl;
import kd.fi.bd.business.service.impl.PeriodServiceImpl;
import kd.fi.bd.interfaces.service.IAccountQueryService;
import kd.fi.bd.interfaces.service.IAccountReciVersionService;
import kd.fi.bd.interfaces.service.IAssociatedAccountService;
import kd.fi.bd.interfaces.service.ICashFlowItemService;
import kd.fi.bd.interfaces.service.IExtOrgService;
import kd.fi.bd.interfaces.service.IPeriodService;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;

public class BDGLServiceFactory {

    private static final Map<Class<?>, Class<?>> IMPLEMENTATIONS = Map.of(
            ICommonAssistService.class, CommonAssistServiceImpl.class,
            IAccountQueryFacadeService.class, AccountQueryFacadeServiceImpl.class,
            IAccountQueryService.class, AccountQueryServiceImpl.class,
            IAccountReciVersionService.class, AccountReciVersionServiceImpl.class,
            IAssociatedAccountService.class, AssociatedAccountServiceImpl.class,
            IPeriodService.class, PeriodServiceImpl.class,
            ICashFlowItemService.class, CashFlowItemServiceImpl.class,
            IExtOrgService.class, ExtOrgServiceImpl.class);

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        return (T) INSTANCES.computeIfAbsent(serviceClass, type -> {
            Class<?> implementation = IMPLEMENTATIONS.get(type);
            if (implementation == null) {
                throw new IllegalArgumentException("no implementation of " + type.getName() + " is registered");
            }
            try {
                return implementation.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + implementation.getName(), e);
            }
        });
    }
}
