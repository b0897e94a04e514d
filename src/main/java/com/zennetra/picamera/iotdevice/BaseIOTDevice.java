/*
 * Wraps one camera, identified by product key and device id, around an SDK PanelDevice and turns
 * its replies into typed Response2 or SyncResponse results. Property reads call the PanelDevice
 * directly; property writes go through setProperties and device services go through invokeService.
 * Both of those initialize the PanelDevice on first use and hand completion to notifyCallback.
 * Firmware and cloud record queries use RequestBuilder2 requests instead. Typed results reach
 * callers through notifyResult, which respects each callback's thread choice, while the
 * synchronous methods block on a BlockingResult. Protocol errors in JCP replies update the shared
 * recordCache.
 */
package com.zennetra.picamera.iotdevice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zennetra.picamera.App;
import com.zennetra.picamera.annotation.DefaultProperty;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.FirmwareInfo;
import com.zennetra.picamera.bean.aliprotocol.CloudRecordPage;
import com.zennetra.picamera.bean.aliprotocol.MonthTimeData;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.cloudvideo.MonthRecordFlags;
import com.zennetra.picamera.codec.jcp.JcpParser;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.api.RecordListResult;
import com.zennetra.picamera.model.SyncResponse;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.model.devicesetting.DevicePropertyException;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.nvr.model.DeviceProtocol;
import com.zennetra.picamera.request.FirmwareInfoRequest;
import com.zennetra.picamera.request.record.MonthRecordRequest;
import com.zennetra.picamera.request.record.RecordPageRequest;
import com.zennetra.picamera.utils.LockManager;
import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

public abstract class BaseIOTDevice implements DeviceChannel {
    private final static String TAG = "BaseIOTDevice";


    protected String productKey;
    protected String deviceId;

    /**
     * A single PanelDevice is bound to deviceId at construction and is shared by all reads, writes
     * and service calls. It is initialized on first use rather than in the constructor.
     */
    protected PanelDevice panelDevice;
    /**
     * Built with the CLOUD_CHANNEL_ONLY strategy and passed to every getProperties, setProperties
     * and invokeService call on panelDevice, so all of them use the same channel strategy.
     */
    protected PanelMethodExtraData extraData;

    /**
     * Bound to the main looper, so callbacks that ask for the main thread are posted there no
     * matter which thread the SDK or request layer completes on.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract IotChannel createLocalChannel();

    public abstract IotChannel createCloudChannel();

    public abstract String getDeviceModel();

    protected abstract DeviceProperty createPropertyValue();

    /**
     * Holds the protocol and channel last reported by the device. parseProtocolError overwrites
     * it, setRecordCache replaces it, and getRecordCache exposes it through the DeviceChannel
     * interface.
     */
    private DeviceProtocol recordCache = DeviceProtocol.createDefault();

    public BaseIOTDevice(String productKey, String deviceId) {
        this.productKey = productKey;
        this.deviceId = deviceId;
        // The extra data must exist before the PanelDevice is built, because the same instance is
        // later passed to each panel call.
        this.extraData = new PanelMethodExtraData(TmpEnum.ChannelStrategy.CLOUD_CHANNEL_ONLY);
        this.panelDevice = new PanelDevice(this.deviceId, this.extraData);
    }

