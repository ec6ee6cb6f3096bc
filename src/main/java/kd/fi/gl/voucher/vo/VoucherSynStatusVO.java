/*
 * Takes a snapshot of a voucher's bill, check and post status from gl_voucher and pairs it with a
 * sync status chosen by an int. It then filters that sync status's operation list down to the
 * operations the voucher still needs. The query runs in the constructor, so each instance costs
 * one database read and its fields never change afterwards.
 */
package kd.fi.gl.voucher.vo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.enums.voucher.VoucherSynOption;
import kd.fi.gl.enums.voucher.VoucherSynStatus;

/**
 * 跨租户凭证操作业务数据流转状态
 *
 */
public class VoucherSynStatusVO {
    private final long voucherId;
    /**
     * 单据状态
     */
    private final String billStatus;
    /**
     * 凭证审核状态
     */
    private final String checkStatus;
    /**
     * 是否已过账
     */
    private final boolean post;
    /**
     * 凭证互联状态
     */
    private final VoucherSynStatus voucherSynStatus;

    /**
     * The voucher must exist, because the queried row is read right away; statusValue is resolved
     * through VoucherSynStatus.getVoucherSynStatus.
     */
    public VoucherSynStatusVO(long voucherId, int statusValue) {
        this.voucherId = voucherId;
        // voucherId must be assigned before this call, because queryVoucherStatus filters on it.
        DynamicObject voucherStatusDyn = queryVoucherStatus();
        this.billStatus = voucherStatusDyn.getString("billstatus");
        this.checkStatus = voucherStatusDyn.getString("ischeck");
        this.post = voucherStatusDyn.getBoolean("ispost");
        this.voucherSynStatus = VoucherSynStatus.getVoucherSynStatus(statusValue);
    }

    public long getVoucherId() {
        return voucherId;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public boolean isPost() {
        return post;
    }

    private DynamicObject queryVoucherStatus() {
        return QueryServiceHelper.queryOne("gl_voucher", String.join(",", "billstatus", "ischeck", "ispost"),
                new QFilter[]{new QFilter("id", "=", Long.valueOf(voucherId))});
    }

    /**
     * 根据凭证当前状态，筛选本次需要执行的操作
     */
    public List<VoucherSynOption> getExecuteOptions() {
        // Kept operations stay in the order the sync status lists them, and operations whose
        // condition fails are dropped.
        VoucherSynOption[] allOperations = voucherSynStatus.getOperation();
        List<VoucherSynOption> result = new ArrayList<>();
        for (VoucherSynOption operation : allOperations) {
            boolean needExecute = false;
            switch (operation) {
                case AUDIT:
                    // The status strings are compared case-sensitively, "B"/"C" for the bill
                    // status and "b"/"c" for the check status; for example, billStatus "C" drops
                    // AUDIT and keeps ANTI_AUDIT.
                    needExecute = billStatus.equals("B");
                    break;
                case CHECK:
                    needExecute = checkStatus.equals("b");
                    break;
                case POST:
                    // POST and ANTI_POST are exact opposites, so for a given voucher at most one
                    // of them is kept.
                    needExecute = !post;
                    break;
                case ANTI_POST:
                    needExecute = post;
                    break;
                case ANTI_CHECK:
                    needExecute = checkStatus.equals("c");
                    break;
                case ANTI_AUDIT:
                    needExecute = billStatus.equals("C");
                    break;
                case DELETE:
                    // DELETE has no status condition and is always kept when it is listed.
                    needExecute = true;
                    break;
                // Any operation without a case here aborts the whole filtering with a
                // KDBizException.
                default:
                    throw new KDBizException(ResManager.loadKDString("凭证状态不正确。",
                            "VoucherSynStatusVO_0", "fi-gl-common", new Object[0]));
            }
            if (needExecute) {
                result.add(operation);
            }
        }
        return result;
    }
}
