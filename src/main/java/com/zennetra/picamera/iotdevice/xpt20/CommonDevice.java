/*
 * Presents one camera device whose settings, queries and state checks are carried out by an
 * interchangeable protocol controller. Nearly every method forwards its arguments and callback
 * unchanged to the DeviceCommands object held in protocol, so the results and callbacks come from
 * that controller. toggleProtocol chooses the controller by name, and the constructor runs it, so
 * protocol is set before any forwarding call. Besides toggleProtocol, only two methods do their
 * own work: reboot sends a fixed command through invokeXptCommand, and queryPvrRecordListSync
 * calls the inherited record query with a fixed record value.
 */
package com.zennetra.picamera.iotdevice.xpt20;

import com.zennetra.picamera.model.SyncResponse;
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
import com.zennetra.picamera.iotdevice.jcp.JcpIotDevice;
import com.zennetra.picamera.iotdevice.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * The class extends the IPC device base and meets the DeviceCommands contract by delegating to a
 * controller rather than with its own protocol code. The annotation names a JSON asset under
 * predict_property, which nothing in this class reads directly.
 */
@DefaultProperty(asset = "predict_property/common_skyworth.json")
public class CommonDevice extends CommonIPCDevice implements DeviceCommands, JcpIotDevice {
    /**
     * Receives every forwarded call. toggleProtocol builds a fresh controller on each switch
     * rather than reusing one, so calls made after a switch go only to the new object.
     */
    private DeviceCommands protocol;

    /**
     * Holds the trimmed name of the controller in use. It is null until the constructor's
     * toggleProtocol call, so that first call never takes the early return.
     */
    private String protocolName;

    /**
     * The protocolName argument shadows the field. toggleProtocol reads the field, which is still
     * null here, so the constructor always installs a controller before any forwarding method can
     * run.
     */
    public CommonDevice(String productKey, String iotId, String protocolName) {
        super(productKey, iotId);
        toggleProtocol(protocolName);
    }


    /**
     * The state checks that follow answer only from the current controller. The same check may
     * give a different answer once toggleProtocol installs another controller.
     */
    @Override
    public boolean isActive() {
        return protocol.isActive();
    }

    @Override
    public boolean isPaired() {
        return protocol.isPaired();
    }

    @Override
    public boolean isRecording() {
        return protocol.isRecording();
    }

    @Override
    public boolean isMuted() {
        return protocol.isMuted();
    }

    @Override
    public boolean isLocked() {
        return protocol.isLocked();
    }

    @Override
    public boolean isRunning() {
        return protocol.isRunning();
    }

    @Override
    public boolean isOnline() {
        return protocol.isOnline();
    }

    @Override
    public boolean isEnabled() {
        return protocol.isEnabled();
    }

    @Override
    public boolean isConnected() {
        return protocol.isConnected();
    }

    @Override
    public boolean isSupported() {
        return protocol.isSupported();
    }

    @Override
    public boolean isReady() {
        return protocol.isReady();
    }

    /**
     * Setters from here on pass the value and callback to the controller untouched. No range check
     * or conversion happens in this class, so each int's valid range is whatever the controller
     * accepts, and the outcome is reported only through the callback.
     */
    @Override
    public void setStrengthEnabled(boolean value, SettingCallback callback) {
        protocol.setStrengthEnabled(value, callback);
    }

    @Override
    public void setTimezone(int timezone, SettingCallback callback) {
        protocol.setTimezone(timezone, callback);
    }

    @Override
    public void setRectDetectDirection(int value, SettingCallback callback) {
        protocol.setRectDetectDirection(value, callback);
    }

    @Override
    public void setNameCommand(String value, SettingCallback callback) {
        protocol.setNameCommand(value, callback);
    }

    @Override
    public void setPanSpeed(int value, SettingCallback callback) {
        protocol.setPanSpeed(value, callback);
    }

