/*
 * Implementation of IVoucherJournalService registered in GLServiceFactory; the interface has no member yet.
 */
package kd.fi.gl.business.service.voucher.journal;

import kd.fi.gl.interfaces.service.voucher.journal.IVoucherJournalService;

/**
 * <p>
 * 凭证日记账服务实现
 * </p >
 *
 * @see IVoucherJournalService
 */
public class VoucherJournalServiceImpl implements IVoucherJournalService {
}
