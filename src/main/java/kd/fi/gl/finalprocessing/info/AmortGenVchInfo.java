/*
 * Precomputes the amounts an amortization voucher needs, read from one amortization bill entity.
 * The first constructor reads the header and entries, then asks a style-specific getter for the
 * period's total and current amounts. When the option holds "inittable" and the detail entry has
 * rows, it gives each detail row its currency and splits the current amount across the source
 * rows. It then splits each destination row across every combination of account, dimension and
 * assist value. In the last period, the amounts already amortized in earlier periods are read back
 * from the policies entry and subtracted. The two init steps fill the shared fields, so they must
 * run before the tables are built.
 */
package kd.fi.gl.finalprocessing.info;

import com.google.common.collect.Table;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;
import kd.fi.bd.rate.RateServiceHelper;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.constant.basedata.CurrencyConstant;
import kd.fi.gl.enums.AmortStyle;
import kd.fi.gl.finalprocess.info.AmountInfo;
import kd.fi.gl.finalprocessing.amort.amortstyle.AmortInfoGetterFactory;
import kd.fi.gl.finalprocessing.amort.amortstyle.IAmortInfoGetter;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.FinalProcessUtil;
import kd.fi.gl.util.VoucherAmortSchemeUtils;

/**
 * 摊销凭证生成需要用到的一些计算好的数据
 *
 */
@SuppressWarnings("unchecked")
public class AmortGenVchInfo extends FinalProcessingInfo {

    private static final long serialVersionUID = 1L;

    private static final Log logger = LogFactory.getLog(AmortGenVchInfo.class);

    /**
     * 本期分摊金额
     */
    private AmountInfo amountForNow;

    /**
     * 分摊总金额
     */
    private AmountInfo amountForTotal;

    /**
     * 来源科目分摊明细
     * Key 科目Id-核算维度Id-业务辅助核算
     * Value 原币，本币金额
     */
    Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>> targetDetailInfoTable;

    /**
     * 对方科目分录行信息表，Key为对方行Id
     */
    Map<String, Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>>> destDetailInfoTable;

    /**
     * 是否为最后一期
     */
    private boolean isLastPeriod;

    /**
     * 单据体中的凭证关系分录
     */
    private DynamicObjectCollection detailEntry;
    /**
     * 单据体中的来源科目分录
     */
    private DynamicObjectCollection targetEntry;
    /**
     * 单据体中的分摊科目分录
     */
    private DynamicObjectCollection destEntry;
    /**
     * 来源科目的方向
     */
    private String targetDc;
    /**
     * 分摊科目的方向
     */
    private String destDc;

    /**
     * 本币类型
     */
    private DynamicObject locCurrencyDyn;
    /**
     * 自定义分摊时，凭证原币类型
     */
    private DynamicObject destOriCurrencyDyn;


    /**
     * 是否开启自定义分摊
     */
    private boolean isCustom;

    /**
     * 凭证摘要
     */
    private String voucherAbstract;

    /**
     * 单据头上的业务辅助核算信息
     */
    private Map<String, Long> balanceAssistMap;

    /**
     * 业务辅助核算数量
     */
    private int comAssistCount;

    /**
     * Cache of rate precision keyed by origin currency id, filled lazily by
     * getRatePrecisionByOriginCurrency so each currency is looked up at most once per instance.
     */
    private final Map<Long, Integer> exchangeRatePrecisionMap = new HashMap<>(2);

    /**
     * The order matters: initStyleRelevantValue reads targetEntry, which initSytleIrrelevantValue
     * sets. The target and destination tables use amountForNow, isCustom, balanceAssistMap and
     * comAssistCount, which the two init steps set. Without "inittable", or with an empty detail
     * entry, both tables stay null.
     */
    public AmortGenVchInfo(DynamicObject dataEntity, OperateOption option) {
        super(dataEntity, "accountbooks", option);
        initSytleIrrelevantValue();
        initStyleRelevantValue();
        if (option.containsVariable("inittable") && !detailEntry.isEmpty()) {
            reloadDetailEntry();
            initTargetDetailInfoTable();
            initDestDetailInfoTable();
            logIfEnable();
        }
    }

