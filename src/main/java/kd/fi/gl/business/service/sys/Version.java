/*
 * The version with which the general ledger was first initialised, as recorded in
 * t_gl_sysstatus.fvalue. A system first initialised with the current version records LATEST; any
 * other recorded value is an earlier version.
 */
package kd.fi.gl.business.service.sys;

/**
 * <p>
 * 总账初始化版本
 * </p >
 */
public enum Version {
    /**
     * 早于当前版本
     */
    EARLIER,
    /**
     * 当前版本
     */
    LATEST;

    /**
     * 根据记录的版本值获取版本
     *
     * @param value t_gl_sysstatus.fvalue
     * @return LATEST when the value names it (case and blanks ignored), otherwise EARLIER
     */
    public static Version getVersion(String value) {
        return value != null && LATEST.name().equalsIgnoreCase(value.trim()) ? LATEST : EARLIER;
    }
}
