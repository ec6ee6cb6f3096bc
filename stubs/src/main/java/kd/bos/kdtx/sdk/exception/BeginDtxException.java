/* Stand-in for the platform's failure to begin a distributed-transaction session, with its error code. */
package kd.bos.kdtx.sdk.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class BeginDtxException extends KDException {

    private static final long serialVersionUID = 1L;

    public BeginDtxException(ErrorCode errorCode) {
        super(errorCode);
    }
}
