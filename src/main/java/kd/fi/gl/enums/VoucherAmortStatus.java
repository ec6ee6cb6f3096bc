/*
 * Pairs each amortization scheme status with the field it is stored in and the value that marks
 * it.
 */
package kd.fi.gl.enums;

import kd.fi.gl.finalprocess.constant.VoucherAmortConstant;

/**
 * 凭证摊销方案（gl_voucheramortacheme）的状态字段及取值
 */
public enum VoucherAmortStatus {

    /**
     * 已启用
     */
    ENABLE("enable", "1"),

    /**
     * 摊销完成
     */
    FINISH(VoucherAmortConstant.AMORT_STATUS, VoucherAmortConstant.AMORT_STATUS_END);

    private final String field;

    private final String value;

    /**
     * Field and value travel together, so a query condition can be built from one constant without
     * knowing which column holds that status.
     */
    VoucherAmortStatus(String field, String value) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }
}
