/*
 * Defines the string keys for the fields and entry entities of the form whose id is FORM_ID, along
 * with the short string codes that some of those fields hold. The keys are grouped, as the
 * existing comments show, into basic info, policies, target and destination entries, the plan, the
 * detail panel and status. Nothing here computes anything. Code that reads or writes the form
 * looks fields up by these exact texts, so changing a value silently breaks every lookup that uses
 * it.
 */
package kd.fi.gl.finalprocess.constant;

public class VoucherAmortConstant {

    /**
     * 表单固定字段
     */
    public static final String KEY_ENTRY = "entryentity";
    public static final String ORG_ID = "org_id";
    public static final String FORM_ID = "gl_voucheramortacheme";

    /**
     * 基本信息字段
     */
    public static final String ORG = "org";
    public static final String BOOK_TYPE = "accountbooks";
    public static final String TOTAL_AMOUNT = "totalamount";
    public static final String CURRENCY_LOCAL = "currency";
    public static final String CURRENCY_CUSTOM = "ccurrency";

    /**
     * 凭证标签、摘要、折算金额
     */
    public static final String POLICIES_ENTRY = "policies";
    /**
     * Field key inside POLICIES_ENTRY rows. The same text "amount" would name a different field in
     * another entry, so always pair it with its entry.
     */
    public static final String AMOUNT_IN_POLICIES = "amount";

    /**
     * 摊销方案字段
     */
    public static final String TARGET_LOC = "targetlocal";
    public static final String DEST_LOC = "destlocal";
    /**
     * 待摊组成字段
     */
    public static final String TARGET_ENTRY = "targetaccounts";
    /**
     * 摊销对象
     */
    public static final String DEST_ENTRY = "destaccounts";

    /**
     * 自定义摊销策略
     */
    public static final String CUSTOM_ENTRY = "custompolicies";
    public static final String CUSTOM_AMOUNT = "camount";

    /**
     * 待摊组成行信息字段
     */
    public static final String TARGET_ACCOUNT = "targetaccount";
    public static final String TARGET_ORI = "planamount";
    public static final String DEST_ACCOUNT = "destaccount";

    /**
     * 待摊组成核算维度属性
     */
    public static final String ASSGRP_FORMID = "gl_finalprocess_assgrp";

    /**
     * 待摊组成字段
     */
    public static final String TARGET_ROW_ID = "targetrowid";
    public static final String DEST_ROW_ID = "destrowid";
    public static final String TARGET_ASSGRP = "targetassgrp";

    /**
     * 摊销对象字段
     */
    public static final String TARGET_CURRENCY = "targetcurrency";
    public static final String DEST_CURRENCY = "destcurrency";
    public static final String DEST_RATIO = "destratio";
    public static final String DEST_ORI = "destamount";
    public static final String DEST_ASSGRP = "destassgrp";
    public static final String DEST_TYPE = "desttype";

    /**
     * Each constant carries a string code, and getValue returns "1" for RATIO and "2" for AMOUNT.
     * When comparing field contents, use getValue() and not name(), because name() gives "RATIO"
     * or "AMOUNT" instead of the digit.
     */
    public enum DestType {

        RATIO("1"),
        AMOUNT("2");

        /**
         * Set only by the constructor and never changed afterwards, so each constant keeps its
         * code for the life of the program.
         */
        private String value;

        DestType(String type) {
            this.value = type;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * 摊销计划
     */
    public static final String PLAN_PERIOD = "planperiod";
    public static final String AMORTED_PERIOD = "amortperiod";
    public static final String AMORT_STYLE = "amortstyle";
    /**
     * The style codes are strings, so compare them with equals and not with ==. Only "1" and "4"
     * are named here.
     */
    public static final String AMORT_STYLE_AVE = "1";
    public static final String AMORT_STYLE_CUSTOM = "4";
    public static final String AMOUNT_PER_PERIOD = "periodamortamount";
    public static final String AMORTED_AMOUNT = "amortamount";
    public static final String AMORT_ABSTRACT = "amortabstract";
    public static final String START_PERIOD = "startperiod";
    public static final String DATE_RANGE = "daterange";
    public static final String BEGIN_DATE = "begindate";
    public static final String END_DATE = "enddate";
    public static final String AMOUNT_CUR_PERIOD = "curamortamount";
    public static final String VALUE_SOURCE = "plantype";
    /**
     * Holds the same key, "desttype", as DEST_TYPE above, so both constants address one field.
     * Changing either text alone splits them.
     */
    public static final String VALUE_TYPE = "desttype";
    public static final String RATE = "rate";
    public static final String IS_GENVOUCHER = "isgenvoucher";

    public static final String PLAN_DIRECTION = "plandirection";
    public static final String DEST_DIRECTION = "destdirection";

    /**
     * 摊销计划明细面板字段
     */
    public static final String DETAIL_ORI_ALL = "detailoritotal";
    public static final String DETAIL_LOC_ALL = "detailloctotal";
    public static final String DETAIL_ASSGRP_ID = "detailassgrp";
    public static final String DETAIL_ROW_ID = "detailrowid";
    public static final String DETAIL_ACCOUNT_ID = "detailaccount";
    public static final String DETAIL_ENTRY = "detailentry";
    public static final String DETAIL_CURRENCY = "detailcurrency";
    /**
     * DETAIL_CURRENCY's key followed by ".id", a dotted path rather than a plain field key. If
     * DETAIL_CURRENCY ever changes, this prefix must change with it.
     */
    public static final String DETAIL_CURRENCY_ID = "detailcurrency.id";

    /**
     * 待摊状态
     */
    public static final String AMORT_STATUS = "status";
    /**
     * Status codes "1" to "4" are strings held under the AMORT_STATUS key. Compare them with
     * equals.
     */
    public static final String AMORT_STATUS_START = "1";
    public static final String AMORT_STATUS_ING = "2";
    public static final String AMORT_STATUS_END = "3";
    public static final String AMORT_STATUS_BAN = "4";

    public static final String PERIOD_DETAIL = "perioddetail";

    /**
     * These two suffixes and the prefix below are fragments, not whole keys. Any code that joins
     * them to other text depends on these exact values.
     */
    public static final String TARGET_ASSIST_SUFFIX = "target";
    public static final String DEST_ASSIST_SUFFIX = "dest";

    public static final String DETAIL_ASSIST_PREFIX = "detailcomassist";

    /**
     * Like the other codes, "0" is a string and must be compared with equals.
     */
    public static final String PLAN_TYPE_FIXED = "0";
}
