/*
 * Generates the pair of voucher entries for a balance carry-over. The entry moving the balance out
 * is booked on the account as of the carried period, and the entry moving it in is booked on the
 * account as of the search period. build reads the context from the parameter map and prepares the
 * amount, accounts, main rate calculator, precision and per-currency converters. generateEntry
 * then creates both entries from one shared AmountInfo, which each step mutates in turn. Because
 * of that, build must run first and the out entry must come before the in entry.
 */
package kd.fi.gl.voucher.carryover.genentry;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.enums.ConversionMethod;
import kd.fi.bd.rate.DirectRateCalculator;
import kd.fi.bd.rate.IRateCalculator;
import kd.fi.bd.rate.RateServiceHelper;
import kd.fi.bd.rate.RateType;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.autotrans.FinalProcessAssgrp;
import kd.fi.gl.balancecarryover.AssistDifferentMsgContext;
import kd.fi.gl.balancecarryover.BalanceCarryOverContext;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.common.VoucherEntryInfo;
import kd.fi.gl.common.VoucherInfo;
import kd.fi.gl.finalprocess.info.AmountInfo;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.voucher.carryover.utils.BalanceCarryOverUtils;
import kd.fi.gl.voucher.carryover.utils.CarryOverCacheManager;

/**
 * 结转分录生成器
 */
public class CarryOverEntryGeneratorImpl implements IEntryGenerator {

	/**
	 * A single instance is shared by both entry steps. The in step inherits the account, sign and
	 * direction that the out step leaves on it.
	 */
	protected AmountInfo amountInfo;
	protected BalanceCarryOverContext carryOverContext;
	protected DynamicObject transInAccountDyn;
	protected DynamicObject transOutAccountDyn;
	protected IRateCalculator rateCalculator;
	private int ratePrecision;//综合本位币的 RatePrecis。
	/**
	 * 多币别的原币币别分录，<币别number, 换算方式>
	 */
	protected Map<String, ConversionMethod> mulCurConversionMethodMap;
	/**
	 * 多币别的原币币别分录，<币别number,Tuple<汇率计算器, 精度>>
	 */
	protected Map<String, Tuple<IRateCalculator,Integer>> mulCurRateCalculatorMap;

	/**
	 * The in step negates the amount again, so it depends on the out step having run just before
	 * it.
	 */
	@Override
	public void generateEntry(VoucherInfo voucherInfo) {
		generateTransOutEntry(voucherInfo); // 生成转出的凭证分录
		generateTransInEntry(voucherInfo); // 生成转入的凭证分录
	}

	@Override
	public IEntryGenerator build(Map<String, Object> paramMap) {
		// The map must hold a BalanceCarryOverContext under this key. Every later init step reads
		// from this field.
		this.carryOverContext = (BalanceCarryOverContext) paramMap.get("carryOverContext"); // 结转上下文
		this.amountInfo = CarryOverCacheManager.getAmountInfo(this.carryOverContext.getBalanceId()); // 期初余额信息
		// Must come before initRatePrecision, which picks the currency order by testing whether
		// this calculator is a DirectRateCalculator.
		this.rateCalculator = getRateCalculator(); // 汇率计算器
		initAccounts();
		initRatePrecision();
		initMulCurRateCalculator();
		return this;
	}

	/**
	 * 初始化会计科目
	 */
	protected void initAccounts() {
		long org           = this.carryOverContext.getOrgId();                        // 组织id
		long accMasterId   = this.carryOverContext.getAccountMasterId();              // 科目id
		long startPeriod   = this.carryOverContext.getPeriodId();                     // 被结转期间（起始期间）id
		long searchPeriodId = this.carryOverContext.getSearchPeriodId();// 年结期间id

		// Both lookups use the same account master but different periods. The in entry uses the
		// account as of the search period, and the out entry uses it as of the carried period.
		this.transInAccountDyn  = CarryOverCacheManager.getAccount(org, accMasterId, searchPeriodId); // 结下期初数
		this.transOutAccountDyn = CarryOverCacheManager.getAccount(org, accMasterId, startPeriod); // 结转期间
	}

