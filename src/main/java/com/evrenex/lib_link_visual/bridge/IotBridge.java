/*
 * Bridges a Flutter plugin to the IoT SDK. attach stores the Android context, builds the two
 * Flutter channels and registers a downstream listener that forwards incoming commands to Flutter,
 * and dispose undoes all of that. Device calls go through getOrCreateDevice, which caches one
 * PanelDeviceHelper per device id. Service-call and property-set results come back through a
 * ResultCallback, while property and status queries are pushed to Flutter through the event sink.
 * callIotApi and getThingStatus send HTTPS requests through the SDK API client, and a few file
 * helpers move recordings into Downloads and create app directories.
 */
package com.evrenex.lib_link_visual.bridge;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.evrenex.lib_link_visual.device.PanelDeviceHelper;
import com.evrenex.lib_link_visual.plugin.AliIotHub;
import com.evrenex.lib_link_visual.plugin.PluginCalls;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * aliyun iot sdk
 *
 */
public class IotBridge  {
    public static final String TAG = "m";
    /**
     * One PanelDeviceHelper per device id. It is filled lazily by getOrCreateDevice or directly by
     * cacheDevice, both synchronized on this bridge, and dispose empties it.
     */
    private Map<String, PanelDeviceHelper> devicePanels = new HashMap<>();
    /**
     * Flutter channel for downstream commands, property results and status results. attach sets
     * it; it is null before attach and after dispose.
     */
    private AliIotHub.FlutterChannel eventSink;
    /**
     * Flutter channel the players use to report SEI data, first-frame, state and error events. It
     * has the same lifetime as eventSink.
     */
    private PluginCalls.PropertyChannel propertySink;
    private Activity activity;

    /**
     * Needed by getOrCreateDevice, the Downloads copy on Android 10 and later, directory creation
     * and handleAction. attach sets it and dispose clears it.
     */
    private Context context;

