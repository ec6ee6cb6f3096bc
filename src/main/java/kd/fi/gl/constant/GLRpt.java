/*
 * Holds the parameter names, column names and row-type codes shared by general-ledger reports, as
 * string constants with no behaviour. Callers use them as keys to read query options, to name
 * result fields and to tag row kinds such as account, currency, organisation, detail and total.
 * Several values repeat keys defined elsewhere, for example entity keys from EntityName and
 * comassist from GLParam, so changing the text in one place splits a key that was shared. The
 * class carries the SdkDeprecated annotation.
 */
package kd.fi.gl.constant;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 总账报表公共参数类
 */
@SdkDeprecated
public final class GLRpt {

	/**
	 * Every key below is compared by its exact text. Renaming a value breaks any stored option or
	 * column that still uses the old text.
	 */
	public static final String ORG = "org";
	public static final String USE_ORG = "useorg";
	public static final String ORGS = "orgs";
	public static final String ORG_VIEW = "orgview";
	public static final String BOOK_TYPE = "booktype";
	public static final String SERACHTYPE = "searchtype";
	public static final String IS_QUERY_BY_PERIOD = "isquerybyperiod";
	public static final String PERIOD_TYPE = "periodtype";
	public static final String START_PERIOD = "startperiod";
	public static final String END_PERIOD = "endperiod";
	public static final String ACCOUNTTABLE = "accounttable";
	public static final String ACCOUNT = "account";
	public static final String ACCOUNTBEGINLEVEL = "accountbeginlevel";
	public static final String ACCOUNTLEVEL = "accountlevel";
	public static final String CURRENCY = "currency";
	/**
	 * The stored text is basecurrency, not the constant name. CUR_ALL below likewise stores
	 * allcurrency.
	 */
	public static final String CUR_BASE = "basecurrency";
	public static final String CUR_ALL = "allcurrency";
	public static final String CURRENCYRPT = "currencyrpt";

	public static final String MEASUREUNIT = "measureunits";
	public static final String QTY = "showqty";

	public static final String SUM_QTY = "showsumqty";

	public static final String SUM_BYYEAR = "sumbyyear";

	public static final String ASSIST = "showassist";

	public static final String LEAF_ACCOUNT = "showleafaccount";

	public static final String ZERO_AMOUNT = "nodisplayforzero";

	/**
	 * This is a separate zero-hiding key with its own value, noochide, and not an alias of
	 * ZERO_AMOUNT. The two parameters are read independently.
	 */
	public static final String ZERO_AMOUNT_2 = "noochide";

	public static final String ZERO_BALANCE = "balancezero";

	public static final String ZERO_YEAR_BAL = "yearbalzero";

	public static final String ZERO_SUM_AMOUNT = "nodisplayforzeroamount";

	public static final String SHOW_RPT = "showrpt";

	public static final String SHOW_ORG = "showorg";

	/* 损益减除标识 */
	public static final String IS_SUBSTRACT_PL = "issubstractpl";

	/* 重分类减除标识 */
	public static final String IS_SUBSTRACT_RE_CLASS = "issubstractreclass";

	/**
	 * The constant name and its value issupvir differ in wording. Search for the value when
	 * tracing where the option is read.
	 */
	public static final String SUP_VIRTUAL = "issupvir";

	public static final String ORG_TYPE = "orgtype";
	// 要查询的实体:凭证
	public static final String GL_VOUCHER = "gl_voucher";
	// 凭证借方金额
	public static final String DEBIT_LOCAL = "debitlocal";
	// 凭证贷方金额
	public static final String CREDIT_LOCAL = "creditlocal";

	// 查询期间起始时间
	public static final String DATE_BEGIN = "datebegin";
	// 查询期间结束时间
	public static final String DATE_END = "dateend";
	// 是否显示日汇总数据
	public static final String SHOW_SUM = "showdailysum";
	// 余额表（科目汇总表）
	public static final String RPT_ACCBALANCE_QING = "gl_rpt_accbalance_qing";
	// 辅助余额表（明细账）（多级核算）
	public static final String RPT_SUBLEDGER = "gl_rpt_subledger";
	// 辅助账表（某一辅助项）
	public static final String RPT_SUB_HELPER = "gl_rpt_subsidiaryledger";
	// 核算项目余额表
	public static final String RPT_ASSIST_BALANCE = "gl_rpt_assistbalance";
	// 实体-核算项目余额表
	public static final String RPT_ASSISTACT_BALANCE = "gl_rpt_assistactbalance";
	// 科目明细表
	public static final String RPT_GENERALLEDGER = "gl_rpt_generalledger";
	// 现金流量明细表
	public static final String RPT_CASHFLOW = "gl_rpt_cashflow";
	// 将下拉列表的值穿入查询的实体
	public static final String RPT_ACCT_BALANCE = "gl_rpt_accountbalance";

