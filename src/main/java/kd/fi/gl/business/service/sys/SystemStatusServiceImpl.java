/*
 * Reads the general ledger's first recorded version from the gl system-status row with id 1, and
 * returns Version.LATEST when that row is absent.
 */
package kd.fi.gl.business.service.sys;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.gl.interfaces.service.sys.ISystemStatusService;

/**
 * <p>
 * 系统状态服务实现
 * </p >
 *
 * @see ISystemStatusService
 */
public class SystemStatusServiceImpl implements ISystemStatusService {

    @Override
    public Version getFirstVersion() {
        return DB.query(DBRoute.of("gl"), "select fvalue from t_gl_sysstatus where fid = 1", rs -> rs.next() ?
                Version.getVersion(rs.getString("fvalue")) : Version.LATEST);
    }
}
