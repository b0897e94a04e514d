/*
 * Maps camera setting and query calls onto two device command forms: JSON setting requests built
 * by ProtocolUtils.buildSettingRequest from a command name and the channel from getChannel, sent
 * through invokeXptCommand or invokeXptService, and text command lines such as "timecfg -act list"
 * sent through invokeJcpCommand or invokeJcpService. Setters build one request and hand the
 * caller's callback on, sometimes through a thin forwarding adapter. Queries wrap the caller in an
 * adapter that copies status fields from the device reply into a new Response2, converts the reply
 * bean or parsed text params into the app's config type, and delivers it with notifyResult.
 * Several boolean PTZ methods block in sendCommandSucceeded until the device answers.
 */
package com.zennetra.picamera.iotdevice.xpt20;

import com.zennetra.picamera.model.SyncResponse;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.annotation.DefaultProperty;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.api.RecordListResult;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.response.AudioConfig;
import com.zennetra.picamera.bean.response.ChannelOsdResponse;
import com.zennetra.picamera.bean.response.ImageSettings;
import com.zennetra.picamera.bean.response.NetworkConfig;
import com.zennetra.picamera.bean.response.NightLightConfig;
import com.zennetra.picamera.bean.response.QualityLevels;
import com.zennetra.picamera.bean.response.ScheduleResponse;
import com.zennetra.picamera.bean.response.VideoConfig;
import com.zennetra.picamera.bean.response.VideoSpecs;
import com.zennetra.picamera.bean.response.detect.CarDetectResponse;
import com.zennetra.picamera.bean.response.detect.HumanDetectResponse;
import com.zennetra.picamera.bean.response.detect.MotionDetectResponse;
import com.zennetra.picamera.bean.response.detect.VgLineDetectConfig;
import com.zennetra.picamera.bean.response.detect.VgRectDetectConfig;
import com.zennetra.picamera.codec.ChangeUtils;
import com.zennetra.picamera.codec.jcp.JcpParser;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingRequest;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.alarm.AlarmChannels;
import com.zennetra.picamera.alarm.AlarmConfig;
import com.zennetra.picamera.alarm.AlarmSchedule;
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
import com.zennetra.picamera.iotdevice.BlockingResult;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.nvr.model.DeviceProtocol;
import com.zennetra.picamera.utils.ProtocolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Xpt2.0 协议
 */
@DefaultProperty(asset = "predict_property/common_skyworth.json")
@Deprecated
public class CommonDeviceXpt20 extends CommonDevice {
    /**
     * Log tag shared by the warning logs in the raw-text query adapters and the debug logs in
     * buildVideoEncoderJson and queryListAsync.
     */
    private static final String TAG = "CommonDevice_XPT20";

    /**
     * Serializer that buildRequestJson uses; complex map key serialization matters only for maps
     * with non-string keys, so the String-keyed map built there still comes out as a plain JSON
     * object.
     */
    protected Gson gson = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .create();

    public CommonDeviceXpt20(String productKey, String deviceName, String deviceSecret) {
        // The three device identifiers are passed to CommonDevice unchanged; this class adds no
        // state of its own beyond the serializer.
        super(productKey, deviceName, deviceSecret);
    }

    /**
     * 发送阻塞命令
     *
     * @param data 数据命令
     * @return true 成功  false 失败
     */
    private boolean sendCommandSucceeded(String data) {
        // Turns the asynchronous invokeXptCommand into a blocking call: the callback stores the
        // reply in a BlockingResult, marks it finished and signals waiters, while this thread
        // reads the result and waits only if nothing has been stored yet.
        BlockingResult<Response2<SettingResponse>> result = new BlockingResult<>();
        invokeXptCommand(data, new SettingCallback() {
            @Override
            public boolean runOnMainThread() {
                // Returning false means the reply is not requested on the main thread, which
                // matters because the calling thread blocks below until this callback signals.
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                // The reply is stored before the finished flag and the signal, so a waiter woken
                // by signalAll reads a result that is already set.
                result.setResult(response);
                result.setFinished(true);
                result.signalAll();
            }
        });
        Response2<SettingResponse> deviceResponse = result.getResult();
        // wait for the callback if the response has not arrived yet
        if (deviceResponse == null) {
            // Reached only when the callback did not fire during invokeXptCommand itself; after
            // waking, the result is read a second time.
            result.await();
            deviceResponse = result.getResult();
        }
        // Only a non-null reply with code 200 counts as success; code 500, any other code, or a
        // still-null result after waiting all give false.
        if (deviceResponse != null && deviceResponse.getCode() == 200) {
            return true;
        }
        return false;
    }

    /**
     * Channel number placed in every JSON setting request, taken from the cached DeviceProtocol's
     * channel length. Falls back to 0 when no cache exists or the length is negative; for example
     * a cached length of -1 gives 0 and a length of 2 gives 2.
     */
    private int getChannel() {
        DeviceProtocol pf = getRecordCache();
        if (pf != null) {
            int len = pf.getChannelLength();
            if (len >= 0) {
                return len;
            }
        }
        return 0;
    }

    /**
     * Builds one element of the SET_VIDEO array from a StreamConfig. Codec is named through
     * ChangeUtils, resolution and rate-control mode are looked up in ProtocolUtils tables, and
     * fps, bitrate and gop are copied as numbers.
     */
    private JsonObject buildVideoEncoderJson(StreamConfig config) {
        JsonObject subJson = new JsonObject();
        // Only stream id 0 is labelled main; every other id, for example 1 or 2, becomes second,
        // so the label follows the config's own id rather than its position in the array.
        subJson.addProperty("name", config.getStreamId() == 0 ? "main" : "second");
        subJson.addProperty("encode", ChangeUtils.encoderName(config.getCodec()));
        subJson.addProperty("resolution", ProtocolUtils.getValueOrEmpty(ProtocolUtils.getResolutionMap(), config.getVencSize()));
        subJson.addProperty("fps", config.getFps());
        subJson.addProperty("ratecontrol", ProtocolUtils.getValueOrEmpty(ProtocolUtils.getBitrateModes(), config.getFixBps()));
        subJson.addProperty("bitrate", config.getBps());
        subJson.addProperty("gop", config.getGop());
        Logger.debug(TAG, "getVideoEncoder, mainJson : " + subJson.toString());
        return subJson;
    }

    /**
     * Shared parser used by queryIrConfig: fills an IrScheduleConfig from the reply's key/value
     * params and returns null when JcpParser reports the fill failed, which the caller turns into
     * dataValid false.
     */
    private IrScheduleConfig parseIrConfig(final SettingResponse result) {
        Map<String, String> items = result.getParams();
        IrScheduleConfig config = new IrScheduleConfig();
        boolean success = JcpParser.fillObject(config, IrScheduleConfig.class, items);
        return success ? config : null;
    }

