/*
 * Simulates reciprocal write-off for aging reports. For each scheme and each child org that has an
 * account book, it keeps only accounts with end or init balances and sums the amounts already
 * written off against records booked after the booked date. It then splits the record ids into
 * batches by account, assist group, currency and common assists, and submits each batch to the
 * thread service as a SingleReciprocalSimulateEngine. run and orderWriteOff both start with
 * getFutures and drain the futures in submission order, skipping repeated ids and zero-balance
 * status "2" records. run collects the rows into a DataSet, optionally grouped and summed, while
 * orderWriteOff feeds an aging summary; only the first scheme supplies the org, book type and
 * assist layout for that step.
 */
package kd.fi.gl.reciprocal.simulate;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.accountref.AccountRefUtils;
import kd.bos.ext.fi.accountref.AccountTableRef;
import kd.bos.ext.fi.accountref.BookVersion;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.comassist.CommonAssistField;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.business.service.comassist.GroupOption;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.accountref.utils.BalanceTransferUtils;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.service.reciprocal.baldeduct.result.AgingSumarryResult;
import kd.fi.gl.business.vo.reciprocal.AccountFlexVO;
import kd.fi.gl.business.vo.reciprocal.AgeRangeVO;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.enums.writeoff.WriteOffField;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.reciprocal.RcpTask;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalRecord;
import kd.fi.gl.reciprocal.ReciprocalScheme;
import kd.fi.gl.reciprocal.simulate.balance.vo.AssistVO;
import kd.fi.gl.reciprocal.vo.AcccuQueryParam;
import kd.fi.gl.reciprocal.vo.AcccuSegParam;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.DateUtil;
import kd.fi.gl.util.GLUtil;
import kd.sdk.annotation.SdkDeprecated;

public class ReciprocalSimulateEngine {

	private static final String ACCOUNTTABLE = "accounttable";

	/**
	 * Columns read for each record in splitLoadRecordIds; the reciprocal common assist columns of
	 * the org and book type are appended to this list at runtime.
	 */
	private static final String SELECT_FIELDS =
		// @formatter:off
			" id, org, booktype, account, assgrp, currency, sourcetype, amount, status, masterid, biznum, bizdate, createtime";
	// @formatter:on
	private static final String SELECT_LOG_FIELDS =
			// @formatter:off
		"buyerentry,writeoffentry,amountfor,amount";
	// @formatter:on
	private static final int INIT_FILTER_CAPACITY = 8;
	private static final String MASTERID = "masterid";
	private static final String STATUS = "status";
	private static final String ID = "id";
	private static final String ASOPID = "id as opid";
	private static final String OPID = "opid";
	private static final String AMOUNT = "amount";
	private static final String AMOUNTFOR = "amountfor";
	private static final String BUYERENTRY = "buyerentry";
	private static final String WRITEOFFENTRY = "writeoffentry";
	private static final String WRITEOFFDATE = "writeoffdate";
	private static final String ORG = "org";
	private static final String BOOKTYPE = "booktype";
	private static final String PERIOD = "period";
	private static final String ACCOUNT = "account";
	private static final String CURRENCY = "currency";
	private static final String VOUCHERID = "voucherid";
	private static final String ASSGRP = "assgrp";
	private static final String SOURCETYPE = "sourcetype";
	private static final String BIZNUM = "biznum";
	private static final String BOOKEDDATE = "bookeddate";

	/**
	 * A task is closed only at a key change once it holds at least this many rows, so one key
	 * group is never split and a task can hold more than this count.
	 */
	private static final int BATCH_COUNT = 1000;

	/**
	 * The first entry supplies child orgs, book type, currency handling and assist layout for run
	 * and orderWriteOff; getFutures walks every entry.
	 */
	private List<ReciprocalScheme> schemes;

	/**
	 * Read only by run, together with sumFields; when both are empty, run falls back to all
	 * write-off fields.
	 */
	private List<WriteOffField> groupFields = new ArrayList<>(0);

	private List<WriteOffField> sumFields = new ArrayList<>(0);

	/**
	 * Assist field keys that become Long columns after the write-off fields in run, and extra
	 * group keys when grouping.
	 */
	private List<String> flexFiels = new ArrayList<>(0);

	/**
	 * @param schemelist
	 */
	@SuppressWarnings("unused")
	@SdkDeprecated
	public ReciprocalSimulateEngine(List<ReciprocalScheme> schemelist) {
		super();
		this.schemes = schemelist;
		// Requires a non-empty list; the assist keys of the first scheme become the default flex
		// fields, in the key-set order of its map.
		flexFiels = new ArrayList<>(schemelist.get(0).getAssistVOMap().keySet());
	}

