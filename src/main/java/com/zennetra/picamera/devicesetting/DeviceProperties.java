/*
 * Holds the last known value of each camera property as a typed holder field, and ties each field
 * to its JSON key through a Gson @SerializedName annotation so one object can be filled from, or
 * written to, a JSON property document. Most fields also name an @AutoCopyAction class that picks
 * copy logic by value type, such as IntCopyAction for int switches, StringCopyAction for text and
 * PlanCopyAction for schedules. registerAttributes lists every key again with its holder class and
 * value class, under the shared attributeLock, and then calls the parent registration.
 * hasDetectionEnabled reads the detection holders that the setters and deserialization fill; the
 * other accessors only read or swap holder references.
 */
package com.zennetra.picamera.devicesetting;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.annotation.TargetJsonORM;
import com.zennetra.picamera.bean.AreaDetectConfig;
import com.zennetra.picamera.bean.AudioConfig;
import com.zennetra.picamera.bean.CallStatus;
import com.zennetra.picamera.bean.CrossBorderConfig;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.FireDetectConfig;
import com.zennetra.picamera.bean.HumanFallConfig;
import com.zennetra.picamera.bean.ImageSettings;
import com.zennetra.picamera.bean.LightBrightnessInfo;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.bean.P2PVideoEncoderOptions;
import com.zennetra.picamera.bean.PetDetectConfig;
import com.zennetra.picamera.bean.PtzLocationInfo;
import com.zennetra.picamera.bean.RecordConfig;
import com.zennetra.picamera.bean.SimCardInfo;
import com.zennetra.picamera.bean.VehicleDetectConfig;
import com.zennetra.picamera.bean.VideoEncoderOptions;
import com.zennetra.picamera.bean.aliprotocol.AliProtocolInfo;
import com.zennetra.picamera.bean.aliprotocol.ClickPosition;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.aliprotocol.GuardPositionInfo;
import com.zennetra.picamera.bean.aliprotocol.LinkageSetting;
import com.zennetra.picamera.bean.aliprotocol.RebootPlanInfo;
import com.zennetra.picamera.bean.aliprotocol.SmartWhiteLightConfig;
import com.zennetra.picamera.bean.aliprotocol.ZoomInfo;
import com.zennetra.picamera.bean.aliprotocol.ZoomRange;
import com.zennetra.picamera.copyaction.CapacityCopyAction;
import com.zennetra.picamera.copyaction.FillLightCopyAction;
import com.zennetra.picamera.copyaction.HumanDetectCopyAction;
import com.zennetra.picamera.copyaction.ImageCopyAction;
import com.zennetra.picamera.copyaction.IntArrayCopyAction;
import com.zennetra.picamera.copyaction.IntCopyAction;
import com.zennetra.picamera.copyaction.ListCopyAction;
import com.zennetra.picamera.copyaction.LocationCopyAction;
import com.zennetra.picamera.copyaction.MotionCopyAction;
import com.zennetra.picamera.copyaction.OcclusionCopyAction;
import com.zennetra.picamera.copyaction.PathCopyAction;
import com.zennetra.picamera.copyaction.PlanCopyAction;
import com.zennetra.picamera.copyaction.RebootCopyAction;
import com.zennetra.picamera.copyaction.StringCopyAction;
import com.zennetra.picamera.copyaction.TimeZoneCopyAction;
import com.zennetra.picamera.copyaction.VGLineCopyAction;
import com.zennetra.picamera.copyaction.VGRectCopyAction;
import com.zennetra.picamera.model.CruisePointInfo;
import com.zennetra.picamera.device.property.CapacityProperty;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;

@TargetJsonORM
public class DeviceProperties extends CameraSettingsDevice {
    private static final String skyIpcPropertyValue = "SkyIPCPropertyValue";
    // 声音侦测灵敏度
    @SerializedName("VoiceDetectionSensitivity")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty voiceDetectionSensitivity;

    // 人脸敏感侦测灵敏度
    @SerializedName("FaceDetectSensitivity")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty faceDetectSensitivity;

    // 人体侦测敏感度
    @SerializedName("PeopleDetectSensitivity")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty peopleDetectSensitivity;

    // 哭声检测灵敏度
    @SerializedName("InfantCryDetectSensitivity")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty infantCryDetectSensitivity;

    // 监控模式
    @SerializedName("MonitoringMode")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty monitoringMode;

    // 扬声器开关
    @SerializedName("SpeakerSwitch")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty speakerSwitch;

    // 存储卡状态
    @SerializedName("StorageStatus")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty storageStatus;

    // 存储卡总容量
    @SerializedName("StorageTotalCapacity")
    @AutoCopyAction(CapacityCopyAction.class)
    private CapacityProperty storageTotalCapacity;

    // 存储卡剩余容量
    @SerializedName("StorageRemainCapacity")
    @AutoCopyAction(CapacityCopyAction.class)
    private CapacityProperty storageRemainCapacity;

    // 录像模式
    @SerializedName("StorageRecordMode")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty storageRecordMode;

    @SerializedName("StorageRecordDuration")
    private DataHolder<ZoomRange> storageRecordDuration;

    // 语音对讲类型
    @SerializedName("VoiceIntercomType")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty voiceIntercomType;

    // 镜头遮盖状态
    @SerializedName("LensCover")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty lensCover;

    // 网络类型
    @SerializedName("NetworkType")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty networkType;

    // Wi-Fi SSID信息
    @SerializedName("WifiSSID")
    @AutoCopyAction(StringCopyAction.class)
    private DataHolder<String> wifiSsid;

    // Wi-Fi信号质量
    @SerializedName("WifiQuality")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty wifiQuality;

    /**
     * IPv4 address kept as a String holder and copied with StringCopyAction; registerAttributes
     * gives String.class as its value type under the key "IpV4".
     */
    @SerializedName("IpV4")
    @AutoCopyAction(StringCopyAction.class)
    private DataHolder<String> ipV4;

    // 加密类型列表
    @SerializedName("EncryptTypeList")
    @AutoCopyAction(IntArrayCopyAction.class)
    private DataHolder<int[]> encryptTypeList;

    // 加密开关
    @SerializedName("EncryptSwitch")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty encryptSwitch;

    // 声音报警提示开关
    @SerializedName("AlarmPromptSwitch")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty alarmPromptSwitch;

    // 预录支持
    @SerializedName("PreRecordSupport")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty preRecordSupport;

    // 直传支持
    @SerializedName("DirectUploadSupport")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty directUploadSupport;

    // Ipc Version
    @SerializedName("IpcVersion")
    @AutoCopyAction(StringCopyAction.class)
    private DataHolder<String> ipcVersion;

    /**
     * Alarm-notification schedule held as a DayOfWeekTimeInfo array. Every field typed
     * DataHolder<DayOfWeekTimeInfo[]> in this class names PlanCopyAction, so a new schedule field
     * of this type should follow the same pattern and be registered with
     * DayOfWeekTimeInfo[].class.
     */
    @SerializedName("AlarmNotifyPlan")
    @AutoCopyAction(PlanCopyAction.class)
    private DataHolder<DayOfWeekTimeInfo[]> alarmNotifyPlan;

