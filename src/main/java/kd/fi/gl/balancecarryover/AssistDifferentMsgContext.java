/*
 * Carries three sets of flex-field names between carry-over steps; the getters return the live
 * final sets, so callers fill them in place.
 */
package kd.fi.gl.balancecarryover;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 结转前后科目核算项目的差异：结下期的科目版本要增加的必录核算项目、树形基础资料改取末级的核算项目，
 * 以及要删除的核算项目（均为核算项目的维度标识 flexfield）
 */
public class AssistDifferentMsgContext implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized instances readable while the fields stay
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private final Set<String> addMustInputAssists = new HashSet<>(4);

    private final Set<String> treeBaseAddLeaf = new HashSet<>(4);

    private final Set<String> deleteAssists = new HashSet<>(4);

    public Set<String> getAddMustInputAssists() {
        return addMustInputAssists;
    }

    public Set<String> getTreeBaseAddLeaf() {
        return treeBaseAddLeaf;
    }

    public Set<String> getDeleteAssists() {
        return deleteAssists;
    }
}
