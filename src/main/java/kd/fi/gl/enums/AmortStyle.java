/*
 * Maps each amortization style to its stored code, and resolves a stored code back to its style.
 */
package kd.fi.gl.enums;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 摊销方案的摊销方式（amortstyle）
 */
public enum AmortStyle {

    /**
     * 平均摊销：每期摊销固定金额，最后一期摊销余下的金额
     */
    AVERAGE("1"),

    /**
     * 自定义摊销：按各期设定的原币金额摊销
     */
    CUSTOME("4");

    private final String value;

    AmortStyle(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Linear scan comparing from the constant's side, so a null code simply matches nothing. An
     * unknown code such as "9" ends in a KDBizException whose localized message carries that code.
     */
    public static AmortStyle getEnumObj(String value) {
        for (AmortStyle style : values()) {
            if (style.value.equals(value)) {
                return style;
            }
        }
        throw new KDBizException(String.format(ResManager.loadKDString("不支持的摊销方式：%s", "AmortStyle_0",
                "fi-gl-common"), value));
    }
}
