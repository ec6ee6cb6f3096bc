package kd.fi.gl.constant;

/**
 * 财务处理相关常量
 */
public class FPConstant {
    // 期间选择方式：启用
    public static final String GENVCH_OPTION_OPENEDPERIOD = "openedperiod";
    // 期间选择方式：指定期间
    public static final String GENVCH_OPTION_DESIGNPERIOD = "designperiod";
    // 期间组合方式，按分录合并凭证
    public static final String GENVCH_OPTION_MERGEENTRY = "MergeVoucherEntries";
}
