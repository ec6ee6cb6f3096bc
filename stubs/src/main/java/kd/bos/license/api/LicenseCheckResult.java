/* Stand-in for the platform's licence check answer: whether the licence is held. */
package kd.bos.license.api;

public class LicenseCheckResult {

    private final Boolean hasLicense;

    public LicenseCheckResult(Boolean hasLicense) {
        this.hasLicense = hasLicense;
    }

    public Boolean getHasLicense() {
        return hasLicense;
    }
}
