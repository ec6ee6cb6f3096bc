package kd.fi.gl.enums;

/**
 * 先进先出余额推算（账龄）的计算场景；其他场景（如报表查询）不设场景
 */
public enum FiFoSimulateCalScene {

    /**
     * 生成余额日志
     */
    BALANCE_LOG,

    /**
     * 重算
     */
    RE_CALCULATE
}
