package com.zennetra.picamera.iotdevice.xpt20;

import android.graphics.Point;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.response.LinkageResp;
import com.zennetra.picamera.bean.response.SoundInfo;
import com.zennetra.picamera.bean.response.VideoSpecs;
import com.zennetra.picamera.bean.response.detect.CarDetectResponse;
import com.zennetra.picamera.bean.response.detect.HumanDetectResponse;
import com.zennetra.picamera.bean.response.detect.MotionDetectResponse;
import com.zennetra.picamera.bean.response.detect.VgLineDetectConfig;
import com.zennetra.picamera.bean.response.detect.VgRectDetectConfig;
import com.zennetra.picamera.alarm.AlarmChannels;
import com.zennetra.picamera.alarm.AlarmConfig;
import com.zennetra.picamera.alarm.AlarmSchedule;
import com.zennetra.picamera.alarm.AudioConfig;
import com.zennetra.picamera.alarm.DetectRegionConfig;
import com.zennetra.picamera.alarm.DeviceInfo2;
import com.zennetra.picamera.alarm.DnsIpConfig;
import com.zennetra.picamera.alarm.HumanDetectConfig;
import com.zennetra.picamera.alarm.HumanDetectSettings;
import com.zennetra.picamera.alarm.ImageConfig;
import com.zennetra.picamera.alarm.IrScheduleConfig;
import com.zennetra.picamera.alarm.LightConfig;
import com.zennetra.picamera.alarm.MotionConfig;
import com.zennetra.picamera.alarm.MotionDetectConfig;
import com.zennetra.picamera.alarm.NetworkConfig;
import com.zennetra.picamera.alarm.OsdConfig;
import com.zennetra.picamera.alarm.RoiPointConfig;
import com.zennetra.picamera.alarm.SoundAlarmSwitch;
import com.zennetra.picamera.alarm.SoundDetectSwitch;
import com.zennetra.picamera.alarm.SoundSwitchConfig;
import com.zennetra.picamera.alarm.SoundSwitchInfo;
import com.zennetra.picamera.alarm.SoundSwitchParam;
import com.zennetra.picamera.alarm.SoundSwitchState;
import com.zennetra.picamera.alarm.StorageInfo;
import com.zennetra.picamera.alarm.StreamConfig;
import com.zennetra.picamera.alarm.TimeConfig;
import com.zennetra.picamera.alarm.XptSwitch;
import com.zennetra.picamera.config.sub.DetectEnableConfig;
import com.zennetra.picamera.config.sub.MovingTracker;
import com.zennetra.picamera.config.sub.NightFaceConfig;
import com.zennetra.picamera.config.sub.ScheduleConfig;
import com.zennetra.picamera.config.sub.SubDeviceInfo;
import com.zennetra.picamera.config.sub.VideoConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingRequest;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.iotdevice.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * Command surface for one device. Methods ending in Async report through a ResponseCallback, and
 * setters and actions report through a SettingCallback. The is* methods answer directly, with no
 * callback.
 */
public interface DeviceCommands {

    void setText(String value, SettingCallback runnable);

    /**
     * Unlike the int setters, this one replies through a ResponseCallback carrying a
     * SettingResponse.
     */
    void setEnabledAsync(boolean enabled, ResponseCallback<SettingResponse> callback);

    void setMode(int value, SettingCallback runnable);

    void queryCarDetectAsync(ResponseCallback<CarDetectResponse> callback);

    void setLevel(int value, SettingCallback runnable);

    void setState(int value, SettingCallback runnable);

    /** 查询指定的property返回结果 */
    void queryByNameAsync(String name, ResponseCallback<SettingResponse> callback);

    void querySoundInfoAsync(ResponseCallback<SoundInfo> callback);

    void queryRoiPointsAsync(ResponseCallback<List<RoiPointConfig>> callback);

    void queryMotionDetectAsync(ResponseCallback<MotionDetectResponse> callback);

    void setOption(int value, SettingCallback runnable);

    boolean isSupported();

    void queryHumanDetectAsync(ResponseCallback<HumanDetectResponse> callback);

