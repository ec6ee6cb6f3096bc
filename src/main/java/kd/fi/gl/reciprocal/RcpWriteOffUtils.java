/*
 * Does the arithmetic and persistence of reciprocal write-off. generateWriteOffLog pairs two
 * records, computes for original and local currency separately the smaller opposite balance,
 * lowers both balances toward zero through reduce, and queues a gl_reciprocal_log object plus the
 * touched records on the context; saveReciprocalLog later persists the queued logs. loadRecords
 * queries gl_acccurrent with RECORD_FIELDS plus common-assist columns and turns each row into a
 * ReciprocalRecord through addRecord. The remaining builders create Algo data sets whose columns
 * follow WriteOffField.
 */
package kd.fi.gl.reciprocal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.enums.writeoff.WriteOffField;
import kd.fi.gl.util.CommonAssistUtil;

/**
 * 往来核销的计算与保存：两条记录互相核销（余额、状态、核销日志），核销日志的保存，
 * 往来记录的加载，以及核销（账龄）结果数据集的构建
 */
public class RcpWriteOffUtils {

    /**
     * Entity of the write-off log objects built here and saved by saveReciprocalLog.
     */
    private static final String LOG_ENTITY = "gl_reciprocal_log";

    /**
     * 加载往来记录（addRecord）读取的字段
     */
    public static final String RECORD_FIELDS = "id, org.id org, booktype.id booktype, accounttable.id accounttable, "
            + "period.id period, account.id account, assgrp.id assgrp, assgrp.value assval, currency.id currency, "
            + "amountfor, amountbalfor, localcurrency, amount, amountbal, biznum, bizdate, voucherid, "
            + "voucherentry vchentryid, sourcetype, status, expiredate, description, masterid, entrydc, bookeddate, "
            + "effectivedate, uneffectivedate";

    private RcpWriteOffUtils() {
    }

    /**
     * A null amount counts as zero, so callers need no separate null check.
     */
    public static boolean isZero(BigDecimal amount) {
        return amount == null || amount.signum() == 0;
    }

    /**
     * 至少有一个为零
     */
    public static boolean isEitherZero(BigDecimal one, BigDecimal other) {
        return isZero(one) || isZero(other);
    }

    /**
     * 同方向：都为正或都为负
     */
    public static boolean isSameDc(BigDecimal one, BigDecimal other) {
        // Zero or null on either side is never the same direction; for example 5 and 3 match,
        // while 5 and -3 or 5 and 0 do not.
        return !isZero(one) && !isZero(other) && one.signum() == other.signum();
    }

    /**
     * 两条记录的余额方向相反（原币或本位币有一个相反）
     */
    static boolean isOpposite(ReciprocalRecord one, ReciprocalRecord other) {
        // The sign product is negative only when one side is positive and the other negative, e.g.
        // 100 and -40 give 1 × -1 = -1; a zero gives 0, so a pair opposite in just one currency
        // still counts. The record setters replace null with zero, so signum never sees null here.
        return one.getAmountBalFor().signum() * other.getAmountBalFor().signum() < 0
                || one.getAmountBal().signum() * other.getAmountBal().signum() < 0;
    }

