/*
 * Stand-in for the platform's question to the preset cash-flow item service: which item is preset
 * for an account (id and long number), a side ("1" debit, "-1" credit), an assist group and an item
 * type ("1" main item, "3" supplementary item). Held as set; compared by identity.
 */
package kd.bos.ext.fi.ai.presetcf;

public class PresetCashFlowItemParam {

    private long acctId;
    private String acctLongnumber;
    private String dc;
    private long assgrp;
    private String itemType;

    public long getAcctId() {
        return acctId;
    }

    public void setAcctId(long acctId) {
        this.acctId = acctId;
    }

    public String getAcctLongnumber() {
        return acctLongnumber;
    }

    public void setAcctLongnumber(String acctLongnumber) {
        this.acctLongnumber = acctLongnumber;
    }

    public String getDc() {
        return dc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public long getAssgrp() {
        return assgrp;
    }

    public void setAssgrp(long assgrp) {
        this.assgrp = assgrp;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }
}
