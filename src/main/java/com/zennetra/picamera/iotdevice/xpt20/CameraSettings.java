/*
 * Turns camera settings and commands into requests for one device and hands them to the inherited
 * setProperties or invokeService. The device is named by the product key and device id given to
 * the superclass. Property setters fill an ActionBuilder with keyed values, often JSON trees made
 * with Gson, while service calls fill a RequestBuilder2 with a service name and parameters.
 * Several enabling switches also send a copy of an off detection config with enable set to 1 in
 * the same request, and mark the held config as enabled only after a 200 reply. Queries parse the
 * reply into a typed Response2 and use mainHandler when the caller asks for the main thread, while
 * the boolean PTZ checks block on a BlockingResult until the reply arrives.
 */
package com.zennetra.picamera.iotdevice.xpt20;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.annotation.DefaultProperty;
import com.zennetra.picamera.bean.CruisePoint;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.bean.PetDetectConfig;
import com.zennetra.picamera.bean.SignalQuality;
import com.zennetra.picamera.bean.VehicleDetectConfig;
import com.zennetra.picamera.bean.aliprotocol.ClickPosition;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.aliprotocol.LinkageSetting;
import com.zennetra.picamera.bean.aliprotocol.RebootPlanInfo;
import com.zennetra.picamera.bean.aliprotocol.SmartWhiteLightConfig;
import com.zennetra.picamera.bean.aliprotocol.ZoomInfo;
import com.zennetra.picamera.iotdevice.ActionBuilder;
import com.zennetra.picamera.iotdevice.BlockingResult;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.RequestBuilder2;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.model.CruisePointInfo;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.utils.GsonExclusionStrategy;

import java.lang.reflect.Modifier;
import java.util.List;

@DefaultProperty(asset = "predict_property/common_skyworth.json")
public class CameraSettings extends CommonIPCDevice {

    /**
     * Log tag used for every Logger.log and android.util.Log.w call in this class.
     */
    private static final String TAG7 = "e";

    /**
     * Both identifiers go straight to the superclass; the inherited deviceId field read by every
     * request below comes from there.
     */
    public CameraSettings(String productKey, String deviceId) {
        super(productKey, deviceId);
    }

