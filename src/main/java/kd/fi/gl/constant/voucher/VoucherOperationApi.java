/*
 * Pairs each voucher form operation key with the API path that serves it. Each constant's pair is
 * set once in the constructor and read only through the two getters, so code that maps an
 * operation to its endpoint always gets the same values.
 */
package kd.fi.gl.constant.voucher;

/**
 * @description 凭证表单页面操作插件提供功能接口
 */
public enum VoucherOperationApi {

    /**
     * 禁用myapi接口
     */
    DISABLE("disable", "/v2/gl/voucher/disable"),

    /**
     * 启用myapi接口
     */
    ENABLE("enable", "/v2/gl/voucher/enable"),

    /**
     * 标记错误myapi接口
     */
    MARK_ERROR("markError", "/v2/gl/voucher/markError"),

    /**
     * 取消标记错误myapi接口
     */
    CANCEL_MARK_ERROR("cancelMarkError", "/v2/gl/voucher/cancelMarkError"),

    /**
     * 删除核算myapi接口
     */
    DELETE("delete", "/v2/gl/voucher/delete"),

    /**
     * 联动zt节点状态myapi接口
     */
    SYN_STATUS("synStatus", "/v2/gl/voucher/synStatus");

    /**
     * 对应的操作标识
     */
    private String operationKey;

    /**
     * 默认接口名
     */
    private String apiUrl;


    /**
     * Only this constructor assigns the two fields, and no setter exists, so each constant keeps
     * the pair declared above.
     */
    VoucherOperationApi(String operationKey, String apiUrl) {
        this.operationKey = operationKey;
        this.apiUrl = apiUrl;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public String getApiUrl() {
        return apiUrl;
    }
}
