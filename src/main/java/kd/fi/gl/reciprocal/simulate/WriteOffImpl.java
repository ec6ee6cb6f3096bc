/*
 * Runs simulated reciprocal write-offs for a list of schemes and returns the result rows as a
 * DataSet, either as detail rows or as a summary. reciprocalSchemeWrap first loads the
 * assist-enabled versions of each scheme account. It fills every scheme's assist map and builds a
 * direction map keyed by (child org, account master id). Each scheme then takes one of two paths:
 * balance mode with showByamount uses FIFO balance simulation over valid org/account pairs, and
 * every other case uses ReciprocalSimulateEngine. Several result sets are merged with missing
 * columns filled. The schemes passed in are changed along the way: their assist maps, child orgs
 * and account lists.
 */
package kd.fi.gl.reciprocal.simulate;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.enums.DataSetMergeMode;
import kd.fi.bd.util.AccountUtils;
import kd.fi.bd.util.DataSetMerger;
import kd.fi.bd.util.DebugTrace;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.service.helper.FiFoSimulateServiceHelper;
import kd.fi.gl.business.service.reciprocal.baldeduct.FiFoSimulateParam;
import kd.fi.gl.business.vo.reciprocal.AccountFlexVO;
import kd.fi.gl.business.vo.reciprocal.AgeRangeVO;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.enums.WriteOffMode;
import kd.fi.gl.enums.writeoff.WriteOffField;
import kd.fi.gl.reciprocal.FifoAutoWriteOffService;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalContext;
import kd.fi.gl.reciprocal.ReciprocalScheme;
import kd.fi.gl.reciprocal.simulate.balance.vo.AssistVO;
import kd.fi.gl.util.DataSetHelper;
import kd.fi.gl.util.DataSetUtils;
import kd.fi.gl.util.DateUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 模拟核销执行器
 */
public class WriteOffImpl implements WriteOff {

	private static final Log LOGGER = LogFactory.getLog(WriteOffImpl.class);

	/**
	 * Returns the detail rows unchanged when no group fields are given, and otherwise groups and
	 * sums them. It returns an empty DataSet with the requested columns when there are no schemes
	 * or when a group field is missing from the detail columns.
	 */
	@Override
	public DataSet schemeSimulateWriteOff(List<ReciprocalScheme> schemes, List<WriteOffField> groupFields,
										  List<WriteOffField> sumFields, List<String> flexFiels) {
		if (Objects.isNull(schemes) || schemes.size() == 0) {
			return buildEmptyDataSet(groupFields, sumFields, flexFiels);
		}

		DataSet result = schemeSimulateWriteOffDetail(schemes);
		// Column names are lower-cased so that the presence checks below ignore case on the
		// DataSet side.
		Set<String> dsFileds = Arrays.stream(result.getRowMeta().getFieldNames()).map(String::toLowerCase).collect(Collectors.toSet());
		if (groupFields.size() > 0) {
			for (String flexFiel : flexFiels) {
				// Set.add is true only for a name not yet present, so each missing flex field is
				// added once, with the expression "0", and columns that already exist are kept.
				if (dsFileds.add(flexFiel)) {
					result = result.addField("0", flexFiel);
				}
			}

			List<String> groupList = groupFields.stream()
					.map(x -> x.getFiled().toLowerCase()).collect(Collectors.toList());
			// The loop above put every flex name into dsFileds, so the flex test passes whenever
			// this branch runs. The deciding check is that every lower-cased group field exists in
			// the detail columns.
			if (dsFileds.containsAll(flexFiels) && dsFileds.containsAll(groupList)) {
				// Flex fields join the group key so that rows with different assist values stay
				// apart; for example, group [org] with flex [projectid_f7] groups by org and
				// projectid_f7.
				groupList.addAll(flexFiels);
				GroupbyDataSet groupbyDataSet = result.groupBy(groupList.toArray(new String[0]));
				// Each sum field is totalled per group; columns that are neither grouped nor
				// summed do not appear in the result.
				for (WriteOffField field : sumFields) {
					groupbyDataSet.sum(field.getFiled());
				}
				return groupbyDataSet.finish();
			} else {
				return buildEmptyDataSet(groupFields, sumFields, flexFiels);
			}
		} else {
			return result;
		}
	}

