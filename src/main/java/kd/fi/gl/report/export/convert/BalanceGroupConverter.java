/*
 * Turns one grouped balance dataset row into a BalanceGroupRow carrying org, flex values, account,
 * optional currency, period and a row count. Only the ReportQueryParam overload does any work.
 * Here the row's account column is a master id and is looked up directly in acctMID2IDMap; a miss
 * is handed to SubsiDiaryHelper and the lookup is then repeated. The group key uses the same
 * element order and separator as AuxVoucherConverter's, so equal combinations produce equal
 * strings.
 */
package kd.fi.gl.report.export.convert;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.bd.model.Context;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.subsidiary.BalanceGroupRow;
import kd.fi.gl.report.subsidiary.SubsidiaryAccount;
import kd.fi.gl.util.SubsiDiaryHelper;

public class BalanceGroupConverter implements IDatasetRowTypeConverter<BalanceGroupRow> {

    @Override
    public BalanceGroupRow convertTo(Context context, Row row) {
        // This overload always returns null, so callers must use the ReportQueryParam overload.
        return null;
    }

    @Override
    public BalanceGroupRow convertTo(ReportQueryParam param, Row row) {

        Map<Long, SubsidiaryAccount> acctMID2IDMap = (Map<Long, SubsidiaryAccount>) param.getCustomParam().get("acctMID2IDMap");

        List<String> flexFieldNames = (List<String>)param.getCustomParam().get("flexFieldNames");

        QueryParamRpt qpRpt = (QueryParamRpt)param.getCustomParam().get("queryParamRpt");

        List<Object> groupKeys = new ArrayList<Object>(8);

        BalanceGroupRow balanceGroupRow = new BalanceGroupRow();

        Long orgId = row.getLong("org");
        balanceGroupRow.setOrgId(orgId);
        groupKeys.add(orgId);

        Tuple<String,Object>[] flexTuple = new Tuple[flexFieldNames.size()];

        for(int i=0;i<flexFieldNames.size();i++){
            flexTuple[i] = Tuple.create(flexFieldNames.get(i),row.get(flexFieldNames.get(i)));
            groupKeys.add(row.get(flexFieldNames.get(i)));
        }

        balanceGroupRow.setFlexTuple(flexTuple);

        Long acctMid = row.getLong("account");
        //科目masterId在Map中不存在
        SubsidiaryAccount account = acctMID2IDMap.get(acctMid);
        // After the helper runs, account is dereferenced without a further check, so the helper
        // must add this master id to the map.
        if (Objects.isNull(account)){
            //更新/添加最新的account
            SubsiDiaryHelper.addAcctMID2IDMap(param,row,acctMID2IDMap,qpRpt);

            //取科目
            account = acctMID2IDMap.get(acctMid);
        }

        balanceGroupRow.setAccountId(account.getId());

        // The master id is stored as it came from the row, not taken from the resolved account.
        balanceGroupRow.setAccountMasterId(acctMid);
        balanceGroupRow.setAccountNumber(account.getNumber());
        groupKeys.add(account.getNumber());

        if(qpRpt.isQueryCurrency()){
            Long currency = row.getLong("currency");
            balanceGroupRow.setCurrencyId(currency);
            groupKeys.add(currency);
        }

        Long period = row.getLong("period");
        balanceGroupRow.setPeriodId(period);

        // The count column of the grouped row is copied as an Integer.
        balanceGroupRow.setCount(row.getInteger("count"));

        // For example org 10, one flex value 7, account number "1002" and currency 1 give
        // "10_7_1002_1".
        balanceGroupRow.setGroupKey(Joiner.on("_").useForNull("_").join(groupKeys));

        return balanceGroupRow;
    }
}
