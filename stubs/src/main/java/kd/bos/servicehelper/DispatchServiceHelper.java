/*
 * Stand-in for the platform's dispatcher of micro-services of other clouds and applications. No
 * other cloud or application is deployed beside the module here, so a call reaches no service:
 * it fails with an exception that names the service.
 */
package kd.bos.servicehelper;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        throw new KDBizException(String.format("service %s.%s of %s/%s is not deployed here", serviceName, methodName,
                cloudId, appId));
    }
}
