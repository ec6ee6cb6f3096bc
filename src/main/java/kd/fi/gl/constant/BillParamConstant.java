/*
 * Gathers parameter key strings, one public static final String per setting, so callers use a
 * named constant instead of retyping the key. Each field is a compile-time constant, which Java
 * copies into every class that reads it, so a changed value reaches another class only after that
 * class is recompiled. Most keys share the fi.gl prefix and group by report or feature, but some
 * use other prefixes or underscore forms. ACCT_ASSIST_LOCALCACHE_COUNT and
 * ASSIST_MUL_VAL_CACHE_COUNT hold the same string, so either name reaches the same key. The class
 * keeps no state and has no methods.
 */
package kd.fi.gl.constant;

/**
 * Declares only the implicit public no-argument constructor and is neither final nor abstract, yet
 * every member is static and reachable through the class name. Near-identical names do not mean
 * equal keys: ACNOTICE_UPGRADE_MAXBATCH has an opdesc segment that ACNOTICE_UPGRADE_MAX_BATCH
 * lacks, so the two address different settings.
 */
public class BillParamConstant {

	//AppId
	public static final String GL_APP_ID = "83bfebc8000017ac";
	//清理结转日志的日志条数
	public static final String CLEAR_BALANCE_LOG_SIZE = "fi.gl.reserve.balancelog.size";
	//导入凭证异步阈值
	public static final String VOUCHER_ASYNC_THRESHOLD = "fi.gl.voucher.async.threshold";
	//凭证分录复制每次插入数量
	public static final String VOUCHER_COPY_ENTIRY_LINE = "fi.gl.voucher.copy.entry.line";
	//从Excel导入凭证时每次导入的凭证分录数
	public static final String VOUCHER_IMPORT_ENTRY_SIZE = "fi.gl.voucher.import.entry.size";
	//现金流量表缓存凭证ID查询条数
	public static final String CASHFLOW_CACHE_VOUCHERID_SIZE = "fi.gl.cashflow.cache.voucherid.size";
	//通知单批量提交大小限制参数
	public static final String NOTICE_BATCH_SIZE = "kd.fi.gl.notice.batchsize";
	//凭证校验时提示信息规定长度上限
	public static final String VOUCHER_VALIDATE_MSG_LENGTH = "fi.gl.voucher.validate.msglength";
	//凭证校验时提示信息缓存条数上限
	public static final String VOUCHER_VALIDATE_CACHE_SIZE = "fi.gl.voucher.validate.cacheSize";
	//凭证打印分录每次操作最大条目
	public static final String EXT_MAX_ENTRY_SIZE = "kd.fi.gl.formplugin.voucher.VoucherPrint.EXT_MAX_ENTRY_SIZE";
	//往来通知单操作描述升级分批次大小
	public static final String ACNOTICE_UPGRADE_MAXBATCH = "prop.fi.gl.acnotice.opdesc.upgrade.maxbatch";
	//是否开启查询可用值校验
	public static final String VOUCHER_FLEX_ALWAYS_CHECK = "fi.gl.voucher.flex.alwaysCheckAvailable";
	//核算统计报表项目条件值限制参数
	public static final String REPORT_GROUP_SIZE_LIMIT = "fi.gl.report.subsidiary.groupsizelimit";
	//指定账簿重算,是否清除全部余额,CLEARBALANCE
	public static final String RECAL_ALL = "fi.gl.recal.all";
	//凭证序时簿初始化起始ID
	public static final String VOUCHER_INIT_START_ID = "fi.gl.voucher.entryredundant.initstartid";
	//凭证序时簿批量处理ID数
	public static final String VOUCHER_BATCH_ID_COUNT = "fi.gl.voucher.entryredundant.batchidcnt";
	//凭证ID启动线程数
	public static final String VOUCHER_TASK_ID_COUNT = "fi.gl.voucher.entryredundant.taskidcnt";
	//辅助余额表，同账簿多树形缓存开关，需要进行数据校验
	public static final String ASSIST_BALANCE_CACHE_VALIDATE = "fi.gl.report.assistbalance.multitreecache.validate.enable";
	// 凭证序时簿全选时是否仅查询主键
	public static final String VOUCHER_SELECT_ALL_ROWS = "fi.gl.voucher.query.isOnlyPK4SelectedAllRows";
	//凭证服务接口查询传入数据限制
	public static final String SERVICE_BALANCE_LIMIT = "fi.gl.service.balance.limit";
	//往来通知单升级分批次大小
	public static final String ACNOTICE_UPGRADE_MAX_BATCH = "prop.fi.gl.acnotice.upgrade.maxbatch";
	//往来数据修复批次大小
	public static final String RECIPROCAL_REPAIR_BATCH = "fi.gl.reciprocal.repair.batch";
	//控制台是否异步计算合计行
	public static final String ENABLE_ASYNC_TOTAL_CAL = "fi.gl.report.acaccountcheck.enableasynctotalcal";
	//账户分析表凭证分录大小预估限制
	public static final String AC_ACCOUNT_CHECK_SIZE_LIMIT = "kd.fi.gl.report.acaccountcheck.groupsizelimit";
	//扩展字段命名空间前缀统一处理
	public static final String EXIFIELD_PERFIX = "fi.gl.extfield.prefix";
	//月末回冲,次月过账
	public static final String WRITE_OFF_MONTHS = "fi.gl.writeOff.months";
	//期末处理是否进行实时冲销
	public static final String REALTIME_WRITE_OFF_ENABLE = "fi.gl.realtimeWriteOff.enable";
	//处理实时冲销日志，每批次冲销单据张数
	public static final String REALTIME_WRITE_OFF_BATCH_SIZE = "fi.gl.realtimeWriteOff.batch.size";
	//账龄分析表查询最大条目数 
	public static final String AGINGSCHEDULE_MAX_SIZE = "fi.gl.agingschedule.max.size";
	//凭证校验--是否校验单价
	public static final String VOUCHER_CHECK_PRICE = "fi.gl.voucher.checkPrice";
	//启用凭证校验日志
	public static final String VOUCHER_CHECK_LOG = "fi.gl.voucher.checklog";
	//账户分析表凭证上限
	public static final String AC_ACCT_CHECK_VOUCHER_LIMIT = "fi.gl.report.acaccountcheck.voucherlimit";
	//辅助明细账限制条数
	public static final String ASSIST_DETAIL_LIMIT = "fi.gl.report.assistdetail.limit";
	//摊销新增制单策略
	public static final String AMORT_GENVOU_NEW = "fi.gl.amort.genvch.new";
	//单据模型分录分页
	public static final String BILL_MODEL_SPLIT_PAGE = "billmodel.splitpage";
	//导入凭证资金账号与银行交易流水号做关联
	public static final String ACCOUNT_BANK_TRANS_ID = "fi.gl.voucher.import.accountBankTransId.enable";
	//凭证序时簿取消号段占用开关
	public static final String ENTRY_REDUNDANT_IS_CANCEL = "fi.gl.voucher.entryredundant.iscancel";
	//凭证校验负责生产Task数
	public static final String ENTRY_CHECK_PRODUCE_LIMIT = "fi.gl.voucher.entrycheck.producelmt";
	//凭证校验负责消费Task数
	public static final String ENTRY_CHECK_CONSUME_LIMIT = "fi.gl.voucher.entrycheck.consumelmt";
	//凭证校验初始化ID
	public static final String ENTRY_CHECK_BEGIN_ID = "fi.gl.voucher.entrycheck.beginid"; 
	//辅助余额表并查接口查询条件阈值
	public static final String REPORT_ASSIST_BALANCE_LIMIT = "fi.gl.report.assistactbal.balancelimit";
	//辅助余额表界面每页显示记录数
	public static final String REPORT_ASSIST_BALANCE_SHOW_SIZE = "fi.gl.report.assistbalance.showsize";
	//辅助余额表小计合计包含其他余额
	public static final String REPORT_SUB_TOTAL_TO_LERANCE = "fi.gl.report.assistbalance.subtotaltolerance";
	//辅助余额表转换虚拟主组织参数
	public static final String ASSIST_BALANCE_TRANS_VIRTUALORG = "fi.gl.report.assistbalance.trans.virtualorg";
	//辅助余额表计算接口入口
	public static final String REPORT_ASSIST_BAL_BATCH_LIMIT = "fi.gl.report.assistbal.batchlimit";
	//辅助余额表并查缓存开关
	public static final String REPORT_ASSIST_BAL_CACHE = "fi.gl.report.assistbalance.aggegatecache.enable";
	//新辅助帐簿凭证数量上限
	public static final String NEW_AUXSUBLEDGER_VOUCHER_LIMIT = "fi.gl.report.newauxsubledger.voucherlimit";
	//新辅助帐簿分配批次数
	public static final String NEW_AUXSUBLEDGER_BATCH_LIMIT = "fi.gl.report.newauxsubledger.batchlimit";
	//新辅助帐簿导出批次大小
	public static final String NEW_AUXSUBLEDGER_EXPORT_BATCH_SIZE = "fi.gl.report.newauxsubledger.export.batchsize";
	//新辅助帐簿导出多线程分批次参数
	public static final String NEW_AUXSUBLEDGER_EXPORT_GROUPBATCH_LIMIT = "fi.gl.report.newauxsubledger.export.groupbatch.limit";
	//新辅助帐簿导出多线程分批次子任务每页行数
	public static final String NEW_AUXSUBLEDGER_EXPORT_ROWBATCH_LIMIT = "fi.gl.report.newauxsubledger.export.rowbatch.limit";
	/**
	 * Lives under fi.gl.report.subsidiary rather than fi.gl.report.newauxsubledger, so although
	 * its suffix matches NEW_AUXSUBLEDGER_EXPORT_ROWBATCH_LIMIT, the two are different strings,
	 * and a value stored under one is not read through the other.
	 */
	public static final String SUBSIDIARY_EXPORT_ROWBATCH_LIMIT = "fi.gl.report.subsidiary.export.rowbatch.limit";
	//新辅助帐簿按批次组织维度及币别时每批次处理组织数阈值
	public static final String NEW_AUXSUBLEDGER_PERBATCH_LIMIT = "fi.gl.report.newauxsubledger.perbatchlimit";
	//新辅助帐簿按批次组织维度及币别时每币别每批次处理币别数阈值
	public static final String NEW_AUXSUBLEDGER_CURPERBATCH_LIMIT = "fi.gl.report.newauxsubledger.curperbatchlimit";
	//新辅助帐簿按批次每批次组织数量
	public static final String NEW_AUXSUBLEDGER_BATCHORGCOUNT = "fi.gl.report.newauxsubledger.batch.orgcount";

