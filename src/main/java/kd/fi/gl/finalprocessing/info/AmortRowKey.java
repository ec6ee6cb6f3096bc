/*
 * Identifies an amortization entry row by account, assist group and a map from common-assist index
 * to id. It serves as the map key under which AmortInfoSummaryCollector adds up amounts per row.
 */
package kd.fi.gl.finalprocessing.info;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * 摊销分录行的键：科目、核算维度和业务辅助核算（序号 → 值）
 */
public class AmortRowKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long accountId;

    private final Long assgrpId;

    /**
     * The caller's map is stored as given, not copied; changing it after the key is placed in a
     * HashMap changes its hash and strands the entry.
     */
    private final Map<Integer, Long> comAssistIdMap;

    public AmortRowKey(Long accountId, Long assgrpId, Map<Integer, Long> comAssistIdMap) {
        this.accountId = accountId;
        this.assgrpId = assgrpId;
        this.comAssistIdMap = comAssistIdMap;
    }

    public Long getAccountId() {
        return accountId;
    }

    public Long getAssgrpId() {
        return assgrpId;
    }

    public Map<Integer, Long> getComAssistIdMap() {
        return comAssistIdMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AmortRowKey)) {
            return false;
        }
        AmortRowKey that = (AmortRowKey) o;
        // All three parts compare with Objects.equals, so a null id matches only another null. The
        // maps compare by their entries, whatever Map class each one is.
        return Objects.equals(accountId, that.accountId) && Objects.equals(assgrpId, that.assgrpId)
                && Objects.equals(comAssistIdMap, that.comAssistIdMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountId, assgrpId, comAssistIdMap);
    }

    @Override
    public String toString() {
        // Joins the three parts with dashes, e.g. 1001-null-{1=5}.
        return accountId + "-" + assgrpId + "-" + comAssistIdMap;
    }
}
