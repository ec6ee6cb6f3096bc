/*
 * Lifecycle states of an indicator task: expired, initialised, executing, finished.
 */
package kd.fi.gl.schedule.indicat.model;

public enum IndicatorTaskStatus {
	/** 已过期 */
	expire,

	/** 初始化 */
    init,

	/** 执行中 */
	executing,

	/** 任务完成 */
	finish
}
