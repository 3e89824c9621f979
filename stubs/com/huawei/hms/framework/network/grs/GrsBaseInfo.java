/*
 * Stand-in for the HMS network SDK class com.huawei.hms.framework.network.grs.GrsBaseInfo, the
 * caller's details for a GRS (route service) lookup. See GrsApi for where URLs come from.
 */
package com.huawei.hms.framework.network.grs;

public class GrsBaseInfo {
    private String mAppName;
    private String mSerCountry;
    private String mCountrySource;

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setSerCountry(String serCountry) {
        mSerCountry = serCountry;
    }

    public void setCountrySource(String countrySource) {
        mCountrySource = countrySource;
    }
}
