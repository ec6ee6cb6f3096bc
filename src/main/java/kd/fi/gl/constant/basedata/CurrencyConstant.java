/*
 * Maps each currency field constant to the stored property name it reads, exposed as key.
 */
package kd.fi.gl.constant.basedata;

/**
 * 币别（bd_currency）的字段
 */
public enum CurrencyConstant {

    /**
     * 金额精度
     */
    Entity_AMT_Scale("amtprecision");

    public final String key;

    CurrencyConstant(String key) {
        this.key = key;
    }
}
