/*
 * Turns one voucher-entry dataset row into a detail SubsidiaryRow for the subsidiary ledger
 * export. The Context overload takes the ReportQueryParam stored in the context and delegates to
 * the parameter overload. That overload reads lookup maps from the custom parameters: voucher
 * types, local currencies, the two account maps, periods and flex field names. It copies and
 * derives the amounts, dates and account data, then builds two underscore-joined keys: a group key
 * from org, flex values, account number and an optional currency, and a voucher key from period,
 * booked date, type number, voucher number and sequence. The account maps are shared across rows
 * and are handed to SubsiDiaryHelper when a lookup misses.
 */
package kd.fi.gl.report.export.convert;

import com.google.common.base.Joiner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.Row;
import kd.bos.algo.dataset.PersistedArrayRow;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.bd.model.Context;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.interfaces.service.voucher.IVoucherBizDateService;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.export.constant.ContextKey;
import kd.fi.gl.report.subsidiary.SubsidiaryAccount;
import kd.fi.gl.report.subsidiary.SubsidiaryPeriod;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;
import kd.fi.gl.util.SubsiDiaryHelper;

public class AuxVoucherConverter implements IDatasetRowTypeConverter<SubsidiaryRow> {

    /**
     * This service is consulted on every row to decide whether the entry-level business date
     * replaces the voucher-level one.
     */
    private IVoucherBizDateService voucherBizDateService = GLServiceFactory.getService(IVoucherBizDateService.class);

    @Override
    public SubsidiaryRow convertTo(Context context, Row row) {

        // The row is cast to PersistedArrayRow. An empty value array yields a blank SubsidiaryRow
        // with no row type or keys set.
        if (((PersistedArrayRow) row).values().length == 0){
            return new SubsidiaryRow();
        }

        return convertTo((ReportQueryParam) context.query(ContextKey.REPORT_QUERY_PARAM), row);
    }

