/*
 * Holds the general ledger application ID and permission item IDs as string constants in a plain
 * class, not an enum. GL_APPID is the application ID that GLBillParamEnum passes to BillParamUtil.
 */
package kd.fi.gl.enums;

public class PermItemEnum {
    public static final String GL_APPID = "83bfebc8000017ac";

    public static final String VIEW = "47150e89000000ac";

    public static final String ADDNEW = "47156aff000000ac";

    public static final String EDIT = "4715a0df000000ac";

    /**
     * Some IDs here use a different length and character set from the hex-style ones, so code that
     * validates these IDs must not assume a single format.
     */
    public static final String ADJUST = "0A3J+YT5CUD4";

    public static final String DELETE = "4715e1f1000000ac";

    public static final String DISABLE = "47160c2b000000ac";

    public static final String AUDIT = "47162f66000000ac";

    public static final String ANTIAUDIT = "47165e8e000000ac";

    public static final String ANTIDISABLE = "4730fc5d000000ac";

    public static final String EXPORTEXCEL = "0YH1MN9OTQ4J";

    public static final String PRESET = "0YH1QK63ECUV";

    public static final String PRINT = "4730fc9e000000ac";

    public static final String ASSIGN = "80513208000000ac";

    public static final String ASSIGNQUERY = "16G+KEKP9Z59";

    public static final String EXPORT = "4730fc9f000004ae";

    /*************总账特有enum*****************/

    public static final String GL_EXPORT = "0YH1MN9OTQ4J";
}