    void setIndex(int value, SettingCallback runnable);

    void setValue(int value, SettingCallback runnable);

    /**
     * All four corners are Point, so swapped arguments still compile. Callers must pass them in
     * the lt, rt, lb, rb order of the parameter list.
     */
    void setRegionCommand(Point lt, Point rt, Point lb, Point rb, SettingCallback runnable);

    void setParameter(int value, SettingCallback runnable);

    void queryVgRectDetectAsync(ResponseCallback<VgRectDetectConfig> callback);

    void setName(String value, SettingCallback runnable);

    void queryOsdConfigAsync(ResponseCallback<OsdConfig> callback);

    /**
     * Both numbers are positional: value1 is the int and value2 the long. An int passed second
     * widens to long silently, so a swap can still compile.
     */
    void setIntLongCommand(int value1, long value2, SettingCallback runnable);

    void queryDeviceInfoAsync(ResponseCallback<DeviceInfo2> callback);

    void querySoundSwitchConfigAsync(ResponseCallback<SoundSwitchConfig> callback);

    void querySoundDetectSwitchAsync(ResponseCallback<SoundDetectSwitch> callback);

    void queryDetectRegionAsync(ResponseCallback<DetectRegionConfig> callback);

    void queryStorageInfoAsync(ResponseCallback<StorageInfo> callback);

    void setLabel(String value, SettingCallback runnable);

    void setStatus(int value, SettingCallback runnable);

    boolean isLocked();

    void queryDetectEnableAsync(ResponseCallback<DetectEnableConfig> callback);

    void setType(int value, SettingCallback runnable);

    /**
     * The request must be non-null. The other SettingRequest methods here share this rule and the
     * SettingCallback style: controlStreamOutput, configureOutputVideo, submitSettingRequest,
     * sendSettingRequest, postSettingRequest and setPlaybackCommand. requestSetting also takes a
     * non-null request but reports a typed SettingResponse instead.
     */
    void applySettingRequest(@NonNull SettingRequest request, SettingCallback runnable);

    /**
     * Both this and queryXptSwitchStatusAsync deliver an XptSwitch. The result type alone does not
     * show which query produced it.
     */
    void queryXptSwitchAsync(ResponseCallback<XptSwitch> callback);

    boolean isPaired();

    void setFlag(int value, SettingCallback runnable);

    void querySoundAlarmSwitchAsync(ResponseCallback<SoundAlarmSwitch> callback);

    void sendPtzCommand(String value, SettingCallback runnable);

    void queryScheduleConfigAsync(ResponseCallback<ScheduleConfig> callback);

    void queryAlarmScheduleAsync(ResponseCallback<AlarmSchedule> callback);

    boolean isOnline();

    void queryImageConfigAsync(ResponseCallback<ImageConfig> callback);

    void querySoundSwitchStateAsync(ResponseCallback<SoundSwitchState> callback);

    void setNumber(int value, SettingCallback runnable);

    void controlStreamOutput(@NonNull SettingRequest request, SettingCallback runnable);

    /**
     * The first StreamConfig is for channel 0 and the second for channel 1. Both have the same
     * type, so passing them in the wrong order still compiles.
     */
    void setPairCommand(StreamConfig ch0Config, StreamConfig ch1Config, SettingCallback runnable);

    void setDetectRegion(DetectRegionConfig config, SettingCallback runnable);

    void setIdentifier(String value, SettingCallback runnable);

    void setCode(int value, SettingCallback runnable);

    /**
     * The key must be non-null. The other String setters carry no such annotation.
     */
    void setKey(@NonNull String value, SettingCallback runnable);

    void triggerAction(SettingCallback runnable);

    void queryDnsIpConfigAsync(ResponseCallback<DnsIpConfig> callback);

    void setOnOffSwitch(int value, SettingCallback runnable);

    void configureOutputVideo(@NonNull SettingRequest request, SettingCallback runnable);

    boolean isEnabled();

    void setSelection(int value, SettingCallback runnable);

    void submitSettingRequest(@NonNull SettingRequest request, SettingCallback runnable);

    void setSetting(int value, SettingCallback runnable);

