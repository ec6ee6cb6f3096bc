/*
 * Both entry points feed one simulation and differ only in the AgingResult they fill: records are
 * loaded and sorted, those outside the assist-flex value ranges are dropped, and the rest are
 * grouped by base key. Each group's original-currency and local amounts are deducted separately.
 * Records left with a non-zero amount in either are added to the result, whose aging data set is
 * returned.
 */
package kd.fi.gl.business.service.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.business.service.reciprocal.baldeduct.FiFoSimulateParam;
import kd.fi.gl.business.service.reciprocal.baldeduct.result.AgingDetailResult;
import kd.fi.gl.business.service.reciprocal.baldeduct.result.AgingResult;
import kd.fi.gl.business.service.reciprocal.baldeduct.result.AgingSumarryResult;
import kd.fi.gl.business.vo.reciprocal.AccountFlexVO;
import kd.fi.gl.business.vo.reciprocal.AgeRangeVO;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalContext;
import kd.fi.gl.reciprocal.ReciprocalRecord;
import kd.fi.gl.reciprocal.ReciprocalScheme;
import kd.fi.gl.util.DateUtil;

/**
 * 余额倒推（先进先出）的模拟：一个组织一个科目的往来记录，在每个核算维度（辅助核算、币别、往来通用核算项）下，
 * 记账日期为止的余额（原金额之和，原币、本位币各自）看作由余额方向上最近的记录构成——先发生的先被冲掉，
 * 从最近的记录往前，每条取其金额与未分完余额中较小的。不保存
 */
public class FiFoSimulateServiceHelper {

    private FiFoSimulateServiceHelper() {
    }

    /**
     * 剩余金额按账龄区间汇总，每个核算维度一行
     */
    public static DataSet executeSimulateSumResult(FiFoSimulateParam param, List<AccountFlexVO> accountFlexVOs,
                                                   List<AgeRangeVO> ageRangeVOs) {
        AgingSumarryResult result = new AgingSumarryResult(Collections.singleton(param.getOrgId()),
                param.getBookTypeId(), ageRangeVOs, accountFlexVOs, param.isShowByExpireDate(), param.getExpiredate(),
                param.isSynCurrency());
        return simulate(param, accountFlexVOs, result);
    }

    /**
     * 剩余金额的明细，每条有剩余的记录一行
     */
    public static DataSet executeSimulateDetailResult(FiFoSimulateParam param, List<AccountFlexVO> accountFlexVOs) {
        AgingDetailResult result = new AgingDetailResult(Collections.singleton(param.getOrgId()),
                param.getBookTypeId(), accountFlexVOs, param.isShowByExpireDate(), param.getExpiredate(),
                param.isSynCurrency(), param.getScene());
        return simulate(param, accountFlexVOs, result);
    }

    private static DataSet simulate(FiFoSimulateParam param, List<AccountFlexVO> accountFlexVOs, AgingResult result) {
        // Insertion order keeps groups, and thus result rows, in the base-key order loadRecords
        // sorted them into.
        Map<String, List<ReciprocalRecord>> groups = new LinkedHashMap<>(16);
        for (ReciprocalRecord record : loadRecords(param)) {
            // Dropped records are left out of the group sum as well, not only out of the output.
            if (accepted(record, accountFlexVOs)) {
                groups.computeIfAbsent(record.getBaseKey(), k -> new ArrayList<>(16)).add(record);
            }
        }
        for (List<ReciprocalRecord> group : groups.values()) {
            // Foreign and local amounts are deducted on their own, so a record may keep a
            // remainder in one and none in the other; the filter below keeps it if either is
            // non-zero.
            deduct(group, ReciprocalRecord::getAmountFor, ReciprocalRecord::setAmountBalFor);
            deduct(group, ReciprocalRecord::getAmount, ReciprocalRecord::setAmountBal);
            group.stream().filter(r -> r.getAmountBalFor().signum() != 0 || r.getAmountBal().signum() != 0)
                    .forEach(result::add);
        }
        return result.getAgingResult();
    }

