/*
 * Turns ReciprocalRecords into new DynamicObjects of the UnAcccurrent entity, one for each record,
 * in input order. Org, book type, account, amounts, dates, voucher links and status are copied
 * across. Any common-assist values are stored as "_id" reference fields.
 */
package kd.fi.gl.business.dao.recip;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.constant.reciprocal.UnAcccurrent;
import kd.fi.gl.reciprocal.ReciprocalRecord;

public class UnAcccurrentDAO {

	/**
	 * An empty input list gives an empty list and leaves the template unused.
	 */
	public static List<DynamicObject> createUnAcccurrent(List<ReciprocalRecord> newRecords) {
		List<DynamicObject> unRecords= new ArrayList<>(newRecords.size());
		DynamicObject template = BusinessDataServiceHelper.newDynamicObject(UnAcccurrent.ENTITY);

		CloneUtils cloneUtils = new CloneUtils(false, true);

		for (ReciprocalRecord unRecordVO : newRecords) {
			// Each pass clones the blank template.
			// Every list element is therefore a separate instance that starts with the template's
			// values until they are overwritten below.
			DynamicObject unRecord = (DynamicObject) cloneUtils.clone(template);

			// The primary key is set only when the record id is positive. A zero id leaves
			// whatever value the clone carried.
			if (unRecordVO.getId()>0) {
				unRecord.set("id", unRecordVO.getId());
			}
			unRecord.set(UnAcccurrent.id_("org"), unRecordVO.getOrg());
			unRecord.set(UnAcccurrent.id_("booktype"), unRecordVO.getBookType());
			unRecord.set(UnAcccurrent.id_("period"), unRecordVO.getPeriod());
			unRecord.set(UnAcccurrent.id_("accounttable"), unRecordVO.getAccountTable());
			unRecord.set(UnAcccurrent.id_("account"), unRecordVO.getAccount());
			unRecord.set(UnAcccurrent.id_("assgrp"), unRecordVO.getAssgrp());


			unRecord.set(UnAcccurrent.id_("currency"), unRecordVO.getCurrency());
			unRecord.set(UnAcccurrent.id_(UnAcccurrent.LOCALCURRENCY), unRecordVO.getLocalCurrency());

			unRecord.set("masterid", unRecordVO.getMasterId());

			unRecord.set("amountfor", unRecordVO.getAmountFor());
			unRecord.set("amount", unRecordVO.getAmount());

			// The balance columns take the record's leaving amounts, not the amountBalFor or
			// amountBal values read from the source row.
			unRecord.set("amountbalfor", unRecordVO.getLeavingAmountFor());
			unRecord.set("amountbal", unRecordVO.getLeavingAmount());

			unRecord.set(UnAcccurrent.id_("period"), unRecordVO.getPeriod());

			unRecord.set("bizdate", unRecordVO.getBizDate());
			unRecord.set("expiredate", unRecordVO.getExpireDate());
			unRecord.set("biznum", unRecordVO.getBizNum());
			unRecord.set("description", unRecordVO.getDescription());
			unRecord.set("voucherid", unRecordVO.getVoucherId());
			unRecord.set("voucherentry", unRecordVO.getVchEntryId());
			unRecord.set("status", unRecordVO.getStatus());
			unRecord.set("sourcetype", unRecordVO.getSourceType());
			// The record id is also kept in the RECORDID field, and here it is written even when
			// it is zero.
			unRecord.set(UnAcccurrent.RECORDID, unRecordVO.getId());
			unRecord.set("effectivedate", unRecordVO.getEffectiveDate());
			unRecord.set("uneffectivedate", unRecordVO.getUneffectiveDate());
			unRecord.set("entrydc", unRecordVO.getEntryDc());

			unRecord.set("bookeddate", unRecordVO.getBookeddate());

			unRecord.set(UnAcccurrent.FORWRITEOFFDATE, unRecordVO.getForWriteOffDate());
			unRecord.set(UnAcccurrent.LOCALWRITEOFFDATE, unRecordVO.getLocalWriteOffDate());
			//填充辅助核算项
			boolean present = unRecordVO.getRcpComAssist().isPresent();
			if (present) {
				Map<String, Long> comAssistMap = unRecordVO.getRcpComAssist().get();
				for (Map.Entry<String, Long> entry : comAssistMap.entrySet()) {
					unRecord.set(entry.getKey() + "_id",entry.getValue());
				}
			}
			unRecords.add(unRecord);
		}
		return unRecords;
	}
}
