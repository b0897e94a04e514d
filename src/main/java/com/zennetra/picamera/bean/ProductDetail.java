/*
 * Gson model of a product entry. @SerializedName maps the snake_case JSON keys product_icon,
 * product_name_zh and product_name_en onto the camelCase fields, and the setters let code build
 * one by hand.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class ProductDetail {

    @SerializedName(value = "product_icon")
    private String productIcon;

    @SerializedName(value = "product_name_zh")
    private String productNameZh;

    @SerializedName(value = "product_name_en")
    private String productNameEn;

    public String getProductNameEn() {
        return productNameEn;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public String getProductNameZh() {
        return productNameZh;
    }

    public void setProductNameEn(String productNameEn) {
        this.productNameEn = productNameEn;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    public void setProductNameZh(String productNameZh) {
        this.productNameZh = productNameZh;
    }

    /**
     * The debug text uses the short labels icon, zhName and enName rather than the JSON keys.
     */
    @Override
    public String toString() {
        return "ProductDetail{" +
                "icon='" + productIcon + '\'' +
                ", zhName='" + productNameZh + '\'' +
                ", enName='" + productNameEn + '\'' +
                '}';
    }
}
