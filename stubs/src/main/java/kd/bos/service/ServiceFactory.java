/* Stand-in for the platform's service locator: the stand-in service of each contract used here. */
package kd.bos.service;

import java.util.Map;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.permission.api.PermissionService;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = Map.of(
            PermissionService.class, new PermissionServiceHelper.DataRules(),
            ICodeRuleService.class, new ICodeRuleService() { });

    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new IllegalArgumentException("no service " + type.getName() + " in the stand-in platform");
        }
        return type.cast(service);
    }
}