    /**
     * Shutdown schedule, stored apart from the ShutdownSwitch int property; the two keys have
     * independent accessors and nothing in this class keeps them consistent with each other.
     */
    @SerializedName("ShutdownPlan")
    @AutoCopyAction(PlanCopyAction.class)
    private DataHolder<DayOfWeekTimeInfo[]> shutdownPlan;

    /**
     * Night-mode schedule, separate from the DayNightMode int property; each is read and replaced
     * through its own getter and setter.
     */
    @SerializedName("NightModePlan")
    @AutoCopyAction(PlanCopyAction.class)
    private DataHolder<DayOfWeekTimeInfo[]> nightModePlan;

    /**
     * Cruise schedule. CruiseMode, CruisesSwitch, CruiseInterval and CruisePath are separate
     * fields with their own keys, so changing one cruise setting never touches the others here.
     */
    @SerializedName("CruisePlan")
    @AutoCopyAction(PlanCopyAction.class)
    private DataHolder<DayOfWeekTimeInfo[]> cruisePlan;

    // 昼夜模式
    @SerializedName("DayNightMode")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty dayNightMode;

    // 巡航模式
    @SerializedName("CruiseMode")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty cruiseMode;

    // 巡航开关
    @SerializedName("CruisesSwitch")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty cruisesSwitch;

    // ptz步进
    @SerializedName("PtzStepInterval")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty ptzStepInterval;

    // 报警铃声设置
    @SerializedName("AlarmSoundLevel")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty alarmSoundLevel;

    // 巡航路径
    @SerializedName("CruisePath")
    @AutoCopyAction(PathCopyAction.class)
    private DataHolder<CruisePointInfo[]> cruisePath;

    // 设备ID
    @SerializedName("DeviceId")
    @AutoCopyAction(StringCopyAction.class)
    private DataHolder<String> deviceId;

    // SN
    @SerializedName("SN")
    @AutoCopyAction(StringCopyAction.class)
    private DataHolder<String> sn;

    // 设备类型
    @SerializedName("DeviceType")
    @AutoCopyAction(StringCopyAction.class)
    private DataHolder<String> deviceType;

    // 型号
    @SerializedName("Model")
    @AutoCopyAction(StringCopyAction.class)
    private DataHolder<String> model;

    // 宽动态开关
    @SerializedName("WDRswitch")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty wdrSwitch;

    // 人形追踪开关
    @SerializedName("MovingObjectTracking")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty movingObjectTracking;

    // 宠物追踪开关
    @SerializedName("PetTrackingSwitch")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty petTrackingSwitch;

    // 车辆追踪开关
    @SerializedName("VehicleTrackingSwitch")
    private IntProperty vehicleTrackingSwitch;

    // 麦克风音量
    @SerializedName("MicVolume")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty micVolume;

    // speaker音量
    @SerializedName("SpeakerVolume")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty speakerVolume;

    // 自动巡航任务间隔时间
    @SerializedName("CruiseInterval")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty cruiseInterval;

    // 人脸侦测框显示开关
    @SerializedName("FaceFrameSwitch")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty faceFrameSwitch;

    // PTZ当前位置
    @SerializedName("PTZCurrentLocation")
    @AutoCopyAction(LocationCopyAction.class)
    private DataHolder<PtzLocationInfo> ptzCurrentLocation;

    // OTA状态
    @SerializedName("OtaStatus")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty otaStatus;

    // OTA状态码
    @SerializedName("OtaStatusCode")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty otaStatusCode;

    // OTA烧录进度
    @SerializedName("OtaBurnProgress")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty otaBurnProgress;

    // 云台操作模式
    @SerializedName("PtzOperationMode")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty ptzOperationMode;

    /**
     * Microphone on/off value under the key "MicSwitch", copied with IntCopyAction and registered
     * with int.class; it is independent of the MicVolume field.
     */
    @SerializedName("MicSwitch")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty micSwitch;

    // 状态指示灯开关
    @SerializedName("StatusLightSwitch")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty statusLightSwitch;

    // 自动关机开关
    @SerializedName("ShutdownSwitch")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty shutdownSwitch;

    // 设备状态
    @SerializedName("DeviceStatus")
    @AutoCopyAction(IntCopyAction.class)
    private IntProperty deviceStatus;

    // 摄像头的能力
    @SerializedName("DeviceAbility")
    @AutoCopyAction(StringCopyAction.class)
    private DataHolder<String> deviceAbility;

    // 人体侦测
    @SerializedName("HumanDetect")
    @AutoCopyAction(HumanDetectCopyAction.class)
    private DataHolder<DetectHumanConfig> humanDetect;

    // vg area detect
    @SerializedName("VGRectDetect")
    @AutoCopyAction(VGRectCopyAction.class)
    private DataHolder<DetectInfo> vgRectDetect;

    // vg line detect
    @SerializedName("VGLineDetect")
    @AutoCopyAction(VGLineCopyAction.class)
    private DataHolder<AreaDetectConfig> vgLineDetect;

    // motion detect
    @SerializedName("MotionDetect")
    @AutoCopyAction(MotionCopyAction.class)
    private DataHolder<DetectMotionConfig> motionDetect;

    // 遮挡检测
    @SerializedName("OcclusionDetect")
    @AutoCopyAction(OcclusionCopyAction.class)
    private DataHolder<CrossBorderConfig> occlusionDetect;

    // 宠物侦测
    @SerializedName("PetDetect")
    @AutoCopyAction(ListCopyAction.class)
    private DataHolder<PetDetectConfig> petDetect;

    // 车辆侦测
    @SerializedName("VehicleDetect")
    @AutoCopyAction(ListCopyAction.class)
    private DataHolder<VehicleDetectConfig> vehicleDetect;

    // 补光灯
    @SerializedName("FillLight")
    @AutoCopyAction(FillLightCopyAction.class)
    private DataHolder<RecordConfig> fillLight;

    // 移动计划
    @SerializedName("MotionDetectPlan")
    @AutoCopyAction(PlanCopyAction.class)
    private DataHolder<DayOfWeekTimeInfo[]> motionDetectPlan;

    // VG线检测计划
    @SerializedName("VGLineDetectPlan")
    @AutoCopyAction(PlanCopyAction.class)
    private DataHolder<DayOfWeekTimeInfo[]> vgLineDetectPlan;

    // 人形检测计划
    @SerializedName("HumanDetectPlan")
    @AutoCopyAction(PlanCopyAction.class)
    private DataHolder<DayOfWeekTimeInfo[]> humanDetectPlan;

    // 区域入侵计划
    @SerializedName("VGRectDetectPlan")
    @AutoCopyAction(PlanCopyAction.class)
    private DataHolder<DayOfWeekTimeInfo[]> vgRectDetectPlan;

    // 遮挡检测计划
    @SerializedName("OcclusionDetectPlan")
    @AutoCopyAction(PlanCopyAction.class)
    private DataHolder<DayOfWeekTimeInfo[]> occlusionDetectPlan;

