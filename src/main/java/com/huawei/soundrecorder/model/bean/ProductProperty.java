/*
 * Holds a product's validity length and unit, transcription amount, group, picture address and
 * gift text as plain mutable fields.
 */
package com.huawei.soundrecorder.model.bean;

/**
 * 商品属性
 *
 */
public class ProductProperty {
    /**
     * 有效期-时间长度
     */
    private int productValidity;
    /**
     * 有效期-单位
     */
    private int validityUnit;
    /**
     * 转写额度
     */
    private int productAmount;
    /**
     * 商品组标识
     */
    private String productGroup;
    /**
     * 商品图片地址
     */
    private String pictureUrl;
    /**
     * Starts empty rather than null. It keeps that value until setGift assigns another one, and
     * setGift also accepts null.
     */
    private String gift = "";

    public int getProductValidity() {
        return productValidity;
    }

    /**
     * productValidity is a count in the unit held here. The class stores both as raw ints and
     * never converts between units or checks one against the other.
     */
    public int getValidityUnit() {
        return validityUnit;
    }

    public void setProductValidity(int value) {
        this.productValidity = value;
    }

    public void setValidityUnit(int value) {
        this.validityUnit = value;
    }

    public int getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(int productAmount) {
        this.productAmount = productAmount;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }
}
