/* Stand-in for the platform's distributed-transaction error codes: the one a nested session begin raises. */
package kd.bos.kdtx.common.exception;

import kd.bos.exception.ErrorCode;

public enum DtxErrorCodeConstants {

    NEST_DTX_ERROR("kdtx.nest", "a distributed transaction is already open in this transaction");

    private final ErrorCode errorCode;

    DtxErrorCodeConstants(String code, String message) {
        this.errorCode = new ErrorCode(code, message);
    }

    /** The code text, as a raised exception's ErrorCode.getCode() gives it. */
    public String getErrorCode() {
        return errorCode.getCode();
    }

    public ErrorCode toErrorCode() {
        return errorCode;
    }
}
