/*
 * Holds the field keys of the gl_govdiffrecord entity. The header keys describe the voucher entry
 * that a difference record comes from, and the E_ keys name the entryentity rows that hold each
 * difference line. getBillProps gathers the header keys into one array for callers that need the
 * whole header list.
 */
package kd.fi.gl.govt.constant;

/**
 * The class has only static constants and one static method, so nothing here needs an instance.
 */
public class DiffDeal {
    /**实体名称**/
    public static final String ENTITYNAME = "gl_govdiffrecord";
    //主表
    /**核算主体**/
    public static final String ORG = "org";
    /**账簿类型**/
    public static final String BOOKTYPE = "booktype";
    /**账簿日期**/
    public static final String BOOKEDDATE = "bookeddate";
    /**单据状态**/
    public static final String BILLSTATUS = "billstatus";
    /**差异处理类型**/
    public static final String DIFFSTATUS = "diffstatus";
    /**凭证类型**/
    public static final String VOUCHERTYPE = "vouchertype";
    /**凭证号**/
    public static final String BILLNO = "billno";
    /**所属期间**/
    public static final String PERIOD = "period";
    /**凭证**/
    public static final String VOUCHER = "voucher";
    /**分录id**/
    public static final String VCHENTRY = "vchentry";
    /**行号**/
    public static final String VESEQ = "veseq";
    /**预算科目**/
    public static final String ACCOUNT = "account";
    /**记账方向**/
    public static final String ENTRYDC = "entrydc";
    /**原币**/
    public static final String CURRENCY = "currency";
    /**本位币**/
    public static final String LOCALCUR = "localcur";
    /**原币金额**/
    public static final String AMOUNT = "amount";
    /**本位币金额**/
    public static final String LOCAMOUNT = "locamount";
    /**创建人**/
    public static final String CREATOR = "creator";
    //分录
    /**差异分录**/
    public static final String E_K = "entryentity";
    /**差异核算项**/
    public static final String E_CACCOUNT = "caccount";
    /**差异核算币**/
    public static final String E_CCURRENCY = "ccurrency";
    /**差异原币**/
    public static final String E_CAMOUNT = "camount";
    /**差异本位币**/
    public static final String E_CLOCAMOUNT = "clocamount";
    /**差异项目**/
    public static final String E_DIFFITEM = "diffitem";
    /**差异金额**/
    public static final String E_DIFFAMOUNT = "diffamount";
    /**核算凭证分录id**/
    public static final String E_CVCHENTRY ="cvchentry";
    
    /**
     * Returns the header keys in declaration order, leaving out CREATOR and every entry-row key. A
     * new array is built on each call, so a caller may change it without affecting other callers.
     */
    public static String[] getBillProps() {
        return new String[] {ORG,BOOKTYPE,BOOKEDDATE,BILLSTATUS,DIFFSTATUS,VOUCHERTYPE,BILLNO,PERIOD,VOUCHER,VCHENTRY,VESEQ,ACCOUNT,ENTRYDC,CURRENCY,LOCALCUR,AMOUNT,LOCAMOUNT};
    }
    
}
