/* Replacement of the base-data module's org service: whether an org is a leaf of an org view. Implemented by ExtOrgServiceImpl. */
package kd.fi.bd.interfaces.service;

public interface IExtOrgService {

    /** Whether the org has no child in the view (bos_org_structure); an org not in the view, or no view, counts as a leaf. */
    boolean isLeafOrg(Long orgId, Long viewId);
}
