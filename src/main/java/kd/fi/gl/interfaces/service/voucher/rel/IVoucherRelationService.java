/*
 * Declares lookups that link vouchers to business bills in both directions: the bills behind a
 * voucher, the vouchers generated from bills, and source or target bills through BOTP links.
 * Results are maps keyed by entity number that hold sets of ids. Two flags tell callers whether
 * joining related bills needs authorization and whether a given entity has that join disabled.
 */
package kd.fi.gl.interfaces.service.voucher.rel;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * 凭证关联单据服务
 */
public interface IVoucherRelationService {

    boolean isJoinRelatedBillAuthRequired();

    /**
     * 判断指定单据是否禁用了关联单据
     */
    boolean isJoinQueryDisabledForEntity(String entityNumber);

    /**
     * 根据凭证id查询对应的影响单据信息
     *
     * @param voucherId 凭证id
     * @return {<源单据entity number> : <源单据id列表>}
     */
    Map<String, Set<Long>> findDAPRelatedBills(Long voucherId);

    /**
     * 根据源单据id查询对应得生成凭证<单据的id,凭证的id>
     *
     * @param billId 源单据id
     * @return {<源单据entity number> : (<源单据id> , <凭证id>)}
     */
    Map<String, Map<Long, Set<Long>>> findDAPRelatedVouchers(Collection<Long> billId);

    /**
     * 根据目标单据类型和ID，获取源单据类型和ID
     *
     * @param targetBillKeys 目标单据类型和ID集合
     * @return {<源单据类型> : <源单据ID>}
     */
    Map<String, Set<Long>> findBOTPSourceBills(Map<String, Set<Long>> targetBillKeys);

    /**
     * 根据源单据类型和ID，获取目标单据类型和ID
     *
     * @param sourceBillKeys 源单据类型和ID集合
     * @return {<目标单据类型> : <目标单据ID>}
     */
    Map<String, Set<Long>> findBOTPTargetBills(Map<String, Set<Long>> sourceBillKeys);
}
