/*
 * Shared general-ledger helpers for JSON output, Java deserialization, period id arithmetic,
 * permission and system parameter lookups, account classification, currency and rate precision,
 * account version lookup and empty data sets. Most methods delegate to platform service helpers
 * and cached loaders and keep no state of their own. The period arithmetic rests on the id layout
 * described in the class comment.
 */
package kd.fi.gl.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.bd.rate.RateServiceHelper;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.constant.GLConstants;
import kd.fi.gl.constant.GLParam;
import kd.fi.gl.enums.PermItemEnum;
import kd.fi.gl.exception.BOSException;

/**
 * 总账通用工具
 * <p>
 * 期间 ID 的编排：期间类型 × TYPE_PERIOD_L + 年度 × YEAR_PERIOD_L + 期间号，
 * 因此 期间ID / TYPE_PERIOD_L 为期间类型，期间ID / YEAR_PERIOD_L 为（期间类型与）年度。
 */
public class GLUtil {

    /**
     * 期间类型在期间 ID 中的位权
     */
    public static final Long TYPE_PERIOD_L = GLConstants.TYPE_PERIOD_L;

    /**
     * 年度在期间 ID 中的位权：同一年度的期间 ID 除以它得到同一个值
     */
    public static final Long YEAR_PERIOD_L = 10000L;

    /**
     * 余额的开放结束期间（仍然有效的余额行的结束期间）
     */
    public static final long MAX_PERIOD = PeriodUtil.MAX_PERIOD;

    private GLUtil() {
    }

    /**
     * 将键值对序列化为 JSON 文本
     */
    public static String toSerializedString(Map<String, String> map) {
        return JSON.toJSONString(map);
    }

