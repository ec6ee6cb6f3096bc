/*
 * Queues voucher entries and, in batches of 999, maps each entry's main and supplementary
 * cash-flow item ids to the version valid for the org and period. An item with no valid version
 * has its cash-flow fields cleared; a differing version id is written back. For entries with a
 * valid main item, the main cash-flow dimension group is queued on the attached
 * AssgrpBatchReplacer using the new item's dimension fields, and that replacer is flushed after
 * each batch. finish returns the entries changed here plus those the dimension replacer changed.
 */
package kd.fi.gl.util.replace;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.fi.bd.business.vo.AssistEntryVO;
import kd.fi.bd.business.vo.CashFlowItemVO;
import kd.fi.bd.helper.CashFlowItemHelper;
import kd.fi.bd.util.BDUtil;
import kd.fi.gl.business.vo.voucher.IVoucherEntry;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.util.FlexUtils;

/**
 * 现金流量项目替换器，会同时对子分录的核算项目生效，涉及的字段如下，其余字段只做基础检查
 * <p>maincfitem,maincfamount,maincfassgrp,maincforiamount,maincfcurrency(仅有主币现金流量时)</p>
 * <p>suppcfitem,suppcfamount,suppcforiamount,maincfcurrency(仅有辅币现金流量时)
 */
public class CashFlowItemBatchReplacer<T extends IVoucherEntry>
{
    private final long periodId;
    private final long orgId;
    /**
     * Optional; without it, dimension groups are left untouched.
     */
    private AssgrpBatchReplacer<T> assgrpBatchReplacer;

    protected static final int batchCnt = 999;
    protected final List<T> pendingEntries;
    /**
     * Entries whose item fields were cleared or re-pointed, kept once each in first-change order.
     */
    private final Set<T> changedObjectList;

    public CashFlowItemBatchReplacer(long orgId, long periodId)
    {
        this.orgId = orgId;
        this.periodId = periodId;
        this.pendingEntries = new ArrayList<>(10);
        this.changedObjectList = new LinkedHashSet<>(10);
    }

    private static void clearMainCashFlowInfo(IVoucherEntry entryRow)
    {
        entryRow.set("maincfitem", null);
        entryRow.set("maincfamount", BigDecimal.ZERO);
        entryRow.set("maincfassgrp", null);
        entryRow.set("maincforiamount", BigDecimal.ZERO);

        // The currency is shared by main and supplementary cash flow, so it is kept while a
        // supplementary item remains.
        if (entryRow.get("suppcfitem") == null) {
            entryRow.set("maincfcurrency", null);
        }
    }

    private static void clearSuppCashFlowInfo(IVoucherEntry entryRow)
    {
        entryRow.set("suppcfitem", null);
        entryRow.set("suppcfamount", BigDecimal.ZERO);
        entryRow.set("suppcforiamount", BigDecimal.ZERO);

        if (entryRow.get("maincfitem") == null) {
            entryRow.set("maincfcurrency", null);
        }
    }

    public void setAssgrpBatchReplacer(AssgrpBatchReplacer<T> assgrpBatchReplacer)
    {
        // Rejecting null means a replacer, once set, is never removed.
        this.assgrpBatchReplacer = Objects.requireNonNull(assgrpBatchReplacer);
    }

    public void addReplace(T replaceObject)
    {
        pendingEntries.add(replaceObject);

        this.checkSize();
    }

    private void checkSize()
    {
        if (pendingEntries.size() >= batchCnt) {
            this.flush();
        }
    }

    public Set<T> finish()
    {
        this.flush();

        if (this.assgrpBatchReplacer != null) {
            // flush has already flushed the dimension replacer, so its finish only collects its
            // changes.
            this.changedObjectList.addAll(this.assgrpBatchReplacer.finish());
        }

        return changedObjectList;
    }

    public void flush()
    {
        if (pendingEntries.isEmpty()) {
            return;
        }
        this._flush();
        pendingEntries.clear();
    }

    protected void _flush()
    {
        // Zero marks an absent item and is excluded; distinct ids from both fields load in one
        // call.
        Long[] itemIds = this.pendingEntries.stream()
                .map(entry -> Arrays.asList((Long) entry.get(GLField.id_("maincfitem")), (Long) entry.get(GLField.id_("suppcfitem"))))
                .flatMap(Collection::stream)
                .filter(itemId -> itemId > 0L)
                .distinct()
                .toArray(Long[]::new);

        // A requested id missing from this map is treated below as having no valid version.
        Map<Long, CashFlowItemVO> versionMap = CashFlowItemHelper.loadForVersion(itemIds, this.orgId, this.periodId, CashFlowItemVO::getLeaf);

        for (T entry : this.pendingEntries) {
            long mainCfItemId = (Long) entry.get(GLField.id_("maincfitem"));
            long suppCfItemId = (Long) entry.get(GLField.id_("suppcfitem"));
            // Looked up before the zero check, so it is null when the main id is 0, which also
            // skips dimension queueing.
            CashFlowItemVO mainCashFlowItemVO = versionMap.get(mainCfItemId);
            if (mainCfItemId != 0L) {
                if (mainCashFlowItemVO == null) {
                    // 没有获取到替换内容，表示需要删除所有现金流量项目
                    clearMainCashFlowInfo(entry);
                    // Order matters: clearing main first keeps the currency because suppcfitem is
                    // still set, then clearing supp sees maincfitem null and clears the currency.
                    clearSuppCashFlowInfo(entry);
                    this.changedObjectList.add(entry);
                    // Both items were cleared, so the supplementary check and dimension queueing
                    // are skipped.
                    continue;
                } else if (mainCfItemId != mainCashFlowItemVO.getId()) {
                    // For example, stored id 100 whose valid version is 200 is set to 200.
                    entry.set(GLField.id_("maincfitem"), mainCashFlowItemVO.getId());
                    this.changedObjectList.add(entry);
                }
            }

            if (suppCfItemId != 0L) {
                CashFlowItemVO suppCashFlowItemVO = versionMap.get(suppCfItemId);
                if (suppCashFlowItemVO == null) {
                    clearSuppCashFlowInfo(entry);
                    this.changedObjectList.add(entry);
                } else if (suppCfItemId != suppCashFlowItemVO.getId()) {
                    entry.set(GLField.id_("suppcfitem"), suppCashFlowItemVO.getId());
                    this.changedObjectList.add(entry);
                }
            }

            // The stored group value and id are passed so that the dimension replacer can keep the
            // old id when the trimmed values are unchanged.
            if (assgrpBatchReplacer != null && mainCashFlowItemVO != null) {
                //设置其他属性存入替换器，后面统一操作
                assgrpBatchReplacer.addReplace(entry,
                        new ArrayList<>(FlexUtils.batchGetFlexFields(BDUtil.extractToList(mainCashFlowItemVO.getAssistEntryVOS(), AssistEntryVO::getAssistTypeId)).values()),
                        (String) entry.get("maincfassgrp.value"),
                        (Long) entry.get(GLField.id_("maincfassgrp")));
            }
        }

        if (this.assgrpBatchReplacer != null) {
            // Flushing per batch writes dimension changes before the next batch of entries is
            // processed.
            this.assgrpBatchReplacer.flush();
        }
    }
}
