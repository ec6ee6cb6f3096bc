/*
 * Holds the field keys for opening cash-flow balances, combining inherited GLField and ICashFlow
 * keys with its own.
 */
package kd.fi.gl.constant;

/** 
 * desc: 期初余额-现金流量 数据字段
 */
public class InitCashFlow extends GLField implements ICashFlow{
    public static final String ENTITY = EntityName.GL_INITCASHFLOW;
    public static final String TABDELETE = "tabdelete";
    
 /*------------------------------------相关字段------------------------------------*/
    
    /** 本币币别 */
    public static final String CURRENCY_LOCAL ="currency";
    
    public static final String ORI_CUR_ENABLED = "oricurenabled";
    
    /**
     * This redeclares the ICashFlow key with the same text, which hides the inherited field. Both
     * still resolve to yearamountfor, and YEAR_AMOUNT_LOC likewise resolves to yearamount.
     */
    public static final String YEAR_AMOUNT_FOR = "yearamountfor";
    
    public static final String YEAR_AMOUNT_LOC = "yearamount";
    /** 原币币别*/
    public static final String CURRENCYID = "currencyid";
    /** 现金流量项目ID*/
    public static final String CFITEM_MASTERID = "cfitem.masterid";
    
}
