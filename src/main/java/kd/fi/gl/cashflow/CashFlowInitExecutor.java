/*
 * Runs cash flow initialization, or its reverse, for one book type across a comma-separated list
 * of organizations, and reports the outcome in a map. It checks function permission when that
 * check is enabled, finds the matching account books, loads them as gl_endinit entities and runs
 * the requested operation on all of them in one batch. Validation messages are joined with
 * newlines, and updateResultMap writes the counts and the message under fixed keys that callers
 * read back.
 */
package kd.fi.gl.cashflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.gl.business.service.common.BillParamService;
import kd.fi.gl.util.GLUtil;

/**
 * 通过调用底层服务，后台执行现金流量初始化或者反初始化
 */
public class CashFlowInitExecutor {
    public static final Log logger = LogFactory.getLog(CashFlowInitExecutor.class);
    /**
     * opKey selects both the operation run and the permission checked; any value other than
     * closeinitcashflow is checked against the second permission, and a missing permission throws
     * KDBizException.
     */
    public static HashMap<String,Object> batchInit(String opKey, String orgstr, long booksTypeId) {
        HashMap<String,Object> batchInitresult = new HashMap<String,Object>(8);
        // Each entry is trimmed and parsed as a long, so "1, 2,3" gives [1, 2, 3]; a non-numeric
        // or empty entry makes Long.parseLong throw NumberFormatException.
        List<Long> orgs = Arrays.stream(orgstr.split(",")).map(s->Long.parseLong(s.trim())).collect(Collectors.toList());
        // Seeds the map with zero counts and an empty message so every early return still carries
        // all four result keys.
        updateResultMap(batchInitresult, 0, 0, "", false);//初始化结果信息
        if (BillParamService.initPermCheck()) {
            String permissionId = "closeinitcashflow".equals(opKey) ? "4730fc9f000005ae" : "4730fc9f000006ae";
            if (!GLUtil.hasPermission(permissionId, orgs, "gl_initcashflowitem")) {
                String error = "";
                if ("closeinitcashflow".equals(opKey)) {
                    error = ResManager.loadKDString("无“结束初始化”的功能权限，不能进行“现金流量初始化>结束初始化”操作，请联系管理员。","InitCashFlowItemFormRpt_35","fi-gl-formplugin", new Object[0]);
                } else {
                    error = ResManager.loadKDString("无“反初始化”的功能权限，不能进行“现金流量初始化>反初始化”操作，请联系管理员。","InitCashFlowItemFormRpt_36","fi-gl-formplugin", new Object[0]);
                }
                throw new KDBizException(error);
            }
        }
        // opkey is recorded before the blank check, so even an early return tells the caller which
        // operation was requested.
        batchInitresult.put("opkey", opKey);
        if (StringUtils.isBlank(opKey) || (null == orgs) || (0 == orgs.size())) {
            return batchInitresult;
        }
        QFilter booksTypeFiter = new QFilter("bookstype", "=", Long.valueOf(booksTypeId));
        Map<Long,String> orgNameError = new HashMap<>(orgs.size());
        StringBuilder errorMsg = new StringBuilder(orgNameError.size());
        QFilter orgF = new QFilter("org", "in", orgs);
        DynamicObjectCollection accountbooks = QueryServiceHelper.query("gl_accountbook", "id", 
                new QFilter[] {orgF,booksTypeFiter});
        // When no account book matches, the call ends with the organization count reported as
        // successes and no error.
        if ((null == accountbooks) || (accountbooks.size() <= 0)) {
            updateResultMap(batchInitresult, orgs.size(), orgNameError.size(), errorMsg.toString(),false);
            return batchInitresult;
        }
        List<Long> ids = new ArrayList<>(accountbooks.size());
        for (DynamicObject book :accountbooks) {
            ids.add(book.getLong("id"));
        }
        // The account book ids are used directly as gl_endinit primary keys, so the operation runs
        // on the gl_endinit records keyed by those same ids.
        DynamicObject[] datas = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("gl_endinit"));
        OperationResult result = OperationServiceHelper.executeOperate(opKey, "gl_endinit", datas,OperateOption.create());
        List<Object> successPkIds = result.getSuccessPkIds();
        if (!result.isSuccess()) {
            ValidateResultCollection validateResult = result.getValidateResult();
            HashSet<Object> errorPkIds = validateResult.getErrorPkIds();
            List<ValidateResult> validateErrors = validateResult.getValidateErrors();
            for (ValidateResult info : validateErrors) {
                List<OperateErrorInfo> allErrorInfo = info.getAllErrorInfo();
                for(OperateErrorInfo errorInfo : allErrorInfo) {
                    errorMsg.append(errorInfo.getMessage());
                    errorMsg.append("\n");
                }
            }
            // When no validation message was collected, the operation's overall message is used
            // and every loaded book is added to the error count: 3 books, 1 error pk and no
            // messages give 4.
            int errorPkSize = errorPkIds.size();
            if (StringUtils.isBlank(errorMsg.toString())) {
                errorMsg.append(result.getMessage());
                errorPkSize += datas.length;
            }
            // On partial failure, successes come from the operation's success pk list rather than
            // from the organization count.
            updateResultMap(batchInitresult, successPkIds.size(), errorPkSize + orgNameError.size(), errorMsg.toString(),false);
            return batchInitresult;
        }
        updateResultMap(batchInitresult, orgs.size(), orgNameError.size(), errorMsg.toString(),true);
        return batchInitresult;
    } 
    
    /**
     * [批量更新resultMap中数据]
     * @param resultMap [入参，出参]
     * @param successCount [成功数量]
     * @param errorCount [失败数量]
     * @param errorMsg [错误信息]
     * @param isSuccess [业务执行是否完整成功]
     */
    private static void updateResultMap(HashMap<String,Object> resultMap,int successCount,int errorCount,String errorMsg,boolean isSuccess){
        resultMap.put("successcount", successCount);
        resultMap.put("faultcount", errorCount);
        resultMap.put("errormsg", errorMsg);
        resultMap.put("issuccess", isSuccess);
    }
}
