/*
 * The voucher fields a report is set to show beside its own columns (gl_rptfieldsetting, in the
 * order of their sequence).
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.vo.ReportFieldSettingVo;

/**
 * 报表显示字段设置
 */
public class ReportFieldSettingUtil {

    private ReportFieldSettingUtil() {
    }

    public static List<ReportFieldSettingVo> getDisplayFieldConfigList(String reportId) {
        List<ReportFieldSettingVo> fields = new ArrayList<>();
        for (DynamicObject setting : QueryServiceHelper.query("gl_rptfieldsetting", "field, fieldmark",
                new QFilter("report", "=", reportId).toArray(), "seq")) {
            fields.add(new ReportFieldSettingVo(setting.getString("field"), setting.getString("fieldmark")));
        }
        return fields;
    }
}
