/*
 * Holds the string keys that general-ledger code uses to name ledger, voucher, report and
 * base-data entities, one public constant per key. The class has no state beyond these values and
 * one shared set, ALL_DETAIL_ENTITY, built once when the class loads. isDetailEntity only checks
 * membership in that set, so adding or removing a set entry changes the answer for every caller at
 * once. Most constants are read directly by other classes, and GLRpt and GLTip repeat some of the
 * same texts.
 */
package kd.fi.gl.constant;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * desc: 字符串常量类
 */
public final class EntityName {
	// 余额表
	public static final String GL_BALANCE = "gl_balance";
	// 余额表重算表
	public static final String GL_BALANCERECALCULATE = "gl_balancerecalculate";
	// 科目余额表
	public static final String GL_ACCTBALANCE = "gl_acctbalance";

	// 初始化余额表
	public static final String GL_INITBALANCE = "gl_initbalance";

	/**
	 * The constant name does not match its text, so any code that compares keys as strings must
	 * use the value gl_endinit rather than the name.
	 */
	public static final String CLOSE_INIT = "gl_endinit";

	/*
	 * 按业务级科目设置
	 */
	public static final String BILL_ACCRISKSET = "gl_bill_accriskset";
	/**
	 * The key for this log entity is separate from GL_BALANCE and GL_BALANCERECALCULATE. Each of
	 * these keys matches only its own exact text.
	 */
	public static final String BALANCE_LOG = "gl_balance_log";

	// 现金流水表
	public static final String CASHFLOW_LOG = "gl_cashflow_log";
	// 现金流量项目
	public static final String CASHFLOWITEM = "gl_cashflowitem";
	// 凭证字
	public static final String VOUCHERTYPE = "gl_vouchertype";

	// 未达账项
	public static final String ACCURENT = "gl_acccurrent";
	// 未达账项初始化
	public static final String ACCURENT_INIT = "gl_initacccurrent";
	// 钩稽对冲-初始数据初始化状态表
	public static final String RECIPROTAL_INIT_STATE = "gl_reci_init_state";
	// 未达账项初始化对账平台-状态表
	public static final String GL_UNACCCURRENT_STATUS = "gl_unacccurrent_status";
	// 钩稽对冲方案
	public static final String RECIPROCAL_SCHEME = "gl_reciprocal_scheme";

	// 钩稽对冲关联日志
	public static final String RECIPROCAL_LOG = "gl_reciprocal_log";

	/**
	 * This name is in mixed case, unlike its neighbours, but the value is still the lower-case key
	 * gl_multcol_scheme. Reference it by the name exactly as written.
	 */
	public static final String MultColAccount_Scheme = "gl_multcol_scheme";

	// 结账状态表
	public static final String GL_CLOSE_STATE = "gl_closestate";

	// 辅助属性值类型
	public static final String BD_ASSTACTTYPE = "bd_asstacttype";

	// 字段归集值对照表
	public static final String GL_FIELD_AUTO_FILL = "gl_fieldautofill";

	// 凭证统计方案
	public static final String GL_VOUCHER_ARGS = "gl_voucherargs";

	// 账簿
	public static final String GL_ACCOUNTBOOK = "gl_accountbook";

	// 统一关联凭证实体
	public static final String GL_VOUCHERRELATION = "gl_voucherrelation";

	// 凭证
	public static final String GL_VOUCHER = "gl_voucher";
	// 自动分录
	public static final String GL_AUTOTRANS = "gl_autotrans";

	// 凭证摊销方案
	public static final String GL_VOUCHERAMORT = "gl_voucheramortacheme";

	// 调整汇率
	public static final String GL_ADJUST = "gl_adjustexchangerate";

	// 转账方案
	public static final String GL_TRASNSPL = "gl_transplprogram";

	// 会计期间
	public static final String BD_PERIOD = "bd_period";
	
	// 可见核算体系
	public static final String BD_ACCOUNT_VIEW = "bd_accountview";
	
	//对应关系
	public static final String GL_ACCOUNT_MAPPING = "gl_accountmapping";

	// 科目表
	public static final String BD_ACCOUNT_TABLE = "bd_accounttable";

	// 默认辅助属性
	public static final String GL_ASSGRPDEFVAL = "gl_assgrpdefval";

	// 辅助属性过滤器
	public static final String GL_ASSGRPFILTER = "gl_assgrpfilter";

	// 现金流量
	public static final String GL_CASHFLOW = "gl_cashflow";
	// 现金流量初始余额
	public static final String GL_INITCASHFLOW = "gl_initcashflow";

	// 现金流量初始余额辅助属性
	public static final String GL_INITCASHFLOWASSGRP = "gl_initcashflowassgrp";

	// 自定义科目排序选择字段表
	public static final String GL_FINALPROCESS_ASSGRP = "gl_finalprocess_assgrp";

	// 币别
	public static final String BD_CURRENCY = "bd_currency";

	// 计量单位
	public static final String BD_MEASUREUNITS = "bd_measureunits";

