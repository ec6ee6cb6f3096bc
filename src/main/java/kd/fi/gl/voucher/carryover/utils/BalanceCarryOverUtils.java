/*
 * Shared lookups for balance carry-over: a period's end date, and for each local currency the
 * voucher entry field that holds a given kind of amount or rate.
 */
package kd.fi.gl.voucher.carryover.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.consts.MCT;

/**
 * 余额结转的公共方法
 */
public class BalanceCarryOverUtils {

    private BalanceCarryOverUtils() {
    }

    /**
     * 期间的结束日期
     */
    public static Date getEndDate(long periodId) {
        // Loads the period through the platform cache, so repeated calls for one period skip the
        // database.
        return BusinessDataServiceHelper.loadSingleFromCache(periodId, "bd_period").getDate("enddate");
    }

    /**
     * 各辅助本位币（按其编码）在凭证分录上保存该类金额或汇率的字段，如借方金额 debitlocal2
     */
    public static Map<String, String> getMulCurVoucherFields(MCT type) {
        Map<String, String> fields = new HashMap<>(4);
        // No filters, so every local currency configuration is read.
        for (DynamicObject config : QueryServiceHelper.query("bd_localcurrencyconfig", "key, seq", new QFilter[0])) {
            LocalCurrencyConfigVO localCurrency = new LocalCurrencyConfigVO(config.getInt("seq"), config.getString("key"));
            // The map is keyed by currency number; configurations with the same number overwrite
            // one another in query order.
            fields.put(localCurrency.getNumber(), localCurrency.getVoucherField(type).getMetaId());
        }
        return fields;
    }
}
