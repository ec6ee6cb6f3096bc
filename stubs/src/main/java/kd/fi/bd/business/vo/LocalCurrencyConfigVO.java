/*
 * Replacement of the base-data module's configuration of an extra local currency of a book (a row
 * of bd_localcurrencyconfig). Local currency number seq keeps its amounts in fields named after the
 * amount kind: balances (gl_balance) in beginlocal<seq>, endlocal<seq>, debitlocal<seq>,
 * creditlocal<seq>, yeardebitlocal<seq>, yearcreditlocal<seq>; balance logs and voucher entries in
 * debitlocal<seq> and creditlocal<seq>, voucher entries its rate in localrate<seq>; each column is
 * "f" + the field name. Its number is the row's key; its currency, rate table and conversion method
 * are those the row of an org's book type keeps.
 */
package kd.fi.bd.business.vo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.consts.MCT;
import kd.fi.bd.enums.ConversionMethod;

public class LocalCurrencyConfigVO {

    private final int seq;
    private final String number;

    public LocalCurrencyConfigVO(int seq, String number) {
        this.seq = seq;
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public long getCurrencyId(long orgId, long bookTypeId) {
        return config(orgId, bookTypeId).getLong("currency");
    }

    public long getExRateTableId(long orgId, long bookTypeId) {
        return config(orgId, bookTypeId).getLong("exratetable");
    }

    public ConversionMethod getConversionMethod(long orgId, long bookTypeId) {
        return ConversionMethod.valueOf(config(orgId, bookTypeId).getString("conversionmethod"));
    }

    private DynamicObject config(long orgId, long bookTypeId) {
        return QueryServiceHelper.queryOne("bd_localcurrencyconfig", "currency, exratetable, conversionmethod",
                new QFilter("org", "=", orgId).and("booktype", "=", bookTypeId).and("seq", "=", seq).toArray());
    }

    public MetaField getBalanceField(MCT type) {
        return field(type);
    }

    public Collection<MetaField> getBalanceFields(MCT... types) {
        List<MetaField> fields = new ArrayList<>(types.length);
        for (MCT type : types) {
            fields.add(getBalanceField(type));
        }
        return fields;
    }

    /** The balance columns, comma-separated, in the order given. */
    public String getSqlBalanceFields(MCT[] types) {
        return getBalanceFields(types).stream().map(MetaField::getDbId).collect(Collectors.joining(","));
    }

    /** A balance-log field: only DEBIT and CREDIT are logged. */
    public MetaField getBalanceLogField(MCT type) {
        return movement(type);
    }

    public Collection<MetaField> getBalanceLogFields(MCT[] types) {
        List<MetaField> fields = new ArrayList<>(types.length);
        for (MCT type : types) {
            fields.add(getBalanceLogField(type));
        }
        return fields;
    }

    /** A voucher-entry field: DEBIT and CREDIT, and the rate (EX_RATE) localrate<seq>. */
    public MetaField getVoucherField(MCT type) {
        if (type == MCT.EX_RATE) {
            return new MetaField(type.getStem() + seq, "f" + type.getStem() + seq);
        }
        return movement(type);
    }

    public Collection<MetaField> getVoucherFields(MCT... types) {
        List<MetaField> fields = new ArrayList<>(types.length);
        for (MCT type : types) {
            fields.add(getVoucherField(type));
        }
        return fields;
    }

    private MetaField movement(MCT type) {
        if (type != MCT.DEBIT && type != MCT.CREDIT) {
            throw new IllegalArgumentException(type + " is kept on balances only");
        }
        return field(type);
    }

    private MetaField field(MCT type) {
        String name = type.getStem() + "local" + seq;
        return new MetaField(name, "f" + name);
    }
}
