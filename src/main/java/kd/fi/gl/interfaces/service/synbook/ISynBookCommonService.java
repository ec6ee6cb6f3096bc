/*
 * Common operations of synchronised books, registered in GLServiceFactory. No caller in the module uses a member of it yet.
 */
package kd.fi.gl.interfaces.service.synbook;

/**
 * <p>
 * 同步账簿公共服务
 * </p >
 */
public interface ISynBookCommonService {
}
