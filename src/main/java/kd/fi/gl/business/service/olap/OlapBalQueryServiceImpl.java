/*
 * Answers balance queries from the OLAP store. When the sync context obtained from
 * OlapSyncContext.getOrCreate needs a sync, it first syncs the requested orgs and book type. It
 * then queries OLAP with filters built from the query parameters. Each returned row goes into a
 * sum tree built from the orgs' account long numbers, and the tree yields the summed rows. Account
 * number and id columns are appended at the end, and the helper level column is dropped before
 * returning.
 */
package kd.fi.gl.business.service.olap;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractRow;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.IAccountQueryService;
import kd.fi.bd.util.DataSetHelper;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.service.olap.sumtree.AccBalSumContext;
import kd.fi.gl.business.service.olap.sumtree.AccountBalRow;
import kd.fi.gl.business.service.olap.sumtree.OlapBalSumTreeFactory;
import kd.fi.gl.interfaces.service.olap.IAcctOlapService;
import kd.fi.gl.interfaces.service.olap.IBalanceService;
import kd.fi.gl.interfaces.service.olap.IOlapBalSyncService;
import kd.fi.gl.interfaces.service.olap.MeasureType;
import kd.fi.gl.interfaces.service.olap.OlapBalQueryParam;
import kd.fi.gl.report.accbalance.v2.collect.ISumNode;
import kd.fi.gl.report.accbalance.v2.collect.TreeNodeUtil;

/**
 * 基于Olap查询余额
 */
public class OlapBalQueryServiceImpl implements IBalanceService {

	private static final Log log = LogFactory.getLog(OlapBalQueryServiceImpl.class);
	/**
	 * Looked up once when the class loads and shared by all calls.
	 */
	private static final IOlapBalSyncService SYNC_SERVICE = GLServiceFactory.getService(IOlapBalSyncService.class);

	@Override
	public DataSet getBalanceByOlap(String selector, 
									Long[] orgIds, 
									long bookTypeId, 
									long accountTableId, 
									long beginPeriodId, 
									long endPeriodId, 
									OlapBalQueryParam param)
	{
		log.info("olap-bal query param:selector {} orgIds {} bookType {} accountTable {} beginPeriod {} endPeriod {}.",
				selector, Arrays.toString(orgIds), bookTypeId, accountTableId, beginPeriodId, endPeriodId);
		log.info("olap-bal query param: currency {} accountNum {} leafAccounts {} assistVal {} comAssist {}",
				param.getCurrencyIds(), param.getSpecialAccountNum(), param.getLeafAccountIds(),
				param.getAssistflexToValsMap(), param.getComassitToValsMap());
		// 1.查询数据
		// 1.1初始化olap同步上下文
		OlapSyncContext syncContext = OlapSyncContext.getOrCreate();

		// Orgs and book type are set on the sync context before sync() is called; when no sync is
		// needed the OLAP data is read as it stands.
		if (syncContext.isNeedSync()) {
			syncContext.setOrgs(Lists.newArrayList(orgIds));
			syncContext.setBookType(bookTypeId);

			SYNC_SERVICE.sync();
			log.info("olap-bal sync data.");
		}

		DataSet balData = queryOlapData(selector, orgIds, bookTypeId, accountTableId, beginPeriodId, endPeriodId,
				param);

		logBalData(balData);
		// Rows are logged before and after tree summing, so raw and summed data can be compared
		// when logging is on.
		balData = createTreeBalData(orgIds, accountTableId, endPeriodId, param, balData);
		logBalData(balData);
		// The index check returns -1 when level is absent, so removeFields is only called when the
		// summed data carries that column.
		if (balData.getRowMeta().getFieldIndex("level", false) != -1) {
			// 删除level列
			balData = balData.removeFields("level");
		}

		return balData;
	}

	/**
	 * 日志打印余额数据
	 * @param balData
	 */
	private void logBalData(DataSet balData) {
		// The whole DataSet is printed only when debug tracing or the sync-data log switch is on;
		// rows go out 20 per log line, so 45 rows give lines of 20, 20 and 5.
		if (DebugTrace.enable() || OlapConfigService.LOG_SYNC_DATA.getBoolean()) {
			Lists.partition(DataSetHelper.printDataSet(balData), 20).forEach(rows -> {
				log.info("olap-bal olap query bal data:" + rows.toString());
			});
		}
	}

