/*
 * Holds one auxiliary-ledger export batch: an org, its balance group rows, assist id sets, assist
 * filter entries, an empty-group flag and a voucher count. All values are set only by the
 * constructor, and the getters hand back the same collection instances. isOrgBatch decides from
 * the row and voucher totals whether the batch stays under a configurable limit.
 */
package kd.fi.gl.report.auxi;

import java.util.List;
import java.util.Set;

import kd.fi.bd.business.vo.AssistFilterEntry;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.gl.report.subsidiary.BalanceGroupRow;

public class AuxExportBatch {

    private Long org;
    private Set<BalanceGroupRow> balanceGroupRows;
    private List<Set<Long>> assistIds;
    private boolean hasEmptyGroup;
    private List<AssistFilterEntry> assistFilterEntries;
    private int voucherTotalCount;

    public AuxExportBatch(Long org, Set<BalanceGroupRow> balanceGroupRows, List<Set<Long>> assistIds,
        List<AssistFilterEntry> assistFilterEntries, boolean hasEmptyGroup, int voucherTotalCount) {
        this.org = org;
        this.balanceGroupRows = balanceGroupRows;
        this.assistIds = assistIds;
        this.assistFilterEntries = assistFilterEntries;
        this.hasEmptyGroup = hasEmptyGroup;
        this.voucherTotalCount = voucherTotalCount;
    }

    public Long getOrg() {
        return org;
    }

    public Set<BalanceGroupRow> getBalanceGroupRows() {
        return balanceGroupRows;
    }

    public List<Set<Long>> getAssistIds() {
        return assistIds;
    }

    public List<AssistFilterEntry> getAssistFilterEntries() {
        return assistFilterEntries;
    }

    public boolean isHasEmptyGroup() {
        return hasEmptyGroup;
    }

    public int getVoucherTotalCount() {
        return voucherTotalCount;
    }

    /**
     * Compares group rows plus vouchers against a limit read from a bill parameter, which defaults
     * to 100000. For example, 40000 rows plus 59999 vouchers is 99999 and gives true, while 40000
     * plus 60000 reaches the limit and gives false.
     */
    public boolean isOrgBatch() {
        int groupBatchLimit = BillParamUtil.getIntegerValue("83bfebc8000017ac",
            "fi.gl.report.newauxsubledger.export.groupbatch.limit", 100000);
        return balanceGroupRows.size() + voucherTotalCount < groupBatchLimit;
    }
}