	//科目余额表按组织拆分的批次大小
	public static final String REPORT_ACCT_BALANCE_SPLIT_SIZE = "fi.gl.report.accbalance.org.splitsize";
	//辅助帐簿凭证数量上限
	public static final String AUXSUBLEDGER_VOUCHER_LIMIT = "fi.gl.report.auxsubledger.voucherlimit";
	//明细账凭证数量上限
	public static final String SUBLEDGER_VOUCHER_LIMIT = "fi.gl.report.subledger.voucherlimit";
	/**
	 * Shares the enableasynctotalcal ending with ENABLE_ASYNC_TOTAL_CAL but sits under
	 * fi.gl.report.subledger instead of fi.gl.report.acaccountcheck, so each report has its own
	 * key.
	 */
	public static final String SUBLEDGER_ENABLE_ASYNC_TOTAL_CAL = "fi.gl.report.subledger.enableasynctotalcal";
	/**
	 * Shares the fi.gl.report.subledger.voucher stem with SUBLEDGER_VOUCHER_LIMIT and differs only
	 * in ending with displaylimit instead of limit, so the two keys are separate.
	 */
	public static final String SUBLEDGER_VOUCHER_DISPLAY_LIMIT = "fi.gl.report.subledger.voucherdisplaylimit";
	//收支明细表凭证数量上限
	public static final String REPORT_SUBSIDIARY_VOUCHER_LIMIT = "fi.gl.report.subsidiary.voucherlimit";
	//自定义摊销升级分批次大小
	public static final String CUSTOM_AMORT_UPGRADE_MAX_BATCH = "prop.fi.gl.customamort.upgrade.maxbatch";
	//断点续传凭证Task初始化数量
	public static final String VOUCHER_BREAK_POINT_INIT_START_ID = "fi.gl.voucherbreakpoint.initstartid";
	//断点续传凭证批量处理ID数
	public static final String VOUCHER_BREAK_POINT_BATCH = "fi.gl.voucherbreakpoint.batchidscnt";
	//断点续传凭证批量更新ID数
	public static final String VOUCHER_BREAK_POINT_UPDATE_BATCH = "fi.gl.voucherbreakpoint.update.batchidscnt";
	//余额
	public static final String KEY_ENABLE_BAL_QUERY  = "fi.gl.voucher.query.balQuery.enable";
	//凭证首页查询开关
	public static final String KEY_ENABLE_FIRST_PAGE_QUERY  = "fi.gl.voucher.query.firstPageQuery.enable";
	//科目余额表接口
	public static final String KEY_ENABLE_ACCT_QUERY  = "fi.gl.balance.enableacctbalquery";
	//Balance接口是否校验查询权限
	public static final String BALANCE_INTERFACE_CHECK_PERM="fi.gl.service.getbalance.checkpermission";
	
