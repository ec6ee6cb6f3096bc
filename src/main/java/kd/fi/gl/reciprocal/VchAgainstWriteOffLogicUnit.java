/*
 * Pairs each voucher in the current write-off scope with its source voucher and writes off their
 * reciprocal records against each other. beforeWriteOffEvent reads effective source/target pairs
 * from gl_reverserelation into againstMap, then loads the source vouchers' gl_acccurrent rows into
 * the shared context. getBatchRecords picks a batch of pairs into curTgtVchIds. doEveryWriteOff
 * matches each pair's records by group key and drops the processed pairs from againstMap.
 * beforeWriteOffEvent must run first because it creates both collections, and doEveryWriteOff acts
 * only on the pairs chosen by the latest getBatchRecords call.
 */
package kd.fi.gl.reciprocal;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.DebugTrace;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.util.CommonAssistUtil;

/**
 *  凭证抵销方案核销逻辑单元
 */
public class VchAgainstWriteOffLogicUnit extends AbstractRcpWriteOffLoginUnit {

	private static final int IDS_PER_PAIR = 2;
	private static final int INIT_FILTER_CAPACITY = 8;
	//组织
	private static final String ORG = "org";

	//科目表
	private static final String ACCOUNTTABLE = "accounttable";

	//账簿类型
	private static final String BOOKTYPE = "booktype";

	//期间
	private static final String PERIOD = "period";

	//科目
	private static final String ACCOUNT = "account";

	//币别
	private static final String CURRENCY = "currency";

	//辅助核算
	private static final String ASSGRP = "assgrp";

	/**
	 * Maps a target voucher id to its paired source voucher id; filled once in beforeWriteOffEvent
	 * and shrunk by doEveryWriteOff as pairs are processed.
	 */
	private Map<Long, Long> againstMap;

	/**
	 * Target voucher ids chosen by the latest getBatchRecords call; doEveryWriteOff processes
	 * exactly these and then removes them from againstMap.
	 */
	private List<Long> curTgtVchIds;

	private static final String SELECTFIELDS = "id, org.id org, booktype.id booktype, accounttable.id accounttable, period.id period, "
			+ "account.id account, assgrp.id assgrp, assgrp.value assval, currency.id currency,amountfor,amountbalfor,localcurrency,amount,amountbal,"
			+ "biznum,bizDate,voucherid,voucherentry vchentryid,sourcetype,modifytime,status,expiredate,description,masterid,writeoffperson,creator,"
			+ "entrydc,bookeddate";

	private static final Log logger = LogFactory.getLog(RcpWriteOffUtils.class);

