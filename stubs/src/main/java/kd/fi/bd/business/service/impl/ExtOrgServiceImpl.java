/* Replacement of the base-data module's org service over the org tree bos_org_structure. */
package kd.fi.bd.business.service.impl;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.interfaces.service.IExtOrgService;

public class ExtOrgServiceImpl implements IExtOrgService {

    @Override
    public boolean isLeafOrg(Long orgId, Long viewId) {
        return viewId == null || !QueryServiceHelper.exists("bos_org_structure",
                new QFilter[]{new QFilter("view", "=", viewId), new QFilter("parent", "=", orgId)});
    }
}
