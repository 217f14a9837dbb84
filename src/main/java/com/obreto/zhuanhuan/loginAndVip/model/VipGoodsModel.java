/*
 * Describes one purchasable membership product, with its app, keys, name, prices and state all
 * held as strings behind plain accessors. The three constants are fixed labels that sit beside
 * these fields, and nothing in this class ties them to any field.
 */
package com.obreto.zhuanhuan.loginAndVip.model;

public class VipGoodsModel {
    /**
     * 月度会员
     */
    public static final String MONTH_VIP = "月度会员";

    /**
     * 年度会员
     */
    public static final String YEAR_VIP = "年度会员";

    /**
     * 永久会员
     */
    public static final String FOREVER_VIP = "永久会员";

    /**
     * appName, key and productKey are separate fields; nothing here links them or enforces that
     * any of them is unique.
     */
    private String appName;
    private String key;
    private String productKey;
    private String productName;
    /**
     * Prices are strings, not numbers, so any arithmetic or comparison needs parsing first, and a
     * malformed or null value will fail at that point rather than here.
     */
    private String productOriginalPrice;
    private String productPrice;
    /**
     * productState is a free-form string, and no check here limits its values.
     */
    private String productState;

    public String getAppName() {
        return appName;
    }

    public String getKey() {
        return key;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductState() {
        return productState;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductOriginalPrice(String productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }
}
