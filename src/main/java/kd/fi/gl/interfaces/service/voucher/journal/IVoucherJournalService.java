/*
 * Voucher journals, registered in GLServiceFactory. No caller in the module uses a member of it yet.
 */
package kd.fi.gl.interfaces.service.voucher.journal;

/**
 * <p>
 * 凭证日记账服务
 * </p >
 */
public interface IVoucherJournalService {
}
