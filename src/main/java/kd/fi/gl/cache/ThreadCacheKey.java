/*
 * Static builders of string cache keys, each with its own prefix so entries for books, account
 * books, currency precision, voucher code rules and options stay apart in a shared cache. Keys are
 * built by concatenation, so an Object argument is rendered through String.valueOf and a null
 * becomes the text null. The parameterless builders return one fixed key per kind of entry.
 */
package kd.fi.gl.cache;

import com.google.common.base.Joiner;

import kd.sdk.annotation.SdkDeprecated;

public class ThreadCacheKey {
    public static final String VOUCHER_DBINFO_MAP = "voucherInfoMap";
    public static final String VOUCHER_LOOP_REPEAT_IDS = "voucherLoopRepeatIds";
    public static final String GET_MAIN_BOOK_TYPE_ID = "getMainBookTypeId";
    public static final String VOUCHER_EDIT_COPYING_LINE = "VoucherEdit_Copying_Line";
    public static final String VOUCHER_EDIT_UPDATING_VERSION = "VoucherEdit_updating_version";// 是否正在更新版本号的标识
    public static final String DETAIL_REMOVEBALIDS = "detailRemoveBalIds";

    /**
     * Throws even when called through reflection, so the class is only used through its static
     * members.
     */
    private ThreadCacheKey() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * For orgId 100 and bookTypeId 2 this yields bookid-100-2; getAccountBookKey uses the same
     * layout with the accountbook prefix.
     */
    public static String getBookIdKey(Object orgId, Object bookTypeId) {
        return "bookid-" + orgId + '-' + bookTypeId;
    }

    public static String getAccountBookKey(Object orgId, Object bookTypeId) {
        return "accountbook-" + orgId + '-' + bookTypeId;
    }

    public static String getDefBookIdKey(Object orgId) {
        return "bookid-default-" + orgId;
    }

    public static String getDefAccountBookIdKey(Object orgId) {
        return "accountbook-default-" + orgId;
    }

    public static String getAllBookIdKey(Object orgId) {
        return "bookid-all-" + orgId;
    }

    public static String getAllBookTypeIdKey(Object orgId) {
        return "booktypeid-all-" + orgId;
    }

    /**
     * Arguments arrive as org, enable date, old account table, but the key puts the table before
     * the date: org 1, date D, table 7 gives account_ref-book-1-7-D.
     */
    public static String getEnableableAccountBookKey(Object orgId, Object enableDate, Object oldAccountTableId) {
        return "account_ref-book-" + orgId + '-' + oldAccountTableId + '-' + enableDate;
    }

    /**
     * The dis- prefix separates disable-eligible entries from the enable-eligible ones built from
     * the same arguments.
     */
    public static String getDisableableAccountBookKey(Object orgId, Object enableDate, Object oldAccountTableId) {
        return "dis-account_ref-book-" + orgId + '-' + oldAccountTableId + '-' + enableDate;
    }

    /**
     * 按组织和账簿类型生成账簿版本的缓存key
     */
    @Deprecated
    public static String getBookVersionCacheKey(Object orgId, Object bookTypeId) {
        return "accountbook-version-" + orgId + '-' + bookTypeId;
    }

    /**
     * The property is written directly before the currency id with no separator, so prop amount
     * and currency 5 give cur2precision$amount5.
     */
    public static String getCurrencyPrecisionKey(Long currencyId, String prop) {
        return "cur2precision$" + prop + currencyId;
    }

    /**
     * Without a property the key is cur2precision$5 for currency 5.
     */
    public static String getCurrencyPrecisionKey(Long currencyId) {
        return "cur2precision$" + currencyId;
    }

    /**
     * @return key of voucher arg settings in cache
     */
    @Deprecated
    public static String getVoucherArgSettingKey(long orgId, long userId) {
        return String.format("voucher-arg-setting-%s-%s", orgId, userId);
    }

    public static String getAssgrRelaPKByOrgKey(long orgId) {
        return "GLUtil.getAssgrRelaPKByOrg." + orgId;
    }

    @SdkDeprecated
    public static String getAllSuperiorOrgIdsOrderByLevelKey(long orgId) {
        return "GLUtil.getAllSuperiorOrgIdsOrderByLevel." + orgId;
    }

    public static String buildAssgrpIdKey(String flexValue) {
        return "assgrp-value-" + flexValue;
    }

    public static String buildVoucherCodeRuleFindKey(Long orgId, String voucherStatus) {
        return String.format("voucher-coderule-sortitem-%s-%s", orgId, voucherStatus);
    }

    public static String buildVoucherCodeRuleLegalityKey(String codeRuleId) {
        return "voucher-coderule-legality-" + codeRuleId;
    }

    public static String buildVoucherCodeRuleOnlyForSubmitKey(String codeRuleId) {
        return "voucher-coderule-only-for-submit-" + codeRuleId;
    }

    public static String buildVoucherCodeRuleConditionParseKey(String codeRuleId) {
        // The id follows the word condition directly: id abc gives
        // voucher-coderule-parse-conditionabc.
        return "voucher-coderule-parse-condition" + codeRuleId;
    }

    public static String buildVoucherOptionKey(String config, long orgId, long userId) {
        // Separates config, org and user with underscores: config c, org 1, user 2 gives
        // voucher-option_c_1_2.
        return "voucher-option_" + config + '_' + orgId + '_' + userId;
    }

    public static String buildDisplayNameCacheKey(String entity, String prop) {
        return "entity_prop_displayName_" + entity + "_" + prop;
    }

    public static String buildBizDateChangeKey() {
        return "vch_bizdate_change";
    }

    public static String buildAcctAssgrpToAccAssgrpKey() {
        return "realtimeWriteOff-assgrp-to-accassgrp";
    }

    public static String buildAccAccountKey() {
        return "vch_current_account";
    }

    public static String buildVchAgainstPeriodKey() {
        return "vch_against_curr_period";
    }

    public static String buildVchAginstSourceBalKey() {
        return "vch_against_source_balance";
    }

    public static String buildGetCurPeriodAccountTableIdKey(long orgId, long bookTypeId, long periodId) {
        // Joiner joins the four parts with hyphens, for example getCurPeriodAccountTableId-1-2-3
        // for org 1, book type 2, period 3; the ids are primitives, so no null reaches the joiner.
        return Joiner.on("-").join("getCurPeriodAccountTableId", orgId, bookTypeId, periodId);
    }

    /**
     * Keyed by the number text rather than an id: org number 01 gives bosorg_id-01.
     */
    public static String getOrgIdByNumberKey(String orgNumber) {
        return "bosorg_id-" + orgNumber;
    }

    public static String getAccountBookIdByNumberKey(String booktypeNumber) {
        return "accountbook_id-" + booktypeNumber;
    }
}
