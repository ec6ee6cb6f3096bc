/*
 * Runs first-in-first-out automatic write-off of current-account records for the scheme held in
 * the ReciprocalContext. autoWriteOff first totals the positive balance parts per dimension
 * through getMinAmt and buyerAmt. It then streams records sorted by account, assgrp, currency,
 * bizdate and id, and writeOff matches each record against two queues of the current group through
 * loopWriteOff. Matched pairs become logs in the shared context. Every 1000 logs, and at the end,
 * delBalZeroRecords prunes fully written-off records, then the logs are saved and
 * reWriteReciprocalRecord updates T_GL_ACCCURRENT in a new transaction.
 */
package kd.fi.gl.reciprocal;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Splitter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.accountref.utils.BalanceTransferUtils;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.service.PeriodService;
import kd.fi.gl.business.service.common.BillParamService;
import kd.fi.gl.cache.CacheHelper;
import kd.fi.gl.cache.CacheModule;
import kd.fi.gl.cache.DistributeCache;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.exception.GLErrorCode;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.reciprocal.vo.AcccuSegParam;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.MultiIndexTreeCache;

/**
 * 先进先出模式自动核销
 */
public class FifoAutoWriteOffService {

    private static final Log logger = LogFactory.getLog(FifoAutoWriteOffService.class);
    /**
     * Distributed write-off cache; delBalZeroRecords keeps a running count of written-off records
     * in it under a key built from org and book type.
     */
    private final DistributeCache cache = CacheHelper.getDistributeCache(CacheModule.writeoff);

    /**
     * Columns read by both the summary pass and the main pass; voucherid and voucherentry feed the
     * voucher join, and bizdate feeds the sort.
     */
    private static final String SELECTFIELDS =
        "id, org.id org, booktype.id booktype, accounttable.id accounttable, period.id period, account.id account, assgrp.id assgrp, assgrp.value assval, currency.id currency,"
            + "amountfor,amountbalfor,localcurrency,amount,amountbal,masterid,voucherid,voucherentry,bizdate";

    /**
     * 关联凭证过滤后保留的字段
     */
    private static final String[] SELECTFIELDSALIAS =
        new String[] {"id", "org", "booktype", "accounttable", "period", "account", "assgrp", "assval", "currency",
            "amountfor", "amountbalfor", "localcurrency", "amount", "amountbal", "masterid"};

    /**
     * Parameters bind in the order built by reWriteReciprocalRecord: local balance, foreign
     * balance, status, modify time, writer, then the master id that selects the rows.
     */
    private static final String UPDATE_ACCCURRENT_SQL =
        "UPDATE T_GL_ACCCURRENT SET FAMOUNTBAL=?, FAMOUNTBALFOR=?, FSTATUS=?, FMODIFYTIME=?, FWRITEOFFPERSONID=? WHERE FMASTERID=?";