	// 结账断点
	public static final String GL_VOUCHER_BREAKPOINT = "gl_voucherbreakpoint";

	// 启用期间
	public static final String GL_OPENED_PERIOD = "gl_openedperiod";
	// 凭证模板
	public static final String GL_TEMPLATE_VOUCHER = "gl_templatevoucher";
	// 账簿类型
	public static final String BD_ACCOUNTBOOKSTYPE = "bd_accountbookstype";
	// 科目类型
	public static final String BD_ACCOUNTTYPE = "bd_accounttype";
	// 下属关系
	public static final String BOS_ORG_STRUCTURE = "bos_org_structure";

	// 组织
	public static final String BOS_ORG = "bos_org";
	// 客户
	public static final String BD_CUSTOMER = "bd_customer";
	// 供应商
	public static final String BD_SUPPLIER = "bd_supplier";
	// 商业伙伴
	public static final String BD_BIZPARTNER = "bd_bizpartner";
	// 辅助资料
	public static final String BOS_ASSISTANTDATA_DETAIL = "bos_assistantdata_detail";

	// 行政组织
	public static final String BOS_ADMINORG = "bos_adminorg";

	// 成本中心
	public static final String BOS_COSTCENTER = "bos_costcenter";
	// 国家地区
	public static final String BD_ADMINDIVISION = "bd_admindivision";
	// 费用类别
	public static final String ER_EXPENSEITEM = "er_expenseitemedit";
	
	/**
	 * 包含的所有明细字段实体
	 */
	public static final Set<String> ALL_DETAIL_ENTITY = Sets.newHashSet(
			BOS_ORG,
			BOS_ADMINORG,
			BOS_COSTCENTER,
			BOS_ASSISTANTDATA_DETAIL,
			BD_ADMINDIVISION,
			ER_EXPENSEITEM);
	
	/**
	 * 判断是否是明细类型的实体
	 * @param entityName
	 */
	public static boolean isDetailEntity(String entityName) {
		// The check is an exact, case-sensitive lookup in a HashSet. For example,
		// isDetailEntity("bos_org") is true. isDetailEntity("bd_customer") is false, because
		// customer and supplier keys are not in the set, and "BOS_ORG" is false because of its
		// case. A null argument gives false unless null has been added to the set.
		return ALL_DETAIL_ENTITY.contains(entityName);
	}

	// 核算维度
	public static final String GL_ASSIST = "gl_assist";

	// 核算维度（基础资料）
	public static final String GL_ASSIST_BD = "gl_assist_bd";

	// 核算维度（文本）
	public static final String GL_ASSIST_TXT = "gl_assist_txt";

	// 多账簿科目核算报表-余额表
	public static final String RPT_AUX_SUBLEDGER = "t_rpt_aux_subledger";

	// 辅助账
	public static final String RPT_SUBLEDGER = "gl_rpt_subsidiaryledger";
	
	// 凭证 引用凭证记录
	public static final String VOUCHER_REF_TRACKER ="gl_voucher_ref_tracker";

	// 补充凭证字对应单据类型
	public static final String GL_VOUCHER_RULECONDITION = "gl_voucher_rulecondition";

	// 凭证关联凭证
	public static final String GL_VOUCHER_REF = "gl_voucher_ref";

	// 核算体系可见性表
	public static final String BD_ACCOUNTINGSYS_VIEW = "bd_accountingsysviewsch";

	// 凭证语音管理静默记录
	public static final String GL_ANTI_POST_INFO = "gl_antipost_info";

	// 用户操作引导信息记录
	public static final String GL_USER_OP_RECORD = "gl_user_operation_record";

	// 凭证调整表(冲销、期间调整)
	public static final String GL_VOUCHER_AJUST = "gl_voucher_ajust";

	// 凭证与来源单据关联关系
	public static final String GL_VOUCHER_SYN_RELATION = "gl_voucher_mtr";

	// 余额表消息通知方案，配置消息指定接收人
	public static final String GL_ACNOTICE_SCHEME = "gl_acnotice_scheme";

	// 实际数（含指定采集）表中的会计信息指定界面实体
	public static final String GL_ACCDESIGNATE = "gl_accdesignate";
	// 会计信息指定采集实体，可供指定会计信息
	public static final String GL_ACCDESIGNATE_NEW = "gl_accdesignate_new";

	// 政务差异汇总报表
	public static final String GL_RPT_GOVDIFF_SUM = "gl_rpt_govdiff_sum";

	// 指定期间
	public static final String GL_DESIGNATED_PERIOD = "gl_designated_period";
	// 政务差异项目（政务差异项目界面）
	public static final String GL_DIFFITEM = "gl_diffitem";
	// 政务差异（政务差异界面）
	public static final String GL_GOVDIFFRECORD = "gl_govdiffrecord";
	// 临时凭证与正式凭证下标链接实体
	public static final String GL_TEMPVOUCHER_INDEX ="gl_tempvoucher_index";

}