	@Override
	public DataSet schemeSimulateWriteOffDetail(List<ReciprocalScheme> schemes) {
		return schemeSimulateWriteOff(schemes, false);
	}

	/**
	 * Builds the summary rows (isSummary true) and then condenses them with
	 * DataSetUtils.gainSumDataSet.
	 */
	@Override
	public DataSet schemeSimulateWriteOffSummary(List<ReciprocalScheme> schemes) {
		final DataSet dataSet = schemeSimulateWriteOff(schemes, true);
		return DataSetUtils.gainSumDataSet(dataSet);
	}


	/**
	 * Returns null when there are no schemes or no assist-enabled account version was found.
	 * Otherwise the left side is the same scheme list, with each scheme's assist map filled. The
	 * right side maps (child org, account master id) to the account direction and the flex field
	 * names of that account.
	 */
	protected Pair<List<ReciprocalScheme>, Map<Pair<Long, Long>, Tuple<Integer, Set<String>>>> reciprocalSchemeWrap(List<ReciprocalScheme> schemes) {
		DebugTrace.action(() -> LOGGER.info("==WriteOffImpl schemes:{}", schemes));
		if (Objects.isNull(schemes) || schemes.size() == 0) {
			return null;
		}
		final Set<Long> acctMasterIds = new HashSet<>(schemes.size());
		Date bookedDate = null;
		for (ReciprocalScheme scheme : schemes) {
			// Only the first scheme's booked date is used, passed through
			// DateUtils.getMaxMonthDate, and it dates the version lookups for all schemes.
			if (bookedDate == null) {
				bookedDate = DateUtils.getMaxMonthDate(scheme.getBookedDate());
			}
			acctMasterIds.addAll(scheme.getAccountList());
		}
		// The union of every scheme's child orgs is passed to each per-account lookup, so version
		// org sets are not limited to one scheme.
		Set<Long> useOrgIds = new HashSet<>(schemes.size());
		schemes.forEach(v -> {
			useOrgIds.addAll(v.getChildOrgs());
		});
		Map<Long, Map<Long, AccountVO>> assistAccountVersionIdToOrgMap = new HashMap<>(8);
		// Merges per-account results keyed by assist item id. For an assist item and version
		// already present, the org sets are joined; otherwise the new entry is inserted.
		for (Long acctMasterId : acctMasterIds) {
			Map<Long, Map<Long, AccountVO>> singleMap = getAssistAccountVersionIdToOrgMap(useOrgIds, acctMasterId, bookedDate, true);
			singleMap.forEach((k, v) -> {
				Map<Long, AccountVO> fileflexIdMap = assistAccountVersionIdToOrgMap.get(k);
				if (Objects.nonNull(fileflexIdMap)) {
					v.forEach((k1, v1) -> {
						AccountVO accountVO1 = fileflexIdMap.get(k1);
						if (Objects.nonNull(accountVO1)) {
							accountVO1.getUserOrgIds().addAll(v1.getUserOrgIds());
						} else {
							fileflexIdMap.put(k1, v1);
						}
					});
				} else {
					assistAccountVersionIdToOrgMap.put(k, v);
				}
			});
		}
		// No assist-enabled version means nothing to simulate; the caller then returns an empty
		// DataSet.
		if (assistAccountVersionIdToOrgMap.size() == 0) {
			return null;
		}
		Map<String, Map<Long, AccountVO>> assistNumAccountVersionIdToOrgMap = new HashMap<>(8);
		SqlBuilder flexSql = new SqlBuilder();
		// Translates assist item entry ids into flex field names. If two entry ids share a flex
		// field, the later row replaces the earlier map.
		flexSql.append("SELECT C.fflexfield, C.fentryid FROM t_bas_flex_property C  WHERE ", new Object[0]);
		flexSql.appendIn(" C.fentryid", assistAccountVersionIdToOrgMap.keySet().toArray());
		DB.query(DBRoute.base, flexSql, rs -> {
			while (rs.next()) {
				assistNumAccountVersionIdToOrgMap.put(rs.getString("fflexfield"),
						assistAccountVersionIdToOrgMap.get(rs.getLong("fentryid")));
			}
			return null;
		});
		Map<Pair<Long, Long>, Tuple<Integer, Set<String>>> acctDcMap = new HashMap<>(assistNumAccountVersionIdToOrgMap.size());
		// The whole flex map is walked once per scheme, because each scheme keeps its own assist
		// map and child org list.
		for (ReciprocalScheme scheme : schemes) {
			for (Map.Entry<String, Map<Long, AccountVO>> assistMapEntry : assistNumAccountVersionIdToOrgMap.entrySet()) {
				String flexfield = assistMapEntry.getKey();
				Map<Long, AccountVO> acctMapEntry = assistMapEntry.getValue();
				for (Map.Entry<Long, AccountVO> acctVoEntry : acctMapEntry.entrySet()) {
					AccountVO accountVO = acctVoEntry.getValue();
					Long acctId = accountVO.getId();
					long acctMasterid = accountVO.getMasterId();
					Integer acctDc = assistNumAccountVersionIdToOrgMap.get(flexfield).get(acctId).getDc();
					// 一个科目可能有多个核算项,会分别往assistNumAccountVersionIdToOrgMap写入,这里收集该科目的全部核算项
					final Set<String> assist = new HashSet<>(2);
					// One account version can appear under several flex fields, so every flex
					// entry whose map holds this version id is collected.
					assistNumAccountVersionIdToOrgMap.forEach((k, v) -> {
						if (v.containsKey(acctId)) {
							assist.add(k);
						}
					});
					// When the same (org, master id) key is met again, through another flex field
					// or scheme, the later direction and flex set replace the earlier ones.
					for (Long childOrg : scheme.getChildOrgs()) {
						// 只记录科目使用组织中包含的子组织
						if (Objects.nonNull(accountVO.getUserOrgIds()) && accountVO.getUserOrgIds().contains(childOrg)) {
							acctDcMap.put(Pair.of(childOrg, acctMasterid), Tuple.create(acctDc, assist));
						}
					}
					// Records in the scheme's AssistVO, per account master, the orgs that use the
					// version, so later filtering can match both account and org.
					AssistVO assistVO = scheme.getAssistVOMap().get(flexfield);
					Set<Long> userOrgIds = assistNumAccountVersionIdToOrgMap.get(flexfield).get(acctId).getUserOrgIds();
					if (Objects.isNull(assistVO)) {
						scheme.getAssistVOMap().put(flexfield, new AssistVO(flexfield)
								.addAmongOrg(acctMasterid, userOrgIds).addAccount(acctMasterid));
					} else {
						scheme.getAssistVOMap().get(flexfield)
								.addAmongOrg(acctMasterid, userOrgIds).addAccount(acctMasterid);
					}
				}
			}
		}
		DebugTrace.action(() -> LOGGER.info("==WriteOffImpl schemes:{}", schemes));
		return Pair.of(schemes, acctDcMap);
	}


