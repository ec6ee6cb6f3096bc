/*
 * Wraps any Throwable as an unchecked exception, keeping it as the cause.
 */
package kd.fi.gl.exception;

/**
 * 总账内部异常：把受检异常包装成运行时异常抛出
 */
public class BOSException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BOSException(Throwable cause) {
        super(cause);
    }
}