    // 画质设置
    @SerializedName("Image")
    @AutoCopyAction(ImageCopyAction.class)
    private DataHolder<ImageSettings> image;

    // 补光灯亮度调节
    @SerializedName("Light")
    private DataHolder<LightBrightnessInfo> light;

    // 视频参数
    @SerializedName("Video")
    private DataHolder<VideoEncoderOptions[]> video;

    // 视频配置
    @SerializedName("VideoOption")
    private DataHolder<P2PVideoEncoderOptions[]> videoOption;

    // SIM卡信息
    @SerializedName("SimCard")
    private DataHolder<SimCardInfo> simCard;

    // 通话状态
    @SerializedName("VoiceCallStatus")
    private DataHolder<CallStatus> voiceCallStatus;

    // 多SIM卡激活选择
    @SerializedName("SimCardSelected")
    private IntProperty simCardSelected;

    // 多SIM卡自动切换开关
    @SerializedName("SimCardSmartSwitch")
    private IntProperty simCardSmartSwitch;

    // 自定义语音
    @SerializedName("CustomedVoice")
    private DataHolder<AliProtocolInfo[]> customedVoice;

    // 守望位置
    @SerializedName("GuardPosition")
    private DataHolder<GuardPositionInfo> guardPosition;

    // 通话铃声
    @SerializedName("VoiceCallRingtone")
    private IntProperty voiceCallRingtone;

    // 类音频输出类型
    @SerializedName("AudioOut")
    private IntProperty audioOut;

    // 类音频输入类型
    @SerializedName("AudioIn")
    private IntProperty audioIn;

    // 重启计划
    @SerializedName("RebootPlan")
    @AutoCopyAction(RebootCopyAction.class)
    private DataHolder<RebootPlanInfo> rebootPlan;

    /**
     * MTU value under the key "MTU", held as an IntProperty with no copy action;
     * registerAttributes registers it with int.class.
     */
    @SerializedName("MTU")
    private IntProperty mtu;

    /**
     * Smart white-light configuration bean under the key "SmartWhiteLight", with no copy action;
     * registered with SmartWhiteLightConfig.class.
     */
    @SerializedName("SmartWhiteLight")
    private DataHolder<SmartWhiteLightConfig> smartWhiteLight;

    /**
     * Stay-duration value under the key "PresentStayDuration", held as an int property and
     * registered with int.class.
     */
    @SerializedName("PresentStayDuration")
    private IntProperty presentStayDuration;

    // 时区
    @SerializedName("NewTimeZone")
    @AutoCopyAction(TimeZoneCopyAction.class)
    private DataHolder<LocalTimeZone> newTimeZone;

    /**
     * Human-fall detection config; it is the last holder hasDetectionEnabled checks, and it counts
     * only when its value's getDetectSwitch() returns 1 and the holder's timestamp is above 0.
     */
    @SerializedName("HumanFallDetect")
    private DataHolder<HumanFallConfig> humanFallDetect;

    /**
     * Audio-event detection config; hasDetectionEnabled reads its getDetectSwitch(), so
     * AudioConfig must keep exposing that method for the check to compile.
     */
    @SerializedName("AudioEventDetect")
    private DataHolder<AudioConfig> audioEventDetect;

    /**
     * Fire detection config, checked by hasDetectionEnabled after the vehicle holder and before
     * the audio-event holder.
     */
    @SerializedName("FireDetect")
    private DataHolder<FireDetectConfig> fireDetect;

    /**
     * Click position bean under the key "ClickPosition", registered with ClickPosition.class and
     * carrying no copy action.
     */
    @SerializedName("ClickPosition")
    private DataHolder<ClickPosition> clickPosition;

    /**
     * Zoom information under the key "Zoom", registered with ZoomInfo.class.
     */
    @SerializedName("Zoom")
    private DataHolder<ZoomInfo> zoom;

    /**
     * Linkage setting under the key "MasterSlaveLinkage", registered with LinkageSetting.class.
     */
    @SerializedName("MasterSlaveLinkage")
    private DataHolder<LinkageSetting> masterSlaveLinkage;

    /**
     * Returns the stored holder itself rather than a copy, so a caller that changes the returned
     * IntProperty changes this object's state as well; the same holds for every getter below.
     */
    public IntProperty getLensCover() {
        return lensCover;
    }

    public DataHolder<String> getWifiSsid() {
        return wifiSsid;
    }

    /**
     * Replaces the whole time-zone holder; the field's TimeZoneCopyAction is declared on the
     * field, not applied by this setter, which only swaps the reference.
     */
    public void setNewTimeZone(DataHolder<LocalTimeZone> newTimeZone) {
        this.newTimeZone = newTimeZone;
    }

    public DataHolder<LinkageSetting> getMasterSlaveLinkage() {
        return masterSlaveLinkage;
    }

    public DataHolder<ZoomInfo> getZoom() {
        return zoom;
    }

    /**
     * Swaps in a new occlusion-detect schedule holder; passing null leaves getOcclusionDetectPlan
     * returning null.
     */
    public void setOcclusionDetectPlan(DataHolder<DayOfWeekTimeInfo[]> occlusionDetectPlan) {
        this.occlusionDetectPlan = occlusionDetectPlan;
    }

    public IntProperty getMicSwitch() {
        return micSwitch;
    }

    /**
     * Reports whether at least one detection feature is on, checking in order human, motion,
     * VGRect, VGLine, occlusion, pet, vehicle, fire, audio-event and human-fall detection. A
     * holder counts only when it is non-null, its timestamp is above 0, its value is non-null, and
     * that value's getDetectSwitch() returns exactly 1. Example: humanDetect with timestamp 0 and
     * switch 1 is skipped, then motionDetect with timestamp 5 and switch 1 makes the result true.
     * With all ten holders null, the result is false.
     */
    public boolean hasDetectionEnabled() {
        // 遍历所有侦测设置，是否有开启的侦测。
        boolean hasEnabled = false;
        // The && operators short-circuit left to right, so getTimestamp() and getValue() are never
        // called on a null holder, and getDetectSwitch() never on a null value. A holder whose
        // timestamp is 0 or below does not count even if its value reports the switch as 1.
        if (null != humanDetect && humanDetect.getTimestamp() > 0
                && null!= humanDetect.getValue() && 1 == humanDetect.getValue().getDetectSwitch()) {
            // A match ends the else-if chain, so later holders are not read; since any match
            // yields true, the order of the branches changes only how many holders are inspected,
            // never the result.
            hasEnabled = true;
        } else if (null != motionDetect && motionDetect.getTimestamp() > 0
                && null != motionDetect.getValue() && 1 == motionDetect.getValue().getDetectSwitch()) {
            // Only the exact value 1 counts as enabled; a switch of 0, 2 or any other number falls
            // through to the next branch.
            hasEnabled = true;
        } else if (null != vgRectDetect && vgRectDetect.getTimestamp() > 0
                && null != vgRectDetect.getValue() && 1 == vgRectDetect.getValue().getDetectSwitch()){
            hasEnabled = true;
        } else if (null != vgLineDetect && vgLineDetect.getTimestamp() > 0
                && null != vgLineDetect.getValue() && 1 == vgLineDetect.getValue().getDetectSwitch()){
            hasEnabled = true;
        } else if (null != occlusionDetect && occlusionDetect.getTimestamp() > 0
                && null != occlusionDetect.getValue() && 1 == occlusionDetect.getValue().getDetectSwitch()){
            hasEnabled = true;
        } else if (null != petDetect && petDetect.getTimestamp() > 0
                && null != petDetect.getValue() && 1 == petDetect.getValue().getDetectSwitch()){
            hasEnabled = true;
        } else if (null != vehicleDetect && vehicleDetect.getTimestamp() > 0
                && null != vehicleDetect.getValue() && 1 == vehicleDetect.getValue().getDetectSwitch()){
            hasEnabled = true;
        } else if (null != fireDetect && fireDetect.getTimestamp() > 0
                && null != fireDetect.getValue() && 1 == fireDetect.getValue().getDetectSwitch()){
            hasEnabled = true;
        } else if (null != audioEventDetect && audioEventDetect.getTimestamp() > 0
                && null != audioEventDetect.getValue() && 1 == audioEventDetect.getValue().getDetectSwitch()){
            hasEnabled = true;
        } else if (null != humanFallDetect && humanFallDetect.getTimestamp() > 0
                && null != humanFallDetect.getValue() && 1 == humanFallDetect.getValue().getDetectSwitch()){
            hasEnabled = true;
        }
        // Stays false when no branch matched, including when every holder is null, has a
        // non-positive timestamp, or has a switch other than 1.
        return hasEnabled;
    }

