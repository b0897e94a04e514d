/*
 * Holds on-screen display settings: a name and three show flags for name, time and bitrate. The
 * response constructor parses each flag from the response's string in its own try block. An
 * unparsable or null value therefore leaves only that flag at 0, and the others still parse.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class OsdConfig {
    public OsdConfig() {
    }

    public OsdConfig(com.zennetra.picamera.bean.response.OsdConfig osdConfig){
        if(osdConfig!=null){
            this.name = osdConfig.getName();
            try {
                // Integer.parseInt throws NumberFormatException on null as well as on non-numeric
                // text, so a missing value is also caught here.
                this.nameEnable = Integer.parseInt(osdConfig.getNameShow());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                this.timeEnable = Integer.parseInt(osdConfig.getTimeShow());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                this.bpsEnable = Integer.parseInt(osdConfig.getBitsShow());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bitrate display flag, parsed from the response's bits-show string.
     */
    public int getBpsEnable() {
        return bpsEnable;
    }

    /**
     * 获取 名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取 名称显示 0 表示关闭  1 表示打开
     */
    public int getNameEnable() {
        return nameEnable;
    }

    /**
     * 获取 时间显示  0 表示关闭  1 表示打开
     */
    public int getTimeEnable() {
        return timeEnable;
    }

    /**
     * 设置 码率显示
     */
    public void setBpsEnable(int bpsenable) {
        this.bpsEnable = bpsenable;
    }

    /**
     * 设置 名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置 名称显示 0 表示关闭  1 表示打开
     */
    public void setNameEnable(int nameenable) {
        this.nameEnable = nameenable;
    }

    /**
     * 设置 时间显示  0 表示关闭  1 表示打开
     */
    public void setTimeEnable(int timeenable) {
        this.timeEnable = timeenable;
    }

    @JCPSerializedName("nameen") //名称显示 0 表示关闭  1 表示打开
    private int nameEnable;
    @JCPSerializedName("bpsen")
    private int bpsEnable;
    @JCPSerializedName("name")  //名称
    private String name;
    @JCPSerializedName("timeen")   //时间显示  0 表示关闭  1 表示打开
    private int timeEnable;


    /**
     * Prints the three flags and the quoted name under the label JCPOsdConfig.
     */
    @Override
    public String toString() {
        return "JCPOsdConfig{" +
                "nameEnable=" + nameEnable +
                ", timeEnable=" + timeEnable +
                ", bpsEnable=" + bpsEnable +
                ", name='" + name + '\'' +
                '}';
    }
}
