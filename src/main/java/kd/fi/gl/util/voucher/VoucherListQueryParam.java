/*
 * Holds the criteria for a paged voucher list query: organization, ledger type and period ID sets,
 * the fields to select, ordering, paging offset and size, and two lists of QFilter conditions.
 * Callers fill it through the setters and then call validate, which rejects a missing scope or bad
 * paging before any query runs.
 */
package kd.fi.gl.util.voucher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class VoucherListQueryParam {
    /**
     * 组织ID集合
     */
    private Set<Long> orgIds;

    /**
     * 账簿类型ID集合
     */
    private Set<Long> bookTypeIds;

    /**
     * 会计期间ID集合
     */
    private Set<Long> periodIds;

    /**
     * 查询字段映射
     */
    private Map<String, Object> selectFields;

    /**
     * 排序规则
     */
    private String orderBy;

    /**
     * 查询起始位置
     */
    private int start;

    /**
     * 返回条数
     */
    private int limit;

    /**
     * 普通核算项过滤条件
     */
    private List<QFilter> filters;

    /**
     * 灵活核算项过滤条件
     */
    private List<QFilter> flexFilters;

    /**
     * Checks run in field order and only the first failure is thrown. selectFields must be
     * non-null but may be an empty map. orderBy, filters and flexFilters are not checked. For
     * example, start 0 with limit 0 fails on the last check.
     */
    public void validate() throws IllegalArgumentException {
        if (orgIds == null || orgIds.isEmpty()) {
            throw new IllegalArgumentException("Organization ID collection cannot be empty");
        }
        if (bookTypeIds == null || bookTypeIds.isEmpty()) {
            throw new IllegalArgumentException("Ledger type ID collection cannot be empty");
        }
        if (periodIds == null || periodIds.isEmpty()) {
            throw new IllegalArgumentException("Accounting period ID collection cannot be empty");
        }
        if (selectFields == null) {
            throw new IllegalArgumentException("Query field mapping cannot be empty");
        }
        if (start < 0) {
            throw new IllegalArgumentException("Start position cannot be less than 0");
        }
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be greater than 0");
        }
    }

    public Set<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(final Set<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public Set<Long> getBookTypeIds() {
        return bookTypeIds;
    }

    public void setBookTypeIds(final Set<Long> bookTypeIds) {
        this.bookTypeIds = bookTypeIds;
    }

    public Set<Long> getPeriodIds() {
        return periodIds;
    }

    public void setPeriodIds(final Set<Long> periodIds) {
        this.periodIds = periodIds;
    }

    public Map<String, Object> getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(final Map<String, Object> selectFields) {
        this.selectFields = selectFields;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(final String orderBy) {
        this.orderBy = orderBy;
    }

    public int getStart() {
        return start;
    }

    public void setStart(final int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(final int limit) {
        this.limit = limit;
    }

    /**
     * Unlike getFlexFilters, this returns null when no list was set, so callers must handle null.
     */
    public List<QFilter> getFilters() {
        return filters;
    }

    public void setFilters(final List<QFilter> filters) {
        this.filters = filters;
    }

    /**
     * The empty list is created once and stored in the field. The same list comes back on every
     * later call, so items a caller adds to it stay in this object.
     */
    public List<QFilter> getFlexFilters() {
        if (flexFilters == null) {
            flexFilters = new ArrayList<>(0);
        }
        return flexFilters;
    }

    public void setFlexFilters(final List<QFilter> flexFilters) {
        this.flexFilters = flexFilters;
    }

    @Override
    public String toString() {
        // start, limit and flexFilters are left out of this text.
        return orgIds + " " + bookTypeIds + " " + periodIds + " " + selectFields + " " + orderBy + " " + filters;
    }
}
