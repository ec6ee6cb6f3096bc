/*
 * Stand-in for the platform's gray-release licence check. The licence server is out of reach
 * here, and the stand-in of a licence server always refuses: no feature holds a gray licence.
 */
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseGrayServiceHelper {

    public static LicenseCheckResult checkGrayLicense(String entityNumber) {
        return new LicenseCheckResult(Boolean.FALSE);
    }
}
