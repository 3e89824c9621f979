/*
 * Stand-in for the HMS account class com.huawei.hms.support.api.entity.auth.Scope: one
 * authorization scope URI.
 */
package com.huawei.hms.support.api.entity.auth;

public class Scope {
    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }
}