    @Override
    public void setLineDetectBlink(int value, SettingCallback callback) {
        protocol.setLineDetectBlink(value, callback);
    }

    @Override
    public void setAudioInputType(int value, SettingCallback callback) {
        protocol.setAudioInputType(value, callback);
    }

    /**
     * The index and string travel together to the controller, and the index is not checked against
     * any bound here.
     */
    @Override
    public void setIndexedStringCommand(int index, String value, SettingCallback callback) {
        protocol.setIndexedStringCommand(index, value, callback);
    }

    @Override
    public void setTrackerEnable(int value, SettingCallback callback) {
        protocol.setTrackerEnable(value, callback);
    }

    @Override
    public void setMotionDetectSound(int value, SettingCallback callback) {
        protocol.setMotionDetectSound(value, callback);
    }

    @Override
    public void setHumanDetectScreenEnable(int value, SettingCallback callback) {
        protocol.setHumanDetectScreenEnable(value, callback);
    }

    @Override
    public void setMotionDetectTimeStrategy(String value, SettingCallback callback) {
        protocol.setMotionDetectTimeStrategy(value, callback);
    }

    @Override
    public void setHumanDetectDesc(@NonNull String area, SettingCallback callback) {
        protocol.setHumanDetectDesc(area, callback);
    }

    @Override
    public void setObjectDetectTimeStrategy(String value, SettingCallback callback) {
        protocol.setObjectDetectTimeStrategy(value, callback);
    }

    @Override
    public void setAudioOutputEnable(int value, SettingCallback callback) {
        protocol.setAudioOutputEnable(value, callback);
    }

    @Override
    public void setLightShineMode(int value, SettingCallback callback) {
        protocol.setLightShineMode(value, callback);
    }

    @Override
    public void setWhiteLightTime(int value, SettingCallback callback) {
        protocol.setWhiteLightTime(value, callback);
    }

    @Override
    public void setHumanDetectLevel(int value, SettingCallback callback) {
        protocol.setHumanDetectLevel(value, callback);
    }

    @Override
    public void setAutoLightEnable(int value, SettingCallback callback) {
        protocol.setAutoLightEnable(value, callback);
    }

    @Override
    public void setImageReverse(int value, SettingCallback callback) {
        protocol.setImageReverse(value, callback);
    }

    @Override
    public void setNightFaceMode(int value, SettingCallback callback) {
        protocol.setNightFaceMode(value, callback);
    }

    @Override
    public void setRectDetectBlink(int value, SettingCallback callback) {
        protocol.setRectDetectBlink(value, callback);
    }

    @Override
    public void setTiltSpeed(int value, SettingCallback callback) {
        protocol.setTiltSpeed(value, callback);
    }

    @Override
    public void setLineDetectSound(int value, SettingCallback callback) {
        protocol.setLineDetectSound(value, callback);
    }

    @Override
    public void setHumanDetectSound(int value, SettingCallback callback) {
        protocol.setHumanDetectSound(value, callback);
    }

    @Override
    public void setAlarmAudioType(int value, SettingCallback callback) {
        protocol.setAlarmAudioType(value, callback);
    }

    @Override
    public void setLightGrade(int value, SettingCallback callback) {
        protocol.setLightGrade(value, callback);
    }

    @Override
    public void setHumanDetectOutdoor(int value, SettingCallback callback) {
        protocol.setHumanDetectOutdoor(value, callback);
    }

    @Override
    public void setRectDetectIndoor(int value, SettingCallback callback) {
        protocol.setRectDetectIndoor(value, callback);
    }

    /**
     * Sends both values in one controller call, which is not the same as calling setTimezone and
     * then setTime. How the pair is applied is up to the controller.
     */
    @Override
    public void setTimezoneAndTime(int timezone, long time, SettingCallback callback) {
        protocol.setTimezoneAndTime(timezone, time, callback);
    }

