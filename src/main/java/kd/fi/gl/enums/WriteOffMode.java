package kd.fi.gl.enums;

/**
 * 往来核销方式；声明的先后即多个方案一起执行时的核销顺序
 */
public enum WriteOffMode {

    /**
     * 凭证抵销：冲销凭证（gl_reverserelation 的目标凭证）与其原凭证的往来记录互相核销
     */
    VOUCHER_AGAINST,

    /**
     * 金额相等：同一核算维度下金额相等、方向相反的往来记录两两核销
     */
    AMOUNT_EQUAL,

    /**
     * 余额（先进先出）：同一核算维度下按业务日期先后逐条核销，可部分核销
     */
    BALANCE
}
