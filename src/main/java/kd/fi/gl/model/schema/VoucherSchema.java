/*
 * Holds one shared set of gl_voucher property paths; the private constructor leaves instance as
 * the only object, so callers read its fields directly.
 */
package kd.fi.gl.model.schema;

import kd.fi.bd.model.schema.property.Prop;

/**
 * 凭证（gl_voucher）的属性路径：组织、期间在单头，币别、计量单位在分录
 */
public class VoucherSchema {

    public static final VoucherSchema instance = new VoucherSchema();

    public final Prop org = new Prop("org");

    public final Prop period = new Prop("period");

    public final Prop currency = new Prop("entries", "currency");

    public final Prop unit = new Prop("entries", "measureunit");

    private VoucherSchema() {
    }
}
