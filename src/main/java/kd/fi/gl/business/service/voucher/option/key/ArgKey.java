/*
 * Declares each voucher option key with a reader that converts its stored raw value, plus a
 * fallback default. Boolean keys use BooleanReader, which maps null to false and otherwise parses
 * the value's text. Enum-backed keys pass String.valueOf of the raw value to the matching rule or
 * expiry-date enum lookup.
 */
package kd.fi.gl.business.service.voucher.option.key;

import kd.fi.gl.enums.voucher.OriRateReCalRuleEnum;
import kd.fi.gl.enums.voucher.QtyPriceReCalRuleEnum;
import kd.fi.gl.enums.voucher.VoucherExpireDateOption;

/**
 * <p>
 * 参数自定义读取
 * </p>
 *
 */
public enum ArgKey {

    isusesystime(new BooleanReader(false), false),
    isautobalance(new BooleanReader(false), false),
    /**
     * Because String.valueOf is applied first, a null raw value reaches the enum lookup as the
     * text "null".
     */
    qtypricerecalrule(originalValue -> QtyPriceReCalRuleEnum.get(String.valueOf(originalValue)),
            QtyPriceReCalRuleEnum.NO_RE_CAL.getValue()),
    oriraterecalrule(originalValue -> OriRateReCalRuleEnum.get(String.valueOf(originalValue)),
            OriRateReCalRuleEnum.NO_RE_CAL.getValue()),
    autosave(new BooleanReader(false), false),
    ratebybizdate(new BooleanReader(false), false),
    updaterate(new BooleanReader(false), false),
    expiredate(originalValue -> VoucherExpireDateOption.fromValue(String.valueOf(originalValue)),
            VoucherExpireDateOption.FROM_BOOKEDDATE.getValue()),
    isautomovedown(new BooleanReader(false), false),
    autoshowbal(new BooleanReader(false), false),
    ;

    private final ValueReader<?> valueReader;
    /**
     * This default is held apart from the reader, and read never consults it.
     */
    private final Object defaultValue;

    ArgKey(ValueReader<?> valueReader, Object defaultValue) {
        this.valueReader = valueReader;
        this.defaultValue = defaultValue;
    }

    public ValueReader<?> getValueReader() {
        return valueReader;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * Converts one raw stored value into the key's typed form.
     */
    public interface ValueReader<T> {

        T read(Object originalValue);
    }

    private static class BooleanReader implements ValueReader<Boolean> {
        private final Boolean defaultValue;

        private BooleanReader(Boolean defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public Boolean read(Object originalValue) {
            // Null gives the reader's own default, which is false for every key declared here.
            if (originalValue == null) {
                return defaultValue;
            }
            if (originalValue instanceof Boolean) {
                return (Boolean) originalValue;
            }
            // Any text other than "true", ignoring case, gives false; for example "yes" or "1"
            // both read as false.
            return Boolean.parseBoolean(originalValue.toString());
        }
    }

}
