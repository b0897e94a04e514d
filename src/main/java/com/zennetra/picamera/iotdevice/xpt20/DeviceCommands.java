/*
 * Declares one device's command contract in three shapes: parameterless boolean checks, setters
 * that pass a value along with a SettingCallback, and queries that pass only a ResponseCallback
 * typed to the object they deliver. A few Async setters send a SettingResponse back through a
 * ResponseCallback instead. The interface holds no fields, so any state or call order comes from
 * the implementations, not from this contract.
 */
package com.zennetra.picamera.iotdevice.xpt20;

import android.graphics.Point;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.annotation.DefaultProperty;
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
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.api.RecordListResult;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import java.util.List;
import java.util.Map;

/**
 * Command surface for one device, implemented once per protocol: JcpDeviceController speaks JCP
 * text commands, CommonDeviceXpt202 the JSON settings (SKYWORTH2.0); CommonDevice hands every call
 * to the one its protocol name picks. Queries report through a ResponseCallback, setters and
 * actions through a SettingCallback. The is* methods move the PTZ and answer directly whether the
 * device took the command.
 */
public interface DeviceCommands {

    /**
     * Takes no argument and answers with a boolean when it returns, unlike the callback-based
     * members below; every is* method through isReady has this same shape.
     */
    boolean isActive();

    boolean isPaired();

    boolean isRecording();

    boolean isMuted();

    boolean isLocked();

    boolean isRunning();

    boolean isOnline();

    boolean isEnabled();

    boolean isConnected();

    boolean isSupported();

    boolean isReady();

    /**
     * From here on the setters return void, so the caller learns the outcome only through the
     * SettingCallback passed with the call.
     */
    void setStrengthEnabled(boolean value, SettingCallback callback);

    /**
     * Sends only the int timezone; setTime sends a long time alone, and setTimezoneAndTime carries
     * both under one callback.
     */
    void setTimezone(int timezone, SettingCallback callback);

    void setRectDetectDirection(int value, SettingCallback callback);

    void setNameCommand(String value, SettingCallback callback);

    void setPanSpeed(int value, SettingCallback callback);

    void setLineDetectBlink(int value, SettingCallback callback);

    void setAudioInputType(int value, SettingCallback callback);

    /**
     * Carries an int index with the String value in a single call, so both arrive together under
     * one callback.
     */
    void setIndexedStringCommand(int index, String value, SettingCallback callback);

    void setTrackerEnable(int value, SettingCallback callback);

    void setMotionDetectSound(int value, SettingCallback callback);

    void setHumanDetectScreenEnable(int value, SettingCallback callback);

    void setMotionDetectTimeStrategy(String value, SettingCallback callback);

    void setHumanDetectDesc(@NonNull String area, SettingCallback callback);

    void setObjectDetectTimeStrategy(String value, SettingCallback callback);

    void setAudioOutputEnable(int value, SettingCallback callback);

    void setLightShineMode(int value, SettingCallback callback);

    void setWhiteLightTime(int value, SettingCallback callback);

    void setHumanDetectLevel(int value, SettingCallback callback);

    void setAutoLightEnable(int value, SettingCallback callback);

    void setImageReverse(int value, SettingCallback callback);

    void setNightFaceMode(int value, SettingCallback callback);

    void setRectDetectBlink(int value, SettingCallback callback);

    void setTiltSpeed(int value, SettingCallback callback);

    void setLineDetectSound(int value, SettingCallback callback);

    void setHumanDetectSound(int value, SettingCallback callback);

    void setAlarmAudioType(int value, SettingCallback callback);

    void setLightGrade(int value, SettingCallback callback);

    void setHumanDetectOutdoor(int value, SettingCallback callback);

    void setRectDetectIndoor(int value, SettingCallback callback);

    void setTimezoneAndTime(int timezone, long time, SettingCallback callback);

    void setRectDetectSoundSwitch(int value, SettingCallback callback);

    void setRectDetectSound(int value, SettingCallback callback);

    void setLineDetectIndoor(int value, SettingCallback callback);

    void setObjectDetectDesc(String value, SettingCallback callback);