    /**
     * Lightweight constructor: runs neither init step, so amounts, entries, directions and
     * destDetailInfoTable stay null. Only comAssistCount and an empty target table are set, for
     * callers that fill the table themselves.
     */
    public AmortGenVchInfo(DynamicObject dataEntity, OperateOption option, int comAssistCount) {
        super(dataEntity, "accountbooks", option);
        this.comAssistCount = comAssistCount;
        this.targetDetailInfoTable = new HashMap<>(8);
    }

    /**
     * 计算对方科目金额
     */
    private void initDestDetailInfoTable() {
        // Every destination row gets its own map, keyed by destrowid. The row's total is split
        // evenly over the Cartesian product of its leaf accounts, its dimension ids and, for each
        // assist index, either the header value or the row's multi-select values. The last
        // combination takes the remainder, so the parts add up to the row total.
        this.destDetailInfoTable = new HashMap<>();

        // The calculator is given this instance so it can compute each destination row's total
        // from the state built so far.
        VoucherAmortSchemeUtils.DestAmountCalculator destAmountCalculator = new VoucherAmortSchemeUtils.DestAmountCalculator(this);

        DynamicObjectCollection destEntry = dataEntity.getDynamicObjectCollection("destaccounts");
        // 批量加载对方科目行的核算维度
        Map<String, Set<Long>> rowToHgs = parseRowToHgs(destEntry);
        // The dimension ids for all destination rows come from one batch call made before the
        // loop. A row the batch did not return falls back to the single dimension id 0.
        destEntry.forEach(destRow -> {
            // 对方行的汇率
            BigDecimal rate = getDestRowRate(destRow);
            // 对方行Id
            String destRowId = destRow.getString("destrowid");
            // 当前行生成的凭证科目分录金额映射
            Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>> detailMap = new HashMap<>(8);
            // The map is registered before it is filled, so a row whose combination list is empty
            // still appears, with an empty map.
            destDetailInfoTable.put(destRowId, detailMap);

            // 对方科目的明细科目
            Set<Long> allAccts = VoucherAmortSchemeUtils.getLeafAccountIds(destRow, this);

            // 维度生成
            Set<Long> allHgs = Optional.ofNullable(rowToHgs.get(destRowId)).orElseGet(() -> Stream.of(0L).collect(Collectors.toSet()));

            // 辅助核算生成
            List<List<Object>> comAssistIdList = new ArrayList<>(balanceAssistMap.size());
            // 单据头上有值时继承该值，否则取对方行上的多选值
            for (int i = 1; i <= comAssistCount; i++) {
                // The field name from getComassistField(i) is both the key in balanceAssistMap
                // and, with the suffix "dest", the destination row's multi-select field. A null or
                // 0 header value counts as empty.
                final Long balanceAssistId = balanceAssistMap.get(CommonAssistUtil.getComassistField(i));
                // 表示源辅字段上没值
                if (balanceAssistId == null || balanceAssistId == 0L) {
                    // Collects the fbasedataid_id of each selected value. An empty selection gives
                    // an empty list, which makes the whole Cartesian product empty.
                    comAssistIdList.add(destRow.getDynamicObjectCollection(CommonAssistUtil.getComassistField(i) + "dest").stream()
                            .map(comAssist -> comAssist.get("fbasedataid_id"))
                            .collect(Collectors.toList()));
                } else {
                    comAssistIdList.add(Collections.singletonList(balanceAssistId));
                }
            }
            // Position matters: index 0 is the account, index 1 the dimension, and indexes 2
            // onward are assist 1 to comAssistCount. The key-building loops below rely on this
            // layout.
            List<List<Object>> combinationLists = new ArrayList<>(8);
            combinationLists.add(Arrays.asList(allAccts.toArray()));
            combinationLists.add(Arrays.asList(allHgs.toArray()));
            combinationLists.addAll(comAssistIdList);
            // Example: 2 leaf accounts, 1 dimension id and 2 values for assist 1 give 2×1×2 = 4
            // combinations. Any empty list gives none.
            List<List<Object>> combination = FinalProcessUtil.getCartesianProduct(combinationLists);
            // 组合出来的结果可能为空
            // 每组的金额加起来必须等于对方行总金额，避免差额问题：
            // 先计算出每个组合的，剩下的给最后一个
            if (combination.isEmpty()) {
                // This return only leaves the lambda for this row, so the row keeps an empty map
                // and the loop goes on.
                return;
            }
            // 计算对方总金额
            AmountInfo destAmount = destAmountCalculator.calculate(destRow);
            // 对方行原币总额/总的组合数，以及对方行本币总额/总的组合数
            BigDecimal destrowOri = destAmount.getOriAmount();
            BigDecimal destrowLoc = destAmount.getLocAmount();
            // Example: a local total of 100.00 over 3 combinations at scale 2 gives 33.33 each.
            // When not custom, the origin share is that local share divided by the row rate; at
            // rate 6.5 this gives 5.13.
            BigDecimal eachLoc = destrowLoc.divide(new BigDecimal(combination.size()), VoucherAmortSchemeUtils.getLocScale(this.dataEntity), RoundingMode.HALF_UP);
            // 自定义分摊时原币按对方原币总额均分，否则按本币/汇率计算
            BigDecimal eachOri = isCustom ? destrowOri.divide(new BigDecimal(combination.size()), VoucherAmortSchemeUtils.getOriScale(destRow), RoundingMode.HALF_UP) : eachLoc.divide(rate, VoucherAmortSchemeUtils.getOriScale(destRow), RoundingMode.HALF_UP);

            for (int i = 0; i < combination.size() - 1; i++) {
                // Ids are parsed through toString so each combination value, whatever its boxed
                // type, becomes a long.
                List<Long> destRowKetList = combination.get(i).stream().map(value -> Long.parseLong(value.toString())).collect(Collectors.toList());
                Map<Integer, Long> comAssistMap = new HashMap<>(8);
                // Positions 2 and up become assist indexes 1 and up. For example, [acct, hg, 11,
                // 22] gives {1:11, 2:22}.
                for (int index = 2; index < destRowKetList.size(); index++) {
                    comAssistMap.put(index - 1, destRowKetList.get(index));
                }
                detailMap.put(new AmortRowKey(destRowKetList.get(0), destRowKetList.get(1), comAssistMap), Tuple.create(eachOri, eachLoc));
            }
            // 最后一个行的本币金额等于总的 - eachLoc * (n - 1)
            List<Long> lastDestRowKetList = combination.get(combination.size() - 1).stream().map(value -> Long.parseLong(value.toString())).collect(Collectors.toList());
            // The remainder absorbs rounding. With 100.00 over 3 combinations, the last gets
            // 100.00 − 33.33×2 = 33.34.
            BigDecimal lastLoc = destrowLoc.subtract(eachLoc.multiply(new BigDecimal(combination.size() - 1)));
            Map<Integer, Long> comAssistMap = new HashMap<>(8);
            for (int index = 2; index < lastDestRowKetList.size(); index++) {
                comAssistMap.put(index - 1, lastDestRowKetList.get(index));
            }
            // 自定义分摊时取对方行原币总额减去其余组合，否则取本币/汇率
            BigDecimal lastOri = isCustom ? destrowOri.subtract(eachOri.multiply(new BigDecimal(combination.size() - 1))) : lastLoc.divide(rate, VoucherAmortSchemeUtils.getOriScale(destRow), RoundingMode.HALF_UP);
            // 非自定义分摊且汇率为0时不生成最后一行
            if (isCustom || rate.signum() != 0) {
                detailMap.put(new AmortRowKey(lastDestRowKetList.get(0), lastDestRowKetList.get(1), comAssistMap), Tuple.create(lastOri, lastLoc));
            }
        });

    }

