/*
 * Holds the parameter keys that general-ledger code uses to read options and switches, each kept
 * as a plain string. They fall into groups: display options, checks run before full-data
 * submission, business-log voucher flags, and feature switches. The three CROSSCHECK_ values "1",
 * "2" and "3" are the codes stored under the CROSSCHECK key, so the key and its codes must stay
 * together. Keys are matched by exact lower-case text.
 */
package kd.fi.gl.constant;

/**
 * 参数字段
 */
public class GLParam {

    //现价与数量精度
    public static final String SHOW_PRICE = "p_showprice";
    //末级科目是否显示余额方向
    public static final String SHOW_ACCOUNT_DC = "showbyaccountdc";
    //科目长名称
    public static final String SHOW_ACCOUNT_FULLNAME = "showfullname";
    //是否校验辅助属性内容必录
    public static final String CHECK_ASSGRP_INPUT = "checkassgrpinput";
    
    /* 以下用于全量数据报批前效验 */
    //当前账簿的组织
    public static final String CURRORG = "currorg";
    //校验凭证是否存在未审核；已审核未生成凭证
    public static final String CHECKSTATUS = "showgenvoucher";
    //校验业务结账状态
    public static final String CHECKBIZCLOSESTATUS = "checkbizclosestatus";
    /**
     * This is one more switch key in the pre-submission check group. Its name and value are the
     * same apart from case.
     */
    public static final String CHECKACBALANCE = "checkacbalance";
    // 校验未达消息通知是否有通知未处理
    public static final String CHECKACNOTICE = "checkacnotice";
    /**
     * This key pairs with CHECKACNOTICE just above it, and the two values differ only in the cf
     * and ac parts. Keep both keys distinct when adding further notice checks.
     */
    public static final String CHECKCFNOTICE = "checkcfnotice";
    
    //初始化启用期间-未达-本币原币校验开关控制
    public static final String ACN_LOCCUR_CHECK_ENBALE = "acnloccurenbale";
    //现价数量必须匹配
    public static final String QTY_AND_PRICE_MUSTINPUT = "qtymustinput";
    //是否自动为非流水现金流量设置默认流水字段录入管控项
    public static final String AUTO_SET_CFASSGRP = "autosetcfassgrp";
    //未达消息通知定时器是否执行时间到
    public static final String TIME_TO_SEND_ACNOTICE = "timetosend";
    //是否更新会计分录现金流量项目
    public static final String UPDATECFITEM = "updatecfitem";
    
    //标识业务日志生成系统内置凭证(gl_voucher)
    public static final String ISBIZVOUCHER = "isbizvoucher";
    /**
     * This companion key to ISBIZVOUCHER sits in the same business-log group. Code that sets one
     * of the two flags may read the other alongside it.
     */
    public static final String BIZVOUCHERDATE = "bizvoucherdate";
    //实体联查打开日志明细（双击）忽略业务log与gl_voucher的一致性；由于log.closestatus<>voucher.closestatus 充值结账状态的数据，出现log存在，但没有凭证的情况
    //避免出现明细数据不一致问题，引入此开关，联查的log【必须与】gl_voucher中的数据一致
    public static final String IGNOREQPACONSISTENT = "ignoreqpaconsistent";
    
    //按科目录入现金流量项目，录入辅助属性或者是现金流量项目
    public static final String CFFLEXBYACCT = "cfflexbyacct";
    
    // 业务删除点：同步删除标识
    public static final String SYNDEL = "syndel";

    // 过账校验业务日志：交叉校验标识
    public static final String CROSSCHECK = "crosscheck";

    // 过账校验业务日志：交叉校验标识(同步删除)
    public static final String CROSSCHECK_SYNC_DELETE = "1";

    // 过账校验业务日志：交叉校验标识(校验)
    public static final String CROSSCHECK_VALIDATION = "2";

    // 过账校验业务日志：交叉校验标识(无管控)
    public static final String CROSSCHECK_NO_CONTROL = "3";

    //总账 生成ebiz的结算日期，生成ebiz定时器前端传值
    public static final String EBIZDATE = "ebizdate";

    //参数标识，控制是否关联新基础资料隔离权限相关代码
    public static final String JOIN_REL_AUTH = "joinrelauth";
    //参数标识，控制余额表、现金流水等表中的现金流原币启用(是)
    public static final String CF_ORI_CUR_ENABLE_STATE = "cforicurenablestate";
    //现金流量原币启用启用年份
    public static final String CF_ORI_CUR_START_YEAR = "cforicurstartyear";
    //参数标识，控制是否关联共享类型辅助资料
    public static final String COM_ASSIST = "comassist";

    //参数标识，凭证是否可以手工创建生成对应的费用结转单(特征控制)
    public static final String MANUALVOUCHERSYNCFAH = "manualvouchersyncfah";
}
