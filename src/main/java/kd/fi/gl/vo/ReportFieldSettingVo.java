package kd.fi.gl.vo;

/**
 * 报表自定义显示的凭证字段
 */
public class ReportFieldSettingVo {

    /**
     * 凭证（gl_voucher）上的查询路径，如 entries.xxx
     */
    private final String fieldMark;

    public ReportFieldSettingVo(String fieldMark) {
        this.fieldMark = fieldMark;
    }

    public String getFieldMark() {
        return fieldMark;
    }
}
