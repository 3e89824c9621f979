/*
 * Request payload for paging through remaining entries: a continuation token, which is null until
 * set, and a page size.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

public class RemainListRequestBean extends BaseRequestBean{
    private String continuationToken;
    /**
     * Defaults to 200 per page, well above the 66 used by OrderListRequestBean.
     */
    private int pageSize = 200;

    public String getContinuationToken() {
        return continuationToken;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
