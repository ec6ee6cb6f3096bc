/* Stand-in for the platform's permission service contract (got through kd.bos.service.ServiceFactory). */
package kd.bos.permission.api;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface PermissionService {

    /** The data rule of the user on the entity for the permission item, or null when there is none. */
    QFilter getDataRuleWithoutDim(long userId, String appId, String entityNum, String permItemId, List<Long> orgIds);
}
