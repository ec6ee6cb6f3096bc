package kd.fi.gl.finalprocessing.amort.amortstyle;

/**
 * 平均摊销：每期摊销方案的每期摊销金额，最后一期摊销余下的金额（见 AbstractAmortInfoGetter）
 */
public class AverageStyleInfoGetter extends AbstractAmortInfoGetter {
}
