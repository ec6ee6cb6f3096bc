/*
 * Immutable pair of a voucher field key and the path used to query it, built from
 * gl_rptfieldsetting rows by ReportFieldSettingUtil.
 */
package kd.fi.gl.vo;

/**
 * 报表自定义显示的凭证字段
 */
public class ReportFieldSettingVo {

    /**
     * 凭证（gl_voucher）上的字段标识
     */
    private final String field;

    /**
     * 凭证（gl_voucher）上的查询路径，如 entries.xxx
     */
    private final String fieldMark;

    public ReportFieldSettingVo(String field, String fieldMark) {
        this.field = field;
        this.fieldMark = fieldMark;
    }

    public String getField() {
        return field;
    }

    public String getFieldMark() {
        return fieldMark;
    }
}
