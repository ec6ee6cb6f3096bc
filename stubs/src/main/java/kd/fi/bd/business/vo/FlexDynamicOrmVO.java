/*
 * Replacement of the base-data module's flex query plan for the ORM: the entity type extended
 * with the flex dimensions to query, the filters on their values, and the fields to select.
 */
package kd.fi.bd.business.vo;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FlexDynamicOrmVO {

    private final MainEntityType mainEntityType;
    private final List<QFilter> filters;
    private final List<String> selectFields;

    public FlexDynamicOrmVO(MainEntityType mainEntityType, List<QFilter> filters, List<String> selectFields) {
        this.mainEntityType = mainEntityType;
        this.filters = filters;
        this.selectFields = selectFields;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public List<String> getSelectFields() {
        return selectFields;
    }
}