	//--- 辅助限制
	//余额表辅助项模板数量限制  
	public static final String REPORT_ASSIST_FILTER_LIMIT = "fi.gl.report.assist.filter.limit";
	//余额表核算维度参数值过滤数
	public static final String REPORT_ASSISTTYPE_LIMITSIZE = "fi.bd.assttype.limitsize";
	//相交间核算维度汇总限制
	public static final String RPT_INTERSECTION_ASSISTLIMIT = "rpt_intersection_assistlimit";
	//辅助帐户包装缓存
	public static final String ASSISTWRAP_SIZE_LIMIT = "fi.gl.cache.assistwrap.size";
	
	//账龄试算查询查询条数
	public static final String AGING_SERVICE_QUERY_LIMIT = "fi.gl.aging.service.query.limit";
	//核算期间修改参数
	public static final String CHANGE_ENDPERIOD = "fi.gl.bal.changed_endperiod";
	//非法数据过滤--科目
	public static final String LEVEL_FILTER = "fi.gl.report.account.level.filter";
	//凭证影像分界点
	public static final String VCH_IMAGE_REVIEW_ENABLE = "fi.gl.ImageReviewDemarcationPoint";
	
	//反结账凭证反审核,反过账后是否禁止重新反审核
	public static final String VOUCHER_AGAINST_NOT_REPEAT = "fi.gl.opplugin.voucher.repeatagainst";
	
