/*
 * Holds one book's key, an org id and a book type id, together with its common assist table and
 * its enabled local currency configs. The static get factory loads both lookups once, so balance
 * and voucher queries and insert SQL can build the same column lists from a single snapshot.
 */
package kd.fi.gl.business.service.balance;

import java.util.Collection;

import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.gl.comassist.model.ComAssistTable;

/**
 * Book of an org and book type, with its common assist table and enabled local currencies.
 */
public class BalanceBookDTO {
    private final long orgId;
    private final long bookTypeId;
    private ComAssistTable comAssistTable;
    private Collection<LocalCurrencyConfigVO> localCurrencyConfigs;

    /**
     * Both lookups run on every call, and nothing is cached between calls.
     */
    public static BalanceBookDTO get(long orgId, long bookTypeId){
        BalanceBookDTO book = new BalanceBookDTO(orgId, bookTypeId);
        // A book with no common assist table stores null here, so callers must null-check
        // getComAssistTable.
        book.setComAssistTable(ComAssistTable.get(orgId, bookTypeId).orElse(null));
        // Every call site iterates this collection directly without a null check.
        book.setLocalCurrencyConfigs(LocalCurrencyConfigService.queryEnableCurrencies(orgId, bookTypeId));
        return book;
    }

    public BalanceBookDTO(long orgId, long bookTypeId) {
        this.orgId = orgId;
        this.bookTypeId = bookTypeId;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    public ComAssistTable getComAssistTable() {
        return comAssistTable;
    }

    public void setComAssistTable(ComAssistTable comAssistTable) {
        this.comAssistTable = comAssistTable;
    }

    public Collection<LocalCurrencyConfigVO> getLocalCurrencyConfigs() {
        return localCurrencyConfigs;
    }

    public void setLocalCurrencyConfigs(Collection<LocalCurrencyConfigVO> localCurrencyConfigs) {
        this.localCurrencyConfigs = localCurrencyConfigs;
    }
}
