/*
 * Replacement of the base-data module's cash-flow item service: the versions of the module's items
 * (gl_cashflowitem) valid at a period's end that orgs may use. Implemented by
 * CashFlowItemServiceImpl.
 */
package kd.fi.bd.interfaces.service;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import kd.fi.bd.business.vo.CashFlowItemVO;

public interface ICashFlowItemService {

    /**
     * The item versions the org may use that carry every given assist type (bd_asstacttype ids) and
     * pass the filter (any when null).
     */
    List<CashFlowItemVO> loadBySpecifiedAssist(Long orgId, long periodId, Set<Long> assistTypeIds,
            Predicate<CashFlowItemVO> filter);

    /** The same for the items any of the orgs may use. */
    List<CashFlowItemVO> loadBySpecifiedAssist(Set<Long> orgIds, long periodId, Set<Long> assistTypeIds,
            Predicate<CashFlowItemVO> filter);

    /** The item versions any of the orgs may use that pass the filter (any when null). */
    List<CashFlowItemVO> loadByOrgs(Set<Long> orgIds, long periodId, Predicate<CashFlowItemVO> filter);
}