	//自动结转按辅助分组，多线程批次任务最大限制
	public static final String AUTO_TRANS_ASSGRP_PARSER_SIZE = "kd.fi.gl.finalprocessing.autotrans.assgrpparsersize";
	
	//由凭证生成记账管理单时,是否需要对制单日期进行校验
	public static final String MECHANISM_BOOKED_DATE_ENABLE = "fi.gl.voucher.mechanism_booked_date_enable";
	
	//余额解压计算期间开关
	public static final String BALANCE_UNZIP_PERIOD = "fi.gl.mservice.unzipbalance.period";
	
	//截止日期是否能小于业务日期
	public static final String KEY_ENABLE_EXPIREDATE_BEFORE_BIZDATE = "fi.gl.voucher.expiredatebeforebizdate";
	/***************** 科目缓存参数  ***************/
	//科目-是否将辅助帐户中的实体字段映射为文本展示
	public static final String ACCT_ASSIST_ENTITYCACHE = "kd.fi.gl.acctv2.assistentitycache";
	//科目-辅助字段静态字段本地缓存时间从redis缓存中获取时间
	public static final String ACCT_ASSIST_LOCALCACHE_TIMEOUT = "kd.fi.gl.acctv2.assistlocalcache.timeout";
	/**
	 * 科目辅助项是否关联余额查询
	 */
	public static final String ACCT_ASSIST_JOIN_BALANCE = "fi.gl.acct.assistjoinbal";
	
