/*
 * Stand-in for the platform's dispatcher of micro-services of other clouds and applications. No
 * other cloud or application is deployed beside the module here, so a call reaches no service:
 * it fails with an exception that names the service. Only the integration cloud's data copy
 * (ISCDataCopyService.synExecuteWithRealDataSource) has a stand-in: IscDataCopyService.
 */
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    @SuppressWarnings("unchecked")
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        if ("isc".equals(cloudId) && "ISCDataCopyService".equals(serviceName)
                && "synExecuteWithRealDataSource".equals(methodName)) {
            return IscDataCopyService.synExecuteWithRealDataSource((String) params[0], (Map<String, Object>) params[1],
                    (String) params[3]);
        }
        throw new KDBizException(String.format("service %s.%s of %s/%s is not deployed here", serviceName, methodName,
                cloudId, appId));
    }
}
