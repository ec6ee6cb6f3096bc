package kd.fi.gl.constant;

/**
 * 业务启用标志
 */
public class RWFlag {
    /* 会计科目管理 */
    public static final String ACCT_RW_FLAG = "fi.gl.acct.basedata";
    /* 资产负债表 */
    public static final String BS_RW_FLAG = "kd.fi.gl.balancesheet";
    /* 利润表 */
    public static final String INCOME_RW_FLAG = "kd.fi.gl.income";
    /* 会计主页-税务 */
    public static final String TAX_RW_FLAG = "kd.fi.gl.taxshow";
    /* 总账财务指标 */
    public static final String FINMAININDEX_RW_FLAG = "kd.fi.gl.finmainindex";
    /* 会计主页-总账 */
    public static final String GLHOME_RW_FLAG = "kd.fi.gl.glhome";
}