	/**
	 * 综合查询，本地缓存科目分析各种缓存数据的默认数量
	 */
	public static final String ACCT_ASSIST_LOCALCACHE_COUNT = "fi.gl.acct_assistmulval_cache_count";
	
	/**
	 * 分批查询科目余额表的分页条数、科目个数
	 */
	public static final String ACCT_QUERY_SIZE_LIMIT = "fi.gl.default_split_size_acct";
	
	/***************** 科目余额公式参数  ********************/
	/**
	 * 综合查询，缓存科目分析各种缓存数据的默认数量
	 */
	public static final String ACCT_CACHE_NUMBER = "fi.gl.acct_cache_number";
	/**
	 * 综合查询，科目余额公式输出执行信息的阈值
	 */
	public static final String ACCT_LOG_FORMULA_SIZE = "fi.gl.acct_log_formula_size";
	/**
	 * 综合查询，科目余额表公式核算维度分配缓存大小
	 */
	public static final String ACCT_ACCOUNT_FLEXVALUE_SIZE = "fi.gl.formula_account_and_flex_set_size";
	/**
	 * 综合查询，科目余额表公式是否需要把科目和核算维度关系缓存起来进行过滤
	 */
	public static final String ACCT_ACCOUNT_FLEXVALUE_FILTER = "fi.gl.formula_account_and_flex_filter_enable";
	/**
	 * Uses the same fi.gl.formula_ underscore style as the formula keys above it rather than
	 * dotted segments, so a lookup must match the underscores exactly.
	 */
	public static final String ACCT_THREAD_BUILDCXT_TIMES = "fi.gl.formula_acct_thread_buildcxt_times";
	/**
	 * 账龄分析表复杂公式转换后的大小
	 */
	public static final String ACCTAGE_FLOAT_FORMULA_SIZE = "fi.gl.acctage.float.formula.size";
	/**
	 * 账龄分析表单个公式转换最优批次大小
	 */
	public static final String ACCTAGE_FLOAT_FORMULA_BATCH_SIZE = "fi.gl.acctage.float.formula.batch.size";
	/**
	 * 账龄分析表每个批次加载的公式批次数
	 */
	public static final String ACCTAGE_FLOAT_FORMULA_BATCH="fi.gl.acctage.float.formula.batch";
	/**
	 * 账龄分析表的小内存控制
	 */
	public static final String ACCTAGE_FLOAT_SMALL_MEMORY="fi.gl.acctage.float.small.memory";
	
	/**
	 * ACCT_FLOAT_FORMULA_SIZE------综合查询，AFList公式转换后的大小
	 */
	public static final String ACCT_FLOAT_FORMULA_SIZE="fi.gl.acct.float.formula.size";
	
	
	/**
	 * Starts a run of three keys ending in .result.size, told apart only by the segments between
	 * the fi.gl prefix and that ending.
	 */
	public static final String ACCT_FUNCTION_RESULT_SIZE = "fi.gl.acct.function.result.size";
	
	/**
	 * Adds balance.assistvalue between fi.gl.acct and result.size, which keeps it apart from
	 * ACCT_FUNCTION_RESULT_SIZE even though both begin with fi.gl.acct.
	 */
	public static final String ACCT_BALANCE_ASSISTVALUE_RESULT_SIZE = "fi.gl.acct.balance.assistvalue.result.size";
	
