/*
 * Mutable row returned to callers that pairs a main voucher with its counterpart: a code, the org
 * name, the main voucher bill number and its flag, and the counterpart bill number with its own
 * flag.
 */
package kd.fi.gl.voucher.multenant;

/**
 * 返回结果行数据对象
 */
public class ResultVoucherRow {

    private String voucherCtCode;
    /**
     * 组织名称
     */
    private String orgName;
    /**
     * 主凭证编号
     */
    private String mainVoucherBillNo;
    /**
     * Flag for mainVoucherBillNo; ctMainCurSys plays the same part for ctVoucherBillNo. Both are
     * boxed and may be null, so unboxing them in a condition can throw.
     */
    private Boolean isMainCurSys;
    private String ctVoucherBillNo;
    private Boolean ctMainCurSys;

    public ResultVoucherRow(String voucherCtCode, String orgName, String mainVoucherBillNo,
                            Boolean isMainCurSys, String ctVoucherBillNo, Boolean ctMainCurSys) {
        this.voucherCtCode = voucherCtCode;
        this.orgName = orgName;
        this.mainVoucherBillNo = mainVoucherBillNo;
        this.isMainCurSys = isMainCurSys;
        this.ctVoucherBillNo = ctVoucherBillNo;
        this.ctMainCurSys = ctMainCurSys;
    }

    public String getVoucherCtCode() {
        return voucherCtCode;
    }

    public void setVoucherCtCode(String voucherCtCode) {
        this.voucherCtCode = voucherCtCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getMainVoucherBillNo() {
        return mainVoucherBillNo;
    }

    public void setMainVoucherBillNo(String mainVoucherBillNo) {
        this.mainVoucherBillNo = mainVoucherBillNo;
    }

    /**
     * Returns Boolean rather than boolean, so JavaBeans introspection does not see an isX getter
     * as a property accessor.
     */
    public Boolean isMainCurSys() {
        return isMainCurSys;
    }

    /**
     * Writes the field isMainCurSys; the setter name drops the "is".
     */
    public void setMainCurSys(Boolean mainCurSys) {
        isMainCurSys = mainCurSys;
    }

    public String getCtVoucherBillNo() {
        return ctVoucherBillNo;
    }

    public void setCtVoucherBillNo(String ctVoucherBillNo) {
        this.ctVoucherBillNo = ctVoucherBillNo;
    }

    public Boolean isCtMainCurSys() {
        return ctMainCurSys;
    }

    public void setCtMainCurSys(Boolean ctMainCurSys) {
        this.ctMainCurSys = ctMainCurSys;
    }
}
