package kd.fi.gl.enums;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 辅助核算-余额-批量查询类型
 */
@SdkDeprecated
public enum AssistBalBatchQueryType {

    /**
     * 按汇率类型查询
     */
    @SdkDeprecated
    GROUP,

    /**
     * 按汇率类型查询（集团化查询对应的子组织账本）
     */
    AUX_EXPORT_GROUP,

    /**
     * 按会计主体查询
     */
    @SdkDeprecated
    ORG,
}