	/**
	 * Throws KDBizException on an empty list. The first scheme's org and book type describe the
	 * empty result returned when preparation finds nothing or no scheme yields rows.
	 */
	private DataSet schemeSimulateWriteOff(List<ReciprocalScheme> schemes, boolean isSummary) {
		if (Objects.isNull(schemes) || schemes.isEmpty()) {
			throw new KDBizException(ResManager.loadKDString("核销方案不能为空。", "WriteOffImpl_0", "fi-gl-common", new Object[0]));
		}
		final ReciprocalScheme reciprocalScheme = schemes.get(0);
		Pair<List<ReciprocalScheme>, Map<Pair<Long, Long>, Tuple<Integer, Set<String>>>> pair = reciprocalSchemeWrap(schemes);
		if (Objects.isNull(pair) || Objects.isNull(pair.getLeft()) || pair.getLeft().isEmpty()) {
			return RcpWriteOffUtils.buildEmptyDs(reciprocalScheme.getOrg(), reciprocalScheme.getBookType());
		}
		final List<ReciprocalScheme> newSchemes = pair.getLeft();
		List<DataSet> result = new ArrayList<>(newSchemes.size());
		for (ReciprocalScheme scheme : newSchemes) {
			DebugTrace.action(() -> LOGGER.info("WriteOffImpl#schemeSimulateWriteOff_scheme:{}", scheme));
			long pTime = System.currentTimeMillis();
			// 余额分推式的场景
			if (WriteOffMode.BALANCE == scheme.getWriteOffMode() && scheme.isShowByamount()) {
				final Map<Pair<Long, Long>, Tuple<Integer, Set<String>>> acctDcMap = pair.getRight();
				List<DataSet> dataSets = balanceSimulateWriteOff(scheme, acctDcMap, isSummary);
				result.addAll(dataSets);
			} else {
				DataSet dataSet = orderSimulateWriteOff(scheme, isSummary);
				// Null results from the engine path are skipped rather than added.
				if (Objects.nonNull(dataSet)) {
					result.add(dataSet);
				}
				DebugTrace.action(() -> DataSetHelper.logDataSet("WriteOffImpl.schemeSimulateWriteOff_dataSet:", dataSet));
			}
			long aTime = System.currentTimeMillis();
			LOGGER.info("engine.run() Reciprocal Simulate Time" + (aTime - pTime));
		}
		if (result.isEmpty()) {
			return RcpWriteOffUtils.buildEmptyDs(reciprocalScheme.getOrg(), reciprocalScheme.getBookType());
		}
		// The two paths, and different schemes, can yield different columns, so the merge fills
		// missing columns instead of requiring equal row metas.
		if (result.size() > 1) {
			LOGGER.error("dataset size exceed 1, enable merge. ");
			return new DataSetMerger(DataSetMergeMode.AUTO_FILL_MISSING_COLUMNS).merge(result.toArray(new DataSet[0])).finish();
		}
		return result.get(0);
	}