	private final IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);

	@Override
	protected void beforeWriteOffEvent() {

		// Both collections are created here, so getBatchRecords and doEveryWriteOff depend on this
		// method having run first.
		this.againstMap = new HashMap<>();

		this.curTgtVchIds = new ArrayList<>();

		// 本次核销范围的 凭证ids, 辅助核算ids, 币别ids
		ThreeTuple<Set<Long>, Set<Long>, Set<Long>> curUnitThreeTuple = getCurUnitFilterIds();

		// The vouchers of records already in scope are matched as targentity, so a voucher that
		// appears only as a source adds no pair.
		Set<Long> vchids = curUnitThreeTuple.item1;
		if (!vchids.isEmpty()) {
			//【凭证抵销】：查询逆凭证配置（gl_reverserelation即原凭证ID与生成的逆凭证ID字段关系表）
			// 所有与本次核销方案配置有关的，抵销规则配置的源头凭证ids

			List<QFilter> lstFilters = new ArrayList<>();
			lstFilters.add(new QFilter("iseffective", "=", "1"));
			lstFilters.add(new QFilter("targentity", "in", new ArrayList<>(vchids)));
			try (DataSet dSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_reverserelation",
					"srcentity,targentity", lstFilters.toArray(new QFilter[0]), "")) {
				while (dSet.hasNext()) {
					Row row = dSet.next();
					Long srcId = row.getLong("srcentity");
					Long targetId = row.getLong("targentity");
					// If several effective rows name the same target, only the last source read is
					// kept, since put overwrites.
					againstMap.put(targetId, srcId);
				}
			}
		}

		//查询往来记录，缓存到上下文中
		// 生成查询条件
		ReciprocalScheme scheme = this.context.getScheme();

		List<QFilter> lstFilters = new ArrayList<>(INIT_FILTER_CAPACITY);
		lstFilters.add(new QFilter(ORG, "=", scheme.getOrg()));
		lstFilters.add(new QFilter(BOOKTYPE, "=", scheme.getBookType()));
		if (scheme.getAccountTableId() != null) {
			lstFilters.add(new QFilter(ACCOUNTTABLE, "=", scheme.getAccountTableId()));
		}
		if (scheme.getQueryEndPeriodId() != null) {
			lstFilters.add(new QFilter(PERIOD, "<=", scheme.getQueryEndPeriodId()));
		}
		// An empty account or currency list in the scheme adds no restriction for that field.
		if (scheme.getAccountList().size() > 0) {
			lstFilters.add(new QFilter(ACCOUNT, "in", scheme.getAccountList()));
		}
		if (scheme.getCurrencyList().size() > 0) {
			lstFilters.add(new QFilter(CURRENCY, "in", scheme.getCurrencyList()));
		}
		// Assistant groups and currencies are narrowed to those of the records in scope. Both
		// currency filters apply, so a currency must be in the scheme list (when one is given) and
		// among those records.
		lstFilters.add(new QFilter(ASSGRP, "in", curUnitThreeTuple.item2));
		lstFilters.add(new QFilter(CURRENCY, "in", curUnitThreeTuple.item3));
		//凭证抵销规则配置的源头凭证ids ，抵销源凭证ids集合
		QFilter vchIdFilter = new QFilter("voucherid", "in", againstMap.values());
		lstFilters.add(vchIdFilter);

		if(DebugTrace.enable()){
			logger.info("=====reciprocalAging_taskId:{}_VchAgainstWriteOffLogicUnit_beforeWriteOffEvent_当前方案:{}_组织:{}_执行单元:{}_filters:{}=====",
					this.context.getCurTask().getTaskId(), scheme.getNumber(), scheme.getOrg(),this.getClass().getName(), JSON.toJSON(lstFilters));
		}

		int count = 0;

		// Ids the current task holds under key "-1"; rows outside this set are skipped below even
		// when they pass every filter.
		Set<Long> entryIds = this.context.getCurTask().getEntryIds("-1");

		//所有往来账记录(gl_acccurrent)
		try (DataSet result = QueryServiceHelper.queryDataSet("LoadRcpRecordUtils.writeOffAllRecords", "gl_acccurrent",
				CommonAssistUtil.appendRcpComAssistField(false, scheme.getOrg(), scheme.getBookType(), SELECTFIELDS),
				lstFilters.toArray(new QFilter[0]), null)) {
			while (result.hasNext()) {
				Row r = result.next();
				Long reciprocalId = r.getLong("id");
				if(!(entryIds.contains(reciprocalId))){
					continue;
				}
				// Kept rows go into the shared context, the same store read back under key "-1" in
				// the trace below.
				RcpWriteOffUtils.addRecord(this.context, r);
				count++;
			}
		}

		if(DebugTrace.enable()){
			List<ReciprocalRecord> records = this.context.getRecords("-1");
			logger.info("=====reciprocalAging_taskId:{}_VchAgainstWriteOffLogicUnit_beforeWriteOffEvent_当前方案:{}_组织:{}_执行单元:{}_count:{}_allRecords:{}_allRecords:{}=====",
					this.context.getCurTask().getTaskId(), scheme.getNumber(), scheme.getOrg(),this.getClass().getName(),
					count, records == null ? 0 : records.size(), records == null ? 0 : JSON.toJSON(records));
		}
	}

	@Override
	protected List<Long> getBatchRecords() {

		// Cleared first so the batch holds only pairs still left in againstMap.
		this.curTgtVchIds.clear();

		if (this.againstMap == null || this.againstMap.isEmpty()) {
			return new ArrayList<>();
		}

		// Two ids are stored per pair, source then target, so the initial capacity is twice the
		// map size.
		List<Long> vchIds = new ArrayList<>(this.againstMap.size() * IDS_PER_PAIR);
		for (Map.Entry<Long, Long> entry : this.againstMap.entrySet()) {
			Long tgtVchId = entry.getKey();
			Long srcVchid = entry.getValue();
			vchIds.add(srcVchid);
			vchIds.add(tgtVchId);
			this.curTgtVchIds.add(tgtVchId);
			// The check runs after each pair is added, so a batch holds at most 500 pairs. For
			// example, 700 pairs give a batch of 500; the other 200 come in the next call, after
			// doEveryWriteOff has removed the first 500.
			if (vchIds.size() >= 1000) {
				break;
			}
		}
		return vchIds;
	}

	@Override
	protected void doEveryWriteOff() {

		if (this.againstMap == null || this.againstMap.isEmpty()) {
			return;
		}

		ReciprocalScheme scheme = this.context.getScheme();

		Map<String, List<ReciprocalRecord>> writeOffRecordMap = new HashMap<>();
		// writeOffRecordMap is one map reused for every pair; writeOffByAgainstRule clears it
		// before grouping each pair's targets.
		for (Long tgtVchId : this.curTgtVchIds) {

			Long srcVchid = this.againstMap.get(tgtVchId);
			// Null when the pair is no longer in againstMap.
			if (srcVchid == null) {
				continue;
			}

			// 源凭证记录
			List<ReciprocalRecord> srcRecords = this.getRecordsByVchId(srcVchid);

			// 目标凭证记录
			List<ReciprocalRecord> targetRecords = this.getRecordsByVchId(tgtVchId);

			//按照抵销规则核销
			this.writeOffByAgainstRule(scheme, writeOffRecordMap, srcRecords, targetRecords);
		}

		//去除已经处理过的
		this.curTgtVchIds.forEach(p -> {
			// Removing the processed targets lets the next getBatchRecords pick only untouched
			// pairs. A pair whose records found no match is removed too and is not tried again.
			this.againstMap.remove(p);
		});

	}

	//【凭证抵销】：核销【回写核销状态、生成核销日志】
	private void writeOffByAgainstRule(ReciprocalScheme scheme,
			Map<String, List<ReciprocalRecord>> writeOffRecordMap, Collection<ReciprocalRecord> srcRecords,
			Collection<ReciprocalRecord> targetRecords) {

		// A pair with no loaded records on either side produces no write-off.
		if (srcRecords == null || srcRecords.isEmpty() || targetRecords == null || targetRecords.isEmpty()) {
			return;
		}

		writeOffRecordMap.clear();

		//目标凭证：分组
		for (ReciprocalRecord writeOffRecord : targetRecords) {
			// Targets are bucketed by groupByKey with the same arguments used for sources in
			// singleWriteOff, so a source only meets targets with an equal key.
			String key = writeOffRecord.groupByKey(this.context, false);
			List<ReciprocalRecord> lstRecords = writeOffRecordMap.computeIfAbsent(key, p -> new ArrayList<>());
			lstRecords.add(writeOffRecord);
		}

		for (ReciprocalRecord srcRecord : srcRecords) {
			singleWriteOff(scheme, writeOffRecordMap, srcRecord);
		}
	}

	//【凭证抵销】：核销【回写核销状态、生成核销日志】
	private void singleWriteOff(ReciprocalScheme scheme,
			Map<String, List<ReciprocalRecord>> writeOffRecordMap,
			ReciprocalRecord srcRecord) {

		List<ReciprocalRecord> lstWriteOffRecords = writeOffRecordMap.get(srcRecord.groupByKey(this.context, false));
		if (lstWriteOffRecords == null || lstWriteOffRecords.isEmpty()) {
			return;
		}

		Iterator<ReciprocalRecord> iterator = lstWriteOffRecords.iterator();
		while(iterator.hasNext()) {

			ReciprocalRecord targetRecord = iterator.next();

			// compareTo with false and the scheme decides whether the two records match;
			// generateWriteOffLog is called only for a matching pair.
			if (srcRecord.compareTo(targetRecord, false, scheme)) {
				this.generateWriteOffLog(srcRecord, targetRecord);
			}

			// Example: a source meets targets A and B in its group. If A reaches status "2", A is
			// dropped and later sources skip it. If the source reaches "2" after A, the loop stops
			// and B stays in the group for the next source.
			if ("2".equals(targetRecord.getStatus())) {
				// 已全部核销的目标记录移出分组
				iterator.remove();
			}

			if ("2".equals(srcRecord.getStatus())) {
				break;
			}
		}
	}

	@Override
	public Boolean isNeedSplit() {
		return Boolean.FALSE;
	}

	//本次核销范围的 凭证ids, 辅助核算ids, 币别ids
	private ThreeTuple<Set<Long>, Set<Long>, Set<Long>> getCurUnitFilterIds() {

		// The records already in scope supply the ids; with no records, all three sets are empty.
		List<ReciprocalRecord> records = this.getAllRecords();

		Set<Long> vchIds = new HashSet<>();
		Set<Long> assgrpIds = new HashSet<>();
		Set<Long> currencyIds = new HashSet<>();

		records.forEach(p -> {
			vchIds.add(p.getVoucherId());
			assgrpIds.add(p.getAssgrp());
			currencyIds.add(p.getCurrency());
		});

		return new ThreeTuple<>(vchIds, assgrpIds, currencyIds);
	}

	@Override
	protected String getQuerySourceType() {
		return "1";
	}

	@Override
	protected String getWriteOffSourceType() {
		return "1";
	}
}
