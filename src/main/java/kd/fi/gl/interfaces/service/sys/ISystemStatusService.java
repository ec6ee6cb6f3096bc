/*
 * Declares a lookup of the Version recorded for the current mainline initialization.
 */
package kd.fi.gl.interfaces.service.sys;

import kd.fi.gl.business.service.sys.Version;

public interface ISystemStatusService {
    /**
     * 获取当前主干初始化版本
     *
     * @return
     */
    Version getFirstVersion();
}
