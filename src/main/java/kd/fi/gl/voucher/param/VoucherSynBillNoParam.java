/*
 * Bundles a Long-to-String map and a TenantKey into a kd.bos.kdtx Param; the constructor and
 * setters keep the references as given, so later changes to the passed map show through
 * getVoucherSynBillNoMap.
 */
package kd.fi.gl.voucher.param;

import java.util.Map;

import kd.bos.kdtx.common.Param;
import kd.fi.gl.voucher.vo.TenantKey;

public class VoucherSynBillNoParam implements Param {

    private Map<Long , String > voucherSynBillNoMap;

    private TenantKey tenantKey;

    /**
     * Neither argument is checked, so either may be null.
     */
    public VoucherSynBillNoParam(Map<Long, String> voucherSynBillNoMap, TenantKey tenantKey) {
        this.voucherSynBillNoMap = voucherSynBillNoMap;
        this.tenantKey = tenantKey;
    }

    public Map<Long, String> getVoucherSynBillNoMap() {
        return voucherSynBillNoMap;
    }

    public void setVoucherSynBillNoMap(Map<Long, String> voucherSynBillNoMap) {
        this.voucherSynBillNoMap = voucherSynBillNoMap;
    }

    public TenantKey getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(TenantKey tenantKey) {
        this.tenantKey = tenantKey;
    }
}
