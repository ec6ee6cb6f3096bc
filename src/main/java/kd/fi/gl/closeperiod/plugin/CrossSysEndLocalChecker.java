/*
 * Period-end check that runs only on the main tenant with multi-tenancy on. It compares each
 * account's period-end local-currency balance in this tenant with the balance returned by the
 * linked sub-tenant's balance web API. execute resolves the book, period and org.
 * checkVoucherEndLocal then queries the local balances, gets the remote ones aggregated by
 * erpQueryBalance, and full-joins the two sets on account number. Accounts whose balances differ
 * go into one error message. Any exception during the comparison becomes a not-fully-synced
 * message instead.
 */
package kd.fi.gl.closeperiod.plugin;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.fcm.CheckContext;
import kd.bos.ext.fi.fcm.CheckResult;
import kd.bos.ext.fi.fcm.IClosePeriodCheckPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.fi.bd.service.balance.BalanceQueryExecutor;
import kd.fi.bd.service.balance.QueryParam;
import kd.fi.bd.util.DebugTrace;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.util.DataSetHelper;
import kd.fi.gl.util.MulTenantUtil;

import org.apache.commons.collections.MapUtils;

/**
 * 会计期末校验当前租户与子租户科目期末本位币余额是否一致
 */
public class CrossSysEndLocalChecker implements IClosePeriodCheckPlugin {
    /* 查询余额URL*/
    private static final String QUERY_BALANCE_URL = "/v2/gl/getBalanceApi";

    /**
     * Column names kept from each side of the full join: the main side matches the aliases of the
     * local balance query, the sub side matches the RowMeta built in erpQueryBalance.
     */
    private static final String[] LEFTBALSET = new String[]{"mainnumber", "mainendlocal"};
    private static final String[] RIGHTBALSET = new String[]{"subnumber", "subendlocal"};
    private static final Log LOG = LogFactory.getLog(CrossSysEndLocalChecker.class);