	/**
	 * Simulates a FIFO balance write-off for each valid (org, account) pair and returns at most
	 * one merged DataSet, or an empty list. Pairs are skipped when the org has no book of the
	 * scheme's book type, or when the pair has no direction entry. Results are merged in two tiers
	 * so that open DataSets stay bounded.
	 */
	protected static List<DataSet> balanceSimulateWriteOff(ReciprocalScheme scheme,
														   Map<Pair<Long, Long>, Tuple<Integer, Set<String>>> acctDcMap, boolean isSummary) {
		final Set<Pair<Long, Long>> validOrgAccountPairs = getValidOrgAccountPairs(scheme);
		int processedPairCount = 0;
		final List<DataSet> firstResultDSs = new ArrayList<>(scheme.getAccountList().size());
		final List<DataSet> secondaryList = new ArrayList<>(64);
		for (Pair<Long, Long> pair : validOrgAccountPairs) {
			Long childOrg = pair.getKey();
			Long accId = pair.getValue();
			final AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(childOrg, scheme.getBookType());
			if (Objects.isNull(bookInfo)) {
				LOGGER.info(" org not bookinfo:{}", childOrg);
				continue;
			}
			// A pair without an entry, for example when the org is not among the account version's
			// use orgs, cannot be given a debit/credit direction and is skipped.
			final Tuple<Integer, Set<String>> tuple = acctDcMap.get(pair);
			if (Objects.isNull(tuple) || Objects.isNull(tuple.item1)) {
				LOGGER.info("simulateWriteOff scheme 方向: {}", tuple);
				continue;
			}
			Integer acctDc = tuple.item1;
			final FiFoSimulateParam fifoParam = new FiFoSimulateParam()
					.setOrgId(childOrg)
					.setBookTypeId(scheme.getBookType())
					.setAcctTableId(scheme.getAccountTableId())
					.setAccountId(accId)
					.setAcctDc(acctDc)
					.setCurrencyIds(Sets.newHashSet(scheme.getCurrencyList()))
					.setBookedDate(scheme.getBookedDate())
					.setShowByExpireDate(scheme.isShowByExpireDate())
					.setExpiredate(scheme.getExpiredate())
					.setSynCurrency(scheme.isSynCurrency())
					.setComAssistFilterMap(scheme.getComAssistFilterMap())
					.setQueryEndPeriodId(scheme.getQueryEndPeriodId())
					;
			// Keeps only flex fields whose AssistVO contains this account and lists this org among
			// the orgs for this account.
			final List<AccountFlexVO> accountFlexVOS = scheme.getAssistVOMap().entrySet()
					.stream().filter(v -> {
						final AssistVO value = v.getValue();
						return value.hasAccount(accId) && value.getAmongOrg().get(accId) != null
								&& value.getAmongOrg().get(accId).contains(childOrg)
								&& value.getFlexField() != null;
					})
					.map(v -> new AccountFlexVO(v.getKey(), v.getValue().getAssValue()))
					.collect(Collectors.toList());
			DataSet dataSet;
			DebugTrace.action(() -> LOGGER.info("simulateWriteOff scheme:{}, assistVOMap:{}"
							, scheme, scheme.getAssistVOMap()));
			if (isSummary) {
				// Summary output also needs the overdue and undue age ranges, built from the
				// scheme's range maps.
				final List<AgeRangeVO> ageRangeVOS = AgeRangeVO.convert(scheme.getOverDueRangeMap(), scheme.getUnDueRangeMap());
				dataSet = FiFoSimulateServiceHelper.executeSimulateSumResult(fifoParam, accountFlexVOS, ageRangeVOS);
			} else {
				dataSet = FiFoSimulateServiceHelper.executeSimulateDetailResult(fifoParam, accountFlexVOS);
			}
			if (Objects.nonNull(dataSet)) {
				firstResultDSs.add(dataSet);
			}
			// Once DataSetMerger reports its threshold, pending results are merged into one and
			// moved to the second tier. If the merge throws, the error is logged and the pending
			// list is kept, so those sets are tried again on a later pair or after the loop.
			if (!firstResultDSs.isEmpty() && DataSetMerger.isExceedMergeThreshold()) {
				try {
					// 合并到二级合并列表
					secondaryList.add(new DataSetMerger(DataSetMergeMode.AUTO_FILL_MISSING_COLUMNS).merge(firstResultDSs.toArray(new DataSet[0])).finish());
					firstResultDSs.clear();

					// 如果二级合并列表超过500个，进行合并压缩防止堆内存溢出
					if (secondaryList.size() > 500) {
						final DataSet mergeDS = new DataSetMerger(DataSetMergeMode.AUTO_FILL_MISSING_COLUMNS).merge(secondaryList.toArray(new DataSet[0])).finish();
						secondaryList.clear();
						secondaryList.add(mergeDS);
					}
					firstResultDSs.clear();
				} catch (Exception e) {
					LOGGER.error("WriteOffImpl.balanceSimulateWriteOff_pair:{}", pair, e);
					firstResultDSs.forEach(x ->
							DebugTrace.action(() -> LOGGER.info("WriteOffImpl.balanceSimulateWriteOff_fileNames:{}", x.getRowMeta())));
				}
			}
			DebugTrace.action(() -> DataSetHelper.logDataSet("WriteOffImpl.balanceSimulateWriteOff_dataSet:", dataSet));
			processedPairCount++;
			// Progress is logged every 1000 pairs, counting pairs that reached the simulation
			// call.
			if (processedPairCount % 1000 == 0) {
				LOGGER.info("WriteOffImpl.balanceSimulateWriteOff_processedPairCount:{}", processedPairCount);
			}
		}

		// Leftover first-tier results below the threshold are merged here so none are lost.
		if (!firstResultDSs.isEmpty()) {
			secondaryList.add(new DataSetMerger(DataSetMergeMode.AUTO_FILL_MISSING_COLUMNS)
					.merge(firstResultDSs.toArray(new DataSet[0])).finish());
			firstResultDSs.clear();
		}
		// An empty list, one final merge of several sets, or the single existing set is returned;
		// the caller adds whatever is in the list.
		if (secondaryList.isEmpty()) {
			return Collections.emptyList();
		} else if (secondaryList.size() > 1) {
			final DataSet finalResult = new DataSetMerger(DataSetMergeMode.AUTO_FILL_MISSING_COLUMNS).merge(secondaryList.toArray(new DataSet[0])).finish();
			secondaryList.clear();
			return Collections.singletonList(finalResult);
		}
		return secondaryList;
	}

