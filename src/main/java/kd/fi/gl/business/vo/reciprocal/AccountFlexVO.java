/*
 * Holds one flex field of an account with the set of dimension ids it may take; an empty set
 * accepts every value.
 */
package kd.fi.gl.business.vo.reciprocal;

import java.util.HashSet;
import java.util.Set;

/**
 * 科目的核算维度（弹性域字段）及其取值范围；取值范围为空时不限
 */
public class AccountFlexVO {

    private final String flexField;
    private final Set<Long> assValues;

    public AccountFlexVO(String flexField, Set<Long> assValues) {
        this.flexField = flexField;
        this.assValues = assValues == null ? new HashSet<>(0) : assValues;
    }

    public String getFlexField() {
        return flexField;
    }

    /**
     * 维度值是否在取值范围内（范围为空时都在）
     */
    public boolean accept(Object value) {
        // A value is turned to text and parsed as a Long, so 12L and "12" both match id 12; a
        // non-numeric value throws NumberFormatException when the set is not empty.
        return assValues.isEmpty() || value != null && assValues.contains(Long.valueOf(String.valueOf(value)));
    }

    @Override
    public String toString() {
        return flexField + assValues;
    }
}