    @Override
    public CheckResult execute(CheckContext context) throws Throwable {
        //返回结果
        CheckResult checkResult = new CheckResult();
        if (MulTenantUtil.isOpenMulTenant() && MulTenantUtil.isMainTenant()) {
            //从核算系统获取核算账簿
            AccountBookInfo accountBook = AccSysUtil.getBookFromAccSys(context.getOrgId(), Long.parseLong(context.getSubBizAppId()));
            Long periodId = context.getPeriodId();
            DynamicObject periodDyn = BusinessDataServiceHelper.loadSingleFromCache("bd_period", "isadjustperiod,number",
                    new QFilter("id", "=", periodId).toArray());
            List<String> errorMsg = new ArrayList<>(5);

            // Adjustment periods, missing periods and orgs with no book in the accounting system
            // are skipped, so errorMsg stays empty and the check passes.
            if (accountBook != null && periodDyn != null && !periodDyn.getBoolean("isadjustperiod")) {
                CtsyTenant ctsyTenant = MulTenantUtil.getCtsyTenant(context.getOrgId());
                if (ctsyTenant != null) {
                    DynamicObject orgDyn = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "number,name",
                            new QFilter[]{new QFilter("id", "=", context.getOrgId())});
                    String orgNumber = orgDyn.getString("number");
                    String bookTypeNumber = accountBook.getBookTypeNum(); //账簿类型编码
                    String curPeriodNumber = periodDyn.getString("number");
                    // The catch covers every exception from the remote call and the comparison, so
                    // a failed API call or parse is reported as a message rather than aborting the
                    // close check.
                    try {
                        Set<String> accountNumberSet = checkVoucherEndLocal(context, orgNumber, bookTypeNumber, curPeriodNumber, accountBook.getAccountTableId());
                        if (CollectionUtils.isNotEmpty(accountNumberSet)) {
                            String tenantName = MulTenantUtil.getTenantName(ctsyTenant.getTenantId(), String.valueOf(ctsyTenant.getAccountId()));
                            String errorInfo = String.format(ResManager.loadKDString("组织“%1$s”的账簿“%2$s”：当前租户与租户（名称：%3$s）存在余额不相等的科目，具体的科目为：%4$s。",
                                    "CrossSysEndLocalChecker_1", "fi-gl-common", new Object[0]),
                                    orgDyn.getString("name"), accountBook.getNumber(), tenantName, accountNumberSet);
                            errorMsg.add(errorInfo);
                        }
                    } catch (Exception e) {
                        errorMsg.add(String.format(ResManager.loadKDString("凭证未完全同步，失败原因：%1$s。", "CrossSysEndLocalChecker_0",
                                "fi-gl-common", new Object[0]), e.getMessage()));
                    }
                }
            }


            // Success only when no message was collected; messages are attached to the result only
            // on failure.
            if (errorMsg.isEmpty()) {
                checkResult.setIsSuccess(true);
            } else {
                checkResult.setMessages(errorMsg);
                checkResult.setIsSuccess(false);
            }
        } else {
            checkResult.setIsSuccess(true); //不是多租户或者不是主租户则跳过
        }
        return checkResult;
    }

    //校验科目期末本位币余额是否相等
    private Set<String> checkVoucherEndLocal(CheckContext context, String orgNumber, String bookTypeNumber, String curPeriodNumber, long accountTableId) {
        //查询余额
        long orgId = context.getOrgId();
        long bookTypeId = Long.parseLong(context.getSubBizAppId());
        long periodId = context.getPeriodId();
        // The aliases mainnumber and mainendlocal match LEFTBALSET, so the join below can select
        // them by name.
        String sel = "account.number mainnumber, period.number mainperiodnumber, endlocal mainendlocal";
        QueryParam queryParam = new QueryParam();
        // Start and end period are both periodId, so the result holds balances for this single
        // period only.
        DataSet balSet = BalanceQueryExecutor.getInstance().getBalance(sel, new Long[]{orgId}, bookTypeId,
                accountTableId, periodId, periodId, queryParam);
        if (DebugTrace.enable()) {
            LOG.info("voucherSyncCheckItem.mainbalSet：" + DataSetHelper.printDataSet(balSet));
        }


        DataSet erpBalSet = null;
        DataSet joinSet = null;
        DataSet noFormitySet = null;
        Set<String> accountNumberSet = new HashSet<>(8);
        try {
            // Null when the API answers with nothing, a false status or no data; in that case no
            // comparison is made and an empty set is returned.
            erpBalSet = erpQueryBalance(orgId, orgNumber, bookTypeNumber, curPeriodNumber);
            if (Objects.nonNull(balSet) && Objects.nonNull(erpBalSet)) {
                // A full join keeps accounts that exist on only one side; the columns of the missing
                // side are null.
                joinSet = balSet.join(
                        erpBalSet, JoinType.FULL).on("mainnumber", "subnumber")
                        .select(LEFTBALSET, RIGHTBALSET).finish();

                // Keeps only rows whose balances differ, e.g. a local 100.00 against a remote 90.00.
                noFormitySet = joinSet.filter("mainendlocal <> subendlocal");
                // Both numbers are collected because a one-sided row has only one of them set; the
                // HashSet drops the duplicate when both are present.
                for (Row row : noFormitySet) {
                    String accountNumber = row.getString("mainnumber");
                    if (StringUtils.isNotEmpty(accountNumber)) {
                        accountNumberSet.add(accountNumber);
                    }
                    String accountNumber1 = row.getString("subnumber");
                    if (StringUtils.isNotEmpty(accountNumber1)) {
                        accountNumberSet.add(accountNumber1);
                    }

                }

            }
        } finally {
            closeDataSet(noFormitySet);
            closeDataSet(joinSet);
            closeDataSet(erpBalSet);
            closeDataSet(balSet);
        }
        if (DebugTrace.enable()) {
            LOG.info("accountNumberSet： " + accountNumberSet);
        }
        // When nothing differs, the immutable empty set is returned instead of the local HashSet.
        if (CollectionUtils.isNotEmpty(accountNumberSet)) {
            return accountNumberSet;
        }
        return Collections.emptySet();
    }

    private static void closeDataSet(DataSet dataSet) {
        if (dataSet != null) {
            dataSet.close();
        }
    }


    private DataSet erpQueryBalance(long orgId, String orgNumber, String bookTypeNumber,
                                    String periodNumber) {
        // Looked up again by org id; execute has already checked that this lookup is not null
        // before the call chain reaches here.
        CtsyTenant ctsyTenant = MulTenantUtil.getCtsyTenant(orgId);
        Map<String, Object> body = new HashMap<>(6);
        List<String> selectors = new ArrayList<>(8);
        selectors.add("endlocal");
        List<String> groupBys = new ArrayList<>(8);
        // The remote side groups balances by account number and period number; the returned number
        // field becomes subnumber below.
        groupBys.add("account.number number");
        groupBys.add("period.number periodnumber");
        body.put("orgNumber", orgNumber);
        body.put("bookTypeNumber", bookTypeNumber);
        body.put("periodNumber", periodNumber);
        body.put("specialAccount", false);
        body.put("selectors", selectors);
        body.put("groupBys", groupBys);
        if (DebugTrace.enable()) {
            LOG.info("{} body：{}", QUERY_BALANCE_URL, body);
        }

        // The call is routed by the sub-tenant's tenant id and account id. The response is cast to
        // a map carrying a boolean status and a data field.
        Map<String, Object> resultMap = (Map<String, Object>) CtsyApiDispatchServiceHelper.invokeWebApi(ctsyTenant.getTenantId(),
                String.valueOf(ctsyTenant.getAccountId()), QUERY_BALANCE_URL, body, true);

        if (MapUtils.isEmpty(resultMap)) {
            return null;
        }
        if (DebugTrace.enable()) {
            LOG.info("{} body：{}", QUERY_BALANCE_URL, resultMap);
        }
        // A false status yields null, the same as an empty response.
        boolean success = (boolean) resultMap.get("status");
        if (!success) {
            return null;
        }
        Object data = resultMap.get("data");
        if (Objects.isNull(data)) {
            return null;
        }
        String jsonStr = data.toString();
        // The literal text null is treated like an absent payload.
        if (StringUtils.isBlank(jsonStr) || "null".equals(jsonStr)) {
            return null;
        }
        try {
            // data is parsed as a JSON array of objects, each read for its number and endlocal
            // fields.
            List<Map<String, Object>> listData = (List<Map<String, Object>>) JSONUtils.cast(jsonStr, List.class);

            List<Object[]> balanceData = new ArrayList<>(8);
            for (Map<String, Object> rowMap : listData) {
                String accountNumber = (String) rowMap.get("number");
                // endlocal goes through toString, so any numeric JSON value becomes an exact
                // BigDecimal.
                BigDecimal endLocal = new BigDecimal(rowMap.get("endlocal").toString());
                Object[] datas = new Object[]{accountNumber, endLocal};
                balanceData.add(datas);
            }
            RowMeta rowMeta = new RowMeta(new String[]{"subnumber", "subendlocal"},
                    new DataType[]{DataType.StringType, DataType.BigDecimalType});

            DataSet erpBalanceSet = Algo.create(this.getClass().getName()).createDataSet(balanceData.iterator(), rowMeta);

            // Rows with the same account number are summed so each account appears once on the
            // join's right side, e.g. two rows of 30 and 70 for one account become a single row of
            // 100.
            erpBalanceSet = erpBalanceSet.groupBy(new String[]{"subnumber"})
                    .sum("subendlocal").finish();
            return erpBalanceSet;

        } catch (IOException e) {
            // A parse failure is logged and rethrown as a business exception.
            LOG.error(e);
            throw new KDBizException(e.getMessage());
        }
    }
}