    /**
     * Shared run state: loopWriteOff hands it to the log generator, and the flush methods read and
     * clear its success and zero-balance lists.
     */
    private ReciprocalContext ctx;
    private final IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);

    public FifoAutoWriteOffService(ReciprocalContext context) {
        this.ctx = context;
    }

    /**
     * Each flush commits in its own requiresNew transaction, so a failure rolls back only the
     * batch being saved; batches flushed earlier stay committed.
     */
    public void autoWriteOff() {
        List<QFilter> lstFilters = getFilters(ctx.getScheme());
        // Appended after the scheme filters, so the permission filter applies to both the summary
        // pass and the main query.
        lstFilters.add(getPermQFilter(ctx));
        ReciprocalScheme scheme = ctx.getScheme();
        Set<Long> accountMIds = new HashSet<>(8);
        if (!scheme.getAccountList().isEmpty()) {
            accountMIds.addAll(scheme.getAccountList());
        }
        // Accounts chosen on the page widen the account set only when the write-off type is 1.
        if (scheme.getWriteOffType() == 1 && CollectionUtils.isNotEmpty(scheme.getAccountListFromPage())) {
            accountMIds.addAll(scheme.getAccountListFromPage());
        }
        // The same segment parameters and filters drive getMinAmt and the main query, so the buyer
        // totals and the matched rows cover the same range; the voucher join below applies only to
        // the main query.
        List<AcccuSegParam> acccuSegParams = reciprocalService.getAcccuQueryParams(scheme.getOrg(),
            scheme.getAccountTableId(), accountMIds, scheme.getQueryEndPeriodId());
        // 按维度汇总买单余额
        MultiIndexTreeCache<Map<String, ThreeTuple<Integer, BigDecimal, BigDecimal>>> groupByMinAmt = getMinAmt(
            lstFilters, acccuSegParams, scheme.getOrg());
        // 需过滤的凭证
        DataSet filterVoucherDt = ReciprocalUtils.getFilterVoucherDt(ctx.getScheme());
        // 正常查询逻辑
        // 辅助核算
        String selFields =
            CommonAssistUtil.appendRcpComAssistField(false, ctx.getScheme().getOrg(), ctx.getScheme().getBookType(),
                SELECTFIELDS);
        // The sort order makes matching FIFO: within an account, assgrp and currency, the earlier
        // bizdate and then the lower id reach the queues first.
        DataSet ds = reciprocalService.queryAcccuDataSet("FifoAutoWriteOffService.autoWriteOff", acccuSegParams,
            lstFilters, selFields, "account asc, assgrp asc, currency asc, bizdate asc, id asc");
        // After the join only the alias columns are kept, which drops voucherid, voucherentry and
        // bizdate once they have served the join and the sort.
        if (filterVoucherDt != null) {
            List<String> selFieldLst = Splitter.on(",").splitToList(
                CommonAssistUtil.appendRcpComAssistField(false, ctx.getScheme().getOrg(), ctx.getScheme().getBookType(),
                    SELECTFIELDSALIAS));
            ds = ds.join(filterVoucherDt).on("voucherid", "fvoucherid").on("voucherentry", "vchentryid")
                .select(selFieldLst.toArray(new String[] {})).finish();
        }
        // 正、负数队列, 相同核算项目一组
        Deque<ReciprocalRecord> buyerQueue = new LinkedList<>();
        Deque<ReciprocalRecord> writeoffQueue = new LinkedList<>();
        // The limit is checked before each row is read, so once either queue has reached it the
        // next row fails the run with a business exception.
        int capacityLimit = BillParamService.capacityLimitByFifoAutoWriteOff();
        // Holds the base key of the current group; it starts null, so the first row always resets
        // the still-empty queues.
        String clearingKey = null;
        try {
            while (ds.hasNext()) {
                if (buyerQueue.size() >= capacityLimit || writeoffQueue.size() >= capacityLimit) {
                    throw new KDBizException(
                        ResManager.loadKDString("自动核销数据超过限制数据量“%s”，请缩小查询范围。", "FifoAutoWriteOffService_0",
                            "fi-gl-common", new Object[] {capacityLimit}));
                }
                Row row = ds.next();
                ReciprocalRecord curRecord = getRecord(row);
                // Queues are reset whenever the base key differs from the previous row's, so matching
                // happens only within one consecutive run of equal keys; a key that reappears later
                // starts with empty queues.
                if (!Objects.equals(curRecord.getBaseKey(), clearingKey)) {
                    buyerQueue.clear();
                    writeoffQueue.clear();
                    clearingKey = curRecord.getBaseKey();
                }
                // Changes the balances of curRecord and of queued records, and adds logs and records
                // to the context.
                writeOff(curRecord, buyerQueue, writeoffQueue, groupByMinAmt);
                // 每1000条核销记录或数据读完时提交一次
                if (ctx.getReciprocalLogs().size() >= 1000 || (!ds.hasNext() && !ctx.getReciprocalLogs().isEmpty())) {
                    // Pruning happens before the save, so records written off to zero in this batch
                    // are removed from the context before the logs and balances are written.
                    delBalZeroRecords();
                    // On any failure the new transaction is marked for rollback and the error is
                    // rethrown as a system-error business exception, which ends the loop.
                    try (TXHandle handler = TX.requiresNew()) {
                        try {
                            RcpWriteOffUtils.saveReciprocalLog(ctx);
                            reWriteReciprocalRecord(ctx);
                        } catch (Exception e) {
                            handler.markRollback();
                            throw new KDBizException(GLErrorCode.SYS_ERR, e);
                        }
                    }
                }
            }
        } finally {
            ds.close();
            if (filterVoucherDt != null) {
                filterVoucherDt.close();
            }
        }
        // Runs once more after the loop, so pruning and the counter update also happen when the
        // last rows created no logs and no flush took place.
        delBalZeroRecords();
    }

    /**
     * Matches one record against the group's queues, queues any remainder by balance sign, and
     * lowers the dimension's buyer totals by what this record wrote off.
     */
    private void writeOff(ReciprocalRecord curRecord, Deque<ReciprocalRecord> buyerQueue,
        Deque<ReciprocalRecord> writeoffQueue,
        MultiIndexTreeCache<Map<String, ThreeTuple<Integer, BigDecimal, BigDecimal>>> groupByMinAmt) {
        // 取当前维度的买单汇总余额
        Object[] baseKey = curRecord.getBaseKey().split("-");
        Map<String, ThreeTuple<Integer, BigDecimal, BigDecimal>> retrieval = groupByMinAmt.retrieval(baseKey);
        if (Objects.isNull(retrieval)) {
            return;
        }
        ThreeTuple<Integer, BigDecimal, BigDecimal> buyer = retrieval.get("buyer");
        if (Objects.isNull(buyer)) {
            return;
        }
        // Once both totals reach zero the tuple is cleared, so later records of this dimension
        // return early. The current record is still processed, and the update at the end can put a
        // new tuple back.
        if (buyer.item2.compareTo(BigDecimal.ZERO) == 0 && buyer.item3.compareTo(BigDecimal.ZERO) == 0) {
            retrieval.put("buyer", null);
        }
        // step 1. 用当前记录核销队列中的反向记录
        // 如果都是正数，从卖单队列中匹配核销
        if (curRecord.getAmountBalFor().compareTo(BigDecimal.ZERO) >= 0
            && curRecord.getAmountBal().compareTo(BigDecimal.ZERO) >= 0) {
            loopWriteOff(curRecord, writeoffQueue);
            // 如果都是负数，从买单队列中匹配核销
        } else if (curRecord.getAmountBalFor().compareTo(BigDecimal.ZERO) <= 0
            && curRecord.getAmountBal().compareTo(BigDecimal.ZERO) <= 0) {
            loopWriteOff(curRecord, buyerQueue);
            } else {
            // 分别找
            loopWriteOff(curRecord, writeoffQueue);
            // Mixed-sign records scan the writeoff queue before the buyer queue.
            loopWriteOff(curRecord, buyerQueue);
        }
        // step 2. 未核销完全，按余额方向加入队列；方向不一致时两个队列都加入
        if (curRecord.getAmountBalFor().compareTo(BigDecimal.ZERO) != 0
            || curRecord.getAmountBal().compareTo(BigDecimal.ZERO) != 0) {
            // Only a record with some balance left is queued; a record fully matched above is
            // dropped here.
            if (curRecord.getAmountBalFor().compareTo(BigDecimal.ZERO) >= 0
                && curRecord.getAmountBal().compareTo(BigDecimal.ZERO) >= 0) {
                buyerQueue.add(curRecord);
            } else if (curRecord.getAmountBalFor().compareTo(BigDecimal.ZERO) <= 0
                && curRecord.getAmountBal().compareTo(BigDecimal.ZERO) <= 0) {
                writeoffQueue.add(curRecord);
            } else {
                // 正余额，添加到买单队列
                buyerQueue.add(curRecord);
                // 负余额，添加到卖单队列
                writeoffQueue.add(curRecord);
            }
        }
        // 更新买单汇总余额
        if (curRecord.getAmountBalFor().compareTo(BigDecimal.ZERO) <= 0
            || curRecord.getAmountBal().compareTo(BigDecimal.ZERO) <= 0) {
            // Written-off amount is |amount| minus |balance|. Example: amountFor -100 with
            // amountBalFor -30 after matching means 70 was written off, so a foreign total of 500
            // becomes 430. A component that is still positive keeps its total unchanged.
            BigDecimal remainAmtBalFor = buyer.item2;
            if (curRecord.getAmountBalFor().compareTo(BigDecimal.ZERO) <= 0) {
                // 买单余额减少的金额与负数余额的卖单已核销的金额相同，金额为绝对值
                remainAmtBalFor = buyer.item2.subtract(
                    curRecord.getAmountFor().abs().subtract(curRecord.getAmountBalFor().abs()));
            }
            BigDecimal remainAmtBal = buyer.item3;
            if (curRecord.getAmountBal().compareTo(BigDecimal.ZERO) <= 0) {
                // 买单余额减少的金额与负数余额的卖单已核销的金额相同，金额为绝对值
                remainAmtBal =
                    buyer.item3.subtract(curRecord.getAmount().abs().subtract(curRecord.getAmountBal().abs()));
            }
            // A new tuple replaces the old one; item1 keeps the direction recorded in the summary
            // pass.
            retrieval.put(
                "buyer", new ThreeTuple<>(buyer.item1,
                    remainAmtBalFor, remainAmtBal));
        }
    }

    /**
     * 用当前记录与队列中的反向记录逐条核销
     * 
     * @param posRecord 当前记录
     * @param negativeQueue 反向核销队列
     */
    private void loopWriteOff(ReciprocalRecord posRecord, Deque<ReciprocalRecord> negativeQueue) {
        // Iteration follows insertion order, so the oldest queued record is tried first.
        Iterator<ReciprocalRecord> iterator = negativeQueue.iterator();
        while (iterator.hasNext()) {
            // 先从核销数据中取出用于核销的数据
            ReciprocalRecord negRecord = iterator.next();
            // A null entry ends the scan for this record.
            if (Objects.isNull(negRecord)) {
                break;
            }
            // 数据余额为0 移除
            if (negRecord.getAmountBalFor().compareTo(BigDecimal.ZERO) == 0
                && negRecord.getAmountBal().compareTo(BigDecimal.ZERO) == 0) {
                // Emptied entries are removed lazily, when a later scan meets them.
                iterator.remove();
                continue;
            }
            // Skips the record itself and any entry that belongs to another base key.
            if (negRecord.getId().equals(posRecord.getId()) || !negRecord.getBaseKey().equals(posRecord.getBaseKey())) {
                continue;
            }
            BigDecimal posAmountBalFor = posRecord.getAmountBalFor();
            BigDecimal posAmountBal = posRecord.getAmountBal();
            BigDecimal negAmountBalFor = negRecord.getAmountBalFor();
            BigDecimal negAmountBal = negRecord.getAmountBal();
            // 1. 核销一方金额为 0
            if ((RcpWriteOffUtils.isEitherZero(negAmountBalFor, posAmountBalFor)
                && RcpWriteOffUtils.isSameDc(negAmountBal, posAmountBal))
                || (RcpWriteOffUtils.isEitherZero(negAmountBal, posAmountBal)
                    && RcpWriteOffUtils.isSameDc(negAmountBalFor, posAmountBalFor))
                // 2. 原币和本位币余额的乘积都为零
                || (RcpWriteOffUtils.isZero(posAmountBalFor.multiply(negAmountBalFor))
                    && RcpWriteOffUtils.isZero(posAmountBal.multiply(negAmountBal)))
                // 3. 相同借贷
                || (RcpWriteOffUtils.isSameDc(posAmountBalFor, negAmountBalFor)
                    && RcpWriteOffUtils.isSameDc(posAmountBal, negAmountBal))) {
                // A pair is skipped when any rule holds. Multiplying two balances gives zero
                // whenever either side is zero, so rule 2 skips pairs in which no currency has
                // both sides non-zero. Rule 3 skips pairs that isSameDc reports as matching in
                // both currencies.
                continue;
            }
            // 生成核销信息
            RcpWriteOffUtils.generateWriteOffLog(negRecord, posRecord, ctx, Boolean.FALSE);
            // 核销完成 移除核销数据队列
            if (negRecord.getAmountBalFor().compareTo(BigDecimal.ZERO) == 0
                && negRecord.getAmountBal().compareTo(BigDecimal.ZERO) == 0) {
                // The balances are read again after generateWriteOffLog, so this removal and the
                // stop below depend on that call having reduced both records.
                iterator.remove();
            }
            // 当前记录已核销完毕，结束
            if (posRecord.getAmountBalFor().compareTo(BigDecimal.ZERO) == 0
                && posRecord.getAmountBal().compareTo(BigDecimal.ZERO) == 0) {
                // Stops once the current record is fully written off, leaving the remaining queue
                // entries for the following records.
                break;
            }
        }
    }


    /**
     * Used by both passes, so every column it reads must be in SELECTFIELDS and, when the voucher
     * join runs, in SELECTFIELDSALIAS; voucherid, voucherentry and bizdate are not read here.
     */
    public ReciprocalRecord getRecord(Row row) {
        ReciprocalRecord record = new ReciprocalRecord();
        record.setId(row.getLong("id"));
        record.setMasterId(row.getLong("masterid"));
        Long orgId = row.getLong("org");
        record.setOrg(orgId);
        Long bookTypeId = row.getLong("booktype");
        record.setBookType(bookTypeId);
        record.setAccountTable(row.getLong("accounttable"));
        record.setAccount(row.getLong("account"));
        record.setAssgrp(row.getLong("assgrp"));
        String assgrpVal = row.getString("assval");
        // assval is parsed as JSON only when it is non-empty; otherwise the record's assgrp values
        // stay unset.
        if (StringUtils.isNotEmpty(assgrpVal)) {
            record.setAssgrpVals(JSONObject.parseObject(assgrpVal));
        }
        // 核算强制性辅助核算
        ComAssistTable.get(orgId, bookTypeId).ifPresent(x -> {
            for (CommonAssist rcpCommonAssist : x.getRcpCommonAssists()) {
                record.putRcpComAssist(rcpCommonAssist.key, row.getLong(rcpCommonAssist.key));
            }
        });
        record.setCurrency(row.getLong("currency"));
        record.setAmountFor(row.getBigDecimal("amountfor"));
        record.setAmountBalFor(row.getBigDecimal("amountbalfor"));
        record.setLocalCurrency(row.getLong("localcurrency"));
        record.setAmount(row.getBigDecimal("amount"));
        record.setAmountBal(row.getBigDecimal("amountbal"));
        record.setPeriod(row.getLong("period"));
        return record;
    }

    /**
     * Pre-pass that totals the positive balance parts per base-key dimension; writeOff later draws
     * these totals down as negative records are matched.
     */
    private MultiIndexTreeCache<Map<String, ThreeTuple<Integer, BigDecimal, BigDecimal>>> getMinAmt(
        List<QFilter> filters, List<AcccuSegParam> acccuSegParams, Long orgId) {
        MultiIndexTreeCache<Map<String, ThreeTuple<Integer, BigDecimal, BigDecimal>>> groupByAmt =
            new MultiIndexTreeCache<>("fifoAutoWriteAmt_groupByAmt", 1000000);
        // 辅助核算
        String selFields =
            CommonAssistUtil.appendRcpComAssistField(false, ctx.getScheme().getOrg(), ctx.getScheme().getBookType(),
                SELECTFIELDS);
        // No sort order is given because only sums are built, and the voucher filter of the main
        // query is not applied.
        DataSet ds = reciprocalService.queryAcccuDataSet("LoadRcpRecordUtils.splitWriteOffRecords", acccuSegParams,
            filters, selFields, null);
        // try-with-resources closes the dataset even if a row fails to convert.
        try (DataSet ds1 = ds) {
            // 按维度汇总买单余额
            while (ds1.hasNext()) {
                Row row = ds1.next();
                ReciprocalRecord record = getRecord(row);
                Object[] dimensionKey = record.getBaseKey().split("-");
                BigDecimal amountbalfor = record.getAmountBalFor();
                BigDecimal amountbal = record.getAmountBal();
                // Rows negative in both currencies add nothing. A row negative in only one
                // currency still adds its positive part, because buyerAmt clamps negative amounts
                // to zero.
                if (amountbalfor.compareTo(BigDecimal.ZERO) < 0 && amountbal.compareTo(BigDecimal.ZERO) < 0) {
                    continue;
                }
                buyerAmt(dimensionKey, amountbalfor, amountbal, groupByAmt, "buyer");
            }
        }
        return groupByAmt;
    }

    /**
     * Adds one row's balances to the tuple stored under type at the dimension key. Example: rows
     * (50, -10) and then (30, 20) give (1, 80, 20). item1 is 1 when the foreign balance is
     * positive, else -1, and each row overwrites it, so it reflects the last row added.
     */
    private void buyerAmt(Object[] dimensionKey, BigDecimal amountbalfor, BigDecimal amountbal,
        MultiIndexTreeCache<Map<String, ThreeTuple<Integer, BigDecimal, BigDecimal>>> groupByAmt, String type) {
        Map<String, ThreeTuple<Integer, BigDecimal, BigDecimal>> retrieval = groupByAmt.retrieval(dimensionKey);
        Integer amtDc = amountbalfor.compareTo(BigDecimal.ZERO) > 0 ? 1 : -1;
        BigDecimal amtbalFor = amountbalfor.compareTo(BigDecimal.ZERO) > 0 ? amountbalfor : BigDecimal.ZERO;
        BigDecimal amtbal = amountbal.compareTo(BigDecimal.ZERO) > 0 ? amountbal : BigDecimal.ZERO;
        if (Objects.isNull(retrieval)) {
            // A new dimension gets a two-slot map registered in the tree cache; later rows put
            // their totals into the map that retrieval returns.
            retrieval = new HashMap<>(2);
            retrieval.put(type, new ThreeTuple<>(amtDc, amtbalFor, amtbal));
            groupByAmt.addData(retrieval, dimensionKey);
        } else {
            ThreeTuple<Integer, BigDecimal, BigDecimal> threeTuple = retrieval.get(type);
            if (Objects.isNull(threeTuple)) {
                retrieval.put(type, new ThreeTuple<>(amtDc, amtbalFor, amtbal));
            } else {
                retrieval.put(type,
                    new ThreeTuple<>(amtDc, threeTuple.item2.add(amtbalFor), threeTuple.item3.add(amtbal)));
            }
        }
    }

    /**
     * Optional criteria are added only when set, and period bounds are applied both to the period
     * id and to the booked date.
     */
    private List<QFilter> getFilters(ReciprocalScheme reciprocalScheme) {
        List<QFilter> lstFilters = new ArrayList<>();
        // 适用组织
        lstFilters.add(new QFilter("org", "=", reciprocalScheme.getOrg()));
        // 账簿类型
        lstFilters.add(new QFilter("booktype", "=", reciprocalScheme.getBookType()));
        // 币别
        if (!reciprocalScheme.getCurrencyList().isEmpty()) {
            lstFilters.add(new QFilter("currency", "in", reciprocalScheme.getCurrencyList()));
        }
        // Status is limited to the string codes "0" and "1".
        lstFilters.add(new QFilter("status", "in", Arrays.asList("0", "1")));
        // 失效日期为最大日期的记录
        lstFilters.add(new QFilter("uneffectivedate", "=", BalanceTransferUtils.getEndDate()));
        // 核算项目
        if (reciprocalScheme.getAssgrpIdList() != null && !reciprocalScheme.getAssgrpIdList().isEmpty()) {
            lstFilters.add(new QFilter("assgrp", "in", reciprocalScheme.getAssgrpIdList()));
        }
        // 往来户记录ID
        if (reciprocalScheme.getReciprocalIdList() != null && !reciprocalScheme.getReciprocalIdList().isEmpty()) {
            lstFilters.add(new QFilter("id", "in", reciprocalScheme.getReciprocalIdList()));
        }
        // 期间
        if (reciprocalScheme.getStartPeriod() != null && reciprocalScheme.getStartPeriod() > 0) {
            lstFilters.add(new QFilter("period", ">=", reciprocalScheme.getStartPeriod()));
            lstFilters.add(new QFilter("bookeddate", ">=",
                PeriodService.getPeriodDate(reciprocalScheme.getStartPeriod()).item1));
        }
        if (reciprocalScheme.getEndPeriod() != null && reciprocalScheme.getEndPeriod() > 0) {
            lstFilters.add(new QFilter("period", "<=", reciprocalScheme.getEndPeriod()));
            lstFilters.add(new QFilter("bookeddate", "<=",
                PeriodService.getEndDate(reciprocalScheme.getEndPeriod())));
        }
        // 核销辅助核算过滤
        if (Objects.nonNull(reciprocalScheme.getComAssistFilterMap())
            && !reciprocalScheme.getComAssistFilterMap().isEmpty()) {
            // Each map key is used directly as a filter field, with an in-list of that key's
            // values.
            reciprocalScheme.getComAssistFilterMap().forEach((k, v) -> lstFilters.add(new QFilter(k, "in", v)));
        }
        return lstFilters;
    }

    /**
     * 回写核销成功记录的余额与状态
     *
     * @param context 核销上下文
     */
    protected void reWriteReciprocalRecord(ReciprocalContext context) {
        // Takes the success records gathered while the write-off logs were generated.
        List<ReciprocalRecord> lstSuccessRecords = context.getSuccessRecords();
        Date modifyDate = TimeServiceHelper.now();
        List<Object[]> updateParams = new ArrayList<>(1024);
        Long zeroId = 0L;
        Set<Long> orgIds = new HashSet<>(lstSuccessRecords.size());
        for (ReciprocalRecord record : lstSuccessRecords) {
            // 跳过masterid为0的情况
            if (zeroId.equals(record.getMasterId())) {
                continue;
            }
            // Rows are matched by master id, so every current-account row sharing that master id
            // takes the same balances and status.
            updateParams.add(new Object[] {record.getAmountBal(), record.getAmountBalFor(), record.getStatus(),
                modifyDate, context.getWriter(), record.getMasterId()});
            // The org ids collected here become the forgid condition of the sharding hint for
            // t_gl_acccurrent.
            orgIds.add(record.getOrg());
        }
        if (!updateParams.isEmpty()) {
            // The try resource named ctx hides the context field inside this block; the success
            // list is cleared only after the batch update has run without throwing.
            try (ShardingHintContext ctx = ShardingHintContext.createAndSet("t_gl_acccurrent",
                new HintCondition[] {new HintCondition("forgid", "in", orgIds)}).prepareShardingIndex()) {
                DB.executeBatch(DBRoute.of("fi"), UPDATE_ACCCURRENT_SQL, updateParams);
                lstSuccessRecords.clear();
            }
        }
    }

    /**
     * Called before every batch save and once after the loop; it updates the cached write-off
     * counter and then removes zero-balance records from the context.
     */
    private void delBalZeroRecords() {
        List<ReciprocalRecord> balZeroRecords = ctx.getBalZeroRecords();
        // 累计已核销数量
        if (ctx.getScheme().getWriteOffType() == 1) {
            // The key joins org id, book type id and a fixed suffix with no separator. A missing
            // value counts as 0, and every call adds the current value of getSuccessWriteOffSize.
            String key = ctx.getScheme().getOrg() + "" + ctx.getScheme().getBookType() + "haswriteoffcount";
            String writeOffCount = cache.get(key);
            int num = StringUtils.isEmpty(writeOffCount) ? 0 : Integer.parseInt(writeOffCount);
            cache.put(key, (num + ctx.getSuccessWriteOffSize().get()) + "");
        }
        // 模拟核销时，本位币余额不为零的记录不移除
        Set<Long> excludeIds = null;
        // In simulation, records whose local balance is non-zero are kept out of the removal; all
        // other zero-balance records are removed.
        if (ctx.IsSimulate()) {
            excludeIds = balZeroRecords.stream().filter(x -> x.getAmountBal().compareTo(BigDecimal.ZERO) != 0)
                .map(ReciprocalRecord::getId).collect(Collectors.toSet());
        }
        ctx.removeRecords(balZeroRecords, excludeIds);
        // The list is cleared so that the next call does not process the same records again.
        balZeroRecords.clear();
    }

    /**
     * 按权限控制过滤
     */
    private QFilter getPermQFilter(ReciprocalContext context) {

        try {
            // The time and user service classes are loaded by the names stored in the scheme,
            // without being initialised on load, and are created through their no-argument
            // constructors.
            ClassLoader loader = FifoAutoWriteOffService.class.getClassLoader();
            ITimeService timeService = Class.forName(context.getScheme().getTimeService(), false, loader)
                .asSubclass(ITimeService.class).newInstance();
            IUserService userService = Class.forName(context.getScheme().getUserService(), false, loader)
                .asSubclass(IUserService.class).newInstance();
            String ruleId = ReciprocalUtils.checkSpecialPerm(Boolean.TRUE);
            // Returns null when no special-permission rule id is found.
            if (!StringUtils.isNotEmpty(ruleId)) {
                return null;
            }
            return ReciprocalUtils.getSpecialPermFilter(ruleId, timeService, userService);
        } catch (Exception e) {
            // Any failure, including a missing class or a class of the wrong type, is logged and
            // rethrown as a system-error business exception.
            logger.error(e.toString());
            throw new KDBizException(GLErrorCode.SYS_ERR, e);
        }

    }
}
