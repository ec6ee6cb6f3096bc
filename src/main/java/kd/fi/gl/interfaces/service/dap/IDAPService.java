/*
 * Declares the lookups of the links between bills and the vouchers generated from them, as kept by
 * the platform's accounting-integration (DAP) service.
 */
package kd.fi.gl.interfaces.service.dap;

import java.util.Set;

import kd.bos.ext.fi.ai.v2.fah.dto.BillToVchRelationDto;

/**
 * <p>
 * 会计平台（DAP）服务
 * </p >
 */
public interface IDAPService {

    /**
     * 按凭证id查询单据与凭证的关联关系
     *
     * @param voucherIds 凭证id
     * @return 关联关系
     */
    BillToVchRelationDto getBillToVchRelationDtoByVchIDSet(Set<Long> voucherIds);

    /**
     * 按单据类型和单据id查询单据与凭证的关联关系
     *
     * @param billType 单据类型（实体编码），为空时不限
     * @param billIds  单据id
     * @return 关联关系
     */
    BillToVchRelationDto getBillToVchReDtoByBillTypeAndIds(String billType, Set<Long> billIds);
}
