/*
 * Keeps per-voucher difference records (gl_govdiffrecord) and their allocation lines
 * (t_gl_govdiffrecordentry) in step with vouchers, and assigns difference items to them either in
 * bulk or one voucher at a time. synDiffDeal reads voucher entries ordered by voucher id, groups
 * the rows of each voucher, compares them with the stored records, and then adds, updates or
 * deletes records in batches. preset and diffDesign both go through dealDiffInfo, which totals
 * income and expense differences per type. matchDiffItem or the caller's lines then allocate those
 * totals, and saveDesignData writes the lines and sets the status to YES. Every write runs in a
 * transaction, wrapped in a GovDiffBalanceLogRecorder: it first deducts the affected vouchers'
 * balances and afterwards adds back those that remain designed.
 */
package kd.fi.gl.govt.business.service.impl;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.balcal.govt.GovDiffBalanceLogRecorder;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.exception.GLErrorCode;
import kd.fi.gl.govt.business.service.IDiffDealService;
import kd.fi.gl.govt.business.service.IDiffItemQueryService;
import kd.fi.gl.govt.business.vo.DiffDealLineVO;
import kd.fi.gl.govt.business.vo.DiffDealParams;
import kd.fi.gl.govt.business.vo.DiffDealResult;
import kd.fi.gl.govt.business.vo.DiffDealVO;
import kd.fi.gl.govt.constant.DiffDeal;
import kd.fi.gl.govt.enums.DiffStatusEnum;
import kd.fi.gl.govt.enums.DiffTypeEnum;
import kd.fi.gl.interfaces.service.voucher.IVoucherQueryService;
import kd.fi.gl.util.DateUtils;
import kd.fi.gl.util.MutexRequireHelper;

public class DiffDealServiceImpl implements IDiffDealService {

	private static final Log logger = LogFactory.getLog(DiffDealServiceImpl.class);

	/**
	 * Ends with "WHERE fid " so that SqlBuilder.appendIn can append the IN list of record ids.
	 */
	private static final String DELDIFFDEALSQL = "DELETE FROM t_gl_govdiffrecord WHERE fid ";

	/**
	 * Select list for gl_govdiffrecord rows read into DiffDealVO(row, false); the aliases
	 * (accounttype, pltype, iscash, isbank, iscashequivalent) match the ones used by the voucher
	 * query in synDiffDeal.
	 */
	private static final String DIFFDEALFIELD = "id,billno,org,bookeddate,booktype,vouchertype,period,localcur,currency,account.dc,amount,locamount,entrydc,voucher,vchentry,veseq,"
			+ "account,account.number,account.accounttype.accounttype accounttype,account.pltype pltype,account.iscash iscash,account.isbank isbank,account.iscashequivalent iscashequivalent";

	private static final int DEFAULT_VOUCHERDEL_SIZE = 999;

	/**
	 * Number of vouchers doPreset collects before it calls batchDesign for them.
	 */
	private static final int DEFAULT_PRESET_SIZE = 200;

	/**
	 * 同步最大凭证分录数
	 */
	private static final int DEFAULT_VOUCHENTRY_MAXSIZE = 100 * 10000;
	/**
	 * 批次大小
	 */
	private static final int DEFAULT_VOUCHENTRY_BATCHSIZE = 50 * 10000;

	protected final static DBRoute gl = DBRoute.of("gl");

	/**
	 * Has no WHERE clause of its own; setDiffDealStatus appends " where fvoucherid " with an IN
	 * list, and the three parameters are bound in the order status, user id, time.
	 */
	private static final String UPD_DIFFDEAL_STATUS_SQL = "UPDATE t_gl_govdiffrecord set fdiffstatus = ?,fmodifierid = ?,fmodifytime = ? ";

	private static final String DEL_DIFFDEAL_ENTRY_SQL = "DELETE FROM t_gl_govdiffrecordentry WHERE fid ";

	/**
	 * Parameter arrays built in buildParams must follow this column order: record id, new entry
	 * id, voucher entry, account, currency, amount, local amount, difference amount, difference
	 * item.
	 */
	private static final String INSERT_DIFFDEAL_ENTRY_SQL = "INSERT INTO t_gl_govdiffrecordentry(fid, fentryid, fcvchentryid, fcaccountid, fccurrencyid, fcamount, fclocamount, fdiffamount, fdiffitemid) VALUES (?,?,?,?,?,?,?,?,?)";

	@Override
	public void synDiffDeal(Set<Long> voucherIds, Set<Long> clearDiffVchIds) {
		// A null or empty set returns at once; in particular, clearDiffVchIds is then never
		// processed.
		if (voucherIds == null || voucherIds.isEmpty()) {
			return;
		}
		// All stored records for the vouchers are loaded up front, so dealExist can match the
		// current entries against them by voucher entry id.
		Map<Long, List<DynamicObject>> exisRecordMap = queryExisRecords(voucherIds);
		String VCHFIELD = "id,billno,org,bookeddate,bizdate,booktype,sourcetype,vouchertype,period,localcur,creator,entries.currency.id currency,entries.account.dc,"
				+ "entries.debitori debitori,entries.creditori creditori,entries.debitlocal debitlocal,entries.creditlocal creditlocal,entries.entrydc entrydc,entries.id,"
				+ "entries.account account,entries.account.accounttable accounttable,entries.account.accounttype.accounttype accounttype,entries.account.pltype pltype,"
				+ "entries.account.iscash iscash,entries.account.isbank isbank,entries.account.iscashequivalent iscashequivalent,entries.seq";
		// Rows are sorted by voucher "id", so all entries of one voucher arrive together and a
		// change of id marks the end of that voucher.
		try (DataSet vchdataSet = GLServiceFactory.getService(IVoucherQueryService.class).queryByIds(voucherIds, null,
				VCHFIELD, "id")) {
			List<DiffDealVO> diffDealVOs = new ArrayList<>(10);
			Set<Long> resetDiffVchIds = new HashSet<>(8);
			List<DynamicObject> addDiffDeals = new ArrayList<>(16);
			List<DynamicObject> updateDiffDeals = new ArrayList<>(16);
			List<Object> delDiffRecordIds = new ArrayList<>(16);
			long voucherId = 0;
			int rowCount = 0, count = 0;
			for (Row row : vchdataSet) {
				long orgId = row.getLong("org");
				long bookTypeId = row.getLong("booktype");
				AccountBookInfo book = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
				// Rows from a book that exists and is not a budget book are skipped, but a null
				// book is still processed.
				if (book != null && !book.isBudget()) {
					continue;
				}
				// The previous voucher is complete, so its rows are turned into add, update and
				// delete work before the first row of the new voucher is buffered.
				if ((voucherId != 0) && (row.getLong("id").longValue() != voucherId)) {
					Set<Long> resetSet = transToDiffDealRecord(voucherId, diffDealVOs, exisRecordMap, clearDiffVchIds,
							addDiffDeals, updateDiffDeals, delDiffRecordIds);
					resetDiffVchIds.addAll(resetSet);
					rowCount = 0;
					// count holds the entries buffered since the last flush; at 500,000 the
					// pending work is saved and cleared. clearDiffVchIds is not passed here, so
					// clearing for those vouchers happens only in the final save.
					if (count >= DEFAULT_VOUCHENTRY_BATCHSIZE) {// 50w条,按凭证分录数计算
						saveDiffData(addDiffDeals, updateDiffDeals, delDiffRecordIds, new HashSet<>(8), resetDiffVchIds);
						addDiffDeals.clear();
						updateDiffDeals.clear();
						delDiffRecordIds.clear();
						resetDiffVchIds.clear();
						count = 0;
					}
				}
				voucherId = row.getLong("id");
				// diffDealVOs is emptied inside transToDiffDealRecord, so it only ever holds the
				// rows of the current voucher.
				diffDealVOs.add(new DiffDealVO(row, true));
				rowCount++;
				count = count + 1;
				// rowCount is reset only when the voucher changes, so this limit of 1,000,000
				// applies to a single voucher, and exceeding it aborts the whole sync.
				if (rowCount >= DEFAULT_VOUCHENTRY_MAXSIZE) {// 单张凭证分录数上限100w条
					logger.error("SynDiffDeal error , The number of voucher entries exceeds the limit 100w.");
					throw new KDBizException(
							"SynDiffDeal error , The number of voucher entries exceeds the limit 100w.");
				}
			}
			// The loop only converts a voucher once the next voucher starts, so the last voucher
			// is converted here.
			if (diffDealVOs.size() > 0) {
				Set<Long> resetSet = transToDiffDealRecord(voucherId, diffDealVOs, exisRecordMap, clearDiffVchIds,
						addDiffDeals, updateDiffDeals, delDiffRecordIds);
				resetDiffVchIds.addAll(resetSet);
			}
			// This final save also passes clearDiffVchIds, which causes their balances to be
			// deducted and their allocation lines to be deleted.
			saveDiffData(addDiffDeals, updateDiffDeals, delDiffRecordIds, clearDiffVchIds, resetDiffVchIds);
		}
	}