    /**
     * Collects the distinct destrowid values and loads their dimension id sets in one batch call.
     */
    private Map<String, Set<Long>> parseRowToHgs(DynamicObjectCollection destEntry) {
        Set<String> destRowIds = destEntry.stream().map(destRow -> destRow.getString("destrowid")).collect(Collectors.toSet());
        return VoucherAmortSchemeUtils.batchLoadRowId2Assgrp(destRowIds);
    }

    /**
     * 业务日期，取当前时间
     */
    @Override
    public Date getBizDate() {
        // Returns a new current timestamp on every call, not a date taken from the period.
        return new Date();
    }

    /**
     * 获取凭证字ID
     */
    public long getVoucherTypeId() {
        return dataEntity.getDynamicObject("vouchertype").getLong("id");
    }

    /**
     * 获取凭证描述
     */
    public String getVoucherDesc() {
        return dataEntity.getString("description");
    }


    /**
     * The getter built for the bill's amortstyle decides whether this is the last period and gives
     * the total and current amounts. Style code "4" marks custom amortization. In that case the
     * voucher's origin currency is the first source row's targetcurrency, so targetEntry must
     * already be set and non-empty.
     */
    private void initStyleRelevantValue() {
        // 按分摊方式获取是否最后一期、总分摊金额和本期分摊金额
        AmortStyle amortstyle = AmortStyle.getEnumObj(dataEntity.getString("amortstyle"));
        IAmortInfoGetter amortInfoGetter = AmortInfoGetterFactory.get(amortstyle).build(dataEntity, this);
        this.isLastPeriod = amortInfoGetter.isLastPeriod();
        this.amountForTotal = amortInfoGetter.calAmountForTotal();
        this.amountForNow = amortInfoGetter.calAmountForNow();
        this.isCustom = "4".equals(dataEntity.getString("amortstyle"));
        if (this.isCustom) {
            this.destOriCurrencyDyn = targetEntry.get(0).getDynamicObject("targetcurrency");
        }
    }