    @Override
    public SubsidiaryRow convertTo(ReportQueryParam param, Row row) {

        // Every custom-parameter entry read below is used without a null check, so a missing entry
        // fails on its first use.
        Tuple<Map<Long,String>,Map<Long,String>> vouchertypeMap = (Tuple<Map<Long,String>,Map<Long,String>>)param.getCustomParam().get(ContextKey.VOUCHERTYPE_MAP);
        Map<Long,Long> orgCurLocalMap = (Map<Long,Long>)param.getCustomParam().get(ContextKey.ORG_CURLOCAL_MAP);

        //科目
        Map<Long, SubsidiaryAccount> acctID2MIDMap = (Map<Long, SubsidiaryAccount>) param.getCustomParam().get("acctID2MIDMap");
        Map<Long, SubsidiaryAccount> acctMID2IDMap = (Map<Long, SubsidiaryAccount>) param.getCustomParam().get("acctMID2IDMap");

        QueryParamRpt qpRpt = (QueryParamRpt)param.getCustomParam().get("queryParamRpt");
        Map<Long,SubsidiaryPeriod> periodMap = (Map<Long,SubsidiaryPeriod>)param.getCustomParam().get("periodMap");

        List<String> flexFieldNames = (List<String>)param.getCustomParam().get("flexFieldNames");

        //汇总字段集合
        List<Object> groupKeys = new ArrayList<Object>(16);

        SubsidiaryRow subsidiaryRow = new SubsidiaryRow();
        // Every row built by this converter gets row type "2".
        subsidiaryRow.setRowtype("2");

        //凭证ID
        subsidiaryRow.setVoucherId(row.getLong("voucherid"));

        //凭证号
        String voucherNo = row.getString("billno");
        subsidiaryRow.setVoucherNo(voucherNo);

        Long voucherTypeId = row.getLong("vouchertype");
        // The display number is the type prefix followed by the bill number, so prefix "A" and
        // bill number "0005" give "A0005". An unknown type id makes the prefix the text "null"
        // through string concatenation.
        String voucherNumber = vouchertypeMap.item1.get(voucherTypeId)+voucherNo;
        subsidiaryRow.setVoucherNum(voucherNumber);

        subsidiaryRow.setVtNum(vouchertypeMap.item2.get(voucherTypeId));

        subsidiaryRow.setSeq(row.getInteger("accountseq"));

        Date bizDate;
        // The entry-level date is used only when the service enables it and the row actually has a
        // non-null ebizdate. Otherwise the voucher's bizdate is used.
        if(voucherBizDateService.isEntryBizDateEnabled() && row.getDate("ebizdate")!=null){
            bizDate = row.getDate("ebizdate");
        }else{
            bizDate = row.getDate("bizdate");
        }
        subsidiaryRow.setBizDate(bizDate);

        //入账日期数据库导出是date类型,需要转换为yyyy-mm-dd
        Date bookDate = row.getDate("bookeddate");
        subsidiaryRow.setBookedDate(bookDate);

        // A new formatter is built on each call. bookeddate must be non-null, because formatting a
        // null Date fails.
        DateFormat dFormat=new SimpleDateFormat("yyyy-MM-dd");
        subsidiaryRow.setBookedDateStr(dFormat.format(bookDate));

        //核算组织
        Long orgId = row.getLong("org");
        subsidiaryRow.setOrgId(orgId);

        // Group key elements are added in a fixed order: org, each flex value in flexFieldNames
        // order, account number, then currency when currency is queried.
        groupKeys.add(orgId);

        //核算维度
        Tuple<String,Object>[] flexTuple = new Tuple[flexFieldNames.size()];

        // Each flex field name is paired with its row value. The same value is appended to the
        // group key, where a null later renders as "_".
        for(int i=0;i<flexFieldNames.size();i++){
            flexTuple[i] = Tuple.create(flexFieldNames.get(i),row.get(flexFieldNames.get(i)));
            groupKeys.add(row.get(flexFieldNames.get(i)));
        }

        subsidiaryRow.setFlexTuple(flexTuple);

        //分录ID
        subsidiaryRow.setVoucherEntryId(row.getLong("fentryid"));

        //摘要
        subsidiaryRow.setVoucherDesc(row.getString("desc"));

        //科目id
        Long accountId = row.getLong("account");

        //判断增加的科目是否在Map中
        SubsidiaryAccount lastAccount = acctID2MIDMap.get(accountId);
        // On a miss the helper receives acctID2MIDMap. The next statement dereferences the entry
        // for this id without a check, so the helper must leave one there.
        if (Objects.isNull(lastAccount)){
            //更新/添加最新的account
            SubsiDiaryHelper.queryLastVersionAccount(param,row,acctID2MIDMap,qpRpt);
        }

        //取最新版本的科目记录
        Long masterid = acctID2MIDMap.get(accountId).getMasterid();
        SubsidiaryAccount account = acctMID2IDMap.get(masterid);

        subsidiaryRow.setAccountId(account.getId());
        groupKeys.add(account.getNumber());

        subsidiaryRow.setAccountMasterId(account.getMasterid());

        //科目名
        subsidiaryRow.setAccountName(account.getName());
        subsidiaryRow.setAccountNumber(account.getNumber());

        //科目方向
        subsidiaryRow.setAccountDc(account.getDc());

        //余额方向
        subsidiaryRow.setEndDC(row.getInteger("entrydc"));

        //本位币贷
        subsidiaryRow.setCreditLocal(row.getBigDecimal("creditlocal"));
        //本位币借
        subsidiaryRow.setDebitLocal(row.getBigDecimal("debitlocal"));
        //本位币期末
        subsidiaryRow.setEndLocal(subsidiaryRow.getDebitLocal().subtract(subsidiaryRow.getCreditLocal()));
        // 本位币币别
        subsidiaryRow.setBaseCurrency(orgCurLocalMap.get(orgId));

        //外币
        if(qpRpt.isQueryCurrency()){
            Long currency = row.getLong("currency");
            subsidiaryRow.setCurrencyId(currency);
            groupKeys.add(currency);

            //原币借
            subsidiaryRow.setDebitFor(row.getBigDecimal("debitfor"));
            //原币贷
            subsidiaryRow.setCreditFor(row.getBigDecimal("creditfor"));
            //原币期末
            subsidiaryRow.setEndFor(subsidiaryRow.getDebitFor().subtract(subsidiaryRow.getCreditFor()));
        }

        //数量
        if(qpRpt.isShowQty()){
            subsidiaryRow.setMeasureUnitId(row.getLong("measureunit"));

            String voucherDc = row.getString("entrydc");
            // Only one side's quantity is copied, chosen by the entry direction read as a string:
            // "1" takes debitqty, and any other value takes creditqty.
            if(Objects.equals(voucherDc,"1")){
                subsidiaryRow.setDebitQty(row.getBigDecimal("debitqty"));
            }else{
                subsidiaryRow.setCreditQty(row.getBigDecimal("creditqty"));
            }

            subsidiaryRow.setEndQty(subsidiaryRow.getDebitQty().subtract(subsidiaryRow.getCreditQty()));
        }

        //是否绑定描述辅助项
        boolean bindDescAssgrp = (boolean) param.getCustomParam().get("bindDescAssgrp");
        if(bindDescAssgrp){
            subsidiaryRow.setDescAssgrp(row.getLong("descassgrp"));
            subsidiaryRow.setDescFlexes(row.getLong("descflexes"));
        }

        Long period = row.getLong("period");

        subsidiaryRow.setPeriodId(period);
        // The row's period must exist in periodMap, or the getPeriodyear call fails.
        subsidiaryRow.setPeriodYear(periodMap.get(period).getPeriodyear());

        //折本汇率
        subsidiaryRow.setLocalRate(row.getBigDecimal("localrate"));

        // useForNull("_") writes each null as "_". For example org 1, a null flex value and
        // account "1001" give "1___1001".
        subsidiaryRow.setGroupKey(Joiner.on("_").useForNull("_").join(groupKeys));


        // The voucher key orders entries by period id, booked date string, voucher type number,
        // voucher number and account sequence, joined the same way as the group key.
        List<Object> voucherKeys = new ArrayList<Object>(16);

        voucherKeys.add(subsidiaryRow.getPeriodId());
        voucherKeys.add(subsidiaryRow.getBookedDateStr());
        voucherKeys.add(subsidiaryRow.getVtNum());
        voucherKeys.add(subsidiaryRow.getVoucherNo());
        voucherKeys.add(subsidiaryRow.getSeq());

        subsidiaryRow.setVoucherKey(Joiner.on("_").useForNull("_").join(voucherKeys));

        return subsidiaryRow;
    }
}
