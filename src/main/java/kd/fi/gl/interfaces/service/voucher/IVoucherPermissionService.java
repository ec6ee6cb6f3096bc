/*
 * Declares a check of a user's permission item on an entity, within the org of a given voucher.
 */
package kd.fi.gl.interfaces.service.voucher;

public interface IVoucherPermissionService {
    boolean checkPermission(long voucherId, long userId, String entityId, String permItemId);
}
