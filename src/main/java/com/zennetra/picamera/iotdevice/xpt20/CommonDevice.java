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
import com.zennetra.picamera.devicesetting.RecordListResult;
import com.zennetra.picamera.iotdevice.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * Properties default from the asset named in the annotation. Every DeviceCommands call is
 * forwarded to the controller that toggleProtocol last installed, so behaviour follows the
 * protocol name rather than this class.
 */
@DefaultProperty(asset = "predict_property/common_skyworth.json")
public class CommonDevice extends CommonIPCDevice implements DeviceCommands {
    /**
     * Null until the constructor's toggleProtocol call. Each switch replaces it with a freshly
     * built controller, so no state from the previous controller is reused.
     */
    private DeviceCommands protocol;

    /**
     * Always stored trimmed. While it is null or empty, every toggleProtocol call rebuilds the
     * controller.
     */
    private String protocolName;

    /**
     * protocolName must be non-null because toggleProtocol trims it. Every delegate below depends
     * on this call having set protocol.
     */
    public CommonDevice(String productKey, String iotId, String protocolName) {
        super(productKey, iotId);
        toggleProtocol(protocolName);
    }


    /**
     * From here on, each override passes its arguments unchanged to the current controller. No
     * checks, defaults or callback handling are added here, so nulls and failures behave as that
     * controller decides.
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
     * Setters return nothing, so any outcome reaches the caller only through the SettingCallback
     * handed to the controller.
     */
    @Override
    public void setBooleanCommandX0(boolean value, SettingCallback callback) {
        protocol.setBooleanCommandX0(value, callback);
    }

    @Override
    public void setIntCommandJ0(int arg0, SettingCallback callback) {
        protocol.setIntCommandJ0(arg0, callback);
    }

    @Override
    public void setIntCommandT(int value, SettingCallback callback) {
        protocol.setIntCommandT(value, callback);
    }

    @Override
    public void setNameCommand(String value, SettingCallback callback) {
        protocol.setNameCommand(value, callback);
    }

    @Override
    public void setIntCommandP0(int value, SettingCallback callback) {
        protocol.setIntCommandP0(value, callback);
    }

    @Override
    public void setIntCommandP(int value, SettingCallback callback) {
        protocol.setIntCommandP(value, callback);
    }

    @Override
    public void setIntCommandX0(int value, SettingCallback callback) {
        protocol.setIntCommandX0(value, callback);
    }

    @Override
    public void setIndexedStringCommand(int index, String value, SettingCallback callback) {
        protocol.setIndexedStringCommand(index, value, callback);
    }

    @Override
    public void setIntCommandF(int value, SettingCallback callback) {
        protocol.setIntCommandF(value, callback);
    }

    @Override
    public void setIntCommandD0(int value, SettingCallback callback) {
        protocol.setIntCommandD0(value, callback);
    }

    @Override
    public void setIntCommandV(int value, SettingCallback callback) {
        protocol.setIntCommandV(value, callback);
    }

    @Override
    public void setStringCommandT(String value, SettingCallback callback) {
        protocol.setStringCommandT(value, callback);
    }

    @Override
    public void setStringCommandA0(@NonNull String httpUrl, SettingCallback callback) {
        protocol.setStringCommandA0(httpUrl, callback);
    }

    @Override
    public void setStringCommandZ0(String value, SettingCallback callback) {
        protocol.setStringCommandZ0(value, callback);
    }

    @Override
    public void setIntCommandR(int value, SettingCallback callback) {
        protocol.setIntCommandR(value, callback);
    }

    @Override
    public void setIntCommandH0(int value, SettingCallback callback) {
        protocol.setIntCommandH0(value, callback);
    }

    @Override
    public void setIntCommandW0(int value, SettingCallback callback) {
        protocol.setIntCommandW0(value, callback);
    }

    @Override
    public void setIntCommandC0(int value, SettingCallback callback) {
        protocol.setIntCommandC0(value, callback);
    }

    @Override
    public void setIntCommandO0(int value, SettingCallback callback) {
        protocol.setIntCommandO0(value, callback);
    }

    @Override
    public void setIntCommandZ(int value, SettingCallback callback) {
        protocol.setIntCommandZ(value, callback);
    }

    @Override
    public void setIntCommandC(int value, SettingCallback callback) {
        protocol.setIntCommandC(value, callback);
    }

