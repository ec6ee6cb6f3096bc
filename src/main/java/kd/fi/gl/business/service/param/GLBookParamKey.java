/*
 * Holds the string keys under which book parameters are stored.
 */
package kd.fi.gl.business.service.param;

public class GLBookParamKey {
	/**
	 * 账簿期间重算控制
	 */
	public static final String GL_BOOK_RECALCULATE_PERIOD = "fi.gl.balance.recalculate.lock.period";

}
