/*
 * How report rows are shown by account direction: the org and account table whose account
 * directions apply, the field holding the account (a property name, or the column index for array
 * rows), the amount kinds (suffixes such as "local", "for"), the debit/credit field pairs to net,
 * the balance/direction field pairs to flip, whether debit and credit share one balance column,
 * and the quantity fields that follow a flipped balance.
 */
package kd.fi.gl.report;

import java.util.List;

import kd.bos.dataentity.Tuple;

/**
 * 按科目方向显示参数
 */
public class ShowByAccountDCParam {

    private final Long org;
    private final Long accountTable;
    private final String accountField;
    private final List<String> amountTypes;
    private final List<Tuple<String, String>> debitAndCreditFields;
    private final List<Tuple<String, String>> balAndDCFields;
    private final boolean mergeDebitAndCreditCol;
    private final List<String> qtyField;

    public ShowByAccountDCParam(Long org, Long accountTable, String accountField, List<String> amountTypes,
            List<Tuple<String, String>> debitAndCreditFields, List<Tuple<String, String>> balAndDCFields,
            boolean mergeDebitAndCreditCol, List<String> qtyField) {
        this.org = org;
        this.accountTable = accountTable;
        this.accountField = accountField;
        this.amountTypes = amountTypes;
        this.debitAndCreditFields = debitAndCreditFields;
        this.balAndDCFields = balAndDCFields;
        this.mergeDebitAndCreditCol = mergeDebitAndCreditCol;
        this.qtyField = qtyField;
    }

    public Long getOrg() {
        return org;
    }

    public Long getAccountTable() {
        return accountTable;
    }

    public String getAccountField() {
        return accountField;
    }

    public List<String> getAmountTypes() {
        return amountTypes;
    }

    public List<Tuple<String, String>> getDebitAndCreditFields() {
        return debitAndCreditFields;
    }

    public List<Tuple<String, String>> getBalAndDCFields() {
        return balAndDCFields;
    }

    public boolean isMergeDebitAndCreditCol() {
        return mergeDebitAndCreditCol;
    }

    public List<String> getQtyField() {
        return qtyField;
    }
}