	private void initRatePrecision() {
		long exrateTableId = AccSysUtil.getBookFromAccSys(carryOverContext.getOrgId(), carryOverContext.getBookTypeId()).getExrateTableId();

		// With a direct calculator, precision is looked up from the original currency to the local
		// currency. Otherwise the pair is swapped, local to original.
		long originalCurrencyId = (this.rateCalculator instanceof DirectRateCalculator) ?
				this.carryOverContext.getCurrencyId() : this.carryOverContext.getLocalCurrencyId();
		long targetCurrencyId = (this.rateCalculator instanceof DirectRateCalculator) ?
				this.carryOverContext.getLocalCurrencyId() : this.carryOverContext.getCurrencyId();
		this.ratePrecision = RateServiceHelper.getRatePrecision(originalCurrencyId, targetCurrencyId, exrateTableId,
				BalanceCarryOverUtils.getEndDate(carryOverContext.getSearchPeriodId()));
	}

	/**
	 * 生成转出的分录
	 * @param voucherInfo 凭证信息
	 */
	protected void generateTransOutEntry(VoucherInfo voucherInfo) {
		VoucherEntryInfo newEntry = voucherInfo.createNewEntry();
		newEntry.setDesc(voucherInfo.getDesc());
		this.amountInfo.setAccountId(this.transOutAccountDyn.getLong("id"));
		fillExpireDate(newEntry, transOutAccountDyn);
		/*
		金额取反，原币金额为正时切换借贷方向
		 */
		this.amountInfo.negate();
		// Example: a stored original amount of 100 becomes -100 and keeps its direction. A stored
		// -50 becomes 50, so the direction switch runs.
		if (this.amountInfo.getOriAmount().compareTo(BigDecimal.ZERO) > 0) {
			this.amountInfo.switchDcAndNegate();
		}

		newEntry.loadAmountInfo(this.amountInfo, this.rateCalculator,
				this.ratePrecision, this.mulCurRateCalculatorMap, this.mulCurConversionMethodMap); // 加载转出的金额
	}

	/**
	 * 生成转入的分录
	 * @param voucherInfo VoucherInfo
	 */
	private void generateTransInEntry(VoucherInfo voucherInfo) {
		VoucherEntryInfo newEntry = voucherInfo.createNewEntry();
		newEntry.setDesc(voucherInfo.getDesc());
		this.amountInfo.setAccountId(this.transInAccountDyn.getLong("id"));

		fillExpireDate(newEntry, transInAccountDyn);

		// The assist group is swapped before the second negation, so the in entry gets the
		// adjusted assist values.
		this.amountInfo.setAssgrpId(generateTransInAssgrp());

		// 金额取反
		this.amountInfo.negate();
		newEntry.loadAmountInfo(this.amountInfo, this.rateCalculator, this.ratePrecision, mulCurRateCalculatorMap,
				mulCurConversionMethodMap); // 加载转入的金额
	}

	/**
	 * 到期日填充
	 * @param newEntry 分录信息
	 * @param accountDyn 科目动态对象
	 */
	private void fillExpireDate(VoucherEntryInfo newEntry, DynamicObject accountDyn) {
		// Only accounts that pass isAccheckAcct get an expire date. It is always the end date of
		// the search period, not the carried period.
		if(GLUtil.isAccheckAcct(accountDyn)) {
			newEntry.setExpireDate(BalanceCarryOverUtils.getEndDate(this.carryOverContext.getSearchPeriodId()));
		}
	}

	/**
	 * 生成会计的目标辅助核算项
	 * @return Long
	 */
	private Long generateTransInAssgrp() {
		Long oldAssgrpId = this.amountInfo.getAssgrpId();
		AssistDifferentMsgContext differentFlexs = this.carryOverContext.getAssistDifferentMsg();

		// An ID of 0 means there are no assist values, so building starts from an empty object.
		JSONObject jsonObject = oldAssgrpId == 0 ? new JSONObject()
				: JSONObject.parseObject(CarryOverCacheManager.getAssvals(oldAssgrpId));

		/* 必录核算项、树形结构末级核算项数据，结转表中没有明细数据，需要用默认数据填充，并放入到汇总数据中 */
		Stream.of(differentFlexs.getAddMustInputAssists(), differentFlexs.getTreeBaseAddLeaf())
				.flatMap(Set::stream)
				.forEach(flex -> jsonObject.put(flex, CarryOverCacheManager.getDefaultVal(flex)));

		//删除 结转汇总再结转明细中有，会计期初中没有的辅助核算项
		differentFlexs.getDeleteAssists().forEach(jsonObject::remove);

		Set<Long> hgs = FinalProcessAssgrp.create(jsonObject.toJSONString()).getHgIds();
		// If there are no group IDs, 0 is returned. If there are several, the first one in the
		// set's iteration order is used.
		return hgs.isEmpty() ? 0L : hgs.toArray(new Long[0])[0];
	}

