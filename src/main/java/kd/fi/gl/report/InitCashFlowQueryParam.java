/*
 * Query param for the initial-balance cash flow report; it sets the filtered child orgs, the
 * currency choice and the output flag directly instead of reading them from a filter.
 */
package kd.fi.gl.report;

import java.util.Set;

public class InitCashFlowQueryParam extends CashFlowQueryParam {

    private Set<Long> filteredChildOrg;

    /**
     * Returns the value set here instead of the superclass value; it stays null until
     * setFilteredChildOrg is called.
     */
    @Override
    public Set<Long> getFilteredChildOrg() {
        return filteredChildOrg;
    }

    public void setFilteredChildOrg(Set<Long> filteredChildOrg) {
        this.filteredChildOrg = filteredChildOrg;
    }

    public void setCurType(CurType curType) {
        this.curType = curType;
    }

    public void setIsSynCurrency(boolean isSynCurrency) {
        this.isSynCurrency = isSynCurrency;
    }

    public void setIsAllCurrency(boolean isAllCurrency) {
        this.isAllCurrency = isAllCurrency;
    }

    public void setOutputFlagValue(boolean outputFlagValue) {
        this.outputFlagValue = outputFlagValue;
    }
}
