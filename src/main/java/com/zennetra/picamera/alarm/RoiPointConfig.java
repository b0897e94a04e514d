package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * 兴趣区 点对象
 */
public class RoiPointConfig {
    //开关 状态值
    public static final int ON = 1;
    /**
     * OFF equals the int default, so a new point is off until enable is set to ON.
     */
    public static final int OFF = 0;
    /**
     * 获取 开关 1 表示开   0 表示关
     */
    public int getEnable() {
        // Returns ON or OFF by the rule above. No check enforces it.
        return enable;
    }
    /**
     * 获取 点Id
     */
    public int getPointId() {
        return pointId;
    }
    /**
     * 获取 是否默认 0 表示否  1 表示是
     */
    public int getIsDefault() {
        return isDefault;
    }
    /**
     * 获取点对应的描述
     */
    public String getLabel() {
        return label;
    }
    /**
     * 点的X坐标
     */
    public int getPointX() {
        return pointX;
    }
    /**
     * 点的Y坐标
     */
    public int getPointY() {
        return pointY;
    }
    /**
     * 设置 开关 1 表示开   0 表示关
     */
    public void setEnable(int enable) {
        this.enable = enable;
    }
    /**
     * 设置 点ID
     */
    public void setPointId(int pointid) {
        this.pointId = pointid;
    }
    /**
     * 设置 是否默认 0 表示否  1 表示是
     */
    public void setIsDefault(int isdefault) {
        this.isDefault = isdefault;
    }
    /**
     * 设置 点对应的描述
     */
    public void setLabel(String label) {
        this.label = label;
    }
    /**
     * 设置 点对应的X坐标
     */
    public void setPointX(int x) {
        this.pointX = x;
    }
    /**
     * 设置 点对应的Y坐标
     */
    public void setPointY(int y) {
        this.pointY = y;
    }
    // 开关 1 表示开   0 表示关
    @JCPSerializedName("enable")
    private int enable;
    @JCPSerializedName("id")
    //点Id
    private int pointId;
    //是否默认 0 表示否  1 表示是
    @JCPSerializedName("isdefault")
    private int isDefault;
    //点对应的描述，不参与序列化
    private String label;
    /**
     * Coordinates are stored as given, with no range check or scaling.
     */
    @JCPSerializedName("x")
    //点的X坐标
    private int pointX;
    @JCPSerializedName("y")
    //点的Y坐标
    private int pointY;
}
