/*
 * Pairs each user operation record type with its stored value, taken from the GLTip tip constants.
 */
package kd.fi.gl.constant.voucher;

import kd.fi.gl.constant.GLTip;

/**
 * 用户操作记录类型（gl_user_operation_record.recordtype）：隐藏所有提示、忽略当前提示
 */
public enum RecordType {

    HIDE(GLTip.TIP_HIDE),
    IGNORE(GLTip.TIP_IGNORE);

    private final String value;

    RecordType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
