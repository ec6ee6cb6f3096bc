/*
 * Builds a BalanceGroupRow from a voucher-entry dataset row and sets only org, flex values,
 * account, optional currency and the group key; no period or count is set. The account column
 * holds an account id, which is resolved in two stages. First the id is mapped to a master id
 * through acctID2MIDMap, then the master id is mapped to an account through acctMID2IDMap. Each
 * miss is passed, together with the shared map, to a SubsiDiaryHelper method before the lookup is
 * repeated. The group key follows the same element order as the other two converters.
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

public class VoucherGroupConverter implements IDatasetRowTypeConverter<BalanceGroupRow> {
    @Override
    public BalanceGroupRow convertTo(Context context, Row row) {
        // This overload always returns null, so callers must use the ReportQueryParam overload.
        return null;
    }

    @Override
    public BalanceGroupRow convertTo(ReportQueryParam param, Row row) {

        Map<Long, SubsidiaryAccount> acctID2MIDMap = (Map<Long, SubsidiaryAccount>) param.getCustomParam().get("acctID2MIDMap");
        Map<Long, SubsidiaryAccount> acctMID2IDMap = (Map<Long, SubsidiaryAccount>) param.getCustomParam().get("acctMID2IDMap");

        QueryParamRpt qpRpt = (QueryParamRpt)param.getCustomParam().get("queryParamRpt");

        List<String> flexFieldNames = (List<String>)param.getCustomParam().get("flexFieldNames");

        List<Object> groupKeys = new ArrayList<Object>(8);

        BalanceGroupRow balanceGroupRow = new BalanceGroupRow();

        balanceGroupRow.setOrgId(row.getLong("org"));
        // The org is read a second time here, so the key element and the stored org come from the
        // same column.
        groupKeys.add(row.getLong("org"));

        Tuple<String,Object>[] flexTuple = new Tuple[flexFieldNames.size()];

        for(int i=0;i<flexFieldNames.size();i++){
            flexTuple[i] = Tuple.create(flexFieldNames.get(i),row.get(flexFieldNames.get(i)));
            groupKeys.add(row.get(flexFieldNames.get(i)));
        }

        balanceGroupRow.setFlexTuple(flexTuple);

        //判断增加的科目是否在Map中
        SubsidiaryAccount lastAccount = acctID2MIDMap.get(row.getLong("account"));
        // The next lookup dereferences the entry for this id without a check, so the helper must
        // leave one in acctID2MIDMap.
        if (Objects.isNull(lastAccount)){
            //更新/添加最新的account
            SubsiDiaryHelper.queryLastVersionAccount(param,row,acctID2MIDMap,qpRpt);
        }

        //科目id在Map中存在
        Long masterid = acctID2MIDMap.get(row.getLong("account")).getMasterid();

        //科目masterId在Map中不存在
        SubsidiaryAccount account = acctMID2IDMap.get(masterid);
        // This second-stage miss passes the master id to the helper, and the result is then read
        // back under that id without a check.
        if (Objects.isNull(account)){
            //更新/添加最新的account
            SubsiDiaryHelper.addVoucherAcctMID2IDMap(param,row,acctMID2IDMap,qpRpt, masterid);

            //取科目
            account = acctMID2IDMap.get(masterid);
        }

        balanceGroupRow.setAccountId(account.getId());

        // Unlike BalanceGroupConverter, the master id here comes from the resolved account rather
        // than from the row.
        balanceGroupRow.setAccountMasterId(account.getMasterid());
        balanceGroupRow.setAccountNumber(account.getNumber());
        groupKeys.add(account.getNumber());

        if(qpRpt.isQueryCurrency()){
            Long currency = row.getLong("currency");
            balanceGroupRow.setCurrencyId(currency);
            groupKeys.add(currency);
        }

        // A null element, such as a missing flex value, appears as "_", so org 10, a null flex
        // value and account "1002" give "10___1002".
        balanceGroupRow.setGroupKey(Joiner.on("_").useForNull("_").join(groupKeys));

        return balanceGroupRow;
    }

}
