/*
 * Holds the keys for user guidance tips: tip display types, hide and ignore actions, and fields of
 * the user operation record.
 */
package kd.fi.gl.constant;

public class GLTip {

    /**
     * 引导类型
     */
    // 页面提示
    public static final String TIP_FLEXPANEL = "tipflexpanel";
    // 消息提示
    public static final String TIP_MESSAGE = "message";
    // 超链接提示
    public static final String TIP_HYPERLINK = "hyperlink";
    
    // 隐藏所有提示
    public static final String TIP_HIDE = "hide";
    // 忽略当前提示
    public static final String TIP_IGNORE = "ignore";
    
    /**
     * Same text as EntityName.GL_USER_OP_RECORD, so both constants name one entity key.
     */
    public static final String TIP_GL_USER_OP_RECORD ="gl_user_operation_record";
    
    public static final String TIP_USER = "user";
    
    public static final String TIP_RECORDTYPE = "recordtype";

    public static final String TIP_ISFINISH = "isfinish";
    
    public static final String TIP_CREATETIME = "createtime";
    

}
