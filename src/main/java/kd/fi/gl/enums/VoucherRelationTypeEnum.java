/*
 * Pairs each voucher relation source type with its stored code and the entity of its source bill.
 * getTypeByValue turns a stored code back into its type.
 */
package kd.fi.gl.enums;

/**
 * 凭证关系的来源类型：gl_voucherrelation.type 的取值及其来源单据实体
 */
public enum VoucherRelationTypeEnum {

    /**
     * 凭证摊销
     */
    VOUCHER_AMORTIZATION("1", "gl_voucheramortacheme"),

    /**
     * 自动转账
     */
    AUTO_TRANS("2", "gl_autotrans"),

    /**
     * 期末调汇
     */
    ADJUST_EXCHANGE("3", "gl_adjustexchangerate");

    private final String value;

    private final String entityId;

    VoucherRelationTypeEnum(String value, String entityId) {
        this.value = value;
        this.entityId = entityId;
    }

    public String getValue() {
        return value;
    }

    public String getEntityId() {
        return entityId;
    }

    /**
     * 按存储值取来源类型，未知的值返回 null
     */
    public static VoucherRelationTypeEnum getTypeByValue(String value) {
        // Linear scan using equals on the constant's code. A null or unknown code matches nothing
        // and yields null, so callers must check the result before calling getEntityId.
        for (VoucherRelationTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