    /**
     * 组内余额分给余额方向上最近的记录（组按业务日期、id 升序），其余记录剩余为零
     */
    private static void deduct(List<ReciprocalRecord> group, Function<ReciprocalRecord, BigDecimal> amountOf,
                               BiConsumer<ReciprocalRecord, BigDecimal> setLeaving) {
        // Example: amounts 100, -30, 50 in date order sum to 120 with sign +1; walking back, 50
        // keeps 50 (70 left), -30 has the opposite sign and keeps 0, and 100 keeps min(100, 70) =
        // 70, so the remainders are 70, 0, 50.
        BigDecimal remaining = group.stream().map(amountOf).reduce(BigDecimal.ZERO, BigDecimal::add);
        int sign = remaining.signum();
        remaining = remaining.abs();
        // Walks from the end because the group is sorted ascending, making the last record the
        // most recent.
        for (int i = group.size() - 1; i >= 0; i--) {
            ReciprocalRecord record = group.get(i);
            BigDecimal amount = amountOf.apply(record);
            BigDecimal leaving = BigDecimal.ZERO;
            if (sign != 0 && amount.signum() == sign) {
                leaving = amount.abs().min(remaining);
                remaining = remaining.subtract(leaving);
            }
            // Multiplying by the sign gives remainders the balance's direction; a zero sum makes
            // sign 0, so every record keeps zero.
            setLeaving.accept(record, leaving.multiply(BigDecimal.valueOf(sign)));
        }
    }

    /**
     * 辅助核算各维度的值都在取值范围内
     */
    private static boolean accepted(ReciprocalRecord record, List<AccountFlexVO> accountFlexVOs) {
        for (AccountFlexVO flexVO : accountFlexVOs) {
            // An empty flex list accepts every record; a missing assist map hands null to accept.
            Object value = record.getAssgrpVals() == null ? null : record.getAssgrpVals().get(flexVO.getFlexField());
            if (!flexVO.accept(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 组织科目下记账日期为止当时有效的往来记录，按核算维度、业务日期、id 排序
     */
    private static List<ReciprocalRecord> loadRecords(FiFoSimulateParam param) {
        ReciprocalScheme scheme = new ReciprocalScheme();
        scheme.setOrg(param.getOrgId());
        scheme.setBookType(param.getBookTypeId());
        ReciprocalContext context = new ReciprocalContext(scheme, true);
        List<QFilter> filters = new ArrayList<>(8);
        filters.add(param.buildCommonQFilter());
        filters.add(new QFilter("bookeddate", "<=", param.getBookedDate()));
        // A zero end period id adds no period bound.
        if (param.getQueryEndPeriodId() != 0) {
            filters.add(new QFilter("period", "<=", param.getQueryEndPeriodId()));
        }
        // Validity is checked against the start of the booked day, keeping records effective on
        // that day.
        Date day = DateUtil.makeDateOnDayStrart(param.getBookedDate());
        filters.add(new QFilter("effectivedate", "<=", day));
        filters.add(new QFilter("uneffectivedate", ">=", day));
        // An empty currency list adds no currency filter, and null or empty common-assist value
        // sets are skipped likewise.
        if (!param.getCurrencyIds().isEmpty()) {
            filters.add(new QFilter("currency", "in", param.getCurrencyIds()));
        }
        if (param.getComAssistFilterMap() != null) {
            param.getComAssistFilterMap().forEach((key, values) -> {
                if (values != null && !values.isEmpty()) {
                    filters.add(new QFilter(key, "in", values));
                }
            });
        }
        RcpWriteOffUtils.loadRecords(context, filters.toArray(new QFilter[0]), null);
        List<ReciprocalRecord> records = context.getRecords("-1");
        // deduct relies on this order within a group; a null business date sorts first and so
        // counts as the oldest record.
        records.sort(Comparator.comparing(ReciprocalRecord::getBaseKey)
                .thenComparing(ReciprocalRecord::getBizDate, Comparator.nullsFirst(Comparator.naturalOrder()))
                .thenComparing(ReciprocalRecord::getId));
        return records;
    }
}
