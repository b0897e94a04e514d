/*
 * Holds a product definition as Gson reads it from JSON: string keys and names, integer codes for
 * data format, network, node type, access method and status, and two long timestamps. The int and
 * long fields are primitives, so any key missing from the JSON reads as 0. No code here maps the
 * codes to meanings or checks their ranges.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class ProductInfo {
    /**
     * Read from the key tenantId; DeviceTransferInfo reads its tenant id from devTenantId instead.
     */
    @SerializedName("tenantId")
    private String tenantId;

    /**
     * 产品唯一标识
     */
    @SerializedName("productKey")
    private String productKey;

    /**
     * 数据格式
     */
    @SerializedName("dataFormat")
    private int dataFormat;

    /**
     * 网络类型
     */
    @SerializedName("netType")
    private int netType;

    /**
     * 产品节点类型
     */
    @SerializedName("nodeType")
    private int nodeType;

    /**
     * 产品名称
     */
    @SerializedName("name")
    private String name;

    /**
     * 接入区域
     */
    @SerializedName("region")
    private String region;

    /**
     * 产品品类key
     */
    @SerializedName("categoryKey")
    private String categoryKey;

    /**
     * 产品品类名称
     */
    @SerializedName("categoryName")
    private String categoryName;

    /**
     * 接入方式
     */
    @SerializedName("accessMethod")
    private int accessMethod;

    /**
     * 产品状态
     */
    @SerializedName("status")
    private int status;

    /**
     * 创建时间
     */
    @SerializedName("gmtCreate")
    private long gmtCreate;

    /**
     * 更新时间
     */
    @SerializedName("gmtModified")
    private long gmtModified;

    /**
     * 产品描述
     */
    @SerializedName("description")
    private String description;

    /**
     * Stores any int; nothing restricts the status to known codes.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public int getAccessMethod() {
        return accessMethod;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getDataFormat() {
        return dataFormat;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the raw long from the JSON with no unit or time zone applied; 0 means the key was
     * absent or held zero.
     */
    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getName() {
        return name;
    }

    /**
     * netType is an int code here, unlike the string network types in NetworkConfig.
     */
    public int getNetType() {
        return netType;
    }

    public int getNodeType() {
        return nodeType;
    }

    /**
     * The same productKey JSON key appears in DeviceTripletInfoResp, so records of the two types
     * can be matched on this value.
     */
    public String getProductKey() {
        return productKey;
    }

    public String getRegion() {
        return region;
    }

    public int getStatus() {
        return status;
    }

    public String getTenantId() {
        return tenantId;
    }

    /**
     * Setters write straight to the fields without validation, so any value the caller passes is
     * kept as is.
     */
    public void setAccessMethod(int accessMethod) {
        this.accessMethod = accessMethod;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDataFormat(int dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