	/**
	 * @param schemelist
	 * @param groupFields
	 *            分组字段
	 * @param sumFields
	 *            求和字段
	 * @param flexFiels
	 *            辅助项字段
	 */
	@SdkDeprecated
	public ReciprocalSimulateEngine(List<ReciprocalScheme> schemelist, List<WriteOffField> groupFields, List<WriteOffField> sumFields,
			List<String> flexFiels) {
		this(schemelist);
		this.groupFields = groupFields;
		this.sumFields = sumFields;
		// Replaces the flex fields that the delegated constructor derived from the first scheme.
		this.flexFiels = flexFiels;
	}

	private static Log logger = LogFactory.getLog(ReciprocalSimulateEngine.class);

	/**
	 * Produces one row per kept record. Columns are laid out as write-off fields, then flex
	 * fields, then common assist id columns. When groupFields is non-empty, the result is grouped
	 * by the group fields plus the flex fields, with each sum field summed.
	 */
	@SuppressWarnings("unqualified-field-access")
	@SdkDeprecated
	public DataSet run() {
		// All simulate tasks are already submitted when this returns; the loop below only waits on
		// them.
		Queue<Future<List<ReciprocalRecord>>> taskQueue = getFutures();
		// 1.这是分组字段
		List<WriteOffField> fields = new ArrayList<>(groupFields.size() + sumFields.size());
		fields.addAll(groupFields);
		// 2.这是求和字段
		fields.addAll(sumFields);
		ReciprocalScheme reciprocalScheme = schemes.get(0);
		// The widest common assist group over the first scheme's child orgs and book type decides
		// how many extra id columns each row carries.
		Optional<CommonAssistGroup> commonAssistGroup =
				BDGLServiceFactory.getService(ICommonAssistService.class).getMaximalGroup(reciprocalScheme.getChildOrgs(),
						Collections.singleton(reciprocalScheme.getBookType()), GroupOption.RECIPROCAL);
		int rcpCommonAssistCount = 0;
		if (commonAssistGroup.isPresent()) {
			rcpCommonAssistCount = commonAssistGroup.get().getFields().size();
		}
		// Size of each row array. For example, 2 group, 1 sum, 3 flex and 2 common assist fields
		// give 8.
		int fieldLen = fields.size() + flexFiels.size() + rcpCommonAssistCount;
		List<String> buildFields = new ArrayList<>(fieldLen);
		List<DataType> buildDt = new ArrayList<>(fieldLen);

		// 没有分组求和字段或没有辅助项字段时，追加全部核销字段
		if (fields.isEmpty() || flexFiels.isEmpty()) {
			// All write-off fields are added after any group and sum fields. fieldLen is
			// recomputed so the row arrays keep matching the column list built next.
			fields.addAll(RcpWriteOffUtils.writeoffAllField());
			fieldLen = fields.size() + flexFiels.size() + rcpCommonAssistCount;
		}

		// Column order here must match the index ranges used to fill params: fields first, then
		// flex fields, then common assist columns.
		for (WriteOffField field : fields) {
			buildFields.add(field.getFiled());
			buildDt.add(field.getType());
		}

		for (String flexFiel : flexFiels) {
			buildFields.add(flexFiel);
			buildDt.add(DataType.LongType);
		}
		if (commonAssistGroup.isPresent()) {
			for (CommonAssistField rcpCommonAssistField : commonAssistGroup.get().getFields()) {
				buildFields.add(CommonAssistUtil.comassistFieldAppendId(rcpCommonAssistField.getKey()));
				buildDt.add(WriteOffField.LONGTYPE_EXT.getType());
			}
		}
		DataSetBuilder dataSetBuilder = RcpWriteOffUtils.buildWriteOffDs(buildFields, buildDt);
		// Cleared for each future, so repeated ids are dropped only within one task's result.
		Set<Long> existSet = new HashSet<>(32);
		int count = 0;
		while (!taskQueue.isEmpty()) {
			try {
				// get blocks until that task finishes. Any failure is logged and rethrown as a
				// KDBizException, which stops the whole run.
				List<ReciprocalRecord> records = taskQueue.poll().get();
				existSet.clear();
				if (records != null) {
					Map<String, AssistVO> assistVOMap = reciprocalScheme.getAssistVOMap();
					for (ReciprocalRecord record : records) {
						if (("2".equals(record.getStatus()) && BigDecimal.ZERO.compareTo(record.getAmountBal()) == 0)
								|| existSet.contains(record.getId())) {
							continue;
						}

						existSet.add(record.getId());
						count++;
						Object[] params = new Object[fieldLen];
						for (int i = 0; i < fields.size(); i++) {
							if (WriteOffField.CURRENCYID == fields.get(i)) {
								// With synchronized currency, the currency column holds the
								// record's local currency; otherwise it holds the record's own
								// currency.
								params[i] = reciprocalScheme.isSynCurrency() ? record.getLocalCurrency() : record.getCurrency();
							} else {
								params[i] = fields.get(i).getFunction().apply(record);
							}
						}

						boolean isMatch = true;

						// Flex slots start right after the write-off fields. A missing assist
						// value becomes Integer 0. A record with no assist map is dropped. When
						// the first scheme has no assist entries, these slots stay null.
						for (int i = fields.size(); i < fields.size() + flexFiels.size(); i++) {
							String flexField = flexFiels.get(i - fields.size());
							if (Objects.isNull(record.getAssgrpVals())) {
								isMatch = false;
								break;
							}
							Object assVal =
									record.getAssgrpVals().get(flexField) == null ? Integer.valueOf(0) : record.getAssgrpVals().get(flexField);
							if (!assistVOMap.isEmpty()) {
								params[i] = assVal;
							}
						}

						// Common assist slots follow the flex slots. They are filled only when
						// both the record and the group have common assists, and a key missing
						// from the record leaves null.
						int i = fields.size() + flexFiels.size();
						Optional<Map<String, Long>> rcpComAssist = record.getRcpComAssist();
						if (rcpComAssist.isPresent() && commonAssistGroup.isPresent()) {
							for (CommonAssistField rcpCommonAssist : commonAssistGroup.get().getFields()) {
								params[i] = rcpComAssist.get().get(rcpCommonAssist.getKey());
								i++;
							}
						}

						if (isMatch) {
							dataSetBuilder.append(params);
						}
					}
				}
			} catch (Exception e) {
				logger.error("failed to do reciprocal simulate on :" + e.getMessage(), e);
				throw new KDBizException(e, BosErrorCode.systemError);
			}
		}

		logger.info("=====reciprocalAging_ReciprocalSimulateEngine_run_rstRecords_size:{}=====", count);
		DataSet build = dataSetBuilder.build();
		if (!groupFields.isEmpty()) {
			// Grouping keys are the group field names followed by the flex field names; the sum
			// fields are aggregated per key.
			List<String> groupList = groupFields.stream().map(WriteOffField::getFiled).collect(Collectors.toList());
			groupList.addAll(flexFiels);
			GroupbyDataSet groupbyDataSet = build.groupBy(groupList.toArray(new String[0]));
			for (WriteOffField field : sumFields) {
				groupbyDataSet.sum(field.getFiled());
			}
			return groupbyDataSet.finish();
		}

		return build;
	}