	/**
	 * 创建带科目树的汇总余额数据
	 * @param orgIds
	 * @param accountTableId
	 * @param endPeriodId
	 * @param param
	 * @param balData
	 * @return
	 */
	private DataSet createTreeBalData(Long[] orgIds, long accountTableId, long endPeriodId, OlapBalQueryParam param,
			DataSet balData) {
		IAccountQueryService accountService =
				(IAccountQueryService) BDGLServiceFactory.getService(IAccountQueryService.class);

		// Maps each org and account master id from the account filter to its long number;
		// Table.put keeps the last row when an org and master id repeat.
		Table<Long/* org */, Long/* accountMasterId */, String/* accountLongNum */> org2AcctMid2LongNum =
				HashBasedTable.create();
		accountService
				.queryAccountUseRelation(Arrays.asList(orgIds), endPeriodId, accountTableId,
						Lists.newArrayList(new QFilter("masterid", "in", param.getAcctMIdFilterVal())), false)
				.forEach(row -> {
					org2AcctMid2LongNum.put(row.getLong("org"), row.getLong("masterid"),
							row.getString("longnumber"));

				});

		// Maps org and long number to account id for the special account numbers; its long numbers
		// are handed to the tree factory as the ones to build.
		Table<Long/* org */, String/* accountLongNum */, Long/* accountId */> org2LongNum2AcctMid =
				HashBasedTable.create();
		accountService
				.queryAccountUseRelation(Arrays.asList(orgIds), endPeriodId, accountTableId,
						Lists.newArrayList(new QFilter("number", "in", param.getSpecialAccountNum())), false)
				.forEach(row -> {
					org2LongNum2AcctMid.put(row.getLong("org"), row.getString("longnumber"), row.getLong("id"));
				});
		log.info("olap-bal sum account info:org2LongNum2AcctMid {}, org2AcctMid2LongNum {}", org2LongNum2AcctMid,
				org2AcctMid2LongNum);

		Set<String> queryLongNums = org2LongNum2AcctMid.columnKeySet();
		// The context carries both tables and the input row layout, so tree nodes can resolve long
		// numbers and the later mapping can find ids.
		AccBalSumContext accBalSumContext =
				new AccBalSumContext(balData.getRowMeta(), org2AcctMid2LongNum, org2LongNum2AcctMid);
		ISumNode<AccountBalRow, DataSet> root =
				new OlapBalSumTreeFactory(accBalSumContext, queryLongNums).createRoot();
		// Every OLAP row is added to the single root; getAllData then returns the tree's output as
		// a new DataSet that replaces the raw one.
		balData.forEach(row -> {
			root.addData(new AccountBalRow(row));
		});
		balData = root.getAllData();
		balData = addAccountIdAndNumField(accBalSumContext, balData);
		return balData;
	}

	/**
	 * 增加accountid，accountnum字段
	 * @param accBalSumContext
	 * @param balData
	 * @return
	 */
	private DataSet addAccountIdAndNumField(AccBalSumContext accBalSumContext, DataSet balData) {
		//添加accountnum、accountid字段
		List<Field> newFields = Lists.newArrayList(balData.getRowMeta().getFields());
		newFields.add(new Field("accountnum", DataType.StringType));
		newFields.add(new Field("accountid", DataType.LongType));
		// The two fields are appended after the existing ones, so every original index stays valid
		// and org and account are read from the input row by the same indexes.
		RowMeta newRowMeta = new RowMeta(newFields.toArray(new Field[0]));
		int numIdx = newRowMeta.getFieldIndex("accountnum");
		int idIdx = newRowMeta.getFieldIndex("accountid");
		int orgIdx = newRowMeta.getFieldIndex("org");
		int accountLongNumIdx = newRowMeta.getFieldIndex("account");
		balData = balData.map(new MapFunction() {

			private static final long serialVersionUID = 6537447539574489577L;

			@Override
			public Object[] map(Row row) {
				// Copying into a longer array keeps all original values and leaves the two new
				// slots null until set below; the cast relies on the rows being AbstractRow
				// instances.
				Object[] arr = Arrays.copyOf(((AbstractRow) row).values(), newRowMeta.getFieldCount());
				String longNum = row.getString(accountLongNumIdx);
				Long org = row.getLong(orgIdx);

				// The account column holds a long number here; accountnum is derived from it with
				// '_' as separator, and accountid is looked up for the row's org and long number.
				arr[numIdx] = TreeNodeUtil.getNumByLongNum(longNum, '_');
				arr[idIdx] = accBalSumContext.getMidByLongNum(org, longNum);
				return arr;
			}

			@Override
			public RowMeta getResultRowMeta() {
				return newRowMeta;
			}
		});
		return balData;
	}
	
