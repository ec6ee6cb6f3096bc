/*
 * Holds the field names of the voucher synchronization mapping table as string constants, so every
 * query or save against that table uses the same column spelling.
 */
package kd.fi.gl.constant.voucher;

/**
 * @Description: 凭证联动映射表
 */

public class VoucherSynRelation {

    public static final String ID = "id";

    public static final String TARGET_VOUCHER_ID = "targetvoucherid";

    public static final String SOURCE_TENANT = "sourcetenant";

    public static final String TARGET_TENANT = "targettenant";

    public static final String ORG = "org";

    public static final String PERIOD = "period";

    public static final String CREATE_TIME = "createtime";
}
