/*
 * Builds an aging summary dataset from reciprocal records that are fed in one at a time. Each
 * record's remaining amounts go into per-range columns, chosen by the day count between its expire
 * or business date and the cut-off date. Consecutive records with the same grouping key are then
 * summed into one output row. Only the previous key is kept, so records must arrive with equal
 * keys adjacent, and a key change flushes the running sum to the builder. getAgingResult appends
 * the last pending sum and joins assist group data onto the built dataset.
 */
package kd.fi.gl.business.service.reciprocal.baldeduct.result;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.BigDecimalType;
import kd.fi.bd.business.service.comassist.CommonAssistField;
import kd.fi.gl.business.vo.reciprocal.AccountFlexVO;
import kd.fi.gl.business.vo.reciprocal.AgeRangeVO;
import kd.fi.gl.enums.writeoff.WriteOffField;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalRecord;
import kd.fi.gl.util.CommonAssistUtil;

public class AgingSumarryResult extends AgingResult {

	/**
	 * Positions of every BigDecimal column in rowMeta, filled by the constructors. When records
	 * merge, only these columns are added up; every other column keeps the value from the group's
	 * first record.
	 */
	private final List<Integer>  sumIndexFileds = new ArrayList<>(8);

	private final List<AgeRangeVO> rangeVOs;

	/**
	 * Running sum row for the current group; null or empty means no row is pending.
	 */
	private Object[]  sumAssistData;

	/**
	 * Grouping key of the previous record, compared with the next record's key to find where a
	 * group ends.
	 */
	private Object[]  preRowGroupKey;

	private static final String SUFFIX_LOCAL = "local";


	@Deprecated
	public AgingSumarryResult(Long accountTableId,  List<AgeRangeVO> rangeVOs,
							  List<AccountFlexVO> accountFlexVOS,boolean showByExpireDate, Date expiredate, boolean isSynCurrency){
		super(accountTableId,accountFlexVOS,showByExpireDate,expiredate,isSynCurrency);
		this.rangeVOs = Objects.isNull(rangeVOs) ? new ArrayList<>(0) : rangeVOs;
		initialize();
		// Reads rowMeta, so it must run after initialize().
		for (int i=0;i<rowMeta.getDataTypes().length;i++){
			if(rowMeta.getDataType(i) instanceof BigDecimalType){
				sumIndexFileds.add(i);
			}
		}
	}

	public AgingSumarryResult(Set<Long> orgIds,Long bookTypeId, List<AgeRangeVO> rangeVOs, List<AccountFlexVO> accountFlexVOS,
							  boolean showByExpireDate, Date expiredate, boolean isSynCurrency){
		super(orgIds,bookTypeId,accountFlexVOS,showByExpireDate,expiredate,isSynCurrency);
		this.rangeVOs = Objects.isNull(rangeVOs) ? new ArrayList<>(0) : rangeVOs;
		initialize();

		for (int i=0;i<rowMeta.getDataTypes().length;i++){
			if(rowMeta.getDataType(i) instanceof BigDecimalType){
				sumIndexFileds.add(i);
			}
		}
	}

