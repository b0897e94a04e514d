package com.zennetra.picamera.bean.vip;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class VipInfo {

    /**
     * Values of vipStatus, in the same order as listed in the field comment below.
     */
    public final static int STATUS_NOT_VIP = 0;
    public final static int STATUS_VIP = 1;
    public final static int STATUS_SUPER_VIP = 2;
    /**
     * 到期时间 毫秒
     */
    @SerializedName("expireDate")
    private long expireDate;
    /**
     * 0:非会员 1:开通会员 ,2:开通家庭会员
     */
    @SerializedName("vipStatus")
    private int vipStatus;

    public long getExpireDate() {
        return expireDate;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    /** The service is not running now: it ran out, or was never opened (no expiry date). */
    public boolean isExpired() {
        return expireDate <= System.currentTimeMillis();
    }

    /** The service was opened once (it has an expiry date), whether or not it still runs. */
    public boolean hasOpened() {
        return expireDate > 0;
    }

    public boolean isNotVip(){
        return vipStatus != STATUS_VIP;
    }

    /**
     * True only for status 2; statuses 0 and 1 both give false.
     */
    public boolean isSuperVip(){
        return vipStatus == STATUS_SUPER_VIP;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    @Override
    @NonNull
    public String toString() {
        // Produces for example "[vipStatus:1, expireDate:5000]".
        StringBuilder sb = new StringBuilder();
        sb.append("[vipStatus:").append(vipStatus).append(", ")
                .append("expireDate:").append(expireDate).append("]");
        return sb.toString();
    }
}
