/* Replacement of the base-data module's cash-flow item version: its id, whether it is a leaf, its assist entries; with its master id and long number where the loader reads them. */
package kd.fi.bd.business.vo;

import java.util.ArrayList;
import java.util.List;

public class CashFlowItemVO {

    private final long id;
    private final boolean leaf;
    private long masterId;
    private String longNumber;
    private final List<AssistEntryVO> assistEntryVOS = new ArrayList<>();

    public CashFlowItemVO(long id, boolean leaf) {
        this.id = id;
        this.leaf = leaf;
    }

    public CashFlowItemVO(long id, boolean leaf, long masterId, String longNumber) {
        this(id, leaf);
        this.masterId = masterId;
        this.longNumber = longNumber;
    }

    public long getId() {
        return id;
    }

    public boolean getLeaf() {
        return leaf;
    }

    public long getMasterId() {
        return masterId;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public List<AssistEntryVO> getAssistEntryVOS() {
        return assistEntryVOS;
    }
}
