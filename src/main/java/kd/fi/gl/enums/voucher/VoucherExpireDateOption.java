/*
 * Maps the expiry-date option to the stored name of the field it reads and back.
 */
package kd.fi.gl.enums.voucher;

/**
 * 凭证选项“到期日”（expiredate）：分录到期日的取数来源
 */
public enum VoucherExpireDateOption {

    /**
     * 取凭证的记账日期
     */
    FROM_BOOKEDDATE("bookeddate");

    private final String value;

    VoucherExpireDateOption(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按存储值取来源；没有对应的来源时返回 null
     */
    public static VoucherExpireDateOption fromValue(String value) {
        // Linear scan using equals on the stored value. A null or unknown value returns null
        // instead of throwing, so callers need their own default.
        for (VoucherExpireDateOption option : values()) {
            if (option.value.equals(value)) {
                return option;
            }
        }
        return null;
    }
}