	@Override
	protected RowMeta buildRowMeta() {

		/**
		 * 核算组织，科目，核算币种，明细金额币种，本币，账龄各行字段，辅助核算字段(自定义)
		 */
		List<Field> writeOffFields = new ArrayList<>(6 + 2 * rangeVOs.size()+6);
		writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ORG));
		writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ACCOUNT));
		writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.CURRENCYID));
		writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.CURRENCYFOR));
		writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.CURRENCYLOCAL));
		writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.ASSGRP));

		for (AgeRangeVO rangeVO : rangeVOs) {
			String name = rangeVO.getName();
			// Each range gets a transaction-amount column named after the range and a local-amount
			// column with the "local" suffix; a range named "A" yields "A" and "Alocal".
			writeOffFields.add(RcpWriteOffUtils.buildField(name,WriteOffField.UDE_EXT.getType()));
			writeOffFields.add(RcpWriteOffUtils.buildField(name+SUFFIX_LOCAL,WriteOffField.UDE_EXT.getType()));
		}

		writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.OVERDUETOTAL));
		writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.OVERDUETOTALLOCAL));
		writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.UNDUETOTAL));
		writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.UNDUETOTALLOCAL));
		writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.BALTOTAL));
		writeOffFields.add(RcpWriteOffUtils.buildField(WriteOffField.LOCALBALTOTAL));

		// Assist columns come last, typed as long, with keys passed through
		// comassistFieldAppendId.
		if(commonAssistGroup!=null){
			for (CommonAssistField rcpCommonAssist : commonAssistGroup.getFields()) {
				writeOffFields.add(RcpWriteOffUtils.buildField(CommonAssistUtil.comassistFieldAppendId(rcpCommonAssist.getKey()), WriteOffField.LONGTYPE_EXT.getType()));
			}
		}
		return new RowMeta(writeOffFields.toArray(new Field[0]));
	}

	@Override
	public void add(ReciprocalRecord unWriteOffVO) {

		assistSum(unWriteOffVO);
	}

	@Override
	public DataSet getAgingResult() {
		// A null record marks the end of input and makes assistSum append the pending group row.
		this.add(null);
		return joinAssgrp(dsBuilder.build());
	}

	private void assistSum(ReciprocalRecord unWriteOffVO){

		if (Objects.isNull(unWriteOffVO)){
			if (Objects.nonNull(sumAssistData)&&sumAssistData.length>0){
				dsBuilder.append(sumAssistData);
			}
			return;
		}

		// The key holds the transaction currency, not the accounting currency column that
		// isSynCurrency can switch.
		Object[] groupKey = comAssgrpKey(unWriteOffVO);

		if(Objects.nonNull(preRowGroupKey)){
			// The key has changed, so the finished group's row is written and the next summary()
			// starts a fresh sum.
			if(!Arrays.equals(preRowGroupKey, groupKey)){
				dsBuilder.append(sumAssistData);
				sumAssistData = null;
			}
		}

		preRowGroupKey = groupKey;

		summary(unWriteOffVO);
	}

	private void summary(ReciprocalRecord unWriteOffVO){

		List<Object> values = new ArrayList<>(30);
		values.add(unWriteOffVO.getOrg());
		values.add(unWriteOffVO.getAccount());
		// With isSynCurrency the accounting currency column carries the local currency instead of
		// the transaction currency.
		if (isSynCurrency) {
			values.add(unWriteOffVO.getLocalCurrency());
		} else {
			values.add(unWriteOffVO.getCurrency());
		}
		values.add(unWriteOffVO.getCurrency());
		values.add(unWriteOffVO.getLocalCurrency());
		Long assgrpId = unWriteOffVO.getAssgrp();
		values.add(assgrpId);
		// Gathered so that joinAssgrp can resolve the assist groups afterwards.
		assgrpIds.add(assgrpId);

		// Both dates are reduced to whole days in the system default zone. The count is positive
		// when the start date lies before the cut-off: 30 days before gives 30, and 10 days after
		// gives -10.
		LocalDate endLocalDate = Instant.ofEpochMilli(expiredate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();

		LocalDate startLocalDate;
		if (showByExpireDate) {
			startLocalDate = Instant.ofEpochMilli(unWriteOffVO.getExpireDate().getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
		}else {
			startLocalDate = Instant.ofEpochMilli(unWriteOffVO.getBizDate().getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
		}
		long daysBetween = ChronoUnit.DAYS.between(startLocalDate, endLocalDate);

		BigDecimal overduetotal = BigDecimal.ZERO;
		BigDecimal overduetotallocal = BigDecimal.ZERO;
		BigDecimal unduetotal = BigDecimal.ZERO;
		BigDecimal unduetotallocal = BigDecimal.ZERO;

		for (AgeRangeVO rangeVO : rangeVOs) {

			// A due range matches when days fall within start..end, or when end is 0, which leaves
			// it open upward. Range 31..60 catches 45, and range 91..0 catches 200.
			if (rangeVO.isDue()){  //到期

				if((daysBetween <= rangeVO.getEnd() && daysBetween >=rangeVO.getStart())||
						(daysBetween >=rangeVO.getStart()&& rangeVO.getEnd()==0)){

					values.add(unWriteOffVO.getLeavingAmountFor());
					values.add(unWriteOffVO.getLeavingAmount());
					overduetotal = overduetotal.add(unWriteOffVO.getLeavingAmountFor());
					overduetotallocal = overduetotallocal.add(unWriteOffVO.getLeavingAmount());
				}else {
					values.add(BigDecimal.ZERO);
					values.add(BigDecimal.ZERO);
				}
			}else {  //未到期
				// Undue bounds are stored with start above end, so a match means end <= days <=
				// start, or end 0 with days <= start. Start -1 and end -30 catches -10.
				if((daysBetween >=rangeVO.getEnd() && daysBetween<=rangeVO.getStart())||
						(daysBetween <=rangeVO.getStart() &&rangeVO.getEnd() ==0)){

					values.add(unWriteOffVO.getLeavingAmountFor());
					values.add(unWriteOffVO.getLeavingAmount());
					unduetotal = unduetotal.add(unWriteOffVO.getLeavingAmountFor());
					unduetotallocal = unduetotallocal.add(unWriteOffVO.getLeavingAmount());
				}else {
					values.add(BigDecimal.ZERO);
					values.add(BigDecimal.ZERO);
				}
			}
		}

        values.add(overduetotal);
		values.add(overduetotallocal);
		values.add(unduetotal);
		values.add(unduetotallocal);
		// The balance totals are overdue plus undue, in both transaction and local amounts.
		values.add(overduetotal.add(unduetotal));
		values.add(overduetotallocal.add(unduetotallocal));

		if(commonAssistGroup!=null){
			Map<String, Long> assistFieldToValueMap = unWriteOffVO.getRcpComAssist().orElseGet(Collections::emptyMap);
			for (CommonAssistField assistField : commonAssistGroup.getFields()) {
				// A missing assist value defaults to 0L, just as in comAssgrpKey, so such records
				// group together.
				values.add(assistFieldToValueMap.getOrDefault(assistField.getKey(),0L));
			}
		}


		// The first record of a group becomes the sum row. Later records add their BigDecimal
		// columns index by index, which relies on values matching the rowMeta order.
		if (Objects.isNull(sumAssistData)||sumAssistData.length ==0){
			sumAssistData = values.toArray();
		}else {
			for (Integer index: sumIndexFileds){
				sumAssistData[index] = ((BigDecimal)sumAssistData[index]).add((BigDecimal)values.get(index));
			}
		}

	}

	private Object[] comAssgrpKey(ReciprocalRecord unWriteOffVO){

		// This size is only a capacity hint for the list.
		int size = acctFlexVOs.size()+3;
		if(commonAssistGroup!=null){
			size = size+ commonAssistGroup.size();
		}
		List<Object> keys = new ArrayList<>(size);
		keys.add(unWriteOffVO.getOrg());
		keys.add(unWriteOffVO.getAccount());
		keys.add(unWriteOffVO.getCurrency());
		keys.add(unWriteOffVO.getAssgrp());

		if(commonAssistGroup!=null){
			Map<String, Long> assistFieldToValueMap = unWriteOffVO.getRcpComAssist().orElseGet(Collections::emptyMap);
			for (CommonAssistField assistField : commonAssistGroup.getFields()) {
				keys.add(assistFieldToValueMap.getOrDefault(assistField.getKey(),0L));
			}
		}
		return keys.toArray();
	}

}