    /**
     * 不管是什么风格的计算都会使用到的数据
     */
    private void initSytleIrrelevantValue() {
        // Reads get(0) of both the source and destination entries, so the bill needs at least one
        // row in each. Those first rows' directions stand for the whole entry.
        this.voucherAbstract = dataEntity.getString("amortabstract");
        this.targetEntry = dataEntity.getDynamicObjectCollection("targetaccounts");
        this.destEntry = dataEntity.getDynamicObjectCollection("destaccounts");
        this.detailEntry = dataEntity.getDynamicObjectCollection("detailentry");
        this.targetDc = targetEntry.get(0).getString("plandirection");
        this.destDc = destEntry.get(0).getString("destdirection");
        this.locCurrencyDyn = getBaseCurrencyDyn();
        // 辅助核算
        this.balanceAssistMap = new HashMap<>(8);
        // Header assist fields are found from the entity's field keys. For example, "comassist1"
        // is kept, while "comassist1target" and "comassist1dest" are dropped. Each value is read
        // from the field's id property.
        List<String> balanceAssistKeyList = ((BillEntityType) this.dataEntity.getDataEntityType()).getAllFields().keySet().stream().filter(k -> k.startsWith("comassist") && !k.endsWith("target") && !k.endsWith("dest")).collect(Collectors.toList());
        for (String balanceAssistKey : balanceAssistKeyList) {
            balanceAssistMap.put(balanceAssistKey, dataEntity.getLong(GLField.id_(balanceAssistKey)));
        }
        // 业务辅助核算的个数
        AccountBookInfo accountBookInfo = getAccountBookInfo();
        // Count of assist dimensions configured for the book's org and book type; it is 0 when
        // there is no configuration or its list is empty.
        this.comAssistCount = ComAssistTable.get(accountBookInfo.getOrgId(), accountBookInfo.getBookTypeId()).map(x -> CollectionUtils.isNotEmpty(x.getCommonAssists()) ? x.getCommonAssists().size() : 0).orElseGet(() -> 0);
    }

    /**
     * 按行Id把来源科目的币别填到凭证关系分录上
     */
    private void reloadDetailEntry() {
        // Each detail row takes the currency of the first source row with a matching row id. The
        // Optional.get throws NoSuchElementException when no source row matches.
        detailEntry.forEach(detailRow -> {
            detailRow.set("detailcurrency", targetEntry.stream().filter(targetRow -> targetRow.getString("targetrowid").equals(detailRow.getString("detailrowid")))
                    .findFirst().get().getDynamicObject("targetcurrency"));
        });
    }