	@Override
	public IRateCalculator getRateCalculator() {
		// The rate type is resolved from the original currency to the local currency, as of the
		// search period's end date.
		RateType rateType = RateServiceHelper.getRateType(
				this.carryOverContext.getCurrencyId(),
				this.carryOverContext.getLocalCurrencyId(), 
				BalanceCarryOverUtils.getEndDate(this.carryOverContext.getSearchPeriodId())
		); // 获取汇率类型
		return rateType.getRateCalculator();
	}

	private void initMulCurRateCalculator() {
		// Both maps are rebuilt on every build and keyed by currency number, so a repeated number
		// keeps its last config.
		mulCurConversionMethodMap = new HashMap<>(8);
		mulCurRateCalculatorMap = new HashMap<>(8);
		long orgId = this.carryOverContext.getOrgId();
		long bookTypeId = this.carryOverContext.getBookTypeId();
		long oriCurrencyId = this.carryOverContext.getCurrencyId();
		long localCurrencyId = this.carryOverContext.getLocalCurrencyId();
		Collection<LocalCurrencyConfigVO> localCurrencyConfigVOs
				= LocalCurrencyConfigService.queryEnableCurrencies(orgId, bookTypeId);
		for (LocalCurrencyConfigVO localCurrencyConfigVO : localCurrencyConfigVOs) {
			long exRateTableId = localCurrencyConfigVO.getExRateTableId(orgId, bookTypeId);
			ConversionMethod conversionMethod = localCurrencyConfigVO.getConversionMethod(orgId, bookTypeId);
			mulCurConversionMethodMap.put(localCurrencyConfigVO.getNumber(), conversionMethod);
			// ORIGINAL converts from the entry's original currency. Every other method converts
			// from the local currency.
			if (ConversionMethod.ORIGINAL == conversionMethod) {
				RateType rateType = RateServiceHelper.getRateType(
						oriCurrencyId, localCurrencyConfigVO.getCurrencyId(orgId, bookTypeId),
						BalanceCarryOverUtils.getEndDate(carryOverContext.getSearchPeriodId()));
				mulCurRateCalculatorMap.put(localCurrencyConfigVO.getNumber(),
						new Tuple<>(rateType.getRateCalculator(),
								getRatePrecision(exRateTableId, rateType, oriCurrencyId,
										localCurrencyConfigVO.getCurrencyId(orgId, bookTypeId))));
			} else {
				RateType rateType = RateServiceHelper.getRateType(
						localCurrencyId,
						localCurrencyConfigVO.getCurrencyId(orgId, bookTypeId),
						BalanceCarryOverUtils.getEndDate(carryOverContext.getSearchPeriodId()));
				mulCurRateCalculatorMap.put(localCurrencyConfigVO.getNumber(),
						new Tuple<>(rateType.getRateCalculator(),
								getRatePrecision(exRateTableId, rateType, localCurrencyId,
										localCurrencyConfigVO.getCurrencyId(orgId, bookTypeId))));
			}
		}
	}

	/**
	 * This mirrors initRatePrecision but compares against RateType.DIRECT_RATE. A direct rate
	 * keeps the source-to-target order, and any other type swaps it.
	 */
	private int getRatePrecision(long exRateTableId, RateType rateType, long oriCurrencyId, long targetCurrencyId){
		if (RateType.DIRECT_RATE == rateType) {
			return RateServiceHelper.getRatePrecision(
					oriCurrencyId, targetCurrencyId, exRateTableId,
					BalanceCarryOverUtils.getEndDate(carryOverContext.getSearchPeriodId()));
		} else {
			return RateServiceHelper.getRatePrecision(
					targetCurrencyId, oriCurrencyId, exRateTableId,
					BalanceCarryOverUtils.getEndDate(carryOverContext.getSearchPeriodId()));
		}
	}
}