    void setMapCommand(Map<String, Integer> params, SettingCallback runnable);

    boolean isActive();

    void setMessage(String value, SettingCallback runnable);

    void queryHumanDetectSettingsAsync(ResponseCallback<HumanDetectSettings> callback);

    void queryMovingTrackerAsync(ResponseCallback<MovingTracker> callback);

    void setProperty(int value, SettingCallback runnable);

    void queryHumanDetectConfigAsync(ResponseCallback<HumanDetectConfig> callback);

    //带回调
    void requestSetting(@NonNull SettingRequest request, ResponseCallback<SettingResponse> callback);

    void setDescription(String value, SettingCallback runnable);

    void setAttribute(int value, SettingCallback runnable);

    void setScheduleConfig(ScheduleConfig config, SettingCallback runnable);

    void queryVideoConfigAsync(ResponseCallback<VideoConfig> callback);

    void setPreference(int value, SettingCallback runnable);

    void queryVgLineDetectAsync(ResponseCallback<VgLineDetectConfig> callback);

    void queryNetworkConfigAsync(ResponseCallback<NetworkConfig> callback);

    void setScheduleCommand(int operation, DayOfWeekTimeInfo scheduleInfo, SettingCallback runnable);

    void setIndexedStringCommand(int index, String timeSet, SettingCallback runnable);

    void querySoundSwitchInfoAsync(ResponseCallback<SoundSwitchInfo> callback);

    void queryVideoSpecsAsync(ResponseCallback<VideoSpecs> callback);

    void setImageConfig(ImageConfig config, SettingCallback runnable);

    void sendSettingRequest(@NonNull SettingRequest request, SettingCallback runnable);

    boolean isMuted();

    boolean isRecording();

    void queryAlarmChannelsAsync(ResponseCallback<AlarmChannels> callback);

    void setTitle(String value, SettingCallback runnable);

    void setCount(int value, SettingCallback runnable);

    boolean isConnected();

    void queryNightFaceConfigAsync(ResponseCallback<NightFaceConfig> callback);

    boolean isReady();

    void setPlaybackCommand(@NonNull SettingRequest request, SettingCallback runnable);

    void queryMotionDetectConfigAsync(ResponseCallback<MotionDetectConfig> callback);

    void setOsdConfig(OsdConfig config, SettingCallback runnable);

    void setStep(int value, SettingCallback runnable);

    void querySubDeviceInfoAsync(ResponseCallback<SubDeviceInfo> callback);

    void queryTimeConfigAsync(ResponseCallback<TimeConfig> callback);

    void setPosition(int value, SettingCallback runnable);

    void setTarget(int value, SettingCallback runnable);

    void queryLightConfigAsync(ResponseCallback<LightConfig> callback);

    void setLongCommand(long value, SettingCallback runnable);

    void queryStringAsync(ResponseCallback<String> callback);

    /**
     * Deprecated; new code should not add calls to it.
     */
    @Deprecated
    void queryIrScheduleConfigAsync(ResponseCallback<IrScheduleConfig> callback);

    void queryAudioConfigAsync(ResponseCallback<AudioConfig> callback);

    boolean isRunning();

    void setSoundLightAlarm(String value, SettingCallback runnable);

    void queryLinkageAsync(ResponseCallback<LinkageResp> callback);

    void queryMotionConfigAsync(ResponseCallback<MotionConfig> callback);

    void postSettingRequest(@NonNull SettingRequest request, SettingCallback runnable);

    void setPeriod(int value, SettingCallback runnable);

    void queryXptSwitchStatusAsync(ResponseCallback<XptSwitch> callback);

    void executeCommand(SettingCallback runnable);

    void setInterval(int value, SettingCallback runnable);

    void runPtzCommand(SettingCallback runnable);

    void setBooleanCommand(boolean value, SettingCallback runnable);

    void queryAlarmConfigAsync(ResponseCallback<AlarmConfig> callback);

    void setDuration(int value, SettingCallback runnable);

    void setThreshold(int value, SettingCallback runnable);

    void querySoundSwitchParamAsync(ResponseCallback<SoundSwitchParam> callback);
}