    /**
     * 计算来源科目各行的原币和本币金额
     */
    private void initTargetDetailInfoTable() {
        // A fresh map is built on every call, so calling this again never carries over earlier
        // values.
        this.targetDetailInfoTable = new HashMap<>(8);
        // 最后一期取分录总额减去之前各期间已分摊的金额
        if (this.isLastPeriod) {
            initTargetDetailInfoForLastPeriod();
        } else {
            initTargetDetailInfoForUsual();
        }

        // 这里通常是对分录上的本位币金额进行舍入，因为这个数会用作对方科目计算本币，那么应该是对齐本币的精度再参与后续计算
        for (Tuple<BigDecimal, BigDecimal> value : targetDetailInfoTable.values()) {
            // Local amounts are rounded to the base currency's amount scale with HALF_UP, for
            // example 12.345 to 12.35 at scale 2. In the last period this is the only rounding the
            // subtracted totals get.
            value.item2 = value.item2.setScale(getBaseCurrencyDyn().getInt(CurrencyConstant.Entity_AMT_Scale.key), RoundingMode.HALF_UP);
        }
    }

    /**
     * 按比例分摊情况下的来源科目分录信息
     */
    private void initTargetDetailInfoForUsual() {
        // 分摊比例，本期间发生额的金额/总的金额
        BigDecimal oriCoefficient = amountForTotal.getOriAmount().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : amountForNow.getOriAmount().divide(amountForTotal.getOriAmount(), 10, RoundingMode.HALF_UP);
        // Each ratio is current amount ÷ total amount at 10 decimals, or 0 when the total is 0.
        // Example: 300 of 1200 gives 0.2500000000.
        BigDecimal locCoefficient = amountForTotal.getLocAmount().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : amountForNow.getLocAmount().divide(amountForTotal.getLocAmount(), 10, RoundingMode.HALF_UP);
        // index is declared outside the loop so that, after it ends, index points at the last
        // detail row. The constructor's guard ensures there is one.
        int index = 0;
        BigDecimal oriSum = BigDecimal.ZERO;
        BigDecimal locSum = BigDecimal.ZERO;
        // 前n-1行按比例计算
        for (; index < detailEntry.size() - 1; index++) {
            DynamicObject detailRow = detailEntry.get(index);
            // Example: a row total of 500 × 0.25 gives 125.00 at scale 2. These rounded parts are
            // summed so the last row can take the remainder.
            BigDecimal detailOriForNow = detailRow.getBigDecimal("detailoritotal").multiply(oriCoefficient).setScale(VoucherAmortSchemeUtils.getOriScale(detailRow), RoundingMode.HALF_UP);
            BigDecimal detailLocForNow = detailRow.getBigDecimal("detailloctotal").multiply(locCoefficient).setScale(VoucherAmortSchemeUtils.getLocScale(this.dataEntity), RoundingMode.HALF_UP);
            oriSum = oriSum.add(detailOriForNow);
            locSum = locSum.add(detailLocForNow);
            Map<Integer, Long> comAssistMap = new HashMap<>(8);
            for (int i = 1; i <= comAssistCount; i++) {
                comAssistMap.put(i, detailRow.getLong("detailcomassist" + i));
            }
            // Keys are account, dimension and assist map. Two detail rows with the same key
            // overwrite each other, and only the later amount stays.
            targetDetailInfoTable.put(new AmortRowKey(detailRow.getLong("detailaccount"), detailRow.getLong("detailassgrp"), comAssistMap), Tuple.create(detailOriForNow, detailLocForNow));
        }
        // 最后一行不再按比例使用乘法计算，而是使用减法，专门处理精度丢失问题
        DynamicObject lastDetailRow = detailEntry.get(index);
        // The last row gets the current amount minus the sum of the others. For example, a current
        // amount of 300 with earlier rows summing to 224.99 gives 75.01, so the rows add up to
        // exactly 300.
        Map<Integer, Long> comAssistMap = new HashMap<>(8);
        for (int i = 1; i <= comAssistCount; i++) {
            comAssistMap.put(i, lastDetailRow.getLong("detailcomassist" + i));
        }
        targetDetailInfoTable.put(new AmortRowKey(lastDetailRow.getLong("detailaccount"), lastDetailRow.getLong("detailassgrp"), comAssistMap), Tuple.create(amountForNow.getOriAmount().subtract(oriSum), amountForNow.getLocAmount().subtract(locSum)));
    }