    /**
     * Sends several integer settings keyed by String in one call, so a single SettingCallback
     * answers for the whole map rather than one per entry.
     */
    void setMapCommand(Map<String, Integer> configs, SettingCallback callback);

    void setLineDetectTimeStrategy(String value, SettingCallback callback);

    void setMotionDetectDesc(String value, SettingCallback callback);

    void setTime(long value, SettingCallback callback);

    void setRectDetectTimeStrategy(String value, SettingCallback callback);

    /**
     * Joins an int day/night mode with a DayOfWeekTimeInfo schedule, so both are set together
     * under one callback.
     */
    void setScheduleCommand(int daynightMode, DayOfWeekTimeInfo timeInfo, SettingCallback callback);

    void setHumanDetectTimeStrategy(String value, SettingCallback callback);

    /**
     * Has the same signature as setMotionDetectDesc, so the two differ only in what each
     * implementation sends.
     */
    void updateMotionDetectDesc(String value, SettingCallback callback);

    /**
     * Both StreamConfig objects travel in one call and get one answer, whereas queryStreamConfigs
     * delivers its result as AlarmChannels.
     */
    void setStreamConfigs(StreamConfig first, StreamConfig second, SettingCallback callback);

    /**
     * Takes exactly four Point corners as separate arguments, so any region set this way is a
     * four-point shape.
     */
    void setRegionCommand(Point point1, Point point2, Point point3, Point point4, SettingCallback callback);

    /**
     * Delivers a HumanDetectResponse through the callback; the final on the parameter has no
     * effect on implementations, which may declare it without final.
     */
    void queryDetailAsync(final ResponseCallback<HumanDetectResponse> callback);

    /**
     * Delivers a VgRectDetectConfig object through the callback.
     */
    void queryStatsAsync(final ResponseCallback<VgRectDetectConfig> callback);

    /**
     * Delivers a MotionDetectResponse through the callback.
     */
    void queryConfigAsync(final ResponseCallback<MotionDetectResponse> callback);

    /**
     * Delivers a CarDetectResponse through the callback.
     */
    void queryStatusAsync(final ResponseCallback<CarDetectResponse> callback);

    /**
     * Delivers a whole List of RoiPointConfig in one callback rather than one point per call.
     */
    void queryListAsync(final ResponseCallback<List<RoiPointConfig>> callback);

    /**
     * Unlike the SettingCallback setters, this method and the other Async setters send back a
     * typed SettingResponse through a ResponseCallback.
     */
    void setAdminPasswordAsync(String password, final ResponseCallback<SettingResponse> callback);

    void setAuthModeAsync(boolean enabled, final ResponseCallback<SettingResponse> callback);

    /**
     * Sends a SettingRequest that the caller builds in full and must not pass as null;
     * setRectDetectConfigAsync takes the same kind of request but sends back a SettingResponse.
     */
    void setRectDetectConfig(@NonNull SettingRequest value, SettingCallback callback);

    /**
     * Delivers a plain String, so any parsing of the answer is left to the caller.
     */
    void queryStringAsync(final ResponseCallback<String> callback);

    void setMotionDetectConfig(@NonNull SettingRequest value, SettingCallback callback);

    void setRectDetectConfigAsync(@NonNull SettingRequest request, final ResponseCallback<SettingResponse> callback);

    /**
     * Takes only a callback, so the command carries no caller-supplied parameter;
     * runSysCtrlCommandZero has the same shape.
     */
    void runSysCtrlCommandTwo(SettingCallback callback);

    void runSysCtrlCommandZero(SettingCallback callback);

    void setAudioConfig(@NonNull SettingRequest request, SettingCallback callback);

    void setLineDetectConfig(@NonNull SettingRequest request, SettingCallback callback);

    void setObjectDetectConfig(@NonNull SettingRequest request, SettingCallback callback);

    void setRectDetectSoundConfig(@NonNull SettingRequest request, SettingCallback callback);

    /**
     * Takes an ImageConfig, the type queryImageConfig delivers, so a queried object can be changed
     * and passed back; setRebootPlan, setLineDetectRegion and setOsdConfig pair with their queries
     * the same way.
     */
    void setImageConfig(ImageConfig cfg, SettingCallback callback);

