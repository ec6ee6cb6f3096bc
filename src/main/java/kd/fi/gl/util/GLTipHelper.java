/*
 * Records and checks per-user finished operation markers in gl_user_operation_record:
 * saveUserOperationRecode writes one for the current user and record type, and
 * isNotExistsIgnoreRecord reports whether no such finished marker exists yet.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.constant.voucher.RecordType;

/**
 * 工具类
 */
public class GLTipHelper {


    /**
     * 保存操作记录
     * @param type 记录类型
     */
    public static void saveUserOperationRecode(RecordType type) {
        // Each call inserts a new row, so repeated calls leave several rows for the same user and
        // type; the existence check only needs one.
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("gl_user_operation_record");
        dynamicObject.set("user", RequestContext.getOrCreate().getCurrUserId());
        dynamicObject.set("recordtype", type.getValue());
        dynamicObject.set("isfinish", true);
        dynamicObject.set("createtime",new Date());
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    /**
     * 查询 用户操作记录
     * @param recordType
     * @return
     */
    public static boolean isNotExistsIgnoreRecord(RecordType recordType){
        List<QFilter> filterList = new ArrayList<>(8);
        filterList.add(new QFilter("user", "=", RequestContext.getOrCreate().getCurrUserId()));
        filterList.add(new QFilter("recordtype", "=", recordType.getValue()));
        filterList.add(new QFilter("isfinish", "=", true));
        // Only rows with isfinish true count, matching what saveUserOperationRecode writes.
        return !QueryServiceHelper.exists("gl_user_operation_record",filterList.toArray(new QFilter[3]));
    }
}
