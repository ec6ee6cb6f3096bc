/*
 * Reads exchange-rate data for period-end adjustment. getAdjExchRate takes the book's base
 * currency, rate table and current period from the accounting system and passes the period end
 * date to getAdjustExchange, which keeps one latest effective rate per source currency.
 * fetchInitData wraps that map under adjExchRate, and the remaining methods load single records or
 * a query DataSet by id.
 */
package kd.fi.gl.util;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;

/**
 * 调汇计算业务辅助类
 */
public class GLAdjustExchangeRateUtil {

	/**
	 * 获取调汇科目中本位币以外的币别
	 * @param orgId
	 * @param currencyID
	 * @return
	 */
	@Deprecated
	public static Set<Long> getLocalAdjustExCurId(final Long orgId, final long currencyID) {
		// Collects distinct currency ids from currency entries of bd_accountview records usable by
		// the org, flagged ischangecurrency and not in currencyID.
		Set<Long> result = new HashSet<>();

		String accCurSelect = "currencyentry.currency currency";
		QFilter forgid =  BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId);
		QFilter fischangecurrency = new QFilter("ischangecurrency", "=", "1");
		QFilter notBasecurrency = new QFilter("currencyentry.currency", "!=", currencyID);
		QFilter[] filter = { forgid, fischangecurrency, notBasecurrency };
		DataSet currDataSet = QueryServiceHelper.queryDataSet("gl.AdjustExchangeRateEdit.setCurrency", "bd_accountview", accCurSelect, filter, null);
		try {
			for (Row row : currDataSet) {
				long currencyid = row.getLong("currency");
				result.add(currencyid);
			}
		} finally {
			// Closing in finally releases the query even if reading a row throws.
			currDataSet.close();
		}

		return result;
	}

	/**
	 * 获取最新生效调汇汇率表
	 * @param exRateTableId
	 * @param targetCurrencyId
	 * @param availTime
	 * @return key 调汇币别id, value此币别对基准币别的汇率
	 */
	public static Map<Long, GLPeriodEnd.AdjExchRateLatest> getAdjustExchange(final long exRateTableId, final long targetCurrencyId, final Date availTime) {

		final Map<Long, GLPeriodEnd.AdjExchRateLatest> result = new HashMap<>();

		// Keeps rows quoted against targetCurrencyId in the given table, direct quotation only,
		// effective no later than availTime; the map is keyed by the orgcur id.
		QFilter ftargetcur = new QFilter("cur", "=", targetCurrencyId);
		QFilter fexchtable = new QFilter("exctable", "=", exRateTableId);
		QFilter effTime = new QFilter("effectdate", "<=", availTime);
		
		QFilter quoteprice = new QFilter("foreignexcid", "=","2");//2：直接标价法
                
		DataSet dataSet = QueryServiceHelper.queryDataSet("gl.adjustexchangerate.exrate", "bd_exrate_tree",
				"exctable,orgcur.id cyid,orgcur.number cynumber, orgcur.name cyname,cur,convertmode,exctype,effectdate,excval",
				new QFilter[] { ftargetcur, fexchtable,quoteprice, effTime }, null);
		try {
			for (Row row : dataSet) {
				long cyID = row.getLong("cyid");
				String cyNumber = row.getString("cynumber");
				String cyName = row.getString("cyname");
				String type = row.getString("exctype");
				String cm = row.getString("convertmode");
				Date effectdate = row.getDate("effectdate");
				BigDecimal rate = row.getBigDecimal("excval");
				// Every row builds a candidate, but it replaces the stored one only when
				// isEffcetdate prefers it, so the map ends up with the latest effective row per
				// currency.
				GLPeriodEnd.AdjExchRateLatest lex=new GLPeriodEnd.AdjExchRateLatest(cyID, cyNumber, cyName, type, cm,rate,new BigDecimal(0),effectdate);
				GLPeriodEnd.AdjExchRateLatest adjRex = result.get(cyID);
				if (isEffcetdate(effectdate, cm, adjRex)) {
					result.put(cyID, lex);
				}
			}
		} finally {
			dataSet.close();
		}

		return result;

	}

	private static boolean isEffcetdate(Date effectdate, String cm, GLPeriodEnd.AdjExchRateLatest adjRex) {
		// The first row read for a currency is always stored.
		if (null==adjRex) {
			return true;
		}
		Date date = adjRex.getEffectdate();
		// A strictly later effective date replaces the stored row.
		if (date.before(effectdate)) {
			return true;
		}
		
		
		// 相同生效时间时，折算方式为1的优先
		if (date.equals(effectdate) && cm.equals("1")) {
			return true;
		}
		
		// An earlier date, or the same date with convertmode other than 1, keeps the stored row:
		// same-date rows read in modes 0 then 1 leave 1 stored, and two same-date mode-1 rows
		// leave the one read last.
		return false;
	}

	/**
	 * 获取调汇单相关信息
	 * @param id
	 * @return
	 */
	public static DynamicObject getAdjustExchangeRateInfo(Object id) {
		// Loads the full gl_adjustexchangerate record by id.
		return BusinessDataServiceHelper.loadSingle(id, "gl_adjustexchangerate");
	}

	public static Map<String, Map<Long, GLPeriodEnd.AdjExchRateLatest>> fetchInitData(long orgId, long bookstypeId) {
		Map<String, Map<Long, GLPeriodEnd.AdjExchRateLatest>> map = new HashMap<>();

		// The map carries a single entry, adjExchRate.
		Map<Long, GLPeriodEnd.AdjExchRateLatest> adjExchRate = GLAdjustExchangeRateUtil.getAdjExchRate(orgId,
				bookstypeId);
		map.put("adjExchRate", adjExchRate);
		return map;
	}

	public static DynamicObject getBook(Object bookId) {
		return BusinessDataServiceHelper.loadSingle(bookId, "gl_accountbook");
	}

	public static Map<Long, GLPeriodEnd.AdjExchRateLatest> getAdjExchRate(long orgId, long bookstypeId) {
		AccountBookInfo book = AccSysUtil.getBookFromAccSys(orgId, bookstypeId);
		long curPeriodID = book.getCurPeriodId();
		long localCurrencyID = book.getBaseCurrencyId();
		long localTableID = book.getExrateTableId();
		// The current period is read through the cache; its end date is the cut-off for effective
		// rates.
		DynamicObject curPeriod = BusinessDataServiceHelper.loadSingleFromCache(curPeriodID, "bd_period");
		Date prdEnd = curPeriod.getDate("enddate");

		// The book's base currency is the target, so each rate is a source currency against the
		// base currency.
		return getAdjustExchange(localTableID, localCurrencyID, prdEnd);
	}

	public static DataSet getAccountParam(String fields, Long  id){
        QFilter q = new QFilter("id", "=", id);
        // The DataSet is returned open; the caller must close it, as the other queries here do in
        // finally.
        return QueryServiceHelper.queryDataSet("gl.adjustexchangerate.getBw", "bd_account", fields,
                new QFilter[] {q }, null);
        
    }
	
	public static DynamicObject getAccountParam(Long  id){
        // Unlike the overload above, this loads from bd_accountview rather than bd_account.
        return BusinessDataServiceHelper.loadSingle(id, "bd_accountview");
    }
}