    /**
     * 最后一期的分摊分录，需要在分录总额的基础上减去之前各期间已分摊的金额
     */
    private void initTargetDetailInfoForLastPeriod() {

        // In the last period each key starts from its row's full total. Rows with equal keys
        // overwrite one another, as in the usual case.
        this.targetDetailInfoTable = this.detailEntry.stream().collect(
                Collector.of(HashMap::new, (key, detailRow) -> {
                    Map<Integer, Long> comAssistMap = new HashMap<>(8);
                    for (int index = 1; index <= comAssistCount; index++) {
                        comAssistMap.put(index, detailRow.getLong("detailcomassist" + index));
                    }
                    key.put(new AmortRowKey(detailRow.getLong("detailaccount"), detailRow.getLong("detailassgrp"), comAssistMap),
                            Tuple.create(detailRow.getBigDecimal("detailoritotal"), detailRow.getBigDecimal("detailloctotal")));
                }, (table1, table2) -> {
                    table1.putAll(table2);
                    return table1;
                }, Collector.Characteristics.CONCURRENT));
        // Each policy row with a non-blank perioddetail holds a Base64-serialized record of
        // earlier amortization. Stored Table values become keys with the account as row key, the
        // dimension as column key and an empty assist map. Otherwise the value is used as a map
        // directly. AmortInfoSummaryCollector merges all of them into one map.
        Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>> sumInfo =
                dataEntity.getDynamicObjectCollection("policies").stream()
                        .filter(policyRow -> StringUtils.isNotBlank(policyRow.getString("perioddetail")))
                        .map(policyRow -> {
                            Object periodDetail = SerializationUtils.deSerializeFromBase64(policyRow.getString("perioddetail"));
                            // Keys built from a Table carry an empty assist map, so by assist map
                            // they match only current rows with no assist values, such as when
                            // comAssistCount is 0.
                            if (periodDetail instanceof Table) {
                                Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>> periodDetailMap = new HashMap<>(8);
                                for (Table.Cell<Long, Long, Tuple<BigDecimal, BigDecimal>> periodDetailCell : ((Table<Long, Long, Tuple<BigDecimal, BigDecimal>>) periodDetail).cellSet()) {
                                    AmortRowKey amortRowKey = new AmortRowKey(periodDetailCell.getRowKey(), periodDetailCell.getColumnKey(), Collections.emptyMap());
                                    periodDetailMap.put(amortRowKey, periodDetailCell.getValue());
                                }
                                return periodDetailMap;
                            } else {
                                // 保存用的真正类型为Map
                                return (Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>>) SerializationUtils.deSerializeFromBase64(policyRow.getString("perioddetail"));
                            }
                        })
                        .collect(new AmortInfoSummaryCollector());
        // When no earlier period recorded anything, the full totals are kept unchanged.
        if (!sumInfo.isEmpty()) {
            // 依次按以下方式匹配当前期间的来源科目：1.科目+核算维度完全一致 2.科目+业务辅助核算一致 3.历史科目+核算维度一致 4.历史科目+业务辅助核算一致
            // 因此需要补上历史科目在这里
            Map<Long, Set<Long>> acctIdToHistoryIdsMap = getAcctIdToHistoryIdsMap();
            AmortRowKey inheritRow;
            // 遍历之前各期间的分摊结果，去当前期间重新匹配
            for (AmortRowKey key : sumInfo.keySet()) {
                Tuple<BigDecimal, BigDecimal> resultAmountBuf;
                // 直接匹配这个key是否在当前期间的来源科目中存在
                if ((resultAmountBuf = targetDetailInfoTable.get(key)) != null) {
                    // 减去已分摊金额
                    resultAmountBuf.merge(sumInfo.get(key), BigDecimal::subtract, BigDecimal::subtract);
                } else {
                    // 第二种匹配，科目ID与业务辅助核算一致
                    Optional<AmortRowKey> inheritRow0 = targetDetailInfoTable.keySet().stream().filter(rowKey -> Objects.equals(rowKey.getAccountId(), key.getAccountId()) && Objects.equals(rowKey.getComAssistIdMap(), key.getComAssistIdMap())).findFirst();
                    if (inheritRow0.isPresent()) {
                        inheritRow = inheritRow0.get();
                        // 减去已分摊金额
                        targetDetailInfoTable.get(inheritRow).merge(sumInfo.get(key), BigDecimal::subtract, BigDecimal::subtract);
                    } else {
                        // 以上两种情况都没有匹配，需要用历史科目去匹配
                        inheritRow0 = targetDetailInfoTable.keySet().stream().filter(rowKey -> acctIdToHistoryIdsMap.get(rowKey.getAccountId()).contains(key.getAccountId()) && Objects.equals(rowKey.getAssgrpId(), key.getAssgrpId()) && Objects.equals(rowKey.getComAssistIdMap(), key.getComAssistIdMap())).findFirst();
                        if (inheritRow0.isPresent()) {
                            inheritRow = inheritRow0.get();
                            // 减去已分摊金额
                            targetDetailInfoTable.get(inheritRow).merge(sumInfo.get(key), BigDecimal::subtract, BigDecimal::subtract);
                        } else {
                            // 历史科目且业务辅助核算一致
                            inheritRow0 = targetDetailInfoTable.keySet().stream().filter(rowKey -> acctIdToHistoryIdsMap.get(rowKey.getAccountId()).contains(key.getAccountId()) && Objects.equals(rowKey.getComAssistIdMap(), key.getComAssistIdMap())).findFirst();
                            inheritRow0.ifPresent(row -> targetDetailInfoTable.get(row).merge(sumInfo.get(key), BigDecimal::subtract, BigDecimal::subtract));
                        }
                    }
                }
            }
        }
    }

