/* Stand-in for the platform's result of a cross-tenant push: success and a report of the failed ids. */
package kd.bos.entity.ctbotp.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

public class CtConvertOperationResult {

    /** What went wrong: the failed source ids with their messages, and the error message. */
    public static class Reporter {

        private final Map<Long, String> failIds = new LinkedHashMap<>();
        private String errorMsg;

        public Map<Long, String> getFailIds() {
            return failIds;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    private boolean success;
    private final Reporter reporter = new Reporter();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Reporter getReporter() {
        return reporter;
    }
}
