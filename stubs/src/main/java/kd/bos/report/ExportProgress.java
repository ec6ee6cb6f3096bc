/*
 * Stand-in for the platform's progress of an export: the export form hands it to the exporter,
 * which reports how far it is and what it is working on; the last of each is kept.
 */
package kd.bos.report;

import java.util.HashMap;
import java.util.Map;

public class ExportProgress {

    private final Map<String, Object> custData = new HashMap<>();
    private int total;
    private int complete;

    public void feedbackCustData(Map<String, Object> custData) {
        this.custData.clear();
        this.custData.putAll(custData);
    }

    public void feedbackProgress(int total, int complete) {
        this.total = total;
        this.complete = complete;
    }

    public Map<String, Object> getCustData() {
        return custData;
    }

    public int getTotal() {
        return total;
    }

    public int getComplete() {
        return complete;
    }
}
