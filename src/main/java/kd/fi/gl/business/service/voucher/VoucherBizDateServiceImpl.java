/*
 * Implementation of IVoucherBizDateService registered in GLServiceFactory: an entry has a business date
 * of its own when the voucher entries carry one (ebizdate).
 */
package kd.fi.gl.business.service.voucher;

import kd.bos.entity.EntityMetadataCache;
import kd.fi.gl.interfaces.service.voucher.IVoucherBizDateService;

/**
 * <p>
 * 凭证业务日期服务实现
 * </p >
 *
 * @see IVoucherBizDateService
 */
public class VoucherBizDateServiceImpl implements IVoucherBizDateService {

    @Override
    public boolean isEntryBizDateEnabled() {
        return EntityMetadataCache.getDataEntityType("gl_voucher").getProperty("entries").getItemType()
            .getProperty("ebizdate") != null;
    }
}
