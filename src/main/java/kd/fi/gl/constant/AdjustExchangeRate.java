/*
 * Holds the entity, field, entry and button names of the gl_adjustexchangerate exchange-rate
 * adjustment form as string constants, together with the option values that some fields take. Code
 * refers to the form through these constants, so each must match the form's own identifiers. The
 * sub-entries are grouped with their column names directly after the entry key.
 */
package kd.fi.gl.constant;

/**
 * 汇率调整常量
 *
 */
public class AdjustExchangeRate extends GLField {
  /**
   * 表单标识：汇率调整
   */
  public static final String ENTITY = "gl_adjustexchangerate";
  /**
   * 单据编号
   */
  public static final String NO="billno";
  /**
   * 主键
   */
  public static final String ID="id";
  
  /**
   * 调整类型
   */
  public static final String F_ADJUST_TYPE = "adjusttype";
  /**
   * Values of adjusttype: 1 for a financial adjustment and 2 for a budget adjustment.
   */
  public static final String ADJUST_TYPE_FINANCIAL = "1";
  public static final String ADJUST_TYPE_BUDGET = "2";
  
  /**
   * 账簿类型
   */
  public static final String BD_BOOKS_TYPE = "bookstype";
  /**
   * The _id form names the stored id of the bookstype reference rather than the reference itself.
   */
  public static final String BD_BOOKS_TYPE_ID = "bookstype_id";
  /**
   * 核算组织
   */
  public static final String BD_ORG_ID = "org_id";
  /**
   * 头像
   */
  public static final String K_USER_AVATAR = "useravatarfield";
  /**
   * 创建人
   */
	public static final String K_CREATOR = "creator";

  

  /**
   * 损益科目
   */
  public static final String BD_PL_ACCOUNT = "placcountid";
	
  /**
   * 核算项目（辅助核算项目）
   */
  public static final String FLEX_ASSGRP = "assgrp";
  
  /**
   * 汇率调整损益科目
   */
  public static final String BD_LOSS_ACCOUNT = "lossaccount";
  
  /**
   * 按损益表分录行新增
   */
  public static final String K_BYPL = "bypl";
  

  /**
   * 调整明细列表行相关科目
   */
  public static final String AE_BD_ACCOUNT = "accountid";
  
  /**
   * 设置科目对话框按钮组标识
   */
  public static final String BG_SET_ACCOUNT = "setaccountgroup";
  
  /**
   * 取业务日批量设置科目的结果类型：全集合
   */
  public static final String IS_SET_ACCOUNT_ALL = "1";
  /**
   * 取业务日批量设置科目的结果类型：目标集合
   */
  public static final String IS_SET_ACCOUNT_DEST = "2";
  
  /**
   * 外币核算日期、汇率面板
   */
  public static final String K_ASSIGNED_DATE_RATE_PANEL = "asigneddateratepanel";
  /**
   * 设置币别对话框按钮组标识
   */
  public static final String BG_SET_CURRENCY = "setcuruencygroup";
  
  /*
   * 按全局参数，按余额方向设置调整方式
   */
  // 调整方式
  public static final String K_ADJUST_STYLE = "adjuststyle";
  //按余额方向 
  public static final String K_ACC_DIRECTION_TYPE = "bybalancereverse";
  //余额方向取自科目余额表》科目方向 AccNormBal
  public static final String V_ACC_BALANCE = "0";
  //余额方向取自科目方向 AccBalance 
  public static final String V_REVERSE_ACC_BALANCE = "1";
  //余额取值正数差额
  public static final String V_POSITIVE_ACC_AMOUNT = "2";
  /**
   * Another adjustment-style field key, declared after the three values of the balance-direction
   * setting.
   */
  public static final String K_MUL_CUR_ADJUST="mulcuradjust";

  /**
   * 外币核算日期、汇率面板SubEntity、fild
   */
  public static final String E_LOC_ENTRY = "locentry";
  /**
   * Columns of the locentry sub-entry declared just above, which belongs to the panel keyed
   * asigneddateratepanel.
   */
  public static final String LE_LOC_CUR = "loccurrency";
  public static final String LE_RATE = "rate";
  public static final String LE_TAR_CUR = "tarcur";
    
  /**
   * 调整明细列表行相关的辅助核算
   */
  public static final String E_ACCOUNT_ENTRY = "accountentry";
  /**
   * Column of the accountentry entry named above.
   */
  public static final String AE_ASS_GRP_DESC = "assgrpdesc";

  /**
   * 设置核算项目
   */
  public static final String AE_ASSGRP_IMPORT = "assgrpsetup";
  /**
   * Entry assgrpentry, whose columns fieldname, fieldname_id, value and txtval are declared below.
   */
  public static final String E_ASS_GRP_ENTRY = "assgrpentry";
  /**
   * AGE_ASS_GRP_TYPE and its _id twin name the same fieldname reference, one as the field key and
   * one as the stored id.
   */
  public static final String AGE_ASS_GRP_TYPE = "fieldname";
  public static final String AGE_ASS_GRP_TYPE_ID = "fieldname_id";
  public static final String AGE_MBD_VALUE = "value";
  public static final String AGE_TXT_VAL = "txtval";
  
  /**
   * 汇率调整列表行工具栏查看汇率
   */
  public static final String BTN_VIEW_RATE = "viewrate";
  
  /**
   * 调整单列表行按钮：生成凭证
   */
  public static final String BTN_GEN_VOUCHER = "generatevoucher";

  /**
   * 调整单-查询已关联的目标单据凭证
   */
  public static final String BTN_QUERY_VOUCHER = "queryvoucher";

  /**
   * 批删自动生成的凭证
   */
  public static final String BTN_DELETE_VOUCHER = "deletevoucher";

  /**
   * 调整单主表区相关字段
   * 用于调整分录是否自动平衡
   */
  public static final String AUTO_AGAINST_TYPE = "autoagainsttype";
  /**
   * Currency-type value BaseCurrency, declared beside the autoagainsttype field.
   */
  public static final String DEFAULT_CUR_TYPE = "BaseCurrency";
  /**
   * Key of the group currency rate field.
   */
  public static final String GROUP_CURRENCY_RATE = "grpcurrencyrate";
}