    /**
     * Sends PTZActionControl with the given ActionType and a fixed Step of 1, then blocks the
     * calling thread until the reply arrives and returns true only for code 200. isActive,
     * isPaired, isLocked and isMuted call it with the codes 10, 11, 12 and 13.
     */
    private boolean sendPtzActionSync(int action) {
        // Shared by this thread and the callback: the callback stores the response and signals,
        // and this thread reads it, or waits first if nothing is stored yet.
        final BlockingResult<DeviceResponse> result = new BlockingResult<>();
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setServiceName("PTZActionControl");
        serviceRequest.setDeviceId(deviceId);
        serviceRequest.putInt("ActionType", action);
        serviceRequest.putInt("Step", 1);
        // The anonymous callback asks not to run on the main thread and only hands the response
        // over; it does no retry and maps no errors.
        invokeService(serviceRequest.build(), new DeviceCallback() {

            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@androidx.annotation.NonNull DeviceResponse response) {
                Logger.log(TAG7, "onSuccess: " + response);
                // The response is stored before setReady and signal, so a thread woken by the
                // signal finds it already in place.
                result.setResult(response);
                result.setReady(true);
                result.signal();
            }
        });
        // The result is read before waiting, so a reply that arrived while invokeService was still
        // running is used without calling await.
        DeviceResponse response = result.getResult();
        if (response == null) {
            result.await();
            // Read again after await; it can still be null, and the check below turns that into
            // false.
            response = result.getResult();
        }
        boolean ret = false;
        if (null != response) {
            // Same as code == 200: a reply with 200 gives true, and 404 or any other code gives
            // false.
            ret = !(response.getCode() != 200);
        }
        return ret;
    }

    /**
     * Supplies a fresh DeviceProperties as this device's property object; setStorageRecordMode
     * takes the same type as its deviceProperties argument.
     */
    @Override
    protected DeviceProperty createPropertyValue() {
        return new DeviceProperties();
    }

    // region Operations

    /**
     * 设置人脸停留时长
     *
     * @param stayDuration 停留时长
     * @param callback     回调方法
     */
    public void setPresentStayDuration(int stayDuration, final DeviceCallback callback) {
        // A single property request; the value is sent unchanged, with no range check in this
        // method.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("PresentStayDuration", stayDuration);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 停止猫眼对讲方法
     *
     * @param userId 用户的ID
     */
    public void stopVideoCall(final String userId) {
        // Fire-and-forget: the call type is async and the empty callback drops the reply, so the
        // caller never learns whether the call stopped.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setServiceName("StopVideoCall");
        serviceRequest.setDeviceId(deviceId);
        serviceRequest.putString("UserID", userId);
        serviceRequest.setCallType("async");
        invokeService(serviceRequest.build(), new DeviceCallback() {

            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@androidx.annotation.NonNull DeviceResponse response) {
            }
        });
    }

    /**
     * 设置巡航开关
     *
     * @param cruiseValue 巡航开关的值
     * @param callback    回调方法
     */
    public void setCruisesSwitch(int cruiseValue, final DeviceCallback callback) {
        // Writes only the switch; cruise path, mode, interval and plan are set by their own
        // methods.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("CruisesSwitch", cruiseValue);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置sim卡选择开关
     *
     * @param simCardSelected sim卡选择开关的值
     * @param callback        回调方法
     */
    public void setSimCardSelected(int simCardSelected, final DeviceCallback callback) {
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("SimCardSelected", simCardSelected);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置猫眼的语音
     *
     * @param customedVoice 语音对应的切换路径
     * @param callback      回调方法
     */
    public void setCustomVoice(String customedVoice, final DeviceCallback callback) {
        // Unlike the property setters, this goes through the SetCustomedVoice service with the
        // lowercase key customedvoice, and the caller's callback gets the raw DeviceResponse.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setServiceName("SetCustomedVoice");
        serviceRequest.setDeviceId(deviceId);
        serviceRequest.putString("customedvoice", customedVoice);
        invokeService(serviceRequest.build(), callback);
    }

    /**
     * 设置日夜模式
     *
     * @param dayNightMode 日夜模式的值
     * @param callback     回调方法
     */
    public void setDayNightMode(int dayNightMode, final DeviceCallback callback) {
        // The mode integer is passed through unchanged under DayNightMode.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("DayNightMode", dayNightMode);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置人脸侦测的灵敏度
     *
     * @param sensitivity 灵敏度的值
     * @param callback    回调方法
     */
    public void setFaceDetectSensitivity(int sensitivity, final DeviceCallback callback) {
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("FaceDetectSensitivity", sensitivity);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * Sets the face frame switch; when enabling, also enables human detection if it is off
     *
     * @param faceFrameSwitch face frame switch
     * @param config          human detect config data holder
     * @param callback        result callback
     */
    public void setFaceFrameSwitch(final int faceFrameSwitch, final DataHolder<DetectHumanConfig> config, final DeviceCallback callback) {
        // FaceFrameSwitch is written on every call; the HumanDetect entry is only ever added on
        // top of it.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("FaceFrameSwitch", faceFrameSwitch);
        // Only the value 1 leads to the detection check; 0 or any other value sends the switch
        // alone.
        if (faceFrameSwitch == 1) {
            DetectHumanConfig detectHumanConfig = null;
            // A holder whose timestamp is not above zero is skipped, so no HumanDetect is added
            // and the reply handler changes nothing either.
            if (config != null && config.getTimestamp() > 0) {
                detectHumanConfig = config.getValue();
            }
            // When the held config already has enable 1, nothing extra is sent; for example a
            // config with enable 0 yields a HumanDetect copy with enable 1.
            if (detectHumanConfig != null && detectHumanConfig.getEnable() != 1) {
                // The config is turned into a new JSON tree and the flag is changed on that tree,
                // so the held config keeps its old value until the device confirms.
                JsonElement jsonElement = new Gson().toJsonTree(detectHumanConfig);
                JsonObject object = null;
                if (jsonElement != null && jsonElement.isJsonObject()) {
                    object = jsonElement.getAsJsonObject();
                    object.addProperty("enable", 1);
                }

                // Goes into the same request as FaceFrameSwitch, so both properties travel in one
                // setProperties call.
                actionBuilder.putObject("HumanDetect", object);
            }
        }

        // The wrapper copies the caller's thread choice, updates local state on success and then
        // forwards the response.
        setProperties(actionBuilder.build(), new DeviceCallback() {

            @Override
            public boolean isRunOnMainThread() {
                return callback.isRunOnMainThread();
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                // Local state changes only on code 200 and only when the switch was turned on; any
                // failure leaves the held config as it was.
                if (200 == response.getCode() && faceFrameSwitch == 1) {
                    DetectHumanConfig detectHumanConfig = null;
                    // The holder is read again at reply time, with the same timestamp guard as
                    // before the request.
                    if (config != null && config.getTimestamp() > 0) {
                        detectHumanConfig = config.getValue();
                    }

                    if (detectHumanConfig != null && detectHumanConfig.getEnable() != 1) {
                        // Copies the enable value sent in the request onto the held config, so it
                        // matches the device without a new query.
                        detectHumanConfig.setEnable(1);
                    }
                }

                // Called on every path, success or failure, after any local update.
                callback.onResponse(response);
            }
        });
    }

    /**
     * Sends only FaceFrameSwitch; unlike setFaceFrameSwitch it never adds HumanDetect and never
     * touches a held config.
     */
    @Deprecated
    public void setFaceFrameSwitchLegacy(int faceFrameSwitch, final DeviceCallback callback) {
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("FaceFrameSwitch", faceFrameSwitch);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * Takes a ready JsonElement and stores it unchanged under GuardPosition;
     * setCruisePathWithGuard sends the same key together with a cruise path.
     */
    public void setGuardPosition(JsonElement position, final DeviceCallback callback) {
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putElement("GuardPosition", position);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置镜像翻转的状态
     *
     * @param imageFlipState 镜像翻转的值
     * @param callback       回调方法
     */
    public void setImageFlipState(int imageFlipState, final DeviceCallback callback) {
        // The flip value is passed through unchanged under ImageFlipState.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("ImageFlipState", imageFlipState);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置猫眼的基本信息
     *
     * @param json     设置的内容
     * @param callback 回调方法
     */
    public void setImageConfig(JsonObject json, final DeviceCallback callback) {
        // The caller's JsonObject is placed under Image as it is; nothing here merges it with
        // current values.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putObject("Image", json);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置哭声灵敏度
     *
     * @param infantCry 哭声灵敏度的值
     * @param callback  回调方法
     */
    public void setInfantCryDetectSensitivity(int infantCry, final DeviceCallback callback) {
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("InfantCryDetectSensitivity", infantCry);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置红外开关
     *
     * @param list     红外配置信息
     * @param callback 回调方法
     */
    public void setInfraredPlan(List<DayOfWeekTimeInfo> list, final DeviceCallback callback) {
        // Each list entry becomes one array element, in list order; an empty list sends an empty
        // InfraredPlan array, and a null list throws NullPointerException before any request.
        JsonArray array = new JsonArray();
        // excludeFieldsWithModifiers replaces Gson's default exclusion of static and transient
        // fields, so here static and final fields are skipped and transient ones are written;
        // GsonExclusionStrategy is applied on top.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
                .setExclusionStrategies(new GsonExclusionStrategy())
                .create();

        for (DayOfWeekTimeInfo each : list) {
            // Passing DayOfWeekTimeInfo.class makes Gson use that class's fields for every
            // element.
            array.add(gson.toJsonTree(each, DayOfWeekTimeInfo.class));
        }

        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putElement("InfraredPlan", array);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置镜头开关
     *
     * @param lensCoverValue 镜头开关的值
     * @param callback       回调方法
     */
    public void setLensCover(int lensCoverValue, final DeviceCallback callback) {
        // The lens cover value is passed through unchanged under LensCover.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("LensCover", lensCoverValue);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * set master slave linkage switch
     */
    public void setMasterSlaveLinkage(LinkageSetting linkageSetting, final DeviceCallback callback) {
        // A plain Gson is used here, so the defaults apply: static and transient fields are left
        // out and null fields are not written.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(linkageSetting);
        actionBuilder.putElement("MasterSlaveLinkage", element);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置麦克风的开关
     *
     * @param micSwitch mic的开关
     * @param callback  回调方法
     */
    public void setMicSwitch(int micSwitch, final DeviceCallback callback) {
        // Sets only the switch; setMicVolume writes this same key as well.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("MicSwitch", micSwitch);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置麦克风的音量
     *
     * @param miceVolume 音量的大小
     * @param callback   回调方法
     */
    public void setMicVolume(int miceVolume, final DeviceCallback callback) {
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("MicVolume", miceVolume);
        // MicSwitch follows the volume in the same request: 0 sends MicSwitch 0, while any other
        // value, for example 35 or -1, sends MicSwitch 1.
        actionBuilder.putInt("MicSwitch", miceVolume == 0 ? 0 : 1);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置猫眼的观察模式
     *
     * @param mode     猫眼的模式
     * @param callback 回调方法
     */
    public void setMonitoringMode(int mode, final DeviceCallback callback) {
        // The mode integer is passed through unchanged under MonitoringMode.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("MonitoringMode", mode);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置motion灵敏度
     *
     * @param motionSensitivity motion灵敏度的值
     * @param callback          回调方法
     */
    public void setMotionDetectSensitivity(int motionSensitivity, final DeviceCallback callback) {
        // The sensitivity is passed through unchanged under MotionDetectSensitivity.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("MotionDetectSensitivity", motionSensitivity);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * Returns the outcome of a blocking PTZActionControl call with ActionType 12: true only for a
     * 200 reply, and the caller waits until that reply arrives.
     */
    @Override
    public final boolean isLocked() {
        return sendPtzActionSync(12);
    }

    /**
     * Sets moving object tracking; when enabling, also enables human detection if it is off
     *
     * @param movingObjectTracking moving object tracking
     * @param config               human detect config data holder
     * @param callback             result callback
     */
    public void setMovingObjectTracking(final int movingObjectTracking, final DataHolder<DetectHumanConfig> config, final DeviceCallback callback) {
        // Follows the same two-phase flow as setFaceFrameSwitch, with MovingObjectTracking as the
        // main key and HumanDetect as the possible extra entry.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("MovingObjectTracking", movingObjectTracking);

        // Only turning tracking on with 1 may add HumanDetect; 0 sends the tracking switch alone.
        if (movingObjectTracking == 1) {
            DetectHumanConfig detectHumanConfig = null;
            if (config != null && config.getTimestamp() > 0) {
                detectHumanConfig = config.getValue();
            }
            // For example, a held config with enable 0 and a positive timestamp gives
            // MovingObjectTracking 1 plus HumanDetect with enable 1; a config already at 1 gives
            // MovingObjectTracking alone.
            if (detectHumanConfig != null && detectHumanConfig.getEnable() != 1) {
                // Serializing to a separate tree keeps the held config unchanged until the reply
                // confirms the request.
                JsonElement jsonElement = new Gson().toJsonTree(detectHumanConfig);
                JsonObject object = null;
                if (jsonElement != null && jsonElement.isJsonObject()) {
                    object = jsonElement.getAsJsonObject();
                    object.addProperty("enable", 1);
                }

                actionBuilder.putObject("HumanDetect", object);
            }
        }

        // The wrapper keeps the caller's main-thread choice and updates the held config before
        // handing the response on.
        setProperties(actionBuilder.build(), new DeviceCallback() {

            @Override
            public boolean isRunOnMainThread() {
                return callback.isRunOnMainThread();
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                // Both must hold: success code 200 and tracking turned on; any other reply just
                // passes through.
                if (200 == response.getCode() && movingObjectTracking == 1) {
                    DetectHumanConfig detectHumanConfig = null;
                    if (config != null && config.getTimestamp() > 0) {
                        detectHumanConfig = config.getValue();
                    }

                    if (detectHumanConfig != null && detectHumanConfig.getEnable() != 1) {
                        // Brings the held config in line with the enable value the request sent.
                        detectHumanConfig.setEnable(1);
                    }
                }

                callback.onResponse(response);
            }
        });
    }

    /**
     * Sends only MovingObjectTracking, with no HumanDetect entry and no change to a held config.
     */
    @Deprecated
    public void setMovingObjectTrackingLegacy(int movingObjectTracking, final DeviceCallback callback) {
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("MovingObjectTracking", movingObjectTracking);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置夜视plan
     *
     * @param list     夜视plan配置信息
     * @param callback 回调方法
     */
    public void setNightModePlan(List<DayOfWeekTimeInfo> list, final DeviceCallback callback) {
        // Builds the NightModePlan array the same way as setInfraredPlan: one element per entry,
        // in order, with the same field rules.
        JsonArray array = new JsonArray();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
                .setExclusionStrategies(new GsonExclusionStrategy())
                .create();

        for (DayOfWeekTimeInfo each : list) {
            array.add(gson.toJsonTree(each, DayOfWeekTimeInfo.class));
        }

        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putElement("NightModePlan", array);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设备升级状态
     *
     * @param type     升级状态的值
     * @param callback 回调方法
     */
    public void setOtaStatus(int type, final DeviceCallback callback) {
        // The status value is passed through unchanged under OtaStatus.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("OtaStatus", type);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置人体侦测的灵敏度
     *
     * @param sensitivity 灵敏度的值
     * @param callback    回调方法
     */
    public void setPeopleDetectSensitivity(int sensitivity, final DeviceCallback callback) {
        // The sensitivity is passed through unchanged under PeopleDetectSensitivity.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("PeopleDetectSensitivity", sensitivity);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * Sets face and people detect sensitivity to the same value
     *
     * @param sensitivity value you want to set
     * @param callback    result callback
     */
    public void setFaceAndPeopleSensitivity(int sensitivity, DeviceCallback callback) {
        // Both keys go into one request with the same value, instead of two separate calls to
        // setFaceDetectSensitivity and setPeopleDetectSensitivity.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("FaceDetectSensitivity", sensitivity);
        actionBuilder.putInt("PeopleDetectSensitivity", sensitivity);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * Sets pet tracking; when enabling, also enables pet detection if it is off
     *
     * @param petTrackingSwitch pet tracking switch
     * @param config            pet detect config data holder
     * @param callback          result callback
     */
    public void setPetTracking(final int petTrackingSwitch, final DataHolder<PetDetectConfig> config, final DeviceCallback callback) {
        // Same two-phase flow as the human-detection variants, but the extra entry is PetDetect,
        // built from a PetDetectConfig.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("PetTrackingSwitch", petTrackingSwitch);

        // Only 1 triggers the pet detection check; any other value sends PetTrackingSwitch alone.
        if (petTrackingSwitch == 1) {
            PetDetectConfig detectPetConfig = null;
            if (config != null && config.getTimestamp() > 0) {
                detectPetConfig = config.getValue();
            }
            // For example, a PetDetectConfig with enable 0 in a holder with a positive timestamp
            // adds a PetDetect copy with enable 1; enable 1 or an empty holder adds nothing.
            if (detectPetConfig != null && detectPetConfig.getEnable() != 1) {
                JsonElement jsonElement = new Gson().toJsonTree(detectPetConfig);
                JsonObject object = null;
                if (jsonElement != null && jsonElement.isJsonObject()) {
                    object = jsonElement.getAsJsonObject();
                    object.addProperty("enable", 1);
                }

                // Sent in the same request as PetTrackingSwitch.
                actionBuilder.putObject("PetDetect", object);
            }
        }

        setProperties(actionBuilder.build(), new DeviceCallback() {

            @Override
            public boolean isRunOnMainThread() {
                return callback.isRunOnMainThread();
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                // The held pet config changes only after a 200 reply to a request that turned
                // tracking on.
                if (200 == response.getCode() && petTrackingSwitch == 1) {
                    PetDetectConfig detectPetConfig = null;
                    if (config != null && config.getTimestamp() > 0) {
                        detectPetConfig = config.getValue();
                    }

                    if (detectPetConfig != null && detectPetConfig.getEnable() != 1) {
                        // Mirrors the enable value sent in the request onto the held config.
                        detectPetConfig.setEnable(1);
                    }
                }

                // Called on every path, after any local update.
                callback.onResponse(response);
            }
        });
    }

    /**
     * 设置呼叫铃声
     *
     * @param blurs    铃声的值
     * @param callback 回调方法
     */
    public void setVoiceCallRingtone(int blurs, final DeviceCallback callback) {
        // The integer is passed through unchanged under VoiceCallRingtone.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("VoiceCallRingtone", blurs);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置PTZ操作模式
     *
     * @param ptzOperationMode 操作模式的值
     * @param callback         回调方法
     */
    public void setPtzOperationMode(int ptzOperationMode, final DeviceCallback callback) {
        // The mode is passed through unchanged under PtzOperationMode.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("PtzOperationMode", ptzOperationMode);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置重启plan
     *
     * @param rebootPlan 重启plan信息
     * @param callback   回调方法
     */
    public void setRebootPlan(RebootPlanInfo rebootPlan, final DeviceCallback callback) {
        // The RebootPlanInfo is written whole under RebootPlan with the same field rules as the
        // day-of-week plans; Gson turns a null plan into a JSON null.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
                .setExclusionStrategies(new GsonExclusionStrategy())
                .create();

        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putElement("RebootPlan", gson.toJsonTree(rebootPlan));
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 主动告警
     *
     * @param alarmMode 告警值
     * @param callback  回调方法
     */
    public void activateAlarm(int alarmMode, final DeviceCallback callback) {
        // A service call, not a property: AlarmMode goes to ActivateAlarm and the caller's
        // callback gets the raw reply.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setDeviceId(deviceId);
        serviceRequest.putInt("AlarmMode", alarmMode);
        serviceRequest.setServiceName("ActivateAlarm");
        invokeService(serviceRequest.build(), callback);
    }

    /**
     * 设置关闭plan, 每天使用相同的时间段
     *
     * @param start    起始时间
     * @param end      结束时间
     * @param max      循环次数
     * @param callback 回调方法
     */
    public void setShutdownPlanFromRange(final int start, final int end, final int max, final DeviceCallback callback) {
        // Repeats one start and end pair for days 0 to max-1. For example start 10, end 20, max 3
        // gives three entries that differ only in day of week; a max of 0 or less sends an empty
        // ShutdownPlan array.
        JsonArray array = new JsonArray();
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
                .setExclusionStrategies(new GsonExclusionStrategy())
                .create();
        // One instance is reused on every pass; setDayOfWeek changes only the day before each
        // element is added.
        DayOfWeekTimeInfo tempInfo = new DayOfWeekTimeInfo(start, end, 0);
        for (int i = 0; i < max; ++i) {
            tempInfo.setDayOfWeek(i);
            // toJsonTree copies the current field values into a new tree on each pass, so changing
            // the day on the next pass leaves earlier elements as they were.
            array.add(gson.toJsonTree(tempInfo, DayOfWeekTimeInfo.class));
        }

        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putElement("ShutdownPlan", array);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * Sends StopPTZAction and blocks until the reply comes; returns true only for code 200.
     */
    @Override
    public final boolean isRecording() {
        return stopPtzAction();
    }


    /**
     * 更改设备WiFi
     *
     * @param wifiSSID            WiFi名
     * @param wifiPassWordEncrypt 密码
     * @param callback            回调方法
     */
    public void changeWifi(String wifiSSID, String wifiPassWordEncrypt, final DeviceCallback callback) {
        // Both strings go as given to ChangeWiFiSSID under the keys ssid and password; this method
        // itself does not transform the password.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setDeviceId(deviceId);
        serviceRequest.putString("ssid", wifiSSID);
        serviceRequest.putString("password", wifiPassWordEncrypt);
        serviceRequest.setServiceName("ChangeWiFiSSID");
        invokeService(serviceRequest.build(), callback);
    }

    /**
     * 设置关闭plan
     *
     * @param list     plan信息
     * @param callback 回调方法
     */
    public void setShutdownPlan(List<DayOfWeekTimeInfo> list, final DeviceCallback callback) {
        // List form of the shutdown plan: each entry keeps its own day and times, while
        // setShutdownPlanFromRange repeats one pair for every day.
        JsonArray array = new JsonArray();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
                .setExclusionStrategies(new GsonExclusionStrategy())
                .create();

        for (DayOfWeekTimeInfo each : list) {
            array.add(gson.toJsonTree(each, DayOfWeekTimeInfo.class));
        }

        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putElement("ShutdownPlan", array);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设备电源控制
     *
     * @param powerSwitch 电源开关
     * @param timerEnable 定时开关
     * @param callback    回调方法
     */
    public void setPowerControl(int powerSwitch, int timerEnable, final DeviceCallback callback) {
        // Both integers go to the PowerControl service under the lowercase keys switch and
        // timerenable; the caller's callback gets the raw reply.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setDeviceId(deviceId);
        serviceRequest.setServiceName("PowerControl");
        serviceRequest.putInt("switch", powerSwitch);
        serviceRequest.putInt("timerenable", timerEnable);
        invokeService(serviceRequest.build(), callback);
    }

    /**
     * 设置关闭开关
     *
     * @param sdValue  开关的值
     * @param callback 回调方法
     */
    public void setShutdownSwitch(int sdValue, final DeviceCallback callback) {
        // The value is passed through unchanged under ShutdownSwitch.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("ShutdownSwitch", sdValue);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 关闭人脸框和移动追踪的开关
     *
     * @param callback 回调方法
     */
    public void disableFaceAndTracking(final DeviceCallback callback) {
        // Turns both switches off in one request; unlike the enabling paths, it sends no
        // HumanDetect and leaves any held config untouched.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        int off = 0;
        actionBuilder.putInt("FaceFrameSwitch", off);
        actionBuilder.putInt("MovingObjectTracking", off);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置sim卡智能切换开关
     *
     * @param smartSwitch 智能切换的开关
     * @param callback    回调方法
     */
    public void setSimCardSmartSwitch(int smartSwitch, final DeviceCallback callback) {
        // The switch value is passed through unchanged under SimCardSmartSwitch.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("SimCardSmartSwitch", smartSwitch);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 格式化设备
     *
     * @param callback 回调方法
     */
    public void formatStorageMedium(final DeviceCallback callback) {
        // Takes no parameters beyond the device id; the caller's callback receives the raw
        // DeviceResponse.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setServiceName("FormatStorageMedium");
        serviceRequest.setDeviceId(deviceId);
        invokeService(serviceRequest.build(), callback);
    }

    /**
     * Writes the config under SmartWhiteLight with a plain Gson, so its null fields are left out
     * of the tree.
     */
    public void setSmartWhiteLight(SmartWhiteLightConfig config, final DeviceCallback callback) {
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(config);
        actionBuilder.putElement("SmartWhiteLight", element);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 开始相机的PTZ操作, 不等待结果
     *
     * @param actionType ptz action
     * @param step       每次ptz转动的步数
     */
    public boolean startPtzActionAsync(int actionType, int step) {
        // Returns true as soon as the request goes to invokeService; the reply is dropped, so true
        // says nothing about whether the device moved.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setServiceName("PTZActionControl");
        serviceRequest.setDeviceId(deviceId);
        // Async call type with an empty callback, like startVideoCall and stopVideoCall.
        serviceRequest.setCallType("async");
        serviceRequest.putInt("ActionType", actionType);
        serviceRequest.putInt("Step", step);
        invokeService(serviceRequest.build(), new DeviceCallback() {

            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@androidx.annotation.NonNull DeviceResponse response) {
            }
        });

        return true;
    }

    /**
     * 设置音量的大小
     *
     * @param volume   音量的值
     * @param callback 回调方法
     */
    public void setSpeakerVolume(int volume, final DeviceCallback callback) {
        // The volume is passed through unchanged under SpeakerVolume.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("SpeakerVolume", volume);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 查询PTZ的位移信息
     */
    public void queryPtzLocation(final ResponseCallback<CruisePointInfo> callback) {
        // Calls QueryPTZLocation and turns the reply into a Response2 holding CruisePointInfo;
        // each reply leads to exactly one dispatch to the caller's callback.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setDeviceId(deviceId);
        serviceRequest.setServiceName("QueryPTZLocation");
        invokeService(serviceRequest.build(), new DeviceCallback() {

            // Posts the delivery to mainHandler when the caller asks for the main thread;
            // otherwise it calls the caller on the current thread.
            private void dispatch(
                    final ResponseCallback<CruisePointInfo> cb,
                    final Response2<CruisePointInfo> sr) {
                if (cb.isRunOnMainThread()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            cb.onResponse(sr);
                        }
                    });
                } else {
                    cb.onResponse(sr);
                }
            }

            // This wrapper asks not to run on the main thread; any switch to the main thread
            // happens in dispatch, using the caller's own choice.
            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse r) {
                // The raw DeviceResponse is attached on every path, so callers can read the code
                // even when success was never set.
                final Response2<CruisePointInfo> response = new Response2<>();
                response.setDeviceResponse(r);

                // Non-200 reply: only a warning is logged and setSuccess is never called before
                // dispatch.
                if (r.getCode() != 200) {
                    Log.w(TAG7, "queryPTZLocation response failed. code: " + r.getCode()
                            + ", localizedMessage: " + r.getLocalizedMessage() + ", message: " + r.getMessage());
                } else {
                    JsonElement jsonElement = r.getData();
                    // A 200 reply with no data also ends without setSuccess being called.
                    if (jsonElement == null) {
                        Log.w(TAG7, "queryPTZLocation data is not exists");
                    } else {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        try {
                            // Parses the data element straight into CruisePointInfo; a
                            // JsonSyntaxException goes to the catch below.
                            CruisePointInfo parsed = gson.fromJson(jsonElement, CruisePointInfo.class);
                            response.setData(parsed);
                        } catch (JsonSyntaxException exception) {
                            exception.printStackTrace();
                            Log.w(TAG7, "queryPTZLocation parse date:PTZLocation occur exception");
                            response.setMessage("queryPTZLocation parse date:PTZLocation occur exception");
                            dispatch(callback, response);
                            return;
                        }

                        // Success is only marked once the data parsed without an exception.
                        response.setMessage("success");
                        response.setSuccess(true);
                    }
                }

                dispatch(callback, response);
            }
        });
    }

    /**
     * 设置状态灯光开关
     *
     * @param lightSwitch 状态灯光的值
     * @param callback    回调方法
     */
    public void setStatusLightSwitch(int lightSwitch, final DeviceCallback callback) {
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("StatusLightSwitch", lightSwitch);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 获取连接的信号质量
     */
    public void queryWirelessQuality(int linkType, final ResponseCallback<SignalQuality> callback) {
        // Same shape as queryPtzLocation, but it sends link_type and parses the data into
        // SignalQuality.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setDeviceId(deviceId);
        serviceRequest.setServiceName("QueryWirelessQuality");
        serviceRequest.putInt("link_type", linkType);
        invokeService(serviceRequest.build(), new DeviceCallback() {

            private void dispatch(final ResponseCallback<SignalQuality> cb,
                                  final Response2<SignalQuality> sr) {
                // Main-thread delivery goes through mainHandler; otherwise the caller runs on the
                // thread that delivered the reply.
                if (cb.isRunOnMainThread()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            cb.onResponse(sr);
                        }
                    });
                } else {
                    cb.onResponse(sr);
                }
            }

            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse r) {
                final Response2<SignalQuality> response = new Response2<>();
                response.setDeviceResponse(r);

                // Non-200 reply: a warning is logged and the caller gets a Response2 whose success
                // was never set.
                if (r.getCode() != 200) {
                    Log.w(TAG7, "queryWirelessQuality response failed. code: " + r.getCode()
                            + ", localizedMessage: " + r.getLocalizedMessage() + ", message: " + r.getMessage());
                } else {
                    JsonElement jsonElement = r.getData();
                    // A 200 reply without data is reported the same way, with no success flag.
                    if (jsonElement == null) {
                        Log.w(TAG7, "queryWirelessQuality data is not exists");
                    } else {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        try {
                            // Parses the data element into SignalQuality; a JsonSyntaxException is
                            // caught below.
                            SignalQuality parsed = gson.fromJson(jsonElement, SignalQuality.class);
                            response.setData(parsed);
                        } catch (JsonSyntaxException exception) {
                            exception.printStackTrace();
                            Log.w(TAG7, "queryWirelessQuality parse date:PTZLocation occur exception");
                            response.setMessage("queryWirelessQuality parse date:queryWirelessQuality occur exception");
                            dispatch(callback, response);
                            return;
                        }
                        // Reached only when parsing finished without an exception.
                        response.setMessage("success");
                        response.setSuccess(true);
                    }
                }

                dispatch(callback, response);
            }
        });
    }

    /**
     * 根据标准设置视频录制的模式
     *
     * @param storageRecordMode 正常模式
     * @param deviceProperties  已存在属性, 用于获取已存在的人体侦测配置
     * @param callback          回调方法
     */
    public void setStorageRecordMode(final int storageRecordMode, final DeviceProperties deviceProperties, final DeviceCallback callback) {
        // StorageRecordMode is written on every call; HumanDetect may be added through the
        // inherited property snapshot rather than a separate holder argument.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("StorageRecordMode", storageRecordMode);
        // Only mode 1, with non-null properties whose hasDetectionEnabled is false, leads to the
        // human config check; any other mode or a null deviceProperties sends StorageRecordMode
        // alone.
        if (storageRecordMode == 1 && deviceProperties != null && !deviceProperties.hasDetectionEnabled()) {
            DataHolder<DetectHumanConfig> dataHolder = deviceProperties.getHumanDetect();
            DetectHumanConfig detectHumanConfig = null;

            // A holder whose timestamp is not above zero counts as having no value, so nothing
            // extra is sent.
            if (dataHolder != null && dataHolder.getTimestamp() > 0) {
                detectHumanConfig = dataHolder.getValue();
            }

            // For example, a held human config with enable 0 adds a HumanDetect copy with enable 1
            // to this request; enable 1 adds nothing.
            if (detectHumanConfig != null && detectHumanConfig.getEnable() != 1) {
                JsonElement jsonElement = new Gson().toJsonTree(detectHumanConfig);
                JsonObject object = null;
                if (jsonElement != null && jsonElement.isJsonObject()) {
                    object = jsonElement.getAsJsonObject();
                    object.addProperty("enable", 1);
                }

                actionBuilder.putObject("HumanDetect", object);
            }
        }

        // The wrapper keeps the caller's thread choice and updates the held human config before
        // forwarding the response.
        setProperties(actionBuilder.build(), new DeviceCallback() {

            @Override
            public boolean isRunOnMainThread() {
                return callback.isRunOnMainThread();
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                // The held config is updated only after a 200 reply for mode 1.
                if (200 == response.getCode() && storageRecordMode == 1) {
                    if (deviceProperties != null) {
                        DataHolder<DetectHumanConfig> holder = deviceProperties.getHumanDetect();
                        DetectHumanConfig detectHumanConfig = null;

                        if (holder != null && holder.getTimestamp() > 0) {
                            detectHumanConfig = holder.getValue();
                        }

                        if (detectHumanConfig != null && detectHumanConfig.getEnable() != 1) {
                            // Mirrors the enable value sent to the device onto the held config.
                            detectHumanConfig.setEnable(1);
                        }
                    }
                }

                // Reached on every path, so the caller always sees the reply.
                callback.onResponse(response);
            }
        });
    }

    /**
     * Returns the outcome of a blocking PTZActionControl call with ActionType 11: true only for a
     * 200 reply, and the caller waits until it arrives.
     */
    @Override
    public final boolean isPaired() {
        return sendPtzActionSync(11);
    }

    /**
     * 重置设备的绑定关系
     *
     * @param callback 回调方法
     */
    public void resetBinding(final DeviceCallback callback) {
        // Service call with only the device id; the caller's callback receives the raw reply.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setServiceName("ResetBindingRelationship");
        serviceRequest.setDeviceId(deviceId);
        invokeService(serviceRequest.build(), callback);
    }

    /**
     * 设置视频录制的模式
     *
     * @param storageRecordMode 正常模式
     * @param callback          回调方法
     */
    @Deprecated
    public void setStorageRecordModeLegacy(int storageRecordMode, final DeviceCallback callback) {
        // Sends only StorageRecordMode, with no HumanDetect entry and no change to held config.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("StorageRecordMode", storageRecordMode);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * Returns the outcome of a blocking PTZActionControl call with ActionType 10: true only for
     * code 200, and the caller waits for the reply.
     */
    @Override
    public final boolean isActive() {
        return sendPtzActionSync(10);
    }

    /**
     * 重置设备信息
     *
     * @param callback 回调方法
     */
    public void resetDevice(final DeviceCallback callback) {
        // Calls the Reset service with only the device id; the caller's callback gets the raw
        // reply.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setServiceName("Reset");
        serviceRequest.setDeviceId(deviceId);
        invokeService(serviceRequest.build(), callback);
    }

    /**
     * 设置猫眼的时区
     *
     * @param z2dZone  时区信息
     * @param callback 回调方法
     */
    public void setTimeZone(LocalTimeZone z2dZone, final DeviceCallback callback) {
        // Builds NewTimeZone by hand from id, name and offset, so only those three fields reach
        // the device; a null zone throws NullPointerException before any request.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);

        JsonObject obj = new JsonObject();
        obj.addProperty("id", z2dZone.getId());
        obj.addProperty("name", z2dZone.getName());
        obj.addProperty("offset", z2dZone.getOffset());
        actionBuilder.putObject("NewTimeZone", obj);

        setProperties(actionBuilder.build(), callback);
    }

    /**
     * Returns the outcome of a blocking PTZActionControl call with ActionType 13: true only for
     * code 200, and the caller waits for the reply.
     */
    @Override
    public final boolean isMuted() {
        return sendPtzActionSync(13);
    }

    /**
     * 设置通知plan
     *
     * @param alarmPlan 起始时间
     * @param dur       结束时间
     * @param max       循环次数
     * @param callback  回调方法
     */
    public void setAlarmNotifyPlanRange(final int alarmPlan, final int dur, final int max, final DeviceCallback callback) {
        // Same expansion as setShutdownPlanFromRange: alarmPlan and dur are copied into max
        // entries for days 0 to max-1 under AlarmNotifyPlan; a max of 0 or less sends an empty
        // array.
        JsonArray array = new JsonArray();
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
                .setExclusionStrategies(new GsonExclusionStrategy())
                .create();
        DayOfWeekTimeInfo alarmNotifyPlanInfo = new DayOfWeekTimeInfo(alarmPlan, dur, 0);
        for (int i = 0; i < max; ++i) {
            alarmNotifyPlanInfo.setDayOfWeek(i);
            // Each element is a new tree taken at this pass, so the next setDayOfWeek leaves it
            // unchanged.
            array.add(gson.toJsonTree(alarmNotifyPlanInfo, DayOfWeekTimeInfo.class));
        }

        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putElement("AlarmNotifyPlan", array);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * Sends a builder filled by the caller after setting this device's id on it; the builder's
     * other entries go out as they are.
     */
    public void sendSettings(ActionBuilder actionBuilder, final DeviceCallback callback) {
        actionBuilder.setDeviceId(deviceId);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置通知plan
     *
     * @param list     通知plan信息
     * @param callback 回调方法
     */
    public void setAlarmNotifyPlan(List<DayOfWeekTimeInfo> list, final DeviceCallback callback) {
        // List form of AlarmNotifyPlan: one element per entry, in order, with the same field rules
        // as the other plans.
        JsonArray array = new JsonArray();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
                .setExclusionStrategies(new GsonExclusionStrategy())
                .create();

        for (DayOfWeekTimeInfo each : list) {
            array.add(gson.toJsonTree(each, DayOfWeekTimeInfo.class));
        }

        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putElement("AlarmNotifyPlan", array);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * Sets vehicle tracking; when enabling, also enables vehicle detection if it is off
     *
     * @param vehicleTrackingSwitch vehicle tracking switch value
     * @param config                vehicle detect config data holder
     * @param callback              result callback
     */
    public void setVehicleTracking(final int vehicleTrackingSwitch, final DataHolder<VehicleDetectConfig> config, final DeviceCallback callback) {
        // Same two-phase flow as setPetTracking, with VehicleTrackingSwitch as the main key and
        // VehicleDetect as the possible extra entry.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("VehicleTrackingSwitch", vehicleTrackingSwitch);

        // Only 1 leads to the vehicle detection check.
        if (vehicleTrackingSwitch == 1) {
            VehicleDetectConfig detectVehicleConfig = null;
            if (config != null && config.getTimestamp() > 0) {
                detectVehicleConfig = config.getValue();
            }
            // For example, a VehicleDetectConfig with enable 0 and a positive holder timestamp
            // adds VehicleDetect with enable 1 to the same request.
            if (detectVehicleConfig != null && detectVehicleConfig.getEnable() != 1) {
                JsonElement jsonElement = new Gson().toJsonTree(detectVehicleConfig);
                JsonObject object = null;
                if (jsonElement != null && jsonElement.isJsonObject()) {
                    object = jsonElement.getAsJsonObject();
                    object.addProperty("enable", 1);
                }

                actionBuilder.putObject("VehicleDetect", object);
            }
        }

        // The wrapper copies the caller's thread choice and always forwards the response.
        setProperties(actionBuilder.build(), new DeviceCallback() {

            @Override
            public boolean isRunOnMainThread() {
                return callback.isRunOnMainThread();
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                // The held vehicle config is updated only after a 200 reply to a request that
                // turned tracking on.
                if (200 == response.getCode() && vehicleTrackingSwitch == 1) {
                    VehicleDetectConfig detectVehicleConfig = null;
                    if (config != null && config.getTimestamp() > 0) {
                        detectVehicleConfig = config.getValue();
                    }

                    if (detectVehicleConfig != null && detectVehicleConfig.getEnable() != 1) {
                        detectVehicleConfig.setEnable(1);
                    }
                }

                // Reached on every path, after any local update.
                callback.onResponse(response);
            }
        });
    }

    /**
     * 设置报警声音的大小
     *
     * @param sirenVolume 报警声音的大小
     * @param callback    回调方法
     */
    public void setAlarmSoundLevel(int sirenVolume, final DeviceCallback callback) {
        // The level is passed through unchanged under AlarmSoundLevel.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("AlarmSoundLevel", sirenVolume);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置视频
     *
     * @param video    视频信息
     * @param callback 回调方法
     */
    public void setVideo(JsonArray video, final DeviceCallback callback) {
        // The caller's array is placed under Video as it is.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putElement("Video", video);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置报警开关
     *
     * @param enable   报警开关
     * @param callback 回调方法
     */
    public void setAlarmSwitch(boolean enable, final DeviceCallback callback) {
        // The boolean is mapped to 1 for true and 0 for false.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("AlarmSwitch", enable ? 1 : 0);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置声音检测的灵敏度
     *
     * @param sensitivity 声音检测的灵敏度
     * @param callback    回调方法
     */
    public void setVoiceDetectionSensitivity(int sensitivity, final DeviceCallback callback) {
        // The sensitivity is passed through unchanged under VoiceDetectionSensitivity.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("VoiceDetectionSensitivity", sensitivity);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置语音对话的音量大小
     *
     * @param audioIn  语音对话的音量大小
     * @param callback 回调方法
     */
    public void setAudioIn(int audioIn, final DeviceCallback callback) {
        // The value is passed through unchanged under AudioIn.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("AudioIn", audioIn);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置宽动态
     *
     * @param wdrSwitch 开关
     * @param callback  回调方法
     */
    public void setWdrSwitch(int wdrSwitch, final DeviceCallback callback) {
        // The key is WDRswitch with exactly this casing.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("WDRswitch", wdrSwitch);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置音频的音量大小
     *
     * @param audioOut 音频的音量大小
     * @param callback 回调方法
     */
    public void setAudioOut(int audioOut, final DeviceCallback callback) {
        // The value is passed through unchanged under AudioOut.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("AudioOut", audioOut);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置焦距
     *
     * @param zoomInfo 焦距信息
     * @param callback 回调方法
     */
    public void setZoom(ZoomInfo zoomInfo, final DeviceCallback callback) {
        // Writes ZoomInfo under Zoom with a plain Gson, so null fields are left out.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);

        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(zoomInfo);
        actionBuilder.putElement("Zoom", element);
        setProperties(actionBuilder.build(), callback);
    }

    // endregion

    // region Camera PTZ

    @Override
    public final boolean isRunning() {
        // Sends StopPTZAction and blocks until the reply, just like isRecording; returns true only
        // for code 200.
        return stopPtzAction();
    }

    /**
     * 设置室内、夜视
     *
     * @param jsonElement 模式信息
     * @param callback    回调方法
     */
    public void setLight(JsonObject jsonElement, final DeviceCallback callback) {
        // The caller's object is placed under Light unchanged.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putObject("Light", jsonElement);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 开始巡航
     *
     * @param callback 回调方法
     */
    public void startCruise(final DeviceCallback callback) {
        // Starts the cruise through a service call with no parameters; the switch, path and plan
        // are set separately.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setServiceName("StartCruise");
        serviceRequest.setDeviceId(deviceId);
        invokeService(serviceRequest.build(), callback);
    }

    /**
     * 从现有的到目标位置
     *
     * @param clickPosition 点击的位置信息
     * @param callback      回调方法
     */
    public void setClickPosition(ClickPosition clickPosition, DeviceCallback callback) {
        // Writes ClickPosition with a plain Gson under the ClickPosition key.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);

        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(clickPosition);
        actionBuilder.putElement("ClickPosition", element);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 开始语音的对讲通话
     *
     * @param callback 回调方法
     */
    public void startIpcVoiceCall(final DeviceCallback callback) {
        // Service call with only the device id; unlike startVideoCall, the caller gets the reply
        // through the callback.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setDeviceId(deviceId);
        serviceRequest.setServiceName("StartIpcVoiceCall");
        invokeService(serviceRequest.build(), callback);
    }

    /**
     * set cruise interval
     */
    public void setCruiseInterval(final int cruiseInterval, final DeviceCallback callback) {
        // Sent as a plain int; no unit conversion or range check happens here.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("CruiseInterval", cruiseInterval);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 根据标准移动设备PTZ到指定位置
     *
     * @param x        x 轴坐标
     * @param y        y 轴坐标
     * @param callback 回调方法
     */
    public void moveToPtzLocation(int x, int y, final DeviceCallback callback) {
        // x and y go unchanged to PTZMoveToLocation; no range check or scaling happens here.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setServiceName("PTZMoveToLocation");
        serviceRequest.setDeviceId(deviceId);
        serviceRequest.putInt("x", x);
        serviceRequest.putInt("y", y);
        invokeService(serviceRequest.build(), callback);
    }

    /**
     * 设置巡航模式
     *
     * @param cruiseModeValue 巡航模式的值
     * @param callback        回调方法
     */
    public void setCruiseMode(int cruiseModeValue, final DeviceCallback callback) {
        // The mode value is passed through unchanged under CruiseMode.
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putInt("CruiseMode", cruiseModeValue);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 校验Ptz步数
     *
     * @param direction 校准的方向
     * @param callback  回调方法
     */
    public void calibratePtz(final int direction, final ResponseCallback<Integer> callback) {
        // Sends PTZCalibrate with the direction and reports only success or failure; no data is
        // parsed from the reply, so the Integer payload is never set here.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setDeviceId(deviceId);
        serviceRequest.setServiceName("PTZCalibrate");
        serviceRequest.putInt("Direction", direction);
        invokeService(serviceRequest.build(), new DeviceCallback() {

            private void dispatch(
                    final ResponseCallback<Integer> cb,
                    final Response2<Integer> sr) {
                // Posts to mainHandler when the caller asks for the main thread, otherwise calls
                // it directly.
                if (cb.isRunOnMainThread()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            cb.onResponse(sr);
                        }
                    });
                } else {
                    cb.onResponse(sr);
                }
            }

            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@androidx.annotation.NonNull DeviceResponse r) {
                final Response2<Integer> response = new Response2<>();
                response.setDeviceResponse(r);

                // Non-200 reply: only a warning is logged, and the caller gets a Response2 whose
                // success was never set.
                if (r.getCode() != 200) {
                    Log.w(TAG7, "startPtzCalibrate response failed. code: " + r.getCode()
                            + ", localizedMessage: " + r.getLocalizedMessage() + ", message: " + r.getMessage());
                } else {
                    // Any 200 reply counts as success, whatever data it carries.
                    response.setMessage("success");
                    response.setSuccess(true);
                }

                dispatch(callback, response);
            }
        });
    }

    /**
     * 设置巡航路径
     *
     * @param cruisePoints 巡航路径信息
     * @param callback     回调方法
     */
    public void setCruisePath(List<CruisePointInfo> cruisePoints, final DeviceCallback callback) {
        // Each point gets its list position i as the first CruisePoint argument; for example three
        // points become 0, 1 and 2 with their own x and y, and a null or empty list sends an empty
        // CruisePath array.
        JsonArray array = new JsonArray();
        Gson gson = new Gson();
        if (cruisePoints != null && !cruisePoints.isEmpty()) {
            for (int i = 0; i < cruisePoints.size(); i++) {
                CruisePointInfo item = cruisePoints.get(i);
                CruisePoint point = new CruisePoint(i, item.getX(), item.getY());
                JsonElement elem = gson.toJsonTree(point);
                array.add(elem);
            }
        }

        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putElement("CruisePath", array);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 开始PTZ的操作, 等待设备返回结果
     *
     * @param actionType ptz action
     * @param speed      ptz转动的速度
     */
    public boolean startPtzAction(int actionType, int speed) {
        // Blocking form: sends StartPTZAction with ActionType and Speed, waits for the reply and
        // returns true only for code 200. startPtzActionAsync uses PTZActionControl with a step
        // instead.
        final BlockingResult<DeviceResponse> result = new BlockingResult<>();
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setServiceName("StartPTZAction");
        serviceRequest.setDeviceId(deviceId);
        serviceRequest.putInt("ActionType", actionType);
        serviceRequest.putInt("Speed", speed);
        invokeService(serviceRequest.build(), new DeviceCallback() {

            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@androidx.annotation.NonNull DeviceResponse response) {
                Logger.log(TAG7, "onSuccess: " + response);
                result.setResult(response);
                result.setReady(true);
                result.signal();
            }
        });
        // Reads before waiting, so a reply that came during invokeService is used at once; a null
        // after await gives false.
        DeviceResponse response = result.getResult();
        if (response == null) {
            result.await();
            response = result.getResult();
        }
        boolean ret = false;
        if (null != response)
            ret = response.getCode() == 200;
        return ret;
    }

    /**
     * Builds the same CruisePath array as setCruisePath and adds GuardPosition to the same
     * request, so both are sent in one setProperties call.
     */
    public void setCruisePathWithGuard(List<CruisePointInfo> cruisePoints, JsonElement guardPosition, final DeviceCallback callback) {
        JsonArray array = new JsonArray();
        Gson gson = new Gson();
        if (cruisePoints != null && !cruisePoints.isEmpty()) {
            for (int i = 0; i < cruisePoints.size(); i++) {
                CruisePointInfo item = cruisePoints.get(i);
                CruisePoint point = new CruisePoint(i, item.getX(), item.getY());
                JsonElement elem = gson.toJsonTree(point);
                array.add(elem);
            }
        }

        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putElement("CruisePath", array);
        actionBuilder.putElement("GuardPosition", guardPosition);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 开始猫眼的视频对讲
     *
     * @param userId 用户的ID
     */
    public void startVideoCall(final String userId) {
        // Fire-and-forget: async call type, and the empty callback drops the reply.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setServiceName("StartVideoCall");
        serviceRequest.setDeviceId(deviceId);
        serviceRequest.putString("UserID", userId);
        serviceRequest.setCallType("async");
        this.invokeService(serviceRequest.build(), new DeviceCallback() {

            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@androidx.annotation.NonNull DeviceResponse response) {
            }
        });
    }

    /**
     * 设置巡航plan
     *
     * @param startTime 开始时间
     * @param duration  时长
     * @param max       重复次数
     * @param callback  回调方法
     */
    public void setCruisePlan(final int startTime, final int duration, final int max, final DeviceCallback callback) {
        // Expands one start time and duration into max entries for days 0 to max-1 under
        // CruisePlan; a max of 0 or less sends an empty array.
        JsonArray array = new JsonArray();
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
                .setExclusionStrategies(new GsonExclusionStrategy())
                .create();
        DayOfWeekTimeInfo cruisePlanInfo = new DayOfWeekTimeInfo(startTime, duration, 0);
        for (int i = 0; i < max; ++i) {
            cruisePlanInfo.setDayOfWeek(i);
            // Each pass makes a new tree from the reused instance, so earlier elements keep their
            // day.
            array.add(gson.toJsonTree(cruisePlanInfo, DayOfWeekTimeInfo.class));
        }

        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putElement("CruisePlan", array);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * 设置猫眼语音对讲的停止
     *
     * @param callback 回调方法
     */
    public void stopIpcVoiceCall(final DeviceCallback callback) {
        // Service call with only the device id; the caller's callback gets the raw reply.
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setDeviceId(deviceId);
        serviceRequest.setServiceName("StopIpcVoiceCall");
        invokeService(serviceRequest.build(), callback);
    }

    /**
     * 设置巡航plan
     *
     * @param list     巡航plan信息
     * @param callback 回调方法
     */
    public void setCruisePlanList(List<DayOfWeekTimeInfo> list, final DeviceCallback callback) {
        // Writes the same CruisePlan key as setCruisePlan, but takes the entries from the list as
        // they are.
        JsonArray array = new JsonArray();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
                .setExclusionStrategies(new GsonExclusionStrategy())
                .create();

        for (DayOfWeekTimeInfo each : list) {
            array.add(gson.toJsonTree(each, DayOfWeekTimeInfo.class));
        }

        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putElement("CruisePlan", array);
        setProperties(actionBuilder.build(), callback);
    }

    /**
     * Sends StopPTZAction and blocks the calling thread until the reply arrives; true only for
     * code 200. isRecording and isRunning return this same result.
     */
    public boolean stopPtzAction() {
        final BlockingResult<DeviceResponse> result = new BlockingResult<>();
        RequestBuilder2 serviceRequest = new RequestBuilder2();
        serviceRequest.setServiceName("StopPTZAction");
        serviceRequest.setDeviceId(deviceId);
        invokeService(serviceRequest.build(), new DeviceCallback() {

            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@androidx.annotation.NonNull DeviceResponse response) {
                Logger.log(TAG7, "onSuccess: " + response);
                result.setResult(response);
                result.setReady(true);
                result.signal();
            }
        });
        // Reads before waiting, so a reply stored during invokeService needs no await; a null
        // after await gives false.
        DeviceResponse response = result.getResult();
        if (response == null) {
            result.await();
            response = result.getResult();
        }
        boolean ret = false;
        if (null != response)
            ret = response.getCode() == 200;
        return ret;
    }

    /**
     * Callback contract with two outcomes: onSuccess takes an int code, and onFailed takes no
     * arguments.
     */
    public interface SettingsCallback {

        void onSuccess(int code);

        void onFailed();
    }

    /**
     * Adds no members, so any implementation is used exactly like a SettingsCallback.
     */
    public interface ExtendedSettingsCallback extends SettingsCallback {

    }
}
