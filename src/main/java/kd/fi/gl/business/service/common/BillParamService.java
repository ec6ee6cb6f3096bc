/*
 * Static accessors for general-ledger switches and limits. Each reads one key under the same app
 * custom-parameter id through BillParamUtil and falls back to a hard-coded default. A few read
 * elsewhere: a form's bill parameters through SystemParamServiceHelper, a system property through
 * AppHelper, or the cached app custom parameters directly. Most values are returned as read, and
 * only some are clamped, validated or combined. Most getters that parse text with Integer.parseInt or
 * Long.parseLong throw NumberFormatException when the stored value is not a number instead of
 * using their default. The class holds no state beyond its logger.
 */
package kd.fi.gl.business.service.common;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.entity.param.AppCustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.fi.bd.service.balance.AppHelper;
import kd.fi.bd.util.BillParamUtil;

/**
 *
 * @ClassName: BillParamService
 * @Description: 单据参数服务
 */
public class BillParamService {



    private static final Log LOG = LogFactory.getLog(BillParamService.class);
    /**
     * 检查是否启用了实时核销，默认关闭
     */
    public static boolean isEnableRealTimeWriteOff() {
        String paramValue = BillParamUtil.getStringValue("83bfebc8000017ac", "fi.gl.realtimeWriteOff.enable", "false");
        // Exact, case-sensitive match: only the text true enables it, so TRUE or any other value
        // gives false.
        return "true".equals(paramValue);
    }

    /**
     * 实时核销每次核销的凭证分录单据数量
     */
    public static int getRealTimeWriteOffBatchSize() {
        String paramValue = BillParamUtil.getStringValue("83bfebc8000017ac", "fi.gl.realtimeWriteOff.batch.size", "2000");
        // Parsed on every call, so non-numeric stored text throws NumberFormatException rather
        // than falling back to 2000.
        return Integer.parseInt(paramValue);
    }

    /**
     * 账龄表最大数据量
     */
    public static int getAgingScheduleMaxSize() {
        String paramValue = BillParamUtil.getStringValue("83bfebc8000017ac", "fi.gl.agingschedule.max.size", "100000");
        return Integer.parseInt(paramValue);
    }

    /**
     * 组织下拉选项数量阈值
     */
    public static int queryOrgThresholdSize() {
        String paramValue = BillParamUtil.getStringValue("83bfebc8000017ac", "org.comboitem.threshold", "1000");
        return Integer.parseInt(paramValue);
    }

    /**
     * 组织下拉选项默认数量阈值
     */
    public static int queryDefaultOrgThresholdSize() {
        String paramValue = BillParamUtil.getStringValue("83bfebc8000017ac", "org.comboitem.threshold.default", "20");
        return Integer.parseInt(paramValue);
    }

    /**
     * get threshold size which use for query VoucherFilterVO
     */
    public static int capacityLimitByVoucherFilter() {
        String paramValue = BillParamUtil.getStringValue("83bfebc8000017ac", "org.comboitem.threshold", "100000");
        return Integer.parseInt(paramValue);
    }

    /**
     * 集合容量限制
     */
    public static int collectionCapacityLimit() {
        String paramValue = BillParamUtil.getStringValue("83bfebc8000017ac", "collection.capacity.limit", "1000000");
        return Integer.parseInt(paramValue);
    }

    /**
     * 获取报表过滤辅助项个数限制，超过100个，按100算
     */
    public static int getReportAssistFilterLimit() {
        int paramValue = BillParamUtil.getIntegerValue("83bfebc8000017ac","fi.gl.report.assist.filter.limit",50);
        // Only an upper bound is applied: 150 becomes 100, while zero or negative values pass
        // through unchanged.
        if(paramValue>100){
            paramValue=100;
        }
        return paramValue;
    }

    /**
     * 获取交叉报表过滤辅助项个数限制
     */
    public static int getIntersectionReportAssistFilterLimit() {
        return BillParamUtil.getIntegerValue("83bfebc8000017ac","fi.bd.assttype.limitsize",15);
    }

    /**
     * 往来是否启用子表，默认不启用
     */
    public static boolean isEnableAcccurrentSubTable() {
        String paramValue = BillParamUtil.getStringValue("83bfebc8000017ac", "fi.gl.acccurrent.isenable.subtable", "false");
        // true 启用 false 不启用
        return "true".equals(paramValue);
    }

