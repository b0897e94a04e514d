/*
 * Translates the app's camera setting calls into requests for one DeviceChannel and turns the
 * device replies back into the app's config objects. Most calls build a JSON setting through
 * ProtocolUtils, tagged with the channel id from getChannelId and an SK_ command name, and send it
 * with sendSettingJson or requestSetting. Others send JCP text commands such as "timecfg -act
 * list" through sendJcpCommand or sendJcpRawCommand. Query callbacks copy the status fields of the
 * device reply into a new Response2 of the caller's type, fill its data only on the stated success
 * conditions, and hand it to device.postResponse. The boolean is-methods send a PTZ command and
 * block the calling thread until the device replies; the device and the shared Gson are the only
 * state kept between calls.
 */
package com.zennetra.picamera.iotdevice.xpt20;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.response.ChannelOsdResponse;
import com.zennetra.picamera.bean.response.ImageSettings;
import com.zennetra.picamera.bean.response.LinkageResp;
import com.zennetra.picamera.bean.response.NetworkConfig;
import com.zennetra.picamera.bean.response.NightLightConfig;
import com.zennetra.picamera.bean.response.QualityLevels;
import com.zennetra.picamera.bean.response.ScheduleResponse;
import com.zennetra.picamera.bean.response.SoundInfo;
import com.zennetra.picamera.bean.response.VideoConfig;
import com.zennetra.picamera.bean.response.VideoSpecs;
import com.zennetra.picamera.bean.response.detect.CarDetectResponse;
import com.zennetra.picamera.bean.response.detect.HumanDetectResponse;
import com.zennetra.picamera.bean.response.detect.MotionDetectResponse;
import com.zennetra.picamera.bean.response.detect.VgLineDetectConfig;
import com.zennetra.picamera.bean.response.detect.VgRectDetectConfig;
import com.zennetra.picamera.iotdevice.BlockingResult;
import com.zennetra.picamera.iotdevice.DeviceChannel;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.codec.ChangeUtils;
import com.zennetra.picamera.alarm.AlarmChannels;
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
import com.zennetra.picamera.codec.jcp.JcpParser;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingRequest;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.nvr.model.DeviceProtocol;
import com.zennetra.picamera.utils.ProtocolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonDeviceXpt202 implements DeviceCommands {
    /**
     * Log tag for the warnings that the raw JCP query callbacks write when a request or its parse
     * fails.
     */
    private static final String TAG = "CommonDevice_XPT20";
    /**
     * Serializer used by buildRequestJson; it is protected, so subclasses share the same instance.
     */
    protected Gson gson = new Gson();
    /**
     * Channel that every send and query goes through; its protocol also supplies the channel id,
     * and its postResponse delivers the converted replies to callers.
     */
    private DeviceChannel device;

    /**
     * Keeps the channel as given, without a null check; the send and query methods call it
     * directly.
     */
    public CommonDeviceXpt202(DeviceChannel device) {
        this.device = device;
    }

    /**
     * Sends a setting and blocks until the device answers.
     *
     * @return true if the device replied with code 200
     */
    private boolean sendCommandOk(String command) {
        // The result holder is shared with the callback below: the callback stores the reply,
        // marks it done and signals, while this thread reads it once the send call returns.
        BlockingResult result = new BlockingResult<DeviceResponse>();
        device.sendSettingJson(command, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                result.setResult(response);
                result.setDone(true);
                result.signal();
            }
        });

        // If the reply was already stored by the time the send returns, it is used at once; only a
        // null result leads to waitForResult, after which the result is read a second time.
        Response2<?> res = (Response2<?>) result.getResult();
        if (res == null) {
            result.waitForResult();
            res = (Response2<?>) result.getResult();
        }
        // Any reply code other than 200 gives false, and so does a result that is still null after
        // the wait; for example, a reply with code 500 yields false.
        if (res != null && res.getCode() == 200) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a failure reply for requests answered locally without reaching the device: code -1,
     * success and dataValid false, the given text as message, and as data a SettingResponse parsed
     * from a fixed error text. setMapCommand uses it for empty linkage input and
     * setIndexedStringCommand for every call.
     */
    private Response2<SettingResponse> errorResponse(String errorMsg) {
        Response2<SettingResponse> ret = new Response2<SettingResponse>();
        SettingResponse err = JcpParser.parse("[Error]\\r\\n");
        ret.setCode(-1);
        ret.setSuccess(false);
        ret.setData(err);
        ret.setDataValid(false);
        ret.setRequestId(ret.getRequestId());
        ret.setTimestamp(ret.getTimestamp());
        ret.setMessage(errorMsg);
        return ret;
    }

    /**
     * Channel id of the device, 0 when unknown or negative.
     */
    private int getChannelId() {
        int channelId = 0;
        DeviceProtocol protocolType = device.getDeviceProtocol();
        if (protocolType != null) {
            // The id comes from the protocol's getChannelLength; a value of -1 becomes 0 below,
            // while 3 is used as is.
            channelId = protocolType.getChannelLength();
            if (channelId < 0)
                channelId = 0;
        }
        return channelId;
    }

    /**
     * Converts one StreamConfig into an entry of the SK_SETTING_SET_VIDEO video array. The name
     * depends only on streamId: 0 gives "main" and any other id, such as 1 or 2, gives "second".
     * Codec, size and bitrate mode are mapped to device strings through ChangeUtils and the
     * ProtocolUtils lookup tables, while fps, bitrate and gop are copied as numbers.
     */
    private JsonObject toStreamJson(StreamConfig streamConfig) {
        JsonObject streamJson = new JsonObject();

        streamJson.addProperty("name", streamConfig.getStreamId() == 0 ? "main" : "second");
        streamJson.addProperty("encode", ChangeUtils.encoderName(streamConfig.getCodec()));
        streamJson.addProperty("resolution", ProtocolUtils.getValueOrEmpty(ProtocolUtils.getResolutionMap(), streamConfig.getVencSize()));
        streamJson.addProperty("fps", streamConfig.getFps());
        streamJson.addProperty("ratecontrol", ProtocolUtils.getValueOrEmpty(ProtocolUtils.getBitrateModes(), streamConfig.getFixBps()));
        streamJson.addProperty("bitrate", streamConfig.getBps());
        streamJson.addProperty("gop", streamConfig.getGop());
        return streamJson;
    }

    /**
     * Fills an IrScheduleConfig from the parameter map of a JCP reply; null tells queryIrConfig
     * that JcpParser.fillFields reported a failure, which it turns into dataValid false.
     */
    private IrScheduleConfig parseIrConfig(SettingResponse settingResponse) {
        Map<String, String> responeMap = settingResponse.getParamMap();
        IrScheduleConfig config = new IrScheduleConfig();
        if (!JcpParser.fillFields(config, IrScheduleConfig.class, responeMap)) {
            return null;
        }
        return config;
    }

    /**
     * Builds a setting request as JSON text holding service_type "setting", ver "1.0" and the
     * given cmd_name. The params entries are added after these, so a params key such as "ver"
     * replaces the default; with null params the JSON holds just the three fixed keys. Key order
     * in the output follows the HashMap's iteration order, not insertion order.
     */
    public String buildRequestJson(String cmdName, Map<String, Object> params) {
        Map<String, Object> map = new HashMap<>();
        map.put("service_type", "setting");
        map.put("ver", "1.0");
        map.put("cmd_name", cmdName);
        if (params != null) {
            map.putAll(params);
        }
        // This relies on the gson field, which is created together with this object.
        return gson.toJson(map);
    }

    /**
     * Sets the authentication mode.
     *
     * @param enable   true for mode 1, false for mode 0
     * @param callback response call back
     */
    @Override
    public void setAuthModeAsync(boolean enable, final ResponseCallback<SettingResponse> callback) {
        String command = String.format("authmode -act set -mode %s", (enable) ? 1 : 0);
        // The wrapper adapts the caller's ResponseCallback to the SettingCallback that
        // sendJcpCommand takes, passing both the reply and the silent flag through; callback must
        // therefore be non-null.
        SettingCallback cb = new SettingCallback() {
            @Override
            public void onResponse(Response2<SettingResponse> result) {
                callback.onResponse(result);
            }

            @Override
            public boolean isSilent() {
                return callback.isSilent();
            }
        };
        this.device.sendJcpCommand(command, cb);
    }

    /**
     * query sound options
     *
     * @param callback
     */
    @Override
    public void queryInfoAsync(final ResponseCallback<SoundInfo> callback) {

        // The caller's callback goes to requestSetting unchanged, so it receives the
        // SK_SETTING_GET_SOUND_OPTION reply as SoundInfo with no conversion in this class.
        this.device.requestSetting(ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_SOUND_OPTION"),callback);
    }

    /**
     * Query Preset List Async
     *
     * @param callback
     */
    @Override
    public void queryListAsync(final ResponseCallback<List<RoiPointConfig>> callback) {
        // Uses the raw JCP path, so the reply arrives as text and is parsed here rather than by
        // the channel.
        String cmd = "presetcfg -act list";
        device.sendJcpRawCommand(cmd, new ResponseCallback<String>() {

            // Splits the reply body on '#' into one chunk per preset, parses each chunk's
            // parameters into a RoiPointConfig and keeps only configs with enable 1. The kept ids
            // are raised by one and the list is sorted by id, ascending. Example: chunks with ids
            // 2 (enable 1), 0 (enable 0) and 1 (enable 1) yield ids 2 and 3, in that order. Chunks
            // that fromMap cannot turn into a config are skipped.
            private List<RoiPointConfig> parsePresetList(SettingResponse settingResponse) {
                String data = settingResponse.getBody();
                String[] strsL = data.split("#");
                List<RoiPointConfig> rets = new ArrayList<RoiPointConfig>();
                if (strsL != null) {
                    for (String str : strsL) {
                        SettingResponse settingResponseTemp = new SettingResponse(str);
                        settingResponseTemp.setRawText(str);
                        RoiPointConfig config = JcpParser.fromMap(RoiPointConfig.class, settingResponseTemp.getParamMap());
                        if (config != null && config.getEnable() == 1) {
                            // The id handed to callers is the device value plus one, so a device
                            // id of 0 becomes 1.
                            config.setPointId(config.getPointId() + 1);
                            rets.add(config);
                        }
                    }
                }
                // Equal ids compare as 0, and Collections.sort is stable, so two presets with the
                // same id keep their order from the reply.
                Collections.sort(rets, new Comparator<RoiPointConfig>() {
                    @Override
                    public int compare(RoiPointConfig o1, RoiPointConfig o2) {
                        if (o1.getPointId() > o2.getPointId()) {
                            return 1;
                        } else if (o1.getPointId() < o2.getPointId()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                return rets;
            }

            @Override
            public void onResponse(Response2<String> response) {
                Response2<List<RoiPointConfig>> ret = new Response2<List<RoiPointConfig>>();
                // A transport failure is reported with code -1 and the channel's message before
                // any parsing is tried.
                if (!response.isSuccess()) {
                    ret.setCode(-1);
                    ret.setSuccess(false);
                    ret.setDataValid(false);
                    ret.setRequestId(response.getRequestId());
                    ret.setTimestamp(response.getTimestamp());
                    ret.setMessage(response.getMessage());
                    device.postResponse(callback, ret);
                    Log.w(TAG, "getPreSetInfo request failed failed.");
                    return;
                }

                Logger.debug(TAG, "response.getData():" + response.getData());
                // The reply text is parsed as a JCP result; a result that is not ok gives code -1
                // with the parser's error message instead of a list.
                SettingResponse settingResponse = JcpParser.parse(response.getData());
                if (!settingResponse.isOk()) {
                    Log.w(TAG, "getPresetInfo parse JCPResult failed.");
                    ret.setCode(-1);
                    ret.setSuccess(false);
                    ret.setDataValid(false);
                    ret.setRequestId(response.getRequestId());
                    ret.setTimestamp(response.getTimestamp());
                    ret.setMessage(settingResponse.getErrorMessage());
                    device.postResponse(callback, ret);
                    return;
                }

                // Code 200 is set only on this path; an empty preset list still counts as a
                // success with valid data.
                List<RoiPointConfig> presets = parsePresetList(settingResponse);
                ret.setCode(200);
                ret.setData(presets);
                ret.setSuccess(true);
                ret.setDataValid(true);
                ret.setRequestId(response.getRequestId());
                ret.setTimestamp(response.getTimestamp());
                ret.setMessage("success");
                device.postResponse(callback, ret);
            }

            // Declares String as the reply type, matching the Response2<String> that this callback
            // handles.
            @Override
            public Class<?> getDataClass() {
                return String.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        });
    }

    /**
     * query motion detection config
     *
     * @param callback callback
     */
    @Override
    public void queryConfigAsync(final ResponseCallback<MotionDetectResponse> callback) {
        // Forwards the caller's callback, so the motion detect reply reaches it as
        // MotionDetectResponse without conversion; queryMotionDetectConfig and
        // queryMotionDetectSound send the same request but convert the reply.
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_MOTIONDETECT");
        device.requestSetting(request, callback);
    }

    /**
     * Sets the fill light brightness
     *
     * @param brightness
     * @param callback
     */
    @Override
    public void setLightGrade(int brightness, SettingCallback callback) {
        // The brightness is sent as given in SK_SETTING_SET_FILLLIGHT, with no range check here;
        // the reply goes straight to callback.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_FILLLIGHT");
        object.addProperty("brightness", brightness);
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * query object detection status
     *
     * @param callback callback
     */
    @Override
    public void queryStatusAsync(final ResponseCallback<CarDetectResponse> callback) {

        // The object detect reply reaches the caller as CarDetectResponse unchanged;
        // queryLineDetectSoundSwitch and queryObjectDetectConfig send the same request and convert
        // it.
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_OBJECTDETECT");
        device.requestSetting(request,callback);
    }

    /**
     * Passes the human detect reply through as HumanDetectResponse; queryTrackerConfig,
     * queryHumanDetectConfig and queryHumanDetectSound send the same SK_SETTING_GET_HUMANDETECT
     * request and each keep a different part of it.
     */
    @Override
    public void queryDetailAsync(final ResponseCallback<HumanDetectResponse> callback) {

        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_HUMANDETECT");
        device.requestSetting(request, callback);
    }

    /**
     * Sets the admin password
     *
     * @param password
     * @param callback
     */
    @Override
    public void setAdminPasswordAsync(String password, final ResponseCallback<SettingResponse> callback) {
        // The password is placed into the command text unchanged; for example, "abc" yields
        // "userpasswd -act set -user admin -password abc -group 0".
        final String cmd = String.format("userpasswd -act set -user admin -password %s -group 0", password);
        // As in setAuthModeAsync, the wrapper forwards both the reply and the silent flag to a
        // callback that must be non-null.
        this.device.sendJcpCommand(cmd, new SettingCallback() {
            @Override
            public void onResponse(Response2<SettingResponse> response) {
                callback.onResponse(response);
            }

            @Override
            public boolean isSilent() {
                return callback.isSilent();
            }
        });
    }

    /**
     * Sets the object detection area
     *  @param area
     * @param callback
     */
    @Override
    public void setObjectDetectDesc(String area, SettingCallback callback) {
        // The area string goes into the mbdesc field unchanged, and its format is not checked
        // here. setMotionDetectDesc and setHumanDetectDesc set the same field for motion and human
        // detect.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_OBJECTDETECT");
        object.addProperty("mbdesc", area);
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * Query OSD config
     *
     * @param callback
     */
    @Override
    public void queryOsdConfig(final ResponseCallback<OsdConfig> callback) {
        // Converts the channel's ChannelOsdResponse into an OsdConfig while keeping the status,
        // tag, id and timestamp of the device reply.
        ResponseCallback<ChannelOsdResponse> cb = new ResponseCallback<ChannelOsdResponse>() {
            @Override
            public void onResponse(Response2<ChannelOsdResponse> settingResponse) {
                Response2<OsdConfig> osdConfigRet = new Response2<OsdConfig>();
                osdConfigRet.setSuccess(settingResponse.isSuccess());
                osdConfigRet.setCode(settingResponse.getCode());
                osdConfigRet.setDataValid(settingResponse.isDataValid());
                osdConfigRet.setMessage(settingResponse.getMessage());
                osdConfigRet.setRequestTag(settingResponse.getRequestTag());
                osdConfigRet.setRequestId(settingResponse.getRequestId());
                osdConfigRet.setTimestamp(settingResponse.getTimestamp());

                // Data is filled only when the code is 200 and the inner reply is present and
                // reports success; for code 200 with an inner failure, the caller gets the status
                // and no OsdConfig.
                if (settingResponse.getCode() == 200) {
                    if (settingResponse.getData() != null && settingResponse.getData().isSuccess()) {
                        osdConfigRet.setData(new OsdConfig(settingResponse.getData().getOsd()));
                    }
                }
                device.postResponse(callback, osdConfigRet);
            }

            @Override
            public Class<?> getDataClass() {
                return ChannelOsdResponse.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        // querySubDeviceInfo sends the same SK_SETTING_GET_OSD request and reads the channel name
        // and device existence from it instead.
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_OSD");
        device.requestSetting(request, cb);
    }

    /**
     * Sets time zone and time
     *
     * @param timezone
     * @param callback
     */
    @Override
    public void setTimezoneAndTime(int timezone, long time, SettingCallback callback) {
        // Both numbers are formatted with %s, so they appear in decimal; for example, timezone 8
        // and time 12345 give "timecfg -act set -timezone 8 -time 12345". setTime and setTimezone
        // send the same command with only one of the two arguments.
        String command = String.format("timecfg -act set -timezone %s -time %s", timezone, time);
        this.device.sendJcpCommand(command, callback);
    }

    /**
     * query device info
     *
     * @param callback
     */
    @Override
    public void queryVersionInfo(final ResponseCallback<DeviceInfo2> callback) {
        // This is the JCP text path whose callback receives a parsed SettingResponse, unlike
        // sendJcpRawCommand, which the preset and storage queries use.
        String command = "version -act list";
        SettingCallback cb = new SettingCallback() {
            /**
             * parse device info
             * @param settingResponse
             * @return
             */
            private DeviceInfo2 parseDeviceInfo(SettingResponse settingResponse) {
                // Returns null when fillFields reports a failure, and onResponse maps that to
                // dataValid false.
                Map<String, String> responeMap = settingResponse.getParamMap();
                DeviceInfo2 deviceInfo = new DeviceInfo2();
                if (!JcpParser.fillFields(deviceInfo, DeviceInfo2.class, responeMap)) {
                    return null;
                }
                return deviceInfo;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Response2<DeviceInfo2> ret = new Response2<DeviceInfo2>();
                // copyFrom takes over the status of the device reply. Data and dataValid are
                // overwritten below only when an ok reply exists, so a failed request is passed on
                // with its own status.
                ret.copyFrom(response);
                SettingResponse settingResponse = response.getData();
                if (settingResponse != null && settingResponse.isOk()) {
                    DeviceInfo2 deviceInfo = parseDeviceInfo(settingResponse);
                    ret.setData(deviceInfo);
                    ret.setDataValid(deviceInfo != null);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        this.device.sendJcpCommand(command, cb);
    }

    /**
     * Requests SK_SETTING_GET_VGRECTDETECT and reduces the reply to a single sound switch for the
     * caller.
     */
    @Override
    public void queryLineDetectSoundConfig(final ResponseCallback<SoundSwitchConfig> callback) {


        ResponseCallback<VgLineDetectConfig> cb = new ResponseCallback<VgLineDetectConfig>() {

            @Override
            public void onResponse(Response2<VgLineDetectConfig> motionDetectPushResult) {

                Response2<SoundSwitchConfig> ret = new Response2<SoundSwitchConfig>();
                ret.setSuccess(motionDetectPushResult.isSuccess());
                ret.setCode(motionDetectPushResult.getCode());
                ret.setDataValid(motionDetectPushResult.isDataValid());
                ret.setMessage(motionDetectPushResult.getMessage());
                ret.setRequestTag(motionDetectPushResult.getRequestTag());
                ret.setRequestId(motionDetectPushResult.getRequestId());
                ret.setTimestamp(motionDetectPushResult.getTimestamp());
                // For code 200, soundEnable is 1 when either the alarm enable or the detect enable
                // value is 1, and 0 otherwise; for example, alarm 0 and detect 1 give 1, while
                // alarm 2 and detect 0 give 0.
                if (motionDetectPushResult.getCode() == 200) {
                    SoundSwitchConfig soundSwitchConfig = new SoundSwitchConfig();
                    int alarmEnable = motionDetectPushResult.getData().getAlarmEnable();
                    int detectEnable = motionDetectPushResult.getData().getDetectEnable();
                    soundSwitchConfig.setSoundEnable((alarmEnable == 1 || detectEnable == 1 ? 1 : 0));
                    ret.setData(soundSwitchConfig);
                }

                // The reply is posted in every case, carrying data only when the code is 200.
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return MotionDetectResponse.class;
            }

            @Override
            public boolean isSilent() { return false; }
        };

        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_VGRECTDETECT");
        device.requestSetting(request, cb);
    }

    /**
     * Sends the object detect query and, for code 200, copies its alarm enable value unchanged
     * into soundEnabled; other codes pass through without data.
     */
    @Override
    public void queryLineDetectSoundSwitch(final ResponseCallback<SoundDetectSwitch> callback) {

        ResponseCallback<CarDetectResponse> cb = new ResponseCallback<CarDetectResponse>() {

            @Override
            public void onResponse(Response2<CarDetectResponse> queryResp) {

                Response2<SoundDetectSwitch> ret = new Response2<SoundDetectSwitch>();
                ret.setSuccess(queryResp.isSuccess());
                ret.setCode(queryResp.getCode());
                ret.setDataValid(queryResp.isDataValid());
                ret.setMessage(queryResp.getMessage());
                ret.setRequestTag(queryResp.getRequestTag());
                ret.setRequestId(queryResp.getRequestId());
                ret.setTimestamp(queryResp.getTimestamp());
                if (queryResp.getCode() == 200) {
                    SoundDetectSwitch soundDetectWake = new SoundDetectSwitch();
                    soundDetectWake.setSoundEnabled(queryResp.getData().getAlarmEnable());
                    ret.setData(soundDetectWake);
                }

                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return CarDetectResponse.class;
            }

            @Override
            public boolean isSilent() { return false; }
        };

        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_OBJECTDETECT");
        device.requestSetting(request, cb);
    }

    /**
     * query detect region
     *
     * @param callback
     */

    @Override
    public void queryLineDetectRegion(final ResponseCallback<DetectRegionConfig> callback) {
        // On code 200 the line detect reply is wrapped whole into a DetectRegionConfig;
        // setLineDetectRegion sends a DetectRegionConfig's coordinates back with
        // SK_SETTING_SET_VGLINEDETECT.
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_VGLINEDETECT");
        ResponseCallback<VgLineDetectConfig> cb = new ResponseCallback<VgLineDetectConfig>() {

            @Override
            public void onResponse(Response2<VgLineDetectConfig> vgLineDetectConfig) {

                Response2<DetectRegionConfig> ret = new Response2<DetectRegionConfig>();
                ret.setSuccess(vgLineDetectConfig.isSuccess());
                ret.setCode(vgLineDetectConfig.getCode());
                ret.setDataValid(vgLineDetectConfig.isDataValid());
                ret.setMessage(vgLineDetectConfig.getMessage());
                ret.setRequestTag(vgLineDetectConfig.getRequestTag());
                ret.setRequestId(vgLineDetectConfig.getRequestId());
                ret.setTimestamp(vgLineDetectConfig.getTimestamp());
                if (vgLineDetectConfig.getCode() == 200) {
                    DetectRegionConfig detectRegionConfig = new DetectRegionConfig(vgLineDetectConfig.getData());
                    ret.setData(detectRegionConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return VgLineDetectConfig.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        device.requestSetting(request, cb);
    }

    /**
     * query sdcard / record storage information
     */
    @Override
    public void queryStorageInfo(final ResponseCallback<StorageInfo> callback) {
        // Raw JCP path: the record config list reply arrives as text and is parsed here into a
        // StorageInfo.
        final String command = "devrecordcfg -act list";

        ResponseCallback cb = new ResponseCallback<String>() {
            /**
             * parse storage info
             *
             * @param settingResponse
             * @return
             */
            private StorageInfo parseStorageInfo(SettingResponse settingResponse) {
                Map<String, String> responeMap = settingResponse.getParamMap();
                StorageInfo info = new StorageInfo();
                if (!JcpParser.fillFields(info, StorageInfo.class, responeMap)) {
                    return null;
                }
                return info;
            }

            @Override
            public void onResponse(Response2<String> response) {
                Response2<StorageInfo> ret = new Response2<StorageInfo>();
                // Three failures lead to code -1, each with its own message: the request itself
                // failed, the JCP result is not ok, or fillFields could not fill the fields. Each
                // failure posts once and returns, so the callback gets exactly one reply.
                if (!response.isSuccess()) {
                    ret.setCode(-1);
                    ret.setSuccess(false);
                    ret.setDataValid(false);
                    ret.setRequestId(response.getRequestId());
                    ret.setTimestamp(response.getTimestamp());
                    ret.setMessage(response.getMessage());
                    device.postResponse(callback, ret);
                    Log.w(TAG, "jcpRequestSdcardInfo request failed failed.");
                    return;
                }

                SettingResponse settingResponse = JcpParser.parse(response.getData());
                if (!settingResponse.isOk()) {
                    Log.w(TAG, "jcpRequestSdcardInfo parse JCPResult failed.");
                    ret.setCode(-1);
                    ret.setSuccess(false);
                    ret.setDataValid(false);
                    ret.setRequestId(response.getRequestId());
                    ret.setTimestamp(response.getTimestamp());
                    ret.setMessage(settingResponse.getErrorMessage());
                    device.postResponse(callback, ret);
                    return;
                }

                final StorageInfo info = parseStorageInfo(settingResponse);
                if (info == null) {
                    Log.w(TAG, "jcpRequestSdcardInfo parse JCPSdcardInfo failed");
                    ret.setCode(-1);
                    ret.setSuccess(false);
                    ret.setDataValid(false);
                    ret.setRequestId(response.getRequestId());
                    ret.setTimestamp(response.getTimestamp());
                    ret.setMessage("parse JCPSdcardInfo failed");
                    device.postResponse(callback, ret);
                    return;
                }

                // On success, code 200 and the message "success" are set here rather than copied
                // from the channel reply.
                ret.setCode(200);
                ret.setData(info);
                ret.setSuccess(true);
                ret.setDataValid(true);
                ret.setRequestId(response.getRequestId());
                ret.setTimestamp(response.getTimestamp());
                ret.setMessage("success");
                device.postResponse(callback, ret);

            }

            @Override
            public Class<?> getDataClass() {
                return String.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }

        };
        device.sendJcpRawCommand(command, cb);
    }

    /**
     * setup motion detection area
     *
     * @param area
     * @param callback
     */
    @Override
    public void setMotionDetectDesc(String area, SettingCallback callback) {
        // Writes only the mbdesc field of SK_SETTING_SET_MOTIONDETECT; updateMotionDetectDesc
        // builds the identical request.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_MOTIONDETECT");
        object.addProperty("mbdesc", area);
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * move to a preset position
     *
     * @param presetId preset id
     * @param callback
     */
    @Override
    public void setPanSpeed(int presetId, SettingCallback callback) {
        // Sends SK_PTZ_CONFIG_PRESET_GO with presetId unchanged, as setTiltSpeed does for its
        // delete request. An id taken from queryListAsync already has one added to the device
        // value.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_PTZ_CONFIG_PRESET_GO");
        object.addProperty("presetId", presetId);
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * Sets motion detection switch
     *
     * @param alarmEnable
     * @param callback
     */
    @Override
    public void setMotionDetectSound(int alarmEnable, SettingCallback callback) {
        // Sets alarm_enable of motion detect; queryMotionDetectSound reads the same value back as
        // soundEnable.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_MOTIONDETECT");
        object.addProperty("alarm_enable", alarmEnable);
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * Sets linkage options
     *
     * @param
     * @param callback
     */
    @Override
    public void setMapCommand(Map<String, Integer> linkageconfigs, SettingCallback callback) {
        // Null or empty input sends nothing and posts a local error reply with code -1 and the
        // message "param error". Otherwise each entry becomes a string property of
        // SK_SETTING_SET_LINKAGE; for example, key "x" with value 1 gives "x":"1", and a null
        // value gives the text "null".
        if (linkageconfigs != null && !linkageconfigs.isEmpty()) {
            JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_LINKAGE");
            Set<String> sets = linkageconfigs.keySet();
            Iterator<String> it = sets.iterator();
            while (it.hasNext()) {
                String key = it.next();
                object.addProperty(key, "" + String.valueOf(linkageconfigs.get(key)));
            }
            device.sendSettingJson(object.toString(), callback);
        } else {
            device.postResponse(callback, errorResponse("param error"));
        }
    }

    @Override
    public void setRectDetectTimeStrategy(String strategy, SettingCallback callback) {
        // The strategy text is sent in timestrategy as given; the other TimeStrategy setters write
        // the same key for motion, human, object and line detect.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VGRECTDETECT");
        object.addProperty("timestrategy",strategy);
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * query human detection information
     *
     * @param callback querycallback
     */
    @Override
    public void queryLineDetectSettings(final ResponseCallback<HumanDetectSettings> callback) {
        // The JCP "vgline -act list" reply is parsed into HumanDetectSettings. If fillFields
        // fails, the device status is kept and dataValid is set to false.
        final String command = "vgline -act list";
        SettingCallback cb = new SettingCallback() {

            private HumanDetectSettings parseSettings(SettingResponse res) {
                Map<String, String> responeMap = res.getParamMap();
                HumanDetectSettings settings = new HumanDetectSettings();
                if (!JcpParser.fillFields(settings, HumanDetectSettings.class, responeMap)) {
                    return null;
                }
                return settings;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Response2<HumanDetectSettings> ret = new Response2<HumanDetectSettings>();
                ret.copyFrom(response);

                SettingResponse settingResponse = response.getData();
                if (settingResponse != null && settingResponse.isOk()) {
                    final HumanDetectSettings settings = parseSettings(settingResponse);
                    ret.setData(settings);
                    ret.setDataValid(settings != null);
                }
                device.postResponse(callback, ret);

            }

            @Override
            public boolean isSilent() {
                return false;
            }

        };
        this.device.sendJcpCommand(command, cb);
    }

    /**
     * query tracking switch
     *
     * @param callback query callback
     */
    @Override
    public void queryTrackerConfig(final ResponseCallback<MovingTracker> callback) {
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_HUMANDETECT");
        ResponseCallback<HumanDetectResponse> cb = new ResponseCallback<HumanDetectResponse>() {

            @Override
            public void onResponse(Response2<HumanDetectResponse> humandetectPushResult) {

                Response2<MovingTracker> ret = new Response2<MovingTracker>();
                ret.setSuccess(humandetectPushResult.isSuccess());
                ret.setCode(humandetectPushResult.getCode());
                ret.setDataValid(humandetectPushResult.isDataValid());
                ret.setMessage(humandetectPushResult.getMessage());
                ret.setRequestTag(humandetectPushResult.getRequestTag());
                ret.setRequestId(humandetectPushResult.getRequestId());
                ret.setTimestamp(humandetectPushResult.getTimestamp());
                // Unlike most queries here, this one requires both code 200 and the success flag
                // before tracking is copied into MovingTracker's enable; a code 200 reply flagged
                // as failed carries no data.
                if (humandetectPushResult.getCode() == 200 && humandetectPushResult.isSuccess()) {
                    MovingTracker trackerConfig = new MovingTracker();
                    trackerConfig.setEnable(humandetectPushResult.getData().getTracking());
                    ret.setData(trackerConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return HumanDetectResponse.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        device.requestSetting(request, cb);
    }

    /**
     * set human detection tracking
     *
     * @param tracking para
     * @param callback setting callback
     */

    @Override
    public void setTrackerEnable(int tracking, SettingCallback callback) {
        // Sets the tracking field that queryTrackerConfig reads back.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_HUMANDETECT");
        object.addProperty("tracking", tracking);
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * query human detect config
     *
     * @param callback callback
     */
    @Override
    public void queryHumanDetectConfig(final ResponseCallback<HumanDetectConfig> callback) {
        // On code 200 the whole human detect reply is wrapped into a HumanDetectConfig, without
        // checking the success flag.
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_HUMANDETECT");
        ResponseCallback<HumanDetectResponse> cb = new ResponseCallback<HumanDetectResponse>() {
            @Override
            public void onResponse(Response2<HumanDetectResponse> humandetectPushResult) {

                Response2<HumanDetectConfig> ret = new Response2<HumanDetectConfig>();
                ret.setSuccess(humandetectPushResult.isSuccess());
                ret.setCode(humandetectPushResult.getCode());
                ret.setDataValid(humandetectPushResult.isDataValid());
                ret.setMessage(humandetectPushResult.getMessage());
                ret.setRequestTag(humandetectPushResult.getRequestTag());
                ret.setRequestId(humandetectPushResult.getRequestId());
                ret.setTimestamp(humandetectPushResult.getTimestamp());
                if (humandetectPushResult.getCode() == 200) {
                    HumanDetectConfig humanDetectConfig = new HumanDetectConfig(humandetectPushResult.getData());
                    ret.setData(humanDetectConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return HumanDetectResponse.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        device.requestSetting(request, cb);
    }

    @Override
    public void setMotionDetectConfig(@NonNull SettingRequest request, SettingCallback callback) {
        // request must be non-null. ProtocolUtils.putMapProperties copies its parameter map into
        // the JSON, so the caller decides which motion detect fields are sent.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_MOTIONDETECT");
        ProtocolUtils.putMapProperties(object, request.getParams());
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setObjectDetectConfig(@NonNull SettingRequest request, SettingCallback callback) {
        // Uses the same map-copy pattern as setMotionDetectConfig, for
        // SK_SETTING_SET_OBJECTDETECT.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_OBJECTDETECT");
        ProtocolUtils.putMapProperties(object, request.getParams());
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setRectDetectSound(int alarmEnable, SettingCallback callback) {
        // Sets alarm_enable of rect detect; setRectDetectSoundSwitch builds the same request.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VGRECTDETECT");
        object.addProperty("alarm_enable",alarmEnable);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void queryLineDetectInfo(final ResponseCallback<VgLineDetectConfig> callback) {
        // The raw VgLineDetectConfig goes to the caller; queryLineDetectRegion sends the same
        // request and wraps the reply.
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_VGLINEDETECT");
        device.requestSetting(request, callback);
    }

    @Override
    public void queryDnsIpConfig(final ResponseCallback<DnsIpConfig> callback) {
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_ETHNET");
        ResponseCallback<NetworkConfig> cb = new ResponseCallback<NetworkConfig>() {
            @Override
            public void onResponse(Response2<NetworkConfig> networkResponse) {
                // The data is read before the code check but used only when the code is 200. In
                // that case dns and ethIp are copied into a DnsIpConfig and the other network
                // fields are left out.
                NetworkConfig ethNet = networkResponse.getData();
                Response2<DnsIpConfig> ret = new Response2<DnsIpConfig>();
                ret.setSuccess(networkResponse.isSuccess());
                ret.setCode(networkResponse.getCode());
                ret.setDataValid(networkResponse.isDataValid());
                ret.setMessage(networkResponse.getMessage());
                ret.setRequestTag(networkResponse.getRequestTag());
                ret.setRequestId(networkResponse.getRequestId());
                ret.setTimestamp(networkResponse.getTimestamp());
                if (networkResponse.getCode() == 200) {
                    DnsIpConfig networkConfig = new DnsIpConfig();
                    networkConfig.setDnsServer(ethNet.getDns());
                    networkConfig.setEthIp(ethNet.getEthIp());
                    ret.setData(networkConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return NetworkConfig.class;
            }

            @Override
            public boolean isSilent() { return false; }
        };
        device.requestSetting(request, cb);
    }

    /**
     * On code 200 the motion detect alarm enable value is copied unchanged into SoundSwitchInfo's
     * soundEnable.
     */
    @Override
    public void queryMotionDetectSound(final ResponseCallback<SoundSwitchInfo> callback) {

        ResponseCallback<MotionDetectResponse> cb = new ResponseCallback<MotionDetectResponse>() {
            @Override
            public void onResponse(Response2<MotionDetectResponse> motionDetectPushResult) {
                Response2<SoundSwitchInfo> ret = new Response2<SoundSwitchInfo>();
                ret.setSuccess(motionDetectPushResult.isSuccess());
                ret.setCode(motionDetectPushResult.getCode());
                ret.setDataValid(motionDetectPushResult.isDataValid());
                ret.setMessage(motionDetectPushResult.getMessage());
                ret.setRequestTag(motionDetectPushResult.getRequestTag());
                ret.setRequestId(motionDetectPushResult.getRequestId());
                ret.setTimestamp(motionDetectPushResult.getTimestamp());
                if (motionDetectPushResult.getCode() == 200) {
                    SoundSwitchInfo motionDetectConfig = new SoundSwitchInfo();
                    motionDetectConfig.setSoundEnable(motionDetectPushResult.getData().getAlarmEnable());
                    ret.setData(motionDetectConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return MotionDetectResponse.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_MOTIONDETECT");
        device.requestSetting(request, cb);
    }

    @Override
    public void queryVideoEncoderOptions(final ResponseCallback<VideoSpecs> callback) {
        // The video options reply goes straight to the caller as VideoSpecs.
        String request =  ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_VIDEO_OPTION");
        device.requestSetting(request,callback);
    }

    /**
     * Sets image parameters
     *
     * @param object  image config
     * @param callback
     */
    @Override
    public void setImageConfig(ImageConfig object, SettingCallback callback) {
        JsonObject jsonObject = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_IMAGE");
        // ImageConfig fields map to device keys by name where they differ: bright becomes
        // brightness and reverse becomes flip. All five keys are sent together in one request.
        jsonObject.addProperty("brightness", object.getBright());
        jsonObject.addProperty("contrast", object.getContrast());
        jsonObject.addProperty("saturation", object.getSaturation());
        jsonObject.addProperty("sharpness", object.getSharpness());
        // The flip value is converted from the JCP flip value by a ProtocolUtils helper before
        // sending; setImageReverse uses the same conversion.
        jsonObject.addProperty("flip", ProtocolUtils.convertJcpFlipToSkyworth(object.getReverse()));
        device.sendSettingJson(jsonObject.toString(), callback);
    }

    @Override
    public void setRectDetectConfig(@NonNull SettingRequest request, SettingCallback callback) {
        // Copies the request's parameter map into SK_SETTING_SET_VGRECTDETECT;
        // setRectDetectConfigAsync sends rect settings as a JCP vgrect command instead.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VGRECTDETECT");
        ProtocolUtils.putMapProperties(object, request.getParams());
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void queryStreamConfigs(final ResponseCallback<AlarmChannels> callback) {
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_VIDEO");
        ResponseCallback<VideoConfig> cb = new ResponseCallback<VideoConfig>() {
            @Override
            public void onResponse(Response2<VideoConfig> videoPushResult) {
                Response2<AlarmChannels> ret = new Response2<AlarmChannels>();
                ret.setSuccess(videoPushResult.isSuccess());
                ret.setCode(videoPushResult.getCode());
                ret.setDataValid(videoPushResult.isDataValid());
                ret.setMessage(videoPushResult.getMessage());
                ret.setRequestTag(videoPushResult.getRequestTag());
                ret.setRequestId(videoPushResult.getRequestId());
                ret.setTimestamp(videoPushResult.getTimestamp());
                // AlarmChannels is built only when the code is 200 and the inner VideoConfig is
                // present and reports success; setStreamConfigs writes the streams back with
                // SK_SETTING_SET_VIDEO.
                if (videoPushResult.getCode() == 200 && videoPushResult.getData() != null && videoPushResult.getData().isSuccess()) {
                    AlarmChannels alarmChannels = new AlarmChannels(videoPushResult.getData());
                    ret.setData(alarmChannels);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return VideoConfig.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        device.requestSetting(request, cb);
    }

    @Override
    public void updateMotionDetectDesc(String area, SettingCallback callback) {
        // Sends the same mbdesc request as setMotionDetectDesc.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_MOTIONDETECT");
        object.addProperty("mbdesc", area);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setAlarmAudioType(int alarmEnable, SettingCallback callback) {
        // Sets alarm_enable of object detect; queryLineDetectSoundSwitch reads it back as
        // soundEnabled.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_OBJECTDETECT");
        object.addProperty("alarm_enable", alarmEnable);
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * Query image scene mode
     *  @param callback query callback
     */
    @Override
    public void queryNightFaceConfig(final ResponseCallback<NightFaceConfig> callback) {
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_IMAGE");
        ResponseCallback<ImageSettings> cb = new ResponseCallback<ImageSettings>() {
            @Override
            public void onResponse(Response2<ImageSettings> imagePushResult) {
                Response2<NightFaceConfig> ret = new Response2<NightFaceConfig>();
                ret.setSuccess(imagePushResult.isSuccess());
                ret.setCode(imagePushResult.getCode());
                ret.setDataValid(imagePushResult.isDataValid());
                ret.setMessage(imagePushResult.getMessage());
                ret.setRequestTag(imagePushResult.getRequestTag());
                ret.setRequestId(imagePushResult.getRequestId());
                ret.setTimestamp(imagePushResult.getTimestamp());
                // Only the scene value of the image reply is kept, and only when the code is 200
                // and the inner reply reports success; setNightFaceMode writes the scene field.
                if (imagePushResult.getCode() == 200 && imagePushResult.getData() != null && imagePushResult.getData().isSuccess()) {
                    NightFaceConfig safetyDisplayConfig = new NightFaceConfig(imagePushResult.getData().getScene());
                    ret.setData(safetyDisplayConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return ImageSettings.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }

        };
        device.requestSetting(request, cb);
    }

    @Override
    public void setHumanDetectConfig(@NonNull SettingRequest request, SettingCallback callback) {
        // Uses the same map-copy pattern as the motion and object detect setters, for human
        // detect.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_HUMANDETECT");
        ProtocolUtils.putMapProperties(object, request.getParams());
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * query motion detection config
     *
     * @param callback query callback
     */
    @Override
    public void queryMotionDetectConfig(final ResponseCallback<MotionDetectConfig> callback) {
        // On code 200 the whole motion detect reply is wrapped into a MotionDetectConfig, with no
        // success-flag check.
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_MOTIONDETECT");
        ResponseCallback<MotionDetectResponse> cb = new ResponseCallback<MotionDetectResponse>() {
            @Override
            public void onResponse(Response2<MotionDetectResponse> motionDetectPushResult) {

                Response2<MotionDetectConfig> ret = new Response2<MotionDetectConfig>();
                ret.setSuccess(motionDetectPushResult.isSuccess());
                ret.setCode(motionDetectPushResult.getCode());
                ret.setDataValid(motionDetectPushResult.isDataValid());
                ret.setMessage(motionDetectPushResult.getMessage());
                ret.setRequestTag(motionDetectPushResult.getRequestTag());
                ret.setRequestId(motionDetectPushResult.getRequestId());
                ret.setTimestamp(motionDetectPushResult.getTimestamp());
                if (motionDetectPushResult.getCode() == 200) {
                    MotionDetectConfig motionDetectConfig = new MotionDetectConfig(motionDetectPushResult.getData());
                    ret.setData(motionDetectConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return MotionDetectResponse.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        device.requestSetting(request, cb);
    }

    /**
     * Sets OSD config
     *  @param osdConfig
     * @param callback
     */
    @Override
    public void setOsdConfig(OsdConfig osdConfig, SettingCallback callback) {
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_OSD");
        JsonObject osd = new JsonObject();
        // Each value is turned into a string by concatenation; for example, nameEnable 1 becomes
        // "1" and a null name becomes "null". The four keys sit in a nested osd object.
        osd.addProperty("nameshow", "" + osdConfig.getNameEnable());
        osd.addProperty("name", "" + osdConfig.getName());
        osd.addProperty("timeshow", "" + osdConfig.getTimeEnable());
        osd.addProperty("bitsshow", "" + osdConfig.getBpsEnable());
        object.add("osd", osd);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setAutoLightEnable(int brightnessmode, SettingCallback callback) {
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_FILLLIGHT");
        // The caller's value is replaced by the result of ProtocolUtils.toggleBinaryFlag before
        // sending, so the brightnessmode sent is that result, not the argument.
        brightnessmode = ProtocolUtils.toggleBinaryFlag(brightnessmode);
        object.addProperty("brightnessmode", brightnessmode);
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * Query channel name and whether the sub device exists
     *  @param callback query callback
     */
    @Override
    public void querySubDeviceInfo(final ResponseCallback<SubDeviceInfo> callback) {
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_OSD");
        ResponseCallback<ChannelOsdResponse> cb = new ResponseCallback<ChannelOsdResponse>() {
            @Override
            public Class<?> getDataClass() {
                return ChannelOsdResponse.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<ChannelOsdResponse> osdPushResult) {
                Response2<SubDeviceInfo> ret = new Response2<SubDeviceInfo>();
                ret.setSuccess(osdPushResult.isSuccess());
                ret.setCode(osdPushResult.getCode());
                ret.setDataValid(osdPushResult.isDataValid());
                ret.setMessage(osdPushResult.getMessage());
                ret.setRequestTag(osdPushResult.getRequestTag());
                ret.setRequestId(osdPushResult.getRequestId());
                ret.setTimestamp(osdPushResult.getTimestamp());

                // A SubDeviceInfo is always returned, with deviceExist true by default. It turns
                // false only for code 200 when the inner reply fails and reports that the device
                // does not exist. Example: code 500 yields deviceExist true and no channel name.
                SubDeviceInfo subDeviceInfo = new SubDeviceInfo();
                subDeviceInfo.setDeviceExist(true);

                if (osdPushResult.getCode() == 200) {
                    if (osdPushResult.getData() != null && osdPushResult.getData().isSuccess()) {
                        subDeviceInfo.setChannelName(osdPushResult.getData().getOsd().getName());
                    } else if (osdPushResult.getData() != null && osdPushResult.getData().isDeviceNotExist()) {
                        subDeviceInfo.setDeviceExist(false);
                    }
                }
                ret.setData(subDeviceInfo);

                device.postResponse(callback, ret);
            }

        };
        device.requestSetting(request, cb);
    }

    @Override
    public void queryTimeConfig(final ResponseCallback<TimeConfig> callback) {
        // The JCP "timecfg -act list" reply is parsed into a TimeConfig; setTime, setTimezone and
        // setTimezoneAndTime use the same timecfg command with -act set.
        final String command = "timecfg -act list";

        SettingCallback cb = new SettingCallback() {

            private TimeConfig parseTimeConfig(SettingResponse settingResponse) {
                Map<String, String> responeMap = settingResponse.getParamMap();
                TimeConfig timeConfig = new TimeConfig();
                if (!JcpParser.fillFields(timeConfig, TimeConfig.class, responeMap)) {
                    return null;
                }
                return timeConfig;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Response2<TimeConfig> ret = new Response2<TimeConfig>();
                ret.copyFrom(response);

                SettingResponse settingResponse = response.getData();
                if (settingResponse != null && settingResponse.isOk()) {
                    final TimeConfig timeConfig = parseTimeConfig(settingResponse);
                    ret.setData(timeConfig);
                    ret.setDataValid(timeConfig != null);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public boolean isSilent() {
                return false;
            }

        };
        this.device.sendJcpCommand(command, cb);
    }

    @Override
    public void setLineDetectBlink(int blink, SettingCallback callback) {
        // Sets blink on line detect; setRectDetectBlink sets the same key on rect detect.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VGLINEDETECT");
        object.addProperty("blink", blink);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setRectDetectBlink(int blink, SettingCallback callback) {
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VGRECTDETECT");
        object.addProperty("blink", blink);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void queryDetectEnableConfig(final ResponseCallback<DetectEnableConfig> callback) {
        // On code 200 the SK_SETTING_GET_SHORTCUT reply, read as QualityLevels, is wrapped into a
        // DetectEnableConfig.
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_SHORTCUT");
        ResponseCallback<QualityLevels> cb = new ResponseCallback<QualityLevels>() {
            @Override
            public void onResponse(Response2<QualityLevels> qualityLevelsPushResult) {

                Response2<DetectEnableConfig> ret = new Response2<DetectEnableConfig>();
                ret.setSuccess(qualityLevelsPushResult.isSuccess());
                ret.setCode(qualityLevelsPushResult.getCode());
                ret.setDataValid(qualityLevelsPushResult.isDataValid());
                ret.setMessage(qualityLevelsPushResult.getMessage());
                ret.setRequestTag(qualityLevelsPushResult.getRequestTag());
                ret.setRequestId(qualityLevelsPushResult.getRequestId());
                ret.setTimestamp(qualityLevelsPushResult.getTimestamp());
                if (qualityLevelsPushResult.getCode() == 200) {
                    DetectEnableConfig detectEnableConfig = new DetectEnableConfig(qualityLevelsPushResult.getData());
                    ret.setData(detectEnableConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return QualityLevels.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        device.requestSetting(request, cb);
    }

    @Override
    public void setNameCommand(String strategy, SettingCallback callback) {
        // Sends timestrategy for line detect, the same request that setLineDetectTimeStrategy
        // builds.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VGLINEDETECT");
        object.addProperty("timestrategy",strategy);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setAudioOutputEnable(int volume, SettingCallback callback) {
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VOLUME");
        // The value is sent as a string, so 1 becomes "1"; queryAudioOutput treats only "1" as on.
        object.addProperty("audioout", "" + volume);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setRectDetectIndoor(int indoor, SettingCallback callback) {
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VGRECTDETECT");
        // The indoor value is sent unchanged on rect detect.
        object.addProperty("indoor",indoor);
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * Sets the reboot plan
     *  @param rebootPlan
     * @param callback
     */
    @Override
    public void setRebootPlan(ScheduleConfig rebootPlan, SettingCallback callback) {
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_REBOOTPLAN");
        // enable, time and repeat are copied from the ScheduleConfig as given; queryRebootPlan
        // builds a ScheduleConfig from the matching get request.
        object.addProperty("enable", rebootPlan.getEnable());
        object.addProperty("time", rebootPlan.getTime());
        object.addProperty("repeat", rebootPlan.getRepeat());
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void queryVideoConfig(final ResponseCallback<com.zennetra.picamera.config.sub.VideoConfig> callback) {
        // Sends the same SK_SETTING_GET_IMAGE request as queryImageConfig and
        // queryNightFaceConfig, each of which keeps a different view of the reply.
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_IMAGE");

        ResponseCallback<ImageSettings> cb = new ResponseCallback<ImageSettings>() {
            @Override
            public void onResponse(Response2<ImageSettings> videoPushResult) {
                Response2<com.zennetra.picamera.config.sub.VideoConfig> ret = new Response2<com.zennetra.picamera.config.sub.VideoConfig>();
                ret.setSuccess(videoPushResult.isSuccess());
                ret.setCode(videoPushResult.getCode());
                ret.setDataValid(videoPushResult.isDataValid());
                ret.setMessage(videoPushResult.getMessage());
                ret.setRequestTag(videoPushResult.getRequestTag());
                ret.setRequestId(videoPushResult.getRequestId());
                ret.setTimestamp(videoPushResult.getTimestamp());
                if (videoPushResult.getCode() == 200) {
                    // Image settings are wrapped into com.zennetra.picamera.config.sub.VideoConfig whenever the code is 200.
                    com.zennetra.picamera.config.sub.VideoConfig videoConfig = new com.zennetra.picamera.config.sub.VideoConfig(videoPushResult.getData());
                    ret.setData(videoConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return ImageSettings.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        device.requestSetting(request, cb);
    }

    /**
     * query fill light config
     *
     * @param callback query interface
     */
    @Override
    public void queryLightConfig(final ResponseCallback<LightConfig> callback) {
        // On code 200 the fill light reply is wrapped into a LightConfig, with no success-flag
        // check.
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_FILLLIGHT");
        ResponseCallback<NightLightConfig> cb = new ResponseCallback<NightLightConfig>() {
            @Override
            public void onResponse(Response2<NightLightConfig> nightlightPushResult) {
                Response2<LightConfig> ret = new Response2<LightConfig>();
                ret.setSuccess(nightlightPushResult.isSuccess());
                ret.setCode(nightlightPushResult.getCode());
                ret.setDataValid(nightlightPushResult.isDataValid());
                ret.setMessage(nightlightPushResult.getMessage());
                ret.setRequestTag(nightlightPushResult.getRequestTag());
                ret.setRequestId(nightlightPushResult.getRequestId());
                ret.setTimestamp(nightlightPushResult.getTimestamp());
                if (nightlightPushResult.getCode() == 200) {
                    LightConfig lightConfig = new LightConfig(nightlightPushResult.getData());
                    ret.setData(lightConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return NightLightConfig.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        device.requestSetting(request, cb);
    }

    /**
     * Sets device time
     *  @param time
     * @param callback
     */
    @Override
    public void setTime(long time,SettingCallback callback) {
        // The time is written in decimal by %s, so 12345 gives "timecfg -act set -time 12345"; the
        // time zone is left out.
        String command = String.format("timecfg -act set -time %s", time);
        this.device.sendJcpCommand(command, callback);
    }

    /**
     * query device capabilities
     *  @param callback  callback
     */
    @Override
    public void queryStringAsync(final ResponseCallback<String> callback) {
        // The capability list reaches the callback as unparsed text from the raw JCP path.
        String command = "skycap -act list";
        this.device.sendJcpRawCommand(command, callback);
    }

    @Override
    public void queryAudioConfig(final ResponseCallback<AudioConfig> callback) {
        // On code 200 the volume reply is wrapped into the alarm AudioConfig; queryAudioOutput and
        // queryAudioInput send the same request and keep single switches.
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_VOLUME");
        ResponseCallback<com.zennetra.picamera.bean.response.AudioConfig> cb = new ResponseCallback<com.zennetra.picamera.bean.response.AudioConfig>() {
            @Override
            public void onResponse(Response2<com.zennetra.picamera.bean.response.AudioConfig> audioPushResult) {

                Response2<AudioConfig> ret = new Response2<AudioConfig>();
                ret.setSuccess(audioPushResult.isSuccess());
                ret.setCode(audioPushResult.getCode());
                ret.setDataValid(audioPushResult.isDataValid());
                ret.setMessage(audioPushResult.getMessage());
                ret.setRequestTag(audioPushResult.getRequestTag());
                ret.setRequestId(audioPushResult.getRequestId());
                ret.setTimestamp(audioPushResult.getTimestamp());
                if (audioPushResult.getCode() == 200) {
                    AudioConfig audioConfig = new AudioConfig(audioPushResult.getData());
                    ret.setData(audioConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return com.zennetra.picamera.bean.response.AudioConfig.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        device.requestSetting(request, cb);
    }

    /**
     * Query the IR config
     *
     * @param callback response callback
     */
    @Override
    @Deprecated
    public void queryIrConfig(final ResponseCallback<IrScheduleConfig> callback) {
        // Uses the shared parseIrConfig. As with the other JCP list queries, the device status is
        // kept, and dataValid becomes false when the fields cannot be filled.
        final String command = "ircfg -act list";
        this.device.sendJcpCommand(command, new SettingCallback() {
            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Response2<IrScheduleConfig> ret = new Response2<IrScheduleConfig>();
                ret.copyFrom(response);
                SettingResponse settingResponse = response.getData();
                if (settingResponse != null && settingResponse.isOk()) {
                    IrScheduleConfig irSchedule = parseIrConfig(settingResponse);
                    ret.setData(irSchedule);
                    ret.setDataValid(irSchedule != null);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        });
    }

    /**
     * Sets wide dynamic range
     *  @param enable
     * @param callback
     */
    @Override
    public void setStrengthEnabled(boolean enable, SettingCallback callback) {
        // enable true sends wdr 1 and false sends wdr 0, inside the fill light setting.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_FILLLIGHT");
        object.addProperty("wdr", (enable) ? 1 : 0);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void runSysCtrlCommandZero(SettingCallback callback) {
        // Sends cmd "reboot" as a JSON SK_SETTING_SET_SYSCTRL request, while runSysCtrlCommandTwo
        // uses the JCP sysctrl command with -cmd 2.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_SYSCTRL");
        object.addProperty("cmd", "reboot");
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * query linkage config
     *  @param callback query callback
     */
    @Override
    public void queryLinkage(final ResponseCallback<LinkageResp> callback) {
        // LinkageResp reaches the caller unchanged; setMapCommand writes the linkage keys.
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_LINKAGE");
        device.requestSetting(request, callback);
    }

    @Override
    public void setRectDetectDirection(int direction, SettingCallback callback) {
        // The direction is sent in the dir key as given.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VGRECTDETECT");
        object.addProperty("dir", direction);
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * query alarm audio
     *
     * @param callback
     */
    @Override
    public void queryAlarmAudio(final ResponseCallback<AlarmSchedule> callback) {
        // The JCP "alarmaudio -act list" reply is parsed into an AlarmSchedule, with the same
        // status handling as the other JCP list queries.
        final String command = "alarmaudio -act list";

        SettingCallback scb = new SettingCallback() {

            private AlarmSchedule parseAlarmSchedule(SettingResponse settingResponse) {
                Map<String, String> responeMap = settingResponse.getParamMap();
                AlarmSchedule alarmSchedule = new AlarmSchedule();
                if (!JcpParser.fillFields(alarmSchedule, AlarmSchedule.class, responeMap)) {
                    return null;
                }
                return alarmSchedule;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Response2<AlarmSchedule> result = new Response2<AlarmSchedule>();
                result.copyFrom(response);
                SettingResponse settingResponse = response.getData();
                if (settingResponse != null && settingResponse.isOk()) {
                    AlarmSchedule alarmSchedule = parseAlarmSchedule(settingResponse);
                    result.setData(alarmSchedule);
                    result.setDataValid(alarmSchedule != null);
                }
                device.postResponse(callback, result);

            }

            @Override
            public boolean isSilent() {
                return false;
            }

        };
        device.sendJcpCommand(command, scb);

    }

    @Override
    public void queryAudioOutput(final ResponseCallback<XptSwitch> callback) {
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_VOLUME");
        ResponseCallback<com.zennetra.picamera.bean.response.AudioConfig> cb = new ResponseCallback<com.zennetra.picamera.bean.response.AudioConfig>() {
            @Override
            public void onResponse(Response2<com.zennetra.picamera.bean.response.AudioConfig> audioPushResult) {
                Response2<XptSwitch> ret = new Response2<XptSwitch>();
                ret.setSuccess(audioPushResult.isSuccess());
                ret.setCode(audioPushResult.getCode());
                ret.setDataValid(audioPushResult.isDataValid());
                ret.setMessage(audioPushResult.getMessage());
                ret.setRequestTag(audioPushResult.getRequestTag());
                ret.setRequestId(audioPushResult.getRequestId());
                ret.setTimestamp(audioPushResult.getTimestamp());
                if (audioPushResult.getCode() == 200) {
                    XptSwitch audioConfig = new XptSwitch();
                    // Both switches compare the text with "1" using TextUtils.equals, which
                    // accepts null, so "1" gives 1 while "0", "2" or null give 0. xptEnable comes
                    // from the audio out flag and enable from the audio out value.
                    audioConfig.setXptEnable(TextUtils.equals(audioPushResult.getData().getAudioOutFlag(), "1") ? 1 : 0);
                    audioConfig.setEnable(TextUtils.equals(audioPushResult.getData().getAudioOut(), "1") ? 1 : 0);
                    ret.setData(audioConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return com.zennetra.picamera.bean.response.AudioConfig.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        device.requestSetting(request, cb);
    }

    @Override
    public void runSysCtrlCommandTwo(SettingCallback callback) {
        // The JCP text is fixed, and the reply goes straight to callback.
        device.sendJcpCommand("sysctrl -act set -cmd 2", callback);
    }

    /**
     * Requests the human detect config and, on code 200, copies its alarm enable value unchanged
     * into SoundSwitchParam's soundEnable; setHumanDetectSound writes that field.
     */
    @Override
    public void queryHumanDetectSound(final ResponseCallback<SoundSwitchParam> callback) {
        ResponseCallback<HumanDetectResponse> cb = new ResponseCallback<HumanDetectResponse>() {

            @Override
            public void onResponse(Response2<HumanDetectResponse> humandetectPushResult) {
                Response2<SoundSwitchParam> ret = new Response2<SoundSwitchParam>();
                ret.setSuccess(humandetectPushResult.isSuccess());
                ret.setCode(humandetectPushResult.getCode());
                ret.setDataValid(humandetectPushResult.isDataValid());
                ret.setMessage(humandetectPushResult.getMessage());
                ret.setRequestTag(humandetectPushResult.getRequestTag());
                ret.setRequestId(humandetectPushResult.getRequestId());
                ret.setTimestamp(humandetectPushResult.getTimestamp());
                if (humandetectPushResult.getCode() == 200) {
                    SoundSwitchParam humanDetectConfig = new SoundSwitchParam();
                    humanDetectConfig.setSoundEnable(humandetectPushResult.getData().getAlarmEnable());
                    ret.setData(humanDetectConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return HumanDetectResponse.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_HUMANDETECT");
        device.requestSetting(request, cb);
    }

    @Override
    public void setRectDetectSoundConfig(@NonNull SettingRequest request, SettingCallback callback) {
        // The request's command arguments are appended to the ca2vgrectcfg set command as they
        // are. callback must be non-null, because the wrapper calls it directly.
        final String command = String.format("ca2vgrectcfg -act set %s", request.toCommandArgs());

        SettingCallback cb = new SettingCallback() {
            @Override
            public void onResponse(Response2<SettingResponse> response) {
                callback.onResponse(response);
            }

            @Override
            public boolean isSilent() {
                return callback.isSilent();
            }
        };
        this.device.sendJcpCommand(command, cb);
    }

    @Override
    public void setHumanDetectScreenEnable(int screenEnable, SettingCallback callback) {
        // Sets screenenable of human detect as given.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_HUMANDETECT");
        object.addProperty("screenenable", screenEnable);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void queryRectDetectConfig(final ResponseCallback<MotionConfig> callback) {
        // On code 200 the whole rect detect reply is wrapped into a MotionConfig; queryStatsAsync
        // sends the same request and returns the reply raw.
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_VGRECTDETECT");
        ResponseCallback<VgRectDetectConfig> cb = new ResponseCallback<VgRectDetectConfig>() {
            @Override
            public void onResponse(Response2<VgRectDetectConfig> alarmPushResult) {

                Response2<MotionConfig> ret = new Response2<MotionConfig>();
                ret.setSuccess(alarmPushResult.isSuccess());
                ret.setCode(alarmPushResult.getCode());
                ret.setDataValid(alarmPushResult.isDataValid());
                ret.setMessage(alarmPushResult.getMessage());
                ret.setRequestTag(alarmPushResult.getRequestTag());
                ret.setRequestId(alarmPushResult.getRequestId());
                ret.setTimestamp(alarmPushResult.getTimestamp());
                if (alarmPushResult.getCode() == 200) {
                    MotionConfig motionDetectConfig = new MotionConfig(alarmPushResult.getData());
                    ret.setData(motionDetectConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return VgRectDetectConfig.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        device.requestSetting(request, cb);
    }

    @Override
    public void setAudioConfig(@NonNull SettingRequest request, SettingCallback callback) {
        // Uses ProtocolUtils.putConfigParams rather than the putMapProperties that the detect
        // setters use, so that helper decides how the request's parameters are written.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VOLUME");
        ProtocolUtils.putConfigParams(object, request.getParams());
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setLineDetectConfig(@NonNull SettingRequest request, SettingCallback callback) {
        // Uses the same map-copy pattern as the other detect config setters, for line detect.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VGLINEDETECT");
        ProtocolUtils.putMapProperties(object, request.getParams());
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void queryRectDetectSound(final ResponseCallback<SoundAlarmSwitch> callback) {
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_VGRECTDETECT");
        ResponseCallback<VgRectDetectConfig> scb = new ResponseCallback<VgRectDetectConfig>() {

            @Override
            public void onResponse(Response2<VgRectDetectConfig> alarmPushResult) {

                Response2<SoundAlarmSwitch> ret = new Response2<SoundAlarmSwitch>();
                ret.setSuccess(alarmPushResult.isSuccess());
                ret.setCode(alarmPushResult.getCode());
                ret.setDataValid(alarmPushResult.isDataValid());
                ret.setMessage(alarmPushResult.getMessage());
                ret.setRequestTag(alarmPushResult.getRequestTag());
                ret.setRequestId(alarmPushResult.getRequestId());
                ret.setTimestamp(alarmPushResult.getTimestamp());
                // Applies the same rule as queryLineDetectSoundConfig: sound is on when either the
                // alarm or the detect enable is 1, so 1 and 0 give 1 and 0 and 0 give 0.
                if (alarmPushResult.getCode() == 200) {
                    SoundAlarmSwitch alarmConfig = new SoundAlarmSwitch();
                    int alarmEnable = alarmPushResult.getData().getAlarmEnable();
                    int detectEnable = alarmPushResult.getData().getDetectEnable();
                    alarmConfig.setSoundEnabled((alarmEnable == 1 || detectEnable == 1 ? 1 : 0));
                    ret.setData(alarmConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return MotionDetectResponse.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        device.requestSetting(request, scb);
    }

    @Override
    public void setImageReverse(int flip, SettingCallback callback) {
        // Sends only flip, after the same conversion that setImageConfig applies.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_IMAGE");
        object.addProperty("flip", ProtocolUtils.convertJcpFlipToSkyworth(flip));
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * Sets main and second stream
     *  @param streamConfig0
     * @param streamConfig1
     * @param callback
     */
    @Override
    public void setStreamConfigs(StreamConfig streamConfig0, StreamConfig streamConfig1, final SettingCallback callback) {
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VIDEO");
        // The array keeps the argument order, while each entry's name comes from its own streamId,
        // so two configs that both have streamId 0 would both be named "main". The 2 passed to
        // JsonArray only sizes its backing list.
        JsonArray array = new JsonArray(2);
        array.add(toStreamJson(streamConfig0));
        array.add(toStreamJson(streamConfig1));
        object.add("video", array);
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * Sets daynight mode
     *  @param daynightMode param for daynight mode
     * @param timeInfo begin and end time, may be null
     */
    @Override
    public void setScheduleCommand(int daynightMode, DayOfWeekTimeInfo timeInfo, SettingCallback callback) {
        // With null timeInfo only daynightmode is sent; otherwise begintime and endtime from
        // timeInfo are added.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_FILLLIGHT");
        object.addProperty("daynightmode", daynightMode);
        if (timeInfo != null) {
            object.addProperty("begintime", timeInfo.getBeginTime());
            object.addProperty("endtime", timeInfo.getEndTime());
        }
        device.sendSettingJson(object.toString(), callback);
    }

    /**
     * Not supported by this device, always answers with an error.
     */
    @Override
    public void setIndexedStringCommand(int index, String value, SettingCallback callback) {
        // index and value are ignored. The message is the localized setting_no_support_device
        // string, delivered through postResponse with code -1 from errorResponse.
        device.postResponse(callback, errorResponse(App.getInstance().getString(R.string.setting_no_support_device)));
    }

    @Override
    public void setMotionDetectTimeStrategy(String mode, SettingCallback callback) {
        // Sets timestrategy of motion detect as given.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_MOTIONDETECT");
        object.addProperty("timestrategy",mode);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setNightFaceMode(int scene, SettingCallback callback) {
        // Sets scene on the image setting, the value that queryNightFaceConfig reads back.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_IMAGE");
        object.addProperty("scene", scene);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void queryLineDetectSoundState(final ResponseCallback<SoundSwitchState> callback) {
        // The JCP "ca2vglinecfg -act list" reply is parsed into a SoundSwitchState;
        // setRectDetectSoundConfig writes through the ca2vgrectcfg command.
        String command = "ca2vglinecfg -act list";
        SettingCallback cb = new SettingCallback() {

            private SoundSwitchState parseSoundSwitchState(SettingResponse res) {
                Map<String, String> responeMap = res.getParamMap();
                SoundSwitchState state = new SoundSwitchState();
                if (!JcpParser.fillFields(state, SoundSwitchState.class, responeMap)) {
                    return null;
                }
                return state;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Response2<SoundSwitchState> ret = new Response2<SoundSwitchState>();
                ret.copyFrom(response);

                SettingResponse settingResponse = response.getData();
                if (settingResponse != null && settingResponse.isOk()) {
                    final SoundSwitchState settings = parseSoundSwitchState(settingResponse);
                    ret.setData(settings);
                    ret.setDataValid(settings != null);
                }
                device.postResponse(callback, ret);

            }

            @Override
            public boolean isSilent() {
                return false;
            }

        };
        this.device.sendJcpCommand(command, cb);
    }

    @Override
    public void queryImageConfig(final ResponseCallback<ImageConfig> callback) {
        // On code 200 the whole image reply is wrapped into an ImageConfig; setImageConfig writes
        // five of its values back.
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_IMAGE");
        ResponseCallback<ImageSettings> cb = new ResponseCallback<ImageSettings>() {
            @Override
            public void onResponse(Response2<ImageSettings> imagePushResult) {
                Response2<ImageConfig> ret = new Response2<ImageConfig>();
                ret.setSuccess(imagePushResult.isSuccess());
                ret.setCode(imagePushResult.getCode());
                ret.setDataValid(imagePushResult.isDataValid());
                ret.setMessage(imagePushResult.getMessage());
                ret.setRequestTag(imagePushResult.getRequestTag());
                ret.setRequestId(imagePushResult.getRequestId());
                ret.setTimestamp(imagePushResult.getTimestamp());
                if (imagePushResult.getCode() == 200) {
                    ImageConfig imageConfig = new ImageConfig(imagePushResult.getData());
                    ret.setData(imageConfig);
                }
                device.postResponse(callback, ret);
            }

            @Override
            public Class<?> getDataClass() {
                return ImageSettings.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        };
        device.requestSetting(request,cb);
    }

    @Override
    public void setLineDetectTimeStrategy(String strategy, SettingCallback callback) {
        // Sets timestrategy of line detect as given.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VGLINEDETECT");
        object.addProperty("timestrategy", strategy);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setHumanDetectLevel(int level, SettingCallback callback) {
        // The level is sent as given, with no range check here.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_HUMANDETECT");
        object.addProperty("level", level);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setHumanDetectSound(int alarmEnable, SettingCallback callback) {
        // Sets alarm_enable of human detect, the value queryHumanDetectSound reads back.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_HUMANDETECT");
        object.addProperty("alarm_enable", alarmEnable);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setHumanDetectOutdoor(int indoor, SettingCallback callback) {
        // The argument is sent unchanged under the key indoor; setRectDetectIndoor and
        // setLineDetectIndoor do the same for the other detectors.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_HUMANDETECT");
        object.addProperty("indoor", indoor);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public boolean isReady() {
        // Sends a PTZ move right at middle speed through sendCommandOk and blocks until the device
        // answers; the result is true only for reply code 200.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_PTZ");
        object.addProperty("speed", "middle");
        object.addProperty("cmd", "right");
        return sendCommandOk(object.toString());
    }

    @Override
    public void setLightShineMode(int mode, SettingCallback callback) {
        // Sets filllightmode as given on the fill light setting.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_FILLLIGHT");
        object.addProperty("filllightmode", mode);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setLineDetectIndoor(int indoor, SettingCallback callback) {
        // Sets indoor on line detect as given.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VGLINEDETECT");
        object.addProperty("indoor", indoor);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setRegionCommand(Point point0, Point point1, Point point2, Point point3, SettingCallback callback) {
        // The four corners go out as x0/y0 through x3/y3 in argument order; each Point must be
        // non-null, because its fields are read directly.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VGRECTDETECT");
        object.addProperty("x0", point0.x);
        object.addProperty("y0", point0.y);
        object.addProperty("x1", point1.x);
        object.addProperty("y1", point1.y);
        object.addProperty("x2", point2.x);
        object.addProperty("y2", point2.y);
        object.addProperty("x3", point3.x);
        object.addProperty("y3", point3.y);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setTimezone(int timeZone, SettingCallback callback) {
        // The time zone is written in decimal, so 8 gives "timecfg -act set -timezone 8".
        String command = String.format("timecfg -act set -timezone %s", timeZone);
        device.sendJcpCommand(command, callback);
    }

    @Override
    public void queryStatsAsync(final ResponseCallback<VgRectDetectConfig> callback) {
        // The rect detect reply reaches the caller raw as VgRectDetectConfig.
        device.requestSetting(ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_VGRECTDETECT"), callback);
    }

    @Override
    public boolean isEnabled() {
        // Sends a PTZ move left at middle speed and blocks like isReady.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_PTZ");
        object.addProperty("speed", "middle");
        object.addProperty("cmd", "left");
        return sendCommandOk(object.toString());
    }

    @Override
    public void queryAudioInput(final ResponseCallback<XptSwitch> callback) {
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_VOLUME");
        device.requestSetting(request, new ResponseCallback<com.zennetra.picamera.bean.response.AudioConfig>() {
            @Override
            public Class<?> getDataClass() {
                return com.zennetra.picamera.bean.response.AudioConfig.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<com.zennetra.picamera.bean.response.AudioConfig> audioPushResult) {
                Response2<XptSwitch> ret = new Response2<XptSwitch>();
                ret.setSuccess(audioPushResult.isSuccess());
                ret.setCode(audioPushResult.getCode());
                ret.setDataValid(audioPushResult.isDataValid());
                ret.setMessage(audioPushResult.getMessage());
                ret.setRequestTag(audioPushResult.getRequestTag());
                ret.setRequestId(audioPushResult.getRequestId());
                ret.setTimestamp(audioPushResult.getTimestamp());
                if (audioPushResult.getCode() == 200) {
                    XptSwitch audioSwitch = new XptSwitch();
                    // Only the audio in text "1" gives enable 1, and any other text or null gives
                    // 0; setAudioInputType writes audioin as a string.
                    audioSwitch.setEnable(TextUtils.equals(audioPushResult.getData().getAudioIn(), "1") ? 1 : 0);
                    ret.setData(audioSwitch);
                }
                device.postResponse(callback, ret);
            }
        });
    }

    @Override
    public boolean isActive() {
        // Sends PTZ focus+ at middle speed, blocks, and returns true only on code 200.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_PTZ");
        object.addProperty("cmd", "focus+");
        object.addProperty("speed", "middle");
        return sendCommandOk(object.toString());
    }

    @Override
    public void setHumanDetectTimeStrategy(String strategy, SettingCallback callback) {
        // Sets timestrategy of human detect as given.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_HUMANDETECT");
        object.addProperty("timestrategy", strategy);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void queryRebootPlan(final ResponseCallback<ScheduleConfig> callback) {
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_REBOOTPLAN");
        device.requestSetting(request, new ResponseCallback<ScheduleResponse>() {
            @Override
            public Class<?> getDataClass() {
                return ScheduleResponse.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<ScheduleResponse> scheduleResult) {
                Response2<ScheduleConfig> ret = new Response2<ScheduleConfig>();
                ret.setSuccess(scheduleResult.isSuccess());
                ret.setCode(scheduleResult.getCode());
                ret.setDataValid(scheduleResult.isDataValid());
                ret.setMessage(scheduleResult.getMessage());
                ret.setRequestTag(scheduleResult.getRequestTag());
                ret.setRequestId(scheduleResult.getRequestId());
                ret.setTimestamp(scheduleResult.getTimestamp());
                // The ScheduleConfig is built only for code 200 with the inner reply present and
                // successful; otherwise the caller gets the status alone.
                if (scheduleResult.getCode() == 200 && scheduleResult.getData() != null && scheduleResult.getData().isSuccess()) {
                    ret.setData(new ScheduleConfig(scheduleResult.getData()));
                }
                device.postResponse(callback, ret);
            }
        });
    }

    @Override
    public boolean isOnline() {
        // Sends a PTZ move up at middle speed and blocks until the reply.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_PTZ");
        object.addProperty("speed", "middle");
        object.addProperty("cmd", "up");
        return sendCommandOk(object.toString());
    }

    @Override
    public void setAudioInputType(int volume, SettingCallback callback) {
        // The value is sent as a string, so 1 becomes "1".
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VOLUME");
        object.addProperty("audioin", "" + volume);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setLineDetectRegion(DetectRegionConfig region, SettingCallback callback) {
        // Sends the region's eight values as given, under x0, y0, x1, y1, dx0, dy0, dx1 and dy1.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VGLINEDETECT");
        object.addProperty("x0", region.getX0());
        object.addProperty("y0", region.getY0());
        object.addProperty("x1", region.getX1());
        object.addProperty("y1", region.getY1());
        object.addProperty("dx0", region.getDx0());
        object.addProperty("dy0", region.getDy0());
        object.addProperty("dx1", region.getDx1());
        object.addProperty("dy1", region.getDy1());
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setObjectDetectTimeStrategy(String strategy, SettingCallback callback) {
        // Sets timestrategy of object detect as given.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_OBJECTDETECT");
        object.addProperty("timestrategy", strategy);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setRectDetectSoundSwitch(int alarmEnable, SettingCallback callback) {
        // Builds the same alarm_enable request as setRectDetectSound.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_VGRECTDETECT");
        object.addProperty("alarm_enable", alarmEnable);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void setHumanDetectDesc(@NonNull String area, SettingCallback callback) {
        // area must be non-null; it goes into the mbdesc field of human detect unchanged.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_HUMANDETECT");
        object.addProperty("mbdesc", area);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void startAutoFollow(SettingCallback callback) {
        // Sends PTZ cmd calibrate with no speed, and the reply goes to callback without blocking,
        // unlike the boolean PTZ methods.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_PTZ");
        object.addProperty("cmd", "calibrate");
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void queryNetworkConfig(final ResponseCallback<com.zennetra.picamera.alarm.NetworkConfig> callback) {
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_ETHNET");
        device.requestSetting(request, new ResponseCallback<NetworkConfig>() {
            @Override
            public Class<?> getDataClass() {
                return NetworkConfig.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<NetworkConfig> networkResponse) {
                NetworkConfig ethNet = networkResponse.getData();
                Response2<com.zennetra.picamera.alarm.NetworkConfig> ret = new Response2<com.zennetra.picamera.alarm.NetworkConfig>();
                ret.setSuccess(networkResponse.isSuccess());
                ret.setCode(networkResponse.getCode());
                ret.setDataValid(networkResponse.isDataValid());
                ret.setMessage(networkResponse.getMessage());
                ret.setRequestTag(networkResponse.getRequestTag());
                ret.setRequestId(networkResponse.getRequestId());
                ret.setTimestamp(networkResponse.getTimestamp());
                if (networkResponse.getCode() == 200) {
                    // The whole network answer is wrapped into com.zennetra.picamera.alarm.NetworkConfig. queryDnsIpConfig
                    // keeps only DNS and IP.
                    ret.setData(new com.zennetra.picamera.alarm.NetworkConfig(ethNet));
                }
                device.postResponse(callback, ret);
            }
        });
    }

    @Override
    public void setTiltSpeed(int presetId, SettingCallback callback) {
        // Sends SK_PTZ_CONFIG_PRESET_DEL with the given presetId unchanged.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_PTZ_CONFIG_PRESET_DEL");
        object.addProperty("presetId", presetId);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public boolean isConnected() {
        // Sends a PTZ move down at middle speed and blocks until the reply.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_PTZ");
        object.addProperty("speed", "middle");
        object.addProperty("cmd", "down");
        return sendCommandOk(object.toString());
    }

    @Override
    public boolean isRecording() {
        // Sends PTZ stop with no speed key, the same request that isRunning sends, and blocks
        // until the reply.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_PTZ");
        object.addProperty("cmd", "stop");
        return sendCommandOk(object.toString());
    }

    @Override
    public void setRectDetectConfigAsync(@NonNull SettingRequest request, final ResponseCallback<SettingResponse> callback) {
        // The request's command arguments follow "vgrect -act set" as they are. The wrapper
        // forwards the reply and the silent flag to callback, which must be non-null.
        String command = String.format("vgrect -act set %s", request.toCommandArgs());
        this.device.sendJcpCommand(command, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return callback.isSilent();
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                callback.onResponse(response);
            }
        });
    }

    @Override
    public boolean isMuted() {
        // Sends PTZ zoom- at middle speed, blocks, and returns true only on code 200.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_PTZ");
        object.addProperty("cmd", "zoom-");
        object.addProperty("speed", "middle");
        return sendCommandOk(object.toString());
    }

    @Override
    public boolean isLocked() {
        // Sends PTZ zoom+ at middle speed, blocks, and returns true only on code 200.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_PTZ");
        object.addProperty("cmd", "zoom+");
        object.addProperty("speed", "middle");
        return sendCommandOk(object.toString());
    }

    @Override
    public boolean isPaired() {
        // Sends PTZ focus- at middle speed, blocks, and returns true only on code 200.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_PTZ");
        object.addProperty("cmd", "focus-");
        object.addProperty("speed", "middle");
        return sendCommandOk(object.toString());
    }

    @Override
    public boolean isSupported() {
        // Sends PTZ stop together with action "up", which sets it apart from the stop sent by
        // isRecording and isRunning.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_PTZ");
        object.addProperty("cmd", "stop");
        object.addProperty("action", "up");
        return sendCommandOk(object.toString());
    }

    @Override
    public boolean isRunning() {
        // Sends PTZ stop with no speed key, identical to isRecording's request.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_PTZ");
        object.addProperty("cmd", "stop");
        return sendCommandOk(object.toString());
    }

    @Override
    public void setWhiteLightTime(int duration, SettingCallback callback) {
        // The duration is sent as given on the fill light setting, with no unit conversion here.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_FILLLIGHT");
        object.addProperty("duration", duration);
        device.sendSettingJson(object.toString(), callback);
    }

    @Override
    public void queryObjectDetectConfig(final ResponseCallback<com.zennetra.picamera.alarm.AlarmConfig> callback) {
        String request = ProtocolUtils.buildSettingRequestText(getChannelId(), "SK_SETTING_GET_OBJECTDETECT");
        device.requestSetting(request, new ResponseCallback<CarDetectResponse>() {
            @Override
            public Class<?> getDataClass() {
                return CarDetectResponse.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<CarDetectResponse> queryResp) {
                Response2<com.zennetra.picamera.alarm.AlarmConfig> ret = new Response2<com.zennetra.picamera.alarm.AlarmConfig>();
                ret.setSuccess(queryResp.isSuccess());
                ret.setCode(queryResp.getCode());
                ret.setDataValid(queryResp.isDataValid());
                ret.setMessage(queryResp.getMessage());
                ret.setRequestTag(queryResp.getRequestTag());
                ret.setRequestId(queryResp.getRequestId());
                ret.setTimestamp(queryResp.getTimestamp());
                if (queryResp.getCode() == 200) {
                    // The object detect answer is wrapped into com.zennetra.picamera.alarm.AlarmConfig whenever the
                    // code is 200.
                    ret.setData(new com.zennetra.picamera.alarm.AlarmConfig(queryResp.getData()));
                }
                device.postResponse(callback, ret);
            }
        });
    }

    @Override
    public void setLineDetectSound(int encodeExt, SettingCallback callback) {
        // Sends encode_ext with the given value inside SK_SETTING_SET_FILLLIGHT, not in a detect
        // setting.
        JsonObject object = ProtocolUtils.buildSettingRequest(getChannelId(), "SK_SETTING_SET_FILLLIGHT");
        object.addProperty("encode_ext", encodeExt);
        device.sendSettingJson(object.toString(), callback);
    }
}
