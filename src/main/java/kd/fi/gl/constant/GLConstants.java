/*
 * Shared general-ledger constants: one database route built once from the "gl" key, plus flag
 * strings and numeric settings.
 */
package kd.fi.gl.constant;

import kd.bos.db.DBRoute;

/**
 * 
 * @desc 总账常用常量
 */

public class GLConstants {
	//总账路由
	public static final DBRoute GL_DBRoute = DBRoute.of("gl");

	/**
	 * Flag values such as this one and TRUE_INT are kept as text, so comparisons must use equals
	 * on strings, not boolean logic.
	 */
	public static final String BOOL_TRUE = "true";

	public static final String ADJUST_PERIOD_KEY = "T";

	public static final String DAP_FIRST_OPERATION = "isFirstOperation";

	public static final int RATIO_SCALE = 15;// 比率精度

	public static final Long TYPE_PERIOD_L = Long.valueOf(100000000L);

	public static final int GL_FLEX_ID = 2;

	public static final String TRUE_INT = "1";

    // dap pk前缀
    public static final String DAP_TX_PREFIX = "dap_";

	public static final String NET_INCREASE_IMBALANCE = "netIncreaseImbalance";


}
