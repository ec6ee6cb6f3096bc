/*
 * Adapts the AccountQuerySDK interface to the shared account query facade service. Every method
 * unpacks an AccountQueryParam into positional arguments, forwards them to one facade method and
 * wraps the result with DataSetDTO.create. No state is kept apart from the static facade
 * reference, so calls can be made in any order.
 */
package kd.fi.gl.business.service.account;

import kd.bos.ext.fi.bd.DataSetDTO;
import kd.bos.ext.fi.bd.account.AccountQueryParam;
import kd.bos.ext.fi.bd.interfaces.AccountQuerySDK;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;

/**
 * @Description: 科目查询SDK 实现类
 */
public class AccountQuerySDKImpl implements AccountQuerySDK {

    /**
     * Resolved once, when the class is initialised, and shared by every call on every instance.
     */
    private static final IAccountQueryFacadeService SVC = BDGLServiceFactory.getService(IAccountQueryFacadeService.class);

    /**
     * The caller picks the cut-off: a non-null end date wins, and any end period id on the same
     * param is ignored.
     */
    @Override
    public DataSetDTO query(AccountQueryParam param) {
        DataSetDTO res;
        // endDate参数非空, 以endDate为准进行查询, 未提供endDate参数, 以endPeriodId为准进行查询
        if (param.getEndDate() != null) {
            // Date branch: the end date goes in the fourth position and getEndPeriodId is never
            // read.
            res = DataSetDTO.create(
                    SVC.query(
                            param.getSelectFields(),
                            param.getUseOrgIds(),
                            param.getAccountTableId(),
                            param.getEndDate(),
                            param.getExtQFilters()
                    )
            );
        } else {
            // Period branch: reached only when getEndDate is null, so getEndPeriodId must carry
            // the cut-off.
            res = DataSetDTO.create(
                    SVC.query(
                            param.getSelectFields(),
                            param.getUseOrgIds(),
                            param.getAccountTableId(),
                            param.getEndPeriodId(),
                            param.getExtQFilters()
                    )
            );
        }

        return res;
    }

    /**
     * Always uses the end date and never the end period id, unlike query; a null date is passed on
     * as is.
     */
    @Override
    public DataSetDTO queryWithHistory(AccountQueryParam param) {
        return DataSetDTO.create(
                SVC.queryWithHistory(
                        param.getSelectFields(),
                        param.getUseOrgIds(),
                        param.getAccountTableId(),
                        param.getEndDate(),
                        param.getExtQFilters()
                )
        );
    }

    /**
     * Takes the same five arguments as queryWithHistory but calls queryUseAccountData on the
     * facade.
     */
    @Override
    public DataSetDTO queryUseAccountData(AccountQueryParam param) {
        return DataSetDTO.create(
                SVC.queryUseAccountData(
                        param.getSelectFields(),
                        param.getUseOrgIds(),
                        param.getAccountTableId(),
                        param.getEndDate(),
                        param.getExtQFilters()
                )
        );
    }

    /**
     * Adds getLongNums as a sixth argument and cuts off by end period id rather than date.
     */
    @Override
    public DataSetDTO queryAllSubordinate(AccountQueryParam param) {
        return DataSetDTO.create(
                SVC.queryAllSubordinate(
                        param.getSelectFields(),
                        param.getUseOrgIds(),
                        param.getAccountTableId(),
                        param.getEndPeriodId(),
                        param.getExtQFilters(),
                        param.getLongNums()
                )
        );
    }

    /**
     * Like queryAllSubordinate but passes no date or period at all: only fields, orgs, table,
     * filters and long numbers.
     */
    @Override
    public DataSetDTO queryAllSubordinateLatest(AccountQueryParam param) {
        return DataSetDTO.create(
                SVC.queryAllSubordinateLatest(
                        param.getSelectFields(),
                        param.getUseOrgIds(),
                        param.getAccountTableId(),
                        param.getExtQFilters(),
                        param.getLongNums()
                )
        );
    }

    /**
     * The flex list goes first here, ahead of the select fields; the other six arguments keep the
     * queryAllSubordinate order.
     */
    @Override
    public DataSetDTO queryAllSubordinateWithFlex(AccountQueryParam param) {
        return DataSetDTO.create(
                SVC.queryAllSubordinateWithFlex(
                        param.getFlexes(),
                        param.getSelectFields(),
                        param.getUseOrgIds(),
                        param.getAccountTableId(),
                        param.getEndPeriodId(),
                        param.getExtQFilters(),
                        param.getLongNums()
                )
        );
    }

    /**
     * Takes the same arguments as queryAllSubordinate, period-based, but calls the WithHistory
     * facade method.
     */
    @Override
    public DataSetDTO queryAllSubordinateWithHistory(AccountQueryParam param) {
        return DataSetDTO.create(
                SVC.queryAllSubordinateWithHistory(
                        param.getSelectFields(),
                        param.getUseOrgIds(),
                        param.getAccountTableId(),
                        param.getEndPeriodId(),
                        param.getExtQFilters(),
                        param.getLongNums()
                )
        );
    }

    /**
     * Combines both variants: flexes first, then the period-based subordinate arguments ending
     * with the long numbers.
     */
    @Override
    public DataSetDTO queryAllSubordinateWithHistoryAndFlex(AccountQueryParam param) {
        return DataSetDTO.create(
                SVC.queryAllSubordinateWithHistoryAndFlex(
                        param.getFlexes(),
                        param.getSelectFields(),
                        param.getUseOrgIds(),
                        param.getAccountTableId(),
                        param.getEndPeriodId(),
                        param.getExtQFilters(),
                        param.getLongNums()
                )
        );
    }
}