	/**
	 * Feeds every kept record into an AgingSumarryResult built from the first scheme: age ranges
	 * from its overdue and undue maps, assist values as account flex entries, plus the expiry-date
	 * display options. The aging data set is returned after all tasks finish.
	 */
	@SuppressWarnings("unqualified-field-access")
	public DataSet orderWriteOff() {
		Queue<Future<List<ReciprocalRecord>>> taskQueue = getFutures();
		Set<Long> existSet = new HashSet<>(32);
		ReciprocalScheme scheme = schemes.get(0);
		Map<String, AssistVO> assistVOMap = scheme.getAssistVOMap();
		List<AccountFlexVO> acctFlexVOs = new ArrayList<>(assistVOMap.size());

		assistVOMap.forEach((k, v) -> acctFlexVOs.add(new AccountFlexVO(k, v.getAssValue())));
		List<AgeRangeVO> ageRangeVOS = AgeRangeVO.convert(scheme.getOverDueRangeMap(), scheme.getUnDueRangeMap());
		AgingSumarryResult agingResult = new AgingSumarryResult(scheme.getChildOrgs(), scheme.getBookType(), ageRangeVOS, acctFlexVOs,
				scheme.isShowByExpireDate(), scheme.getExpiredate(), scheme.isSynCurrency());
		while (!taskQueue.isEmpty()) {
			try {
				List<ReciprocalRecord> records = taskQueue.poll().get();
				DebugTrace.action(() -> logger.info("ReciprocalSimulateEngine#orderWriteOff:{}", records));
				existSet.clear();
				if (records != null) {
					for (ReciprocalRecord record : records) {
						if (("2".equals(record.getStatus()) && BigDecimal.ZERO.compareTo(record.getAmountBal()) == 0)
								|| existSet.contains(record.getId())) {
							continue;
						}
						existSet.add(record.getId());
						agingResult.add(record);
					}
				}
			} catch (Exception e) {
				logger.error("failed to do reciprocal simulate on :" + e.getMessage(), e);
				throw new KDBizException(e, BosErrorCode.systemError);
			}
		}
		return agingResult.getAgingResult();
	}