    @Override
    public void setRectDetectSoundSwitch(int value, SettingCallback callback) {
        protocol.setRectDetectSoundSwitch(value, callback);
    }

    @Override
    public void setRectDetectSound(int value, SettingCallback callback) {
        protocol.setRectDetectSound(value, callback);
    }

    @Override
    public void setLineDetectIndoor(int value, SettingCallback callback) {
        protocol.setLineDetectIndoor(value, callback);
    }

    @Override
    public void setObjectDetectDesc(String value, SettingCallback callback) {
        protocol.setObjectDetectDesc(value, callback);
    }

    /**
     * The same Map reference is handed on. This class neither copies it nor validates its keys or
     * values.
     */
    @Override
    public void setMapCommand(Map<String, Integer> configs, SettingCallback callback) {
        protocol.setMapCommand(configs, callback);
    }

    @Override
    public void setLineDetectTimeStrategy(String value, SettingCallback callback) {
        protocol.setLineDetectTimeStrategy(value, callback);
    }

    @Override
    public void setMotionDetectDesc(String value, SettingCallback callback) {
        protocol.setMotionDetectDesc(value, callback);
    }

    @Override
    public void setTime(long value, SettingCallback callback) {
        protocol.setTime(value, callback);
    }

    @Override
    public void setRectDetectTimeStrategy(String value, SettingCallback callback) {
        protocol.setRectDetectTimeStrategy(value, callback);
    }

    /**
     * daynightMode and timeInfo are forwarded as a pair, and neither is checked here.
     */
    @Override
    public void setScheduleCommand(int daynightMode, DayOfWeekTimeInfo timeInfo, SettingCallback callback) {
        protocol.setScheduleCommand(daynightMode, timeInfo, callback);
    }

    @Override
    public void setHumanDetectTimeStrategy(String value, SettingCallback callback) {
        protocol.setHumanDetectTimeStrategy(value, callback);
    }

    @Override
    public void updateMotionDetectDesc(String value, SettingCallback callback) {
        protocol.updateMotionDetectDesc(value, callback);
    }

    @Override
    public void setStreamConfigs(StreamConfig first, StreamConfig second, SettingCallback callback) {
        protocol.setStreamConfigs(first, second, callback);
    }

    /**
     * The four points are passed in the order they arrive, so the controller sees exactly the
     * caller's point1 to point4 ordering.
     */
    @Override
    public void setRegionCommand(Point point1, Point point2, Point point3, Point point4, SettingCallback callback) {
        protocol.setRegionCommand(point1, point2, point3, point4, callback);
    }

    /**
     * Each async query only hands its callback to the controller. The controller decides when, and
     * on which thread, the typed result is delivered.
     */
    @Override
    public void queryDetailAsync(final ResponseCallback<HumanDetectResponse> callback) {
        protocol.queryDetailAsync(callback);
    }

    @Override
    public void queryStatsAsync(final ResponseCallback<VgRectDetectConfig> callback) {
        protocol.queryStatsAsync(callback);
    }

    @Override
    public void queryConfigAsync(final ResponseCallback<MotionDetectResponse> callback) {
        protocol.queryConfigAsync(callback);
    }

    @Override
    public void queryStatusAsync(final ResponseCallback<CarDetectResponse> callback) {
        protocol.queryStatusAsync(callback);
    }

    @Override
    public void queryListAsync(final ResponseCallback<List<RoiPointConfig>> callback) {
        protocol.queryListAsync(callback);
    }

    /**
     * Unlike the SettingCallback setters, these two report through a ResponseCallback typed with
     * SettingResponse. The password string is handed on as given.
     */
    @Override
    public void setAdminPasswordAsync(String password, final ResponseCallback<SettingResponse> callback) {
        protocol.setAdminPasswordAsync(password, callback);
    }

    @Override
    public void setAuthModeAsync(boolean enabled, final ResponseCallback<SettingResponse> callback) {
        protocol.setAuthModeAsync(enabled, callback);
    }

