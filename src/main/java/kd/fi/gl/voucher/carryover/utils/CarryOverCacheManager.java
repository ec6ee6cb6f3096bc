/*
 * Supplies carry-over with balance amounts and looked-up reference data. getAccount picks the
 * account version valid on the period's end date from BalanceCarryOverUtils.getEndDate, and every
 * cached value is stored under a CACHE-prefixed key, so a repeat lookup in the same thread skips
 * the query.
 */
package kd.fi.gl.voucher.carryover.utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.consts.MCT;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.finalprocess.info.AmountInfo;
import kd.fi.gl.util.CommonAssistUtil;

/**
 * 余额结转一次运行中用到的数据：余额行的期末金额、科目在各期间的版本、核算维度的值和核算项目的默认值。
 * 科目版本、维度值和默认值按请求（线程）缓存；余额金额会被结转过程改动，每次取新的。
 */
public class CarryOverCacheManager {

    /**
     * Prefix that keeps these entries apart from other ThreadCache keys; the account, assvals and
     * default keys each add their own part after it.
     */
    private static final String CACHE = "CarryOverCacheManager.";

    private CarryOverCacheManager() {
    }

    /**
     * 余额行的期末余额（即结下期的期初）：科目、核算维度、币别、计量单位、业务辅助核算，
     * 原币、本位币、数量和各辅助本位币（按其编码）的金额；金额借正贷负，方向记为借（1）
     */
    public static AmountInfo getAmountInfo(long balanceId) {
        DynamicObject balance = BusinessDataServiceHelper.loadSingle(balanceId, "gl_balance");
        long orgId = balance.getLong("org_id");
        long bookTypeId = balance.getLong("booktype_id");
        Map<Integer, Long> comAssistIdMap = new HashMap<>(4);
        // With no common assist table for the org and book type, the count is 0 and the map stays
        // empty.
        int comAssistCount = ComAssistTable.get(orgId, bookTypeId).map(table -> table.getCommonAssists().size()).orElse(0);
        for (int i = 1; i <= comAssistCount; i++) {
            // Slot i maps to the balance's i-th common assist field, numbered from 1.
            comAssistIdMap.put(i, balance.getLong(CommonAssistUtil.getComassistField(i)));
        }
        Map<String, BigDecimal> mulCurAmountMap = new HashMap<>(4);
        for (LocalCurrencyConfigVO localCurrency : LocalCurrencyConfigService.queryEnableCurrencies(orgId, bookTypeId)) {
            // Only currencies enabled for this org and book type are read, each from its
            // end-of-period balance field.
            mulCurAmountMap.put(localCurrency.getNumber(), balance.getBigDecimal(localCurrency.getBalanceField(MCT.END).getMetaId()));
        }
        return new AmountInfo.Builder().accountId(balance.getLong("account_id")).assgrpId(balance.getLong("assgrp"))
                .currencyId(balance.getLong("currency")).measureUnitId(balance.getLong("measureunit"))
                .oriAmount(balance.getBigDecimal("endfor")).locAmount(balance.getBigDecimal("endlocal"))
                .qty(balance.getBigDecimal("endqty")).dc("1")
                .comAssistIdMap(comAssistIdMap).mulCurAmountMap(mulCurAmountMap).build();
    }

    /**
     * 科目（主档）在期间结束日有效的版本，含 id 和往来核算标识 accheck
     */
    public static DynamicObject getAccount(long orgId, long accountMasterId, long periodId) {
        // The key covers org, account master and period, so each combination is queried once per
        // thread.
        return ThreadCache.get(CACHE + "account-" + orgId + '-' + accountMasterId + '-' + periodId, () -> {
            Date endDate = BalanceCarryOverUtils.getEndDate(periodId);
            // The chosen version is the one whose start and end dates both enclose the period's
            // end date.
            DynamicObject account = QueryServiceHelper.queryOne("bd_accountview", "id, number, accheck", new QFilter[] {
                    new QFilter("masterid", "=", accountMasterId), new QFilter("startdate", "<=", endDate),
                    new QFilter("enddate", ">=", endDate) });
            if (account == null) {
                // With no valid version the carry-over stops with a business exception naming the
                // account master and period.
                throw new KDBizException(String.format("科目 %s 在期间 %s 没有有效的版本。", accountMasterId, periodId));
            }
            return account;
        });
    }

    /**
     * 核算维度的值，JSON 文本（维度 → 值）
     */
    public static String getAssvals(Long assgrpId) {
        // Loads the dimension group through the platform cache and keeps only its value text.
        return ThreadCache.get(CACHE + "assvals-" + assgrpId,
                () -> BusinessDataServiceHelper.loadSingleFromCache(assgrpId, "gl_assist").getString("value"));
    }

    /**
     * 核算项目的默认值（bd_asstacttype.defaultvalue）：文本类为文本，其余为 id；未设时为 null
     */
    public static Object getDefaultVal(String flexKey) {
        return ThreadCache.get(CACHE + "default-" + flexKey, () -> {
            DynamicObject type = QueryServiceHelper.queryOne("bd_asstacttype", "valuetype, defaultvalue",
                    new QFilter("flexfield", "=", flexKey).toArray());
            // A missing asstacttype row or a blank default both give null.
            if (type == null || StringUtils.isBlank(type.getString("defaultvalue"))) {
                return null;
            }
            // Value type "3" keeps the default as text; any other type parses it as a Long id, and
            // a non-numeric default throws NumberFormatException.
            return "3".equals(type.getString("valuetype")) ? type.getString("defaultvalue")
                    : (Object) Long.valueOf(type.getString("defaultvalue"));
        });
    }
}