    @Override
    public void setIntCommandP1(int value, SettingCallback callback) {
        protocol.setIntCommandP1(value, callback);
    }

    @Override
    public void setIntCommandB0(int value, SettingCallback callback) {
        protocol.setIntCommandB0(value, callback);
    }

    @Override
    public void setIntCommandY0(int value, SettingCallback callback) {
        protocol.setIntCommandY0(value, callback);
    }

    @Override
    public void setIntCommandD(int value, SettingCallback callback) {
        protocol.setIntCommandD(value, callback);
    }

    @Override
    public void setIntCommandM(int value, SettingCallback callback) {
        protocol.setIntCommandM(value, callback);
    }

    @Override
    public void setIntCommandB(int value, SettingCallback callback) {
        protocol.setIntCommandB(value, callback);
    }

    @Override
    public void setIntCommandG(int value, SettingCallback callback) {
        protocol.setIntCommandG(value, callback);
    }

    @Override
    public void setIntCommandG0(int value, SettingCallback callback) {
        protocol.setIntCommandG0(value, callback);
    }

    @Override
    public void setIntLongCommand(int enabled, long runAt, SettingCallback callback) {
        protocol.setIntLongCommand(enabled, runAt, callback);
    }

    @Override
    public void setIntCommandH1(int value, SettingCallback callback) {
        protocol.setIntCommandH1(value, callback);
    }

    @Override
    public void setIntCommandA(int value, SettingCallback callback) {
        protocol.setIntCommandA(value, callback);
    }

    @Override
    public void setIntCommandI(int value, SettingCallback callback) {
        protocol.setIntCommandI(value, callback);
    }

    @Override
    public void setStringCommandK0(String value, SettingCallback callback) {
        protocol.setStringCommandK0(value, callback);
    }

    @Override
    public void setMapCommand(Map<String, Integer> configs, SettingCallback callback) {
        protocol.setMapCommand(configs, callback);
    }

    @Override
    public void setStringCommandG0(String value, SettingCallback callback) {
        protocol.setStringCommandG0(value, callback);
    }

    @Override
    public void setStringCommandP(String value, SettingCallback callback) {
        protocol.setStringCommandP(value, callback);
    }

    @Override
    public void setLongCommand(long value, SettingCallback callback) {
        protocol.setLongCommand(value, callback);
    }

    @Override
    public void setStringCommandE(String value, SettingCallback callback) {
        protocol.setStringCommandE(value, callback);
    }

    @Override
    public void setScheduleCommand(int channel, DayOfWeekTimeInfo value, SettingCallback callback) {
        protocol.setScheduleCommand(channel, value, callback);
    }

    @Override
    public void setStringCommandU(String value, SettingCallback callback) {
        protocol.setStringCommandU(value, callback);
    }

    @Override
    public void setStringCommandL1(String value, SettingCallback callback) {
        protocol.setStringCommandL1(value, callback);
    }

    @Override
    public void setPairCommand(StreamConfig first, StreamConfig second, SettingCallback callback) {
        protocol.setPairCommand(first, second, callback);
    }

    @Override
    public void setRegionCommand(Point point1, Point point2, Point point3, Point point4, SettingCallback callback) {
        protocol.setRegionCommand(point1, point2, point3, point4, callback);
    }