    @Override
    public void setNameCommand(String strategy, SettingCallback callback) {
        // Writes the timestrategy field of the VGLINEDETECT setting; the request is the same one
        // setLineDetectTimeStrategy builds.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VGLINEDETECT");
        data.addProperty("timestrategy", strategy);
        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 设置设备认证开关
     *
     * @param enabled  设置设备认证开关
     * @param callback 回调函数
     */
    @Override
    public void setAuthModeAsync(boolean enabled, final ResponseCallback<SettingResponse> callback) {
        // true becomes mode 1 and false mode 0 in the text command line.
        String command = String.format("authmode -act set -mode %s",
                enabled ? 1 : 0);
        // Adapter bridging the SettingCallback that invokeJcpCommand expects to the caller's
        // ResponseCallback; it forwards both the thread preference and the reply unchanged, so the
        // caller sees the raw SettingResponse.
        invokeJcpCommand(command, new SettingCallback() {
            @Override
            public boolean runOnMainThread() {
                return callback.runOnMainThread();
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                callback.onResponse(response);
            }
        });
    }

    @Override
    public void setLightGrade(int brightness, SettingCallback callback) {
        // Writes brightness into the FILLLIGHT setting as given; no range check is made here, so
        // the device decides what values it accepts.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_FILLLIGHT");
        data.addProperty("brightness", brightness);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void setHumanDetectLevel(int level, SettingCallback callback) {
        // Writes the detection level into the HUMANDETECT setting; the value passes through as
        // given.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_HUMANDETECT");
        data.addProperty("level", level);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void setHumanDetectSound(int alarmEnable, SettingCallback callback) {
        // Writes alarm_enable into the HUMANDETECT setting; queryHumanDetectSound reads the same
        // field back.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_HUMANDETECT");
        data.addProperty("alarm_enable", alarmEnable);
        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 设置用户名密码
     *
     * @param password 密码
     * @param callback 回调函数
     */
    @Override
    public void setAdminPasswordAsync(String password, final ResponseCallback<SettingResponse> callback) {
        // The password is formatted into the command line unchanged, and the user is fixed to
        // admin with group 0, so only the admin password can be set through this method.
        String command = String.format("userpasswd -act set -user admin -password %s -group 0", password);
        // Same forwarding adapter as setAuthModeAsync: thread preference and reply go to the
        // caller untouched.
        invokeJcpCommand(command, new SettingCallback() {
            @Override
            public boolean runOnMainThread() {
                return callback.runOnMainThread();
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                callback.onResponse(response);
            }
        });
    }


    /**
     * 获取预设位置信息列表
     *
     * @param callback 回调函数
     */
    @Override
    public void queryListAsync(final ResponseCallback<List<RoiPointConfig>> callback) {
        // Requests the preset list as raw text through invokeJcpService and parses it in the
        // adapter, so transport failure and parse failure are reported as separate outcomes below.
        invokeJcpService("presetcfg -act list", new ResponseCallback<String>() {
            private List<RoiPointConfig> parsePresets(SettingResponse result) {
                // Presets arrive as one content string with '#' between entries; each piece is
                // parsed on its own.
                String[] entries = result.getContent().split("#");
                List<RoiPointConfig> presets = new ArrayList<>();
                if (entries != null) {
                    for (String subStr : entries) {
                        // Each piece is wrapped in its own SettingResponse so getParams reads only
                        // that entry's keys and one preset cannot overwrite another's fields.
                        SettingResponse subResult = new SettingResponse(subStr);
                        subResult.setContent(subStr);
                        RoiPointConfig presetItem = JcpParser.parseObject(RoiPointConfig.class, subResult.getParams());
                        // keep only entries whose enable flag is 1
                        if (presetItem != null && presetItem.getEnable() == 1) {

                            // Ids are shifted up by one before being returned, so a device id 0
                            // becomes 1 and id 4 becomes 5; entries whose enable flag is not 1
                            // never reach this step.
                            presetItem.setPointId(1 + presetItem.getPointId());
                            presets.add(presetItem);
                        }
                    }
                }
                // Sorted ascending by the shifted id, so the order of entries in the device reply
                // does not matter. Example: enabled entries with device ids 3 and 0 come back as
                // ids 1 then 4.
                Collections.sort(presets, new Comparator<RoiPointConfig>() {
                    @Override
                    public int compare(RoiPointConfig o1, RoiPointConfig o2) {
                        if (o1.getPointId() > o2.getPointId()) {
                            return 1;
                        } else if (o1.getPointId() < o2.getPointId()) {
                            return -1;
                        }
                        return 0;
                    }
                });
                return presets;
            }

            @Override
            public Class<?> getDataType() {
                // Declares String as the reply type, matching the raw text that
                // JcpParser.parseResult decodes below.
                return String.class;
            }

            @Override
            public boolean runOnMainThread() {
                // The adapter does its parsing without asking for the main thread; the caller is
                // reached only through notifyResult.
                return false;
            }

            @Override
            public void onResponse(Response2<String> response) {
                Response2<List<RoiPointConfig>> result = new Response2<>();
                // A failed transport yields code -1 with the transport's message, ids copied and
                // no data; the warning is logged after the caller has been notified.
                if (!response.isSuccess()) {
                    result.setCode(-1);
                    result.setSuccess(false);
                    result.setDataValid(false);
                    result.setSourceId(response.getSourceId());
                    result.setRequestId(response.getRequestId());
                    result.setMessage(response.getMessage());
                    notifyResult(callback, result);
                    Log.w(TAG, "getPreSetInfo request failed failed.");
                    return;
                }
                Logger.debug(TAG, "response.getData():" + response.getData());
                // Decodes the raw text into a SettingResponse; a reply that does not decode as
                // success is also reported as code -1, this time carrying the parser's message.
                SettingResponse jcpResultData = JcpParser.parseResult(response.getData());
                if (!jcpResultData.isSuccess()) {
                    Log.w(TAG, "getPresetInfo parse JCPResult failed.");
                    result.setCode(-1);
                    result.setSuccess(false);
                    result.setDataValid(false);
                    result.setSourceId(response.getSourceId());
                    result.setRequestId(response.getRequestId());
                    result.setMessage(jcpResultData.getMessage());
                    notifyResult(callback, result);
                    return;
                }
                // Success reports code 200 and message success even when no enabled presets were
                // found and the list is empty.
                List<RoiPointConfig> presets = parsePresets(jcpResultData);
                result.setCode(200);
                result.setData(presets);
                result.setSuccess(true);
                result.setDataValid(true);
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                result.setMessage("success");
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void setHumanDetectOutdoor(int indoor, SettingCallback callback) {
        // The parameter is named indoor and is written to the indoor field of HUMANDETECT as
        // given.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_HUMANDETECT");
        data.addProperty("indoor", indoor);
        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 设置右移
     *
     * @return 是否设置成功
     */
    @Override
    public boolean isReady() {
        // Sends a PTZ move right at middle speed and blocks in sendCommandSucceeded; the boolean
        // reports only whether the device answered 200, not any device state.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_PTZ");
        data.addProperty("speed", "middle");
        data.addProperty("cmd", "right");
        return sendCommandSucceeded(data.toString());
    }

    @Override
    public void setLightShineMode(int mode, SettingCallback callback) {
        // Writes filllightmode into the FILLLIGHT setting; other fill-light fields are set by
        // their own methods.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_FILLLIGHT");
        data.addProperty("filllightmode", mode);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void setLineDetectIndoor(int indoor, SettingCallback callback) {
        // Writes indoor into the VGLINEDETECT setting, the line-detection counterpart of
        // setRectDetectIndoor.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VGLINEDETECT");
        data.addProperty("indoor", indoor);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void setRegionCommand(Point p1, Point p2, Point p3, Point p4, SettingCallback callback) {
        // Writes four corners of the VGRECTDETECT region as x0/y0 through x3/y3 in argument order,
        // p1 first; a null point throws when its x is read, before anything is sent.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VGRECTDETECT");
        data.addProperty("x0", p1.x);
        data.addProperty("y0", p1.y);
        data.addProperty("x1", p2.x);
        data.addProperty("y1", p2.y);
        data.addProperty("x2", p3.x);
        data.addProperty("y2", p3.y);
        data.addProperty("x3", p4.x);
        data.addProperty("y3", p4.y);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void setTimezone(int timezone, SettingCallback callback) {
        // %s formats the int timezone as decimal text, so 8 becomes "-timezone 8".
        invokeJcpCommand(String.format("timecfg -act set -timezone %s", timezone), callback);
    }

    @Override
    public void setObjectDetectDesc(final String area, SettingCallback callback) {
        // Writes the area description mbdesc into the OBJECTDETECT setting, the same field name
        // the motion and human setters use.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_OBJECTDETECT");
        data.addProperty("mbdesc", area);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void queryOsdConfig(final ResponseCallback<OsdConfig> callback) {
        // Reads the OSD setting as a ChannelOsdResponse and converts its osd block into OsdConfig;
        // querySubDeviceInfo reads the same setting for other fields.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_OSD"), new ResponseCallback<ChannelOsdResponse>() {
            @Override
            public Class<?> getDataType() {
                return ChannelOsdResponse.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<ChannelOsdResponse> response) {
                Response2<OsdConfig> result = new Response2<>();
                // Status fields are copied one by one so the caller sees the device's code,
                // message and ids even when no OsdConfig is built.
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                // Data is set only when the code is 200, a body exists and the body itself reports
                // success; in every other case data stays unset.
                if (response.getCode() == 200 && response.getData() != null && response.getData().isSuccess()) {
                    result.setData(new OsdConfig(response.getData().getOsd()));
                }
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void setTimezoneAndTime(int timezone, long time, SettingCallback callback) {
        // Sets timezone and time in one text command; time is a long formatted as decimal text.
        invokeJcpCommand(String.format("timecfg -act set -timezone %s -time %s", timezone, time), callback);
    }

    @Override
    public void queryVersionInfo(final ResponseCallback<DeviceInfo2> callback) {
        // Text query whose reply already arrives as a SettingResponse, so unlike queryListAsync it
        // copies status with copyFrom and only parses the body.
        invokeJcpCommand("version -act list", new SettingCallback() {
            private DeviceInfo2 parseVersion(SettingResponse result) {
                Map<String, String> items = result.getParams();
                DeviceInfo2 deviceInfo = new DeviceInfo2();
                boolean success = JcpParser.fillObject(deviceInfo, DeviceInfo2.class, items);
                return success ? deviceInfo : null;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Response2<DeviceInfo2> result = new Response2<>();
                // copyFrom carries over the transport status; the branch below only adds data and
                // overrides dataValid.
                result.copyFrom(response);
                SettingResponse jcpResultData = response.getData();
                if (jcpResultData != null && jcpResultData.isSuccess()) {
                    DeviceInfo2 deviceInfo = parseVersion(jcpResultData);
                    result.setData(deviceInfo);
                    // dataValid becomes false when the fill fails; when the body is missing or
                    // unsuccessful, data and dataValid stay as copied from the reply.
                    result.setDataValid(deviceInfo != null);
                }
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void queryLineDetectSoundConfig(final ResponseCallback<SoundSwitchConfig> callback) {
        // Reads the VGRECTDETECT setting, not VGLINEDETECT, and keeps only its alarm enable value
        // in a SoundSwitchConfig.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_VGRECTDETECT"), new ResponseCallback<MotionDetectResponse>() {
            @Override
            public Class<?> getDataType() {
                return MotionDetectResponse.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<MotionDetectResponse> response) {
                Response2<SoundSwitchConfig> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                // Only the code is checked before the body is read, so a 200 reply must carry data
                // for this to succeed.
                if (response.getCode() == 200) {
                    SoundSwitchConfig s = new SoundSwitchConfig();
                    s.setSoundEnable(response.getData().getAlarmEnable());
                    result.setData(s);
                }
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void queryLineDetectSoundSwitch(final ResponseCallback<SoundDetectSwitch> callback) {
        // Sends the same ca2vglinecfg list command as queryLineDetectSoundState; the two differ
        // only in which class the params are filled into.
        invokeJcpCommand("ca2vglinecfg -act list", new SettingCallback() {
            private SoundDetectSwitch parseSoundDetect(SettingResponse result) {
                Map<String, String> items = result.getParams();
                SoundDetectSwitch soundDetectScheduleInfo = new SoundDetectSwitch();
                boolean success = JcpParser.fillObject(soundDetectScheduleInfo, SoundDetectSwitch.class, items);
                return success ? soundDetectScheduleInfo : null;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Response2<SoundDetectSwitch> result = new Response2<>();
                result.copyFrom(response);
                SettingResponse jcpResultData = response.getData();
                if (jcpResultData != null && jcpResultData.isSuccess()) {
                    SoundDetectSwitch soundDetect = parseSoundDetect(jcpResultData);
                    result.setData(soundDetect);
                    result.setDataValid(soundDetect != null);
                }
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void queryLineDetectRegion(final ResponseCallback<DetectRegionConfig> callback) {
        // Reads VGLINEDETECT and wraps the whole reply body in a DetectRegionConfig when the code
        // is 200; setLineDetectRegion writes these coordinates back.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_VGLINEDETECT"), new ResponseCallback<VgLineDetectConfig>() {
            @Override
            public Class<?> getDataType() {
                return VgLineDetectConfig.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<VgLineDetectConfig> response) {
                Response2<DetectRegionConfig> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200) {
                    result.setData(new DetectRegionConfig(response.getData()));
                }
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void queryStorageInfo(final ResponseCallback<StorageInfo> callback) {
        // Like queryListAsync, fetches raw text and parses it here; there are three failure paths,
        // each reported as code -1: transport failure, parse failure, and params that fill no
        // StorageInfo.
        invokeJcpService("devrecordcfg -act list", new ResponseCallback<String>() {
            private StorageInfo parseSdcardInfo(final SettingResponse result) {
                Map<String, String> items = result.getParams();
                StorageInfo sdcardInfo = new StorageInfo();
                boolean success = JcpParser.fillObject(sdcardInfo, StorageInfo.class, items);
                return success ? sdcardInfo : null;
            }

            @Override
            public Class<?> getDataType() {
                return String.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<String> response) {
                Response2<StorageInfo> result = new Response2<>();
                // First failure path: the transport's own message is passed on, and the warning is
                // logged after notifying.
                if (!response.isSuccess()) {
                    result.setCode(-1);
                    result.setSuccess(false);
                    result.setDataValid(false);
                    result.setSourceId(response.getSourceId());
                    result.setRequestId(response.getRequestId());
                    result.setMessage(response.getMessage());

                    notifyResult(callback, result);
                    Log.w(TAG, "jcpRequestSdcardInfo request failed failed.");
                    return;
                }
                // Second failure path starts here: text that does not decode as success ends with
                // the parser's message.
                SettingResponse jcpResultData = JcpParser.parseResult(response.getData());
                if (!jcpResultData.isSuccess()) {
                    Log.w(TAG, "jcpRequestSdcardInfo parse JCPResult failed.");
                    result.setCode(-1);
                    result.setSuccess(false);
                    result.setDataValid(false);
                    result.setSourceId(response.getSourceId());
                    result.setRequestId(response.getRequestId());
                    result.setMessage(jcpResultData.getMessage());
                    notifyResult(callback, result);
                    return;
                }
                StorageInfo sdcardInfoList = parseSdcardInfo(jcpResultData);
                // Third failure path: the reply decoded but fillObject rejected the params,
                // reported with a fixed message since no device message explains it.
                if (sdcardInfoList == null) {
                    Log.w(TAG, "jcpRequestSdcardInfo parse JCPSdcardInfo failed");
                    result.setCode(-1);
                    result.setSuccess(false);
                    result.setDataValid(false);
                    result.setSourceId(response.getSourceId());
                    result.setRequestId(response.getRequestId());
                    result.setMessage("parse JCPSdcardInfo failed");
                    notifyResult(callback, result);
                    return;
                }
                // Only reached with a non-null StorageInfo, so success always carries data with
                // dataValid true.
                result.setCode(200);
                result.setData(sdcardInfoList);
                result.setSuccess(true);
                result.setDataValid(true);
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                result.setMessage("success");
                notifyResult(callback, result);
            }
        });
    }

    /**
     * 获取PVR录像列表，第三个参数固定以 99 传给父类
     *
     * @param startTs    开始时间
     * @param endTs      结束时间
     * @param routineNum 不使用
     * @return 返回结果
     */
    @Override
    public SyncResponse<RecordListResult> queryPvrRecordListSync(long startTs, long endTs, int routineNum) {
        // The routineNum argument is ignored and 99 is passed to the parent in its place; a call
        // with 5 still asks the parent for 99.
        return super.queryPvrRecordListSync(startTs, endTs, 99);
    }

    /**
     * 设置移动侦测区域
     *
     * @param area   区域描述
     * @param callback 回调
     */
    @Override
    public void setMotionDetectDesc(final String area, SettingCallback callback) {
        // Writes mbdesc into MOTIONDETECT; updateMotionDetectDesc sends the identical request.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_MOTIONDETECT");
        data.addProperty("mbdesc", area);
        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 设置云台转到到预设位置
     *
     * @param presetId  预置点 id
     * @param callback 结果回调
     */
    @Override
    public void setPanSpeed(int presetId, SettingCallback callback) {
        // Moves to a stored preset: cmd move plus a nested position object holding the preset id,
        // with middle speed set both at top level and inside position. Example: presetId 3 gives
        // position {"id":3,"speed":"middle"}.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_PTZ");
        data.addProperty("cmd", "move");
        data.addProperty("speed", "middle");
        JsonObject position = new JsonObject();
        position.addProperty("id", presetId);
        position.addProperty("speed", "middle");
        data.add("position", position);
        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 设置左移
     *
     * @return 是否设置成功
     */
    @Override
    public boolean isEnabled() {
        // Sends a PTZ move left at middle speed and blocks for the device's answer; true only on
        // code 200.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_PTZ");
        data.addProperty("speed", "middle");
        data.addProperty("cmd", "left");
        return sendCommandSucceeded(data.toString());
    }

    @Override
    public void queryDetectEnableConfig(final ResponseCallback<DetectEnableConfig> callback) {
        // Reads HUMANDETECT but parses the body as QualityLevels before wrapping it in
        // DetectEnableConfig.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_HUMANDETECT"), new ResponseCallback<QualityLevels>() {
            @Override
            public Class<?> getDataType() {
                return QualityLevels.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<QualityLevels> response) {
                Response2<DetectEnableConfig> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200) {
                    result.setData(new DetectEnableConfig(response.getData()));
                }
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void setAudioOutputEnable(int volume, SettingCallback callback) {
        // audioout is sent as a string, so volume 1 becomes "1"; queryAudioOutput compares the
        // field against the string "1".
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VOLUME");
        data.addProperty("audioout", "" + volume);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void setMotionDetectConfig(@NonNull final SettingRequest settingRequest, SettingCallback callback) {
        // The SettingRequest params are merged into the MOTIONDETECT request by putMapProperties,
        // letting one call set several fields at once.
        JsonObject request = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_MOTIONDETECT");
        ProtocolUtils.putMapProperties(request, settingRequest.getParams());
        invokeXptCommand(request.toString(), callback);
    }

    @Override
    public void queryAudioInput(final ResponseCallback<XptSwitch> callback) {
        // Reads the VOLUME setting and reduces audioin to an on/off switch.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_VOLUME"), new ResponseCallback<AudioConfig>() {
            @Override
            public Class<?> getDataType() {
                return AudioConfig.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<AudioConfig> response) {
                Response2<XptSwitch> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200) {
                    XptSwitch s = new XptSwitch();
                    // Only the exact string "1" enables; "0", any other text or a null field gives
                    // 0, since TextUtils.equals treats null as unequal to "1".
                    s.setEnable(TextUtils.equals(response.getData().getAudioIn(), "1") ? 1 : 0);
                    result.setData(s);
                }
                notifyResult(callback, result);
            }
        });
    }

    /**
     * 设置聚焦 focus+
     *
     * @return 是否设置成功
     */
    @Override
    public boolean isActive() {
        // Sends PTZ focus+ at middle speed and blocks for the device's answer; isPaired sends the
        // focus- counterpart.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_PTZ");
        data.addProperty("cmd", "focus+");
        data.addProperty("speed", "middle");
        return sendCommandSucceeded(data.toString());
    }

    @Override
    public void setRectDetectDirection(int direction, SettingCallback callback) {
        // Writes dir into the VGRECTDETECT setting as given.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VGRECTDETECT");
        data.addProperty("dir", direction);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void queryRectDetectSound(final ResponseCallback<SoundAlarmSwitch> callback) {
        // Reads VGRECTDETECT and keeps only its alarm enable value, as queryLineDetectSoundConfig
        // does with a different result type.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_VGRECTDETECT"), new ResponseCallback<MotionDetectResponse>() {
            @Override
            public Class<?> getDataType() {
                return MotionDetectResponse.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<MotionDetectResponse> response) {
                Response2<SoundAlarmSwitch> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                // As in the other single-field queries, a 200 reply must carry a body, since it is
                // read without a null check.
                if (response.getCode() == 200) {
                    SoundAlarmSwitch s = new SoundAlarmSwitch();
                    s.setSoundEnabled(response.getData().getAlarmEnable());
                    result.setData(s);
                }
                notifyResult(callback, result);
            }
        });
    }

    /**
     * 设置人形侦测的时间策略
     *
     * @param strategy   时间策略
     * @param callback 回调
     */
    @Override
    public void setHumanDetectTimeStrategy(final String strategy, SettingCallback callback) {
        // Writes timestrategy into HUMANDETECT; the motion, object, line and rect setters write
        // the same field into their own settings.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_HUMANDETECT");
        data.addProperty("timestrategy", strategy);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void queryRebootPlan(final ResponseCallback<ScheduleConfig> callback) {
        // Reboot plan reply converted into ScheduleConfig, guarded like queryOsdConfig on code,
        // body and body success.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_REBOOTPLAN"), new ResponseCallback<ScheduleResponse>() {
            @Override
            public Class<?> getDataType() {
                return ScheduleResponse.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<ScheduleResponse> response) {
                Response2<ScheduleConfig> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200 && response.getData() != null && response.getData().isSuccess()) {
                    result.setData(new ScheduleConfig(response.getData()));
                }
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void queryAlarmAudio(final ResponseCallback<AlarmSchedule> callback) {
        // Text query of alarmaudio; status is copied and the params are filled into AlarmSchedule,
        // with dataValid false when the fill fails.
        invokeJcpCommand("alarmaudio -act list", new SettingCallback() {
            private AlarmSchedule parseAlarmSchedule(SettingResponse result) {
                Map<String, String> items = result.getParams();
                AlarmSchedule alarmScheduleInfo = new AlarmSchedule();
                boolean success = JcpParser.fillObject(alarmScheduleInfo, AlarmSchedule.class, items);
                return success ? alarmScheduleInfo : null;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Response2<AlarmSchedule> result = new Response2<>();
                result.copyFrom(response);
                SettingResponse jcpResultData = response.getData();
                if (jcpResultData != null && jcpResultData.isSuccess()) {
                    AlarmSchedule alarmScheduleInfo = parseAlarmSchedule(jcpResultData);
                    result.setData(alarmScheduleInfo);
                    result.setDataValid(alarmScheduleInfo != null);
                }
                notifyResult(callback, result);
            }
        });
    }


    /**
     * 设置向上
     *
     * @return 是否设置成功
     */
    @Override
    public boolean isOnline() {
        // Sends a PTZ move up at middle speed and blocks for the device's answer; isConnected
        // sends down.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_PTZ");
        data.addProperty("speed", "middle");
        data.addProperty("cmd", "up");
        return sendCommandSucceeded(data.toString());
    }

    /**
     * 获取图像配置信息
     *
     * @param callback 回调函数
     */
    @Override
    public void queryImageConfig(final ResponseCallback<ImageConfig> callback) {
        // The GET_IMAGE body is wrapped as ImageConfig; queryVideoConfig and queryNightFaceConfig
        // read the same setting into other types.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_IMAGE"), new ResponseCallback<ImageSettings>() {
            @Override
            public Class<?> getDataType() {
                return ImageSettings.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<ImageSettings> response) {
                Response2<ImageConfig> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200) {
                    result.setData(new ImageConfig(response.getData()));
                }
                notifyResult(callback, result);
            }
        });
    }

    /**
     * 查询 ca2vglinecfg 配置
     *
     * @param callback 回调函数
     */
    @Override
    public void queryLineDetectSoundState(final ResponseCallback<SoundSwitchState> callback) {
        // Same command as queryLineDetectSoundSwitch, filled into SoundSwitchState instead;
        // dataValid follows whether the fill succeeded.
        invokeJcpCommand("ca2vglinecfg -act list", new SettingCallback() {
            private SoundSwitchState parseSoundSwitchState(SettingResponse result) {
                Map<String, String> items = result.getParams();
                SoundSwitchState soundSwitchInfo = new SoundSwitchState();
                boolean success = JcpParser.fillObject(soundSwitchInfo, SoundSwitchState.class, items);
                return success ? soundSwitchInfo : null;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Response2<SoundSwitchState> result = new Response2<>();
                result.copyFrom(response);
                SettingResponse jcpResultData = response.getData();
                if (jcpResultData != null && jcpResultData.isSuccess()) {
                    SoundSwitchState soundSwitchInfo = parseSoundSwitchState(jcpResultData);
                    result.setData(soundSwitchInfo);
                    result.setDataValid(soundSwitchInfo != null);
                }
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void setAudioInputType(int volume, SettingCallback callback) {
        // audioin is sent as a string, so 0 becomes "0"; queryAudioInput reads it back by string
        // comparison.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VOLUME");
        data.addProperty("audioin", "" + volume);
        invokeXptCommand(data.toString(), callback);
    }


    /**
     * 设置越线侦测的参数
     *
     * @param settingRequest 要写入请求的参数
     * @param callback    回调
     */
    @Override
    public void setLineDetectConfig(@NonNull final SettingRequest settingRequest, SettingCallback callback) {
        // Params of the SettingRequest are merged into the VGLINEDETECT request by
        // putMapProperties.
        JsonObject request = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VGLINEDETECT");
        ProtocolUtils.putMapProperties(request, settingRequest.getParams());
        invokeXptCommand(request.toString(), callback);
    }

    /**
     * 设置主副码流编码参数
     */
    @Override
    public void setStreamConfigs(StreamConfig mainStream, StreamConfig subStream, SettingCallback callback) {
        // Both encoders go into one SET_VIDEO request as a two-element array, main first and sub
        // second.
        JsonObject request = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VIDEO");
        JsonArray videoJsonArray = new JsonArray(2);
        // Each entry's name comes from its own stream id, so if subStream also has id 0 both
        // entries are labelled main.
        videoJsonArray.add(buildVideoEncoderJson(mainStream));
        videoJsonArray.add(buildVideoEncoderJson(subStream));
        request.add("video", videoJsonArray);
        invokeXptCommand(request.toString(), callback);
    }

    /**
     * 设置越线侦测的线段坐标
     */
    @Override
    public void setLineDetectRegion(final DetectRegionConfig region, SettingCallback callback) {
        // All eight coordinate fields of the DetectRegionConfig are sent on every call, so a
        // caller changing one value must supply the rest as well.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VGLINEDETECT");
        data.addProperty("x0", region.getX0());
        data.addProperty("y0", region.getY0());
        data.addProperty("x1", region.getX1());
        data.addProperty("y1", region.getY1());
        data.addProperty("dx0", region.getDx0());
        data.addProperty("dy0", region.getDy0());
        data.addProperty("dx1", region.getDx1());
        data.addProperty("dy1", region.getDy1());

        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 设置物体侦测的时间策略
     *
     * @param strategy   时间策略
     * @param callback 回调
     */
    @Override
    public void setObjectDetectTimeStrategy(final String strategy, SettingCallback callback) {
        // Writes timestrategy into the OBJECTDETECT setting.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_OBJECTDETECT");
        data.addProperty("timestrategy", strategy);
        invokeXptCommand(data.toString(), callback);
    }

    public String buildRequestJson(String cmdName, Map<String, Object> params) {
        // Builds a setting request from a map; params are added after the header keys, so a param
        // named cmd_name, ver or service_type replaces that header value. Example: params {ver:
        // "2.0"} yield ver 2.0. HashMap gives no fixed key order in the output.
        Map<String, Object> command = new HashMap<>();
        command.put("service_type", "setting");
        command.put("ver", "1.0");
        command.put("cmd_name", cmdName);
        // A null params map yields a request with only the three header keys.
        if (params != null) {
            command.putAll(params);
        }
        return gson.toJson(command);
    }

    @Override
    public void setRectDetectSound(int alarmEnable, SettingCallback callback) {
        // Writes alarm_enable into VGRECTDETECT; setRectDetectSoundSwitch sends the identical
        // request.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VGRECTDETECT");
        data.addProperty("alarm_enable", alarmEnable);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void setHumanDetectDesc(@NonNull final String area, SettingCallback callback) {
        // Writes mbdesc into HUMANDETECT; the area is marked non-null for callers.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_HUMANDETECT");
        data.addProperty("mbdesc", area);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void startAutoFollow(SettingCallback callback) {
        // Sends the PTZ calibrate command without a speed field, unlike the move commands, and
        // does not block.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_PTZ");
        data.addProperty("cmd", "calibrate");
        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 获取网络信息
     **/
    @Override
    public void queryNetworkConfig(final ResponseCallback<com.zennetra.picamera.alarm.NetworkConfig> callback) {
        // Two NetworkConfig classes meet here: the imported response bean is the reply type, and
        // the alarm package class is built from it, hence the fully qualified name.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_ETHNET"), new ResponseCallback<NetworkConfig>() {
            @Override
            public Class<?> getDataType() {
                return NetworkConfig.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<NetworkConfig> response) {
                // The body is taken before the status check but used only when the code is 200.
                NetworkConfig p = response.getData();
                Response2<com.zennetra.picamera.alarm.NetworkConfig> r = new Response2<>();
                r.setSuccess(response.isSuccess());
                r.setCode(response.getCode());
                r.setDataValid(response.isDataValid());
                r.setMessage(response.getMessage());
                r.setErrorDetail(response.getErrorDetail());
                r.setSourceId(response.getSourceId());
                r.setRequestId(response.getRequestId());

                if (response.getCode() == 200) {
                    r.setData(new com.zennetra.picamera.alarm.NetworkConfig(p));
                }
                notifyResult(callback, r);
            }
        });
    }


    /**
     * 发送 pelcod20ctrl 命令（-cmd 3）
     *
     * @param payload  data2 参数
     * @param callback 结果回调
     */
    @Override
    public void setTiltSpeed(int payload, SettingCallback callback) {
        // Text command with type 2 and cmd 3; the payload becomes the data2 value, formatted as
        // decimal by %d.
        String command = String.format("pelcod20ctrl -type 2 -cmd 3 -data2 %d", payload);
        invokeJcpCommand(command, callback);
    }

    @Override
    public void setObjectDetectConfig(@NonNull final SettingRequest settingRequest, SettingCallback callback) {
        // Params of the SettingRequest are merged into the OBJECTDETECT request by
        // putMapProperties.
        JsonObject request = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_OBJECTDETECT");
        ProtocolUtils.putMapProperties(request, settingRequest.getParams());
        invokeXptCommand(request.toString(), callback);
    }

    /**
     * 设置向下
     *
     * @return 是否设置成功
     */
    @Override
    public boolean isConnected() {
        // Sends a PTZ move down at middle speed and blocks for the device's answer.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_PTZ");
        data.addProperty("speed", "middle");
        data.addProperty("cmd", "down");
        return sendCommandSucceeded(data.toString());
    }

    /**
     * 设置图像场景模式
     */
    @Override
    public void setNightFaceMode(int scene, SettingCallback callback) {
        // Writes scene into the IMAGE setting; queryNightFaceConfig reads that field back.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_IMAGE");
        data.addProperty("scene", scene);
        invokeXptCommand(data.toString(), callback);
    }

    /***
     * 设置音量参数
     */
    @Override
    public void setAudioConfig(@NonNull final SettingRequest settingRequest, SettingCallback callback) {
        // Uses putConfigParams rather than the putMapProperties used by the other config setters,
        // so params reach the VOLUME request through that helper's rules.
        JsonObject request = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VOLUME");
        ProtocolUtils.putConfigParams(request, settingRequest.getParams());
        invokeXptCommand(request.toString(), callback);
    }

    @Override
    public void setMotionDetectSound(int alarmEnable, SettingCallback callback) {
        // Writes alarm_enable into MOTIONDETECT; queryMotionDetectSound reads it back.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_MOTIONDETECT");
        data.addProperty("alarm_enable", alarmEnable);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public boolean isRecording() {
        // Sends PTZ stop with no speed or action and blocks for the result; isRunning builds the
        // identical request.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_PTZ");
        data.addProperty("cmd", "stop");
        return sendCommandSucceeded(data.toString());
    }

    @Override
    public void setRectDetectTimeStrategy(final String strategy, SettingCallback callback) {
        // Writes timestrategy into VGRECTDETECT.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VGRECTDETECT");
        data.addProperty("timestrategy", strategy);
        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 查询 vgline 配置
     *
     * @param callback 回调函数
     */
    @Override
    public void queryLineDetectSettings(final ResponseCallback<HumanDetectSettings> callback) {
        // Text query of vgline; params are filled into HumanDetectSettings and dataValid follows
        // whether the fill succeeded.
        invokeJcpCommand("vgline -act list", new SettingCallback() {
            private HumanDetectSettings parseSettings(SettingResponse result) {
                Map<String, String> items = result.getParams();
                HumanDetectSettings info = new HumanDetectSettings();
                boolean success = JcpParser.fillObject(info, HumanDetectSettings.class, items);
                return success ? info : null;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Response2<HumanDetectSettings> result = new Response2<>();
                result.copyFrom(response);
                SettingResponse jcpResultData = response.getData();
                if (jcpResultData != null && jcpResultData.isSuccess()) {
                    HumanDetectSettings config = parseSettings(jcpResultData);
                    result.setData(config);
                    result.setDataValid(config != null);
                }
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void queryTrackerConfig(final ResponseCallback<MovingTracker> callback) {
        // Reads HUMANDETECT and keeps only the tracking value in a MovingTracker.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_HUMANDETECT"), new ResponseCallback<HumanDetectResponse>() {
            @Override
            public Class<?> getDataType() {
                return HumanDetectResponse.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<HumanDetectResponse> response) {
                Response2<MovingTracker> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                // Unlike sibling queries this also requires isSuccess, so a 200 reply flagged
                // unsuccessful leaves data unset.
                if (response.getCode() == 200 && response.isSuccess()) {
                    MovingTracker tracker = new MovingTracker();
                    tracker.setEnable(response.getData().getTracking());
                    result.setData(tracker);
                }
                notifyResult(callback, result);
            }
        });
    }


    @Override
    public void setTrackerEnable(int tracking, SettingCallback callback) {
        // Writes tracking into HUMANDETECT; queryTrackerConfig reads it back.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_HUMANDETECT");
        data.addProperty("tracking", tracking);
        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 获取人形侦测配置
     *
     * @param callback 回调函数
     */
    @Override
    public void queryHumanDetectConfig(final ResponseCallback<HumanDetectConfig> callback) {
        // The whole HUMANDETECT body is wrapped as HumanDetectConfig when the code is 200.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_HUMANDETECT"), new ResponseCallback<HumanDetectResponse>() {
            @Override
            public Class<?> getDataType() {
                return HumanDetectResponse.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<HumanDetectResponse> response) {
                Response2<HumanDetectConfig> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200) {
                    result.setData(new HumanDetectConfig(response.getData()));
                }
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void setRectDetectConfigAsync(@NonNull final SettingRequest settingRequest, final ResponseCallback<SettingResponse> callback) {
        // Text route for rect detection config: toCommandArgs supplies the arguments appended
        // after "vgrect -act set", while setRectDetectConfig sends the same kind of params as
        // JSON.
        String command = String.format("vgrect -act set %s", settingRequest.toCommandArgs());
        invokeJcpCommand(command, new SettingCallback() {
            @Override
            public boolean runOnMainThread() {
                return callback.runOnMainThread();
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                callback.onResponse(response);
            }
        });
    }


    @Override
    public void setLineDetectTimeStrategy(final String strategy, SettingCallback callback) {
        // Writes timestrategy into VGLINEDETECT, the same request setNameCommand builds.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VGLINEDETECT");
        data.addProperty("timestrategy", strategy);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void setRectDetectIndoor(int indoor, SettingCallback callback) {
        // Writes indoor into VGRECTDETECT as given.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VGRECTDETECT");
        data.addProperty("indoor", indoor);
        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 设置重启计划信息
     *
     * @param scheduleInfo 重启计划
     * @param callback     回调函数
     */
    @Override
    public void setRebootPlan(final ScheduleConfig scheduleInfo, SettingCallback callback) {
        // Writes enable, time and repeat from the ScheduleConfig; queryRebootPlan reads the same
        // setting back.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_REBOOTPLAN");
        data.addProperty("enable", scheduleInfo.getEnable());
        data.addProperty("time", scheduleInfo.getTime());
        data.addProperty("repeat", scheduleInfo.getRepeat());
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void queryVideoConfig(final ResponseCallback<com.zennetra.picamera.config.sub.VideoConfig> callback) {
        // Reads the IMAGE setting into the config.sub VideoConfig; the fully qualified name
        // separates it from the imported response VideoConfig used by queryStreamConfigs.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_IMAGE"), new ResponseCallback<ImageSettings>() {
            @Override
            public Class<?> getDataType() {
                return ImageSettings.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<ImageSettings> response) {
                Response2<com.zennetra.picamera.config.sub.VideoConfig> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200) {
                    result.setData(new com.zennetra.picamera.config.sub.VideoConfig(response.getData()));
                }
                notifyResult(callback, result);
            }
        });
    }

    /***
     * 设置区域侦测告警开关
     */
    @Override
    public void setRectDetectSoundSwitch(int alarmEnable, SettingCallback callback) {
        // Writes alarm_enable into VGRECTDETECT, identical to setRectDetectSound.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VGRECTDETECT");
        data.addProperty("alarm_enable", alarmEnable);
        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 获取设置的dns服务器地址和IP 地址
     *
     * @param callback 回调函数
     */
    @Override
    public void queryDnsIpConfig(final ResponseCallback<DnsIpConfig> callback) {
        // Reads the ETHNET setting, as queryNetworkConfig does, but keeps only DNS server and IP
        // address.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_ETHNET"), new ResponseCallback<NetworkConfig>() {
            @Override
            public Class<?> getDataType() {
                return NetworkConfig.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<NetworkConfig> response) {
                NetworkConfig p = response.getData();
                Response2<DnsIpConfig> r = new Response2<>();
                r.setSuccess(response.isSuccess());
                r.setCode(response.getCode());
                r.setDataValid(response.isDataValid());
                r.setMessage(response.getMessage());
                r.setErrorDetail(response.getErrorDetail());
                r.setSourceId(response.getSourceId());
                r.setRequestId(response.getRequestId());

                // A 200 reply must carry a body, since its DNS and IP getters are called without a
                // null check.
                if (response.getCode() == 200) {
                    DnsIpConfig config = new DnsIpConfig();
                    config.setDnsServer(p.getDns());
                    config.setEthIp(p.getEthIp());
                    r.setData(config);
                }
                notifyResult(callback, r);
            }
        });
    }

    /**
     * 设置日夜模式
     *
     * @param daynightMode            日夜模式
     * @param dayOfWeekTimeInfo  时间段信息，可为 null
     * @param callback           回调函数
     */
    @Override
    public void setScheduleCommand(int daynightMode, DayOfWeekTimeInfo dayOfWeekTimeInfo, SettingCallback callback) {
        // daynightmode is always sent; begintime and endtime are added only when time info is
        // given, so a null info sends the mode alone.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_FILLLIGHT");
        data.addProperty("daynightmode", daynightMode);
        if (dayOfWeekTimeInfo != null) {
            data.addProperty("begintime", dayOfWeekTimeInfo.getBeginTime());
            data.addProperty("endtime", dayOfWeekTimeInfo.getEndTime());
        }
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void setIndexedStringCommand(int index, String command, SettingCallback callback) {
        // Text command with type 2 and cmd 1; index goes to data2 and the command string is
        // appended after -packet unchanged.
        String cmd = String.format("pelcod20ctrl -type 2 -cmd 1 -data2 %d -packet %s", index, command);
        invokeJcpCommand(cmd, callback);
    }

    /**
     * 获取动检告警开关
     */
    @Override
    public void queryMotionDetectSound(final ResponseCallback<SoundSwitchInfo> callback) {
        // Reads MOTIONDETECT and keeps only its alarm enable value in a SoundSwitchInfo.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_MOTIONDETECT"), new ResponseCallback<MotionDetectResponse>() {
            @Override
            public Class<?> getDataType() {
                return MotionDetectResponse.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<MotionDetectResponse> response) {
                Response2<SoundSwitchInfo> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200) {
                    SoundSwitchInfo s = new SoundSwitchInfo();
                    s.setSoundEnable(response.getData().getAlarmEnable());
                    result.setData(s);
                }
                notifyResult(callback, result);
            }
        });
    }

    /**
     * 获取视频分辨率规格
     */
    @Override
    public void queryVideoEncoderOptions(ResponseCallback<VideoSpecs> callback) {
        // No adapter: the caller's callback goes straight to invokeXptService, so it receives the
        // reply as delivered, without the status copying the other queries do.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_VIDEO_OPTION"), callback);
    }

    /**
     * 设置图像参数：亮度、对比度、饱和度、锐度和翻转
     */
    @Override
    public void setImageConfig(final ImageConfig imageConfig, SettingCallback callback) {
        // Sends brightness, contrast, saturation, sharpness and flip together, so every field must
        // be filled; flip is converted by ProtocolUtils first, as in setImageReverse.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_IMAGE");
        data.addProperty("brightness", imageConfig.getBright());
        data.addProperty("contrast", imageConfig.getContrast());
        data.addProperty("saturation", imageConfig.getSaturation());
        data.addProperty("sharpness", imageConfig.getSharpness());
        data.addProperty("flip", ProtocolUtils.convertJcpFlipToSkyworth(imageConfig.getReverse()));
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void setRectDetectConfig(@NonNull final SettingRequest settingRequest, SettingCallback callback) {
        // Params of the SettingRequest are merged into the VGRECTDETECT request by
        // putMapProperties.
        JsonObject request = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VGRECTDETECT");
        ProtocolUtils.putMapProperties(request, settingRequest.getParams());
        invokeXptCommand(request.toString(), callback);
    }

    @Override
    public boolean isMuted() {
        // Sends PTZ zoom- at middle speed and blocks for the answer; isLocked sends zoom+.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_PTZ");
        data.addProperty("cmd", "zoom-");
        data.addProperty("speed", "middle");
        return sendCommandSucceeded(data.toString());
    }

    @Override
    public boolean isLocked() {
        // Sends PTZ zoom+ at middle speed and blocks for the device's answer.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_PTZ");
        data.addProperty("cmd", "zoom+");
        data.addProperty("speed", "middle");
        return sendCommandSucceeded(data.toString());
    }

    /**
     * 获取视频配置
     */
    @Override
    public void queryStreamConfigs(final ResponseCallback<AlarmChannels> callback) {
        // The VIDEO reply becomes AlarmChannels only when the code is 200 and the body exists and
        // reports success.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_VIDEO"), new ResponseCallback<VideoConfig>() {
            @Override
            public Class<?> getDataType() {
                return VideoConfig.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<VideoConfig> response) {
                Response2<AlarmChannels> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200 && response.getData() != null && response.getData().isSuccess()) {
                    result.setData(new AlarmChannels(response.getData()));
                }
                notifyResult(callback, result);
            }
        });
    }

    /**
     * 设置移动侦测区域
     */
    @Override
    public void updateMotionDetectDesc(final String area, SettingCallback callback) {
        // Same request as setMotionDetectDesc: mbdesc on MOTIONDETECT.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_MOTIONDETECT");
        data.addProperty("mbdesc", area);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void setAlarmAudioType(int alarmEnable, SettingCallback callback) {
        // Writes alarm_enable into the OBJECTDETECT setting.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_OBJECTDETECT");
        data.addProperty("alarm_enable", alarmEnable);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public boolean isPaired() {
        // Sends PTZ focus- at middle speed and blocks for the device's answer.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_PTZ");
        data.addProperty("cmd", "focus-");
        data.addProperty("speed", "middle");
        return sendCommandSucceeded(data.toString());
    }


    @Override
    public void queryNightFaceConfig(final ResponseCallback<NightFaceConfig> callback) {
        // Reads IMAGE and keeps only scene, guarded on code, body and body success.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_IMAGE"), new ResponseCallback<ImageSettings>() {
            @Override
            public Class<?> getDataType() {
                return ImageSettings.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<ImageSettings> response) {
                Response2<NightFaceConfig> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200 && response.getData() != null && response.getData().isSuccess()) {
                    result.setData(new NightFaceConfig(response.getData().getScene()));
                }
                notifyResult(callback, result);
            }
        });
    }

    /**
     * 发送停止命令（action 为 up）
     *
     * @return 是否设置成功
     */
    @Override
    public boolean isSupported() {
        // Stop with action up; the action field is what separates this request from isRecording
        // and isRunning.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_PTZ");
        data.addProperty("cmd", "stop");
        data.addProperty("action", "up");
        return sendCommandSucceeded(data.toString());
    }

    @Override
    public void setHumanDetectConfig(@NonNull final SettingRequest settingRequest, SettingCallback callback) {
        // Params of the SettingRequest are merged into the HUMANDETECT request by
        // putMapProperties.
        JsonObject request = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_HUMANDETECT");
        ProtocolUtils.putMapProperties(request, settingRequest.getParams());
        invokeXptCommand(request.toString(), callback);
    }


    /**
     * 获取设备移动侦测配置
     */
    @Override
    public void queryMotionDetectConfig(final ResponseCallback<MotionDetectConfig> callback) {
        // The whole MOTIONDETECT body is wrapped as MotionDetectConfig when the code is 200.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_MOTIONDETECT"), new ResponseCallback<MotionDetectResponse>() {
            @Override
            public Class<?> getDataType() {
                return MotionDetectResponse.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<MotionDetectResponse> response) {
                Response2<MotionDetectConfig> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200) {
                    result.setData(new MotionDetectConfig(response.getData()));
                }
                notifyResult(callback, result);
            }
        });
    }

    /**
     * 设置osd相关信息
     */
    @Override
    public void setOsdConfig(OsdConfig osdConfig, SettingCallback callback) {
        // Fields go in a nested osd object, each turned into a string by concatenation: nameEnable
        // 1 becomes "1" and a null name becomes the text "null".
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_OSD");
        JsonObject sub = new JsonObject();
        sub.addProperty("nameshow", "" + osdConfig.getNameEnable());
        sub.addProperty("name", "" + osdConfig.getName());
        sub.addProperty("timeshow", "" + osdConfig.getTimeEnable());
        sub.addProperty("bitsshow", "" + osdConfig.getBpsEnable());
        data.add("osd", sub);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void setAutoLightEnable(int brightnessMode, SettingCallback callback) {
        // brightnessMode passes through ProtocolUtils.toggleBinaryFlag, so brightnessmode in the
        // request is that helper's output rather than the argument itself.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_FILLLIGHT");
        data.addProperty("brightnessmode", ProtocolUtils.toggleBinaryFlag(brightnessMode));
        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 获取子设备的相关信息
     */
    @Override
    public void querySubDeviceInfo(final ResponseCallback<SubDeviceInfo> callback) {
        // Reads the OSD setting to learn the channel name and whether the sub device exists;
        // unlike the other queries, data is set on every outcome.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_OSD"), new ResponseCallback<ChannelOsdResponse>() {
            @Override
            public Class<?> getDataType() {
                return ChannelOsdResponse.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<ChannelOsdResponse> response) {
                Response2<SubDeviceInfo> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());

                // Existence defaults to true and turns false only for a 200 reply whose body is
                // unsuccessful and flags device-not-exist. Example: code 500 gives exists true
                // with no channel name.
                SubDeviceInfo subDeviceInfo = new SubDeviceInfo();
                subDeviceInfo.setDeviceExist(true);
                if (response.getCode() == 200) {
                    if (response.getData() != null && response.getData().isSuccess()) {
                        subDeviceInfo.setChannelName(response.getData().getOsd().getName());
                    } else if (response.getData() != null && response.getData().isDeviceNotExist()) {
                        subDeviceInfo.setDeviceExist(false);
                    }
                }
                result.setData(subDeviceInfo);
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void queryTimeConfig(final ResponseCallback<TimeConfig> callback) {
        // Text query of timecfg; params are filled into TimeConfig and dataValid follows whether
        // the fill succeeded.
        invokeJcpCommand("timecfg -act list", new SettingCallback() {
            private TimeConfig parseTimeConfig(SettingResponse result) {
                Map<String, String> items = result.getParams();
                TimeConfig timeInfo = new TimeConfig();
                boolean success = JcpParser.fillObject(timeInfo, TimeConfig.class, items);
                return success ? timeInfo : null;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Response2<TimeConfig> result = new Response2<>();
                result.copyFrom(response);
                SettingResponse jcpResultData = response.getData();
                if (jcpResultData != null && jcpResultData.isSuccess()) {
                    TimeConfig timeInfo = parseTimeConfig(jcpResultData);
                    result.setData(timeInfo);
                    result.setDataValid(timeInfo != null);
                }
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void setLineDetectBlink(int blink, SettingCallback callback) {
        // Writes blink into VGLINEDETECT as given.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VGLINEDETECT");
        data.addProperty("blink", blink);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void setRectDetectBlink(int blink, SettingCallback callback) {
        // Writes blink into VGRECTDETECT as given.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_VGRECTDETECT");
        data.addProperty("blink", blink);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void queryLightConfig(final ResponseCallback<LightConfig> callback) {
        // The whole FILLLIGHT body is wrapped as LightConfig when the code is 200.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_FILLLIGHT"), new ResponseCallback<NightLightConfig>() {
            @Override
            public Class<?> getDataType() {
                return NightLightConfig.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<NightLightConfig> response) {
                Response2<LightConfig> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200) {
                    result.setData(new LightConfig(response.getData()));
                }
                notifyResult(callback, result);
            }
        });
    }


    /**
     * 设置设备时间
     *
     * @param time     时间信息
     * @param callback 回调函数
     */
    @Override
    public void setTime(long time, SettingCallback callback) {
        // time is a long formatted as decimal text; the timezone is left out, unlike
        // setTimezoneAndTime.
        invokeJcpCommand(String.format("timecfg -act set -time %s", time), callback);
    }

    /**
     * 查询 skycap 信息，返回原始字符串
     *
     * @param callback 回调
     */
    @Override
    public void queryStringAsync(ResponseCallback<String> callback) {
        // The caller receives the skycap list as unparsed text and must decode it, for example
        // with JcpParser.parseResult as the other raw-text queries do.
        invokeJcpService("skycap -act list", callback);
    }


    /**
     * 获取红外光配置视图
     *
     * @param callback 回调函数
     */
    @Override
    @Deprecated
    public void queryIrConfig(final ResponseCallback<IrScheduleConfig> callback) {
        // Same copy-then-parse shape as the other text queries, but parsing goes through the
        // class-level parseIrConfig.
        invokeJcpCommand("ircfg -act list", new SettingCallback() {
            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Response2<IrScheduleConfig> result = new Response2<>();
                result.copyFrom(response);
                SettingResponse jcpResultData = response.getData();
                if (jcpResultData != null && jcpResultData.isSuccess()) {
                    IrScheduleConfig irScheduleInfo = parseIrConfig(jcpResultData);
                    result.setData(irScheduleInfo);
                    result.setDataValid(irScheduleInfo != null);
                }
                notifyResult(callback, result);
            }
        });
    }

    /**
     * 获取音频配置
     *
     * @param callback 回调函数
     */
    @Override
    public void queryAudioConfig(final ResponseCallback<com.zennetra.picamera.alarm.AudioConfig> callback) {
        // The response AudioConfig bean is wrapped in the alarm package AudioConfig, hence the
        // qualified name.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_VOLUME"), new ResponseCallback<AudioConfig>() {
            @Override
            public Class<?> getDataType() {
                return AudioConfig.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<AudioConfig> response) {
                Response2<com.zennetra.picamera.alarm.AudioConfig> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200) {
                    result.setData(new com.zennetra.picamera.alarm.AudioConfig(response.getData()));
                }
                notifyResult(callback, result);
            }
        });
    }

    /**
     * 设置停止运行
     *
     * @return 是否设置成功
     */
    @Override
    public boolean isRunning() {
        // Sends PTZ stop with no speed and blocks; the request matches isRecording's.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_PTZ");
        data.addProperty("cmd", "stop");
        return sendCommandSucceeded(data.toString());
    }

    /**
     * 设置移动侦测的时间策略
     *
     * @param strategy   时间策略
     * @param callback 回调
     */
    @Override
    public void setMotionDetectTimeStrategy(final String strategy, SettingCallback callback) {
        // Writes timestrategy into MOTIONDETECT.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_MOTIONDETECT");
        data.addProperty("timestrategy", strategy);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void queryRectDetectConfig(final ResponseCallback<MotionConfig> callback) {
        // The VGRECTDETECT body is parsed as VgRectDetectConfig and wrapped as MotionConfig when
        // the code is 200.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_VGRECTDETECT"), new ResponseCallback<VgRectDetectConfig>() {
            @Override
            public Class<?> getDataType() {
                return VgRectDetectConfig.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<VgRectDetectConfig> response) {
                Response2<MotionConfig> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200) {
                    result.setData(new MotionConfig(response.getData()));
                }
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void setRectDetectSoundConfig(@NonNull final SettingRequest settingRequest, SettingCallback callback) {
        // Text route for ca2vgrectcfg; the wrapper forwards both callback methods, so the caller
        // is called as if passed directly.
        String command = String.format("ca2vgrectcfg -act set %s", settingRequest.toCommandArgs());
        invokeJcpCommand(command, new SettingCallback() {
            @Override
            public boolean runOnMainThread() {
                return callback.runOnMainThread();
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                callback.onResponse(response);
            }
        });
    }

    @Override
    public void setHumanDetectScreenEnable(int screenEnable, SettingCallback callback) {
        // Writes screenenable into HUMANDETECT as given.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_HUMANDETECT");
        data.addProperty("screenenable", screenEnable);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void queryAudioOutput(final ResponseCallback<XptSwitch> callback) {
        // Fills two flags from the VOLUME reply: xptEnable from the audioout flag field and enable
        // from audioout, each 1 only for the exact string "1".
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_VOLUME"), new ResponseCallback<AudioConfig>() {
            @Override
            public Class<?> getDataType() {
                return AudioConfig.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<AudioConfig> response) {
                Response2<XptSwitch> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200) {
                    XptSwitch s = new XptSwitch();
                    s.setXptEnable(TextUtils.equals(response.getData().getAudioOutFlag(), "1") ? 1 : 0);
                    s.setEnable(TextUtils.equals(response.getData().getAudioOut(), "1") ? 1 : 0);
                    result.setData(s);
                }
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void runSysCtrlCommandTwo(SettingCallback callback) {
        // Text command "sysctrl -act set -cmd 2"; the reply goes to the callback unchanged.
        invokeJcpCommand("sysctrl -act set -cmd 2", callback);
    }

    /**
     * 设置补光灯持续时间
     *
     * @param duration  持续时间
     * @param callback 回调函数
     */
    @Override
    public void setWhiteLightTime(int duration, SettingCallback callback) {
        // Writes duration into FILLLIGHT as given.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_FILLLIGHT");
        data.addProperty("duration", duration);
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void runSysCtrlCommandZero(SettingCallback callback) {
        // Sends reboot through the JSON SYSCTRL setting rather than a text sysctrl command.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_SYSCTRL");
        data.addProperty("cmd", "reboot");
        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 设置宽动态
     *
     * @param enabled  开启或关闭
     * @param callback 回调函数
     */
    @Override
    public void setStrengthEnabled(boolean enabled, SettingCallback callback) {
        // Writes wdr into FILLLIGHT, true as 1 and false as 0.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_FILLLIGHT");
        data.addProperty("wdr", enabled ? 1 : 0);
        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 获取物体侦测配置信息
     *
     * @param callback 回调函数
     */
    @Override
    public void queryObjectDetectConfig(final ResponseCallback<AlarmConfig> callback) {
        // The OBJECTDETECT reply is parsed as CarDetectResponse and wrapped as AlarmConfig when
        // the code is 200.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_OBJECTDETECT"), new ResponseCallback<CarDetectResponse>() {
            @Override
            public Class<?> getDataType() {
                return CarDetectResponse.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<CarDetectResponse> response) {
                Response2<AlarmConfig> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200) {
                    result.setData(new AlarmConfig(response.getData()));
                }
                notifyResult(callback, result);
            }
        });
    }

    @Override
    public void setLineDetectSound(int encodeExt, SettingCallback callback) {
        // Writes encode_ext into the FILLLIGHT setting; no line detection setting is touched by
        // this request.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_FILLLIGHT");
        data.addProperty("encode_ext", encodeExt);
        invokeXptCommand(data.toString(), callback);
    }

    /**
     * 设置图像翻转
     */
    @Override
    public void setImageReverse(int flip, SettingCallback callback) {
        // The flip value is converted by ProtocolUtils before sending, as in setImageConfig.
        JsonObject data = ProtocolUtils.buildSettingRequest(getChannel(), "SK_SETTING_SET_IMAGE");
        data.addProperty("flip", ProtocolUtils.convertJcpFlipToSkyworth(flip));
        invokeXptCommand(data.toString(), callback);
    }

    @Override
    public void queryHumanDetectSound(ResponseCallback<SoundSwitchParam> callback) {
        // Reads HUMANDETECT and keeps only its alarm enable value; a 200 reply must carry a body.
        invokeXptService(ProtocolUtils.buildSettingRequestText(getChannel(), "SK_SETTING_GET_HUMANDETECT"), new ResponseCallback<HumanDetectResponse>() {
            @Override
            public Class<?> getDataType() {
                return HumanDetectResponse.class;
            }

            @Override
            public boolean runOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(Response2<HumanDetectResponse> response) {
                Response2<SoundSwitchParam> result = new Response2<>();
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setDataValid(response.isDataValid());
                result.setMessage(response.getMessage());
                result.setErrorDetail(response.getErrorDetail());
                result.setSourceId(response.getSourceId());
                result.setRequestId(response.getRequestId());
                if (response.getCode() == 200) {
                    SoundSwitchParam s = new SoundSwitchParam();
                    s.setSoundEnable(response.getData().getAlarmEnable());
                    result.setData(s);
                }
                notifyResult(callback, result);
            }
        });
    }
}
