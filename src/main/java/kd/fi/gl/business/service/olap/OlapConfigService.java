/*
 * Switches of the OLAP balance services, read from the general ledger's application parameters
 * (BillParamUtil) with their defaults.
 */
package kd.fi.gl.business.service.olap;

import kd.fi.bd.util.BillParamUtil;

/**
 * <p>
 * Olap配置项
 * </p >
 */
public enum OlapConfigService {
    /**
     * 是否打印同步及查询的余额数据
     */
    LOG_SYNC_DATA("fi.gl.olap.log.syncdata", false);

    private static final String GL_APP_ID = "83bfebc8000017ac";

    private final String key;

    private final boolean defaultValue;

    OlapConfigService(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean getBoolean() {
        return BillParamUtil.getBooleanValue(GL_APP_ID, key, defaultValue);
    }
}