    /**
     * For the SettingRequest variants, the caller builds the request and this class passes it
     * through without inspecting its fields.
     */
    @Override
    public void setRectDetectConfig(@NonNull SettingRequest value, SettingCallback callback) {
        protocol.setRectDetectConfig(value, callback);
    }

    @Override
    public void queryStringAsync(final ResponseCallback<String> callback) {
        protocol.queryStringAsync(callback);
    }

    @Override
    public void setMotionDetectConfig(@NonNull SettingRequest value, SettingCallback callback) {
        protocol.setMotionDetectConfig(value, callback);
    }

    /**
     * Carries the same kind of request as setRectDetectConfig but is answered through a
     * ResponseCallback of SettingResponse instead of a SettingCallback. Both routes end in the
     * current controller.
     */
    @Override
    public void setRectDetectConfigAsync(@NonNull SettingRequest request, final ResponseCallback<SettingResponse> callback) {
        protocol.setRectDetectConfigAsync(request, callback);
    }

    /**
     * This and runSysCtrlCommandZero take only a callback, so any value the command carries is
     * chosen by the controller, not here.
     */
    @Override
    public void runSysCtrlCommandTwo(SettingCallback callback) {
        protocol.runSysCtrlCommandTwo(callback);
    }

    @Override
    public void runSysCtrlCommandZero(SettingCallback callback) {
        protocol.runSysCtrlCommandZero(callback);
    }

    @Override
    public void setAudioConfig(@NonNull SettingRequest request, SettingCallback callback) {
        protocol.setAudioConfig(request, callback);
    }

    @Override
    public void setLineDetectConfig(@NonNull SettingRequest request, SettingCallback callback) {
        protocol.setLineDetectConfig(request, callback);
    }

    @Override
    public void setObjectDetectConfig(@NonNull SettingRequest request, SettingCallback callback) {
        protocol.setObjectDetectConfig(request, callback);
    }

    @Override
    public void setRectDetectSoundConfig(@NonNull SettingRequest request, SettingCallback callback) {
        protocol.setRectDetectSoundConfig(request, callback);
    }

    /**
     * The config object is forwarded as is, so any change the caller makes to it before the
     * controller reads it is not guarded against here.
     */
    @Override
    public void setImageConfig(ImageConfig cfg, SettingCallback callback) {
        protocol.setImageConfig(cfg, callback);
    }

    /**
     * The reboot plan goes through the controller, whereas reboot just below does not.
     */
    @Override
    public void setRebootPlan(ScheduleConfig cfg, SettingCallback callback) {
        protocol.setRebootPlan(cfg, callback);
    }

    /** Reboots the device now (SK_SETTING_SET_REBOOT); the answer comes to the callback. */
    public void reboot(SettingCallback callback) {
        // Skips protocol and sends a fixed JSON string through invokeXptCommand. The same command
        // text is used whichever controller toggleProtocol picked.
        invokeXptCommand("{\"cmd_name\":\"SK_SETTING_SET_REBOOT\"}", callback);
    }

    @Override
    public void setLineDetectRegion(DetectRegionConfig cfg, SettingCallback callback) {
        protocol.setLineDetectRegion(cfg, callback);
    }

    @Override
    public void setOsdConfig(OsdConfig cfg, SettingCallback callback) {
        protocol.setOsdConfig(cfg, callback);
    }

    @Override
    public void setHumanDetectConfig(@NonNull SettingRequest request, SettingCallback callback) {
        protocol.setHumanDetectConfig(request, callback);
    }

    /**
     * The queries from here on each take one ResponseCallback, whose type parameter fixes the
     * model the controller must deliver. Nothing is cached in this class, so each call asks the
     * controller again.
     */
    @Override
    public void queryNetworkConfig(ResponseCallback<NetworkConfig> callback) {
        protocol.queryNetworkConfig(callback);
    }

