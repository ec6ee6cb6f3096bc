/*
 * Builds one ReciprocalRecord from a query row and an account id supplied by the caller. Columns
 * are copied field by field. After that, one common-assist value is added for each reciprocal
 * assist that is configured for the row's org and book type.
 */
package kd.fi.gl.business.dao.recip;

import java.util.Objects;
import java.util.Optional;

import kd.bos.algo.Row;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.reciprocal.ReciprocalRecord;

public class AcccurrentDAO {


    /**
     * The account is always taken from acctId and never from the row. The row must still carry
     * every column read below.
     */
    public static ReciprocalRecord createAcccurrent(Row row, long acctId) {
        ReciprocalRecord record = new ReciprocalRecord();

        record.setId(row.getLong("id"));
        Long orgId = row.getLong("org");
        record.setOrg(orgId);
        Long bookTypeId = row.getLong("booktype");
        record.setBookType(bookTypeId);
        record.setVoucherId(row.getLong("voucherid"));
        record.setVchEntryId(row.getLong("voucherentry"));
        record.setAccount(acctId);
        record.setAccountTable(row.getLong("accounttable"));
        // 核算维度组合
        record.setAssgrp(row.getLong("assgrp"));

        record.setCurrency(row.getLong("currency"));
        record.setLocalCurrency(row.getLong("localcurrency"));

        record.setBookeddate(row.getDate("bookeddate"));
        record.setBizDate(row.getDate("bizdate"));
        record.setExpireDate(row.getDate("expiredate"));
        record.setDescription(row.getString("description"));
        record.setBizNum(row.getString("biznum"));
        record.setAmountFor(row.getBigDecimal("amountfor"));
        record.setAmountBalFor(row.getBigDecimal("amountbalfor"));
        // The entry direction is trimmed before it is stored, so a null entrydc column fails here
        // with a NullPointerException.
        record.setEntryDc(row.getString("entrydc").trim());
        record.setAmount(row.getBigDecimal("amount"));
        record.setAmountBal(row.getBigDecimal("amountbal"));
        record.setStatus(row.getString("status"));
        record.setMasterId(row.getLong("masterid"));
        record.setPeriod(row.getLong("period"));
        record.setBookeddate(row.getDate("bookeddate"));
        // If the org and book type have no ComAssistTable, the record gets no common-assist
        // entries. Otherwise each assist key is also read from the row as a Long column with the
        // same name.
        Optional<ComAssistTable> comAssistTableOptional = ComAssistTable.get(orgId, bookTypeId);
        ComAssistTable comAssistTable = comAssistTableOptional.orElse(null);
        if (Objects.nonNull(comAssistTable)) {
            for (CommonAssist rcpCommonAssist : comAssistTable.getRcpCommonAssists()) {
                record.putRcpComAssist(rcpCommonAssist.key,row.getLong(rcpCommonAssist.key));
            }
        }

        return record;
    }

}
