package kd.fi.gl.finalprocessing.amort.amortstyle;

import kd.fi.gl.finalprocess.info.AmountInfo;

/**
 * 按摊销方式取摊销方案的金额
 */
public interface IAmortInfoGetter {

    /**
     * 本期摊销金额
     */
    AmountInfo calAmountForNow();

    /**
     * 摊销总金额
     */
    AmountInfo calAmountForTotal();

    /**
     * 当前期间是否为最后一期
     */
    boolean isLastPeriod();
}
