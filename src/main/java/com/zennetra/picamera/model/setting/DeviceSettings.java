package com.zennetra.picamera.model.setting;

import com.zennetra.picamera.alarm.AlarmConfig;
import com.zennetra.picamera.alarm.DetectRegionConfig;
import com.zennetra.picamera.alarm.HumanDetectConfig;
import com.zennetra.picamera.alarm.HumanDetectSettings;
import com.zennetra.picamera.alarm.LightConfig;
import com.zennetra.picamera.alarm.MotionConfig;
import com.zennetra.picamera.alarm.MotionDetectConfig;
import com.zennetra.picamera.property.value.DataHolder;

/**
 * The JCP detection and light configuration a camera last reported in this session, so that the
 * settings screens show it again without asking. The NVR screens keep each channel's detection
 * replies in the *Data holders, whose type differs by channel protocol.
 */
public class DeviceSettings {
    private final DataHolder<AlarmConfig> alarmConfigHolder = new DataHolder<>();
    private final DataHolder<HumanDetectConfig> peopleDetectInfo = new DataHolder<>();
    private final DataHolder<MotionDetectConfig> motionDetectInfo = new DataHolder<>();
    private final DataHolder<MotionConfig> areaDetectInfo = new DataHolder<>();
    private final DataHolder<AlarmConfig> crossBorderDetectInfo = new DataHolder<>();
    private final DataHolder<DetectRegionConfig> tripwireDetectInfo = new DataHolder<>();
    private final DataHolder<HumanDetectSettings> loiterDetectInfo = new DataHolder<>();
    private final DataHolder<LightConfig> lightConfigCache = new DataHolder<>();
    private final DataHolder<Object> peopleDetectData = new DataHolder<>();
    private final DataHolder<Object> motionDetectData = new DataHolder<>();
    private final DataHolder<Object> areaDetectData = new DataHolder<>();
    private final DataHolder<Object> crossBorderDetectData = new DataHolder<>();
    private final DataHolder<Object> petDetectData = new DataHolder<>();
    private final DataHolder<Object> carDetectData = new DataHolder<>();

    public DataHolder<AlarmConfig> getAlarmConfigHolder() { return alarmConfigHolder; }
    public DataHolder<HumanDetectConfig> getPeopleDetectInfo() { return peopleDetectInfo; }
    public DataHolder<MotionDetectConfig> getMotionDetectInfo() { return motionDetectInfo; }
    public DataHolder<MotionConfig> getAreaDetectInfo() { return areaDetectInfo; }
    public DataHolder<AlarmConfig> getCrossBorderDetectInfo() { return crossBorderDetectInfo; }
    public DataHolder<DetectRegionConfig> getTripwireDetectInfo() { return tripwireDetectInfo; }
    public DataHolder<HumanDetectSettings> getLoiterDetectInfo() { return loiterDetectInfo; }
    public DataHolder<LightConfig> getLightConfigCache() { return lightConfigCache; }
    public DataHolder<Object> getPeopleDetectData() { return peopleDetectData; }
    public DataHolder<Object> getMotionDetectData() { return motionDetectData; }
    public DataHolder<Object> getAreaDetectData() { return areaDetectData; }
    public DataHolder<Object> getCrossBorderDetectData() { return crossBorderDetectData; }
    public DataHolder<Object> getPetDetectData() { return petDetectData; }
    public DataHolder<Object> getCarDetectData() { return carDetectData; }
}
