/* Replacement of the base-data module's cash-flow item version: its id, whether it is a leaf, its assist entries. */
package kd.fi.bd.business.vo;

import java.util.ArrayList;
import java.util.List;

public class CashFlowItemVO {

    private final long id;
    private final boolean leaf;
    private final List<AssistEntryVO> assistEntryVOS = new ArrayList<>();

    public CashFlowItemVO(long id, boolean leaf) {
        this.id = id;
        this.leaf = leaf;
    }

    public long getId() {
        return id;
    }

    public boolean getLeaf() {
        return leaf;
    }

    public List<AssistEntryVO> getAssistEntryVOS() {
        return assistEntryVOS;
    }
}