	/**
	 * Uses the fi.gl.acctcf stem, not fi.gl.acct, so it never equals either of the two acct
	 * result-size keys above.
	 */
	public static final String ACCTCF_CASHFLOW_ASSISTVALUE_RESULT_SIZE="fi.gl.acctcf.cashflow.assistvalue.result.size";
	
	/**
	 * Pairs with REPORT_DATASCHEMA_BATCHLIMIT; the two share fi.gl.report.dataschema and differ
	 * only in the last segment, limit versus batchlimit.
	 */
	public static final String REPORT_DATASCHEMA_LIMIT = "fi.gl.report.dataschema.limit";
	/**
	 * Writes batchlimit as one lowercase word, the same form used by REPORT_ASSIST_BAL_BATCH_LIMIT
	 * and NEW_AUXSUBLEDGER_BATCH_LIMIT.
	 */
	public static final String REPORT_DATASCHEMA_BATCHLIMIT = "fi.gl.report.dataschema.batchlimit";
    
    /**
     * Spelled accbalanceqing in both the key string and the constant name, while other
     * account-balance keys in this class use accbalance, so the two forms are not interchangeable.
     */
    public static final String ACCBALQING_SINGLETHREAD_ENABLE = "fi.gl.accbalanceqing.singlethread.enable";
    
    /**
	 * 科目属于多个组织汇总不允许
	 */
	public static final String REPORT_MULSELECTEDORG_CHECK = "fi.gl.report.mulselectedorg.check.enable";
	/**
	 * 参数控制防过账开启多线程开关
	 */
	public static final String VOUCHER_ANTI_POST_ENABLE = "fi.gl.voucher.antipost.enable";
	
	//获取O-M基础数据API接口阈值
	public static final String ORG_COMBOITEM_THRESHOLD = "org.comboitem.threshold";
	
	//获取O-M基础数据API接口默认阈值
	public static final String ORG_COMBOITEM_THRESHOLD_DEFAULT = "org.comboitem.threshold.default";
	
	//切换O-M基础数据API接口调用新版本（基于维度）
	public static final String ORG_COMBOITEM_NEWVERSION = "org.comboitem.newversion.enable";
	
	// 个人资金集合队列长度
	public static final String COLLECTION_CAPACITY_LIMIT = "collection.capacity.limit";

	// 个人资金预设队列长度
	public static final String MAINPRESET_CAPACITY_LIMIT = "mainpreset.capacity.limit";

	// FIFO自动核销分页大小
	public static final String FIFO_AUTO_WRITEOFF_CAPACITY_LIMIT = "fifo.auto.writeoff.capacity.limit";
	
	/**
	 * Uses an isenable segment under fi.gl.acccurrent, a form no other key in this class has; most
	 * switches here end in .enable instead.
	 */
	public static final String ACCCURRENT_ISENABLE_SUBTABLE = "fi.gl.acccurrent.isenable.subtable";


	/**
	 * Opens the fi.gl.report.assistbatch group: this enable switch, two limits, a strategy key and
	 * three count keys all share that prefix and differ only in what follows it.
	 */
	public static final String ASSISTBAL_BATCH_ACCT_FROM_BALANCE = "fi.gl.report.assistbatch.acctfrombalance.enable";
	/**
	 * Differs from ASSISTBAL_BATCH_ACCTLIMIT on the next line only by the acct at the start of its
	 * last segment.
	 */
	public static final String ASSISTBAL_BATCH_LIMIT = "fi.gl.report.assistbatch.batchlimit";
	public static final String ASSISTBAL_BATCH_ACCTLIMIT = "fi.gl.report.assistbatch.acctlimit";
	/**
	 * The only assistbatch key that names a strategy rather than a limit, flag or count; this
	 * class fixes only the key string, not the type of the value stored under it.
	 */
	public static final String ASSISTBAL_DISABLED_STRATEGY = "fi.gl.report.assistbatch.disabledstrategy";
	/**
	 * First of three keys that extend fi.gl.report.assistbatch.count with acctcount, acctlevel and
	 * orgcount; the constant names end in _FACTOR while the key strings do not contain that word.
	 */
	public static final String ASSISTBAL_COUNT_ACCTCOUNT_FACTOR = "fi.gl.report.assistbatch.count.acctcount";
	public static final String ASSISTBAL_COUNT_ACCTLEVEL_FACTOR = "fi.gl.report.assistbatch.count.acctlevel";
	public static final String ASSISTBAL_COUNT_ORGCOUNT_FACTOR = "fi.gl.report.assistbatch.count.orgcount";
	