	/**
	 * Returns the org/account pairs that have balance rows and also a finished reciprocal
	 * initialisation. It narrows the scheme's child orgs and account list after each query, so the
	 * second query and all later code see the reduced scheme. Example: orgs {A,B}, accounts {1,2},
	 * balances (A,1),(B,2), end-init (A,1),(A,2) gives {(A,1)}, with child orgs {A} and accounts
	 * {1,2}.
	 */
	private static Set<Pair<Long, Long>> getValidOrgAccountPairs(ReciprocalScheme scheme) {
		LOGGER.info("WriteOffImpl.balanceSimulateWriteOff_scheme:org:{}, account:{}"
				, scheme.getChildOrgs().size(), scheme.getAccountList().size());
		final Set<Pair<Long, Long>> existAcctBalPairs = new HashSet<>(64);
		QFilter filter = new QFilter("org", "in", scheme.getChildOrgs());
		filter.and(new QFilter("account", "in", scheme.getAccountList()));
		try (DataSet balanceDataSet = QueryServiceHelper.queryDataSet(WriteOffImpl.class.getName(), "gl_acctbalance",
				"org,account", filter.toArray(), null, -1).distinct()) {
			Set<Long> existingOrgIds = new HashSet<>(scheme.getChildOrgs().size());
			Set<Long> existingAcctIds = new HashSet<>(scheme.getAccountList().size());
			while (balanceDataSet.hasNext()) {
				Row next = balanceDataSet.next();
				Long orgId = next.getLong("org");
				Long accountId = next.getLong("account");
				existingOrgIds.add(orgId);
				existingAcctIds.add(accountId);
				existAcctBalPairs.add(Pair.of(orgId, accountId));
			}
			// Child orgs are replaced with a new set, while the account list below is trimmed in
			// place through retainAll.
			Set<Long> childOrgs = new HashSet<>(scheme.getChildOrgs());
			childOrgs.retainAll(existingOrgIds);
			scheme.setChildOrgs(childOrgs);
			scheme.getAccountList().retainAll(existingAcctIds);
		}

		final Set<Pair<Long, Long>> endInitAcctBalPairs = new HashSet<>(64);
		QFilter endInitFilter = new QFilter("org", "in", scheme.getChildOrgs());
		endInitFilter.and(new QFilter("account.masterid", "in", scheme.getAccountList()));
		// Only pairs flagged isendinit = 1 count as initialised.
		endInitFilter.and(new QFilter("isendinit", "=", "1"));
		try (DataSet balanceDataSet = QueryServiceHelper.queryDataSet(WriteOffImpl.class.getName(), "gl_reci_init_state",
				"org,account.masterid", endInitFilter.toArray(), null, -1).distinct()) {
			Set<Long> existingOrgIds = new HashSet<>(scheme.getChildOrgs().size());
			Set<Long> existingAcctIds = new HashSet<>(scheme.getAccountList().size());
			while (balanceDataSet.hasNext()) {
				Row next = balanceDataSet.next();
				Long orgId = next.getLong("org");
				Long accountId = next.getLong("account.masterid");
				existingOrgIds.add(orgId);
				existingAcctIds.add(accountId);
				endInitAcctBalPairs.add(Pair.of(orgId, accountId));
			}
			Set<Long> childOrgs = new HashSet<>(scheme.getChildOrgs());
			childOrgs.retainAll(existingOrgIds);
			scheme.setChildOrgs(childOrgs);
			scheme.getAccountList().retainAll(existingAcctIds);
		}

		LOGGER.info("WriteOffImpl.balanceSimulateWriteOff_scheme:org:{}, account:{}, existAcctBalPairs:{}"
				+ ", endInitAcctBalPairs:{}", scheme.getChildOrgs().size(), scheme.getAccountList().size(), existAcctBalPairs.size(), endInitAcctBalPairs.size());
		// A pair must appear in both queries to be simulated.
		existAcctBalPairs.retainAll(endInitAcctBalPairs);
		LOGGER.info("WriteOffImpl.balanceSimulateWriteOff_scheme:org:{}, account:{}, ValidOrgAccountPairs:{}"
				, scheme.getChildOrgs().size(), scheme.getAccountList().size(), existAcctBalPairs.size());
		return existAcctBalPairs;
	}