    /**
     * Stores the burn-progress holder as given; no range check is made on its value here.
     */
    public void setOtaBurnProgress(IntProperty otaBurnProgress) {
        this.otaBurnProgress = otaBurnProgress;
    }

    public IntProperty getMicVolume() {
        return micVolume;
    }

    /**
     * Replaces the alarm-notification schedule holder; the caller keeps a reference to the same
     * holder, so later changes through it are seen by this object.
     */
    public void setAlarmNotifyPlan(DataHolder<DayOfWeekTimeInfo[]> alarmNotifyPlan) {
        this.alarmNotifyPlan = alarmNotifyPlan;
    }

    public void setOtaStatus(IntProperty otaStatus) {
        this.otaStatus = otaStatus;
    }

    public DataHolder<String> getModel() {
        return model;
    }

    public void setAlarmPromptSwitch(IntProperty alarmPromptSwitch) {
        this.alarmPromptSwitch = alarmPromptSwitch;
    }

    public void setOtaStatusCode(IntProperty otaStatusCode) {
        this.otaStatusCode = otaStatusCode;
    }

    public IntProperty getMonitoringMode() {
        return monitoringMode;
    }

    public void setAlarmSoundLevel(IntProperty alarmSoundLevel) {
        this.alarmSoundLevel = alarmSoundLevel;
    }

    /**
     * Replaces the PTZ position holder; its LocationCopyAction is declared on the field and is not
     * invoked by this setter.
     */
    public void setPtzCurrentLocation(DataHolder<PtzLocationInfo> ptzCurrentLocation) {
        this.ptzCurrentLocation = ptzCurrentLocation;
    }

    /**
     * Returns the holder that the motion branch of hasDetectionEnabled reads; changes to its value
     * or timestamp through this reference change that method's result.
     */
    public DataHolder<DetectMotionConfig> getMotionDetect() {
        return motionDetect;
    }

    /**
     * Stores the VGRect (area) detection holder; setting null, or a holder with timestamp 0, takes
     * this feature out of hasDetectionEnabled's count.
     */
    public void setVGRectDetect(DataHolder<DetectInfo> vgRectDetect) {
        this.vgRectDetect = vgRectDetect;
    }

    public void setPeopleDetectSensitivity(IntProperty peopleDetectSensitivity) {
        this.peopleDetectSensitivity = peopleDetectSensitivity;
    }

    public DataHolder<DayOfWeekTimeInfo[]> getMotionDetectPlan() {
        return motionDetectPlan;
    }

    public void setAudioIn(IntProperty audioIn) {
        this.audioIn = audioIn;
    }

    /**
     * Stores the pet-detection holder; hasDetectionEnabled checks it after occlusion and before
     * vehicle detection.
     */
    public void setPetDetect(DataHolder<PetDetectConfig> petDetect) {
        this.petDetect = petDetect;
    }

    public IntProperty getMovingObjectTracking() {
        return movingObjectTracking;
    }

    public void setAudioOut(IntProperty audioOut) {
        this.audioOut = audioOut;
    }

    public void setPetTrackingSwitch(IntProperty petTrackingSwitch) {
        this.petTrackingSwitch = petTrackingSwitch;
    }

    public IntProperty getMtu() {
        return mtu;
    }

    public void setLight(DataHolder<LightBrightnessInfo> light) {
        this.light = light;
    }

    public void setPreRecordSupport(IntProperty preRecordSupport) {
        this.preRecordSupport = preRecordSupport;
    }

    public IntProperty getNetworkType() {
        return networkType;
    }

    /**
     * Stores the vehicle-detection holder that hasDetectionEnabled checks after the pet holder; a
     * null argument simply makes that branch fail.
     */
    public void setVehicleDetect(DataHolder<VehicleDetectConfig> vehicleDetect) {
        this.vehicleDetect = vehicleDetect;
    }

    public void setPresentStayDuration(IntProperty presentStayDuration) {
        this.presentStayDuration = presentStayDuration;
    }

    public DataHolder<LocalTimeZone> getNewTimeZone() {
        return newTimeZone;
    }

    public void setClickPosition(DataHolder<ClickPosition> clickPosition) {
        this.clickPosition = clickPosition;
    }

    public void setPtzOperationMode(IntProperty ptzOperationMode) {
        this.ptzOperationMode = ptzOperationMode;
    }

    public DataHolder<DayOfWeekTimeInfo[]> getOcclusionDetectPlan() {
        return occlusionDetectPlan;
    }

    /**
     * Stores the VGLine detection holder; like the other detection setters it does not validate
     * the timestamp or the switch value.
     */
    public void setVGLineDetect(DataHolder<AreaDetectConfig> vgLineDetect) {
        this.vgLineDetect = vgLineDetect;
    }

    /**
     * Stores the step-interval holder; the parameter is named interval, so the assignment works
     * without a this qualifier.
     */
    public void setPtzStepInterval(IntProperty interval) {
        ptzStepInterval = interval;
    }

    public IntProperty getOtaBurnProgress() {
        return otaBurnProgress;
    }

    public void setCruiseInterval(IntProperty cruiseInterval) {
        this.cruiseInterval = cruiseInterval;
    }

    public void setRebootPlan(DataHolder<RebootPlanInfo> rebootPlan) {
        this.rebootPlan = rebootPlan;
    }

    public DataHolder<DayOfWeekTimeInfo[]> getAlarmNotifyPlan() {
        return alarmNotifyPlan;
    }