	@Override
	public int preset(Set<Long> voucherIds, boolean coverDesigned) {
		int succCount = 0;
		if (voucherIds == null || voucherIds.isEmpty()) {
			return succCount;
		}
		// Ids are processed in chunks of at most 1999, and the result is the sum of the vouchers
		// designed in each chunk.
		List<List<Long>> partition = Lists.partition(new ArrayList<>(voucherIds), 1999);
		for (List<Long> vchSubList : partition) {
			int count = batchPreset(new HashSet<>(vchSubList), coverDesigned);
			succCount += count;
		}
		return succCount;
	}

	/**
	 * Groups the chunk's vouchers by organisation, because doPreset and the difference-item query
	 * both work on one organisation at a time.
	 */
	private int batchPreset(Set<Long> voucherIds, boolean coverDesigned) {
		int succCount = 0;
		Map<Long, Set<Long>> vchIdMap = new HashMap<>();
		String VCHFIELD = "id,org";
		try (DataSet vchdataSet = GLServiceFactory.getService(IVoucherQueryService.class).queryByIds(voucherIds, null,
				VCHFIELD, null);) {
			for (Row row : vchdataSet) {
				Long orgId = row.getLong("org");
				Long vchId = row.getLong("id");
				Set<Long> vchIds = vchIdMap.computeIfAbsent(orgId, k -> new HashSet<>());
				vchIds.add(vchId);
			}
		}
		if (!vchIdMap.isEmpty()) {
			for (Map.Entry<Long, Set<Long>> entry : vchIdMap.entrySet()) {
				int count = doPreset(entry.getKey(), entry.getValue(), coverDesigned);
				succCount += count;
			}
		}
		return succCount;
	}