    /**
     * Moves a file into a subfolder of the public Downloads directory. Only the last folder name
     * and the file name of targetPath are used, so "/x/y/clips/a.mp4" ends up as
     * Downloads/clips/a.mp4. targetPath must contain '/', or the substring call throws
     * StringIndexOutOfBoundsException. The callback receives 0 on the normal path and 1 when the
     * move or copy fails.
     */
    public  void  copyFileToDownloads(@NonNull String sourcePath, @NonNull String targetPath, AliIotHub.ResultCallback<Long> callback) {
        long resultCode = 0;
        String directory = targetPath.substring(0, targetPath.lastIndexOf('/'));
        String dirName = directory.substring(directory.lastIndexOf('/') + 1);
        String fileName = targetPath.substring(targetPath.lastIndexOf('/') + 1);
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File targetDirectory = new File(downloadsDirectory, dirName);
        File file = new File(targetDirectory, fileName);
        File sourceFile = new File(sourcePath);
        // Before Android 10 the file is moved with a plain File rename into the public Downloads
        // folder. From Android 10 on it is written through a MediaStore Downloads entry, because
        // scoped storage restricts direct paths into shared storage.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!targetDirectory.exists()) {
                // mkdirs also creates any missing parent folders. Its result is not checked, so a
                // failed mkdirs shows up only as renameTo returning false.
                targetDirectory.mkdirs();
            }
            // renameTo reports failure by returning false, not by throwing; on failure the source
            // is kept and 1 is reported.
            boolean result = sourceFile.renameTo(file);
            if(result) {
                Log.d(TAG, "copyFile: 文件移动成功");
            } else {
                callback.success(1L);
                return;
            }
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Downloads.DISPLAY_NAME,fileName);
            contentValues.put(MediaStore.Downloads.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS + File.separatorChar + dirName);
            Uri external = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            // The inserted Downloads entry is placed under Downloads/dirName through
            // RELATIVE_PATH. When insert returns null, nothing is copied, 1 is reported and the
            // source is kept.
            Uri insertUri = context.getContentResolver().insert(external, contentValues);
            if (insertUri != null) {
                // Both streams are closed by try-with-resources even when a read or write throws.
                // openOutputStream can return null, which is reported as 1.
                try (FileInputStream is = new FileInputStream(sourceFile);
                     OutputStream outputStream = context.getContentResolver().openOutputStream(insertUri, "rw")) {
                    if (outputStream != null) {
                        BufferedOutputStream os = new BufferedOutputStream(outputStream);
                        // Copies in 1 KB chunks until read returns -1 at end of file, flushing
                        // each chunk to the provider stream straight away.
                        byte[] buffer = new byte[1024];
                        int byteCount = 0;
                        while ((byteCount = is.read(buffer)) >= 0) {
                            os.write(buffer, 0, byteCount);
                            os.flush();
                        }
                        os.close();
                    } else {
                        callback.success(1L);
                        return;
                    }
                    is.close();
                } catch (Exception e) {
                    resultCode = 1;
                    e.printStackTrace();
                    callback.success(resultCode);
                    return;
                }

            } else {
                callback.success(1L);
                return;
            }
        }

        // Reached only after a successful rename or a complete copy. On the copy path this removes
        // the original so the whole call acts as a move. The callback then gets resultCode, which
        // is 0 here whether or not the delete succeeded.
        boolean deleteResult = sourceFile.delete();
        if(deleteResult) {
            Log.d(TAG, "copyFile: 旧文件删除成功");
        }
        callback.success(resultCode);
    }

    /**
     * Registered in attach and removed in dispose. shouldHandle accepts every topic, so each
     * downstream command reaches Flutter with its topic and raw payload. The no-op callback means
     * delivery results are ignored.
     */
    private final IMobileDownstreamListener downstreamListener = new IMobileDownstreamListener() {
        @Override
        public boolean shouldHandle(String topic) {
            return true;
        }

        @Override
        public void onCommand(String topic, String payload) {
            Log.d(TAG, "【onMqttChannel】 接收到Topic = " + topic + ", data=" + payload);
            getEventSink().emitCommand(topic, payload, PlayerWrapper.noOpEventCallback);
        }
    };

    /**
     * Creates the app-side directory a target path will need; only type 0 does anything. Example:
     * "/a/trend/dev1/first.jpg" gives dirName "dev1". Because the path contains "trend", that
     * becomes "trend/dev1", and ensureExternalDir creates it under the app's external folder. The
     * check is a plain substring test, so "trend" anywhere in the path, file name included, adds
     * the prefix.
     */
    public void  prepareTrendDirectory(int type, String targetPath) {
        String directory = targetPath.substring(0, targetPath.lastIndexOf('/'));
        String dirName = directory.substring(directory.lastIndexOf('/') + 1);
        String fileName = targetPath.substring(targetPath.lastIndexOf('/') + 1);
        if(type == 0) {
            if (targetPath.contains("trend")) {
                dirName = "trend/" + dirName;
            }
            ensureExternalDir(dirName);
        }
    }

    private void ensureExternalDir(String dirName) {
        // Does nothing unless external storage is mounted, so the directory can still be missing
        // afterwards.
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            // 获取外置sd卡的路径
            File fileDir = context.getExternalFilesDir(null);
            // getExternalFilesDir(null) is the app's files folder on external storage. Its parent
            // is the app's own folder there, and that is where dirName is rooted.
            String path = fileDir.getParent();
            dirName = path + File.separator + dirName;
            File imageFile = new File(dirName);
            if (!imageFile.exists()) {
                imageFile.mkdirs();
            }
        }
    }

    // 在下载目录中创建空文件
    private void createDownloadFile(String dirName, String fileName) {
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File targetDirectory = new File(downloadsDirectory, dirName);
        File file = new File(targetDirectory, fileName);
        // Returns early when the file already exists at its Downloads path, so repeated calls
        // don't insert another entry.
        if (targetDirectory.exists() && file.exists()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Downloads.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS + File.separatorChar + dirName);
            Uri insertUri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            if (insertUri == null) {
                return;
            }
            try {
                // Opening and closing the new entry once materialises it as an empty file. Any
                // failure is only logged.
                context.getContentResolver().openFile(insertUri, "rw", null).close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (!targetDirectory.exists()) {
                    targetDirectory.mkdirs();
                }
                // createNewFile returns false if the file already exists. Exceptions are only
                // logged, so the caller gets no signal of failure.
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 绑定上下文和 Flutter 通道，并注册下行消息监听
     */
    public void  attach(Context context, BinaryMessenger messenger) {
        // The context and both channels are set before registerListener. That way a command
        // arriving right after registration already has an event sink, and device helpers can be
        // created.
        this.context = context;
        eventSink = new AliIotHub.FlutterChannel(messenger);
        propertySink = new PluginCalls.PropertyChannel(messenger);
        registerListener();
    }

    private void  registerListener() {
        MobileChannel.getInstance().registerDownstreamListener(true, downstreamListener);
    }

    private void  unregisterListener() {
        MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
    }

    /**
     * 对iotBridge 释放资源
     */
    public void  dispose() {
        // From here on, getOrCreateDevice returns null for any id, because the context is gone and
        // the cache is cleared below.
        this.context = null;
        unregisterListener();
        this.eventSink = null;
        this.propertySink = null;
        this.devicePanels.clear();
    }

    ////////////////////////////////////////////////////////////////
    /////////////////////// 以下是设备操作相关函数//////////////////////////////////
    ///////////////////////////////////////////////////////////////



    public synchronized PanelDeviceHelper getOrCreateDevice(String deviceId) {
        // Returns the cached helper, or creates and caches one when a context is set. Before
        // attach or after dispose it returns null for an uncached id.
        PanelDeviceHelper helper = devicePanels.get(deviceId);
        if (helper == null) {
            if (context != null) {
                helper = new PanelDeviceHelper(context, deviceId);
                devicePanels.put(deviceId, helper);
            }
        }

        return helper;
    }

    public AliIotHub.FlutterChannel getEventSink() {
        return eventSink;
    }

    public PluginCalls.PropertyChannel getPropertySink() {
        return propertySink;
    }

    public void invokeDeviceService(String deviceId, String params, AliIotHub.ResultCallback<AliIotHub.ApiResult> callback) {
        // Params containing "TI_GET_TEMPDATA" are left out of both the request log and the result
        // log.
        if(!params.contains("TI_GET_TEMPDATA")) {
            Log.d(TAG, "调用服务的参数： params: " + params );
        }
        PanelDeviceHelper deviceHelper = getOrCreateDevice(deviceId);

        deviceHelper.invokeService(params, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, @Nullable Object data) {
                // Converts the SDK result to a string. An AError is serialised to JSON with Gson,
                // a String passes through unchanged, and anything else, null included, becomes an
                // empty string. The query and property-set callbacks below use the same
                // conversion.
                String json = "";
                if (data instanceof AError) {
                    json = new Gson().toJson(data);
                } else if (data instanceof String) {
                    json = (String) data;
                }

                if(!params.contains("TI_GET_TEMPDATA")) {
                    Log.d(TAG, "调用服务的结果： b: " + success + ", json --> " + json);
                }
                AliIotHub.ApiResult result = new AliIotHub.ApiResult();
                result.setSuccess(success);
                result.setMessage(json);
                // Completion always goes through success. A failed service call is signalled by
                // the success flag and the message, not by callback.error.
                callback.success(result);
            }
        });

    }


    /**
     * 透传接口
     */
    public void callIotApi(@NonNull String path, @NonNull String params, @NonNull String version,
                           boolean auth, AliIotHub.ResultCallback<AliIotHub.ApiResult> callback) {
        final Gson gson = new Gson();

        // params must be a JSON object. Gson turns it into a Map whose numbers become Double, so
        // {"pageSize":20} puts 20.0 into the map.
        Map<String,Object> tmpParams = gson.fromJson(params, new TypeToken<Map<String,
                Object>>() {}.getType());

        // auth true requests the SDK's iotAuth authentication; false leaves the auth type empty.
        String authType = auth ? "iotAuth" : "";

        IoTRequest request = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setPath(path).setApiVersion(version)
                .setAuthType(authType)
                .setParams(tmpParams)
                .build();

        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        client.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e(TAG, "iotApiProxy 结果【onFailure】： e: " + e.toString());
                AliIotHub.ApiResult result = new AliIotHub.ApiResult();
                result.setSuccess(false);
                result.setMessage(e.toString());
                // Transport failures reach the caller through callback.error with the exception
                // itself.
                callback.error(e);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.d(TAG, "iotApiProxy 结果【onResponse】：" + ioTResponse.getLocalizedMsg());
                // Only response code 200 counts as success; the message is then the response data
                // serialised with Gson. Any other code keeps the server message and still reports
                // through callback.success, with success false.
                boolean success = ioTResponse.getCode() == 200;
                String json = ioTResponse.getMessage();
                if (success) {
                    json = gson.toJson(ioTResponse.getData());
                }
                AliIotHub.ApiResult result = new AliIotHub.ApiResult();
                result.setSuccess(success);
                result.setMessage(json);
                callback.success(result);
            }
        });
    }

    public void  handleAction(@NonNull String iotId, @NonNull String action, @NonNull String params,
                             AliIotHub.ResultCallback<AliIotHub.ApiResult> callback) {

        Gson gson = new Gson();

        Map<String, Object> map = gson.fromJson(params, new TypeToken<Map<String,
                Object>>() {}.getType());  // String --> Map

        // Only "openPlayback" and "deviceShare" are handled, both the same way: an activity in
        // this app is started with the action and extra_iot_id taken from params. For any other
        // action nothing happens and callback is never called.
        switch (action) {
            case "openPlayback":
            case "deviceShare":
                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction((String) map.get("action"));
                intent.putExtra("extra_iot_id", (String) map.get("extra_iot_id"));
                // Android requires a new-task flag when starting an activity from a context that
                // is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                AliIotHub.ApiResult result = new AliIotHub.ApiResult();
                result.setSuccess(true);
                result.setMessage("");
                callback.success(result);
                break;
        }

    }

    // 查询设备属性
    public  void queryProperties(String deviceId) {
        Log.d(TAG, "属性查询的参数： params: ");
        PanelDeviceHelper deviceHelper = getOrCreateDevice(deviceId);

        // The result is not returned to the caller. It is pushed to Flutter with emitProperties,
        // keyed by deviceId, after the same AError/String conversion as invokeDeviceService.
        deviceHelper.getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean success, @Nullable Object data) {

                Log.d(TAG, "属性查询的结果 b: " + success + ", o --> " + data);
                String json = "";
                if (data instanceof AError) {
                    json = new Gson().toJson(data);
                } else if (data instanceof String) {
                    json = (String) data;
                }

                AliIotHub.ApiResult result = new AliIotHub.ApiResult();
                result.setSuccess(success);
                result.setMessage(json);
                getEventSink().emitProperties(deviceId, result, PlayerWrapper.noOpEventCallback);

            }
        });
    }

    public void queryStatus(String deviceId) {
        Log.d(TAG, "状态查询的参数： params: " + deviceId);
        PanelDeviceHelper deviceHelper = getOrCreateDevice(deviceId);

        // Same as queryProperties, except the result goes out through emitStatus.
        deviceHelper.getStatus(new IPanelCallback() {
            @Override
            public void onComplete(boolean success, @Nullable Object data) {

                Log.d(TAG, "状态查询的结果： b: " + success + ", o --> " + data);
                String json = "";
                if (data instanceof AError) {
                    json = new Gson().toJson(data);
                } else if (data instanceof String) {
                    json = (String) data;
                }

                AliIotHub.ApiResult result = new AliIotHub.ApiResult();
                result.setSuccess(success);
                result.setMessage(json);
                getEventSink().emitStatus(deviceId, result, PlayerWrapper.noOpEventCallback);

            }
        });
    }

    /**
     * Sends the SDK status request for iotId with iotAuth and API version 1.0.2. Failures are
     * ignored, and a response only reaches the log, which records code, data and message before
     * the 200 check.
     */
    public  void getThingStatus(String iotId) {
        final ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("iotId", iotId);
        final IoTRequest request = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setPath("/thing/status/get")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {

            }
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {

                Log.d(TAG, "response code: " + ioTResponse.getCode()
                        + ", data: " + (ioTResponse.getData() != null ? ioTResponse.getData().toString() : "null")
                        + ", message: " + ioTResponse.getMessage());

                int code = ioTResponse.getCode();
                //请求成功
                if (200 != ioTResponse.getCode()) {
                    return;
                }
                ioTResponse.getData();

            }
        });
    }

    public void  setDeviceProperties(String deviceId, String params, AliIotHub.ResultCallback<AliIotHub.ApiResult> callback) {
        Log.d(TAG, "属性设置的参数： params: "+ params);
        PanelDeviceHelper deviceHelper = getOrCreateDevice(deviceId);
        // Completion always uses callback.success; the success flag and the message carry the
        // outcome.
        deviceHelper.setProperties(params, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, @Nullable Object data) {
                Log.d(TAG, "属性设置的结果： b: " + success + ", o --> " + data);
                String json = "";
                if (data instanceof AError) {
                    json = new Gson().toJson(data);
                } else if (data instanceof String) {
                    json = (String) data;
                }
                AliIotHub.ApiResult result = new AliIotHub.ApiResult();
                result.setSuccess(success);
                result.setMessage(json);
                callback.success(result);
            }
        });

    }





    public  void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * Registers a helper built elsewhere under its own device id, replacing any helper already
     * cached for that id, so later getOrCreateDevice calls reuse it.
     */
    public synchronized void  cacheDevice(PanelDeviceHelper deviceHelper) {
        devicePanels.put(deviceHelper.getDeviceId(), deviceHelper);
    }
}