    /**
     * 还原一个以 Base64 编码的 Java 序列化对象（如账簿信息 AccountBookInfo）
     */
    public static Object fromSerializedString(String serialized) {
        // The input must be Base64 of a Java serialization stream. Bad Base64 surfaces as
        // IllegalArgumentException, while stream and class errors become BOSException.
        byte[] bytes = Base64.getDecoder().decode(serialized);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new BOSException(e);
        }
    }

    /**
     * 对象的 JSON 文本
     */
    public static String toJsonStr(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * 期间 ID 中期间类型的部分，如 期间类型 × TYPE_PERIOD_L
     */
    public static long retainPeriodType(Long periodId) {
        // Integer division drops the year and period number, and multiplying restores the weight:
        // t×TYPE_PERIOD_L + y×10000 + p becomes t×TYPE_PERIOD_L, as long as y×10000 + p stays
        // below TYPE_PERIOD_L.
        return periodId / TYPE_PERIOD_L * TYPE_PERIOD_L;
    }

    /**
     * 当前用户在每个组织上都有该实体的功能权限项时为 true
     */
    public static boolean hasPermission(String permItemId, List<Long> orgs, String entity) {
        long userId = ContextUtil.getUserId();
        // allMatch stops at the first organization without the item and returns true for an empty
        // list. A check result of 1 counts as granted.
        return orgs.stream().allMatch(org -> PermissionServiceHelper.checkPermission(userId, "DIM_ORG", org,
                PermItemEnum.GL_APPID, entity, permItemId) == 1);
    }

    /**
     * 同一期间类型中往前第 n 个期间（n 为 0 时为期间本身）；没有时为 null
     */
    public static DynamicObject getPreviousPeriod(long periodId, int n) {
        // Lists the ids up to and including periodId; the index counts n places back from the last
        // one. For example, with 12 ids and n = 3 the index is 8. A negative n, or counting past
        // the first id, gives null.
        List<Long> notAfter = PeriodUtil.getPeriodIds("<=", periodId);
        int index = notAfter.size() - 1 - n;
        if (n < 0 || index < 0) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingleFromCache(notAfter.get(index), "bd_period");
    }

    /**
     * 期间类型中日期所在的（非调整）期间；没有时为 null
     */
    public static DynamicObject getPeriodByDate(Date date, long periodTypeId) {
        return PeriodUtil.getPeriodByDateFromCache(date, "id,begindate,enddate", periodTypeId, true);
    }

    /**
     * 是否往来核算科目（科目启用了往来核算 accheck）
     */
    public static boolean isAccheckAcct(DynamicObject account) {
        return account.getBoolean("accheck");
    }

    /**
     * 是否现金类科目（现金、银行或现金等价物科目）
     */
    public static boolean isCashAcct(DynamicObject account) {
        return account.getBoolean("iscash") || account.getBoolean("isbank") || account.getBoolean("iscashequivalent");
    }

    /**
     * 是否损益类科目（科目类型的类别为 4）
     */
    public static boolean isPLAcct(DynamicObject account) {
        DynamicObject type = account.getDynamicObject("accounttype");
        // A missing account type counts as not P&L, and comparing against the literal first keeps
        // a null type code from failing.
        return type != null && "4".equals(type.getString("accounttype"));
    }

    /**
     * 币别的单价精度
     */
    public static int getCurrencyPriceScale(Long currencyId) {
        return BusinessDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency").getInt("priceprecision");
    }

    /**
     * 汇率表中原币到目标币在某日的汇率精度
     */
    public static int getRatePrecision(long rateTableId, long srcCurrencyId, long tgtCurrencyId, Date date) {
        // The argument order differs here: the helper takes the rate table after the two
        // currencies.
        return RateServiceHelper.getRatePrecision(srcCurrencyId, tgtCurrencyId, rateTableId, date);
    }

    /**
     * 异常的完整堆栈文本
     */
    public static String printError(Exception e) {
        StringWriter text = new StringWriter();
        e.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    /**
     * 组织的总账应用参数，未设置时为 null
     */
    public static Object getSystemParam(String key, long orgId) {
        // Reads the general-ledger app's parameters for the organization; the overload below
        // builds the same kind of AppParam with a given app id.
        AppParam param = new AppParam(PermItemEnum.GL_APPID, "10", orgId, 0L);
        return SystemParamServiceHelper.loadAppParameterFromCache(param, key);
    }

    /**
     * 各组织的应用参数，键为组织 id 文本，未设置的组织值为 null
     */
    public static Map<String, Object> getSystemParam(String appId, String key, List<Long> orgIds) {
        Map<String, Object> values = new HashMap<>(orgIds.size());
        for (Long orgId : orgIds) {
            // Keys are the text of each id, so a duplicate id overwrites its earlier value and the
            // map can have fewer entries than orgIds.
            values.put(String.valueOf(orgId),
                    SystemParamServiceHelper.loadAppParameterFromCache(new AppParam(appId, "10", orgId, 0L), key));
        }
        return values;
    }

    /**
     * 科目名称字段：组织参数“科目长名称”启用时为 fullname，否则为 name
     */
    public static String getAcctNameBySysParam(Long orgId) {
        // Boolean.TRUE.equals treats a null or non-Boolean value as disabled, which gives name.
        return Boolean.TRUE.equals(getSystemParam(GLParam.SHOW_ACCOUNT_FULLNAME, orgId)) ? "fullname" : "name";
    }

    /**
     * 数据集的列名（可修改的新列表）
     */
    public static List<String> getDataSetCols(DataSet ds) {
        return new ArrayList<>(Arrays.asList(ds.getRowMeta().getFieldNames()));
    }

    /**
     * 组织可用的、某日有效的科目版本中主档为 masterId 者的 id；没有时为 null
     */
    public static Long getAccIdByMasterId(Long orgId, Long masterId, Date date) {
        // The date range is inclusive at both ends, and the base data filter keeps only versions
        // the organization may use.
        DynamicObject account = QueryServiceHelper.queryOne("bd_accountview", "id", new QFilter[] {
                new QFilter("masterid", "=", masterId), new QFilter("startdate", "<=", date),
                new QFilter("enddate", ">=", date), BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId) });
        return account == null ? null : account.getLong("id");
    }

    /**
     * 过滤条件的文本，以 and 连接（用于日志）
     */
    public static String formatFilterAsString(Stream<QFilter> filters) {
        // Each filter is rendered by its toString; an empty stream gives an empty text.
        return filters.map(String::valueOf).collect(Collectors.joining(" and "));
    }

    /**
     * 没有列也没有行的数据集
     */
    public static DataSet getEmptyDS(Class<?> caller) {
        return getEmptyDS(caller, new RowMeta(new Field[0]));
    }

    public static DataSet getEmptyDS(Class<?> caller, RowMeta rowMeta) {
        // The caller's class name names the Algo context, and the empty iterator gives zero rows
        // with the given columns.
        return Algo.create(caller.getName()).createDataSet(Collections.<Object[]>emptyIterator(), rowMeta);
    }

    /**
     * 金额是否为 0（不论精度）
     */
    public static boolean isZero(BigDecimal amount) {
        // signum ignores scale, so 0.00 and 0 both count as zero, which BigDecimal.equals would
        // not give.
        return amount.signum() == 0;
    }
}