    /**
     * Delivers a typed response either on the main thread or synchronously on the calling thread.
     * If isMainThread is true, onResult runs later from the main looper's queue. Otherwise it runs
     * before notifyResult returns, so code placed after a notifyResult call runs after the
     * callback.
     */
    @Override
    public <T> void notifyResult(final ResponseCallback<T> callback, final Response2<T> response) {
        if (callback.isMainThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(response);
                }
            });
        } else {
            callback.onResult(response);
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Formats a response for logging as code, message and data. A null response yields "null", and
     * the data is serialized to JSON only when present, so a missing payload prints as "data:
     * null".
     */
    public static final <U> String toDebugString(ApiResponse<U> response) {
        if (response == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("code: ").append(response.getCode());
        builder.append(", message: ").append(response.getMessage());
        if (response.getData() != null) {
            builder.append(", data: ").append(JsonUtils.toJson(response.getData()));
        } else {
            builder.append(", data: null");
        }
        return builder.toString();
    }

    /**
     * Reads the device properties and blocks the calling thread until the SDK answers. If the
     * PanelDevice is not yet initialized, init runs first and the read is chained from its success
     * callback. Parsing happens in PropertiesRunnable on the app's cached executor. A failed init,
     * a failed read, a non-200 code or malformed JSON all finish the holder without a result, so
     * the method returns null in those cases.
     */
    public final DeviceProperty getPropertiesSync() {
        final BlockingResult<DeviceProperty> resultHolder = new BlockingResult<>();
        final IPanelCallback callback = new IPanelCallback() {

            @Override
            public void onComplete(boolean bSucc, Object data) {
                // The SDK completion only schedules the work. JSON parsing and the asset load run
                // on the cached executor, not on the thread that delivers onComplete.
                App.getInstance().getCachedExecutor().execute(new PropertiesRunnable(bSucc, data, resultHolder));
            }
        };
        if (panelDevice.isInit()) {
            panelDevice.getProperties(callback, extraData);
        } else {
            panelDevice.init(App.getInstance().getApplicationContext(), new IPanelCallback() {
                @Override
                public void onComplete(boolean bIsSuccess, Object data) {
                    if (bIsSuccess) {
                        panelDevice.getProperties(callback, extraData);
                    } else {
                        // Init failure finishes and signals the holder without storing a result,
                        // which releases the waiting caller with null.
                        resultHolder.setFinished(true);
                        resultHolder.signal();
                    }
                }
            });
        }
        // Skips the wait when a callback has already stored a result. If no result was stored, the
        // method relies on await returning once signal is called on any completion path.
        if (resultHolder.getResult() == null) {
            resultHolder.await();
        }
        return resultHolder.getResult();
    }

    /**
     * Runs the parse step of getPropertiesSync. It always ends by finishing and signalling the
     * holder, whether or not a result was set, so the blocked caller is released on every path
     * that reaches the end of run.
     */
    class PropertiesRunnable implements Runnable {

        private boolean success;
        private Object data;
        private BlockingResult<DeviceProperty> resultHolder;

        public PropertiesRunnable(boolean success, Object data, BlockingResult<DeviceProperty> resultHolder) {
            this.success = success;
            this.data = data;
            this.resultHolder = resultHolder;
        }

        @Override
        public void run() {
            if (success) {
                if (data != null) {
                    String json = "";
                    // SDK data may arrive as a String or as another object. A non-string is
                    // reduced to its toString form and parsed as JSON text.
                    if (data instanceof String) {
                        json = ((String) data);
                    } else {
                        json = data.toString();
                    }
                    Logger.d(TAG, "json --> " + json);
                    try {
                        JsonElement jsonElement = new JsonParser().parse(json);
                        if (jsonElement != null && jsonElement.isJsonObject()) {
                            JsonElement codeElement = jsonElement.getAsJsonObject().get("code");
                            JsonElement dataElement = jsonElement.getAsJsonObject().get("data");
                            // A property value is built only when the envelope has "code" equal to
                            // 200 and an object under "data". For example, {"code":200,"data":{}}
                            // builds one, while {"code":500} leaves the holder empty.
                            if (codeElement != null && codeElement.getAsInt() == 200 && dataElement != null && dataElement.isJsonObject()) {
                                DeviceProperty propertyValue = createPropertyValue();
                                boolean resParse = propertyValue.parseFromJson(dataElement.getAsJsonObject());
                                Logger.d(TAG, "getPropertiesSync resParse: " + resParse);
                                // A partial parse failure is only logged. The value is still
                                // merged with the asset defaults and returned, so callers can
                                // receive a value that parseFromJson reported as not fully parsed.
                                if (!resParse) {
                                    String errorMsg = "getPropertiesSync parse BasePropertyValue failed.";
                                    Log.w(TAG, errorMsg);
                                }
                                // The device's own values are merged with the defaults from the
                                // subclass's @DefaultProperty asset before publishing, so the two
                                // sources are combined in one result.
                                DeviceProperty assetProperty = loadPropertiesFromAsset();
                                propertyValue.mergeFrom(assetProperty);
                                resultHolder.setResult(propertyValue);
                            } else {
                                String errorMsg = "getPropertiesSync failed. not fine json element of data. " +
                                        ", json --> " + json;
                                Log.w(TAG, errorMsg);
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        String errorMsg = "getPropertiesSync failed. JsonSyntaxElement. json --> " + json;
                        Log.w(TAG, errorMsg);
                        e.printStackTrace();
                    }
                } else {
                    String errorMsg = "getPropertiesSync failed data is null";
                    Log.w(TAG, errorMsg);
                }
            } else {
                String errorMsg = "getPropertiesSync failed. bSuc: false. data --> " + JsonUtils.toJson(data);
                Log.w(TAG, errorMsg);
            }
            resultHolder.setFinished(true);
            resultHolder.signal();
        }
    }

    /**
     * Builds a DeviceProperty from the JSON asset named by getDefaultAssetName and records that
     * asset name on it. On IOException or DevicePropertyException it returns a fresh, unparsed
     * value instead of null. The stream is closed in the finally block on every path, including
     * the successful return.
     */
    private DeviceProperty loadPropertiesFromAsset() {
        DeviceProperty propertyValue = createPropertyValue();
        String asset = getDefaultAssetName();
        BufferedSource source = null;
        try {
            // Reading and parsing happen while holding the lock object LockManager returns for
            // this asset name. Concurrent loads that receive the same lock object are therefore
            // serialized.
            synchronized (LockManager.getInstance().getLock(asset)) {
                source = Okio.buffer(Okio.source(App.getInstance().getAssets().open(asset)));
                String json = source.readUtf8();
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(json);
                // The asset must hold a JSON object at its root. Any other root makes
                // getAsJsonObject throw, and that exception is not one of the two caught below.
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                propertyValue.parseFromJson(jsonObject);
                propertyValue.setAssetName(asset);
            }
            return propertyValue;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DevicePropertyException e) {
            e.printStackTrace();
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // On any load failure, fall back to a fresh, unparsed property value
        return createPropertyValue();
    }

    /**
     * Sends a property write to the device and reports the outcome through notifyCallback. Reply
     * data is converted to a string, with "" for null. When the PanelDevice is not initialized,
     * the write is chained after init, and a failed init reports failure with empty data without
     * attempting the write.
     */
    protected final void setProperties(final String setData, final DeviceCallback callback) {
        final IPanelCallback innerCallback = new IPanelCallback() {
            @Override
            public void onComplete(boolean bSucc, Object data) {
                String resData = "";
                if (data != null) {
                    resData = data.toString();
                }
                notifyCallback(callback, bSucc, resData);
            }
        };
        // The init check and the write or init call run under the instance lock, the same lock
        // invokeService uses, so these two entry points never run their checks at the same moment
        // on one device.
        synchronized (this) {
            if (panelDevice.isInit()) {
                panelDevice.setProperties(setData, innerCallback, extraData);
            } else {
                panelDevice.init(App.getInstance().getApplicationContext(), new IPanelCallback() {
                    @Override
                    public void onComplete(boolean bIsSuccess, Object data) {
                        if (bIsSuccess) {
                            panelDevice.setProperties(setData, innerCallback, extraData);
                        } else {
                            notifyCallback(callback, false, "");
                        }
                    }
                });
            }
        }
    }

    private String getDefaultAssetName() {
        Class clazz = BaseIOTDevice.this.getClass();
        while (Object.class != clazz) {
            DefaultProperty propertyAnnotation = (DefaultProperty) clazz.getAnnotation(DefaultProperty.class);
            if (propertyAnnotation != null) {
                return propertyAnnotation.asset();
            }
            clazz = clazz.getSuperclass();
        }
        return "";
    }

    /**
     * Adapts a completion to a DeviceCallback, on the main thread or inline depending on
     * isRunOnMainThread. A null callback is logged and the result is dropped. The values are
     * copied into finals so the posted Runnable can capture them.
     */
    private final void notifyCallback(final DeviceCallback result, boolean bSucc, Object data) {
        final boolean success = bSucc;
        final Object payload = data;
        if (result == null) {
            Logger.e(TAG, "BasePanelCallback is null");
            return;
        }

        if (result.isRunOnMainThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    result.onComplete(success, payload);
                }
            });
        } else {
            result.onComplete(success, payload);
        }
    }

    /**
     * Sends a JCP command and converts the raw string reply into a SettingResponse with JcpParser.
     * A successful transport keeps the transport code and marks the result successful and valid. A
     * failed transport forces code -1 and copies the message fields. The internal callback asks
     * not to use the main thread, so only the outer callback's preference decides where the result
     * is delivered.
     */
    @Override
    public final void invokeJcpCommand(final String command, final SettingCallback callback) {

        ResponseCallback<String> responseCallback = new ResponseCallback<String>() {
            @Override
            public Class<?> getResponseClass() {
                return String.class;
            }

            @Override
            public boolean isMainThread() {
                return false;
            }

            @Override
            public void onResult(Response2<String> response) {
                Response2<SettingResponse> controlResponse = new Response2<>();
                if (response.isSuccess()) {
                    // Parsing happens only on transport success. Whatever JcpParser returns
                    // becomes the data, and the success flag here reflects the transport result,
                    // not the parsed content.
                    SettingResponse settingResult = JcpParser.parse(response.getData());
                    Log.w(TAG, "invokeJCPCommand parse JCPResult success.");
                    controlResponse.setCode(response.getCode());
                    controlResponse.setData(settingResult);
                    controlResponse.setSuccess(true);
                    controlResponse.setValid(true);
                    controlResponse.setMessage(response.getMessage());
                    controlResponse.setLocalizedMsg(response.getLocalizedMsg());
                    controlResponse.setStatusMessage("success");
                    notifyResult(callback, controlResponse);
                } else {
                    controlResponse.setCode(-1);
                    controlResponse.setSuccess(false);
                    controlResponse.setValid(false);
                    controlResponse.setMessage(response.getMessage());
                    controlResponse.setLocalizedMsg(response.getLocalizedMsg());
                    controlResponse.setStatusMessage(response.getStatusMessage());
                    notifyResult(callback, controlResponse);
                    Log.w(TAG, "invokeJCPCommand request failed failed.");
                }
            }
        };

        invokeJcpService(command, responseCallback);
    }

    /**
     * Sends an XPT command and reduces the JSON reply to a SettingResponse built from a synthetic
     * "[Success]" or "[Error]…" string. The string callback makes invokeXptService hand back the
     * raw result without Gson parsing. The result is then read here as a BaseResponse, and a
     * failed BaseResponse also passes through handleSkResponse for protocol handling.
     */
    @Override
    public void invokeXptCommand(final String command, final SettingCallback callback) {

        ResponseCallback<String> responseCallback = new ResponseCallback<String>() {
            @Override
            public Class<?> getResponseClass() {
                return String.class;
            }

            @Override
            public boolean isMainThread() {
                return false;
            }

            @Override
            public void onResult(Response2<String> response) {
                Logger.d(TAG, "invokeXPTCommand onResponse：" + response);
                Response2<SettingResponse> controlResponse = new Response2<>();
                if (response.isSuccess()) {
                    // Starts from a parsed error result, so the catch branch below still has a
                    // SettingResponse to return as data when Gson cannot read the reply.
                    SettingResponse success = JcpParser.parse("[Error]\\r\\n");
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    try {
                        BaseResponse baseResponse = gson.fromJson(response.getData(), BaseResponse.class);
                        // The outer success flag then comes from the parsed SettingResponse, not
                        // from the transport. A transport success carrying a failed BaseResponse
                        // is therefore reported with success false but valid true.
                        if (baseResponse.isSuccess()) {
                            success = JcpParser.parse("[Success]\\r\\n");
                        } else {
                            success = JcpParser.parse("[Error]" + response.getMessage() + "\\r\\n");
                            handleSkResponse(baseResponse);
                        }
                        controlResponse.setCode(response.getCode());
                        controlResponse.setData(success);
                        controlResponse.setSuccess(success.isSuccess());
                        controlResponse.setValid(true);
                        controlResponse.setStatusMessage(success.getMessage());
                        notifyResult(callback, controlResponse);
                        return;
                    } catch (JsonSyntaxException e) {
                        String errorMsg = "parse by gson error:" + e;
                        Logger.w(TAG, "invokeXPTCommand2 " + errorMsg);
                        controlResponse.setCode(response.getCode());
                        controlResponse.setSuccess(false);
                        controlResponse.setData(success);
                        controlResponse.setValid(false);
                        controlResponse.setMessage(response.getMessage());
                        controlResponse.setLocalizedMsg(response.getLocalizedMsg());
                        controlResponse.setStatusMessage(errorMsg);
                        notifyResult(callback, controlResponse);
                    }

                } else {
                    controlResponse.setCode(-1);
                    controlResponse.setSuccess(false);
                    controlResponse.setValid(false);
                    controlResponse.setMessage(response.getMessage());
                    controlResponse.setLocalizedMsg(response.getLocalizedMsg());
                    controlResponse.setStatusMessage(response.getStatusMessage());
                    notifyResult(callback, controlResponse);
                    Log.w(TAG, "invokeSKCommand request failed failed.");
                }
            }
        };
        invokeXptService(command, responseCallback);
    }

    /**
     * Acts only on failed responses that flag a protocol error, passing the protocol they name to
     * toggleProtocol.
     */
    private void handleSkResponse(BaseResponse response) {
        if (response.isSuccess()) {
            return;
        }
        if (response.isProtocolError()) {
            toggleProtocol(response.getProtocol());
        }
    }

    /**
     * The base version only logs. Since the method is public and not final, a subclass can
     * override it to switch protocols, and both handleSkResponse and parseProtocolError call it.
     */
    public void toggleProtocol(String protocol) {
        Logger.e(TAG, "toggleProtocol:" + protocol);
    }

    /**
     * Wraps a JCP command in a "DataServicesByJCP" service request with the command under
     * "jcpParams". Success requires code 200 and a primitive "result" inside the data object. That
     * string becomes the response data after parseProtocolError has had a chance to update
     * recordCache, so a protocol error can change the cache even though the callback sees success.
     */
    @Override
    public final void invokeJcpService(String command, final ResponseCallback<String> callback) {

        ServiceRequestBuilder builder = new ServiceRequestBuilder();
        builder.setDeviceId(deviceId);
        builder.setMethod("DataServicesByJCP");
        builder.addParam("jcpParams", command);
        String request = builder.build();
        BaseIOTDevice.this.invokeService(request, new DeviceCallback() {
            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Response2<String> jcpResponse = new Response2<>();
                jcpResponse.setCode(response.getCode());
                jcpResponse.setRawData(response.getRawString());
                jcpResponse.setMessage(response.getMessage());
                jcpResponse.setLocalizedMsg(response.getLocalizedMsg());
                String statusMessage = "";
                // A non-200 code is reported as invalid, and the device's reply body is still kept
                // in rawData for the caller.
                if (200 != response.getCode()) {
                    statusMessage = "code is not 200";
                    Logger.w(TAG, "invokeJCPCommand " + statusMessage);
                    jcpResponse.setSuccess(false);
                    jcpResponse.setValid(false);
                } else {
                    JsonElement jsonData = response.getData();
                    if (jsonData != null && jsonData.isJsonObject()) {
                        JsonElement resultElement = jsonData.getAsJsonObject().get("result");
                        if (resultElement != null && resultElement.isJsonPrimitive()) {
                            statusMessage = "success";
                            String jcpResult = resultElement.getAsString();
                            // Runs before setData, so by the time the callback sees this result,
                            // recordCache already holds any protocol or channel carried in an
                            // "[Error]protocol=" reply.
                            parseProtocolError(jcpResult);
                            jcpResponse.setData(jcpResult);
                            jcpResponse.setSuccess(true);
                            jcpResponse.setValid(true);
                        } else {
                            statusMessage = "count not found 'result' from json --> " + response.getRawString();
                            Logger.w(TAG, "invokeJCPCommand " + statusMessage);
                            jcpResponse.setSuccess(false);
                            jcpResponse.setValid(false);
                        }
                    } else {
                        statusMessage = "count not found root 'data' from json --> " + response.getRawString();
                        Logger.w(TAG, "invokeJCPCommand " + statusMessage);
                        jcpResponse.setSuccess(false);
                        jcpResponse.setValid(false);
                    }
                }
                jcpResponse.setStatusMessage(statusMessage);
                BaseIOTDevice.this.notifyResult(callback, jcpResponse);
            }
        });

    }

    /**
     * Wraps a command in a "SkDataService" request and decodes "SkResult" into the callback's type
     * argument T. The decoding path depends on the shape of SkResult: an object is decoded
     * directly, and a non-empty primitive string is parsed as JSON text. Any path that does not
     * return early falls through to the shared failure block at the end, which marks the response
     * failed and invalid.
     */
    @Override
    public <T> void invokeSkService(String command, final ResponseCallback<T> callback) {

        ServiceRequestBuilder builder = new ServiceRequestBuilder();
        builder.setDeviceId(deviceId);
        builder.setMethod("SkDataService");
        builder.addParam("SkParams", command);
        String request = builder.build();
        BaseIOTDevice.this.invokeService(request, new DeviceCallback() {
            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Response2<T> skResponse = new Response2<>();
                // Only this service copies the completed flag from the device response. The JCP
                // and XPT wrappers do not.
                skResponse.setCompleted(response.isCompleted());
                skResponse.setCode(response.getCode());
                skResponse.setRawData(response.getRawString());
                skResponse.setMessage(response.getMessage());
                skResponse.setLocalizedMsg(response.getLocalizedMsg());
                String statusMessage = "";
                if (200 != response.getCode()) {
                    statusMessage = "code is not 200";
                    Logger.w(TAG, "invokeSKCommand " + statusMessage);
                } else {
                    JsonElement jsonData = response.getData();
                    if (jsonData != null && jsonData.isJsonObject()) {
                        JsonElement resultElement = jsonData.getAsJsonObject().get("SkResult");
                        if (resultElement != null && resultElement.isJsonObject()) {
                            Gson gson = new GsonBuilder().serializeNulls().create();
                            // The result type is taken from the callback's generic type argument
                            Type type = callback.getClass().getGenericSuperclass();
                            Type[] paramTypes = ((ParameterizedType) type).getActualTypeArguments();
                            if (paramTypes != null && paramTypes.length >= 1) {
                                try {
                                    T result = gson.fromJson(resultElement, paramTypes[0]);
                                    statusMessage = "success";
                                    skResponse.setData(result);
                                    skResponse.setSuccess(true);
                                    skResponse.setValid(true);
                                    skResponse.setStatusMessage(statusMessage);
                                    notifyResult(callback, skResponse);
                                    return;
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                    statusMessage = "parse by gson error:" + e.toString();
                                    Logger.w(TAG, "invokeSKCommand " + statusMessage);
                                    skResponse.setSuccess(false);
                                    skResponse.setValid(false);
                                    skResponse.setStatusMessage(statusMessage);
                                }
                            } else {
                                statusMessage = "get param Genericity failed";
                                Logger.w(TAG, "invokeSKCommand " + statusMessage);
                            }
                        } else {
                            // Covers a "SkResult" that holds JSON as a string. For example, a
                            // string "{}" is parsed into T. An empty string, a parse failure or a
                            // missing element all fall through to the "not found" status below.
                            if (resultElement != null) {
                                String resultJson = resultElement.getAsString();
                                if (resultJson.length() > 0) {
                                    Type type = callback.getClass().getGenericSuperclass();
                                    Type[] paramTypes = ((ParameterizedType) type).getActualTypeArguments();
                                    if (paramTypes != null && paramTypes.length > 0) {
                                        Gson gson = new GsonBuilder().serializeNulls().create();
                                        try {
                                            T result = gson.fromJson(resultJson, paramTypes[0]);
                                            statusMessage = "success";
                                            skResponse.setData(result);
                                            skResponse.setSuccess(true);
                                            skResponse.setValid(true);
                                            skResponse.setStatusMessage(statusMessage);
                                            notifyResult(callback, skResponse);
                                            return;
                                        } catch (JsonSyntaxException e) {
                                            statusMessage = "parse by gson error:" + e;
                                            Logger.w(TAG, "invokeSKCommand " + statusMessage);
                                        }
                                    }
                                }
                            }
                            statusMessage = "count not found 'SkResult' from json --> " + response.getRawString();
                            Logger.w(TAG, "invokeSKCommand " + statusMessage);
                        }
                    } else {
                        statusMessage = "count not found root 'data' from json --> " + response.getRawString();
                        Logger.w(TAG, "invokeSKCommand " + statusMessage);
                    }
                }
                skResponse.setSuccess(false);
                skResponse.setValid(false);
                skResponse.setStatusMessage(statusMessage);
                notifyResult(callback, skResponse);
            }
        });

    }

    /**
     * Wraps a command in an "XptDataService" request and reads "XptResult". A primitive result is
     * used as its string value, and any other element counts as empty. A String callback receives
     * that raw string, while other callbacks receive it decoded by Gson into T. Decoded
     * BaseResponse results are also checked for protocol errors. A missing "XptResult" reports
     * failure immediately, and a non-200 code or missing data falls to the common failure block.
     */
    @Override
    public <T> void invokeXptService(String command, final ResponseCallback<T> callback) {

        ServiceRequestBuilder builder = new ServiceRequestBuilder();
        builder.setDeviceId(deviceId);
        builder.setMethod("XptDataService");
        builder.addParam("XptParams", command);
        String request = builder.build();
        BaseIOTDevice.this.invokeService(request, new DeviceCallback() {
            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Response2<T> skResponse = new Response2<>();
                skResponse.setCode(response.getCode());
                skResponse.setRawData(response.getRawString());
                skResponse.setMessage(response.getMessage());
                skResponse.setLocalizedMsg(response.getLocalizedMsg());
                String statusMessage = "";
                if (200 != response.getCode()) {
                    statusMessage = "code is not 200";
                    Logger.w(TAG, "invokeXPTCommand " + statusMessage);
                } else {
                    JsonElement jsonData = response.getData();
                    if (jsonData != null && jsonData.isJsonObject()) {
                        JsonElement resultElement = jsonData.getAsJsonObject().get("XptResult");
                        if (resultElement != null) {
                            String resultJson = "";
                            if (resultElement.isJsonPrimitive()) {
                                resultJson = resultElement.getAsString();
                            }
                            // Both a missing primitive value and an empty string end up here.
                            // Neither is decoded, and both are reported as failures from the block
                            // at the end.
                            if (TextUtils.isEmpty(resultJson)) {
                                statusMessage = "XptResult is empty";
                                Logger.w(TAG, "invokeXPTCommand " + statusMessage);
                            } else {
                                Gson gson = new GsonBuilder().serializeNulls().create();
                                Type type = callback.getClass().getGenericSuperclass();
                                Type[] paramTypes = ((ParameterizedType) type).getActualTypeArguments();
                                if (paramTypes != null && paramTypes.length >= 1) {
                                    try {
                                        // The declared response class, not the generic argument,
                                        // chooses the raw-string path. Callbacks returning
                                        // String.class get the text untouched, with no Gson
                                        // parsing.
                                        if (callback.getResponseClass() == String.class) {
                                            skResponse.setData((T) resultJson);
                                            statusMessage = "success";
                                            skResponse.setSuccess(true);
                                            skResponse.setValid(true);
                                            skResponse.setStatusMessage(statusMessage);
                                            notifyResult(callback, skResponse);
                                            return;
                                        } else {
                                            T result = gson.fromJson(resultJson, paramTypes[0]);
                                            skResponse.setData(result);
                                            statusMessage = "success";
                                            skResponse.setSuccess(true);
                                            skResponse.setValid(true);
                                            skResponse.setStatusMessage(statusMessage);
                                            // The callback is notified before handleSkResponse
                                            // runs. A callback that does not use the main thread
                                            // therefore finishes before any protocol toggle
                                            // happens.
                                            notifyResult(callback, skResponse);
                                            if (result instanceof BaseResponse) {
                                                handleSkResponse((BaseResponse) result);
                                            } else {
                                                Logger.e(TAG, "result Class Type not SkBaseResponse");
                                            }
                                            return;
                                        }
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                        statusMessage = "parse by gson error:" + e.toString();
                                        Logger.d(TAG, "invokeXPTCommand1 " + statusMessage);
                                        skResponse.setSuccess(false);
                                        skResponse.setValid(false);
                                        skResponse.setStatusMessage(statusMessage);
                                        notifyResult(callback, skResponse);
                                        return;
                                    }
                                } else {
                                    statusMessage = "get param Genericity failed";
                                    Logger.w(TAG, "invokeXPTCommand " + statusMessage);
                                }
                            }
                        } else {
                            statusMessage = "XptResult not found:" + command;
                            Logger.e(TAG, "invokeXPTCommand " + statusMessage);
                            Logger.e(TAG, "response:" + response);
                            skResponse.setSuccess(false);
                            skResponse.setValid(false);
                            skResponse.setStatusMessage(statusMessage);
                            notifyResult(callback, skResponse);
                            return;
                        }
                    } else {
                        statusMessage = "count not found root 'data' from json --> " + response.getRawString();
                        Logger.w(TAG, "invokeXPTCommand " + statusMessage);
                    }
                }
                skResponse.setSuccess(false);
                skResponse.setValid(false);
                skResponse.setStatusMessage(statusMessage);
                notifyResult(callback, skResponse);
            }
        });
    }

    /**
     * Sends a prepared service request through the PanelDevice, initializing it first when needed.
     * The reply is turned into a string (empty for null) and delivered through notifyCallback. If
     * init fails, the callback receives failure with empty data and the request is never sent.
     */
    protected void invokeService(String command, DeviceCallback callback) {
        final IPanelCallback innerCallback = new IPanelCallback() {
            @Override
            public void onComplete(boolean bSucc, Object data) {
                String resData = "";
                if (data != null) {
                    resData = data.toString();
                }
                notifyCallback(callback, bSucc, resData);
            }
        };
        // Uses the same instance lock as setProperties, so the init check and the call happen
        // together for both writes and service calls.
        synchronized (this) {
            if (panelDevice.isInit()) {
                panelDevice.invokeService(command, innerCallback, extraData);
            } else {
                panelDevice.init(App.getInstance().getApplicationContext(), new IPanelCallback() {
                    @Override
                    public void onComplete(boolean bIsSuccess, Object data) {
                        if (bIsSuccess) {
                            panelDevice.invokeService(command, innerCallback, extraData);
                        } else {
                            notifyCallback(callback, false, "");
                        }
                    }
                });
            }

        }
    }

    /**
     * Acts only on JCP results beginning with "[Error]protocol=". It reads the "protocol" and
     * "channel" parameters from the parsed result. A non-empty protocol is trimmed, stored in
     * recordCache and passed to toggleProtocol. A channel such as "2" is stored as 2, while a
     * non-numeric channel is logged and leaves the cached channel as it was.
     */
    private void parseProtocolError (String result) {
        if (!TextUtils.isEmpty(result)) {
            String protocolPrefix = "[Error]protocol=";
            if (result.startsWith(protocolPrefix)) {
                SettingResponse response = JcpParser.parse(result);
                Map<String, String> paramMap = response.getParams();
                if (paramMap != null) {
                    String protocol = paramMap.get("protocol");
                    if (!TextUtils.isEmpty(protocol)) {
                        protocol = protocol.trim();
                        getRecordCache().setProtocol(protocol);
                        toggleProtocol(protocol);
                    }
                    String chStr = paramMap.get("channel");
                    if (!TextUtils.isEmpty(chStr)) {
                        try {
                            int channel = Integer.parseInt(chStr);
                            getRecordCache().setChannel(channel);
                        } catch (NumberFormatException e) {
                            Logger.e(TAG, "channel parse error:" + e);
                        }

                    }
                }
            }
        }
    }

    /**
     * Fetches firmware information for this device and mirrors the state and version into the
     * session's CameraInfo when one exists. A non-200 reply keeps the default state 3 and a null
     * version. A request error also sets state 3 but calls onFailed instead of onSuccess. The
     * callback is called directly, with no thread hop.
     */
    public void queryDeviceStatus(final CameraSettings.SettingsCallback callback) {

        final CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(deviceId);

        RequestBuilder2<FirmwareInfoRequest, FirmwareInfo> requestBuilder2 = new RequestBuilder2<>();
        FirmwareInfoRequest pinRequest = new FirmwareInfoRequest();
        pinRequest.setIotId(deviceId);
        requestBuilder2.setRequest(pinRequest).execute(new RequestCallback<FirmwareInfoRequest, FirmwareInfo>() {
            @Override
            public boolean isExtended() {
                // The request layer is told to use its extended mode only when the caller passed
                // an ExtendedSettingsCallback.
                return callback instanceof CameraSettings.ExtendedSettingsCallback;
            }

            @Override
            public Class<FirmwareInfo> getResponseClass() {
                return FirmwareInfo.class;
            }

            @Override
            public void onStart(RequestTask<FirmwareInfoRequest> requestTask) {

            }

            @Override
            public void onError(RequestTask<FirmwareInfoRequest> requestTask, Exception e) {
                if (cameraInfo != null) {
                    cameraInfo.getDeviceInfo().setFirmwareState(3);
                }
                callback.onFailed();
            }

            @Override
            public void onSuccess(RequestTask<FirmwareInfoRequest> requestTask, ApiResponse<FirmwareInfo> response) {

                int state = 3;
                String firmwareVersion = null;
                if (HttpURLConnection.HTTP_OK == response.getCode()) {
                    state = response.getData().getState();
                    firmwareVersion = response.getData().getVersion();
                }
                if (cameraInfo != null) {
                    cameraInfo.getDeviceInfo().setFirmwareState(state);
                    cameraInfo.getDeviceInfo().setFirmwareVersion(firmwareVersion);
                }
                callback.onSuccess(state);
            }
        });
    }

    /**
     * Chooses the cloud record query or the on-device (PVR) service query. Both report a
     * MonthTimeData for the given month string through the same callback type.
     */
    public void queryMonthRecord(boolean isCloud, String strMonth, ResponseCallback<MonthTimeData> callback) {
        if (isCloud) {
            queryCloudMonthRecord(strMonth, callback);
        } else {
            queryPvrMonthRecord(strMonth, callback);
        }
    }

    /**
     * Asks the cloud for the month's record flags. On a 200 reply with a non-empty flag string, it
     * builds a MonthTimeData holding that string and its characters and marks the response
     * successful and valid. Every other reply is delivered without data. Only success goes through
     * notifyResult, so the callback's thread preference applies there.
     */
    public void queryCloudMonthRecord(@NonNull String month, final ResponseCallback<MonthTimeData> callback) {

        Logger.d(TAG, "month: " + month);

        MonthRecordRequest monthRecordRequest = new MonthRecordRequest();
        monthRecordRequest.setDeviceId(deviceId);
        monthRecordRequest.setMonth(month);
        RequestBuilder2<MonthRecordRequest, MonthRecordFlags> requestBuilder = new RequestBuilder2<>();
        requestBuilder.setRequest(monthRecordRequest).execute(new RequestCallback<MonthRecordRequest, MonthRecordFlags>() {
            @Override
            public boolean isExtended() {
                return false;
            }

            @Override
            public Class<MonthRecordFlags> getResponseClass() {
                return MonthRecordFlags.class;
            }

            @Override
            public void onStart(RequestTask<MonthRecordRequest> requestTask) {

            }

            @Override
            public void onError(RequestTask<MonthRecordRequest> requestTask, Exception e) {
                // A request error calls onResult directly with an empty response, so here the
                // callback runs on whatever thread reports the error and isMainThread is not
                // consulted.
                Response2<MonthTimeData> monthTimeDataResponse = new Response2<>();
                callback.onResult(monthTimeDataResponse);
            }

            @Override
            public void onSuccess(RequestTask<MonthRecordRequest> requestTask, ApiResponse<MonthRecordFlags> response) {
                Response2<MonthTimeData> monthTimeDataResponse = new Response2<>();
                monthTimeDataResponse.setCode(response.getCode());
                monthTimeDataResponse.setMessage(response.getMessage());
                // The localized message is filled from getMessage, so both message fields carry
                // the same text.
                monthTimeDataResponse.setLocalizedMsg(response.getMessage());
                if(response.getCode() != HttpURLConnection.HTTP_OK) {
                    Log.w("BaseIOTDevice", "queryCloudMonthRecord month: " + month + ", response failed. code: " + response.getCode()
                            + ", localizedMessage: " + response.getMessage() + ", message: " + response.getMessage());
                } else {
                    if (response.getData() == null) {
                        Log.w("BaseIOTDevice", "queryCloudMonthRecord month: " + month + ", response failed, response.getData(): null. code: " + response.getCode()
                                + ", localizedMessage: " + response.getMessage() + ", message: " + response.getMessage());
                        monthTimeDataResponse.setStatusMessage("response.getData(): null");
                    } else {
                        if (!TextUtils.isEmpty(response.getData().getRecordFlags())) {
                            String recordFlags = response.getData().getRecordFlags();
                            char[] charFlags = recordFlags.toCharArray();
                            MonthTimeData monthTimeData = new MonthTimeData(month);
                            monthTimeData.setRecordFlags(recordFlags);
                            monthTimeData.setFlagChars(charFlags);
                            monthTimeDataResponse.setSuccess(true);
                            monthTimeDataResponse.setStatusMessage("success");
                            monthTimeDataResponse.setValid(true);
                            monthTimeDataResponse.setData(monthTimeData);
                        } else {
                            Log.w("BaseIOTDevice", "queryCloudMonthRecord month: " + month + ", response failed, recordFlags is empty string. code: " + response.getCode()
                                    + ", localizedMessage: " + response.getMessage() + ", message: " + response.getMessage());
                            monthTimeDataResponse.setStatusMessage("recordFlags is empty string");
                        }
                    }
                }
                notifyResult(callback, monthTimeDataResponse);
            }
        });
    }

    /**
     * Runs the device's "QueryMonthRecord" service with the month under "Month" and expects a
     * string "RecordFlags" inside the data object. Fields are first copied from the device
     * response, and each failure shape sets its own status message. A string flag becomes a
     * MonthTimeData and marks the response valid, but this method does not set the success flag
     * itself.
     */
    public void queryPvrMonthRecord(final String month, final ResponseCallback<MonthTimeData> callback) {
        ServiceRequestBuilder builder = new ServiceRequestBuilder();
        builder.setDeviceId(deviceId);
        builder.setMethod("QueryMonthRecord");
        builder.addParam("Month", month);
        String request = builder.build();
        BaseIOTDevice.this.invokeService(request, new DeviceCallback() {
            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Response2<MonthTimeData> monthTimeDataResponse = new Response2<>();
                monthTimeDataResponse.copyFrom(response);
                String statusMessage = "";
                if (200 != response.getCode()) {
                    statusMessage = "queryPVRMonthRecord month: " + month + ", response failed. code: " + response.getCode()
                            + ", localizedMessage: " + response.getLocalizedMsg() + ", message: " + response.getMessage();
                    Log.w("BaseIOTDevice", statusMessage);
                } else {

                    if (response.getData() == null) {
                        statusMessage = "data is not exists";
                        Log.w("BaseIOTDevice", "queryPVRMonthRecord month: " + month + ", " + statusMessage);
                        monthTimeDataResponse.setStatusMessage(statusMessage);
                    } else if (!response.getData().isJsonObject()) {
                        statusMessage = "data is not json Object";
                        Log.w("BaseIOTDevice", "queryPVRMonthRecord month: " + month + ", data not json Object");
                        monthTimeDataResponse.setStatusMessage(statusMessage);
                    } else {

                        JsonElement jsonElement = response.getData().getAsJsonObject().get("RecordFlags");
                        if (jsonElement == null) {
                            statusMessage = "'RecordFlags' is not exists";
                            monthTimeDataResponse.setStatusMessage(statusMessage);
                        } else if (!jsonElement.isJsonPrimitive() || !jsonElement.getAsJsonPrimitive().isString()) {
                            statusMessage = "'RecordFlags' is value is null";
                            monthTimeDataResponse.setStatusMessage(statusMessage);
                        } else {

                            String recordFlags = jsonElement.getAsString();
                            char[] charFlags = recordFlags.toCharArray();
                            MonthTimeData monthTimeData = new MonthTimeData(month);
                            monthTimeData.setRecordFlags(recordFlags);
                            monthTimeData.setFlagChars(charFlags);
                            statusMessage = "success";
                            monthTimeDataResponse.setStatusMessage(statusMessage);
                            monthTimeDataResponse.setValid(true);
                            monthTimeDataResponse.setData(monthTimeData);
                        }
                    }
                }
                notifyResult(callback, monthTimeDataResponse);
            }
        });
    }

    /**
     * Fetches one page of cloud records and blocks until the request reports success, error or
     * timeout. The millisecond bounds are truncated to whole seconds and narrowed to int, so 1500
     * ms becomes 1 s. Every path stores a SyncResponse, with the page and code only on success and
     * just message text on timeout or error.
     */
    public SyncResponse<CloudRecordPage> queryCloudRecordPage(long beginTimeMillis, long endTimeMillis,
                                                              int type, int pageStart, int pageSize) {

        long beginTimeMillSec = beginTimeMillis;
        long endTimeMillSec = endTimeMillis;
        long beginTimeSec = beginTimeMillSec / 1000;
        long endTimeSec = endTimeMillSec / 1000;
        Logger.d(TAG, "beginTimeSec: " + beginTimeSec + ", endTimeSec: " + endTimeSec + ", recordType: " + type + ", pageStart: " + pageStart + ", pageSize: " + pageSize);

        RecordPageRequest recordPageRequest = new RecordPageRequest();
        recordPageRequest.setDeviceId(deviceId);
        recordPageRequest.setBeginSec((int) beginTimeSec);
        recordPageRequest.setEndSec((int) endTimeSec);
        recordPageRequest.setRecordType(type);
        recordPageRequest.setPageStart(pageStart);
        recordPageRequest.setPageSize(pageSize);
        recordPageRequest.setIncludeAll(false);

        final BlockingResult<SyncResponse<CloudRecordPage>> blocking = new BlockingResult<>();
        RequestBuilder2<RecordPageRequest, CloudRecordPage> recordListRequest = new RequestBuilder2<>();
        recordListRequest.setRequest(recordPageRequest).execute(new RequestCallback<RecordPageRequest, CloudRecordPage>() {
            @Override
            public boolean isExtended() {
                return false;
            }

            @Override
            public Class<CloudRecordPage> getResponseClass() {
                return CloudRecordPage.class;
            }

            @Override
            public void onTimeout(RequestTask<RecordPageRequest> requestTask) {
                SyncResponse<CloudRecordPage> pageResponse = new SyncResponse<>();
                pageResponse.setMessage("timeout");
                pageResponse.setLocalizedMsg("timeout");
                blocking.setResult(pageResponse);
                blocking.setFinished(true);
                blocking.signal();
            }

            @Override
            public void onError(RequestTask<RecordPageRequest> request, Exception exception) {

                Logger.d(TAG, "error: " + exception.getMessage());
                SyncResponse<CloudRecordPage> pageResponse = new SyncResponse<>();
                pageResponse.setMessage(exception.getMessage());
                pageResponse.setLocalizedMsg(exception.getLocalizedMessage());
                blocking.setResult(pageResponse);
                blocking.setFinished(true);
                blocking.signal();
            }


            @Override
            public void onSuccess(final RequestTask<RecordPageRequest> requestTask, final ApiResponse<CloudRecordPage> response) {

                Logger.d(TAG, "onResponse, getCode: " + response.getCode() + ", message: " + response.getMessage());
                if (HttpURLConnection.HTTP_OK == response.getCode()) {
                    if (response.getData() != null && response.getData().getRecords() != null) {
                        Logger.d(TAG, "list size: " + response.getData().getRecords().size());
                    }
                }


                SyncResponse<CloudRecordPage> pageResponse = new SyncResponse<>();
                pageResponse.setCode(response.getCode());
                pageResponse.setData(response.getData());
                pageResponse.setMessage(response.getMessage());
                // Success means an HTTP 200 code. The page data is passed through even when the
                // code is not 200.
                pageResponse.setSuccess(HttpURLConnection.HTTP_OK == response.getCode());
                pageResponse.setLocalizedMsg(response.getMessage());
                blocking.setResult(pageResponse);
                blocking.setFinished(true);
                blocking.signal();
            }
        });
        if (blocking.getResult() == null) {
            blocking.await();
        }
        return blocking.getResult();

    }

    /**
     * Fetches one page of device-stored records through the "QueryRecordList" service, with bounds
     * converted from ms to seconds, and waits for the reply. It then reparses the raw reply: the
     * JSON "code" overrides the transport code, a non-200 code copies "localizedMsg" and returns,
     * and success requires a data object containing "RecordList". The records are sorted by begin
     * time before returning. Every failure returns the partly filled response without success set.
     */
    public SyncResponse<RecordListResult> queryPvrRecordPage(long beginTimeMillSec, long endTimeMillSec, int type, int querySize) {
        Logger.d(TAG, "queryPVRRecordListSync beginTimeMillSec: " + beginTimeMillSec + ", endTimeMillSec: " + endTimeMillSec + ", type: " + type + ", querySize: " + querySize);

        final BlockingResult<DeviceResponse> blocking = new BlockingResult<>();
        ServiceRequestBuilder builder = new ServiceRequestBuilder();
        builder.setDeviceId(deviceId);
        builder.setMethod("QueryRecordList");
        builder.addParam("BeginTime", (beginTimeMillSec / 1000));
        builder.addParam("EndTime", (endTimeMillSec / 1000));
        builder.addParam("Type", type);
        builder.addParam("QuerySize", querySize);
        String request = builder.build();
        BaseIOTDevice.this.invokeService(request, new DeviceCallback() {
            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Logger.d(TAG, "onResponse, response --> " + response);
                blocking.setResult(response);
                blocking.setFinished(true);
                blocking.signal();
            }
        });
        if (blocking.getResult() == null) {
            blocking.await();
        }

        SyncResponse<RecordListResult> pvrRecordListResponse = new SyncResponse<>();
        DeviceResponse deviceResponse = blocking.getResult();
        pvrRecordListResponse.setCode(deviceResponse.getCode());
        pvrRecordListResponse.setLocalizedMsg(deviceResponse.getLocalizedMsg());
        pvrRecordListResponse.setMessage(deviceResponse.getMessage());

        if(TextUtils.isEmpty(deviceResponse.getRawString())) {
            return pvrRecordListResponse;
        }
        try {
            JsonElement jsonElement = new JsonParser().parse(deviceResponse.getRawString());
            if(!jsonElement.isJsonObject()){
                return pvrRecordListResponse;
            }
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // Stays -1 when the body has no numeric "code", which sends the method down the
            // non-200 return with the transport code left unchanged.
            int code = -1;
            JsonElement codeElement = jsonObject.get("code");
            if(codeElement != null && codeElement.isJsonPrimitive() && codeElement.getAsJsonPrimitive().isNumber()){
                code = codeElement.getAsInt();
                pvrRecordListResponse.setCode(code);
            }
            if (HttpURLConnection.HTTP_OK != code) {
                JsonElement localizedMsgElement = jsonObject.get("localizedMsg");
                if (localizedMsgElement != null && localizedMsgElement.isJsonPrimitive() && localizedMsgElement.getAsJsonPrimitive().isString()) {
                    pvrRecordListResponse.setLocalizedMsg(localizedMsgElement.getAsString());
                }
                return pvrRecordListResponse;
            }

            JsonElement dataElement = jsonObject.get("data");
            if(dataElement == null || !dataElement.isJsonObject()){
                return pvrRecordListResponse;
            }

            JsonObject dataJsonObject = dataElement.getAsJsonObject();
            if(!dataJsonObject.has("RecordList")) {
                return pvrRecordListResponse;
            }
            Gson gson = new GsonBuilder().serializeNulls().create();
            RecordListResult recordListResult = gson.fromJson(dataJsonObject, RecordListResult.class);

            if (recordListResult != null && recordListResult.getRecords() != null) {
                // Sorts in place by begin time, so callers and the paging loop in
                // queryPvrRecordListSync receive records in ascending start order.
                Collections.sort(recordListResult.getRecords(), this.recordComparator);
            }
            pvrRecordListResponse.setSuccess(true);
            pvrRecordListResponse.setData(recordListResult);
            return pvrRecordListResponse;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return pvrRecordListResponse;
    }

    /**
     * Pages through device records ten at a time and returns them concatenated under the last
     * page's response status. Paging stops on a failed or empty-data page, or on a page with fewer
     * than ten records. The output keeps records from earlier successful pages even when a later
     * page fails.
     */
    public SyncResponse<RecordListResult> queryPvrRecordListSync(long beginTimeMillSec, long endTimeMillSec, int type) {

        long queryBeginSecond = beginTimeMillSec;
        Logger.d(TAG, "queryPVRRecordListSync beginTimeMillSec: " + beginTimeMillSec + ", endTimeMillSec: " + endTimeMillSec + ", type: " + type);
        List<RecordListResult.RecordFile> recordVideoInfoList = new ArrayList<>();
        final int querySize = 10;
        SyncResponse<RecordListResult> pvrRecordListResponse;
        // Page through the record list until a page comes back smaller than the query size
        do {
            pvrRecordListResponse = queryPvrRecordPage(queryBeginSecond, endTimeMillSec, type, querySize);
            if (!pvrRecordListResponse.isSuccess() || pvrRecordListResponse.getData() == null || pvrRecordListResponse.getData().getRecords() == null) {
                break;
            }
            List<RecordListResult.RecordFile> list = pvrRecordListResponse.getData().getRecords();
            Logger.d(TAG, "recordVideoInfoList size: " + recordVideoInfoList.size());
            recordVideoInfoList.addAll(list);
            if (list.size() > 0) {
                // The next window starts 1000 ms after the latest begin time on the page,
                // converted back to ms. For begin times 500 and 560, it becomes max(560000,
                // 500000) + 1000 = 561000 ms, which queryPvrRecordPage sends as 561 s, so the
                // record starting at 560 is not fetched again.
                long endSecond = Math.max(list.get(list.size() - 1).getBeginTime() * 1000L, list.get(0).getBeginTime() * 1000L) + 1000L;
                queryBeginSecond = endSecond;
            }
        } while (pvrRecordListResponse.isSuccess() && pvrRecordListResponse.getData() != null && pvrRecordListResponse.getData().getRecords() != null && pvrRecordListResponse.getData().getRecords().size() >= querySize);

        // Copies status fields from the last page queried, which is the failing page if the loop
        // broke, then replaces the data with all records collected.
        final SyncResponse<RecordListResult> mergedResponse = new SyncResponse<>(pvrRecordListResponse);
        RecordListResult recordListResult = new RecordListResult();
        Logger.d(TAG, "##recordVideoInfoList size: " + recordVideoInfoList.size());
        recordListResult.setRecords(recordVideoInfoList);
        mergedResponse.setData(recordListResult);
        return mergedResponse;
    }

    /**
     * Orders records by ascending begin time, with the difference of the two begin times cast to
     * int.
     */
    private Comparator<RecordListResult.RecordFile> recordComparator = new Comparator<RecordListResult.RecordFile>() {
        @Override
        public int compare(RecordListResult.RecordFile o1, RecordListResult.RecordFile o2) {
            return (int) (o1.getBeginTime() - o2.getBeginTime());
        }
    };

    /**
     * Calls the device's "Reboot" service and blocks until the reply arrives. It returns true only
     * for code 200, and any other code or a null result returns false.
     */
    public boolean reboot() {
        final BlockingResult<DeviceResponse> blocking = new BlockingResult<>();
        ServiceRequestBuilder builder = new ServiceRequestBuilder();
        builder.setMethod("Reboot");
        builder.setDeviceId(deviceId);
        String request = builder.build();
        BaseIOTDevice.this.invokeService(request, new DeviceCallback() {
            @Override
            public boolean isRunOnMainThread() {
                return false;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Logger.d(TAG, "onSuccess: " + response);
                blocking.setResult(response);
                blocking.setFinished(true);
                blocking.signal();
            }
        });
        if (blocking.getResult() == null) {
            blocking.await();
        }
        DeviceResponse response = (DeviceResponse)blocking.getResult();
        return (response != null && response.getCode() == 200);
    }

    /**
     * Asks the device to upload its logs through the "UploadLog" service, passing the phone number
     * under "PhoneNumber". The result goes to the caller's callback unchanged.
     */
    public void uploadLog(String phoneNumber, DeviceCallback callback) {
        ServiceRequestBuilder builder = new ServiceRequestBuilder();
        builder.setMethod("UploadLog");
        builder.setDeviceId(deviceId);
        builder.addParam("PhoneNumber", phoneNumber);
        invokeService(builder.build(), callback);
    }

    /**
     * Writes the "MTU" property through setProperties, so init-on-demand and thread delivery
     * follow that method's rules.
     */
    public void setMtu(int mtu, DeviceCallback callback) {
        ActionBuilder builder = new ActionBuilder();
        builder.setDeviceId(deviceId);
        builder.addParam("MTU", mtu);
        setProperties(builder.build(), callback);
    }

    public void setRecordCache(DeviceProtocol recordCache) {
        this.recordCache = recordCache;
    }

    @Override
    public DeviceProtocol getRecordCache() {
        return this.recordCache;
    }

    /**
     * Writes "StreamVideoQuality" through setProperties in the same way as setMtu. The quality
     * value is sent as given, without range checks.
     */
    public void setStreamVideoQuality(int quality, DeviceCallback callback) {
        ActionBuilder builder = new ActionBuilder();
        builder.setDeviceId(deviceId);
        builder.addParam("StreamVideoQuality", quality);
        setProperties(builder.build(), callback);
    }
}