	/**
	 * Sits under fi.gl.report.balreport with acctorgcur as a single final segment, so it must be
	 * matched in exactly that form.
	 */
	public static final String BALREPORT_FILL_ACCTORGCUR = "fi.gl.report.balreport.fill.acctorgcur";
	
	/**
	 * Begins fi.gl.assistbal without a report segment, unlike fi.gl.report.assistbal keys such as
	 * REPORT_ASSIST_BAL_BATCH_LIMIT, so it is a separate namespace.
	 */
	public static final String ASSISTBAL_BALANCE_QUERY_SIZE = "fi.gl.assistbal.balance.query.size";
	//凭证单据编号查询 查询超时时间
	public static final String QUERY_VOUCHER_TIMEOUT = "fi.gl.voucher.query.timeout";
	//凭证查询限制比较类型
	public static final String LIMIT_COMPARE_TYPE = "fi.gl.limit.compare.type";
	//报表最大条目限制，首页、查询
	public static final String RPT_ORG_LIMIT_SIZE = "fi.gl.report.org.limit.size";
	
	/**
	 * Pairs with COMPARE_VCH_ENTRY_LIMIT_SIZE below; both end in voucher.entry.limit.size and
	 * differ only in the template or compare segment after fi.gl.
	 */
	public static final String TEMPLATE_VCH_ENTRY_LIMIT_SIZE = "fi.gl.template.voucher.entry.limit.size";

	/**
	 * Shares its ending with TEMPLATE_VCH_ENTRY_LIMIT_SIZE, so a value set for the template key is
	 * not read through this one.
	 */
	public static final String COMPARE_VCH_ENTRY_LIMIT_SIZE = "fi.gl.compare.voucher.entry.limit.size";

	//操作单批量提交大小限制参数
	public static final String OPERATION_BATCH_SIZE = "fi.gl.operation.batch.size";
	//报表凭证归集限制参数
	public static final String RPT_VCH_QUERY_LIMIT_SIZE = "fi.gl.report.voucher.limit.size";
	//业务单据编号数量限制参数
	public static final String BIZ_BILL_NUM_LIMIT_SIZE = "fi.gl.voucher.bizbillnum.limit.size";
	//核算维度报表数量限制参数
	public static final String RPT_ASSIST_VAL_LIMIT_SIZE = "fi.gl.report.assist.value.limit.size";
	//多栏账查询数量限制参数
	public static final String MULTCOLACCOUNT_QUERY_SIZE = "fi.gl.multcolaccount.query.size";
	//余额表辅助余额表按照科目和核算维度转换数组
	public static final String REPORT_ASSIST_BAL_ACCT_UNION = "fi.gl.report.assistbal.acct.union.enable";
	//核算维度余额表小计合计是否与其它余额属性无关
	public static final String BALANCE_SUM_ALL_COMASSIST = "fi.gl.balance.sumallcomasist";
	
	//明细账导出大于固定值时启用多线程汇总
	public static final String SUBLEDGER_SUMMARY_WORKER_MAXSIZE = "fi.gl.export.subledger.summarywoker.maxsize";
	
	/***************** 科目分析数量  ***************/
	public static final String ASSIST_MUL_VAL_CACHE_COUNT = "fi.gl.acct_assistmulval_cache_count";
	
