/*
 * Turns typed camera settings calls into text commands such as "name -act set ..." or "name -act
 * list" and sends them over the DeviceChannel given to the constructor, which is the class's only
 * instance state. Setters build the command with String.format or SettingRequest.build and pass
 * the caller's callback to device.sendCommand, sometimes wrapped so that only isSilent and
 * onResponse are forwarded. Most queries copy the reply into a new typed Response2, fill a config
 * object from the reply's key-value params with JcpParser.fillFields, and hand the result to
 * device.deliverResponse. queryListAsync and queryStorageInfo instead use sendQuery, receive the
 * raw reply text and parse it themselves, while queryVideoEncoderOptions reads a bundled JSON
 * asset rather than asking the device. Every boolean is* method blocks its caller in
 * sendCommandSucceeded until a reply arrives.
 */
package com.zennetra.picamera.iotdevice.xpt20;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.response.LinkageResp;
import com.zennetra.picamera.bean.response.SoundInfo;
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
import com.zennetra.picamera.alarm.AlarmSchedule;
import com.zennetra.picamera.alarm.AlarmChannels;
import com.zennetra.picamera.alarm.AlarmConfig;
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
import com.zennetra.picamera.alarm.SoundAlarmSwitch;
import com.zennetra.picamera.alarm.RoiPointConfig;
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
import com.zennetra.picamera.codec.jcp.JcpParser;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingRequest;
import com.zennetra.picamera.codec.setting.SettingResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;

/**
 * Each method works only through the device field and keeps nothing between calls; the handling of
 * each reply lives in its own anonymous callback, so calls do not share mutable state inside this
 * class.
 */
public class JcpDeviceController implements DeviceCommands {
    /**
     * Tag shared by every Log and Logger call in this class.
     */
    private static final String LOG_TAG = "DevControlByJcp";

    /**
     * Carries every command, query and deliverResponse call made here; it is assigned once in the
     * constructor and never reassigned in this class.
     */
    private DeviceChannel device;

    /**
     * No null check is made here, so a null channel shows up only as a NullPointerException on the
     * first command sent.
     */
    public JcpDeviceController(DeviceChannel device) {
        this.device = device;
    }

