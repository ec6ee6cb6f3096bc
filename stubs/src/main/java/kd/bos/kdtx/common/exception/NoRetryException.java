/* Stand-in for the platform's distributed-transaction exception that tells the framework not to retry a failed branch (here no branch is retried anyway; the session stand-in records it as failed). */
package kd.bos.kdtx.common.exception;

public class NoRetryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NoRetryException(String message, Throwable cause) {
        super(message, cause);
    }
}