	/**
	 * 按维度过滤条件查询olap余额数据
	 * 
	 * @param selector
	 * @param orgIds
	 * @param bookTypeId
	 * @param accountTableId
	 * @param beginPeriodId
	 * @param endPeriodId
	 * @param param
	 * @return
	 */
	DataSet queryOlapData(String selector, Long[] orgIds, long bookTypeId, long accountTableId, long beginPeriodId, long endPeriodId, OlapBalQueryParam param) {
		// Maps dimension name to its allowed string values; a dimension with no entry is not
		// filtered.
		Map<String, Set<String>> filters = new HashMap<>(8);
		// Empty value collections are skipped, so they put no restriction on that dimension rather
		// than matching nothing.
		param.getComassitToValsMap().forEach((key, values) -> {
			if (CollectionUtils.isNotEmpty(values)) {
				filters.put(key, values.stream().map(Object::toString).collect(Collectors.toSet()));
			}
		});
		param.getAssistflexToValsMap().forEach((key, values) -> {
			if (CollectionUtils.isNotEmpty(values)) {
				Set<String> val = new HashSet<>();
				for (Object item : values) {
					// Assist flex values may themselves be collections and are flattened, so a
					// value list [[1,2],3] yields the set {1,2,3}.
					if (item instanceof Iterable) {
						((Iterable<?>) item).forEach(x -> val.add(x.toString()));
					} else {
						val.add(item.toString());
					}
				}
				filters.put(key, val);
			}
		});
		filters.put("org", Arrays.stream(orgIds).map(Objects::toString).collect(Collectors.toSet()));
		filters.put("booktype", Sets.newHashSet(Long.toString(bookTypeId)));
		// Every period id that PeriodUtil returns between begin and end goes into the filter.
		List<Long> periodIds = PeriodUtil.getPeriodIds(beginPeriodId, endPeriodId);
		filters.put("period", periodIds.stream().map(Objects::toString).collect(Collectors.toSet()));
		// If the currency ids contain 0, remove returns true and no currency filter is added, so
		// all currencies are queried; otherwise only the listed currencies are.
		if (!param.getCurrencyIds().remove(0L)) {
			filters.put("currency", param.getCurrencyIds().stream().map(Objects::toString).collect(Collectors.toSet()));
		}
		//加入科目过滤
		filters.put("account", param.getAcctMIdFilterVal().stream().map(Objects::toString).collect(Collectors.toSet()));

		List<MeasureType> measureTypes = new ArrayList<>(4);
		List<String> dims = new ArrayList<>(8);
		// Selector entries naming a MeasureType become measures and all others dimensions; for
		// example "org, account, M" with M a measure name gives dims [org, account] and measures
		// [M], after trimming spaces.
		for (String field : selector.split(",")) {
			field = field.trim();
			if (MeasureType.VALUE_NAMES.contains(field)) {
				measureTypes.add(MeasureType.valueOf(field));
			} else {
				dims.add(field);
			}
		}

		log.info("olap-bal query filter:" + filters);
		// All filter values are passed as strings, which is why every id above is converted with
		// toString.
		return GLServiceFactory.getService(IAcctOlapService.class).queryData(dims.toArray(new String[0]),
				measureTypes.toArray(new MeasureType[0]), filters);
	}
}