	/**
	 * Runs a one-scheme engine; the summary uses orderWriteOff and the detail uses run.
	 */
	protected static DataSet orderSimulateWriteOff(ReciprocalScheme scheme, boolean isSummary) {
		ReciprocalSimulateEngine engine = new ReciprocalSimulateEngine(Collections.singletonList(scheme));
		if (isSummary) {
			return engine.orderWriteOff();
		}
		return engine.run();
	}


	/**
	 * 自动生效核销保存
	 */
	@Override
	public void schemeAutoWriteOff(ReciprocalScheme scheme) {
		// Unlike the simulate methods, this returns nothing; the work is delegated to
		// FifoAutoWriteOffService through a context built from the scheme.
		ReciprocalContext context = new ReciprocalContext(scheme, false);
		FifoAutoWriteOffService fifoWriteOff = new FifoAutoWriteOffService(context);
		fifoWriteOff.autoWriteOff();
	}

	/**
	 * 构建空的模拟核销数据集。
	 *
	 * @param groupFields 分组字段
	 * @param sumFields   汇总字段
	 * @param flexFiels   辅助核算projectId_f7, costobj_f7
	 */
	protected static DataSet buildEmptyDataSet(List<WriteOffField> groupFields, List<WriteOffField> sumFields, List<String> flexFiels) {
		// Columns are group fields then sum fields, in list order with their own types, and flex
		// fields are added last as null columns. Null lists are treated as empty.
		LOGGER.info("groupFields:{} sumFields:{} flexFiels:{}", groupFields, sumFields, flexFiels);
		List<WriteOffField> fields = new ArrayList<>(0);
		if (Objects.nonNull(groupFields)) {
			fields.addAll(groupFields);
		}
		if (Objects.nonNull(sumFields)) {
			fields.addAll(sumFields);
		}
		List<String> buildFields = new ArrayList<>(16);
		List<DataType> buildDt = new ArrayList<>(16);

		for (WriteOffField field : fields) {
			buildFields.add(field.getFiled());
			buildDt.add(field.getType());
		}

		DataSet dataSet = RcpWriteOffUtils.buildWriteOffDs(buildFields, buildDt).build();
		if (Objects.nonNull(flexFiels)) {
			for (String flexFiel : flexFiels) {
				dataSet = dataSet.addNullField(flexFiel);
			}
		}
		LOGGER.info(" DataSet RowMeta:{}", dataSet.getRowMeta());
		return dataSet;
	}


