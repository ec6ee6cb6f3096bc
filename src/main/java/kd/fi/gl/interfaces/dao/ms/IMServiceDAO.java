/*
 * Data access of IMService, registered in GLServiceFactory. No caller in the module uses a member of it yet.
 */
package kd.fi.gl.interfaces.dao.ms;

/**
 * <p>
 * M服务数据访问
 * </p >
 */
public interface IMServiceDAO {
}