    /**
     * Results arrive only through the ResponseCallback, on whatever thread the controller calls it
     * from.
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

    @Override
    public void queryByNameAsync(String name, final ResponseCallback<SettingResponse> callback) {
        protocol.queryByNameAsync(name, callback);
    }

    @Override
    public void setEnabledAsync(boolean enabled, final ResponseCallback<SettingResponse> callback) {
        protocol.setEnabledAsync(enabled, callback);
    }

    @Override
    public void setTypedCommandK0(@NonNull SettingRequest value, SettingCallback callback) {
        protocol.setTypedCommandK0(value, callback);
    }

    @Override
    public void queryStringAsync(final ResponseCallback<String> callback) {
        protocol.queryStringAsync(callback);
    }

    @Override
    public void setTypedCommandR0(@NonNull SettingRequest value, SettingCallback callback) {
        protocol.setTypedCommandR0(value, callback);
    }

    @Override
    public void setTypedQueryF1(@NonNull SettingRequest request, final ResponseCallback<SettingResponse> callback) {
        protocol.setTypedQueryF1(request, callback);
    }

    @Override
    public void runCommandW(SettingCallback callback) {
        protocol.runCommandW(callback);
    }

    @Override
    public void runCommandX(SettingCallback callback) {
        protocol.runCommandX(callback);
    }

    @Override
    public void setTypedCommandC1(@NonNull SettingRequest request, SettingCallback callback) {
        protocol.setTypedCommandC1(request, callback);
    }

    @Override
    public void setTypedCommandY(@NonNull SettingRequest request, SettingCallback callback) {
        protocol.setTypedCommandY(request, callback);
    }

    @Override
    public void setTypedCommandB1(@NonNull SettingRequest request, SettingCallback callback) {
        protocol.setTypedCommandB1(request, callback);
    }

    @Override
    public void setTypedCommandU0(@NonNull SettingRequest request, SettingCallback callback) {
        protocol.setTypedCommandU0(request, callback);
    }

    @Override
    public void setObjectCommandK(ImageConfig cfg, SettingCallback callback) {
        protocol.setObjectCommandK(cfg, callback);
    }

    @Override
    public void setObjectCommandH(ScheduleConfig cfg, SettingCallback callback) {
        protocol.setObjectCommandH(cfg, callback);
    }

    @Override
    public void setObjectCommandZ(DetectRegionConfig cfg, SettingCallback callback) {
        protocol.setObjectCommandZ(cfg, callback);
    }

    @Override
    public void setObjectCommandO(OsdConfig cfg, SettingCallback callback) {
        protocol.setObjectCommandO(cfg, callback);
    }

    @Override
    public void setTypedCommandN0(@NonNull SettingRequest request, SettingCallback callback) {
        protocol.setTypedCommandN0(request, callback);
    }

    @Override
    public void queryAsyncB(ResponseCallback<NetworkConfig> callback) {
        protocol.queryAsyncB(callback);
    }

    @Override
    public void queryAsyncE(ResponseCallback<SoundInfo> callback) {
        protocol.queryAsyncE(callback);
    }

    @Override
    public void queryAsyncS(ResponseCallback<XptSwitch> callback) {
        protocol.queryAsyncS(callback);
    }

    @Override
    public void queryAsyncZ0(ResponseCallback<SoundSwitchParam> callback) {
        protocol.queryAsyncZ0(callback);
    }

    @Override
    public void queryAsyncT0(ResponseCallback<SoundAlarmSwitch> callback) {
        protocol.queryAsyncT0(callback);
    }

    @Override
    public void queryAsyncO(ResponseCallback<DetectRegionConfig> callback) {
        protocol.queryAsyncO(callback);
    }

    @Override
    public void queryAsyncN(ResponseCallback<SoundSwitchConfig> callback) {
        protocol.queryAsyncN(callback);
    }

    @Override
    public void queryAsyncL(ResponseCallback<OsdConfig> callback) {
        protocol.queryAsyncL(callback);
    }

    @Override
    public void queryAsyncM(ResponseCallback<DeviceInfo2> callback) {
        protocol.queryAsyncM(callback);
    }

    @Override
    public void queryAsyncW0(ResponseCallback<ImageConfig> callback) {
        protocol.queryAsyncW0(callback);
    }

    @Override
    public void queryAsyncN0(ResponseCallback<SoundDetectSwitch> callback) {
        protocol.queryAsyncN0(callback);
    }

    @Override
    public void queryAsyncJ0(ResponseCallback<SoundSwitchInfo> callback) {
        protocol.queryAsyncJ0(callback);
    }

    @Override
    public void queryAsyncP(ResponseCallback<TimeConfig> callback) {
        protocol.queryAsyncP(callback);
    }

    @Override
    public void queryAsyncE1(ResponseCallback<MovingTracker> callback) {
        protocol.queryAsyncE1(callback);
    }

    @Override
    public void queryAsyncU(ResponseCallback<MotionConfig> callback) {
        protocol.queryAsyncU(callback);
    }

    @Override
    public void queryAsyncO0(ResponseCallback<StorageInfo> callback) {
        protocol.queryAsyncO0(callback);
    }

    @Override
    public void queryAsyncN1(ResponseCallback<MotionDetectConfig> callback) {
        protocol.queryAsyncN1(callback);
    }

    @Override
    public void queryAsyncI0(ResponseCallback<DnsIpConfig> callback) {
        protocol.queryAsyncI0(callback);
    }

    @Override
    public void queryAsyncT(ResponseCallback<LinkageResp> callback) {
        protocol.queryAsyncT(callback);
    }

    @Override
    public void queryAsyncJ1(ResponseCallback<VideoSpecs> callback) {
        protocol.queryAsyncJ1(callback);
    }

    @Override
    public void queryAsyncQ(ResponseCallback<LightConfig> callback) {
        protocol.queryAsyncQ(callback);
    }

    @Override
    public void queryAsyncL0(ResponseCallback<AlarmChannels> callback) {
        protocol.queryAsyncL0(callback);
    }

    @Override
    public void queryAsyncQ0(ResponseCallback<DetectEnableConfig> callback) {
        protocol.queryAsyncQ0(callback);
    }

    @Override
    public void queryAsyncM1(ResponseCallback<NightFaceConfig> callback) {
        protocol.queryAsyncM1(callback);
    }

    @Override
    public void queryAsyncO1(ResponseCallback<SubDeviceInfo> callback) {
        protocol.queryAsyncO1(callback);
    }

    @Override
    public void queryAsyncR(ResponseCallback<IrScheduleConfig> callback) {
        protocol.queryAsyncR(callback);
    }

    @Override
    public void queryAsyncE0(ResponseCallback<HumanDetectSettings> callback) {
        protocol.queryAsyncE0(callback);
    }

    @Override
    public void runCommandA1(SettingCallback callback) {
        protocol.runCommandA1(callback);
    }

    @Override
    public void queryAsyncH0(ResponseCallback<VideoConfig> callback) {
        protocol.queryAsyncH0(callback);
    }

    @Override
    public void queryAsyncF0(ResponseCallback<HumanDetectConfig> callback) {
        protocol.queryAsyncF0(callback);
    }

    @Override
    public void queryAsyncX(ResponseCallback<SoundSwitchState> callback) {
        protocol.queryAsyncX(callback);
    }

    @Override
    public void queryAsyncI(ResponseCallback<VgLineDetectConfig> callback) {
        protocol.queryAsyncI(callback);
    }

    @Override
    public void queryAsyncV1(ResponseCallback<XptSwitch> callback) {
        protocol.queryAsyncV1(callback);
    }

    @Override
    public void queryAsyncV(ResponseCallback<ScheduleConfig> callback) {
        protocol.queryAsyncV(callback);
    }

    @Override
    public void queryAsyncY(ResponseCallback<AlarmConfig> callback) {
        protocol.queryAsyncY(callback);
    }

    @Override
    public void queryAsyncV0(ResponseCallback<AlarmSchedule> callback) {
        protocol.queryAsyncV0(callback);
    }

    @Override
    public void queryAsyncR0(ResponseCallback<AudioConfig> callback) {
        protocol.queryAsyncR0(callback);
    }

    /**
     * The record argument is ignored. For example, queryPvrRecordListSync(start, end, 1) reaches
     * the base class as (start, end, 99). The time range is passed through untouched.
     */
    @Override
    public ApiResponse<RecordListResult> queryPvrRecordListSync(long startTime, long endTime, int record){
        return super.queryPvrRecordListSync(startTime, endTime, 99);
    }

    /**
     * Synchronized so the comparison, the controller swap and the name update run as one step
     * against other toggles. The delegates read protocol without taking this lock.
     */
    @Override
    public synchronized void toggleProtocol(String name) {
        // The rebuild is skipped only when a name is already stored and the new name matches it
        // exactly. The first call always gets past this check because protocolName is still null.
        if (!TextUtils.isEmpty(protocolName) && TextUtils.equals(name, protocolName)) {
            return;
        }
        // A null name throws NullPointerException here. Because of the trim, " SKYWORTH2.0 " still
        // selects the 2.0 controller.
        final String trimmedName = name.trim();

        Logger.d(TAG, "toggleProtocol:" + trimmedName + ", iotId:" + getDeviceId());
        // The match is exact and case-sensitive on the trimmed name. Any other value, including
        // empty, falls back to JcpDeviceController. Both controllers are built with a reference to
        // this device.
        protocol = TextUtils.equals(trimmedName, "SKYWORTH2.0") ? new CommonDeviceXpt202(this) : new JcpDeviceController(this);
        // The name is assigned only after the controller is built, so a constructor that throws
        // leaves the previous name and controller in place.
        protocolName = trimmedName;
    }

    private static final String TAG = "CommonDevice_JCO";
}
