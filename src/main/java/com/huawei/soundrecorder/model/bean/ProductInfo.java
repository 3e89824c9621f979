/*
 * Describes a purchasable transcription product and derives its display price from the consume
 * type and the price data. getPrice forces 0 for free and incentive products and otherwise reads
 * the nested ProductPrice. getPriceType builds on getPrice to pick one of four price labels. The
 * int constants define the productType, consumeType and price-type codes, and the nested
 * annotations carry no value list.
 */
package com.huawei.soundrecorder.model.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 商品信息
 *
 */
public class ProductInfo {
    /**
     * 产品类型：可消耗类型
     */
    public static final int PRODUCT_TYPE_CONSUMABLE = 1;

    /**
     * 产品类型：永久类型
     */
    public static final int PRODUCT_TYPE_FOREVER = 2;

    /**
     * 消耗类型：非免费类型
     */
    public static final int CONSUME_TYPE_NOT_FREE = 0;

    /**
     * 消耗类型：免费类型
     */
    public static final int CONSUME_TYPE_FREE = 1;

    /**
     * 消耗类型：赠送类型
     */
    public static final int CONSUME_TYPE_PRESENT = 2;

    /**
     * 消耗类型：激励类型
     */
    public static final int CONSUME_TYPE_INCENTIVE_FREE = 3;

    /**
     * 价格类型：免费
     */
    public static final int PRICE_FREE = 1;

    /**
     * 价格类型：优惠价
     */
    public static final int PRICE_PREFERENTIAL = 2;

    /**
     * 价格类型：原价
     */
    public static final int PRICE_ORIGINAL = 3;

    /**
     * 价格类型：激励
     */
    public static final int PRICE_INCENTIVE = 4;

    /**
     * 产品ID
     */
    private String productId;
    /**
     * 商品id
     */
    private String productNo;
    /**
     * 产品名称
     */
    private String productName;
    private String packageName;
    /**
     * 产品类型：1-可消耗，2-永久
     */
    private int productType;
    /**
     * 消耗类型：0-非免费，1-免费，2-赠送，3-激励
     */
    private int consumeType;
    /**
     * 产品描述
     */
    private String productDesc;
    /**
     * 产品价格
     */
    private ProductPrice productPrice;
    /**
     * 产品属性
     */
    private ProductProperty properties;
    /**
     * 标签名
     */
    private String labelName;

    /**
     * True for free and incentive products without reading productPrice. It is also true for any
     * other product whose ProductPrice price is 0, and for those other types productPrice must be
     * set.
     */
    public boolean isPriceZero() {
        return getPrice() == 0;
    }

    public boolean isFreeType() {
        return consumeType == CONSUME_TYPE_FREE;
    }

    public boolean isIncentive() {
        return consumeType == CONSUME_TYPE_INCENTIVE_FREE;
    }

    /**
     * Chooses the label by priority: consume type free gives PRICE_FREE, incentive gives
     * PRICE_INCENTIVE, and only the remaining types reach the price comparison. That comparison
     * needs productPrice to be non-null.
     */
    public int getPriceType() {
        if (isFreeType()) {
            return PRICE_FREE;
        } else if (isIncentive()) {
            return PRICE_INCENTIVE;
        }

        // Price 600 against original 600 with consume type 0 gives PRICE_ORIGINAL, and price 450
        // against 600 gives PRICE_PREFERENTIAL. A present product (type 2) always lands on
        // PRICE_PREFERENTIAL, even at 600 against 600.
        if (getPrice() >= productPrice.getOriginalPrice() && consumeType != CONSUME_TYPE_PRESENT) {
            // 价格不低于原价且不是赠送类型时显示为原价
            return PRICE_ORIGINAL;
        } else {
            return PRICE_PREFERENTIAL;
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getConsumeType() {
        return consumeType;
    }

    public void setConsumeType(int consumeType) {
        this.consumeType = consumeType;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public ProductPrice getProductPrice() {
        return productPrice;
    }

    public ProductProperty getProperties() {
        return properties;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductPrice(ProductPrice productPrice) {
        this.productPrice = productPrice;
    }

    public void setProperties(ProductProperty properties) {
        this.properties = properties;
    }

    /**
     * Free (1) and incentive (3) consume types return 0 before productPrice is read, so those
     * products work with a null ProductPrice.
     */
    public long getPrice() {
        if (isFreeType() || isIncentive()) {
            return 0;
        }
        return productPrice.getPrice();
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    /**
     * 商品类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
    }

    /**
     * 消耗类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConsumeType {
    }

    /**
     * 价格类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PriceType {
    }
}