    /**
     * 辅助账余额表刷新过滤后取数限制值
     */
    public static int getAssistBalBatchLimit() {
        // Typed integer getter; unlike the string-based getters above, no parse step happens in
        // this class.
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.report.assistbatch.batchlimit", 10000);
    }

    /**
     * 辅助账余额表通过计算核算项过滤取核算项最大值
     */
    public static int getAssistBalBatchAcctLimit() {
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.report.assistbatch.acctlimit", 1000);
    }

    /**
     * 是否从实际余额中获取核算项过滤
     */
    public static boolean getAssistBalBatchAcctFromBalance() {
        return BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.report.assistbatch.acctfrombalance.enable",
                false);
    }

    /**
     * 辅助账余额表禁用策略
     */
    public static String getAssistBalDisabledStrategy() {
        return BillParamUtil.getStringValue("83bfebc8000017ac", "fi.gl.report.assistbatch.disabledstrategy", "");
    }

    /**
     * 辅助账余额表对不同科目级次，通过科目级次乘反算批次量系数
     */
    public static int getAssistBalAcctLevelFactor(int acctLevel) {
        // The value pairs level ranges with factors, as the default text shows.
        // RangeMatcher.findValue picks the factor for acctLevel, and the log line records level,
        // rule text and result so a batch size can be traced back to its configuration.
        String paramValue = BillParamUtil.getStringValue("83bfebc8000017ac", "fi.gl.report.assistbatch.count.acctlevel",
                "1-2:5;2-3:4;3-:1");
        int acctLevelFactor = RangeMatcher.findValue(paramValue, acctLevel);
        LOG.info("getAssistBalAcctLevelFactor: acctLevel={}, paramValue={}, acctLevelFactor={}", acctLevel, paramValue,
                acctLevelFactor);
        return acctLevelFactor;
    }

    /**
     * 凭证查询超时时间
     */
    public static int getQueryVchTimeOut() {
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.voucher.query.timeout", 30);
    }

    /**
     * 联查凭证启用类型比较开关
     */
    public static boolean isEnableLimitComPareType() {
        return BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.limit.compare.type", false);
    }

    /**
     * 报表组织数量限制
     */
    public static int getRptOrgLimitSize() {
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.report.org.limit.size", 5000);
    }

    /**
     * 凭证导入分录数量限制
     */
    public static int getTemplateVchEntityLimitSize() {
        // The voucher form's bill parameter is fetched twice, once for the null test and once for
        // the cast. The stored object must unbox to int, and a missing parameter yields 20000.
        return Objects.nonNull(SystemParamServiceHelper.getBillParameter("gl_voucher", "import_entry_number_limit")) ? (int)SystemParamServiceHelper.getBillParameter("gl_voucher", "import_entry_number_limit") : 20000;
    }

    /**
     * 凭证分录联查参数设置
     */
    public static int getCompareVchEntityLimitSize() {
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.compare.voucher.entry.limit.size", 20000);
    }

    /**
     * 业务单据批量操作批次大小设置
     * 兼容原来大批量保存等操作用其他配置设置的批次
     */
    public static int getOperationBatchSize(String formId){
        int operationBatchSize =  BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.operation.batch.size", 100000);
        int opBatchCount = Objects.nonNull(SystemParamServiceHelper.getBillParameter(formId, "opbatchcount")) ? (int)SystemParamServiceHelper.getBillParameter(formId, "opbatchcount") : 0;
        // The larger value wins, so a form's opbatchcount can only raise the batch size. With the
        // default 100000 and opbatchcount 150000 the result is 150000; a form without the
        // parameter counts as 0 and gets 100000.
        return Math.max(operationBatchSize, opBatchCount);
    }

    /**
     * 总账报表取值凭证，明细单查询限制
     * */
    public static int getVchDataSetLimitSize() {
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.report.voucher.limit.size", 100000);
    }

    /**
     * 凭证业务单据编号数量限制
     * */
    public static int getBizBillNumLimitSize() {
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.voucher.bizbillnum.limit.size", 5000);
    }

    /**
     * 辅助账余额表对不同科目个数，通过科目个数乘反算批次量系数
     */
    public static int getAssistBalAcctCountFactor(int acctCount) {
        String paramValue = BillParamUtil.getStringValue("83bfebc8000017ac", "fi.gl.report.assistbatch.count.acctcount",
                "0-1000:5;1000-:1");
        // Same scheme as getAssistBalAcctLevelFactor, with the account count matched against the
        // ranges instead of a level.
        int acctCountFactor = RangeMatcher.findValue(paramValue, acctCount);
        LOG.info("getAssistBalAcctcountFactor: acctCount={}, paramValue={}, acctCountFactor={}", acctCount, paramValue,
                acctCountFactor);
        return acctCountFactor;
    }

    /**
     * 辅助账余额表对不同核算组织个数，通过组织个数乘反算批次量系数
     */
    public static int getAssistBalOrgCountFactor(int orgCount) {
        String paramValue = BillParamUtil.getStringValue("83bfebc8000017ac", "fi.gl.report.assistbatch.count.orgcount",
                "0-10:5;10-:1");
        // Same range-to-factor lookup, matched on the number of accounting organizations.
        int orgCountFactor = RangeMatcher.findValue(paramValue, orgCount);
        LOG.info("getAssistBalOrgCountFactor: orgCount={}, paramValue={}, orgCountFactor={}", orgCount, paramValue,
                orgCountFactor);
        return orgCountFactor;
    }

    /**
     * 明细分类账报表科目/核算项目取账簿组织及币别,true:取账簿组织及币别，false:取账簿下科目(默认false)
     */
    public static boolean isBalReportFillAcctOrgCur() {
        return BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.report.balreport.fill.acctorgcur", false);
    }

    /**
     * 报表辅助核算项值限制数
     */
    public static int getRptAssistValLimitSize() {
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.report.assist.value.limit.size", 2000);
    }

    /**
     * 辅助余额表 是否将条件中的科目和要取值的科目取并集
     */
    public static boolean isBalReportAcctUnion() {
        return BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.report.assistbal.acct.union.enable", false);
    }

    /**
     * 是否使用新组织多选控件
     * true 使用新组织多选控件 false 使用老组织多选控件
     */
    public static boolean isOrgComboItemNewVersion() {
        return BillParamUtil.getBooleanValue("83bfebc8000017ac", "org.comboitem.newversion.enable", true);
    }

    /**
     * 主预置容量限制
     */
    public static int capacityLimitByMainPreset() {
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "mainpreset.capacity.limit", 1000000);
    }

    /**
     * 先进先出自动核销容量限制
     */
    public static int capacityLimitByFifoAutoWriteOff() {
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fifo.auto.writeoff.capacity.limit", 300000);
    }

    /**
     * @description 是否开启系统属性 flex.personal.enable，默认不开启
     */
    public static boolean flexPersonalEnable() {
        // Read from a system property rather than the app parameters, and Boolean.parseBoolean
        // ignores case, so TRUE also enables it.
        String flexPersonalEnable = AppHelper.getSystemProperty("flex.personal.enable", Boolean.FALSE.toString());
        LOG.info("flex.personal.enable:{}", flexPersonalEnable);
        return Boolean.parseBoolean(flexPersonalEnable);
    }

    /**
     * @description 凭证列表排序限制参数，两个正整数，默认3,3
     */

    public static int[] getVoucherSortLimitParam(){
        String stringValue = BillParamUtil.getStringValue("83bfebc8000017ac", "fi.gl.voucher.sort.limit.param", "3,3");
        String[] values = stringValue.split(",");
        //参数不对，走默认
        try {
            if (values.length != 2 || Integer.parseInt(values[0].trim()) <= 0 || Integer.parseInt(values[1].trim()) <= 0) {
                return new int[]{3,3};
            }
            return new int[]{Integer.parseInt(values[0].trim()),Integer.parseInt(values[1].trim())};
        } catch (NumberFormatException e) {
            return new int[]{3,3};
        }
    }


    /**
     * @description 报表新增组织银行账号过滤
     */

    public static boolean getEnableRptNewBankOrgFilter() {
        return  BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.report.enableNewBankFilter", true);
    }


    /**
     * 总账凭证多租户操作按钮是否展示，默认关闭
     */
    public static boolean isShowSubTenantVoucherOpButton() {
        return BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.multitenant.voucher.button.visible", false);
    }

    /**
     * 通知检查表单最大数量
     */
    public static int capacityLimitByNoticeCheckForm() {
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.notice.checkform.maxsize", 50000);
    }

    /**
     * 通知检查表单是否采用异步操作
     */
    public static boolean isEnableAsyncNoticeOp() {
        return BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.notice.checkform.enableAsync", true);
    }

    /**
     * 结账结果轮询次数
     */
    public static int getClosePeriodResultPollCount() {
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "closeperiod.result.pollcount", 300);
    }

    /**
     * 获取期末结转生成凭证分录最大值，默认50W
     */
    public static int getFinalProcessingGenVchEntryLimitSize() {
        Set<String> searchKeySet = new HashSet<>(8);
        searchKeySet.add("finalprocessing_voucher_entry_size");

        // 查询参数并缓存
        AppCustomParam customParam = new AppCustomParam("83bfebc8000017ac", searchKeySet);
        Map<String, String> customParamResult = SystemParamServiceHelper.loadAppCustomParameterFromCache(customParam);
        // An empty result falls back to 500000; otherwise the stored text for the single requested
        // key is parsed as an int.
        if (!CollectionUtils.isEmpty(customParamResult)) {
            return Integer.parseInt(customParamResult.get("finalprocessing_voucher_entry_size"));
        }
        return 500000;
    }


    /**
     * 单线程后台作业处理
     * 是否启用
     */
    public static boolean isEnableSingleThread() {
        boolean paramValue = BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.accbalanceqing.singlethread.enable", true);
        // Logged on each call so the effective value can be seen in the logs.
        LOG.info("fi.gl.accbalanceqing.singlethread.enable:{}", paramValue);
        return paramValue;
    }

    /**
     * 报表是否启用多选组织校验
     */
    public static boolean isMulSelectedOrgCheck() {
        return BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.report.mulselectedorg.check.enable", true);
    }

    /**
     * 初始化是否启用权限校验
     */
    public static boolean initPermCheck() {
        return BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.init.enablepermcheck", true);
    }

    /**
     * 总账指标取数的方案ID
     */
    public static String getIndicateScheduleId() {
        // When nothing is configured, the default text is returned as is and used as the schedule
        // id.
        return BillParamUtil.getStringValue("83bfebc8000017ac", "fi.gl.indicat.scheduleid", "5C1/SBKJ0H7O");
    }

    /**
     * 是否启用辅助明细帐排序规则
     */
    public static boolean enableSubsidiarySeqOrder() {
        return BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.report.subsidiary.seqorder.enable", true);
    }

    /**
     * 余额表是否启用核算维度文本过滤，默认不启用
     */
    public static boolean isAccBalAssgrpTextEnabled() {
        String paramValue = BillParamUtil.getStringValue("83bfebc8000017ac", "gl.rpt.accbal.assgrptext.filter.enable", "false");
        // Same exact-match rule as isEnableRealTimeWriteOff: only lower-case true enables the
        // filter.
        return "true".equals(paramValue);
    }

    /**
     * 是否启用多计量单位汇总
     */
    public static boolean isMulUnitSumEnabled() {
        return BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.mulunit.sum.enable", false);
    }

    /**
     * 异步api异步任务状态TTL（存在缓存中的时间，单位：毫秒）
     */
    public static long getApiTaskTtlMs() {
        String paramValue = BillParamUtil.getStringValue("83bfebc8000017ac", "fi.gl.service.api.task.ttl.minutes", "10");
        long minutes = Long.parseLong(paramValue);
        // Minutes are held as a long, so the product is computed in long arithmetic: the default
        // 10 gives 600000 ms.
        return minutes * 60 * 1000;
    }

    /**
     * @Description 账务接口凭证查询和报表查询是否限流，默认限流
     */
    public static boolean isApiReportConcurrencyLimit() {
        String paramValue = BillParamUtil.getStringValue("83bfebc8000017ac", "fi.gl.service.api.report.concurrency.limit", "true");
        // Boolean.parseBoolean ignores case and returns false for anything but true, so any
        // unrecognized text turns the limit off.
        return Boolean.parseBoolean(paramValue);
    }


}