    public IntProperty getOtaStatus() {
        return otaStatus;
    }

    public void setCruiseMode(IntProperty cruiseMode) {
        this.cruiseMode = cruiseMode;
    }

    public void setShutdownPlan(DataHolder<DayOfWeekTimeInfo[]> shutdownPlan) {
        this.shutdownPlan = shutdownPlan;
    }

    public IntProperty getAlarmPromptSwitch() {
        return alarmPromptSwitch;
    }

    public IntProperty getOtaStatusCode() {
        return otaStatusCode;
    }

    /**
     * Replaces the cruise path holder, whose value is a CruisePointInfo array copied elsewhere
     * with PathCopyAction.
     */
    public void setCruisePath(DataHolder<CruisePointInfo[]> cruisePath) {
        this.cruisePath = cruisePath;
    }

    public void setShutdownSwitch(IntProperty shutdownSwitch) {
        this.shutdownSwitch = shutdownSwitch;
    }

    public IntProperty getAlarmSoundLevel() {
        return alarmSoundLevel;
    }

    public DataHolder<PtzLocationInfo> getPtzCurrentLocation() {
        return ptzCurrentLocation;
    }

    public void setCruisePlan(DataHolder<DayOfWeekTimeInfo[]> cruisePlan) {
        this.cruisePlan = cruisePlan;
    }

    /**
     * Stores the SIM card holder; the field has no copy action and is registered with
     * SimCardInfo.class.
     */
    public void setSimCard(DataHolder<SimCardInfo> simCard) {
        this.simCard = simCard;
    }

    public DataHolder<DetectInfo> getVGRectDetect() {
        return vgRectDetect;
    }

    public IntProperty getPeopleDetectSensitivity() {
        return peopleDetectSensitivity;
    }

    public void setCruisesSwitch(IntProperty cruisesSwitch) {
        this.cruisesSwitch = cruisesSwitch;
    }

    public void setSimCardSelected(IntProperty simCardSelected) {
        this.simCardSelected = simCardSelected;
    }

    public IntProperty getAudioIn() {
        return audioIn;
    }

    public DataHolder<PetDetectConfig> getPetDetect() {
        return petDetect;
    }

    public void setCustomedVoice(DataHolder<AliProtocolInfo[]> customedVoice) {
        this.customedVoice = customedVoice;
    }

    public void setSimCardSmartSwitch(IntProperty simCardSmartSwitch) {
        this.simCardSmartSwitch = simCardSmartSwitch;
    }

    public IntProperty getAudioOut() {
        return audioOut;
    }

    public IntProperty getPetTrackingSwitch() {
        return petTrackingSwitch;
    }

    public void setDayNightMode(IntProperty dayNightMode) {
        this.dayNightMode = dayNightMode;
    }

    public void setSmartWhiteLight(DataHolder<SmartWhiteLightConfig> smartWhiteLight) {
        this.smartWhiteLight = smartWhiteLight;
    }

    public DataHolder<LightBrightnessInfo> getLight() {
        return light;
    }

    public IntProperty getPreRecordSupport() {
        return preRecordSupport;
    }

    /**
     * Stores the fire-detection holder that hasDetectionEnabled reads; a holder with timestamp 0
     * is ignored by that check.
     */
    public void setFireDetect(DataHolder<FireDetectConfig> fireDetect) {
        this.fireDetect = fireDetect;
    }

    /**
     * Stores the serial-number holder under the field sn; the parameter is named SN, matching the
     * "SN" JSON key.
     */
    public void setSn(DataHolder<String> SN) {
        sn = SN;
    }

    public DataHolder<VehicleDetectConfig> getVehicleDetect() {
        return vehicleDetect;
    }

    public IntProperty getPresentStayDuration() {
        return presentStayDuration;
    }

    /**
     * Stores the audio-event detection holder; hasDetectionEnabled treats it as on only when its
     * switch returns 1.
     */
    public void setAudioEventDetect(DataHolder<AudioConfig> audioEventDetect) {
        this.audioEventDetect = audioEventDetect;
    }

    public void setSpeakerSwitch(IntProperty speakerSwitch) {
        this.speakerSwitch = speakerSwitch;
    }

    public DataHolder<ClickPosition> getClickPosition() {
        return clickPosition;
    }

    public IntProperty getPtzOperationMode() {
        return ptzOperationMode;
    }

    public void setDeviceAbility(DataHolder<String> deviceAbility) {
        this.deviceAbility = deviceAbility;
    }

    public void setSpeakerVolume(IntProperty speakerVolume) {
        this.speakerVolume = speakerVolume;
    }

    public DataHolder<AreaDetectConfig> getVGLineDetect() {
        return vgLineDetect;
    }

    public IntProperty getPtzStepInterval() {
        return ptzStepInterval;
    }

    public void setDeviceId(DataHolder<String> deviceId) {
        this.deviceId = deviceId;
    }

    public void setStatusLightSwitch(IntProperty statusLightSwitch) {
        this.statusLightSwitch = statusLightSwitch;
    }

    public IntProperty getCruiseInterval() {
        return cruiseInterval;
    }

    public DataHolder<RebootPlanInfo> getRebootPlan() {
        return rebootPlan;
    }

