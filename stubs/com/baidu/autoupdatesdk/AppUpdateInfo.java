// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), which no registry serves:
// describes the update package to download.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {

    private final String appUrl;

    public AppUpdateInfo(String appUrl) {
        this.appUrl = appUrl;
    }

    /** Where the update package is downloaded from. */
    public String getAppUrl() {
        return appUrl;
    }
}