    /**
     * 两条记录互相核销：原币、本位币各自在方向相反时核销两者余额中较小的（绝对值），两边余额都向零减少，
     * 状态随之更新，核销完的记下核销日期（两者业务日期中较晚的）；生成一条核销日志（买方为余额为正的一方，
     * 核销日期为当前时间），记录放入待回写，核销完的放入待移除
     *
     * @param neg       一方记录
     * @param pos       另一方记录
     * @param context   核销上下文
     * @param onlyEqual 只在两边余额相等（绝对值）时核销
     */
    public static void generateWriteOffLog(ReciprocalRecord neg, ReciprocalRecord pos, ReciprocalContext context,
                                           Boolean onlyEqual) {
        // With onlyEqual set, a pair whose absolute balances differ in either currency is left
        // untouched and no log is made; null counts as not set.
        if (Boolean.TRUE.equals(onlyEqual) && (neg.getAmountBalFor().abs().compareTo(pos.getAmountBalFor().abs()) != 0
                || neg.getAmountBal().abs().compareTo(pos.getAmountBal().abs()) != 0)) {
            return;
        }
        // The two currencies are sized independently; for example original balances -100 and 60
        // give 60, while local balances -700 and 420 give 420.
        BigDecimal amountFor = writeOffAmount(neg.getAmountBalFor(), pos.getAmountBalFor());
        BigDecimal amount = writeOffAmount(neg.getAmountBal(), pos.getAmountBal());
        // Nothing opposite in either currency means nothing to write off, so no balance changes
        // and no log.
        if (isZero(amountFor) && isZero(amount)) {
            return;
        }
        // Decided before reduce changes the balances, since afterwards one side may be zero; the
        // local balance decides only when the original one is zero. In the example above pos holds
        // 60 > 0 and becomes the buyer.
        boolean posIsBuyer = pos.getAmountBalFor().signum() != 0 ? pos.getAmountBalFor().signum() > 0
                : pos.getAmountBal().signum() > 0;
        ReciprocalRecord buyer = posIsBuyer ? pos : neg;
        ReciprocalRecord seller = posIsBuyer ? neg : pos;
        // A null business date on one side yields the other side's date; both null give null.
        Date writeOffDate = later(neg.getBizDate(), pos.getBizDate());
        // Continuing the example, neg drops to -40 and -280 with status "1", and pos drops to 0
        // and 0 with status "2" and both write-off dates set.
        reduce(neg, amountFor, amount, writeOffDate, context);
        reduce(pos, amountFor, amount, writeOffDate, context);

        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(LOG_ENTITY);
        log.set("org", buyer.getOrg());
        log.set("booktype", buyer.getBookType());
        log.set("account", buyer.getAccount());
        log.set("currency", buyer.getCurrency());
        // The larger of the two period ids, with a null id counted as 0.
        log.set("period", Math.max(value(buyer.getPeriod()), value(seller.getPeriod())));
        log.set("buyerentry", buyer.getId());
        log.set("writeoffentry", seller.getId());
        log.set("amountfor", amountFor);
        log.set("amount", amount);
        // The log date is the current time from TimeServiceHelper, unlike the record write-off
        // dates, which come from business dates.
        log.set("writeoffdate", TimeServiceHelper.now());
        log.set("writeoffperson", context.getWriter());
        context.getReciprocalLogs().add(log);
    }

    /**
     * 方向相反时可核销的金额（两者绝对值较小的），否则为零
     */
    private static BigDecimal writeOffAmount(BigDecimal one, BigDecimal other) {
        // A product of zero or more covers the same direction and either side being zero; for
        // example 50 and -80 give 50.
        if (one.signum() * other.signum() >= 0) {
            return BigDecimal.ZERO;
        }
        return one.abs().min(other.abs());
    }

    private static void reduce(ReciprocalRecord record, BigDecimal amountFor, BigDecimal amount, Date writeOffDate,
                               ReciprocalContext context) {
        // Each currency is lowered only when both its balance and its write-off amount are
        // nonzero.
        if (record.getAmountBalFor().signum() != 0 && amountFor.signum() != 0) {
            record.setAmountBalFor(record.getAmountBalFor()
                    .subtract(amountFor.multiply(BigDecimal.valueOf(record.getAmountBalFor().signum()))));
            // The date is recorded at the moment the balance becomes exactly zero.
            if (record.getAmountBalFor().signum() == 0) {
                record.setForWriteOffDate(writeOffDate);
            }
        }
        if (record.getAmountBal().signum() != 0 && amount.signum() != 0) {
            record.setAmountBal(record.getAmountBal()
                    .subtract(amount.multiply(BigDecimal.valueOf(record.getAmountBal().signum()))));
            if (record.getAmountBal().signum() == 0) {
                record.setLocalWriteOffDate(writeOffDate);
            }
        }
        record.refreshStatus();
        // Compared by identity, so a record paired several times in one batch is queued for
        // write-back once.
        if (context.getSuccessRecords().stream().noneMatch(r -> r == record)) {
            context.getSuccessRecords().add(record);
        }
        // Fully written-off records are queued for removal and counted; the caller's flush later
        // removes them from the context.
        if ("2".equals(record.getStatus())) {
            context.getBalZeroRecords().add(record);
            context.getSuccessWriteOffSize().incrementAndGet();
        }
    }