    public void setDeviceStatus(IntProperty deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    /**
     * Replaces the record-duration holder, whose value is a ZoomRange bean rather than a number.
     */
    public void setStorageRecordDuration(DataHolder<ZoomRange> storageRecordDuration) {
        this.storageRecordDuration = storageRecordDuration;
    }

    public IntProperty getCruiseMode() {
        return cruiseMode;
    }

    public DataHolder<DayOfWeekTimeInfo[]> getShutdownPlan() {
        return shutdownPlan;
    }

    public void setDeviceType(DataHolder<String> deviceType) {
        this.deviceType = deviceType;
    }

    public void setStorageRecordMode(IntProperty storageRecordMode) {
        this.storageRecordMode = storageRecordMode;
    }

    public DataHolder<CruisePointInfo[]> getCruisePath() {
        return cruisePath;
    }

    public IntProperty getShutdownSwitch() {
        return shutdownSwitch;
    }

    public void setDirectUploadSupport(IntProperty directUploadSupport) {
        this.directUploadSupport = directUploadSupport;
    }

    /**
     * Stores the remaining-capacity holder; registerAttributes gives capacity entries
     * double.class, unlike the int-valued properties.
     */
    public void setStorageRemainCapacity(CapacityProperty storageRemainCapacity) {
        this.storageRemainCapacity = storageRemainCapacity;
    }

    public DataHolder<DayOfWeekTimeInfo[]> getCruisePlan() {
        return cruisePlan;
    }

    public DataHolder<SimCardInfo> getSimCard() {
        return simCard;
    }

    public void setEncryptSwitch(IntProperty encryptSwitch) {
        this.encryptSwitch = encryptSwitch;
    }

    public void setStorageStatus(IntProperty storageStatus) {
        this.storageStatus = storageStatus;
    }

    public IntProperty getCruisesSwitch() {
        return cruisesSwitch;
    }

    public IntProperty getSimCardSelected() {
        return simCardSelected;
    }

    /**
     * Stores the encryption-type holder; its value is an int array, which IntArrayCopyAction is
     * named to copy.
     */
    public void setEncryptTypeList(DataHolder<int[]> encryptTypeList) {
        this.encryptTypeList = encryptTypeList;
    }

    /**
     * Stores the total-capacity holder, which pairs with the remaining-capacity field under a
     * separate key.
     */
    public void setStorageTotalCapacity(CapacityProperty storageTotalCapacity) {
        this.storageTotalCapacity = storageTotalCapacity;
    }

    public DataHolder<AliProtocolInfo[]> getCustomedVoice() {
        return customedVoice;
    }

    public IntProperty getSimCardSmartSwitch() {
        return simCardSmartSwitch;
    }

    public void setFaceDetectSensitivity(IntProperty faceDetectSensitivity) {
        this.faceDetectSensitivity = faceDetectSensitivity;
    }

    public void setVehicleTrackingSwitch(IntProperty vehicleTrackingSwitch) {
        this.vehicleTrackingSwitch = vehicleTrackingSwitch;
    }

    /**
     * Registers every JSON key this class holds, each with its holder class and value class, then
     * calls the parent registration. The whole body runs under attributeLock, so two threads
     * cannot interleave the flag check with the registrations.
     */
    @Override
    protected void registerAttributes() {
        synchronized (attributeLock) {
            // When attributesRegistered is already true the method returns at once, before any
            // registration and before the parent call.
            if (attributesRegistered) {
                return;
            }
            // Each call passes the JSON key, the holder class and the value class; the key must
            // match the field's @SerializedName string exactly, and a field added without a
            // matching call here is not registered by this method.
            registerAttribute("VoiceDetectionSensitivity", IntProperty.class, int.class);
            registerAttribute("FaceDetectSensitivity", IntProperty.class, int.class);
            registerAttribute("PeopleDetectSensitivity", IntProperty.class, int.class);
            registerAttribute("InfantCryDetectSensitivity", IntProperty.class, int.class);
            registerAttribute("MonitoringMode", IntProperty.class, int.class);
            registerAttribute("SpeakerSwitch", IntProperty.class, int.class);
            registerAttribute("StorageStatus", IntProperty.class, int.class);
            // Capacity entries use CapacityProperty with double.class, so their values are handled
            // as double, while every IntProperty entry uses int.class.
            registerAttribute("StorageTotalCapacity", CapacityProperty.class, double.class);
            registerAttribute("StorageRemainCapacity", CapacityProperty.class, double.class);
            registerAttribute("StorageRecordMode", IntProperty.class, int.class);
            registerAttribute("VoiceIntercomType", IntProperty.class, int.class);
            registerAttribute("LensCover", IntProperty.class, int.class);
            registerAttribute("NetworkType", IntProperty.class, int.class);
            // DataHolder entries pass the raw DataHolder class because generic types are erased at
            // runtime; the third argument supplies the value type that the generic parameter would
            // otherwise lose.
            registerAttribute("WifiSSID", DataHolder.class, String.class);
            registerAttribute("WifiQuality", IntProperty.class, int.class);
            registerAttribute("IpV4", DataHolder.class, String.class);
            // Array value types are passed as array classes such as int[].class, matching the
            // field's DataHolder<int[]> type.
            registerAttribute("EncryptTypeList", DataHolder.class, int[].class);
            registerAttribute("EncryptSwitch", IntProperty.class, int.class);
            registerAttribute("AlarmPromptSwitch", IntProperty.class, int.class);
            registerAttribute("PreRecordSupport", IntProperty.class, int.class);
            registerAttribute("DirectUploadSupport", IntProperty.class, int.class);
            registerAttribute("IpcVersion", DataHolder.class, String.class);
            // Each of the schedule keys registered from here on uses DayOfWeekTimeInfo[].class,
            // matching the fields that carry PlanCopyAction.
            registerAttribute("AlarmNotifyPlan", DataHolder.class, DayOfWeekTimeInfo[].class);
            registerAttribute("ShutdownPlan", DataHolder.class, DayOfWeekTimeInfo[].class);
            registerAttribute("NightModePlan", DataHolder.class, DayOfWeekTimeInfo[].class);
            registerAttribute("CruisePlan", DataHolder.class, DayOfWeekTimeInfo[].class);
            registerAttribute("DayNightMode", IntProperty.class, int.class);
            registerAttribute("CruiseMode", IntProperty.class, int.class);
            registerAttribute("PtzStepInterval", IntProperty.class, int.class);
            registerAttribute("AlarmSoundLevel", IntProperty.class, int.class);
            registerAttribute("CruisePath", DataHolder.class, CruisePointInfo[].class);
            registerAttribute("DeviceId", DataHolder.class, String.class);
            registerAttribute("SN", DataHolder.class, String.class);
            registerAttribute("DeviceType", DataHolder.class, String.class);
            registerAttribute("Model", DataHolder.class, String.class);
            registerAttribute("MovingObjectTracking", IntProperty.class, int.class);
            registerAttribute("MicVolume", IntProperty.class, int.class);
            registerAttribute("SpeakerVolume", IntProperty.class, int.class);
            // Registration order does not follow field declaration order, so when checking that a
            // field is registered, look the key up rather than comparing positions.
            registerAttribute("NewTimeZone", DataHolder.class, LocalTimeZone.class);
            registerAttribute("WDRswitch", IntProperty.class, int.class);
            registerAttribute("CruiseInterval", IntProperty.class, int.class);
            registerAttribute("FaceFrameSwitch", IntProperty.class, int.class);
            registerAttribute("PTZCurrentLocation", DataHolder.class, PtzLocationInfo.class);
            registerAttribute("OtaStatus", IntProperty.class, int.class);
            registerAttribute("OtaStatusCode", IntProperty.class, int.class);
            registerAttribute("OtaBurnProgress", IntProperty.class, int.class);
            registerAttribute("CruisesSwitch", IntProperty.class, int.class);
            registerAttribute("PtzOperationMode", IntProperty.class, int.class);
            registerAttribute("StatusLightSwitch", IntProperty.class, int.class);
            registerAttribute("ShutdownSwitch", IntProperty.class, int.class);
            registerAttribute("MicSwitch", IntProperty.class, int.class);
            registerAttribute("DeviceStatus", IntProperty.class, int.class);
            registerAttribute("DeviceAbility", DataHolder.class, String.class);
            // Detection configs are registered with their bean classes, the same types that
            // hasDetectionEnabled reads getDetectSwitch() from.
            registerAttribute("HumanDetect", DataHolder.class, DetectHumanConfig.class);
            registerAttribute("VGRectDetect", DataHolder.class, DetectInfo.class);
            registerAttribute("VGLineDetect", DataHolder.class, AreaDetectConfig.class);
            registerAttribute("MotionDetect", DataHolder.class, DetectMotionConfig.class);
            registerAttribute("OcclusionDetect", DataHolder.class, CrossBorderConfig.class);
            registerAttribute("FillLight", DataHolder.class, RecordConfig.class);
            registerAttribute("MotionDetectPlan", DataHolder.class, DayOfWeekTimeInfo[].class);
            registerAttribute("VGRectDetectPlan", DataHolder.class, DayOfWeekTimeInfo[].class);
            registerAttribute("HumanDetectPlan", DataHolder.class, DayOfWeekTimeInfo[].class);
            registerAttribute("VGLineDetectPlan", DataHolder.class, DayOfWeekTimeInfo[].class);
            registerAttribute("OcclusionDetectPlan", DataHolder.class, DayOfWeekTimeInfo[].class);
            registerAttribute("Image", DataHolder.class, ImageSettings.class);
            registerAttribute("Light", DataHolder.class, LightBrightnessInfo.class);
            registerAttribute("Video", DataHolder.class, VideoEncoderOptions[].class);
            registerAttribute("VideoOption", DataHolder.class, P2PVideoEncoderOptions[].class);
            registerAttribute("SimCard", DataHolder.class, SimCardInfo.class);
            registerAttribute("VoiceCallStatus", DataHolder.class, CallStatus.class);
            registerAttribute("SimCardSelected", IntProperty.class, int.class);
            registerAttribute("SimCardSmartSwitch", IntProperty.class, int.class);
            registerAttribute("CustomedVoice", DataHolder.class, AliProtocolInfo[].class);
            registerAttribute("GuardPosition", DataHolder.class, GuardPositionInfo.class);
            registerAttribute("VoiceCallRingtone", IntProperty.class, int.class);
            registerAttribute("AudioOut", IntProperty.class, int.class);
            registerAttribute("AudioIn", IntProperty.class, int.class);
            registerAttribute("VehicleDetect", DataHolder.class, VehicleDetectConfig.class);
            registerAttribute("PetDetect", DataHolder.class, PetDetectConfig.class);
            registerAttribute("PetTrackingSwitch", IntProperty.class, int.class);
            registerAttribute("VehicleTrackingSwitch", IntProperty.class, int.class);
            registerAttribute("RebootPlan", DataHolder.class, RebootPlanInfo.class);
            registerAttribute("MTU", IntProperty.class, int.class);
            registerAttribute("SmartWhiteLight", DataHolder.class, SmartWhiteLightConfig.class);
            // StorageRecordDuration is registered with ZoomRange.class, matching its field type
            // rather than an int.
            registerAttribute("StorageRecordDuration", DataHolder.class, ZoomRange.class);
            registerAttribute("MasterSlaveLinkage", DataHolder.class, LinkageSetting.class);
            registerAttribute("ClickPosition", DataHolder.class, ClickPosition.class);
            registerAttribute("Zoom", DataHolder.class, ZoomInfo.class);
            registerAttribute("PresentStayDuration", IntProperty.class, int.class);
            registerAttribute("HumanFallDetect", DataHolder.class, HumanFallConfig.class);
            registerAttribute("AudioEventDetect", DataHolder.class, AudioConfig.class);
            registerAttribute("FireDetect", DataHolder.class, FireDetectConfig.class);
            // The parent's registration runs last, still inside the lock, after all keys of this
            // class have been registered.
            super.registerAttributes();
        }
    }

    /**
     * Returns the day/night mode holder, which is separate from the night-mode schedule holder
     * returned by getNightModePlan.
     */
    public IntProperty getDayNightMode() {
        return dayNightMode;
    }

    public DataHolder<SmartWhiteLightConfig> getSmartWhiteLight() {
        return smartWhiteLight;
    }

    public void setFaceFrameSwitch(IntProperty faceFrameSwitch) {
        this.faceFrameSwitch = faceFrameSwitch;
    }

    public void setVGLineDetectPlan(DataHolder<DayOfWeekTimeInfo[]> vgLineDetectPlan) {
        this.vgLineDetectPlan = vgLineDetectPlan;
    }

    /**
     * Returns the fire-detection holder that hasDetectionEnabled reads; it may be null when
     * nothing has been stored.
     */
    public DataHolder<FireDetectConfig> getFireDetect() {
        return fireDetect;
    }

    public DataHolder<String> getSn() {
        return sn;
    }

    /**
     * Stores the human-fall holder, the last one hasDetectionEnabled checks; it decides the result
     * only when all earlier holders fail.
     */
    public void setHumanFallDetect(DataHolder<HumanFallConfig> humanFallDetect) {
        this.humanFallDetect = humanFallDetect;
    }

    public void setVGRectDetectPlan(DataHolder<DayOfWeekTimeInfo[]> vgRectDetectPlan) {
        this.vgRectDetectPlan = vgRectDetectPlan;
    }

    public DataHolder<AudioConfig> getAudioEventDetect() {
        return audioEventDetect;
    }

    public IntProperty getSpeakerSwitch() {
        return speakerSwitch;
    }

    /**
     * Replaces the fill-light holder, whose value is a RecordConfig bean copied with
     * FillLightCopyAction.
     */
    public void setFillLight(DataHolder<RecordConfig> fillLight) {
        this.fillLight = fillLight;
    }

    /**
     * Stores the video encoder array holder; this field has no copy action and is registered with
     * VideoEncoderOptions[].class.
     */
    public void setVideo(DataHolder<VideoEncoderOptions[]> video) {
        this.video = video;
    }

    public DataHolder<String> getDeviceAbility() {
        return deviceAbility;
    }

    public IntProperty getSpeakerVolume() {
        return speakerVolume;
    }

    public void setGuardPosition(DataHolder<GuardPositionInfo> guardPosition) {
        this.guardPosition = guardPosition;
    }

    /**
     * Stores the second video option array holder, separate from the one set through setVideo and
     * typed with P2PVideoEncoderOptions.
     */
    public void setVideoOption(DataHolder<P2PVideoEncoderOptions[]> videoOption) {
        this.videoOption = videoOption;
    }

    public DataHolder<String> getDeviceId() {
        return deviceId;
    }

    public IntProperty getStatusLightSwitch() {
        return statusLightSwitch;
    }

    /**
     * Stores the human-detection holder, the first one hasDetectionEnabled checks; if it counts,
     * no other holder is read.
     */
    public void setHumanDetect(DataHolder<DetectHumanConfig> humanDetect) {
        this.humanDetect = humanDetect;
    }

    /**
     * Stores the occlusion holder, whose value is a CrossBorderConfig bean; hasDetectionEnabled
     * reads its switch after the VGLine holder.
     */
    public void setOcclusionDetect(DataHolder<CrossBorderConfig> occlusionDetect) {
        this.occlusionDetect = occlusionDetect;
    }

    public IntProperty getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * Returns the record-duration holder, typed as ZoomRange; it is null until set.
     */
    public DataHolder<ZoomRange> getStorageRecordDuration() {
        return storageRecordDuration;
    }

    public void setHumanDetectPlan(DataHolder<DayOfWeekTimeInfo[]> humanDetectPlan) {
        this.humanDetectPlan = humanDetectPlan;
    }

    public void setVoiceCallRingtone(IntProperty voiceCallRingtone) {
        this.voiceCallRingtone = voiceCallRingtone;
    }

    public DataHolder<String> getDeviceType() {
        return deviceType;
    }

    public IntProperty getStorageRecordMode() {
        return storageRecordMode;
    }

    public void setImage(DataHolder<ImageSettings> image) {
        this.image = image;
    }

    public void setVoiceCallStatus(DataHolder<CallStatus> voiceCallStatus) {
        this.voiceCallStatus = voiceCallStatus;
    }

    public IntProperty getDirectUploadSupport() {
        return directUploadSupport;
    }

    public CapacityProperty getStorageRemainCapacity() {
        return storageRemainCapacity;
    }

    /**
     * Stores the infant-cry sensitivity holder; no range check is made on the value here.
     */
    public void setInfantCryDetectSensitivity(IntProperty infantCryDetectSensitivity) {
        this.infantCryDetectSensitivity = infantCryDetectSensitivity;
    }

    /**
     * Stores the voice-detection sensitivity holder; the parameter name differs from the field, so
     * plain assignment needs no this qualifier.
     */
    public void setVoiceDetectionSensitivity(IntProperty voiceSensitivity) {
        voiceDetectionSensitivity = voiceSensitivity;
    }

    public IntProperty getEncryptSwitch() {
        return encryptSwitch;
    }

    public IntProperty getStorageStatus() {
        return storageStatus;
    }

    public void setNightModePlan(DataHolder<DayOfWeekTimeInfo[]> nightModePlan) {
        this.nightModePlan = nightModePlan;
    }

    public void setVoiceIntercomType(IntProperty voiceIntercomType) {
        this.voiceIntercomType = voiceIntercomType;
    }

    /**
     * Returns the holder of the encryption-type array; the caller shares both the holder and the
     * array it contains.
     */
    public DataHolder<int[]> getEncryptTypeList() {
        return encryptTypeList;
    }

    /**
     * Returns the total-capacity holder, registered with double.class in registerAttributes.
     */
    public CapacityProperty getStorageTotalCapacity() {
        return storageTotalCapacity;
    }

    public void setIpV4(DataHolder<String> ipV4) {
        this.ipV4 = ipV4;
    }

    public void setWdrSwitch(IntProperty wdrSwitch) {
        this.wdrSwitch = wdrSwitch;
    }

    public IntProperty getFaceDetectSensitivity() {
        return faceDetectSensitivity;
    }

    /**
     * Returns the vehicle tracking switch, a field that has no copy action, unlike the pet
     * tracking switch next to it.
     */
    public IntProperty getVehicleTrackingSwitch() {
        return vehicleTrackingSwitch;
    }

    public void setIpcVersion(DataHolder<String> ipcVersion) {
        this.ipcVersion = ipcVersion;
    }

    public void setWifiQuality(IntProperty wifiQuality) {
        this.wifiQuality = wifiQuality;
    }

    public IntProperty getFaceFrameSwitch() {
        return faceFrameSwitch;
    }

    public DataHolder<DayOfWeekTimeInfo[]> getVGLineDetectPlan() {
        return vgLineDetectPlan;
    }

    public void setLensCover(IntProperty lensCover) {
        this.lensCover = lensCover;
    }

    public void setWifiSsid(DataHolder<String> wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public DataHolder<HumanFallConfig> getHumanFallDetect() {
        return humanFallDetect;
    }

    public DataHolder<DayOfWeekTimeInfo[]> getVGRectDetectPlan() {
        return vgRectDetectPlan;
    }

    public void setMasterSlaveLinkage(DataHolder<LinkageSetting> masterSlaveLinkage) {
        this.masterSlaveLinkage = masterSlaveLinkage;
    }

    /**
     * Replaces the zoom holder; the field carries no copy action and is registered with
     * ZoomInfo.class.
     */
    public void setZoom(DataHolder<ZoomInfo> zoom) {
        this.zoom = zoom;
    }

    public DataHolder<RecordConfig> getFillLight() {
        return fillLight;
    }

    /**
     * Returns the video encoder array holder; it can be null until set.
     */
    public DataHolder<VideoEncoderOptions[]> getVideo() {
        return video;
    }

    public void setMicSwitch(IntProperty micSwitch) {
        this.micSwitch = micSwitch;
    }

    public DataHolder<GuardPositionInfo> getGuardPosition() {
        return guardPosition;
    }

    /**
     * Returns the P2P video option array holder, distinct from getVideo's holder.
     */
    public DataHolder<P2PVideoEncoderOptions[]> getVideoOption() {
        return videoOption;
    }

    public void setMicVolume(IntProperty micVolume) {
        this.micVolume = micVolume;
    }

    public DataHolder<DetectHumanConfig> getHumanDetect() {
        return humanDetect;
    }

    public DataHolder<CrossBorderConfig> getOcclusionDetect() {
        return occlusionDetect;
    }

    public void setModel(DataHolder<String> model) {
        this.model = model;
    }

    public DataHolder<DayOfWeekTimeInfo[]> getHumanDetectPlan() {
        return humanDetectPlan;
    }

    public IntProperty getVoiceCallRingtone() {
        return voiceCallRingtone;
    }

    public void setMonitoringMode(IntProperty monitoringMode) {
        this.monitoringMode = monitoringMode;
    }

    public DataHolder<ImageSettings> getImage() {
        return image;
    }

    public DataHolder<CallStatus> getVoiceCallStatus() {
        return voiceCallStatus;
    }

    /**
     * Stores the motion-detection holder that hasDetectionEnabled checks second; a null argument
     * makes that branch fail without an exception.
     */
    public void setMotionDetect(DataHolder<DetectMotionConfig> motionDetect) {
        this.motionDetect = motionDetect;
    }

    public IntProperty getInfantCryDetectSensitivity() {
        return infantCryDetectSensitivity;
    }

    public IntProperty getVoiceDetectionSensitivity() {
        return voiceDetectionSensitivity;
    }

    public void setMotionDetectPlan(DataHolder<DayOfWeekTimeInfo[]> motionDetectPlan) {
        this.motionDetectPlan = motionDetectPlan;
    }

    public DataHolder<DayOfWeekTimeInfo[]> getNightModePlan() {
        return nightModePlan;
    }

    public IntProperty getVoiceIntercomType() {
        return voiceIntercomType;
    }

    public void setMovingObjectTracking(IntProperty movingObjectTracking) {
        this.movingObjectTracking = movingObjectTracking;
    }

    /**
     * Returns the IPv4 holder, whose value is a String copied elsewhere with StringCopyAction.
     */
    public DataHolder<String> getIpV4() {
        return ipV4;
    }

    public IntProperty getWdrSwitch() {
        return wdrSwitch;
    }

    /**
     * Stores the MTU holder as given; no bounds are checked here.
     */
    public void setMtu(IntProperty mtu) {
        this.mtu = mtu;
    }

    public DataHolder<String> getIpcVersion() {
        return ipcVersion;
    }

    public IntProperty getWifiQuality() {
        return wifiQuality;
    }

    /**
     * Stores the network-type holder, which has the key "NetworkType" and is registered with
     * int.class.
     */
    public void setNetworkType(IntProperty networkType) {
        this.networkType = networkType;
    }
}
