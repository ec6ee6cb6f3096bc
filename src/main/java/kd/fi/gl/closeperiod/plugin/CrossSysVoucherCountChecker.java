/*
 * Period-end check that runs only on the main tenant with multi-tenancy enabled. It compares this
 * tenant's voucher count for an org, book type and period with the number of vouchers the
 * sub-tenant returns through MulTenantVoucherUtil. A mismatch adds a message that gives both
 * counts and their difference. A KDBizException from the lookup adds a not-fully-synced message
 * instead. Other tenants, a missing book or period, and an org without a sub-tenant mapping all
 * pass.
 */
package kd.fi.gl.closeperiod.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.fcm.CheckContext;
import kd.bos.ext.fi.fcm.CheckResult;
import kd.bos.ext.fi.fcm.IClosePeriodCheckPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.service.balance.VoucherQueryUtils;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.util.MulTenantUtil;
import kd.fi.gl.voucher.multenant.MulTenantVoucherUtil;
import kd.fi.gl.voucher.multenant.VoucherRow;

/**
 * 会计期末校验当前租户与子租户凭证数量是否一致
 */
public class CrossSysVoucherCountChecker implements IClosePeriodCheckPlugin {
    /* 从子租户查询凭证的数量上限 */
    private static final int LOOPTIMES = 100000;

    @Override
    public CheckResult execute(CheckContext context) throws Throwable {
        //返回结果
        CheckResult checkResult = new CheckResult();
        if (MulTenantUtil.isOpenMulTenant() && MulTenantUtil.isMainTenant()) {
            //从核算系统获取核算账簿
            AccountBookInfo accountBook = AccSysUtil.getBookFromAccSys(context.getOrgId(), Long.parseLong(context.getSubBizAppId()));
            Long periodId = context.getPeriodId();
            DynamicObject periodDyn = BusinessDataServiceHelper.loadSingleFromCache("bd_period", "number,name",
                    new QFilter("id", "=", periodId).toArray());
            List<String> errorMsg = new ArrayList<>(5);

            if (accountBook != null && periodDyn != null) {
                CtsyTenant ctsyTenant = MulTenantUtil.getCtsyTenant(context.getOrgId());
                if (ctsyTenant != null) {
                    // Only KDBizException is caught here; any other exception propagates out of
                    // execute.
                    try {
                        long orgId = context.getOrgId();
                        long bookTypeId = Long.parseLong(context.getSubBizAppId());
                        QFilter orgQF = new QFilter("org", "=", orgId);
                        QFilter booktypeQF = new QFilter("booktype", "=", bookTypeId);
                        QFilter periodQF = new QFilter("period", "=", periodId);
                        int curSysVoucherCount = 0;
                        // The local count covers vouchers matching org, book type and period;
                        // try-with-resources closes the DataSet once it has been counted.
                        try(DataSet summaryDataSet = VoucherQueryUtils.queryDataSet("id",
                                new QFilter[]{orgQF, booktypeQF, periodQF}, "", -1)){
                            curSysVoucherCount = summaryDataSet.count("id", false);
                        }

                        DynamicObject orgDyn = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "number,name",
                                new QFilter[]{new QFilter("id", "=", orgId)});

                        // The sub-tenant is queried by org number, book type number and period
                        // number, with LOOPTIMES passed as the last argument; the size of the
                        // returned map is taken as the sub-tenant's voucher count.
                        Map<Long, VoucherRow> voucherRowApi = MulTenantVoucherUtil.queryVoucherByOrgApi(ctsyTenant, orgDyn.getString("number"
                        ),
                                accountBook.getBookTypeNum(), periodDyn.getString("number"),LOOPTIMES);

                        int subTenantVoucherCount = voucherRowApi.size();
                        // E.g. 120 local vouchers against 118 remote ones gives a difference of 2;
                        // a negative difference means the sub-tenant has more vouchers.
                        if (curSysVoucherCount != subTenantVoucherCount) {
                            String tenantName = MulTenantUtil.getTenantName(ctsyTenant.getTenantId(), String.valueOf(ctsyTenant.getAccountId()));
                            // The same tenant name fills both %4$s and %6$s, and the last argument
                            // is the local count minus the remote count.
                            String errorInfo = String.format(ResManager.loadKDString("组织“%1$s”的账簿“%2$s”在期间“%3$s”"
                                            + "，当前租户与租户（名称：%4$s）凭证张数不一致，当前租户凭证张数为%5$s张，"
                                            + "租户（名称：%6$s）凭证张数为：%7$s张，差额为%8$s张。",
                                    "CrossSysEndLocalChecker_2", "fi-gl-common", new Object[0]),
                                    orgDyn.getString("name"), accountBook.getNumber(), periodDyn.getString("name"), tenantName,
                                    curSysVoucherCount,
                                    tenantName,
                                    subTenantVoucherCount,
                                    curSysVoucherCount - subTenantVoucherCount);

                            errorMsg.add(errorInfo);
                        }
                    } catch (KDBizException e) {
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


}