	/**
	 * 科目辅助核算组织映射。
	 * <p>
	 * 会计核算体系下辅助核算的acctid和科目id及科目对应的使用组织无法一一对应
	 * 例如辅助核算projectId 分配了11个组织 其中一个科目分配了10个组织 另外一个科目分配了9个组织
	 * 如果此时构建的是11个组织的row就会有问题
	 *
	 * 如果不取辅助核算的组织将无法匹配全局科目
	 *
	 * @return 辅助核算acctid - 科目id -组织id
	 */
	private static Map<Long, Map<Long, AccountVO>> getAssistAccountVersionIdToOrgMap(Set<Long> useOrgIds, Long acctMasterId, Date startDate, boolean isLeaf) {
		// Looks up the account's long number and account table, then collects the account's
		// versions, together with its sub-accounts by long number. The versions must be valid at
		// startDate (start before, end on or after), have an enabled assist check, be leaf when
		// isLeaf, and belong to the same table. The first query gives each matching version every
		// requested org. The second query adds the orgs actually assigned through the usage table.
		final Map<Long, Map<Long, AccountVO>> assistIdToacctMasterIdToUseOrgMap = new HashMap<>(8);
		long acctTableId = 0;
		String acctNumber = "";
		try (DataSet acctDs = QueryServiceHelper.queryDataSet(WriteOffImpl.class.getName(), "bd_accountview", "longnumber,accounttable", new QFilter("id", "=", acctMasterId).toArray(), null)) {
			while (acctDs.hasNext()) {
				Row next = acctDs.next();
				acctTableId = next.getLong("accounttable");
				acctNumber = next.getString("longnumber");
			}
		}
		//  查询全局版本
		SqlBuilder globalSql = new SqlBuilder();
		globalSql.append("SELECT distinct a.fid, a.fmasterid,a.flongnumber, a.fdc, t.fasstactitemid FROM t_bd_account a", new Object[0]);
		globalSql.append(" inner join t_bd_accountasstactitem t on a.fid = t.fid ", new Object[0]);
		// This first query selects versions by this control-strategy and status filter, and it
		// does not read the usage table.
		globalSql.append(" where fctrlstrategy = '5' AND fstatus = 'C' and t.fenaccheck = '1'", new Object[0]);
		if (isLeaf) {
			globalSql.append(" and fisleaf = ? ", new Object[]{isLeaf});
		}
		globalSql.append(" and fstartdate < ?", new Object[]{startDate});
		globalSql.append(" and fenddate >= ?", new Object[]{startDate});
		// LIKE also matches siblings that share the prefix, so the check below keeps only exact or
		// "_"-separated children. For 1122, the row 11221 is dropped and 1122_01 is kept.
		globalSql.append(" and flongnumber like ?", new Object[]{acctNumber + "%"});
		globalSql.append(" and faccounttableid = ?", new Object[]{acctTableId});
		try (DataSet globalDataSet = DB.queryDataSet(AccountUtils.class.getName(), DBRoute.of("gl"), globalSql)) {
			for (Row row : globalDataSet) {
				long id = row.getLong("fasstactitemid");
				String flongnumber = row.getString("flongnumber");
				if (!acctNumber.equals(flongnumber) && !flongnumber.startsWith(acctNumber + "_")) {
					continue;
				}
				assistIdToacctMasterIdToUseOrgMap.computeIfAbsent(id, k -> new HashMap<>(8))
						.computeIfAbsent(row.getLong("fid"),
								x -> new AccountVO(row.getLong("fid"), row.getLong("fmasterid"), row.getInteger("fdc"), new HashSet<>(8)))
						.addUserOrgIds(useOrgIds);
			}
		}

		SqlBuilder useSql = new SqlBuilder();
		useSql.append("SELECT a.fid, a.fmasterid,a.flongnumber, a.fdc,u.fuseorgid, t.fasstactitemid" +
				"  from t_Bd_account_u as u" +
				" inner join t_Bd_account as a " +
				" on a.fid=u.fdataid " +
				" inner join t_bd_accountasstactitem t on a.fid = t.fid " +
				" where ", new Object[0]);
		useSql.append("  t.fenaccheck = '1'", new Object[0]);
		useSql.append(" and a.fstartdate < ?", new Object[]{startDate});
		useSql.append(" and a.fenddate >= ?", new Object[]{startDate});
		if (isLeaf) {
			useSql.append(" and a.fisleaf = ? ", new Object[]{isLeaf});
		}
		// With no requested orgs, no org filter is added and assignments to every org are read.
		if (!CollectionUtils.isEmpty(useOrgIds)) {
			useSql.appendIn(" and u.fuseorgid ", useOrgIds.toArray());
		}
		useSql.append(" and flongnumber like ?", new Object[]{acctNumber + "%"});
		useSql.append(" and faccounttableid = ? ", new Object[]{acctTableId});

		try (DataSet dataSet = DB.queryDataSet(AccountUtils.class.getName(), DBRoute.of("gl"), useSql)) {
			for (Row row : dataSet) {
				long id = row.getLong("fasstactitemid");
				String flongnumber = row.getString("flongnumber");
				if (!acctNumber.equals(flongnumber) && !flongnumber.startsWith(acctNumber + "_")) {
					continue;
				}
				assistIdToacctMasterIdToUseOrgMap.computeIfAbsent(id, k -> new HashMap<>(8))
						.computeIfAbsent(row.getLong("fid"),
								x -> new AccountVO(row.getLong("fid"), row.getLong("fmasterid"), row.getInteger("fdc"), new HashSet<>(8)))
						.addUserOrgId(row.getLong("fuseorgid"));
			}
		}
		return assistIdToacctMasterIdToUseOrgMap;
	}