	/**
	 * Ends in prepareflex as a single word under fi.gl.adjust, the only key in this class with
	 * that stem.
	 */
	public static final String ADJUST_PREPARE_FLEX = "fi.gl.adjust.prepareflex";
	
	//导出休眠时间
	public static final String EXPORT_SLEEP = "fi.gl.export.sleep";
	//打印
	public static final String REPORT_PRINT_FORMATTER = "fi.gl.report.print.enablebosflexformatter";
	
	//报表维度成员并查，优化多次请求为一次
	public static final String REPORT_ASSGRP_MULTIQUERY_OPTIMIZE = "fi.gl.report.assgrp.multiquery.optimize";
	//凭证未提交标识
	public static final String VOUCHER_UNSUBMIT_ENABLE = "fi.gl.voucher.unsubmit.enable";
	//通知单清理校验数量
	public static final String NOTICE_CHECK_SIZE = "kd.fi.gl.notice.check.size";
	//凭证序时簿、原币现金流量分析表及现金流量分析表对凭证排序的限制参数
	public static final String VOUCHER_SORT_LIMIT_PARAM = "fi.gl.voucher.sort.limit.param";
	
	/**
     *  启动凭证增强打印功能开关key
     */
    public static final String KEY_ENHANCED_PRINT_ENABLE = "fi.gl.voucher.enhanced.print.enable";
    
    //是否支持多租户开关
    public static final String OPEN_MULTI_TENANT = "fi.gl.open.multitenant";
    //多租户下是否显示"凭证模板","凭证录入"功能按钮
    public static final String VOUCHER_BUTTON_VISIBLE = "fi.gl.multitenant.voucher.button.visible";

    /**
     * One of the few keys without the fi.gl prefix; it starts directly with closeperiod, so any
     * prefix-based grouping of fi.gl keys would leave it out.
     */
    public static final String CLOSEPERIOD_RESULT_POLLCOUNT = "closeperiod.result.pollcount";
	//中间结果表每批次大小
	public static final String VOUCHER_ENTRY_SIZE = "finalprocessing_voucher_entry_size";

	/**
	 * Sits under fi.gl.assistbal with a cacheaccount segment and the common .enable ending,
	 * distinct from REPORT_ASSIST_BAL_CACHE, which lives under fi.gl.report.assistbalance.
	 */
	public static final String ASSISTBAL_CACHE_ACCOUNT = "fi.gl.assistbal.cacheaccount.enable";

	/**
	 * 收支明细表导出结果排序
	 */
	public static final String SUBSIDIARY_SEQORDER_ENABLE = "fi.gl.report.subsidiary.seqorder.enable";
	/**
	 * 预制凭证、凭证模板每个分录数据上限，超过该数量，加载预制与模板时给与警告，禁止拷贝模板
	 */
	public static final String VOUCHER_PRESET_ENTRYCOUNT_LIMIT_SIZE = "fi.gl.preset.entrycount.limit.size";

	/**
	 * 重算删除的日志默认数量
	 */
	public static final String RECOMPUTE_DELETE_LOG = "fi.gl.recompute.delete.log";

	/**
	 * 科目余额表根据辅助项文本过滤开关
	 */
	public static final String ACCBAL_ASSGRP_TEXT_FILTER_ENABLE = "gl.rpt.accbal.assgrptext.filter.enable";

	/**
	 * 启用多计量单位汇总
	 */
	public static final String MUL_UNIT_SUM_ENABLE = "fi.gl.mulunit.sum.enable";
	/**
	 * 关账交叉检查开启扩展字段配置
	 */
	public static final String CROSSCHECK_EXT_FIELDS = "fi.gl.crosscheck.extfields";
	/**
	 * 平台API服务-异步任务保留归档时长，单位分钟
	 */
	public static final String API_TASK_TTL_MINUTES = "fi.gl.service.api.task.ttl.minutes";
	/**
	 * 平台API服务-报表查询接口并发数限制
	 */
	public static final String API_REPORT_CONCURRENCY_LIMIT = "fi.gl.service.api.report.concurrency.limit";

}
