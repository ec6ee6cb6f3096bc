/*
 * Lists general ledger bill parameters, each a key plus a typed default. The three getters read
 * the current value through BillParamUtil under PermItemEnum.GL_APPID and pass the default along.
 * Every read logs the constant name and the result. A caller must use the getter that matches the
 * constant's default type, because the default is cast before BillParamUtil is called.
 */
package kd.fi.gl.enums;

import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.fi.bd.logger.ExtLogFactory;
import kd.fi.bd.util.BillParamUtil;

/**
 * @description: 总账单据参数枚举
 */
public enum GLBillParamEnum {
    /**
     * 凭证提交校验是否允许空分录提交
     */
    EMPTY_ENTRY_SUBMITTABLE("fi.gl.voucher.submit.validate.emptyEntrySubmittable", Boolean.FALSE),
    OPEN_PERIOD("fi.gl.closeperiod.anticlose.openperiod.enable",Boolean.FALSE),
    /**
     * The Integer defaults (this one and the batch and cache sizes) must be read with
     * getIntegerValue. The Boolean ones must be read with getBooleanValue.
     */
    CLOSE_PERIOD_MQ_CONSUME_ORG_SIZE("fi.gl.closeperiod.mq.consume.org.size",4),
    VOUCHER_MULTI_ORG_QUERY_ENABLE("fi.gl.voucher.query.multiorg.enhance.enable",Boolean.FALSE),
    VOUCHER_MULTI_ORG_QUERY_BATCH_SIZE("fi.gl.voucher.query.multiorg.batch.size",1000),
    VOUCHER_QUERY_COUNT_ENHANCE_ENABLE("fi.gl.voucher.query.countrange.enhance.enable",Boolean.FALSE),
    VOUCHER_QUERY_WITHOUT_ENTRY_ORDER_ENABLE("fi.gl.voucher.query.withoutEntryOrder.enable",Boolean.TRUE),
    VOUCHER_COPY_LIMIT_ENABLE("fi.gl.voucher.copy.limit.enable",Boolean.TRUE),
    VOUCHER_SYNC_CFAMT_MATCH_ENTRY("fi.gl.voucher.sync.cfamt.matchentry",Boolean.FALSE),
    VOUCHER_FLEX_PRINTLN("fi.gl.voucher.print.flex.println",Boolean.FALSE),
    CASHFLOW_ITEM_FORCE_CLEAR_CACHE_ENABLE("fi.gl.cashflow.item.force.clearCache.enable", Boolean.FALSE),
    VOUCHER_FLEX_VALUE_CACHE_SIZE("fi.gl.voucher.validate.flexValueCache.size",1000000),
    VOUCHER_FLEX_VALUE_CACHE_ALL("fi.gl.voucher.validate.flexValueCache.cacheAll",Boolean.TRUE),
    VOUCHER_EDIT_REQUEST_LOG_ENABLE("fi.gl.voucher.request.log.enable",Boolean.FALSE),
    VOUCHER_CASHFLOW_SAVEFIX_SKIP("fi.gl.voucher.cashflow.savefix.skip",Boolean.FALSE),
    VOUCHER_LIST_OR_QUERY_ENABLE("fi.gl.voucher.list.orquery.enable",Boolean.FALSE),
    VOCUHER_LOCK_VALIDATOR_ENABLE("fi.gl.voucher.lock.validator.enable",Boolean.TRUE),
    /**
     * An empty list default, so this key is read through getListValue.
     */
    DISABLED_CHECK_EXCLUDED_VALUESOURCES("fi.gl.voucher.flexvalidate.disabledcheck.excluded", Collections.emptyList()),
    ;
    private static final Log LOG = ExtLogFactory.getLog(GLBillParamEnum.class, "gl_bill_param_");
    private final String key;
    /**
     * Declared as Object because the defaults mix Boolean, Integer and List values.
     */
    private final Object defaultValue;

    GLBillParamEnum(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public boolean getBooleanValue() {
        // The cast fails with ClassCastException on a constant whose default is not a Boolean. For
        // example, CLOSE_PERIOD_MQ_CONSUME_ORG_SIZE.getBooleanValue() throws before any lookup.
        boolean value = BillParamUtil.getBooleanValue(PermItemEnum.GL_APPID, getKey(), (Boolean) getDefaultValue());
        // Logs on every call, so code that reads a parameter inside a loop writes one log line per
        // read.
        LOG.info("get key: {}, value: {}", name(), value);
        return value;
    }

    public Integer getIntegerValue() {
        // The cast is to Integer, so calling this on a Boolean or List constant throws
        // ClassCastException.
        int value = BillParamUtil.getIntegerValue(PermItemEnum.GL_APPID, getKey(), (Integer) getDefaultValue());
        LOG.info("get key: {}, value: {}", name(), value);
        return value;
    }

    public List<String> getListValue() {
        // Raw List cast: the element type of the default is not checked at run time.
        List<String> value = BillParamUtil.getListValue(PermItemEnum.GL_APPID, getKey(), (List)getDefaultValue());
        LOG.info("get key: {}, value: {}", name(), value);
        return value;
    }

}