	/**
	 * Holds one account version: its id, master id, direction and the orgs that use it. The org
	 * set is mutable and is joined in place when results are merged in reciprocalSchemeWrap.
	 */
	static class AccountVO {
		public Long id;
		public Long masterId;
		public Integer dc;
		public Set<Long> userOrgIds;

		public AccountVO(Long id, Long masterId, Integer dc, Set<Long> userOrgIds) {
			this.id = id;
			this.masterId = masterId;
			this.dc = dc;
			this.userOrgIds = userOrgIds;
		}

		/**
		 * The set is created on first use, so a null set passed to the constructor is tolerated.
		 */
		public void addUserOrgIds(Set<Long> userOrgIds) {
			if (Objects.isNull(this.userOrgIds)) {
				this.userOrgIds = new HashSet<>(8);
			}
			this.userOrgIds.addAll(userOrgIds);
		}

		public void addUserOrgId(Long userOrgId) {
			if (Objects.isNull(this.userOrgIds)) {
				this.userOrgIds = new HashSet<>(8);
			}
			this.userOrgIds.add(userOrgId);
		}

		public Long getId() {
			return id;
		}

		public Long getMasterId() {
			return masterId;
		}

		public Integer getDc() {
			return dc;
		}

		public Set<Long> getUserOrgIds() {
			return userOrgIds;
		}
	}
}
