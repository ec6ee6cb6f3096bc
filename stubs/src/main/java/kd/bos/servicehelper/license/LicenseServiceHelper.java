/*
 * Stand-in for the platform's licence service. The licence server is out of reach here and its
 * stand-in always refuses: it gives no product information (an empty map).
 */
package kd.bos.servicehelper.license;

import java.util.HashMap;
import java.util.Map;

public class LicenseServiceHelper {

    public static Map<String, String> getProductInfo() {
        return new HashMap<>();
    }
}