    void setRebootPlan(ScheduleConfig cfg, SettingCallback callback);

    void setLineDetectRegion(DetectRegionConfig cfg, SettingCallback callback);

    void setOsdConfig(OsdConfig cfg, SettingCallback callback);

    void setHumanDetectConfig(@NonNull SettingRequest request, SettingCallback callback);

    /**
     * Queries from here on take only a ResponseCallback and deliver the typed result object
     * through it.
     */
    void queryNetworkConfig(ResponseCallback<NetworkConfig> callback);

    void queryInfoAsync(ResponseCallback<SoundInfo> callback);

    /**
     * queryAudioInput and queryAudioOutput both deliver an XptSwitch, so a caller can tell input
     * from output only by which method it called.
     */
    void queryAudioInput(ResponseCallback<XptSwitch> callback);

    /**
     * The sound queries each deliver a different type (SoundSwitchParam, SoundAlarmSwitch,
     * SoundSwitchConfig, SoundDetectSwitch, SoundSwitchInfo, SoundSwitchState), so one callback
     * type cannot be shared across them.
     */
    void queryHumanDetectSound(ResponseCallback<SoundSwitchParam> callback);

    void queryRectDetectSound(ResponseCallback<SoundAlarmSwitch> callback);

    void queryLineDetectRegion(ResponseCallback<DetectRegionConfig> callback);

    void queryLineDetectSoundConfig(ResponseCallback<SoundSwitchConfig> callback);

    void queryOsdConfig(ResponseCallback<OsdConfig> callback);

    void queryVersionInfo(ResponseCallback<DeviceInfo2> callback);

    void queryImageConfig(ResponseCallback<ImageConfig> callback);

    void queryLineDetectSoundSwitch(ResponseCallback<SoundDetectSwitch> callback);

    void queryMotionDetectSound(ResponseCallback<SoundSwitchInfo> callback);

    void queryTimeConfig(ResponseCallback<TimeConfig> callback);

    void queryTrackerConfig(ResponseCallback<MovingTracker> callback);

    void queryRectDetectConfig(ResponseCallback<MotionConfig> callback);

    void queryStorageInfo(ResponseCallback<StorageInfo> callback);

    void queryMotionDetectConfig(ResponseCallback<MotionDetectConfig> callback);

    void queryDnsIpConfig(ResponseCallback<DnsIpConfig> callback);

    void queryLinkage(ResponseCallback<LinkageResp> callback);

    void queryVideoEncoderOptions(ResponseCallback<VideoSpecs> callback);

    void queryLightConfig(ResponseCallback<LightConfig> callback);

    void queryStreamConfigs(ResponseCallback<AlarmChannels> callback);

    void queryDetectEnableConfig(ResponseCallback<DetectEnableConfig> callback);

    void queryNightFaceConfig(ResponseCallback<NightFaceConfig> callback);

    void querySubDeviceInfo(ResponseCallback<SubDeviceInfo> callback);

    void queryIrConfig(ResponseCallback<IrScheduleConfig> callback);

    void queryLineDetectSettings(ResponseCallback<HumanDetectSettings> callback);

    /**
     * startAutoFollow is the only action among these queries; it sends no parameter and answers
     * through a SettingCallback.
     */
    void startAutoFollow(SettingCallback callback);

    void queryVideoConfig(ResponseCallback<VideoConfig> callback);

    void queryHumanDetectConfig(ResponseCallback<HumanDetectConfig> callback);

    void queryLineDetectSoundState(ResponseCallback<SoundSwitchState> callback);

    void queryLineDetectInfo(ResponseCallback<VgLineDetectConfig> callback);

    void queryAudioOutput(ResponseCallback<XptSwitch> callback);

    void queryRebootPlan(ResponseCallback<ScheduleConfig> callback);

    void queryObjectDetectConfig(ResponseCallback<AlarmConfig> callback);

    void queryAlarmAudio(ResponseCallback<AlarmSchedule> callback);

    void queryAudioConfig(ResponseCallback<AudioConfig> callback);
}
