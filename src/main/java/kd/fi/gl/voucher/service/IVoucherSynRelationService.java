/*
 * Declares the service for cross-tenant voucher synchronization relations. It reads, saves and
 * deletes the records that tie a synchronized target voucher to its source voucher, and opens the
 * related voucher in another tenant's web client.
 */
package kd.fi.gl.voucher.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.fi.gl.voucher.vo.VoucherSynRelationEntity;

public interface IVoucherSynRelationService {

    List<VoucherSynRelationEntity> getVoucherSynRelationEntityById(Collection<Long> voucherId);

    void saveVoucherSynRelation(Map<Long, Long> targetVchIdToSourceVchIdMap, Collection<DynamicObject> targetVchDyns);

    void deleteVoucherSynRelation(Collection<Long> targetVchId);

    void linkVoucher(IFormView view, Collection<Long> voucherId, boolean upLink);

}
