/*
 * Stand-in for the platform's progress of an export: the export form hands it to the exporter, which
 * reports how far it is and what it is working on. The form's progress bar is not here: nothing is
 * shown.
 */
package kd.bos.report;

import java.util.Map;

public class ExportProgress {

    public void feedbackCustData(Map<String, Object> custData) {
        // no progress bar here
    }

    public void feedbackProgress(int total, int complete) {
        // no progress bar here
    }
}
