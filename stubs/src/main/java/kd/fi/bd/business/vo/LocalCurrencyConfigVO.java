/*
 * Replacement of the base-data module's configuration of an extra local currency of a book (a row
 * of bd_localcurrencyconfig). Local currency number seq keeps its amounts in fields named after the
 * amount kind: balances (gl_balance) in beginlocal<seq>, endlocal<seq>, debitlocal<seq>,
 * creditlocal<seq>, yeardebitlocal<seq>, yearcreditlocal<seq>; balance logs and voucher entries in
 * debitlocal<seq> and creditlocal<seq>; each column is "f" + the field name.
 */
package kd.fi.bd.business.vo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.fi.bd.consts.MCT;

public class LocalCurrencyConfigVO {

    private final int seq;

    public LocalCurrencyConfigVO(int seq) {
        this.seq = seq;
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

    /** A voucher-entry field: only DEBIT and CREDIT are kept on entries. */
    public MetaField getVoucherField(MCT type) {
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
