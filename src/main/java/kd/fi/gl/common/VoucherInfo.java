/*
 * Collects a voucher being generated: a description plus entries appended one by one, each built
 * from the gl_voucher entries metadata and numbered in the order created.
 */
package kd.fi.gl.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

/**
 * 生成中的凭证：摘要和依次追加的分录（凭证分录 gl_voucher.entries 的数据）
 */
public class VoucherInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String desc;

    private final List<VoucherEntryInfo> entries = new ArrayList<>(8);

    /**
     * 追加一条新分录，序号接在已有分录之后
     */
    public VoucherEntryInfo createNewEntry() {
        DynamicObjectType entryType = EntityMetadataCache.getDataEntityType("gl_voucher").getProperty("entries").getItemType();
        VoucherEntryInfo entry = VoucherEntryInfo.newEntryInfo(entryType);
        // seq is the list size plus one before the add, so entries are numbered 1, 2, 3 and so on.
        // getEntries returns this live list, so removing from it breaks that numbering.
        entry.setSeq(entries.size() + 1);
        entries.add(entry);
        return entry;
    }

    /**
     * 凭证摘要，也是分录的默认摘要
     */
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 已生成的分录，按序号
     */
    public List<VoucherEntryInfo> getEntries() {
        return entries;
    }
}