    public DynamicObjectCollection getDetailEntry() {
        return this.detailEntry;
    }

    public DynamicObjectCollection getTargetEntry() {
        return this.targetEntry;
    }

    public AmountInfo getAmountForNow() {
        return this.amountForNow;
    }

    public AmountInfo getAmountForTotal() {
        return this.amountForTotal;
    }

    public boolean isLastPeriod() {
        return this.isLastPeriod;
    }

    public String getTargetDc() {
        return this.targetDc;
    }

    public String getDestDc() {
        return this.destDc;
    }

    /**
     * Keyed by destination row id; each inner map holds the origin and local amount for each
     * generated account, dimension and assist combination.
     */
    public Map<String, Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>>> getDestDetailInfoTable() {
        return this.destDetailInfoTable;
    }

    public DynamicObjectCollection getDestEntry() {
        return this.destEntry;
    }

    public String getVoucherAbstract() {
        return this.voucherAbstract;
    }

    /**
     * Keyed by account, dimension and assist map; the tuple is origin and local amount.
     */
    public Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>> getTargetDetailInfoTable() {
        return this.targetDetailInfoTable;
    }

    /**
     * Runs only after both tables are built, and logs them only when DebugTrace is enabled.
     */
    private void logIfEnable() {
        if (DebugTrace.enable()) {
            logger.info("target table:{}, dest table:{}", this.targetDetailInfoTable.toString(), this.destDetailInfoTable.toString());
        }
    }

    public Map<String, Long> getBalanceAssistMap() {
        return this.balanceAssistMap;
    }

    public int getComAssistCount() {
        return comAssistCount;
    }

