/*
 * Request payload for paging through orders: a continuation token, which is null until set, and a
 * page size.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

public class OrderListRequestBean extends BaseRequestBean {
    private String continuationToken;
    /**
     * Defaults to 66 entries per page unless setPageSize replaces it.
     */
    private int pageSize = 66;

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
