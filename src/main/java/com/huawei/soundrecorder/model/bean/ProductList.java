/*
 * Holds one page of product listings with a continuation token. The page is the last one when that
 * token is null or empty.
 */
package com.huawei.soundrecorder.model.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 *
 */
public class ProductList {
    /**
     * Sets only the starting capacity of the default list. It does not limit how many products a
     * page can hold.
     */
    private static final int DEFAULT_SIZE = 10;
    /**
     * 商品列表
     */
    private List<ProductInfo> products = new ArrayList<>(DEFAULT_SIZE);
    /**
     * 分页标签
     */
    private String continuationToken;

    public List<ProductInfo> getProducts() {
        return products;
    }

    /**
     * Stores the reference as given, so passing null makes getProducts return null.
     */
    public void setProducts(List<ProductInfo> products) {
        this.products = products;
    }

    /**
     * 是否为最后一页
     *
     */
    public boolean isLastPage() {
        return TextUtils.isEmpty(continuationToken);
    }

    public String getContinuationToken() {
        return continuationToken;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
}
