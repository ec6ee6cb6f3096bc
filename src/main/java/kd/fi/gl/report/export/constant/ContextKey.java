/*
 * Holds the string keys under which report-export steps put shared values into a context or into a
 * query parameter's custom-parameter map, and read them back. The constants carry no behaviour, so
 * a value is only found when the writer and the reader use the same text.
 */
package kd.fi.gl.report.export.constant;

/**
 * 用于在context里设置参数的key
 */
public class ContextKey {

    public static final String ROW_META = "rowMeta";
    public static final String FILTER_INFO = "filterInfo";
    /**
     * The converters read this entry with the literal "flexFieldNames" rather than this constant,
     * so changing the text here splits the two.
     */
    public static final String FLEX_FIELD_NAMES="flexFieldNames";
    public static final String FLEX_FIELD_MAP="flexFieldMap";
    public static final String FLEX_FIELD_VALUE_TYPE = "flexFieldValueType";
    public static final String ACCOUNT_NAME_FIELD = "accountNameField";

    /**
     * The converters read the period map by the literal "periodMap", so this text must stay
     * identical to that lookup.
     */
    public static final String PERIOD_MAP="periodMap";

    public static final String COLINDEX_MAP = "colIndexMap";
    public static final String ORG_ACCOUNTDC_MAP = "orgAccountdcMap";
    public static final String ORGNAME_MAP="orgnameMap";

    public static final String ORG_CURLOCAL_MAP="orgCurLocalMap";
    public static final String ORG_BOOKSTARTPERIOD_MAP="orgBookStartPeriodMap";

    /**
     * The value read under this key is a Tuple of two maps keyed by voucher type id. item1 gives
     * the prefix joined to the voucher number, and item2 gives the type number.
     */
    public static final String VOUCHERTYPE_MAP="vouchertypeMap";

    public static final String DOWNLOAD_URL = "downloadUrl";

    public static final String TOTAL_COUNT = "totalCount";

    public static final String TOTAL_SUBTOTAL = "totalSubtotal";

    //统一的参数处理
    public static final String QPARAM="qParam";
    public static final String NAME_CTRL_DATE = "nameCtrlDate";

    public static final String COM_ASSIST_COUNT = "comAssistCount";

    // 序时账增加的字段
    public static final String CUS_VOUCHER_FIELDS = "cusVoucherFields";

    public static final String FINAL_DATASET_BATCH = "finalDataSetBatch";

    public static final String FINAL_FIELDS = "finalFields";

    /**
     * This entry is unboxed to a primitive boolean, so it must be present whenever
     * AuxVoucherConverter runs.
     */
    public static final String BIND_DESCASSGRP = "bindDescAssgrp";

    public static final String COM_ASSIST_KEYS = "comAssistKeys";

    public static final String BAL_COM_ASSIST="balComAssist";

    public static final String ASSIST_FILTER_ENTRIES="assistFilterEntries";

    public static final String BEGIN_VOUCHER_DESC="beginVoucherDesc";

    // 期间凭证描述
    public static final String PERIOD_VOUCHER_DESC="periodVoucherDesc";

    // 年度凭证描述
    public static final String YEAR_VOUCHER_DESC="yearVoucherDesc";


    public static final String BEGINLIST = "beginList";

    // 最终的查询参数
    public static final String REPORT_QUERY_PARAM = "reportQueryParam";

}