	/**
	 * Builds and submits one task per record batch. For each scheme it sets the query end period
	 * from the booked date, then works per child org on a clone that holds that org's valid
	 * accounts and fixed verification flags. Before the records are split and submitted, it
	 * collects the amounts written off against later records.
	 */
	protected Queue<Future<List<ReciprocalRecord>>> getFutures() {
		Queue<Future<List<ReciprocalRecord>>> taskQueue = new ArrayDeque<>(10);
		for (ReciprocalScheme comScheme : this.schemes) {
			Set<Long> childOrgs = comScheme.getChildOrgs();

			DynamicObject bookDatePeriod = GLUtil.getPeriodByDate(comScheme.getBookedDate(), comScheme.getPeriodType());
			// When no period matches the booked date, the scheme keeps whatever query end period
			// it already had.
			if (bookDatePeriod != null) {
				comScheme.setQueryEndPeriodId(bookDatePeriod.getLong(ID));
			}

			for (Long org : childOrgs) {
				AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(org, comScheme.getBookType());

				if (Objects.isNull(bookInfo)) {
					continue;
				}

				// The per-org clone takes the org and account list, leaving the outer scheme
				// unchanged for the next org.
				ReciprocalScheme scheme = comScheme.clone();
				scheme.setOrg(org);
				scheme.setAccountList(new ArrayList<>(getValidAccountsByOrg(org, scheme)));

				// Orgs without any account holding balance data produce no tasks.
				if (scheme.getAccountList().isEmpty()) {
					continue;
				}
				// These four flags are forced on every per-org scheme before returnWOAmount and
				// the batch split read it.
				scheme.setVerifiDiffBusiNo(true);
				scheme.setNoVerifiBusiNoEmpty(false);
				scheme.setEquaCanVerfi(false);
				scheme.setExculdeUnPostVoucher(false);
				// Keyed by record id, or by master id after the account table remap in
				// returnWOAmount, holding summed write-off amounts.
				Map<Long, SimulateRecord> returnWOAmountMap = new HashMap<>();
				this.returnWOAmount(scheme, returnWOAmountMap);
				List<RcpTask> tasks = splitLoadRecordIds(scheme, returnWOAmountMap);
				if (DebugTrace.enable()) {
					logger.info("=====reciprocalAging_ReciprocalSimulateEngine_当前方案:{}_组织:{}_tasks:{}=====", scheme.getNumber(),
							scheme.getOrg(), JSON.toJSONString(tasks));
				}
				for (RcpTask task : tasks) {
					if (DebugTrace.enable()) {
						String taskId = task.getTaskId();
						Set<Long> entryIds = task.getEntryIds("-1");
						logger.info("=====reciprocalAging_taskId:{}_ReciprocalSimulateEngine_run_当前方案:{}_组织:{}_tasksEntryIds:{}=====", taskId,
								scheme.getNumber(), scheme.getOrg(), entryIds == null ? 0 : JSON.toJSONString(entryIds));
					}
					scheme.setSimulateMap(task.getRecordAndWOAmountMap());
					// setSimulateMap is called on the same scheme for every task, so each
					// submitted task gets its own clone taken right after its map was set.
					ReciprocalScheme snapshotScheme = scheme.clone();
					Future<List<ReciprocalRecord>> future =
							ThreadService.submit(new SingleReciprocalSimulateEngine(snapshotScheme, task), TaskType.GL_ACCCURRENT_SIMULATE_WRITEOFF);
					taskQueue.add(future);
				}
			}
		}
		logger.info("generate_tasks count {}", taskQueue.size());
		return taskQueue;
	}

