/*
 * Holds the general-ledger error codes; SYS_ERR puts its single argument straight into the
 * message.
 */
package kd.fi.gl.exception;

import kd.bos.exception.ErrorCode;

/**
 * 总账错误码
 */
public class GLErrorCode {

    /**
     * 系统错误，消息为所带参数（通常是原异常）
     */
    public static final ErrorCode SYS_ERR = new ErrorCode("gl.sysError", "%s");

    private GLErrorCode() {
    }
}
