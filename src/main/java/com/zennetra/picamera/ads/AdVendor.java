/*
 * Known ad vendors, each with the string used to name it in configuration.
 */
package com.zennetra.picamera.ads;

/**
 * 广告供应商
 */
public enum AdVendor {

    skyworth("skyworth"),
    admobile("admobile"),
    chuanshanjia("chuanshanjia"),//穿山甲
    tengxun("tengxun"),//腾讯
    beizi("beizi"),//倍孜
    topon("topon"),
    meishu("meishu");

    private String name;

    AdVendor(String name) {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Exact, case-sensitive match that returns false for a null name and throws
     * NullPointerException for a null vendor.
     */
    public static boolean matches(AdVendor vendor,String name)
    {
        return vendor.getName().equals(name);
    }
}
