// Stand-in for the ML Kit analytics event (com.huawei.hms.mlkit.common.ha.HianalyticsLog):
// one API call to report, with its start time.
package com.huawei.hms.mlkit.common.ha;

public class HianalyticsLog {
    final long startTime = System.currentTimeMillis();

    String moduleName;

    String apiName;

    String apkVersion;

    public HianalyticsLog setModuleName(String moduleName) {
        this.moduleName = moduleName;
        return this;
    }

    public HianalyticsLog setApiName(String apiName) {
        this.apiName = apiName;
        return this;
    }

    public HianalyticsLog setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
        return this;
    }
}