    /**
     * 判断指令是否发送成功
     */
    private boolean sendCommandSucceeded(String cmd) {
        // Blocks the calling thread until onResponse below fills blockingResult. If the first
        // await yields null, the result is reset and awaited exactly once more. A second null is
        // reported as false unless onResponse has already recorded a reply. Only a DeviceResponse
        // whose code is 200 counts as success, so any other code, or no reply at all, gives false.
        final BlockingResult blockingResult = new BlockingResult<>();
        // onResponse writes this reference before it touches blockingResult, so any reply that has
        // reached onResponse is kept here even after blockingResult.reset() clears the shared
        // result for the second wait.
        final AtomicReference<Response2<?>> reply = new AtomicReference<>();
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                // Status probes report false from isSilent no matter who calls them, because no
                // outside callback is involved.
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                // Order matters: the reply is recorded, then the result and done flag are set, and
                // signal comes last so a woken waiter already sees a filled result.
                reply.set(response);
                blockingResult.setResult(response);
                blockingResult.setDone(true);
                blockingResult.signal();
            }
        });
        // The stored reply is the Response2 handed to onResponse.
        Response2<?> response = (Response2<?>) blockingResult.await();
        if (response == null) {
            blockingResult.reset();
            response = (Response2<?>) blockingResult.await();
            if (response == null) {
                response = reply.get();
            }
        }
        return response != null && response.getCode() == 200;
    }

    /**
     * 查询音频通道的开关信息
     */
    private void queryAudioChannel(String cmd, final ResponseCallback<XptSwitch> responseCallback) {
        // Shared by queryAudioInput and queryAudioOutput, which differ only in the list command
        // they pass; both get an XptSwitch filled from the reply params.
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                // The typed result starts from the raw response through copyFrom; parsing happens
                // only when the reply carries data and that data reports success, otherwise the
                // copied fields are delivered unchanged with no data.
                final Response2<XptSwitch> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final XptSwitch ret = parse(data);
                    result.setData(ret);
                    // Success depends on whether fillFields set anything, so a reply that parsed
                    // but matched no XptSwitch field is delivered as a failure.
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(responseCallback, result);
            }

            private XptSwitch parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final XptSwitch element = new XptSwitch();
                boolean filled = JcpParser.fillFields(element, XptSwitch.class, params);
                // A null here is what turns an unmatched reply into success false in onResponse
                // above.
                return filled ? element : null;
            }
        });
    }

    /**
     * 解析红外设置信息
     */
    private IrScheduleConfig parseIrConfig(SettingResponse data) {
        // Used only by queryIrConfig; it returns null when fillFields reports that nothing was
        // filled, and the caller turns that null into success false.
        final Map<String, String> params = data.getParams();
        final IrScheduleConfig element = new IrScheduleConfig();
        boolean filled = JcpParser.fillFields(element, IrScheduleConfig.class, params);
        return filled ? element : null;
    }

    /**
     * vgline -act set -timestrategy (时间策略)
     */
    @Override
    public void setNameCommand(String timestrategy, final SettingCallback callback) {
        // The strategy text goes in verbatim through %s, with no quoting or escaping here; the
        // command is the same one setLineDetectTimeStrategy sends, and only the callback handling
        // differs.
        String cmd = String.format("vgline -act set -timestrategy %s", timestrategy);
        // The wrapper forwards only isSilent and onResponse to the caller's callback, so the reply
        // reaches the caller unchanged.
        device.sendCommand(cmd, new SettingCallback() {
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
    public void setAuthModeAsync(boolean enabled, final ResponseCallback<SettingResponse> callback) {
        // The flag becomes a digit, so true sends "authmode -act set -mode 1" and false sends "...
        // -mode 0".
        String cmd = String.format("authmode -act set -mode %s", enabled ? 1 : 0);
        // Adapts the caller's ResponseCallback of SettingResponse to the SettingCallback that
        // sendCommand takes, passing the raw response through without any conversion.
        device.sendCommand(cmd, new SettingCallback() {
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
    public void setLightGrade(int lightgrade, final SettingCallback callback) {
        // %d needs an integer argument; for example a grade of 3 produces "lightextcfg -act set
        // -lightgrade 3".
        String lightgradeCmd = String.format("lightextcfg -act set -lightgrade %d", lightgrade);
        device.sendCommand(lightgradeCmd, new SettingCallback() {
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
    public void queryStatusAsync(ResponseCallback<CarDetectResponse> callback) {

    }

    @Override
    public void setHumanDetectLevel(int level, SettingCallback callback) {
        // Changes one humandetectcfg field per call; setHumanDetectOutdoor,
        // setHumanDetectTimeStrategy, setHumanDetectDesc and setHumanDetectScreenEnable follow the
        // same pattern for their own fields.
        String cmd = String.format("humandetectcfg -act set -level %d", level);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setHumanDetectSound(int sounden, SettingCallback callback) {
        // Uses the separate ca2humandetectcfg command; queryHumanDetectSound reads the same
        // command back with "-act list".
        String cmd = String.format("ca2humandetectcfg -act set -sounden %d", sounden);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setAdminPasswordAsync(String pwd, final ResponseCallback<SettingResponse> callback) {
        // The user name and group are fixed, and the password goes in verbatim through %s with no
        // quoting or escaping done in this method.
        String cmd = String.format("userpasswd -act set -user admin -password %s -group 0", pwd);
        device.sendCommand(cmd, new SettingCallback() {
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
    public void queryInfoAsync(ResponseCallback<SoundInfo> callback) {
        // Sends nothing to the device: the caller always gets a failed response with status -1,
        // completed false and no data.
        Response2<SoundInfo> response = new Response2<>();
        response.setStatusCode(-1);
        response.setCompleted(false);
        response.setSuccess(false);
        device.deliverResponse(callback, response);
    }

    @Override
    public void queryListAsync(final ResponseCallback<List<RoiPointConfig>> callback) {
        // sendQuery, together with getResultType returning String.class below, delivers the reply
        // as raw text, which this callback parses itself instead of receiving a ready
        // SettingResponse.
        device.sendQuery("presetcfg -act list", new ResponseCallback<String>() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<String> response) {
                Response2<List<RoiPointConfig>> result = new Response2<>();
                // Transport failure: status -1, with channel, device id and message copied from
                // the raw response so the caller can tell which device failed.
                if (!response.isSuccess()) {
                    result.setStatusCode(-1);
                    result.setCompleted(false);
                    result.setSuccess(false);
                    result.setChannel(response.getChannel());
                    result.setDeviceId(response.getDeviceId());
                    result.setMessage(response.getMessage());
                    device.deliverResponse(callback, result);
                    Log.w(LOG_TAG, "getPreSetInfo request failed failed.");
                    return;
                }
                Logger.debug(LOG_TAG, "response.getData():" + response.getData());
                // Second stage: the raw text is parsed into a SettingResponse, and a parse failure
                // is reported with the parser's own message instead of the transport message.
                final SettingResponse parsedResult = JcpParser.parseResponse(response.getData());
                if (!parsedResult.isSuccess()) {
                    Log.w(LOG_TAG, "getPresetInfo parse JCPResult failed.");
                    result.setStatusCode(-1);
                    result.setCompleted(false);
                    result.setSuccess(false);
                    result.setChannel(response.getChannel());
                    result.setDeviceId(response.getDeviceId());
                    result.setMessage(parsedResult.getMessage());
                    device.deliverResponse(callback, result);
                    return;
                }
                // Reaching this point means both stages succeeded, so the result is always marked
                // 200, completed and successful, even when the parsed list is empty.
                List<RoiPointConfig> ret = parse(parsedResult);
                result.setStatusCode(200);
                result.setData(ret);
                result.setCompleted(true);
                result.setSuccess(true);
                result.setChannel(response.getChannel());
                result.setDeviceId(response.getDeviceId());
                result.setMessage("success");

                device.deliverResponse(callback, result);
            }

            // The raw reply holds one preset per segment separated by "#"; for example "a#b" gives
            // two segments, and each one is wrapped in its own SettingResponse so its params can
            // be read alone.
            private List<RoiPointConfig> parse(SettingResponse parsedResult) {
                String finalResponse = parsedResult.getRaw();
                String[] presetInfos = finalResponse.split("#");
                List<RoiPointConfig> ret = new ArrayList<>();
                if (presetInfos != null) {
                    for (String info : presetInfos) {
                        final SettingResponse singleResult = new SettingResponse(info);
                        singleResult.setRaw(info);
                        final RoiPointConfig presetInfo = JcpParser.parseObject(RoiPointConfig.class, singleResult.getParams());
                        // Only entries whose enable field is 1 are kept, and their id is shifted
                        // up by one, so a device id of 0 reaches the caller as 1.
                        if (presetInfo != null  && presetInfo.getEnable() == 1) {
                            presetInfo.setPointId(presetInfo.getPointId() + 1);
                            ret.add(presetInfo);
                        }
                    }
                }
                // Sorts ascending by the shifted id; entries with equal ids keep their reply order
                // because Collections.sort is stable.
                Collections.sort(ret, new Comparator<RoiPointConfig>() {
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
                return ret;
            }

            @Override
            public Class<?> getResultType() {
                return String.class;
            }
        });
    }

    @Override
    public void queryConfigAsync(ResponseCallback<MotionDetectResponse> callback) {

    }

    @Override
    public void setHumanDetectOutdoor(int outdoor, SettingCallback callback) {
        String cmd = String.format("humandetectcfg -act set -outdoor %d", outdoor);
        device.sendCommand(cmd, callback);
    }

    @Override
    public boolean isReady() {
        // Blocks the calling thread until sendCommandSucceeded returns; true only for a reply with
        // code 200.
        return sendCommandSucceeded("pelcod20ctrl -type 1 -cmd 4 -data1 50");
    }

    @Override
    public void queryDetailAsync(ResponseCallback<HumanDetectResponse> callback) {
    }

    @Override
    public void setLightShineMode(int shinemode, final SettingCallback callback) {
        String cmd = String.format("lightextcfg -act set -shinemode %d", shinemode);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setLineDetectIndoor(int indoor, SettingCallback callback) {
        String cmd = String.format("vgline -act set -indoor %d", indoor);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setRegionCommand(Point point1, Point point2, Point point3, Point point4, SettingCallback callback) {
        // The four corners become x0/y0 through x3/y3 in the order the points are passed, so
        // swapping arguments changes which corner the device receives as first.
        SettingRequest request = new SettingRequest();
        request.put("x0", point1.x);
        request.put("y0", point1.y);
        request.put("x1", point2.x);
        request.put("y1", point2.y);
        request.put("x2", point3.x);
        request.put("y2", point3.y);
        request.put("x3", point4.x);
        request.put("y3", point4.y);
        String cmd = String.format("vgrect -act set %s", request.build());
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setTimezone(int timezone, SettingCallback callback) {
        // The int goes through %s and so appears as plain decimal text, for example 8 becomes
        // "-timezone 8".
        String cmd = String.format("timecfg -act set -timezone %s", timezone);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryStatsAsync(ResponseCallback<VgRectDetectConfig> callback) {

    }

    @Override
    public void setObjectDetectDesc(String area, final SettingCallback callback) {
        // Same objectdetect command family as setObjectDetectTimeStrategy and
        // setObjectDetectConfig; this one wraps the callback and forwards only isSilent and
        // onResponse.
        String cmd = String.format("objectdetect -act set -mbdesc %s", area);
        device.sendCommand(cmd, new SettingCallback() {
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
    public void queryOsdConfig(final ResponseCallback<OsdConfig> callback) {
        // Unlike most queries here, only a missing payload is checked, so parse also runs on a
        // reply whose isSuccess is false, and success then rests on fillFields alone.
        String cmd = "osdcfg -act list";
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<OsdConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null) {
                    final OsdConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private OsdConfig parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final OsdConfig element = new OsdConfig();
                boolean filled = JcpParser.fillFields(element, OsdConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void setTimezoneAndTime(int timezone, long time, SettingCallback callback) {
        // Both values go through %s, so the long time is written as plain decimal digits after the
        // timezone in one command.
        String cmd = String.format("timecfg -act set -timezone %s -time %s", timezone, time);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryVersionInfo(final ResponseCallback<DeviceInfo2> callback) {
        // The version reply params fill a DeviceInfo2; a reply with no matching fields is
        // delivered as success false with null data.
        String cmd = "version -act list";
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<DeviceInfo2> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final DeviceInfo2 ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private DeviceInfo2 parse(final SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final DeviceInfo2 element = new DeviceInfo2();
                boolean filled = JcpParser.fillFields(element, DeviceInfo2.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void queryLineDetectSoundConfig(final ResponseCallback<SoundSwitchConfig> callback) {
        // queryLineDetectSoundSwitch and queryLineDetectSoundState send this same list command and
        // fill a different type from the same params.
        String cmd = "ca2vglinecfg -act list";
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<SoundSwitchConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final SoundSwitchConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private SoundSwitchConfig parse(final SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final SoundSwitchConfig element = new SoundSwitchConfig();
                boolean filled = JcpParser.fillFields(element, SoundSwitchConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void queryLineDetectSoundSwitch(final ResponseCallback<SoundDetectSwitch> callback) {
        // Same command as queryLineDetectSoundConfig; only the target type given to fillFields
        // differs.
        String cmd = "ca2vglinecfg -act list";
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<SoundDetectSwitch> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final SoundDetectSwitch ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private SoundDetectSwitch parse(final SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final SoundDetectSwitch element = new SoundDetectSwitch();
                boolean filled = JcpParser.fillFields(element, SoundDetectSwitch.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void queryLineDetectRegion(final ResponseCallback<DetectRegionConfig> callback) {
        // queryLineDetectSettings sends the same "vgline -act list" and fills HumanDetectSettings
        // instead of DetectRegionConfig from the same reply.
        String cmd = "vgline -act list";
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<DetectRegionConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final DetectRegionConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private DetectRegionConfig parse(final SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final DetectRegionConfig element = new DetectRegionConfig();
                boolean filled = JcpParser.fillFields(element, DetectRegionConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void queryStorageInfo(final ResponseCallback<StorageInfo> callback) {
        // Uses sendQuery and raw text like queryListAsync, but checks three stages (transport,
        // reply parse, field fill), and each failing stage delivers status -1 with its own
        // message.
        device.sendQuery("devrecordcfg -act list", new ResponseCallback<String>() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<String> response) {
                final Response2<StorageInfo> result = new Response2<>();
                if (!response.isSuccess()) {
                    result.setStatusCode(-1);
                    result.setCompleted(false);
                    result.setSuccess(false);
                    result.setChannel(response.getChannel());
                    result.setDeviceId(response.getDeviceId());
                    result.setMessage(response.getMessage());
                    device.deliverResponse(callback, result);
                    Log.w(LOG_TAG, "jcpRequestSdcardInfo request failed failed.");
                    return;
                }

                // A transport success can still carry a reply the parser rejects; that case is
                // reported with the parser's message.
                final SettingResponse parsedResult = JcpParser.parseResponse(response.getData());
                if (!parsedResult.isSuccess()) {
                    Log.w(LOG_TAG, "jcpRequestSdcardInfo parse JCPResult failed.");
                    result.setStatusCode(-1);
                    result.setCompleted(false);
                    result.setSuccess(false);
                    result.setChannel(response.getChannel());
                    result.setDeviceId(response.getDeviceId());
                    result.setMessage(parsedResult.getMessage());
                    device.deliverResponse(callback, result);
                    return;
                }

                // Third stage: fillFields matched nothing in a reply that parsed, which is
                // reported with a fixed message rather than one taken from the device.
                final StorageInfo sdcardInfo = parse(parsedResult);
                if (sdcardInfo == null) {
                    Log.w(LOG_TAG, "jcpRequestSdcardInfo parse JCPSdcardInfo failed");
                    result.setStatusCode(-1);
                    result.setCompleted(false);
                    result.setSuccess(false);
                    result.setChannel(response.getChannel());
                    result.setDeviceId(response.getDeviceId());
                    result.setMessage("parse JCPSdcardInfo failed");
                    device.deliverResponse(callback, result);
                    return;
                }

                // Only after all three stages pass is the result marked 200, completed and
                // successful.
                result.setStatusCode(200);
                result.setData(sdcardInfo);
                result.setCompleted(true);
                result.setSuccess(true);
                result.setChannel(response.getChannel());
                result.setDeviceId(response.getDeviceId());
                result.setMessage("success");

                device.deliverResponse(callback, result);
            }

            private StorageInfo parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final StorageInfo element = new StorageInfo();
                boolean filled = JcpParser.fillFields(element, StorageInfo.class, params);
                return filled ? element : null;
            }

            @Override
            public Class<?> getResultType() {
                return String.class;
            }
        });
    }

    @Override
    public void setMotionDetectDesc(String area, SettingCallback callback) {
        // Sends the same command as updateMotionDetectDesc; this one passes the callback straight
        // through instead of wrapping it.
        String cmd = String.format("mdmbcfg -act set -mbdesc %s", area);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setPanSpeed(int speed, SettingCallback callback) {
        // setTiltSpeed sends the same command with -cmd 3 instead of -cmd 2; the speed goes in as
        // -data2.
        String cmd = String.format("pelcod20ctrl -type 2 -cmd 2 -data2 %d", speed);
        device.sendCommand(cmd, callback);
    }

    @Override
    public boolean isEnabled() {
        // Blocking probe like isReady, differing only in the -cmd value sent.
        return sendCommandSucceeded("pelcod20ctrl -type 1 -cmd 3 -data1 50");
    }

    @Override
    public void queryDetectEnableConfig(final ResponseCallback<DetectEnableConfig> callback) {
        // The full response is logged before conversion, so failed replies also appear in the
        // debug log.
        String cmd = "alarmmanage -act list";
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Logger.debug(LOG_TAG, "getDetectInfo response:" + response.toString());
                final Response2<DetectEnableConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final DetectEnableConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private DetectEnableConfig parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final DetectEnableConfig element = new DetectEnableConfig();
                boolean filled = JcpParser.fillFields(element, DetectEnableConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void setAudioOutputEnable(int enable, SettingCallback callback) {
        // Built by concatenation, so the int appears as decimal text, for example 1 gives
        // "xptaudioout -act set -enable 1".
        String cmd = "xptaudioout -act set -enable " + enable;
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setMotionDetectConfig(@NonNull SettingRequest request, SettingCallback callback) {
        // Whatever fields the caller put into the request are appended after "mdmbcfg -act set",
        // so one call can change several fields at once.
        String cmd = String.format("mdmbcfg -act set %s", request.build());
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryAudioInput(ResponseCallback<XptSwitch> callback) {
        queryAudioChannel("xptaudioin -act list", callback);
    }

    @Override
    public boolean isActive() {
        // Unlike isReady and isEnabled, this probe sends no data argument.
        return sendCommandSucceeded("pelcod20ctrl -type 1 -cmd 14");
    }

    @Override
    public void setRectDetectDirection(int dir, SettingCallback callback) {
        // setRectDetectIndoor and setRectDetectBlink send the same command with a different flag.
        String cmd = String.format("vgrect -act set -dir %d", dir);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryRectDetectSound(final ResponseCallback<SoundAlarmSwitch> callback) {
        device.sendCommand("ca2vgrectcfg -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<SoundAlarmSwitch> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final SoundAlarmSwitch ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private SoundAlarmSwitch parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final SoundAlarmSwitch element = new SoundAlarmSwitch();
                boolean filled = JcpParser.fillFields(element, SoundAlarmSwitch.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void setHumanDetectTimeStrategy(String timestrategy, SettingCallback callback) {
        String cmd = String.format("humandetectcfg -act set -timestrategy %s", timestrategy);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryRebootPlan(final ResponseCallback<ScheduleConfig> callback) {
        // Same conversion as the other queries, except that a failed reply also replaces the
        // message with the one from the failed data.
        device.sendCommand("xptrebootplan -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                Logger.debug(LOG_TAG, "getDetectInfo response:" + response.toString());
                final Response2<ScheduleConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                // A payload that reports failure leaves data unset and the copied success flag as
                // it is, and only the message is taken from the device reply.
                if (data != null) {
                    if (data.isSuccess()) {
                        final ScheduleConfig ret = parse(data);
                        result.setData(ret);
                        result.setSuccess(ret != null);
                    } else {
                        result.setMessage(data.getMessage());
                    }
                }
                device.deliverResponse(callback, result);
            }

            private ScheduleConfig parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final ScheduleConfig element = new ScheduleConfig();
                boolean filled = JcpParser.fillFields(element, ScheduleConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void queryAlarmAudio(final ResponseCallback<AlarmSchedule> callback) {
        // setAlarmAudioType writes one field of the same command back with "-act set".
        device.sendCommand("alarmaudio -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<AlarmSchedule> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final AlarmSchedule ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private AlarmSchedule parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final AlarmSchedule element = new AlarmSchedule();
                boolean filled = JcpParser.fillFields(element, AlarmSchedule.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public boolean isOnline() {
        // Blocking probe; the data value is passed as -data2 here, while isReady and isEnabled
        // pass -data1.
        return sendCommandSucceeded("pelcod20ctrl -type 1 -cmd 1 -data2 50");
    }

    @Override
    public void queryImageConfig(final ResponseCallback<ImageConfig> callback) {
        // queryVideoConfig sends the same "vicfg -act list" and fills a VideoConfig from the same
        // params.
        device.sendCommand("vicfg -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<ImageConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final ImageConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private ImageConfig parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final ImageConfig element = new ImageConfig();
                boolean filled = JcpParser.fillFields(element, ImageConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void queryLineDetectSoundState(final ResponseCallback<SoundSwitchState> callback) {
        // Third reader of the same command as queryLineDetectSoundConfig, filling
        // SoundSwitchState.
        device.sendCommand("ca2vglinecfg -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<SoundSwitchState> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final SoundSwitchState ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private SoundSwitchState parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final SoundSwitchState element = new SoundSwitchState();
                boolean filled = JcpParser.fillFields(element, SoundSwitchState.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void setAudioInputType(int type, SettingCallback callback) {
        // Built by concatenation, so the type appears as decimal text after -inputtype.
        String cmd = "audiocfg -act set -inputtype " + type;
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setLineDetectConfig(@NonNull SettingRequest request, SettingCallback callback) {
        // The caller's request fields follow "vgline -act set"; setLineDetectRegion and
        // setLineDetectTimeStrategy send single-purpose forms of the same command.
        String cmd = String.format("vgline -act set %s", request.build());
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setStreamConfigs(StreamConfig primary, StreamConfig secondary, SettingCallback callback) {
        // Both streams go in one command, primary group first and then secondary, each beginning
        // with its own -id; every getter goes through %d, so a non-integer value would throw
        // IllegalFormatConversionException before anything is sent.
        String cmd = "devvecfg -act set"
                + String.format(" -id %d -codec %d -vencsize %d -fps %d -bps %d -gop %d -fixbps %d",
                primary.getStreamId(), primary.getCodec(), primary.getVencSize(), primary.getFps(),
                primary.getBps(), primary.getGop(), primary.getFixBps())
                + String.format(" -id %d -codec %d -vencsize %d -fps %d -bps %d -gop %d -fixbps %d",
                secondary.getStreamId(), secondary.getCodec(), secondary.getVencSize(), secondary.getFps(),
                secondary.getBps(), secondary.getGop(), secondary.getFixBps());
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setLineDetectRegion(DetectRegionConfig region, SettingCallback callback) {
        // The base point goes in as x0/y0 and x1/y1 and the second pair as dx0/dy0 and dx1/dy1;
        // queryLineDetectRegion reads these fields back into the same type.
        SettingRequest request = new SettingRequest();
        request.put("x0", region.getX0());
        request.put("y0", region.getY0());
        request.put("x1", region.getX1());
        request.put("y1", region.getY1());
        request.put("dx0", region.getDx0());
        request.put("dy0", region.getDy0());
        request.put("dx1", region.getDx1());
        request.put("dy1", region.getDy1());
        String cmd = String.format("vgline -act set %s", request.build());
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setObjectDetectTimeStrategy(String timestrategy, SettingCallback callback) {
        String cmd = String.format("objectdetect -act set -timestrategy %s", timestrategy);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setRectDetectSound(int sounden, SettingCallback callback) {
        String cmd = String.format("ca2vgrectcfg -act set -sounden %d", sounden);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setHumanDetectDesc(@NonNull String desc, SettingCallback callback) {
        String cmd = String.format("humandetectcfg -act set -mbdesc %s", desc);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void startAutoFollow(SettingCallback callback) {
        // String.format with no arguments returns the text unchanged, so the command is the fixed
        // string.
        String cmd = String.format("followcfg -act auto");
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryNetworkConfig(final ResponseCallback<NetworkConfig> callback) {
        String cmd = "ethcfg -act list";
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<NetworkConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final NetworkConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private NetworkConfig parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final NetworkConfig element = new NetworkConfig();
                boolean filled = JcpParser.fillFields(element, NetworkConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void setTiltSpeed(int tiltspeed, SettingCallback callback) {
        // Same as setPanSpeed except for -cmd 3.
        String cmd = String.format("pelcod20ctrl -type 2 -cmd 3 -data2 %d", tiltspeed);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setObjectDetectConfig(@NonNull SettingRequest request, final SettingCallback callback) {
        // Request fields follow "objectdetect -act set"; the callback is passed through unwrapped
        // even though it is declared final.
        String cmd = String.format("objectdetect -act set %s", request.build());
        device.sendCommand(cmd, callback);
    }

    @Override
    public boolean isConnected() {
        // Blocking probe; like isOnline it passes its data value as -data2.
        return sendCommandSucceeded("pelcod20ctrl -type 1 -cmd 2 -data2 50");
    }

    @Override
    public void setNightFaceMode(int nightFaceMode, SettingCallback callback) {
        // queryNightFaceConfig reads the same aeawbblccfg command back with "-act list".
        String cmd = String.format("aeawbblccfg -act set -nightfacemode %d", nightFaceMode);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setAudioConfig(@NonNull SettingRequest request, SettingCallback callback) {
        // The caller's request fields follow "audiocfg -act set"; queryAudioConfig reads them
        // back.
        String cmd = String.format("audiocfg -act set %s", request.build());
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setMotionDetectSound(int sounden, SettingCallback callback) {
        // queryMotionDetectSound reads this ca2mdcfg setting back.
        String cmd = String.format("ca2mdcfg -act set -sounden %d", sounden);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setMapCommand(Map<String, Integer> settings, SettingCallback callback) {
    }

    @Override
    public boolean isRecording() {
        // Blocking probe with no data argument.
        return sendCommandSucceeded("pelcod20ctrl -type 1 -cmd 12");
    }

    @Override
    public void setRectDetectTimeStrategy(String strategy, final SettingCallback callback) {
        // Same vgrect strategy field as could be set through setRectDetectConfig; here the
        // callback is wrapped and only isSilent and onResponse are forwarded.
        String cmd = String.format("vgrect -act set -timestrategy %s", strategy);
        device.sendCommand(cmd, new SettingCallback() {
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
    public void queryLineDetectSettings(final ResponseCallback<HumanDetectSettings> callback) {
        // Second reader of "vgline -act list", filling HumanDetectSettings.
        String cmd = "vgline -act list";
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<HumanDetectSettings> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final HumanDetectSettings ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private HumanDetectSettings parse(final SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final HumanDetectSettings element = new HumanDetectSettings();
                boolean filled = JcpParser.fillFields(element, HumanDetectSettings.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void queryTrackerConfig(final ResponseCallback<MovingTracker> callback) {
        // setTrackerEnable writes the enable field of the same xpttracker command.
        String cmd = "xpttracker -act list";
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<MovingTracker> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final MovingTracker ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private MovingTracker parse(final SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final MovingTracker element = new MovingTracker();
                boolean filled = JcpParser.fillFields(element, MovingTracker.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void setTrackerEnable(int enable, SettingCallback callback) {
        String cmd = String.format("xpttracker -act set -enable %d", enable);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryHumanDetectConfig(final ResponseCallback<HumanDetectConfig> callback) {
        // The humandetectcfg reply fills a HumanDetectConfig; the humandetectcfg setters write its
        // fields one at a time.
        String cmd = "humandetectcfg -act list";
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<HumanDetectConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final HumanDetectConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private HumanDetectConfig parse(final SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final HumanDetectConfig element = new HumanDetectConfig();
                boolean filled = JcpParser.fillFields(element, HumanDetectConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void setRectDetectConfigAsync(@NonNull SettingRequest request, final ResponseCallback<SettingResponse> callback) {
        // Same command as setRectDetectConfig, but it takes a ResponseCallback of SettingResponse
        // and adapts it to a SettingCallback.
        String cmd = String.format("vgrect -act set %s", request.build());
        device.sendCommand(cmd, new SettingCallback() {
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
    public void setLineDetectTimeStrategy(String strategy, SettingCallback callback) {
        // Same command text as setNameCommand, sent with the caller's callback directly.
        String cmd = String.format("vgline -act set -timestrategy %s", strategy);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setRectDetectIndoor(int indoor, SettingCallback callback) {
        String cmd = String.format("vgrect -act set -indoor %d", indoor);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setRebootPlan(ScheduleConfig schedule, SettingCallback callback) {
        // enable and time go through %d and need integer getters, and repeat goes through %s, so
        // any type is accepted there.
        String cmd = String.format("xptrebootplan -act set -enable %d -time %d -repeat %s", schedule.getEnable(), schedule.getTime(), schedule.getRepeat());
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryVideoConfig(final ResponseCallback<VideoConfig> callback) {
        // Unlike the other queries, the caller's isSilent is forwarded, and the result goes
        // straight to callback.onResponse instead of through device.deliverResponse.
        String cmd = "vicfg -act list";
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return callback.isSilent();
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<VideoConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final VideoConfig ret = parse(data);
                    // Setting success before data has the same effect as the reverse order used
                    // elsewhere; both are set before the callback runs.
                    result.setSuccess(ret != null);
                    result.setData(ret);
                }
                callback.onResponse(result);
            }

            private VideoConfig parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final VideoConfig element = new VideoConfig();
                boolean filled = JcpParser.fillFields(element, VideoConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void setLineDetectSound(int sounden, SettingCallback callback) {
        String cmd = String.format("ca2vglinecfg -act set -sounden %d", sounden);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryLineDetectInfo(ResponseCallback<VgLineDetectConfig> callback) {

    }

    @Override
    public void queryDnsIpConfig(final ResponseCallback<DnsIpConfig> callback) {
        // The sysctrlapp reply params fill a DnsIpConfig through the same copy, check and fill
        // steps as the other queries.
        device.sendCommand("sysctrlapp -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<DnsIpConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final DnsIpConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private DnsIpConfig parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final DnsIpConfig element = new DnsIpConfig();
                boolean filled = JcpParser.fillFields(element, DnsIpConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void setScheduleCommand(int type, DayOfWeekTimeInfo timeInfo, SettingCallback callback) {
        SettingRequest request = new SettingRequest();
        // Cases 0, 2 and 1 all send irswitchmode 2 and differ only in lightcontrol (2, 1 and 0 in
        // that order), while case 3 sends irswitchmode 3 plus a begin and end time.
        switch (type) {
            case 0: {
                request.putShort("irswitchmode", (short) 2);
                request.putShort("lightcontrol", (short) 2);
            }
            break;
            case 2: {
                request.putShort("irswitchmode", (short) 2);
                request.putShort("lightcontrol", (short) 1);
            }
            break;
            case 1: {
                request.putShort("irswitchmode", (short) 2);
                request.putShort("lightcontrol", (short) 0);
            }
            break;
            case 3: {
                request.putShort("irswitchmode", (short) 3);
                // Times are seconds into the day: a begin time of 27000 gives 27000 / 3600 = 7
                // hours and 27000 / 60 % 60 = 30 minutes, so 7:30; with a null timeInfo only
                // irswitchmode is sent.
                if (timeInfo != null) {
                    request.put("beginhour", timeInfo.getBeginTime() / 3600);
                    request.put("beginmin", timeInfo.getBeginTime() / 60 % 60);
                    request.put("endhour", timeInfo.getEndTime() / 3600);
                    request.put("endmin", timeInfo.getEndTime() / 60 % 60);
                }
            }
            break;
            // An unknown type is only logged; the command is still sent, with nothing put into the
            // request.
            default:
                Logger.info(LOG_TAG, String.format("wrong param: mode=%s check it please!", type));
                break;
        }
        String cmd = String.format("lightextcfg -act set %s", request.build());
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setIndexedStringCommand(int channel, String value, SettingCallback callback) {
        // The channel goes in as -data2 and the string verbatim as -packet, with no quoting or
        // escaping here.
        String cmd = String.format("pelcod20ctrl -type 2 -cmd 1 -data2 %d -packet %s", channel, value);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryMotionDetectSound(final ResponseCallback<SoundSwitchInfo> callback) {
        // setMotionDetectSound writes the sounden field of this ca2mdcfg command.
        device.sendCommand("ca2mdcfg -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<SoundSwitchInfo> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final SoundSwitchInfo ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private SoundSwitchInfo parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final SoundSwitchInfo element = new SoundSwitchInfo();
                boolean filled = JcpParser.fillFields(element, SoundSwitchInfo.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void queryVideoEncoderOptions(final ResponseCallback<VideoSpecs> callback) {
        // Runs off the calling thread on the app's fixed executor, because it reads an asset file
        // and parses JSON.
        App.getInstance().getFixedExecutor().execute(() -> {
            InputStreamReader streamReader = null;
            VideoSpecs videoSpecs = null;
            try {
                // The encoder options come from a JSON file bundled in the app's assets, not from
                // the device.
                InputStream is = App.getInstance().getAssets().open("video_encoder/jco_default_video_encoder_options.json");
                streamReader = new InputStreamReader(is);
                videoSpecs = new Gson().fromJson(streamReader, VideoSpecs.class);
            } catch (IOException e) {
                // An IOException leaves videoSpecs null, so the finally block below delivers a
                // failure.
                e.printStackTrace();
            } finally {
                // Everything is done in finally, so a result is delivered even when reading or
                // parsing throws; after an unchecked exception the failure is delivered first and
                // the exception then leaves the task.
                IOUtils.closeQuietly(streamReader);

                final Response2<VideoSpecs> result = new Response2<>();
                // A parsed file always counts as completed with status 200, and the success flag
                // mirrors the isSuccess value stored in the JSON itself.
                if (videoSpecs != null) {
                    result.setStatusCode(200);
                    result.setCompleted(true);
                    if (videoSpecs.isSuccess()) {
                        result.setSuccess(true);
                    } else {
                        result.setSuccess(false);
                    }
                    result.setData(videoSpecs);
                } else {
                    // No file data: status -1, not completed, no data.
                    result.setStatusCode(-1);
                    result.setCompleted(false);
                    result.setSuccess(false);
                }
                device.deliverResponse(callback, result);
            }
        });
    }

    @Override
    public void setImageConfig(ImageConfig imageConfig, SettingCallback callback) {
        // Five fields are sent together in one command, each through %s, so getters of any type
        // are accepted; -reverse is also the single field that setImageReverse sends.
        String cmd = String.format("vicfg -act set %s",
                String.format("-bright %s -contrast %s -saturation %s -sharpness %s -reverse %s",
                        imageConfig.getBright(), imageConfig.getContrast(), imageConfig.getSaturation(),
                        imageConfig.getSharpness(), imageConfig.getReverse()));
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setRectDetectConfig(@NonNull SettingRequest request, SettingCallback callback) {
        // Request fields follow "vgrect -act set", like setRectDetectConfigAsync, but with a plain
        // SettingCallback.
        String cmd = String.format("vgrect -act set %s", request.build());
        device.sendCommand(cmd, callback);
    }

    @Override
    public boolean isMuted() {
        // Blocking probe with no data argument.
        return sendCommandSucceeded("pelcod20ctrl -type 1 -cmd 11");
    }

    @Override
    public boolean isLocked() {
        // Blocking probe with no data argument.
        return sendCommandSucceeded("pelcod20ctrl -type 1 -cmd 10");
    }

    @Override
    public void queryStreamConfigs(final ResponseCallback<AlarmChannels> callback) {
        // setStreamConfigs writes the same devvecfg settings back as one command with two stream
        // groups.
        device.sendCommand("devvecfg -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<AlarmChannels> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final AlarmChannels ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            // The raw reply holds one stream per "#" segment; for example "s0#s1" gives two
            // segments, each parsed into its own StreamConfig keyed by its stream id.
            private AlarmChannels parse(SettingResponse data) {
                AlarmChannels ret = new AlarmChannels();
                String cmdResponse = data.getRaw();
                String[] cmds = cmdResponse.split("#");
                Map<Integer, StreamConfig> channels = null;
                if (cmds != null && cmds.length > 0) {
                    channels = new HashMap<>();
                    for (String cmd : cmds) {
                        final SettingResponse segmentResponse = new SettingResponse(cmd);
                        segmentResponse.setRaw(cmd);
                        final Map<String, String> params = segmentResponse.getParams();
                        final StreamConfig element = new StreamConfig();
                        boolean filled = JcpParser.fillFields(element, StreamConfig.class, params);
                        if (filled) {
                            // Segments that fill no field are dropped, and a later segment with an
                            // already seen stream id replaces the earlier one in the map.
                            channels.put(element.getStreamId(), element);
                        }
                    }
                }
                ret.setChannels(channels);
                // The result is accepted only when AlarmChannels reports both a primary and a
                // secondary stream; otherwise null reaches onResponse as success false.
                boolean success = ret.getPrimary() != null && ret.getSecondary() != null;
                return success ? ret : null;
            }
        });
    }

    @Override
    public void updateMotionDetectDesc(String area, SettingCallback callback) {
        String cmd = String.format("mdmbcfg -act set -mbdesc %s", area);
        // Same command as setMotionDetectDesc; this one wraps the callback and forwards only
        // isSilent and onResponse.
        device.sendCommand(cmd, new SettingCallback() {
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
    public void setRectDetectSoundSwitch(int sounden, SettingCallback callback) {
        // Sends exactly the same command as setRectDetectSound.
        String cmd = String.format("ca2vgrectcfg -act set -sounden %d", sounden);
        device.sendCommand(cmd, callback);
    }

    @Override
    public boolean isPaired() {
        // Blocking probe with no data argument.
        return sendCommandSucceeded("pelcod20ctrl -type 1 -cmd 13");
    }

    @Override
    public void queryNightFaceConfig(final ResponseCallback<NightFaceConfig> callback) {
        // The aeawbblccfg reply fills a NightFaceConfig, which is where the value set by
        // setNightFaceMode can be read back.
        device.sendCommand("aeawbblccfg -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<NightFaceConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final NightFaceConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private NightFaceConfig parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final NightFaceConfig element = new NightFaceConfig();
                boolean filled = JcpParser.fillFields(element, NightFaceConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public boolean isSupported() {
        // Blocking probe with no data argument.
        return sendCommandSucceeded("pelcod20ctrl -type 1 -cmd 9");
    }

    @Override
    public void setHumanDetectConfig(@NonNull SettingRequest request, SettingCallback callback) {
        // Request fields follow "humandetectcfg -act set", so several human detection fields can
        // change in one command.
        String cmd = String.format("humandetectcfg -act set %s", request.build());
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryMotionDetectConfig(final ResponseCallback<MotionDetectConfig> callback) {
        device.sendCommand("mdmbcfg -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<MotionDetectConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final MotionDetectConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private MotionDetectConfig parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final MotionDetectConfig element = new MotionDetectConfig();
                boolean filled = JcpParser.fillFields(element, MotionDetectConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void setOsdConfig(OsdConfig osdConfig, SettingCallback callback) {
        // Three enable flags go through %d and must be integers; the name goes in verbatim through
        // %s with no quoting or escaping.
        String cmd = String.format("osdcfg -act set -nameen %d -timeen %d -bpsen %d -name  %s", osdConfig.getNameEnable(), osdConfig.getTimeEnable(), osdConfig.getBpsEnable(), osdConfig.getName());
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setAutoLightEnable(int lighten, SettingCallback callback) {
        // One of several single-field lightextcfg setters; queryLightConfig reads them all back.
        String cmd = String.format("lightextcfg -act set -autolighten %d", lighten);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void querySubDeviceInfo(final ResponseCallback<SubDeviceInfo> callback) {
        // Sends the same "osdcfg -act list" as queryOsdConfig but reads only the name and whether
        // the device exists.
        String cmd = "osdcfg -act list";
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<SubDeviceInfo> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();

                // parse never returns null, so success ends up true on every path, including a
                // missing payload and a reply that reports failure.
                boolean success = true;
                if (data != null) {
                    final SubDeviceInfo ret = parse(data);
                    result.setData(ret);
                    success = ret != null;
                } else {
                    // With no payload at all, the caller gets a default SubDeviceInfo marked as
                    // existing.
                    SubDeviceInfo mock = new SubDeviceInfo();
                    mock.setDeviceExist(true);
                    result.setData(mock);
                }
                result.setSuccess(success);

                device.deliverResponse(callback, result);
            }

            // A successful reply gives the channel name from the "name" param; a failed reply is
            // marked as missing only when its raw text contains "dev isn't exist!", and any other
            // failure is still marked as existing.
            private SubDeviceInfo parse(final SettingResponse data) {
                final SubDeviceInfo info = new SubDeviceInfo();
                if (data.isSuccess()) {
                    final Map<String, String> params = data.getParams();
                    String name = params.get("name");
                    info.setChannelName(name);
                } else {
                    String rawText = data.getRaw();
                    // TextUtils.isEmpty guards against null raw text before contains is called.
                    boolean isDeviceNotExists = !TextUtils.isEmpty(rawText) && rawText.contains("dev isn't exist!");
                    if (isDeviceNotExists) {
                        info.setDeviceExist(false);
                        return info;
                    }
                }
                info.setDeviceExist(true);
                return info;
            }
        });
    }

    @Override
    public void queryTimeConfig(final ResponseCallback<TimeConfig> callback) {
        // The timecfg reply fills a TimeConfig; setTime, setTimezone and setTimezoneAndTime write
        // its fields.
        String cmd = "timecfg -act list";
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<TimeConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final TimeConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private TimeConfig parse(final SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final TimeConfig element = new TimeConfig();
                boolean filled = JcpParser.fillFields(element, TimeConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void setLineDetectBlink(int blink, SettingCallback callback) {
        // setRectDetectBlink sends the same flag through vgrect instead of vgline.
        String cmd = String.format("vgline -act set -blink %d", blink);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setRectDetectBlink(int blink, SettingCallback callback) {
        String cmd = String.format("vgrect -act set -blink %d", blink);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryLightConfig(final ResponseCallback<LightConfig> callback) {
        // The lightextcfg reply fills a LightConfig, including values written by setLightGrade,
        // setLightShineMode, setAutoLightEnable and setWhiteLightTime.
        String cmd = "lightextcfg -act list";
        device.sendCommand(cmd, new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<LightConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final LightConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private LightConfig parse(final SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final LightConfig element = new LightConfig();
                boolean filled = JcpParser.fillFields(element, LightConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void setTime(long time, SettingCallback callback) {
        // The long goes through %s and appears as plain decimal digits.
        String cmd = String.format("timecfg -act set -time %s", time);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryStringAsync(ResponseCallback<String> callback) {
        // The caller's String callback goes straight to sendQuery, so it receives the raw reply
        // text without any parsing here.
        device.sendQuery("skycap -act list", callback);
    }

    @Override
    @Deprecated
    public void queryIrConfig(final ResponseCallback<IrScheduleConfig> callback) {
        // Delegates parsing to the shared parseIrConfig but otherwise follows the same copy, check
        // and fill steps as the other queries.
        device.sendCommand("ircfg -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<IrScheduleConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final IrScheduleConfig ret = parseIrConfig(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }
        });
    }

    /**
     * audiocfg -act list
     */
    @Override
    public void queryAudioConfig(final ResponseCallback<AudioConfig> callback) {
        // The audiocfg reply fills an AudioConfig; setAudioConfig and setAudioInputType write the
        // same command.
        device.sendCommand("audiocfg -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<AudioConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final AudioConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private AudioConfig parse(final SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final AudioConfig element = new AudioConfig();
                boolean filled = JcpParser.fillFields(element, AudioConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public boolean isRunning() {
        // Blocking probe with no data argument.
        return sendCommandSucceeded("pelcod20ctrl -type 1 -cmd 15");
    }

    @Override
    public void setMotionDetectTimeStrategy(String strategy, SettingCallback callback) {
        // Strategy text goes in verbatim through %s after "mdmbcfg -act set -timestrategy".
        String cmd = String.format("mdmbcfg -act set -timestrategy %s", strategy);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryLinkage(ResponseCallback<LinkageResp> callback) {
    }

    @Override
    public void queryRectDetectConfig(final ResponseCallback<MotionConfig> callback) {
        // The vgrect reply fills a MotionConfig, which is where the vgrect setters' values can be
        // read back.
        device.sendCommand("vgrect -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<MotionConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final MotionConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private MotionConfig parse(final SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final MotionConfig element = new MotionConfig();
                boolean filled = JcpParser.fillFields(element, MotionConfig.class, params);
                return filled ? element : null;
            }
        });
    }

    @Override
    public void setRectDetectSoundConfig(@NonNull SettingRequest request, SettingCallback callback) {
        // Request fields follow "ca2vgrectcfg -act set", covering more than the single sounden
        // field of setRectDetectSound.
        String cmd = String.format("ca2vgrectcfg -act set %s", request.build());
        device.sendCommand(cmd, callback);
    }

    @Override
    public void setHumanDetectScreenEnable(int enable, SettingCallback callback) {
        String cmd = String.format("humandetectcfg -act set -screenenable %d", enable);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryAudioOutput(ResponseCallback<XptSwitch> callback) {
        // Same path as queryAudioInput with the output list command.
        queryAudioChannel("xptaudioout -act list", callback);
    }

    @Override
    public void runSysCtrlCommandTwo(SettingCallback callback) {
        // Fixed command with -cmd 2; runSysCtrlCommandZero differs only in -cmd 0.
        device.sendCommand("sysctrl -act set -cmd 2", callback);
    }

    @Override
    public void setWhiteLightTime(int whitetime, SettingCallback callback) {
        // The int goes through %s and appears as plain decimal text.
        String cmd = String.format("lightextcfg -act set -whitetime %s", whitetime);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void runSysCtrlCommandZero(SettingCallback callback) {
        device.sendCommand("sysctrl -act set -cmd 0", callback);
    }

    @Override
    public void setStrengthEnabled(boolean enable, SettingCallback callback) {
        // The flag maps to one of two fixed values: true sends -stren 255 and false sends -stren
        // 128.
        String cmd = String.format("vicfg -act set -stren %d", enable ? 255: 128);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryObjectDetectConfig(final ResponseCallback<AlarmConfig> callback) {
        // Logs the raw reply on success, and on any other outcome logs the payload (shown as null
        // when absent) along with its success flag.
        device.sendCommand("objectdetect -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<AlarmConfig> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    Logger.info(LOG_TAG, "getCarDetectInfo jcpResult = " + data.getRaw());
                    final AlarmConfig ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                } else {
                    // When data is null, string concatenation prints "null" and the success part
                    // is left out, so this line cannot throw.
                    Logger.info(LOG_TAG, "jcpResult = " + data + (data != null ? ",success = " + data.isSuccess() : ""));
                }
                device.deliverResponse(callback, result);
            }

            private AlarmConfig parse(final SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final AlarmConfig alarmConfig = new AlarmConfig();
                boolean filled = JcpParser.fillFields(alarmConfig, AlarmConfig.class, params);
                // An unmatched reply is logged and returns null, which onResponse turns into
                // success false.
                if (!filled) {
                    Logger.info(LOG_TAG, "parseCarDetectConfig fillData return null ");
                    return null;
                }
                return alarmConfig;
            }
        });
    }

    @Override
    public void setAlarmAudioType(int alarmType, final SettingCallback callback) {
        // The type goes in through %d; queryAlarmAudio reads the same alarmaudio command back.
        String cmd = String.format("alarmaudio -act set -alarm_type %d", alarmType);
        device.sendCommand(cmd, new SettingCallback() {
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

    /**
     * vicfg -act set -reverse (画面翻转设置)
     */
    @Override
    public void setImageReverse(int reverse, SettingCallback callback) {
        // Sends only -reverse, while setImageConfig sends it together with four other image
        // fields.
        String cmd = String.format("vicfg -act set -reverse %d", reverse);
        device.sendCommand(cmd, callback);
    }

    @Override
    public void queryHumanDetectSound(final ResponseCallback<SoundSwitchParam> callback) {
        // The ca2humandetectcfg reply fills a SoundSwitchParam, where the value written by
        // setHumanDetectSound can be read back.
        device.sendCommand("ca2humandetectcfg -act list", new SettingCallback() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                final Response2<SoundSwitchParam> result = new Response2<>();
                result.copyFrom(response);
                final SettingResponse data = response.getData();
                if (data != null && data.isSuccess()) {
                    final SoundSwitchParam ret = parse(data);
                    result.setData(ret);
                    result.setSuccess(ret != null);
                }
                device.deliverResponse(callback, result);
            }

            private SoundSwitchParam parse(SettingResponse data) {
                final Map<String, String> params = data.getParams();
                final SoundSwitchParam element = new SoundSwitchParam();
                boolean filled = JcpParser.fillFields(element, SoundSwitchParam.class, params);
                return filled ? element : null;
            }
        });
    }
}
