/*
 * Declares a permission check for a user's operation within an organization and app.
 */
package kd.fi.gl.interfaces.service.voucher;

public interface IVoucherPermissionService {
    boolean checkPermission(long OrgId, long userId, String appId, String operationKey);
}
