/*
 * Stand-in for the platform's licence service. The licence server is out of reach here and its
 * stand-in refuses every licence. The product information it gives is this installation's: the
 * scene type (sceneType, such as SIT, DEV or PROD) from the system property gl.license.scenetype,
 * none when that is not set.
 */
package kd.bos.servicehelper.license;

import java.util.HashMap;
import java.util.Map;

public class LicenseServiceHelper {

    public static Map<String, String> getProductInfo() {
        Map<String, String> info = new HashMap<>();
        String sceneType = System.getProperty("gl.license.scenetype");
        if (sceneType != null) {
            info.put("sceneType", sceneType);
        }
        return info;
    }
}
