/*
 * Reads the current user from the current request context.
 */
package kd.fi.gl.util;

import kd.bos.context.RequestContext;

/**
 * 当前请求上下文
 */
public class ContextUtil {

    private ContextUtil() {
    }

    /**
     * 当前用户 ID
     */
    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
