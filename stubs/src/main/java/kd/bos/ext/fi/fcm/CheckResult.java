/* Stand-in for the platform's period-close check result: success, messages and an online view. */
package kd.bos.ext.fi.fcm;

import java.util.ArrayList;
import java.util.List;

public class CheckResult {

    private boolean isSuccess;
    private List<String> messages = new ArrayList<>();
    private String onlineQueryParams;
    private String onlineViewId;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public String getOnlineQueryParams() {
        return onlineQueryParams;
    }

    public void setOnlineQueryParams(String onlineQueryParams) {
        this.onlineQueryParams = onlineQueryParams;
    }

    public String getOnlineViewId() {
        return onlineViewId;
    }

    public void setOnlineViewId(String onlineViewId) {
        this.onlineViewId = onlineViewId;
    }
}
