/*
 * Gson model of one advertiser: identity fields, a selection weight, a master switch and
 * per-position switches. AdsRandomStrategy offers it for a position only when the master switch is
 * on and a PositionSwitch carrying that position's name is also on.
 */
package com.zennetra.picamera.ads;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdvertiserConfig {


    /**
     * name : 广告商名称
     * alias :广告商别名
     * weight : 广告商的权重, 用于在按权重分配策略中进行比例分配
     * adsPos : 广告商下的广告位置列表，每一个的元素都有一个isOpen开关。
     * isOpen : 该广告商的总开关，如果关闭则不使用此广告商的任何位置
     */
    @SerializedName("id") private int id;
    /**
     * A long here, but text in AdReportData and AppStartReportData.
     */
    @SerializedName("devTenantId") private long devTenantId;
    @SerializedName("name") private String name;
    @SerializedName("alias") private String alias;
    /**
     * Its chance of being chosen is its weight divided by the summed weights of the advertisers
     * available for the position, so 2 out of 5 gives 40 percent; a weight of 0 is never chosen.
     */
    @SerializedName("weight") private int weight;
    @SerializedName("isOpen") private boolean open;
    /**
     * Must be non-null for an open advertiser, since AdsRandomStrategy iterates it.
     */
    @SerializedName("adsPos") private List<PositionSwitch> positions;
    /**
     * Kept as the raw text that was sent, unlike the long createTime of the report classes.
     */
    @SerializedName("createTime") private String createTime;
    /**
     * Switch for one delivery position; it only counts when its deliveryType equals an AdPosition
     * name exactly and the parent advertiser is open.
     */
    public static class PositionSwitch {
        /**
         * deliveryType : 广告位名称 如启动屏 播放开始前等，相应合法的名称在AdPosition中有
         * isOpen : 该广告位是否打开
         */

        @SerializedName("deliveryType") private String deliveryType;
        @SerializedName("isOpen") private boolean open;

        public String getDeliveryType() {
            return deliveryType;
        }

        public boolean isOpen() {
            return open;
        }

        public void setDeliveryType(String deliveryType) {
            this.deliveryType = deliveryType;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }
    }

    public List<PositionSwitch> getPositions() {
        return positions;
    }

    public String getAlias() {
        return alias;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getDevTenantId() {
        return devTenantId;
    }

    public int getId() {
        return id;
    }

    public boolean isOpen() {
        return open;
    }


    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    public void setPositions(List<PositionSwitch> positions) {
        this.positions = positions;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDevTenantId(long devTenantId) {
        this.devTenantId = devTenantId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
