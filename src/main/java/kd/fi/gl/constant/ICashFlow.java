/*
 * An interface that holds only cash-flow field keys, which implementing classes such as
 * InitCashFlow inherit.
 */
package kd.fi.gl.constant;

public interface ICashFlow {
    /** 现金流量项目 */
    String CFITEM = "cfitem";
    /** 本年累计(本币) */
    String YEAR_AMOUNT_LOC = "yearamount";
    /** 本年累计(原币) */
    String YEAR_AMOUNT_FOR = "yearamountfor";
    /** 最近修改时间 */
    String MODIFY_TIME = "modifytime";
    /** 原币币别  */
    String ORI_CURRENCY = "oricurrency";
}