    @Override
    public void queryInfoAsync(ResponseCallback<SoundInfo> callback) {
        protocol.queryInfoAsync(callback);
    }

    /**
     * Shares the XptSwitch result type with queryAudioOutput, so the callback type alone does not
     * tell the two answers apart.
     */
    @Override
    public void queryAudioInput(ResponseCallback<XptSwitch> callback) {
        protocol.queryAudioInput(callback);
    }

    @Override
    public void queryHumanDetectSound(ResponseCallback<SoundSwitchParam> callback) {
        protocol.queryHumanDetectSound(callback);
    }

    @Override
    public void queryRectDetectSound(ResponseCallback<SoundAlarmSwitch> callback) {
        protocol.queryRectDetectSound(callback);
    }

    @Override
    public void queryLineDetectRegion(ResponseCallback<DetectRegionConfig> callback) {
        protocol.queryLineDetectRegion(callback);
    }

    @Override
    public void queryLineDetectSoundConfig(ResponseCallback<SoundSwitchConfig> callback) {
        protocol.queryLineDetectSoundConfig(callback);
    }

    @Override
    public void queryOsdConfig(ResponseCallback<OsdConfig> callback) {
        protocol.queryOsdConfig(callback);
    }

    @Override
    public void queryVersionInfo(ResponseCallback<DeviceInfo2> callback) {
        protocol.queryVersionInfo(callback);
    }

    @Override
    public void queryImageConfig(ResponseCallback<ImageConfig> callback) {
        protocol.queryImageConfig(callback);
    }

    @Override
    public void queryLineDetectSoundSwitch(ResponseCallback<SoundDetectSwitch> callback) {
        protocol.queryLineDetectSoundSwitch(callback);
    }

    @Override
    public void queryMotionDetectSound(ResponseCallback<SoundSwitchInfo> callback) {
        protocol.queryMotionDetectSound(callback);
    }

    @Override
    public void queryTimeConfig(ResponseCallback<TimeConfig> callback) {
        protocol.queryTimeConfig(callback);
    }

    @Override
    public void queryTrackerConfig(ResponseCallback<MovingTracker> callback) {
        protocol.queryTrackerConfig(callback);
    }

    @Override
    public void queryRectDetectConfig(ResponseCallback<MotionConfig> callback) {
        protocol.queryRectDetectConfig(callback);
    }

    @Override
    public void queryStorageInfo(ResponseCallback<StorageInfo> callback) {
        protocol.queryStorageInfo(callback);
    }

    @Override
    public void queryMotionDetectConfig(ResponseCallback<MotionDetectConfig> callback) {
        protocol.queryMotionDetectConfig(callback);
    }

    @Override
    public void queryDnsIpConfig(ResponseCallback<DnsIpConfig> callback) {
        protocol.queryDnsIpConfig(callback);
    }

    @Override
    public void queryLinkage(ResponseCallback<LinkageResp> callback) {
        protocol.queryLinkage(callback);
    }

    @Override
    public void queryVideoEncoderOptions(ResponseCallback<VideoSpecs> callback) {
        protocol.queryVideoEncoderOptions(callback);
    }

    @Override
    public void queryLightConfig(ResponseCallback<LightConfig> callback) {
        protocol.queryLightConfig(callback);
    }

    @Override
    public void queryStreamConfigs(ResponseCallback<AlarmChannels> callback) {
        protocol.queryStreamConfigs(callback);
    }

    @Override
    public void queryDetectEnableConfig(ResponseCallback<DetectEnableConfig> callback) {
        protocol.queryDetectEnableConfig(callback);
    }

    @Override
    public void queryNightFaceConfig(ResponseCallback<NightFaceConfig> callback) {
        protocol.queryNightFaceConfig(callback);
    }

    @Override
    public void querySubDeviceInfo(ResponseCallback<SubDeviceInfo> callback) {
        protocol.querySubDeviceInfo(callback);
    }