    private static Date later(Date one, Date other) {
        // Picks other when one is null or other is strictly later, so equal dates return one.
        if (one == null || other != null && other.after(one)) {
            return other;
        }
        return one;
    }

    private static long value(Long id) {
        return id == null ? 0L : id;
    }

    /**
     * 保存上下文中生成的核销日志并清空；模拟核销时只清空
     */
    public static void saveReciprocalLog(ReciprocalContext context) {
        // Simulation never saves, and an empty list skips the save call.
        if (!context.IsSimulate() && !context.getReciprocalLogs().isEmpty()) {
            SaveServiceHelper.save(context.getReciprocalLogs().toArray(new DynamicObject[0]));
        }
        // Cleared in every case so a later flush cannot save these logs twice.
        context.getReciprocalLogs().clear();
    }

    /**
     * 按 RECORD_FIELDS（及往来通用核算项）加载往来记录到上下文
     */
    public static void loadRecords(ReciprocalContext context, QFilter[] filters, String orderBys) {
        ReciprocalScheme scheme = context.getScheme();
        // The field list grows by the common-assist columns of the scheme's org and book type,
        // which addRecord reads back by key.
        String fields = CommonAssistUtil.appendRcpComAssistField(false, scheme.getOrg(), scheme.getBookType(),
                RECORD_FIELDS);
        // try-with-resources closes the data set even when building a record throws.
        try (DataSet rows = QueryServiceHelper.queryDataSet(RcpWriteOffUtils.class.getName(), "gl_acccurrent", fields,
                filters, orderBys)) {
            for (Row row : rows) {
                // Rows are added in query order, so orderBys sets the context's iteration order; a
                // repeated id keeps the first row.
                addRecord(context, row);
            }
        }
    }

    /**
     * 由查询行（RECORD_FIELDS 的各列）构建往来记录加入上下文；已加载的不重复加入
     */
    public static void addRecord(ReciprocalContext context, Row row) {
        ReciprocalRecord record = new ReciprocalRecord();
        record.setId(row.getLong("id"));
        record.setMasterId(row.getLong("masterid"));
        record.setOrg(row.getLong("org"));
        record.setBookType(row.getLong("booktype"));
        record.setAccountTable(row.getLong("accounttable"));
        record.setPeriod(row.getLong("period"));
        record.setAccount(row.getLong("account"));
        record.setAssgrp(row.getLong("assgrp"));
        String assgrpVal = row.getString("assval");
        // A null or empty assval leaves the assist value map null.
        if (StringUtils.isNotEmpty(assgrpVal)) {
            record.setAssgrpVals(JSONObject.parseObject(assgrpVal));
        }
        record.setCurrency(row.getLong("currency"));
        record.setLocalCurrency(row.getLong("localcurrency"));
        // The amount setters turn null into zero.
        record.setAmountFor(row.getBigDecimal("amountfor"));
        record.setAmountBalFor(row.getBigDecimal("amountbalfor"));
        record.setAmount(row.getBigDecimal("amount"));
        record.setAmountBal(row.getBigDecimal("amountbal"));
        record.setBizNum(row.getString("biznum"));
        record.setBizDate(row.getDate("bizdate"));
        record.setVoucherId(row.getLong("voucherid"));
        record.setVchEntryId(row.getLong("vchentryid"));
        record.setSourceType(row.getString("sourcetype"));
        record.setStatus(row.getString("status"));
        record.setExpireDate(row.getDate("expiredate"));
        record.setDescription(row.getString("description"));
        record.setEntryDc(row.getString("entrydc"));
        record.setBookeddate(row.getDate("bookeddate"));
        // The false flag makes a missing column give a negative index instead of an error, so rows
        // without the effective-date columns load with those dates left null.
        if (row.getRowMeta().getFieldIndex("effectivedate", false) >= 0) {
            record.setEffectiveDate(row.getDate("effectivedate"));
            record.setUneffectiveDate(row.getDate("uneffectivedate"));
        }
        // Common-assist values are read as long columns named by each assist key; with no table
        // for the org and book type none are set.
        ComAssistTable.get(record.getOrg(), record.getBookType()).ifPresent(table -> {
            for (CommonAssist rcpCommonAssist : table.getRcpCommonAssists()) {
                record.putRcpComAssist(rcpCommonAssist.getKey(), row.getLong(rcpCommonAssist.getKey()));
            }
        });
        context.addRecord(record);
    }

