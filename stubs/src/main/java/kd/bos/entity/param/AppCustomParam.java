/* Stand-in for the platform's key of custom application parameters: the application and the keys asked for. */
package kd.bos.entity.param;

import java.util.Set;

public class AppCustomParam {

    private final String appId;
    private final Set<String> searchKeySet;

    public AppCustomParam(String appId, Set<String> searchKeySet) {
        this.appId = appId;
        this.searchKeySet = searchKeySet;
    }

    public String getAppId() {
        return appId;
    }

    public Set<String> getSearchKeySet() {
        return searchKeySet;
    }
}