    @Override
    public void queryIrConfig(ResponseCallback<IrScheduleConfig> callback) {
        protocol.queryIrConfig(callback);
    }

    @Override
    public void queryLineDetectSettings(ResponseCallback<HumanDetectSettings> callback) {
        protocol.queryLineDetectSettings(callback);
    }

    /**
     * Reports through a SettingCallback like the setters, although it sends no value.
     */
    @Override
    public void startAutoFollow(SettingCallback callback) {
        protocol.startAutoFollow(callback);
    }

    @Override
    public void queryVideoConfig(ResponseCallback<VideoConfig> callback) {
        protocol.queryVideoConfig(callback);
    }

    @Override
    public void queryHumanDetectConfig(ResponseCallback<HumanDetectConfig> callback) {
        protocol.queryHumanDetectConfig(callback);
    }

    @Override
    public void queryLineDetectSoundState(ResponseCallback<SoundSwitchState> callback) {
        protocol.queryLineDetectSoundState(callback);
    }

    @Override
    public void queryLineDetectInfo(ResponseCallback<VgLineDetectConfig> callback) {
        protocol.queryLineDetectInfo(callback);
    }

    @Override
    public void queryAudioOutput(ResponseCallback<XptSwitch> callback) {
        protocol.queryAudioOutput(callback);
    }

    @Override
    public void queryRebootPlan(ResponseCallback<ScheduleConfig> callback) {
        protocol.queryRebootPlan(callback);
    }

    @Override
    public void queryObjectDetectConfig(ResponseCallback<AlarmConfig> callback) {
        protocol.queryObjectDetectConfig(callback);
    }

    @Override
    public void queryAlarmAudio(ResponseCallback<AlarmSchedule> callback) {
        protocol.queryAlarmAudio(callback);
    }

    @Override
    public void queryAudioConfig(ResponseCallback<AudioConfig> callback) {
        protocol.queryAudioConfig(callback);
    }

    /**
     * Does not use protocol: it returns the inherited query's SyncResponse directly. startTime and
     * endTime pass through unchanged, but the caller's record argument is ignored; a call with
     * record 5 still queries with 99.
     */
    @Override
    public SyncResponse<RecordListResult> queryPvrRecordListSync(long startTime, long endTime, int record){
        return super.queryPvrRecordListSync(startTime, endTime, 99);
    }

    /**
     * Replaces the controller unless the requested name is already active. synchronized stops two
     * concurrent switches from interleaving their writes to protocol and protocolName.
     */
    @Override
    public synchronized void toggleProtocol(String name) {
        // The early return needs a stored name and an exact match. The raw argument is compared
        // with the stored trimmed name, so "SKYWORTH2.0 " after "SKYWORTH2.0" still builds a new
        // controller.
        if (!TextUtils.isEmpty(protocolName) && TextUtils.equals(name, protocolName)) {
            return;
        }
        // A null name reaches this line in every case, since only the stored field is tested for
        // emptiness, and the trim call throws. Callers must therefore pass a non-null string.
        final String trimmedName = name.trim();

        Logger.d(TAG, "toggleProtocol:" + trimmedName + ", iotId:" + getDeviceId());
        // Only the exact text "SKYWORTH2.0" after trimming selects CommonDeviceXpt202; any other
        // text, including a different letter case, falls back to JcpDeviceController. Both
        // controllers receive this device so they can call back into it.
        protocol = TextUtils.equals(trimmedName, "SKYWORTH2.0") ? new CommonDeviceXpt202(this) : new JcpDeviceController(this);
        // Stored only after the new controller is assigned, so the next call with the same trimmed
        // name returns early.
        protocolName = trimmedName;
    }

    /**
     * Read by the toggleProtocol log line; because it is static, its place after the methods has
     * no effect.
     */
    private static final String TAG = "CommonDevice_JCO";
}