	/**
	 * Loads this organisation's difference records that are waiting for design, or that are
	 * already designed when coverDesigned is true. It groups them by voucher and hands batches of
	 * up to 200 vouchers, or 500,000 rows, to batchDesign, then returns the number of vouchers
	 * saved.
	 */
	private int doPreset(Long orgId, Set<Long> voucherIds, boolean coverDesigned) {
		int succCount = 0;
		Map<Long, List<DiffDealVO>> dataMap = new HashMap<>(voucherIds.size());
		QFilter vchFilter = new QFilter("voucher", QCP.in, voucherIds);
		vchFilter.and(new QFilter("org", QCP.equals, orgId));
		QFilter statusQF;
		if (coverDesigned) {
			statusQF = new QFilter("diffstatus", QCP.in,
					Arrays.asList(DiffStatusEnum.YES.getValue(), DiffStatusEnum.NOTYET.getValue()));
		} else {
			statusQF = new QFilter("diffstatus", QCP.equals, DiffStatusEnum.NOTYET.getValue());
		}
		statusQF.and(vchFilter);
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_govdiffrecord",
				DIFFDEALFIELD, statusQF.toArray(), "voucher,veseq")) {
			if (dataSet.hasNext()) {
				List<DiffDealVO> diffDealVOs = new ArrayList<>(16);
				long voucherId = 0;
				int rowCount = 0;
				// Check-account numbers pile up across the whole organisation and are never
				// cleared, so each batchDesign query covers every account seen so far.
				Set<String> checkAccNums = new HashSet<>();
				for (Row row : dataSet) {
					if ((voucherId != 0) && (row.getLong("voucher").longValue() != voucherId)) {
						dataMap.put(voucherId, diffDealVOs);
						diffDealVOs = new ArrayList<>(16);
						// rowCount holds the rows read since the last flush, so a batch is flushed
						// at whichever limit it reaches first: 200 vouchers or 500,000 rows.
						if (dataMap.size() >= DEFAULT_PRESET_SIZE || rowCount >= DEFAULT_VOUCHENTRY_BATCHSIZE) {
							int count = batchDesign(orgId, checkAccNums, dataMap);
							succCount += count;
							dataMap.clear();
							rowCount = 0;
						}
					}
					voucherId = row.getLong("voucher");
					DiffDealVO diffDealVO = new DiffDealVO(row, false);
					diffDealVOs.add(diffDealVO);
					if (diffDealVO.isCheckAcct()) {
						checkAccNums.add(diffDealVO.getAccountNum());
					}
					rowCount++;
				}
				// The last voucher is never put into dataMap inside the loop, so it is added here
				// and a final batch is designed.
				if (diffDealVOs.size() > 0) {
					dataMap.put(voucherId, diffDealVOs);
					int count = batchDesign(orgId, checkAccNums, dataMap);
					succCount += count;
				}
			}
		}
		return succCount;
	}

	@Override
	public boolean isCanDesign(Long voucherId) {
		// A null or zero id returns false without querying.
		if (voucherId == null || voucherId == 0) {
			return false;
		}
		QFilter vchFilter = new QFilter("voucher", QCP.equals, voucherId);
		// Design is allowed while a voucher still has a record in NOTYET or YES status; records in
		// other statuses do not count.
		QFilter statusFilter = new QFilter("diffstatus", QCP.in,
				new String[] { DiffStatusEnum.NOTYET.getValue(), DiffStatusEnum.YES.getValue() });
		boolean exists = QueryServiceHelper.exists("gl_govdiffrecord", new QFilter[] { vchFilter, statusFilter });
		return exists;
	}

	@Override
	public DiffDealResult loadDiffDealInfo(Long voucherId) {
		// getDiffDealInfo returns only the stored difference rows, so the saved allocation lines
		// are attached here, keyed by record id. A record with no lines gets null.
		DiffDealResult diffDealInfo = getDiffDealInfo(voucherId);
		if (diffDealInfo.isSuccess()) {
			List<Object> diffDealIds = diffDealInfo.getDiffVOs().stream().map(x -> x.getDiffDealId())
					.collect(Collectors.toList());
			Map<Long, List<DiffDealLineVO>> diffDealEntry = queryDiffDealEntry(diffDealIds);
			for (DiffDealVO diffVO : diffDealInfo.getDiffVOs()) {
				diffVO.setLineVOs(diffDealEntry.get(diffVO.getDiffDealId()));
			}
		}
		return diffDealInfo;
	}

	@Override
	public DiffDealResult mockPreset(Long voucherId) {
		// Works out an automatic allocation for one voucher without saving it; the isMock flag is
		// passed on to the matchers.
		DiffDealResult diffDealInfo = getDiffDealInfo(voucherId);
		if (!diffDealInfo.isSuccess()) {
			return diffDealInfo;
		}
		Set<String> checkAccNums = new HashSet<>(8);
		List<DiffDealVO> checkVOs = diffDealInfo.getCheckVOs();
		for (DiffDealVO checkVO : checkVOs) {
			checkAccNums.add(checkVO.getAccountNum());
		}
		Map<String, Map<String, Long>> diffItemMap = GLServiceFactory.getService(IDiffItemQueryService.class)
				.queryDiffItem(checkVOs.get(0).getOrgId(), checkAccNums);
		matchDiffItem(diffDealInfo, diffItemMap, true);
		return diffDealInfo;
	}

	@Override
	public DiffDealResult diffDesign(Long voucherId, List<DiffDealVO> diffDeals, boolean isLock) {
		String opertion = "diffDesign";
		Set<Long> lockIds = null;
		// When isLock is true, this method neither takes nor releases the voucher mutex.
		if (!isLock) {
			Set<Long> voucherIds = new HashSet<>(1);
			voucherIds.add(voucherId);
			lockIds = MutexRequireHelper.batchRequire("gl_voucher", voucherIds, opertion);
			// Fewer ids came back than were requested, so the lock was not obtained; whatever was
			// acquired is released before failing.
			if (voucherIds.size() != lockIds.size()) {
				MutexRequireHelper.batchRelease("gl_voucher", lockIds, opertion);
				return DiffDealResult.fail(
						ResManager.loadKDString("凭证被锁定，请稍后再试。", "DiffDealServiceImpl_2", "fi-gl-common", new Object[0]));
			}
		}
		try {
			// The stored rows are reloaded and totalled again, so the caller's allocation is
			// checked against the current data, not against what the user first saw.
			DiffDealResult diffDealInfo = getDiffDealInfo(voucherId);
			if (!diffDealInfo.isSuccess()) {
				return diffDealInfo;
			}
			// On success, validate copies the submitted lines onto the VOs in diffDealInfo, and
			// buildParams then reads them from there.
			DiffDealResult validate = validate(diffDealInfo, diffDeals);
			if (!validate.isSuccess()) {
				return validate;
			}
			DiffDealParams params = new DiffDealParams();
			buildParams(diffDealInfo, params);
			saveDesignData(params);
			return diffDealInfo;
		} finally {
			if (!isLock && lockIds != null) {
				MutexRequireHelper.batchRelease("gl_voucher", lockIds, opertion);
			}
		}
	}

	@Override
	public Set<Long> queryDesignVch(List<Object> voucherIds) {
		Set<Long> designVchIds = new HashSet<>();
		if (voucherIds == null || voucherIds.isEmpty()) {
			return designVchIds;
		}
		QFilter vchFilter = new QFilter("voucher", QCP.in, voucherIds);
		QFilter statusFilter = new QFilter("diffstatus", QCP.equals, DiffStatusEnum.YES.getValue());
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_govdiffrecord", "voucher",
				new QFilter[] { vchFilter, statusFilter }, null)) {
			for (Row row : dataSet) {
				designVchIds.add(row.getLong("voucher"));
			}
		}
		return designVchIds;
	}

	@Override
	public boolean isDesign(Long voucherId) {
		if (voucherId == null || voucherId == 0) {
			return false;
		}
		QFilter vchFilter = new QFilter("voucher", QCP.equals, voucherId);
		QFilter statusFilter = new QFilter("diffstatus", QCP.equals, DiffStatusEnum.YES.getValue());
		boolean exists = QueryServiceHelper.exists("gl_govdiffrecord", new QFilter[] { vchFilter, statusFilter });
		return exists;
	}

	@Override
	public boolean isDiffPropChange(DynamicObjectCollection vchEntries) {
		if (vchEntries == null || vchEntries.isEmpty()) {
			return false;
		}
		// Deleted or inserted entry rows always count as a change, without looking at which
		// properties changed.
		List<DynamicObject> deleteRows = vchEntries.getDeleteRows();
		if (!deleteRows.isEmpty()) {
			return true;
		}
		List<DynamicObject> addRows = vchEntries.getInsertRows();
		if (!addRows.isEmpty()) {
			return true;
		}
		// For updated rows, the change counts only if one of the dirty properties is listed in
		// changeProps.
		Set<IDataEntityProperty> changedProperties = vchEntries.getUpdateRows().stream()
				.flatMap(x -> x.getDataEntityState().GetDirtyProperties().stream()).collect(Collectors.toSet());
		for (IDataEntityProperty prop : changedProperties) {
			if (changeProps.contains(prop.getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean exisDiffRecord(Long orgId, Long bookTypeId) {
		// A null or zero organisation or book type returns false without querying.
		if (orgId == null || orgId.longValue() == 0 || bookTypeId == null || bookTypeId.longValue() == 0) {
			return false;
		}
		QFilter orgFilter = new QFilter("org", QCP.equals, orgId);
		QFilter bookTypeFilter = new QFilter("booktype", QCP.equals, bookTypeId);
		boolean exists = QueryServiceHelper.exists("gl_govdiffrecord", new QFilter[] { orgFilter, bookTypeFilter });
		return exists;
	}

	@Override
	public void delDiffRecord(Set<Long> vchIds) {
		if (vchIds.isEmpty()) {
			return;
		}
		// TX.required joins the caller's transaction if one is active; a failure marks it for
		// rollback and is rethrown as KDBizException.
		try (TXHandle tx = TX.required("delDiffRecord")) {
			try (GovDiffBalanceLogRecorder recorder = getGovDiffBalanceLogRecorder("delete")) {
				Set<Long> designVchs = queryDesignVch(new ArrayList<>(vchIds));
				// Balances are deducted for every id in vchIds, but only if at least one of them
				// is designed.
				if (!designVchs.isEmpty()) {
					recorder.deduct(vchIds);
				}
				QFilter vchFilter = new QFilter("voucher", QCP.in, vchIds);
				DeleteServiceHelper.delete("gl_govdiffrecord", new QFilter[] { vchFilter });
			} catch (Exception e) {
				tx.markRollback();
				throw new KDBizException(GLErrorCode.SYS_ERR, e);
			}
		}
	}

	/**
	 * Voucher-entry properties whose change counts as a difference change in isDiffPropChange.
	 */
	private static final List<String> changeProps = Arrays.asList("account", "debitlocal", "creditlocal");

	/**
	 * Applies the changes collected by synDiffDeal in one transaction. Balances of cleared and
	 * reset vouchers are deducted first, then entries and records are removed and records are
	 * saved, and finally only the reset vouchers are added back. Cleared vouchers therefore stay
	 * deducted.
	 */
	private void saveDiffData(List<DynamicObject> addDiffDeals, List<DynamicObject> updateDiffDeals,
							  List<Object> delDiffRecordIds, Set<Long> clearDiffVchIds, Set<Long> resetDiffVchIds) {
		try (TXHandle tx = TX.required("saveDiffData")) {
			try (GovDiffBalanceLogRecorder recorder = getGovDiffBalanceLogRecorder("submit")) {
				Set<Long> reduceIds = new HashSet<>();
				reduceIds.addAll(clearDiffVchIds);
				reduceIds.addAll(resetDiffVchIds);
				if (!reduceIds.isEmpty()) {
					recorder.deduct(reduceIds);
				}
				// Only the allocation lines of cleared vouchers are deleted here; their records
				// remain and are updated with a recomputed status.
				delDiffDealEntry(new ArrayList<>(clearDiffVchIds));
				delDiffDeal(delDiffRecordIds);
				if (!addDiffDeals.isEmpty()) {
					SaveServiceHelper.save(addDiffDeals.toArray(new DynamicObject[0]));
				}
				if (!updateDiffDeals.isEmpty()) {
					SaveServiceHelper.update(updateDiffDeals.toArray(new DynamicObject[0]));
				}
				if (!resetDiffVchIds.isEmpty()) {
					recorder.add(resetDiffVchIds);
				}
			} catch (Exception e) {
				tx.markRollback();
				throw new KDBizException(GLErrorCode.SYS_ERR, e);
			}
		}
	}

	/**
	 * 获取平行差异余额记录者
	 *
	 * @param operate
	 * @return
	 */
	protected GovDiffBalanceLogRecorder getGovDiffBalanceLogRecorder(final String operate) {
		return new GovDiffBalanceLogRecorder(operate);
	}

	/**
	 * 转换差异平行记录
	 * 
	 * @param voucherId
	 * @param diffDealVOs
	 * @param exisRecordMap
	 * @param clearDiffVchIds
	 * @param addDiffDeals
	 * @param upDiffDeals
	 * @param delDiffRecordIds
	 * @return
	 */
	private Set<Long> transToDiffDealRecord(long voucherId, List<DiffDealVO> diffDealVOs,
			Map<Long, List<DynamicObject>> exisRecordMap, Set<Long> clearDiffVchIds,
			List<DynamicObject> addDiffDeals, List<DynamicObject> upDiffDeals, List<Object> delDiffRecordIds) {
		// Returns a set holding voucherId only when dealExist reports that the voucher's designed
		// balances must be re-added after the update.
		Set<Long> resetDiffVchIds = new HashSet<>();
		// A voucher with no stored records gets all new records; otherwise they are merged with
		// the stored ones by voucher entry.
		List<DynamicObject> exisRecords = exisRecordMap.get(voucherId);
		if (exisRecords == null) {
			addDiffDeals.addAll(dealNew(diffDealVOs));
		} else {
			boolean isResetDiff = dealExist(exisRecords, diffDealVOs, addDiffDeals, upDiffDeals, delDiffRecordIds,
					clearDiffVchIds.contains(voucherId));
			if (isResetDiff) {
				resetDiffVchIds.add(voucherId);
			}
		}
		// Emptying the shared list is required: synDiffDeal goes on adding the next voucher's rows
		// to the same list.
		diffDealVOs.clear();
		return resetDiffVchIds;
	}

	/**
	 * 构建差异平行批次处理参数
	 * 
	 * @param diffDealInfo
	 * @param params
	 */
	private void buildParams(DiffDealResult diffDealInfo, DiffDealParams params) {
		// Turns the lines attached to each difference VO into insert parameters and records the
		// voucher id in params. A result with no lines at all adds nothing, so saveDesignData then
		// skips that voucher.
		List<DiffDealVO> diffVOs = diffDealInfo.getDiffVOs();
		if (diffVOs == null || diffVOs.isEmpty()) {
			return;
		}
		int count = 0;
		Map<Long, List<DiffDealLineVO>> lineMap = new HashMap<>(8);
		for (DiffDealVO diffVO : diffVOs) {
			List<DiffDealLineVO> lines = diffVO.getLineVOs();
			if (lines == null || lines.isEmpty()) {
				continue;
			}
			lineMap.put(diffVO.getDiffDealId(), lines);
			count += lines.size();
		}
		if (!lineMap.isEmpty()) {
			DiffDealVO diffDealVO = diffVOs.get(0);
			// All entry ids are generated in one call, sized to the total line count, and taken in
			// order by the running index i. For example, two records with 3 and 2 lines need 5
			// ids.
			long[] entryIds = DB.genGlobalLongIds(count);
			int i = 0;
			for (Map.Entry<Long, List<DiffDealLineVO>> entry : lineMap.entrySet()) {
				Long diffDealId = entry.getKey();
				List<DiffDealLineVO> lines = entry.getValue();
				for (DiffDealLineVO line : lines) {
					params.addInsertDiffDealEntryParam(new Object[] { diffDealId, entryIds[i], line.getcVchEntryId(),
							line.getcAccountId(), line.getCcurrencyId(), line.getcAmount(), line.getcLocAmount(),
							line.getDiffAmt(), line.getDiffItemId() });
					i++;
				}
			}
			// Only the first VO's voucher id is used, because every VO in one result comes from
			// the same voucher.
			params.addVoucherId(diffDealVO.getVoucherId());
		}
	}

	/**
	 * 保存差异平行处理结果
	 * 
	 * @param param
	 */
	private void saveDesignData(DiffDealParams param) {
		// Nothing is written unless buildParams added at least one voucher.
		if (param.getVoucherIds().isEmpty()) {
			return;
		}
		// TX.requiresNew runs this in its own transaction, separate from any caller's transaction.
		try (TXHandle tx = TX.requiresNew("saveDesignData")) {
			try (GovDiffBalanceLogRecorder recorder = getGovDiffBalanceLogRecorder("design")) {
				// The order matters: balances are deducted while the old lines still exist, old
				// lines are replaced and the status is set to YES, and then balances are added
				// back from the new lines.
				recorder.deduct(param.getVoucherIds());
				delDiffDealEntry(param.getVoucherIds());
				setDiffDealStatus(param.getVoucherIds(), DiffStatusEnum.YES);
				if (!param.getInsertDiffDealEntryParams().isEmpty()) {
					DB.executeBatch(gl, INSERT_DIFFDEAL_ENTRY_SQL, param.getInsertDiffDealEntryParams());
				}
				recorder.add(param.getVoucherIds());
			} catch (Exception e) {
				tx.markRollback();
				throw new KDBizException(GLErrorCode.SYS_ERR, e);
			}
		}
	}

	/**
	 * 修改差异平行状态
	 * 
	 * @param voucherIds
	 * @param status
	 */
	private void setDiffDealStatus(List<Long> voucherIds, DiffStatusEnum status) {
		SqlBuilder upBuilder = new SqlBuilder();
		upBuilder.append(UPD_DIFFDEAL_STATUS_SQL, new Object[] { status.getValue(),
				RequestContext.get().getCurrUserId(), DateUtils.now() });
		// Updates every record of the listed vouchers, whatever their current status.
		upBuilder.appendIn(" where fvoucherid ", new ArrayList<>(voucherIds));
		DB.execute(gl, upBuilder);
	}

	/**
	 * 删除差异平行分录
	 * 
	 * @param voucherIds
	 */
	private void delDiffDealEntry(List<Long> voucherIds) {
		if (voucherIds.isEmpty()) {
			return;
		}
		// Entry rows reference records by fid, so the record ids of the vouchers are looked up
		// first; if there are none, nothing is deleted.
		List<Object> diffIds = new ArrayList<>(8);
		QFilter vchFilter = new QFilter("voucher", QCP.in, voucherIds);
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_govdiffrecord", "id",
				new QFilter[] { vchFilter }, null)) {
			for (Row row : dataSet) {
				diffIds.add(row.getLong("id"));
			}
		}
		if (diffIds.isEmpty()) {
			return;
		}
		SqlBuilder delBuilder = new SqlBuilder();
		delBuilder.appendIn(DEL_DIFFDEAL_ENTRY_SQL, diffIds);
		DB.execute(gl, delBuilder);
	}

	/**
	 * 校验待平行参数
	 * 
	 * @param diffDealInfo
	 * @param diffDeals
	 * @return
	 */
	private DiffDealResult validate(DiffDealResult diffDealInfo, List<DiffDealVO> diffDeals) {
		boolean checkResult = true;
		// If two VOs share a key, the later one is kept.
		Map<Long, DiffDealVO> diffVOMap = diffDealInfo.getDiffVOs().stream()
				.collect(Collectors.toMap(x -> x.getDiffDealId(), x -> x, (o, n) -> n));
		Map<Long, DiffDealVO> checkVOMap = diffDealInfo.getCheckVOs().stream()
				.collect(Collectors.toMap(x -> x.getVchEntryId(), x -> x, (o, n) -> n));
		BigDecimal inDesignAmt = BigDecimal.ZERO;
		BigDecimal outDesignAmt = BigDecimal.ZERO;
		for (DiffDealVO vo : diffDeals) {
			DiffDealVO diffDealVO = diffVOMap.get(vo.getDiffDealId());
			if (diffDealVO == null) {
				checkResult = false;
				break;
			}
			if (!vo.getVchEntryId().equals(diffDealVO.getVchEntryId())) {
				checkResult = false;
				break;
			}
			if (vo.getDiffType() != diffDealVO.getDiffType()) {
				checkResult = false;
				break;
			}
			List<DiffDealLineVO> lineVOs = vo.getLineVOs();
			if (lineVOs == null) {
				continue;
			}
			for (DiffDealLineVO lineVO : lineVOs) {
				DiffDealVO checkVO = checkVOMap.get(lineVO.getcVchEntryId());
				if (checkVO == null) {
					checkResult = false;
					break;
				}
				if (!lineVO.getcVchEntryId().equals(checkVO.getVchEntryId())) {
					checkResult = false;
					break;
				}
			}
			if (!checkResult) {
				break;
			}
			// The submitted lines are set on the stored VO. Some VOs may already carry lines by
			// the time a later check fails, but then the result is a failure and nothing is saved.
			diffDealVO.setLineVOs(lineVOs);
			String diffType = vo.getDiffType().getValue();
			// BG_IN and FI_IN amounts count toward the income total; every other type counts
			// toward the expense total.
			if (DiffTypeEnum.BG_IN.getValue().equals(diffType) || DiffTypeEnum.FI_IN.getValue().equals(diffType)) {
				inDesignAmt = inDesignAmt.add(vo.getMatchAmt());
				continue;
			}
			outDesignAmt = outDesignAmt.add(vo.getMatchAmt());
		}
		if (!checkResult) {
			return DiffDealResult.fail(ResManager.loadKDString("凭证数据已发生变化，请关闭界面后重试。", "DiffDealServiceImpl_0", "fi-gl-common", new Object[0]));
		}
		// compareTo ignores scale, so 10.0 and 10.00 are equal. Any other difference, however
		// small, fails.
		if (inDesignAmt.compareTo(diffDealInfo.getInDiffAmt()) != 0) {
			return DiffDealResult.fail(
					ResManager.loadKDString("“收入差异未分配”不等于0。", "DiffDealServiceImpl_3", "fi-gl-common", new Object[0]));
		}
		if (outDesignAmt.compareTo(diffDealInfo.getOutDiffAmt()) != 0) {
			return DiffDealResult.fail(
					ResManager.loadKDString("“支出差异未分配”不等于0。", "DiffDealServiceImpl_4", "fi-gl-common", new Object[0]));
		}
		return DiffDealResult.success();
	}

	/**
	 * 保存新增平行数据
	 * 
	 * @param diffDealVOs
	 * @return
	 */
	private List<DynamicObject> dealNew(List<DiffDealVO> diffDealVOs) {
		List<DynamicObject> diffdeals = new ArrayList<>(diffDealVOs.size());
		// The status is computed once from all of the voucher's rows and then applied to each new
		// record. With null lines, checkDiffStatus can only return NO or NOTYET.
		String diffStatus = checkDiffStatus(diffDealVOs, null);
		for (DiffDealVO diffDealVO : diffDealVOs) {
			DynamicObject diffdeal = BusinessDataServiceHelper.newDynamicObject("gl_govdiffrecord");
			tranDiffDeal(diffdeal, diffDealVO);
			diffdeal.set("diffstatus", diffStatus);
			// Every new record gets billstatus "C" and the creator taken from the voucher row.
			diffdeal.set("billstatus", "C");
			diffdeal.set("creator", diffDealVO.getCreator());
			diffdeals.add(diffdeal);
		}
		return diffdeals;
	}

	/**
	 * 保存已存平行数据：未清除差异且原记录已平行时保留原状态，否则重新计算状态
	 * 
	 * @param exisRecords
	 * @param diffDealVOs
	 * @param addDiffDeals
	 * @param upDiffDeals
	 * @param delDiffRecordIds
	 */
	private boolean dealExist(List<DynamicObject> exisRecords, List<DiffDealVO> diffDealVOs,
			List<DynamicObject> addDiffDeals, List<DynamicObject> upDiffDeals, List<Object> delDiffRecordIds,
			boolean isClearDiff) {
		// Merges a voucher's current entries into its stored records. The status of the first
		// stored record stands for the whole voucher: it is kept when it is YES and the voucher is
		// not being cleared, and is recomputed otherwise. Returns true only when a designed
		// voucher keeps its YES status while one of its entries moved to another period.
		String diffStatus = DiffStatusEnum.NOTYET.getValue();
		if (isClearDiff || !DiffStatusEnum.YES.getValue().equals(exisRecords.get(0).getString("diffstatus"))) {
			diffStatus = checkDiffStatus(diffDealVOs, null);
		} else {
			diffStatus = exisRecords.get(0).getString("diffstatus");
		}
		// Keyed by voucher entry id; if two rows share an id, the later one is kept.
		Map<Long, DiffDealVO> diffDealMap = new HashMap<>(diffDealVOs.size());
		diffDealVOs.stream().forEach(o -> {
			DiffDealVO vo = diffDealMap.put(o.getVchEntryId(), o);
		});
		boolean isResetDiff = false;
		Set<Long> exisVchEntryIds = new HashSet<>(8);
		for (DynamicObject exisRecord : exisRecords) {
			long vchEntryId = exisRecord.getLong("vchentry");
			DiffDealVO diffDealVO = diffDealMap.get(vchEntryId);
			// A stored record whose voucher entry no longer exists is collected for deletion.
			if (diffDealVO == null) {
				delDiffRecordIds.add(exisRecord.getPkValue());
				continue;
			}
			long periodId = exisRecord.getDynamicObject("period").getLong("id");
			// A change of period on any matched entry flags the voucher, because its designed
			// balances must be moved to the new period.
			if (!isResetDiff && periodId != diffDealVO.getPeriodId().longValue()) {
				isResetDiff = true;
			}
			this.tranDiffDeal(exisRecord, diffDealVO);
			exisRecord.set("diffstatus", diffStatus);
			upDiffDeals.add(exisRecord);
			exisVchEntryIds.add(vchEntryId);
		}
		// Current entries that had no stored record become new records with the same status.
		for (DiffDealVO diffDealVO : diffDealVOs) {
			Long vchEntryId = diffDealVO.getVchEntryId();
			if (exisVchEntryIds.contains(vchEntryId)) {
				continue;
			}
			DynamicObject diffdeal = BusinessDataServiceHelper.newDynamicObject("gl_govdiffrecord");
			tranDiffDeal(diffdeal, diffDealVO);
			diffdeal.set("diffstatus", diffStatus);
			diffdeal.set("billstatus", "C");
			diffdeal.set("creator", diffDealVO.getCreator());
			addDiffDeals.add(diffdeal);
		}
		if (isResetDiff) {
			// A reset is needed only when the voucher stays designed. A cleared voucher, or one
			// whose status was recomputed (never YES without lines), is not re-added. For example,
			// a voucher in YES status whose entry moved from one period to another returns true.
			if (isClearDiff || !DiffStatusEnum.YES.getValue().equals(diffStatus)) {
				isResetDiff = false;
			}
		}
		return isResetDiff;
	}

	/**
	 * 检查差异平行状态
	 * 
	 * @param diffDealVOs
	 * @param lines
	 * @return
	 */
	private String checkDiffStatus(List<DiffDealVO> diffDealVOs, List<DiffDealLineVO> lines) {
		// Returns NO when there is nothing to allocate: a source type of "1", an all-budget
		// voucher, no non-zero difference rows, no check entries, or zero income and expense
		// totals. Otherwise it returns NOTYET when no lines are given, YES when the signed line
		// amounts match both totals, and EOR when they do not.
		String result = DiffStatusEnum.NO.getValue();
		if ("1".equals(diffDealVOs.get(0).getSourcetype())) {
			return result;
		}
		if (isBgVoucher(diffDealVOs)) {
			return result;
		}
		Map<String, BigDecimal> diffAmtMap = getDiffTypeAmt(diffDealVOs);
		if (diffAmtMap.isEmpty()) {
			return result;
		}
		if (isNotCheckVo(diffDealVOs)) {
			return result;
		}
		BigDecimal inDiffAmt = diffAmtMap.getOrDefault(DiffTypeEnum.TOTAL_IN.getValue(), BigDecimal.ZERO);
		BigDecimal outDiffAmt = diffAmtMap.getOrDefault(DiffTypeEnum.TOTAL_OUT.getValue(), BigDecimal.ZERO);
		if (inDiffAmt.compareTo(BigDecimal.ZERO) == 0 && outDiffAmt.compareTo(BigDecimal.ZERO) == 0) {
			return result;
		}
		if (lines == null || lines.isEmpty()) {
			result = DiffStatusEnum.NOTYET.getValue();
			return result;
		}
		BigDecimal inDesignAmt = BigDecimal.ZERO;
		BigDecimal outDesignAmt = BigDecimal.ZERO;
		for (DiffDealLineVO line : lines) {
			String diffType = line.getDiffType().getValue();
			// getDiffDC is parsed as an integer and used as the sign multiplier; a value that is
			// not numeric throws NumberFormatException.
			BigDecimal diffAmt = line.getDiffAmt().multiply(BigDecimal.valueOf(Integer.parseInt(line.getDiffDC())));
			if (DiffTypeEnum.BG_IN.getValue().equals(diffType) || DiffTypeEnum.FI_IN.getValue().equals(diffType)) {
				inDesignAmt = inDesignAmt.add(diffAmt);
				continue;
			}
			outDesignAmt = outDesignAmt.add(diffAmt);
		}
		// For example, an income total of 20 with lines signed +30 and -10 gives 20 - 20 = 0; if
		// the expense side also matches, the status is YES.
		if (inDesignAmt.subtract(inDiffAmt).compareTo(BigDecimal.ZERO) == 0
				&& outDesignAmt.subtract(outDiffAmt).compareTo(BigDecimal.ZERO) == 0) {
			result = DiffStatusEnum.YES.getValue();
		} else {
			result = DiffStatusEnum.EOR.getValue();
		}
		return result;
	}

	/**
	 * 批次平行差异处理
	 * 
	 * @param orgId
	 * @param checkAccNums
	 * @param dataMap
	 * @return
	 */
	private int batchDesign(Long orgId, Set<String> checkAccNums, Map<Long, List<DiffDealVO>> dataMap) {
		// Designs a batch of vouchers from one organisation. Difference items are looked up once
		// for the whole batch. A voucher is kept only if matching leaves no unallocated income or
		// expense amount, and all kept vouchers are saved in one saveDesignData call.
		int count = 0;
		if (dataMap == null || dataMap.isEmpty()) {
			return count;
		}
		List<DiffDealResult> succResults = new ArrayList<>(dataMap.size());
		Map<String, Map<String, Long>> diffItemMap = GLServiceFactory.getService(IDiffItemQueryService.class)
				.queryDiffItem(orgId, checkAccNums);
		for (java.util.Map.Entry<Long, List<DiffDealVO>> entry : dataMap.entrySet()) {
			List<DiffDealVO> value = entry.getValue();
			DiffDealResult diffDealInfo = dealDiffInfo(value);
			// Failures are logged and skipped, so one voucher does not stop the rest of the batch.
			if (!diffDealInfo.isSuccess()) {
				logger.info("DiffDealServiceImpl voucherId={} batchDesign fail, msg={}", entry.getKey(),
						diffDealInfo.getMessage());
				continue;
			}
			matchDiffItem(diffDealInfo, diffItemMap, false);
			if (diffDealInfo.isSuccess() && diffDealInfo.getInDiffNAmt().compareTo(BigDecimal.ZERO) == 0
					&& diffDealInfo.getOutDiffNAmt().compareTo(BigDecimal.ZERO) == 0) {
				succResults.add(diffDealInfo);
			} else {
				logger.info("DiffDealServiceImpl voucherId={} batchDesign fail,matchDiffItem error", entry.getKey());
			}
		}
		if (!succResults.isEmpty()) {
			DiffDealParams params = new DiffDealParams();
			for (DiffDealResult sr : succResults) {
				buildParams(sr, params);
			}
			saveDesignData(params);
			// The count covers only vouchers that ended up with at least one line, because
			// buildParams adds no id for the others.
			count += params.getVoucherIds().size();
		}
		return count;
	}

	/**
	 * 匹配差异项目 1、相同差异项目 2、默认差异项目
	 * 
	 * @param diffDealInfo
	 * @param diffItemMap
	 */
	private void matchDiffItem(DiffDealResult diffDealInfo, Map<String, Map<String, Long>> diffItemMap,
			boolean isMock) {
		// The order matters: the same-amount matcher runs first, and the default matcher then
		// works on whatever amount is still unallocated.
		new SameAmtDIffItemMatcher(diffDealInfo, diffItemMap, isMock).match();
		new DefaultDIffItemMatcher(diffDealInfo, diffItemMap, isMock).match();
	}

	/**
	 * 获取差异数据
	 * 
	 * @param voucherId
	 * @return
	 */
	private DiffDealResult getDiffDealInfo(Long voucherId) {
		// A missing id and a voucher with no records give the same "data changed" message.
		if (voucherId == null || voucherId == 0) {
			return DiffDealResult.fail(
					ResManager.loadKDString("凭证数据已发生变化，请关闭界面后重试。", "DiffDealServiceImpl_0", "fi-gl-common", new Object[0]));
		}
		List<DiffDealVO> diffDealVOs = queryDiffDeal(voucherId);
		if (diffDealVOs.isEmpty()) {
			return DiffDealResult.fail(
					ResManager.loadKDString("凭证数据已发生变化，请关闭界面后重试。", "DiffDealServiceImpl_0", "fi-gl-common", new Object[0]));
		}
		return dealDiffInfo(diffDealVOs);
	}

	/**
	 * 平行数据计算
	 * 
	 * @param diffDealVOs
	 * @return
	 */
	private DiffDealResult dealDiffInfo(List<DiffDealVO> diffDealVOs) {
		// Sorts a voucher's rows into difference rows to allocate and check rows to allocate
		// against. It fails when nothing is left to allocate, and otherwise marks each row by
		// whether its sign agrees with the relevant total.
		Map<String, BigDecimal> diffAmtMap = getDiffTypeAmt(diffDealVOs);
		if (diffAmtMap.isEmpty()) {
			return DiffDealResult.fail(
					ResManager.loadKDString("所选凭证无需设置差异项。", "DiffDealServiceImpl_1", "fi-gl-common", new Object[0]));
		}
		// Only the difference types chosen by getDiffType are kept; if both the income and expense
		// sides balance, there is nothing to do.
		Set<String> diffTypes = fixDiffTypes(diffAmtMap);
		if (diffTypes.isEmpty()) {
			return DiffDealResult.fail(
					ResManager.loadKDString("所选凭证无需设置差异项。", "DiffDealServiceImpl_1", "fi-gl-common", new Object[0]));
		}
		BigDecimal inDiffAmt = diffAmtMap.getOrDefault(DiffTypeEnum.TOTAL_IN.getValue(), BigDecimal.ZERO);
		BigDecimal outDiffAmt = diffAmtMap.getOrDefault(DiffTypeEnum.TOTAL_OUT.getValue(), BigDecimal.ZERO);
		List<DiffDealVO> diffVOs = new ArrayList<>();
		List<DiffDealVO> checkVOs = new ArrayList<>();
		BigDecimal totalCheckAmt = BigDecimal.ZERO;
		for (DiffDealVO diffDealVO : diffDealVOs) {
			if (diffDealVO.isDiffAcct()) {
				String diffType = diffDealVO.getDiffType().getValue();
				if (diffTypes.contains(diffType)) {
					BigDecimal totalDiffAmt = BigDecimal.ZERO;
					if (DiffTypeEnum.FI_IN.getValue().equals(diffType)
							|| DiffTypeEnum.BG_IN.getValue().equals(diffType)) {
						totalDiffAmt = inDiffAmt;
					} else {
						totalDiffAmt = outDiffAmt;
					}
					// isSame is true only when the row and the side total are both non-zero and
					// have the same sign. For example, a total of 20 with a row of -5 gives -100,
					// so isSame is false.
					boolean isSame = totalDiffAmt.multiply(diffDealVO.getDiffAmt()).compareTo(BigDecimal.ZERO) > 0;
					diffDealVO.setSame(isSame);
					diffVOs.add(diffDealVO);
				}
			} else {
				if (diffDealVO.isCheckAcct()) {
					totalCheckAmt = totalCheckAmt.add(diffDealVO.getRowAmt());
					checkVOs.add(diffDealVO);
				}
			}
		}
		if (diffVOs.isEmpty() || checkVOs.isEmpty()) {
			return DiffDealResult.fail(
					ResManager.loadKDString("所选凭证无需设置差异项。", "DiffDealServiceImpl_1", "fi-gl-common", new Object[0]));
		}
		for (DiffDealVO checkVO : checkVOs) {
			// For check rows, a zero product still counts as the same sign (>= 0), so a zero row
			// or a zero check total marks every check row as same.
			boolean isSame = totalCheckAmt.multiply(checkVO.getRowAmt()).compareTo(BigDecimal.ZERO) >= 0;
			checkVO.setSame(isSame);
		}
		return DiffDealResult.success(inDiffAmt, outDiffAmt, diffVOs, checkVOs);
	}

	/**
	 * 查询差异平行数据
	 * 
	 * @param voucherId
	 * @return
	 */
	private List<DiffDealVO> queryDiffDeal(Long voucherId) {
		List<DiffDealVO> diffDealVOs = new ArrayList<>(16);
		if (voucherId == null || voucherId == 0) {
			return diffDealVOs;
		}
		QFilter vchFilter = new QFilter("voucher", QCP.equals, voucherId);
		// Ordered by veseq, so the rows follow the voucher's entry order.
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_govdiffrecord", DIFFDEALFIELD,
				vchFilter.toArray(), "veseq")) {
			for (Row row : dataSet) {
				diffDealVOs.add(new DiffDealVO(row, false));
			}
		}
		return diffDealVOs;
	}

	/**
	 * 查询差异明细行
	 * 
	 * @param diffDealIds
	 * @return
	 */
	private Map<Long, List<DiffDealLineVO>> queryDiffDealEntry(List<Object> diffDealIds) {
		Map<Long, List<DiffDealLineVO>> DiffDealLineVOs = new HashMap<>(8);
		if (diffDealIds == null || diffDealIds.isEmpty()) {
			return DiffDealLineVOs;
		}
		SqlBuilder querySql = new SqlBuilder();
		querySql.appendIn(
				"select fid,fcaccountid,fccurrencyid,fcvchentryid,fcamount,fclocamount,fdiffamount,fdiffitemid from t_gl_govdiffrecordentry where fid ",
				diffDealIds);
		try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("gl"), querySql)) {
			// Lines are grouped by record id (fid), and a record with no lines gets no map entry.
			for (Row row : dataSet) {
				DiffDealLineVO diffDealLineVO = new DiffDealLineVO(row);
				List<DiffDealLineVO> lines = DiffDealLineVOs.computeIfAbsent(diffDealLineVO.getDiffDealId(),
						k -> new ArrayList<>());
				lines.add(diffDealLineVO);
			}
		}
		return DiffDealLineVOs;
	}

	/**
	 * 修正差异项
	 * 
	 * @param diffAmtMap
	 * @return
	 */
	private Set<String> fixDiffTypes(Map<String, BigDecimal> diffAmtMap) {
		Set<String> diffTypes = new HashSet<>(4);
		if (diffAmtMap == null || diffAmtMap.isEmpty()) {
			return diffTypes;
		}
		// Combines the chosen income-side and expense-side types; an empty result means both sides
		// balance.
		Set<String> inDiffType = getDiffType(true, diffAmtMap);
		Set<String> outDiffType = getDiffType(false, diffAmtMap);
		diffTypes.addAll(inDiffType);
		diffTypes.addAll(outDiffType);
		return diffTypes;
	}

	/**
	 * 获取差异项与金额
	 * 
	 * @param diffDealVOs
	 * @return
	 */
	private Map<String, BigDecimal> getDiffTypeAmt(List<DiffDealVO> diffDealVOs) {
		// Sums the non-zero amounts of the difference rows per type. It also keeps running totals:
		// TOTAL_IN is FI_IN minus BG_IN, and TOTAL_OUT is the other types minus FI_OUT. For
		// example, FI_IN 100 and BG_IN 80 give TOTAL_IN 20. Non-difference rows and zero amounts
		// are skipped, so an empty map means there is nothing to allocate.
		Map<String, BigDecimal> diffAmtMap = new HashMap<>(5);
		for (DiffDealVO diffDealVO : diffDealVOs) {
			if (!diffDealVO.isDiffAcct()) {
				continue;
			}
			BigDecimal diffAmt = diffDealVO.getDiffAmt();
			if (diffAmt.compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}
			String diffType = diffDealVO.getDiffType().getValue();
			BigDecimal diffTAmt = diffAmtMap.get(diffType);
			if (diffTAmt == null) {
				diffTAmt = diffAmt;
			} else {
				diffTAmt = diffTAmt.add(diffAmt);
			}
			diffAmtMap.put(diffType, diffTAmt);
			String totalType = DiffTypeEnum.TOTAL_OUT.getValue();
			if (DiffTypeEnum.FI_IN.getValue().equals(diffType) || DiffTypeEnum.BG_IN.getValue().equals(diffType)) {
				totalType = DiffTypeEnum.TOTAL_IN.getValue();
				if (DiffTypeEnum.BG_IN.getValue().equals(diffType)) {
					// The amount is negated only for the total; the per-type sum stored above
					// keeps its own sign.
					diffAmt = diffAmt.negate();
				}
			} else {
				if (DiffTypeEnum.FI_OUT.getValue().equals(diffType)) {
					diffAmt = diffAmt.negate();
				}
			}
			BigDecimal totalAmt = diffAmtMap.get(totalType);
			if (totalAmt == null) {
				totalAmt = diffAmt;
			} else {
				totalAmt = totalAmt.add(diffAmt);
			}
			diffAmtMap.put(totalType, totalAmt);
		}
		return diffAmtMap;
	}

	/**
	 * 获取可能差异项
	 * 
	 * @param isInDiff
	 * @param diffAmtMap
	 * @return
	 */
	private Set<String> getDiffType(boolean isInDiff, Map<String, BigDecimal> diffAmtMap) {
		// Chooses which of the FI and BG types on one side get allocated. Equal amounts need
		// nothing. When both share a sign, the one with the larger absolute value wins, and BG
		// wins ties. Opposite signs select both. For example, FI 100 and BG 80 select FI; FI 100
		// and BG -30 select both; FI 0 and BG 5 select BG.
		String fiType = "";
		String bgType = "";
		if (isInDiff) {
			fiType = DiffTypeEnum.FI_IN.getValue();
			bgType = DiffTypeEnum.BG_IN.getValue();
		} else {
			fiType = DiffTypeEnum.FI_OUT.getValue();
			bgType = DiffTypeEnum.BG_OUT.getValue();
		}
		BigDecimal fiDiffAmt = diffAmtMap.getOrDefault(fiType, BigDecimal.ZERO);
		BigDecimal bgDiffAmt = diffAmtMap.getOrDefault(bgType, BigDecimal.ZERO);
		Set<String> diffTypes = new HashSet<>(2);
		if (fiDiffAmt.compareTo(bgDiffAmt) == 0) {
			return diffTypes;
		}
		if (((fiDiffAmt.compareTo(BigDecimal.ZERO) >= 0) && (bgDiffAmt.compareTo(BigDecimal.ZERO) >= 0))
				|| ((fiDiffAmt.compareTo(BigDecimal.ZERO) <= 0) && (bgDiffAmt.compareTo(BigDecimal.ZERO) <= 0))) {
			if (fiDiffAmt.abs().compareTo(bgDiffAmt.abs()) > 0) {
				diffTypes.add(fiType);
			} else {
				diffTypes.add(bgType);
			}
		} else {
			diffTypes.add(fiType);
			diffTypes.add(bgType);
		}
		return diffTypes;
	}

	/**
	 * Copies only the voucher-derived fields. Status, billstatus and creator are set by the
	 * callers, so updated records keep their creator.
	 */
	private void tranDiffDeal(DynamicObject diffdeal, DiffDealVO diffDealVO) {
		diffdeal.set("org", diffDealVO.getOrgId());
		diffdeal.set("booktype", diffDealVO.getBookTypeId());
		diffdeal.set("bookeddate", diffDealVO.getBookedDate());
		diffdeal.set("vouchertype", diffDealVO.getVoucherTypeId());
		diffdeal.set("billno", diffDealVO.getBillno());
		diffdeal.set("period", diffDealVO.getPeriodId());
		diffdeal.set("voucher", diffDealVO.getVoucherId());
		diffdeal.set("vchentry", diffDealVO.getVchEntryId());
		diffdeal.set("veseq", diffDealVO.getVeSeq());
		diffdeal.set("account", diffDealVO.getAccountId());
		diffdeal.set("entrydc", diffDealVO.getEntryDC());
		diffdeal.set("currency", diffDealVO.getCurrencyId());
		diffdeal.set("localcur", diffDealVO.getLocalcurId());
		diffdeal.set("amount", diffDealVO.getAmount());
		diffdeal.set("locamount", diffDealVO.getAmountlocal());
	}

	private void delDiffDeal(List<Object> diffRecordIds) {
		if (diffRecordIds.isEmpty()) {
			return;
		}
		// Ids are deleted in groups of at most 999 per statement.
		List<List<Object>> recordIdList = Lists.partition(diffRecordIds, DEFAULT_VOUCHERDEL_SIZE);
		for (List<Object> reIds : recordIdList) {
			SqlBuilder delBuilder = new SqlBuilder();
			delBuilder.appendIn(DELDIFFDEALSQL, reIds);
			DB.execute(DBRoute.of("gl"), delBuilder);
		}
	}

	/**
	 * 查询已有差异记录
	 * 
	 * @param voucherIds
	 * @return
	 */
	private Map<Long, List<DynamicObject>> queryExisRecords(Set<Long> voucherIds) {
		Map<Long, List<DynamicObject>> exisRecords = new HashMap<>();
		QFilter vchFilter = new QFilter("voucher", QCP.in, voucherIds);
		// Loads full records with the fields listed in DiffDeal.getBillProps(), grouped by
		// voucher; dealExist updates these objects and saves them back.
		DynamicObject[] col = BusinessDataServiceHelper.load("gl_govdiffrecord", String.join(",", DiffDeal.getBillProps()),
				new QFilter[] { vchFilter });
		for (DynamicObject obj : col) {
			long vchId = obj.getLong("voucher");
			List<DynamicObject> records = exisRecords.computeIfAbsent(vchId, k -> new ArrayList<>(8));
			records.add(obj);
		}
		return exisRecords;
	}

	/**
	 * 判断是否是全预算凭证
	 *
	 * @param diffDealVOs
	 * @return
	 */
	private boolean isBgVoucher(final List<DiffDealVO> diffDealVOs) {
		// True when no row is a cash or check entry and no difference row has type FI_IN or
		// FI_OUT. An empty list also gives true.
		boolean isBgVoucher = true;
		for (DiffDealVO diffDealVO : diffDealVOs) {
			if (diffDealVO.isCashAcct() || diffDealVO.isCheckAcct() || (diffDealVO.isDiffAcct() &&
					(DiffTypeEnum.FI_IN == diffDealVO.getDiffType() || DiffTypeEnum.FI_OUT == diffDealVO.getDiffType()))) {
				isBgVoucher = false;
				break;
			}
		}
		return isBgVoucher;
	}

	/**
	 * 判断是否没有通用分录
	 *
	 * @param diffDealVOs
	 * @return
	 */
	private boolean isNotCheckVo(final List<DiffDealVO> diffDealVOs) {
		// True when no row is a check entry. An empty list also gives true.
		boolean isNotCheckVo = true;
		for (DiffDealVO diffDealVO : diffDealVOs) {
			if (diffDealVO.isCheckAcct()) {
				isNotCheckVo = false;
				break;
			}
		}
		return isNotCheckVo;
	}
}
