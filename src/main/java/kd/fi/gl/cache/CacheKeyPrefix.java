package kd.fi.gl.cache;

/**
 * 本地缓存键的前缀，区分缓存的内容
 */
public enum CacheKeyPrefix {

    /**
     * 核算体系主账簿相关（账簿类型、组织账簿）
     */
    ACCSYS_MAINVIEWORGBOOKTYPE,

    /**
     * 核算表对应的辅助核算表
     */
    COMMON_ASSIST_CACHE,

    /**
     * 核算维度字段 → 核算维度属性
     */
    ASSGRP_FLEXFIELD_PROPERTY,

    /**
     * 核算维度字段 → 是否为含 masterid 的基础资料
     */
    IS_BASEDATA_AND_MASTERID_PROPERTY,

    /**
     * 预设现金流量项目（是否有预设；组织、科目表的预设结果）
     */
    GL_CashFlowPS
}
