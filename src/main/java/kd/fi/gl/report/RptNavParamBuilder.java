/*
 * Builds a ReportShowParameter that opens a report by form id in a new main tab, with a filter
 * assembled through chained calls. create rejects a null or empty report id. copy, org, currency
 * and accounts all fill one FilterInfo owned by the builder, and each call to finish wraps that
 * same FilterInfo in a new query parameter.
 */
package kd.fi.gl.report;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.report.ReportShowParameter;

public class RptNavParamBuilder {
    private final String reportId;

    private final FilterInfo filterInfo = new FilterInfo();

    private RptNavParamBuilder(String reportId) {
        this.reportId = reportId;
    }

    public static RptNavParamBuilder create(String reportId) {
        if (reportId == null || reportId.isEmpty()) {
            throw new IllegalArgumentException("Empty report id.");
        }
        return new RptNavParamBuilder(reportId);
    }

    public ReportShowParameter finish() {
        ReportShowParameter showParameter = new ReportShowParameter();
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        showParameter.setFormId(reportId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setQueryParam(queryParam);
        return showParameter;
    }

    /**
     * Copies the named fields from another filter, storing ids rather than entities. A
     * DynamicObject becomes its primary key, a DynamicObjectCollection becomes a list of primary
     * keys, and a null value is still added as an item. Unlike the setters below, it always calls
     * addFilterItem instead of updating an existing item.
     */
    public RptNavParamBuilder copy(FilterInfo their, String... fields) {
        for (String field : fields) {
            Object value = their.getValue(field);
            if (value == null) {
                filterInfo.addFilterItem(field, null);
            } else if (value instanceof DynamicObject) {
                filterInfo.addFilterItem(field, ((DynamicObject) value).getPkValue());
            } else if (value instanceof DynamicObjectCollection) {
                Object[] ids = ((DynamicObjectCollection) value).stream()
                        .map(DataEntityBase::getPkValue)
                        .toArray();
                filterInfo.addFilterItem(field, Arrays.asList(ids));
            } else {
                filterInfo.addFilterItem(field, value);
            }
        }
        return this;
    }

    /**
     * An empty list changes nothing. Otherwise "orgs" gets the whole list and "org" gets its first
     * id, so [101, 102] sets orgs to both and org to 101.
     */
    public final RptNavParamBuilder org(List<Long> orgIds) {
        if (orgIds.size() > 0) {
            setFilterItem(filterInfo, "orgs", orgIds);
            setFilterItem(filterInfo, "org", orgIds.get(0));
        }
        return this;
    }

    /**
     * Updates the field's existing item when there is one and otherwise adds a new item, so
     * repeated calls for the same field replace its value.
     */
    void setFilterItem(FilterInfo filterInfo, String field, Object value) {
        FilterItemInfo filterItem = filterInfo.getFilterItem(field);
        if (filterItem != null) {
            filterItem.setValue(value);
        } else {
            filterInfo.addFilterItem(field, value);
        }
    }

    public final RptNavParamBuilder currency(Long currencyId) {
        setFilterItem(filterInfo, "currency", currencyId);
        return this;
    }

    public final RptNavParamBuilder accounts(List<Long> accountIds) {
        setFilterItem(filterInfo, "account", accountIds);
        return this;
    }
}