    /**
     * 获取对方行汇率
     */
    private BigDecimal getDestRowRate(DynamicObject destRow) {
        // For custom style the first source row's rate is used for every destination row.
        // Otherwise the rate is local ÷ origin at 10 decimals: for example, 650 ÷ 100 gives
        // 6.5000000000. A zero origin amount instead uses the rate table's direct rate from the
        // destination currency to the base currency at the period end, or the default rate when
        // none is found.
        BigDecimal result;
        // 自定义分摊取来源科目首行的汇率
        if (AmortStyle.CUSTOME.getValue().equals(dataEntity.getString("amortstyle"))) {
            result = getTargetEntry().get(0).getBigDecimal("rate");
        } else {
            /*
             * 对方行原币金额为0时，取汇率表中对方币别到本位币的汇率，查不到则取默认汇率；
             * 否则汇率为本位币金额/原币金额
             */
            result = destRow.getBigDecimal("destamount").compareTo(BigDecimal.ZERO) == 0 ?
                     Optional.ofNullable(RateServiceHelper.getExchangeRate(
                                     destRow.getLong(GLField.id_("destcurrency")), getAccountBookInfo().getBaseCurrencyId(),
                                     getAccountBookInfo().getExrateTableId(), getCurPeriodEndDate()))
                             .orElseGet(RateServiceHelper::getDefaultOne).getDirectRate() :
                     destRow.getBigDecimal("destlocal")
                             .divide(destRow.getBigDecimal("destamount"), 10, RoundingMode.HALF_UP);
        }
        return result;
    }

    public Integer getRatePrecisionByOriginCurrency(Long currencyId) {
        // Asks the rate service once per origin currency for the precision against the book's base
        // currency, table and period end date, then reuses the cached value.
        return exchangeRatePrecisionMap.computeIfAbsent(currencyId, c ->
                RateServiceHelper.getRatePrecision(c, this.getBaseCurrencyId(), getExchangeTableId(), getCurPeriodEndDate()));
    }

    public Map<Long, Set<Long>> getAcctIdToHistoryIdsMap() {
        // Reads the keys of targetDetailInfoTable, so the table must be filled first. Only
        // accounts that appear in it get an entry in the result.
        Set<Long> allTargetAcctIdSet = targetDetailInfoTable.keySet().stream().map(AmortRowKey::getAccountId).collect(Collectors.toSet());
        // 先查询这些科目的masterid
        Map<Long, Long> acctIdToMidMap = new HashMap<>(8);

        // Maps each source account id to its masterid. A top count of -1 places no row limit on
        // the query.
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accountview", "id, masterid", new QFilter[]{new QFilter("id", "in", allTargetAcctIdSet)}, null, -1);
        // Try-with-resources on the existing variable closes the DataSet even if reading fails.
        try (dataSet) {
            while (dataSet.hasNext()) {
                Row accountRow = dataSet.next();
                acctIdToMidMap.put(accountRow.getLong("id"), accountRow.getLong("masterid"));
            }
        }
        // 再用masterid查询截至当前期间结束日期的历史科目
        IAccountQueryFacadeService service = BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
        AccountBookInfo accountBookInfo = this.getAccountBookInfo();
        DynamicObject periodDyn = PeriodUtil.getPeriod(accountBookInfo.getCurPeriodId(), "enddate");
        Map<Long, Set<Long>> acctMidToIdsSet = new HashMap<>(8);
        // Loads every account version sharing these masterids that is valid up to the current
        // period's end date, within the book's org and account table.
        DataSet dataSet1 = service.queryWithHistory("id, masterid",
                Collections.singleton(accountBookInfo.getOrgId()),
                accountBookInfo.getAccountTableId(),
                periodDyn.getDate("enddate"),
                Collections.singletonList(new QFilter("masterid", "in", acctIdToMidMap.values())));
        try (dataSet1) {
            while (dataSet1.hasNext()) {
                Row accountRow = dataSet1.next();
                acctMidToIdsSet.computeIfAbsent(accountRow.getLong("masterid"), k -> new HashSet<>()).add(accountRow.getLong("id"));
            }
        }
        Map<Long, Set<Long>> acctIdToHistoryIdsMap = new HashMap<>(8);
        // 科目Id -> 同一masterid下的所有历史科目Id，查不到时取其masterid
        for (Long targetAcctId : allTargetAcctIdSet) {
            // Example: if account 5 has masterid 3 and masterid 3 has versions {5, 9}, the result
            // maps 5 to {5, 9}. When the masterid has no versions, the set holds just the
            // masterid. When the account was not found, it holds a single null.
            acctIdToHistoryIdsMap.put(targetAcctId, acctMidToIdsSet.getOrDefault(acctIdToMidMap.get(targetAcctId), Collections.singleton(acctIdToMidMap.get(targetAcctId))));
        }
        return acctIdToHistoryIdsMap;
    }
}