    /**
     * 往来记录明细的全部列
     */
    public static List<WriteOffField> writeoffAllField() {
        // A new mutable list on each call, so callers may append columns.
        return new ArrayList<>(Arrays.asList(WriteOffField.ID, WriteOffField.ORG, WriteOffField.BOOKTYPE,
                WriteOffField.ACCOUNT, WriteOffField.ASSGRP, WriteOffField.ASSGRPVALUE, WriteOffField.CURRENCYID,
                WriteOffField.CURRENCYFOR, WriteOffField.CURRENCYLOCAL, WriteOffField.AMOUNTBAL,
                WriteOffField.AMOUNTBALFOR, WriteOffField.BIZDATE, WriteOffField.EXPIREDATE, WriteOffField.VOUCHERID,
                WriteOffField.DESCRIPTION, WriteOffField.BIZNUM));
    }

    public static DataSetBuilder buildWriteOffDs(List<String> fields, List<DataType> dataTypes) {
        // Names and types pair by position, so both lists must have the same length and order.
        return dataSetBuilder(new RowMeta(fields.toArray(new String[0]), dataTypes.toArray(new DataType[0])));
    }

    /**
     * 没有行的核销明细结果：往来记录明细的全部列，再接组织账簿的往来通用核算项（id）列
     */
    public static DataSet buildEmptyDs(Long org, Long bookType) {
        List<String> fields = new ArrayList<>(24);
        List<DataType> dataTypes = new ArrayList<>(24);
        for (WriteOffField field : writeoffAllField()) {
            fields.add(field.getFiled());
            dataTypes.add(field.getType());
        }
        // Assist columns are appended after the fixed ones in the table's order, each as a long id
        // column.
        ComAssistTable.get(org, bookType).ifPresent(table -> {
            for (CommonAssist rcpCommonAssist : table.getRcpCommonAssists()) {
                fields.add(CommonAssistUtil.comassistFieldAppendId(rcpCommonAssist.getKey()));
                dataTypes.add(WriteOffField.LONGTYPE_EXT.getType());
            }
        });
        // The builder receives no rows, so the result carries the schema only.
        return buildWriteOffDs(fields, dataTypes).build();
    }

    public static DataSetBuilder dataSetBuilder(RowMeta rowMeta) {
        // Each builder comes from an Algo context named after this class.
        return Algo.create(RcpWriteOffUtils.class.getName()).createDataSetBuilder(rowMeta);
    }

    public static Field buildField(WriteOffField field) {
        return buildField(field.getFiled(), field.getType());
    }

    public static Field buildField(String name, DataType dataType) {
        return new Field(name, dataType);
    }
}
