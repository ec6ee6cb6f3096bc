/*
 * Describes the columns of a write-off result: each constant gives a column name, its algo
 * DataType and, where a record can supply the value, a getter on ReciprocalRecord. A row can be
 * filled by applying each constant's function to one record, and the result's columns can be
 * declared from name and type. Constants whose function is null have no per-record value.
 * Constants whose name is null only lend their type to columns named elsewhere.
 */
package kd.fi.gl.enums.writeoff;

import java.util.function.Function;

import kd.bos.algo.DataType;
import kd.fi.gl.reciprocal.ReciprocalRecord;

/**
 * 核销（模拟核销、账龄）结果的列：列名、类型，以及记录列取值的方法；
 * 只有类型的常量（*_EXT、ASSGRPITEM）给自定义列用，账龄合计列由账龄结果自己计算
 */
public enum WriteOffField {

    ID("id", DataType.LongType, ReciprocalRecord::getId),
    ORG("org", DataType.LongType, ReciprocalRecord::getOrg),
    BOOKTYPE("booktype", DataType.LongType, ReciprocalRecord::getBookType),
    ACCOUNT("account", DataType.LongType, ReciprocalRecord::getAccount),
    ASSGRP("assgrp", DataType.LongType, ReciprocalRecord::getAssgrp),
    ASSGRPVALUE("assgrpvalue", DataType.StringType, ReciprocalRecord::getAssgrpValStr),
    /**
     * 核算币别：同步本位币时为本位币，否则为记录的币别（由调用方决定）
     */
    CURRENCYID("currencyid", DataType.LongType, ReciprocalRecord::getCurrency),
    /**
     * Reads the same getter as CURRENCYID, so both columns take the same value from a given
     * record.
     */
    CURRENCYFOR("currencyfor", DataType.LongType, ReciprocalRecord::getCurrency),
    CURRENCYLOCAL("currencylocal", DataType.LongType, ReciprocalRecord::getLocalCurrency),
    AMOUNTBAL("amountbal", DataType.BigDecimalType, ReciprocalRecord::getLeavingAmount),
    AMOUNTBALFOR("amountbalfor", DataType.BigDecimalType, ReciprocalRecord::getLeavingAmountFor),
    BIZDATE("bizdate", DataType.DateType, ReciprocalRecord::getBizDate),
    EXPIREDATE("expiredate", DataType.DateType, ReciprocalRecord::getExpireDate),
    VOUCHERID("voucherid", DataType.LongType, ReciprocalRecord::getVoucherId),
    DESCRIPTION("description", DataType.StringType, ReciprocalRecord::getDescription),
    BIZNUM("biznum", DataType.StringType, ReciprocalRecord::getBizNum),
    FORWRITEOFFDATE("forwriteoffdate", DataType.DateType, ReciprocalRecord::getForWriteOffDate),
    LOCALWRITEOFFDATE("localwriteoffdate", DataType.DateType, ReciprocalRecord::getLocalWriteOffDate),
    BOOKEDDATE("bookeddate", DataType.DateType, ReciprocalRecord::getBookeddate),
    /**
     * These totals have no getter, so getFunction returns null for them; code that applies
     * functions across all constants must skip the nulls.
     */
    OVERDUETOTAL("overduetotal", DataType.BigDecimalType, null),
    OVERDUETOTALLOCAL("overduetotallocal", DataType.BigDecimalType, null),
    UNDUETOTAL("unduetotal", DataType.BigDecimalType, null),
    UNDUETOTALLOCAL("unduetotallocal", DataType.BigDecimalType, null),
    BALTOTAL("baltotal", DataType.BigDecimalType, null),
    LOCALBALTOTAL("localbaltotal", DataType.BigDecimalType, null),
    /**
     * 辅助核算项目值列的类型
     */
    ASSGRPITEM(null, DataType.LongType, null),
    /**
     * Neither a name nor a getter: only getType is meaningful here, and the name getter returns
     * null.
     */
    LONGTYPE_EXT(null, DataType.LongType, null),
    BIGDECIMALTYPE_EXT(null, DataType.BigDecimalType, null),
    /**
     * 自定义（账龄区间）金额列的类型
     */
    UDE_EXT(null, DataType.BigDecimalType, null);

    private final String filed;
    private final DataType type;
    /**
     * Null for every total and type-only constant; apply it only after a null check.
     */
    private final Function<ReciprocalRecord, Object> function;

    WriteOffField(String filed, DataType type, Function<ReciprocalRecord, Object> function) {
        this.filed = filed;
        this.type = type;
        this.function = function;
    }

    public String getFiled() {
        return filed;
    }

    public DataType getType() {
        return type;
    }

    public Function<ReciprocalRecord, Object> getFunction() {
        return function;
    }
}