	/**
	 * Holds the same text as EntityName.GL_ACCTBALANCE, so either constant names the same entity
	 * key.
	 */
	public static final String ACCT_BAL_ENTITY = "gl_acctbalance";

	// 多栏式余额表
	public static final String BALANCE_COMPARE = "gl_balance_compare";

	// 凭证日汇总表--合计行文字配置
	public static final String TOTAL = "total";
	// 展示层级
	public static final String DIM_LEVEL = "dimlevel";
	// 是否显示日汇总
	public static final String IS_SHOW_DAILY_SUM = "showdailysum";
	// 是否显示期初期末科目
	public static final String IS_SHOW_OP_ACCOUNT = "showopaccount";
	// 是否显示树形组织
	public static final String SHOW_TREE_ORG = "showtreeorg";

	// 表头信息字段

	public static final String NUMBER = "number";

	public static final String ORG_NAME = "orgname";

	public static final String FORG_NAME = "forgname";

	public static final String ROWID = "rowid";

	public static final String PID = "pid";

	public static final String ISGROUPNODE = "isgroupnode";

	/**
	 * This is a marker value rather than a field key. It is matched as literal text, angle
	 * brackets included.
	 */
	public static final String NOLINK = "<nolink>";

	// 命名维度日期
	public static final String NAMECTRL_DATE = "namectrldate";

	public static final String ASSVAL_NAME = "assvalname";

	public static final String VALUETYPE = "valuetype";

	public static final String ASSISTANTTYPE = "assistanttype";

	// 自定义字段
	public static final String FLEX_FIELD = "flexfield";
	// 分录
	public static final String ENTRY_ENTITY = "entryentity";
	// 字段
	public static final String FIELD_NAME = "fieldname";
	// 字段值
	public static final String VALUE = "value";

	/**
	 * Same text as EntityName.BOS_ASSISTANTDATA_DETAIL. That key is in ALL_DETAIL_ENTITY, so
	 * EntityName.isDetailEntity returns true for it.
	 */
	public static final String ASSIST_DETAIL_ENTITY = "bos_assistantdata_detail";

	public static final String VALUESOURCE = "valuesource";

	/**
	 * Same text as GLParam.COM_ASSIST, so a report option and the ledger parameter share one key.
	 */
	public static final String COMASSIST = "comassist";

	public static final String SHOWCOMASSIST = "showcomassist";
	
	//显示公共辅助属性合计
	public static final String SHOW_SUM_COM_ASSIST = "showsumcomassist";

	public static final String COMMON_ASSIST_TYPE = "commonassisttype";

	/**
	 * Unlike the other keys, this value is in mixed case. Because matching is case-sensitive, it
	 * must be written exactly as ComAssistEntityListStr.
	 */
	public static final String COMASSIST_CUSTOM_LIST_STR = "ComAssistEntityListStr";

	public static final String UN_SHOW_INSIDE_CF = "unshowinsidecf";

	public static final String ONLY_SHOW_INSIDE_CF = "onlyshowinsidecf";
	
	/**
	 * This value uses camel case, assgrpFieldName. Lookups with the lower-case form will not match
	 * it.
	 */
	public static final String ASSGRP_FIELD_NAME = "assgrpFieldName";
	
	/**
	 * This is the last plain option key before the row-type codes. The row-type codes are
	 * one-character strings from 1 to 4 plus 9 for the total row.
	 */
	public static final String MUL_CUR = "mulcur";
    /*该标识用于分栏查询报表确定行类型-查询会计科目行*/
	public static final String ROWTYPE_ACT = "1";
    /*该标识用于分栏查询报表确定行类型-查询币别行*/
	public static final String ROWTYPE_CUR = "2"; 
    /*该标识用于分栏查询报表确定行类型-查询组织行*/
	public static final String ROWTYPE_ORG = "3";
    /*该标识用于分栏查询报表确定行类型-查询核算项目行*/
	public static final String ROWTYPE_DETAIL = "4";
    /*该标识用于分栏查询报表确定行类型-查询合计分录（最后一行）*/
	public static final String ROWTYPE_TOTAL = "9";
	
	/* 报表超限 */
	public static final String OVERLIMIT = "overlimit";
	/* 超限数量 */
	public static final String OVERLIMIT_SHOWSIZE = "overlimitshowsize";
	/** 是否启用原币 */
	public static final String IS_ENABLE_ORIGINAL_CURRENCY = "isenableoriginalcurrency";
	/** 查询维度：原币币别 */
	public static final String CURRENCYID = "currencyid";
	/** 查询维度：原币组织 */
	public static final String ORGID = "orgid";
	/** 查询维度：原币现金流量项 */
	public static final String CFITEM = "cfitem";
	/** 查询维度：辅助属性组合ID */
	public static final String ASSGRP = "assgrp";
	/** 查询维度：辅助属性文本组合ID */
	public static final String ASSGRP_TXT = "assgrp_txt";
}
