/* Stand-in for the platform's value condition of a base-data dimension: the filter its values must meet. */
package kd.bos.entity.flex;

import kd.bos.entity.filter.FilterCondition;

public class FlexBDValueCondition {

    private FilterCondition filterCondition;

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }
}
