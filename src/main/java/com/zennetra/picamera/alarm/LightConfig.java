/*
 * Holds fill-light and day/night settings under JCPSerializedName keys, built either empty or from
 * a NightLightConfig response. The response constructor turns the response's day/night mode into
 * an irSwitchMode and lightControl pair and splits begin and end times given in seconds into hour
 * and minute fields. It also copies fill mode, duration and brightness. Fields are declared after
 * their accessors, which do no conversion.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.response.NightLightConfig;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.sky.clientcommon.Logger;

public class LightConfig {
    public LightConfig() {
    }

    /**
     * A null response leaves every field at 0.
     */
    public LightConfig(NightLightConfig nightLightConfig) {
        if(nightLightConfig!=null){
            this.shineMode = nightLightConfig.getFillLightMode();
            this.whiteTime = nightLightConfig.getDuration();
            // Modes 0 to 2 all set irSwitchMode 2 and differ only in lightControl (2, 0 and 1).
            // Mode 3 sets irSwitchMode 3 and leaves lightControl at 0. Any other mode is logged
            // and leaves both at 0.
            switch (nightLightConfig.getDayNightMode()) {
                case 0: // 彩色
                    this.irSwitchMode = 2;
                    this.lightControl = 2;
                    break;
                case 1: // 黑白
                    this.irSwitchMode = 2;
                    this.lightControl = 0;
                    break;
                case 2: // 智能双模
                    this.irSwitchMode = 2;
                    this.lightControl = 1;
                    break;
                case 3: // 定时双模
                    this.irSwitchMode = 3;
                    break;
                default:
                    Logger.e(TAG, String.format("wrong param: mode=%s check it please!", nightLightConfig.getDayNightMode()));
                    break;
            }
            // The times are seconds, from which whole hours and the remaining minutes are taken:
            // 27000 gives hour 7 and minute 30, since 27000/60 = 450 and 450 % 60 = 30. Leftover
            // seconds are dropped. Nothing clamps the result, so 86400 or more gives an hour above
            // 23.
            this.beginHour = nightLightConfig.getBeginTime() / 3600;
            this.beginMin = (nightLightConfig.getBeginTime() / 60) % 60;
            this.endHour = nightLightConfig.getEndTime() / 3600;
            this.endMin = (nightLightConfig.getEndTime() / 60) % 60;
            // The brightness mode is passed through ProtocolUtils.invertBinaryFlag instead of
            // being copied directly.
            this.autoLighten = ProtocolUtils.invertBinaryFlag(nightLightConfig.getBrightnessMode());
            this.lightGrade = nightLightConfig.getBrightness();
        }
    }

    /**
     * Log tag used when the day/night mode is not recognized.
     */
    private static final String TAG = "JCPLightInfo";

    /**
     * 获取 是否自动点亮灯泡 1 表示自动点亮    0 表示不自动点亮
     */
    public int getAutoLighten() {
        return autoLighten;
    }

    /**
     * 获取 允许开始时间小时数
     */
    public int getBeginHour() {
        return beginHour;
    }

    /**
     * 获取 允许开始时间分钟数
     */
    public int getBeginMin() {
        return beginMin;
    }

    /**
     * 获取 允许结束时间小时数
     */
    public int getEndHour() {
        return endHour;
    }

    /**
     * 获取 允许结束时间分钟数
     */
    public int getEndMin() {
        return endMin;
    }

    /**
     * 获取 灯光控制处方 1自动 0手动 2白昼
     */
    public int getLightControl() {
        return lightControl;
    }

    /**
     * 获取 灯光等级
     */
    public int getLightGrade() {
        return lightGrade;
    }

    /**
     * 获取 补光模式
     */
    public int getShineMode() {
        return shineMode;
    }

    /**
     * 获取 补光时间模式
     */
    public int getIrSwitchMode() {
        return irSwitchMode;
    }

    /**
     * 获取 全天模式情况下的白光持续时间 (秒)
     */
    public int getWhiteTime() {
        return whiteTime;
    }

    /**
     * 设置 是否自动点亮灯泡 1 表示自动点亮
     */
    public void setAutoLighten(int autolighten) {
        this.autoLighten = autolighten;
    }

    /**
     * 设置 允许开始时间小时数
     */
    public void setBeginHour(int beginhour) {
        this.beginHour = beginhour;
    }

    /**
     * 设置 允许开始时间分钟数
     */
    public void setBeginMin(int beginmin) {
        this.beginMin = beginmin;
    }

    /**
     * 设置 允许结束时间小时数
     */
    public void setEndHour(int endhour) {
        this.endHour = endhour;
    }

    /**
     * 设置 允许结束时间分钟数
     */
    public void setEndMin(int endmin) {
        this.endMin = endmin;
    }

    /**
     * 设置 灯光控制处方 1自动 0手动 2白昼
     */
    public void setLightControl(int lightcontrol) {
        this.lightControl = lightcontrol;
    }

    /**
     * 设置 灯光等级
     */
    public void setLightGrade(int lightgrade) {
        this.lightGrade = lightgrade;
    }

    /**
     * 设置 补光模式
     */
    public void setShineMode(int shinemode) {
        this.shineMode = shinemode;
    }

    /**
     * 设置 补光时间模式
     */
    public void setIrSwitchMode(int irswitchmode) {
        this.irSwitchMode = irswitchmode;
    }

    /**
     * 设置 全天模式情况下的白光持续时间 (秒)
     */
    public void setWhiteTime(int whitetime) {
        this.whiteTime = whitetime;
    }


    /**
     * The response constructor sets this from the response's fill-light mode.
     */
    @JCPSerializedName("shinemode") //	补光模式
    private int shineMode;
    @JCPSerializedName("irswitchmode")  //  补光时间模式
    private int irSwitchMode;
    @JCPSerializedName("whitetime") //全天模式情况下的白光持续时间 (秒)
    private int whiteTime;
    @JCPSerializedName("lightcontrol")  //灯光控制处方  1自动   0手动   2白昼
    private int lightControl;
    @JCPSerializedName("lightgrade")  //灯光等级
    private int lightGrade;
    @JCPSerializedName("autolighten")    //是否自动点亮灯泡 1  表示自动点亮
    private int autoLighten;
    @JCPSerializedName("beginhour") //允许开始时间小时数
    private int beginHour;
    @JCPSerializedName("beginmin")  //允许开始时间分钟数
    private int beginMin;
    @JCPSerializedName("endhour") //允许结束时间小时数
    private int endHour;
    @JCPSerializedName("endmin")  //允许结束时间分钟数
    private int endMin;

}
