/*
 * A singleton reached through the static instance field; it carries no state.
 */
package kd.fi.gl.util;

/**
 * 总账应用信息
 */
public class GLApp {

    public static final GLApp instance = new GLApp();

    private GLApp() {
    }

    /**
     * 公共多语言资源所在模块
     */
    public String commonModule() {
        return "fi-gl-common";
    }
}