	/**
	 * Returns the master ids from the end and init balance data for this org, book type, account
	 * table and query end period, limited to the scheme's account list. A null org or scheme gives
	 * an empty set.
	 */
	private static Set<Long> getValidAccountsByOrg(Long org, ReciprocalScheme scheme) {
		if (org == null || scheme == null) {
			return new HashSet<>(0);
		}

		Set<Long> accountMIds = new HashSet<>(8);
		Long queryEndPeriodId = scheme.getQueryEndPeriodId();
		Long bookTypeId = scheme.getBookType();
		Long actTableId = scheme.getAccountTableId();

		IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);
		try (DataSet endInitDataSet = reciprocalService.queryCurEndInitDataSet(Collections.singleton(org), Collections.singleton(bookTypeId),
				actTableId, queryEndPeriodId, scheme.getAccountList())) {
			for (Row row : endInitDataSet) {
				accountMIds.add(row.getLong(MASTERID));
			}
		}

		if (DebugTrace.enable()) {
			logger.info("=====reciprocalAging_endInit_accountMIds:{}", accountMIds);
		}

		return accountMIds;
	}

	/**
	 * 对当前记录数据按项分批，并关联已核销的金额
	 * 
	 * @param scheme
	 * @param returnWOAmountMap
	 * 
	 */
	protected List<RcpTask> splitLoadRecordIds(ReciprocalScheme scheme, Map<Long, SimulateRecord> returnWOAmountMap) {
		// Batches are built from rows ordered by getOrderString. iCount counts the rows in the
		// current task. Example: key A has 800 rows and key B has 300. At B's first row iCount is
		// 800, so B joins the same task. At the first row of key C iCount is 1100, so the task
		// with A and B is closed and C starts a new one.
		List<RcpTask> tasks = new ArrayList<>(INIT_FILTER_CAPACITY * 2);
		Map<Long, SimulateRecord> recordAndWOAmountMap = new HashMap<>(8);
		AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(scheme.getOrg(), scheme.getBookType());
		// An org without an account book yields no tasks.
		if (Objects.isNull(bookInfo)) {
			return tasks;
		}
		List<QFilter> lstFilters = getFilters(scheme, true);
		// 分页需按核算项排序
		String orderFields = getOrderString(scheme);
		String selFields = CommonAssistUtil.appendRcpComAssistField(false, scheme.getOrg(), scheme.getBookType(), SELECT_FIELDS);

		Set<Long> accountMIdList = new HashSet<>(scheme.getAccountList());
		AcccuQueryParam acccuQueryParam = new AcccuQueryParam().setOrgId(scheme.getOrg()).setAccountTableId(scheme.getAccountTableId())
				.setPeriodId(scheme.getQueryEndPeriodId()).setAccountMIdList(accountMIdList);
		IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);
		try (DataSet dsRst = reciprocalService.queryAcccuDataSet(getClass().getName(), acccuQueryParam, lstFilters, selFields, orderFields)) {

			// 计算分批的key，用于校验记录是否在同一批次
			// 按核算项限制分批次
			String currentKey = "";
			// 当前批次
			RcpTask task = new RcpTask();
			task.setRecordAndWOAmountMap(recordAndWOAmountMap);
			int iCount = 0;
			for (Row row : dsRst) {
				Long id = row.getLong(ID);
				// account, assgrp, currency 及通用辅助项一起构成分页的key
				StringBuilder strBuilder = new StringBuilder();
				// A null assgrp or currency is rendered as "null" inside the key, so such rows
				// still group together.
				strBuilder.append(row.get(ACCOUNT)).append("-").append(row.get(ASSGRP)).append("-").append(row.get(CURRENCY));
				ComAssistTable.get(scheme.getOrg(), scheme.getBookType()).ifPresent(x -> {
					for (CommonAssist rcpCommonAssist : x.getRcpCommonAssists()) {
						strBuilder.append("-").append(row.getLong(rcpCommonAssist.getKey()));
					}
				});
				String key = strBuilder.toString();
				String srcType = row.getString(SOURCETYPE);
				// Rows continuing the current key only add their entry id; account and assist
				// group are recorded once, at the key's first row.
				if (currentKey.equals(key)) {
					task.addEntryId(srcType, id);
				} else {
					currentKey = key;
					if (iCount >= BATCH_COUNT) {
						iCount = 0;
						tasks.add(task);
						task = new RcpTask();

						// Each task gets a fresh map, so write-off amounts looked up below stay
						// with the batch that holds the record.
						recordAndWOAmountMap = new HashMap<>(8);
						task.setRecordAndWOAmountMap(recordAndWOAmountMap);
					}
					task.addEntryId(srcType, id);
					task.addAccount((Long) row.get(ACCOUNT));
					task.addAssgrp((Long) row.get(ASSGRP));
				}
				iCount++;

				// Status "0" rows still count toward the batch size but get no write-off amount
				// attached.
				if ("0".equals(row.getString(STATUS))) {
					continue;
				}
				Long masterId = row.getLong(MASTERID);
				// The lookup uses the row's master id, matching the keys left in returnWOAmountMap
				// after the remap.
				SimulateRecord simulateRecord = returnWOAmountMap.get(masterId);
				if (simulateRecord != null) {
					recordAndWOAmountMap.put(masterId, simulateRecord);
				}
			}

			// 最后一条记录不一定满足分批要求，所以需要进行添加
			if (iCount > 0) {
				tasks.add(task);
			}
		}
		return tasks;
	}

	/**
	 * 根据参数实现获取加载过滤条件
	 * 
	 * @param scheme
	 * @return
	 */
	protected List<QFilter> getFilters(ReciprocalScheme scheme, boolean isBeforeBookedDate) {

		List<QFilter> lstFilters = new ArrayList<>(INIT_FILTER_CAPACITY);

		lstFilters.add(new QFilter("org", "=", scheme.getOrg()));
		lstFilters.add(new QFilter("booktype", "=", scheme.getBookType()));
		if (scheme.getCurrencyList().size() > 0) {
			lstFilters.add(new QFilter("currency", "in", scheme.getCurrencyList()));
		}

		if (isBeforeBookedDate) {
			List<Long> periodIds = new ArrayList<>(16);
			AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(scheme.getOrg(), scheme.getBookType());
			// Periods of the book's period type with id up to the scheme's query end period.
			periodIds.addAll(getPeriodIds(bookInfo.getPeriodTypeId(), scheme.getQueryEndPeriodId()));
			// 增加查询期间 采用期初期间
			periodIds.add(0L);
			// 过滤记账日期
			lstFilters.add(new QFilter("bookeddate", "<=", scheme.getBookedDate()));
			// 过滤期间
			lstFilters.add(new QFilter(PERIOD, "in", periodIds));
			// 过滤科目表
			lstFilters.add(new QFilter(ACCOUNTTABLE, "=", scheme.getAccountTableId()));
		} else {

			lstFilters.add(new QFilter(BOOKEDDATE, ">", scheme.getBookedDate()));
			// 过滤状态
			lstFilters.add(new QFilter(STATUS, "!=", '0'));
		}

		if (isBeforeBookedDate) {
			// A record is taken as valid when effectivedate is on or before the start of the
			// booked day and uneffectivedate is on or after it.
			Date effecitveDate = DateUtil.makeDateOnDayStrart(scheme.getBookedDate());
			lstFilters.add(new QFilter("uneffectivedate", ">=", effecitveDate));
			lstFilters.add(new QFilter("effectivedate", "<=", effecitveDate));
		}

		for (Map.Entry<String, Set<Long>> entry : scheme.getComAssistFilterMap().entrySet()) {
			if (Objects.nonNull(entry.getValue()) && entry.getValue().size() > 0) {
				lstFilters.add(new QFilter(entry.getKey(), "in", entry.getValue()));
			}
		}

		return lstFilters;
	}

	/**
	 * Selects periods by id not above endPeriod, treating id order as period order. A null
	 * endPeriod returns every period of the type.
	 */
	protected List<Long> getPeriodIds(Long periodtype, Long endPeriod) {
		List<QFilter> periodFilters = new ArrayList<>(16);
		QFilter periodTypeFilter = new QFilter("periodtype.id", "=", periodtype);
		periodFilters.add(periodTypeFilter);

		if (endPeriod != null) {
			QFilter endPeriodFilter = new QFilter("id", "<=", endPeriod);
			periodFilters.add(endPeriodFilter);
		}

		Map<Object, DynamicObject> periodDynMap = BusinessDataServiceHelper.loadFromCache("bd_period", ID, periodFilters.toArray(new QFilter[0]));
		List<Long> periodList = new ArrayList<>(16);
		for (DynamicObject entry : periodDynMap.values()) {
			periodList.add(entry.getLong(ID));
		}
		return periodList;
	}

	/**
	 * Sorts by the batch key fields so that equal keys are adjacent for splitLoadRecordIds, then by
	 * source type, and ends with createtime and id for a fixed order. Example with verifiOrder "0"
	 * and one common assist ca1: "org, booktype, account, assgrp, currency ,ca1, sourcetype,bizdate,
	 * biznum,createtime,id".
	 */
	protected String getOrderString(ReciprocalScheme scheme) {
		StringBuilder orderFields = new StringBuilder();
		orderFields.append("org, booktype, account, assgrp, currency");
		ComAssistTable.get(scheme.getOrg(), scheme.getBookType()).ifPresent(x -> {
			for (CommonAssist rcpCommonAssist : x.getRcpCommonAssists()) {
				orderFields.append(" ,").append(rcpCommonAssist.getKey());
			}
		});
		orderFields.append(", sourcetype");
		if ("0".equals(scheme.getVerifiOrder())) {
			orderFields.append(",bizdate, biznum");
		} else {
			orderFields.append(",biznum, bizdate");
		}
		orderFields.append(",createtime,id");
		return orderFields.toString();
	}

	/**
	 * Same org, book type and currency restriction as getFilters, for querying the write-off log.
	 */
	protected List<QFilter> getLogFilters(ReciprocalScheme scheme) {
		List<QFilter> lstFilters = new ArrayList<>(INIT_FILTER_CAPACITY);

		lstFilters.add(new QFilter(ORG, "=", scheme.getOrg()));
		lstFilters.add(new QFilter(BOOKTYPE, "=", scheme.getBookType()));
		if (scheme.getCurrencyList().size() > 0) {
			lstFilters.add(new QFilter(CURRENCY, "in", scheme.getCurrencyList()));
		}
		return lstFilters;
	}

	/**
	 * 汇总与记账日期之后的往来记录相互核销的金额
	 * 
	 * @param scheme
	 * @param returnWOAmountMap
	 */
	public void returnWOAmount(ReciprocalScheme scheme, Map<Long, SimulateRecord> returnWOAmountMap) {
		List<QFilter> logFilters = getLogFilters(scheme);
		// 科目表版本变更后，新科目表下的查询参数
		List<AcccuSegParam> newAccountParams = getNewAccountParams(scheme);

		Set<Long> accountMIdList = new HashSet<>(scheme.getAccountList());
		IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);
		List<AcccuSegParam> acccuSegParams =
				reciprocalService.getAcccuQueryParams(scheme.getOrg(), scheme.getAccountTableId(), accountMIdList, scheme.getQueryEndPeriodId());
		newAccountParams.addAll(acccuSegParams);

		DataSet logDt = reciprocalService.queryReciLogDataSet(getClass().getName(), logFilters, newAccountParams, SELECT_LOG_FIELDS, null);
		String[] logDtField = GLUtil.getDataSetCols(logDt).toArray(new String[0]);
		List<QFilter> acctFilters = getFilters(scheme, false);
		// Ids of records booked after the booked date with status other than '0'; both joins below
		// match against them.
		DataSet acctDt = reciprocalService.queryAcccuDataSet(getClass().getName(), newAccountParams, acctFilters, ID, null);
		String[] acctDtField = GLUtil.getDataSetCols(acctDt).toArray(new String[0]);
		Long acctId;
		BigDecimal amountfor;
		BigDecimal amount;

		// Copies are joined here because the originals are consumed by the second join. Log rows
		// whose buyerentry is a later record are summed per writeoffentry. Example: a log row with
		// buyerentry 10, writeoffentry 20 and amount 50, where 10 is a later record, adds 50 to
		// entry 20.
		DataSet writeOffEntryDt = logDt.copy().join(acctDt.copy(), JoinType.INNER).on(BUYERENTRY, ID).select(logDtField, acctDtField).finish()
				.groupBy(new String[] { WRITEOFFENTRY }).sum(AMOUNT).sum(AMOUNTFOR).finish();
		try (DataSet writeOffEntryDsFinal = writeOffEntryDt) {
			while (writeOffEntryDsFinal.hasNext()) {
				Row row = writeOffEntryDsFinal.next();
				acctId = row.getLong(WRITEOFFENTRY);
				amountfor = row.getBigDecimal(AMOUNTFOR);
				amount = row.getBigDecimal(AMOUNT);
				SimulateRecord sr = returnWOAmountMap.get(acctId);
				if (sr == null) {
					sr = new SimulateRecord();
					returnWOAmountMap.put(acctId, sr);
				}
				sr.addAmountFor(amountfor);
				sr.addAmount(amount);
			}
		}

		// The mirror case: log rows whose writeoffentry is a later record are summed per
		// buyerentry, so in the example above, if 20 were the later record, entry 10 would receive
		// the 50.
		DataSet buyerEntryDt = logDt.join(acctDt, JoinType.INNER).on(WRITEOFFENTRY, ID).select(logDtField, acctDtField).finish()
				.groupBy(new String[] { BUYERENTRY }).sum(AMOUNT).sum(AMOUNTFOR).finish();
		try (DataSet buyerEntryDtFinal = buyerEntryDt) {
			while (buyerEntryDtFinal.hasNext()) {
				Row row = buyerEntryDtFinal.next();
				acctId = row.getLong(BUYERENTRY);
				amountfor = row.getBigDecimal(AMOUNTFOR);
				amount = row.getBigDecimal(AMOUNT);
				SimulateRecord sr = returnWOAmountMap.get(acctId);
				if (sr == null) {
					sr = new SimulateRecord();
					returnWOAmountMap.put(acctId, sr);
				}
				sr.addAmountFor(amountfor);
				sr.addAmount(amount);
			}
		}

		Long orgId = scheme.getOrg();
		Long bookTypeId = scheme.getBookType();

		boolean isTableVersion = BalanceTransferUtils.isAccountTableVersion(orgId, bookTypeId);
		// With versioned account tables, each entry whose record id differs from its masterid is
		// added to the master id key, matching the masterid lookup in splitLoadRecordIds.
		if (isTableVersion) {
			List<Long> acccurrentIds = new ArrayList<>(returnWOAmountMap.keySet());
			// Ids are queried in chunks of at most 999.
			List<List<Long>> partition = Lists.partition(acccurrentIds, 999);
			for (List<Long> ids : partition) {
				QFilter idsFilter = new QFilter(ID, "in", ids);
				DataSet acccurrentDt =
						QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_acccurrent", "id, masterid", new QFilter[] { idsFilter },
								null);
				for (Row row : acccurrentDt) {
					Long acccurrentId = row.getLong(ID);
					Long acccurrentMId = row.getLong(MASTERID);
					if (!acccurrentId.equals(acccurrentMId)) {
						SimulateRecord simulateRecord = returnWOAmountMap.remove(acccurrentId);
						returnWOAmountMap.merge(acccurrentMId, simulateRecord, (masterRecord, versionRecord) -> {
							masterRecord.addAmountFor(versionRecord.getAmountFor());
							masterRecord.addAmount(versionRecord.getAmount());
							return masterRecord;
						});
					}
				}
				acccurrentDt.close();
			}
		}
	}

	/**
	 * Returns an empty list unless the account table is versioned. Otherwise, for each book
	 * version whose old table is the scheme's table, it maps the scheme's accounts to the new
	 * table and builds query parameters for that table.
	 */
	private static List<AcccuSegParam> getNewAccountParams(ReciprocalScheme scheme) {
		List<Long> accountList = scheme.getAccountList();
		Long orgId = scheme.getOrg();
		Long bookTypeId = scheme.getBookType();
		boolean isTableVersion = BalanceTransferUtils.isAccountTableVersion(orgId, bookTypeId);
		List<AcccuSegParam> queryParams = new ArrayList<>(8);
		if (!isTableVersion) {
			return queryParams;
		}
		Long accountTableId = scheme.getAccountTableId();
		QFilter qforg = new QFilter("org", "=", orgId);
		QFilter qfBooktype = new QFilter("booktype", "=", bookTypeId);
		Map<Object, DynamicObject> versionDOs = BusinessDataServiceHelper.loadFromCache("gl_book_version", new QFilter[] { qforg, qfBooktype });
		IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);
		for (DynamicObject tableVersion : versionDOs.values()) {
			long oldAccountTableId = tableVersion.getLong(BookVersion.id_("oldaccttab"));
			long newAccountTableId = tableVersion.getLong(BookVersion.id_(ACCOUNTTABLE));
			if (accountTableId.equals(oldAccountTableId)) {
				AccountTableRef accountTableRef = AccountRefUtils.getMasterAccountTableRef(orgId, oldAccountTableId, newAccountTableId);
				Set<Long> newAcctMIdList = new HashSet<>(8);
				for (Long oldAccountId : accountList) {
					Long newAccountId = accountTableRef.getNewAccountId(oldAccountId);
					newAcctMIdList.add(newAccountId);
				}
				List<AcccuSegParam> acccuSegParams =
						reciprocalService.getAcccuQueryParams(scheme.getOrg(), newAccountTableId, newAcctMIdList, scheme.getQueryEndPeriodId());
				queryParams.addAll(acccuSegParams);
			}
		}
		return queryParams;
	}

}
