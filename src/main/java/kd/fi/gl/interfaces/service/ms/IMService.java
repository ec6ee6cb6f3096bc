/*
 * The module's IMService, registered in GLServiceFactory. No caller in the module uses a member of it yet.
 */
package kd.fi.gl.interfaces.service.ms;

/**
 * <p>
 * M服务
 * </p >
 */
public interface IMService {
}
