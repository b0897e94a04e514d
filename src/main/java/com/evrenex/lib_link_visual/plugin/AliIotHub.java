package com.evrenex.lib_link_visual.plugin;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

/**
 * The IotHub messages between Flutter and the host: IotApi is what Dart calls on the host
 * (answered through the reply classes of this package), FlutterChannel what the host pushes to
 * Dart. A reply is a list: [result] on success, [class, message, stack] on error.
 */
public class AliIotHub {
    static final String PREFIX = "dev.flutter.pigeon.lib_link_visual.";

    @NonNull
    public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
        ArrayList<Object> errorList = new ArrayList<>(3);
        errorList.add(exception.toString());
        errorList.add(exception.getClass().getSimpleName());
        errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + android.util.Log.getStackTraceString(exception));
        return errorList;
    }

    public interface ResultCallback<T> {
        void success(T result);

        void error(Throwable error);
    }

    /** A device as Dart lists it; filled from the app's device info by matching field names. */
    public static final class AliDeviceInfo {
        private String iotId;
        private String productKey;
        private String deviceName;
        private String nickName;
        private String productName;
        private String productImage;
        private String categoryImage;
        private Long status;
        private Long owned;
        private String nodeType;
        private String netType;

        public String getIotId() { return iotId; }
        public void setIotId(String iotId) { this.iotId = iotId; }
        public String getProductKey() { return productKey; }
        public void setProductKey(String productKey) { this.productKey = productKey; }
        public String getDeviceName() { return deviceName; }
        public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
        public String getNickName() { return nickName; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public String getProductName() { return productName; }
        public String getProductImage() { return productImage; }
        public String getCategoryImage() { return categoryImage; }
        public Long getStatus() { return status; }
        public void setStatus(Long status) { this.status = status; }
        public Long getOwned() { return owned; }
        public String getNodeType() { return nodeType; }
        public String getNetType() { return netType; }
    }

    /** Outcome of a device or gateway call: success flag and the result or error as text. */
    public static final class ApiResult {
        private Boolean success;
        private String message;

        public Boolean getSuccess() { return success; }
        public void setSuccess(Boolean success) { this.success = success; }
        public String getMessage() { return message; }
        public void setMessage(String message) { this.message = message; }
    }

    /** Calls from Dart, answered by the host (Player). */
    public interface IotApi {
        void getSdkVersion(ResultCallback<String> result);

        void getAppVersion(ResultCallback<String> result);

        void getStatus(@NonNull String iotId, ResultCallback<Void> result);

        void getDeviceProperty(@NonNull String iotId, ResultCallback<Void> result);

        void getDeviceList(ResultCallback<List<AliDeviceInfo>> result);

        void ioTApiProxy(@NonNull String path, @NonNull String params, @NonNull String apiVersion, @NonNull Boolean iotAuth, ResultCallback<ApiResult> result);

        void invokeService(@NonNull String iotId, @NonNull String params, ResultCallback<ApiResult> result);

        void setDeviceProperty(@NonNull String iotId, @NonNull String properties, ResultCallback<ApiResult> result);

        void copyFile(@NonNull String oldPath, @NonNull String newPath, ResultCallback<Long> result);

        void jumpToOrigin(@NonNull String iotId, @NonNull String action, @NonNull String params, ResultCallback<ApiResult> result);
    }

    /** Pushes from the host to Dart: MQTT commands, and the answers of property and status queries. */
    public static class FlutterChannel {
        public static final String EMIT_COMMAND = PREFIX + "FlutterChannel.emitCommand";
        public static final String EMIT_PROPERTIES = PREFIX + "FlutterChannel.emitProperties";
        public static final String EMIT_STATUS = PREFIX + "FlutterChannel.emitStatus";

        private final BinaryMessenger binaryMessenger;

        public FlutterChannel(BinaryMessenger binaryMessenger) {
            this.binaryMessenger = binaryMessenger;
        }

        public interface EventCallback<T> {
            void reply(T reply);
        }

        public void emitCommand(String topic, String payload, EventCallback<Void> callback) {
            emit(EMIT_COMMAND, topic, payload, callback);
        }

        public void emitProperties(String iotId, ApiResult result, EventCallback<Void> callback) {
            emit(EMIT_PROPERTIES, iotId, result, callback);
        }

        public void emitStatus(String iotId, ApiResult result, EventCallback<Void> callback) {
            emit(EMIT_STATUS, iotId, result, callback);
        }

        private void emit(String name, Object first, Object second, EventCallback<Void> callback) {
            ArrayList<Object> args = new ArrayList<>(2);
            args.add(first);
            args.add(second);
            new BasicMessageChannel<Object>(binaryMessenger, name).send(args, reply -> callback.reply(null));
        }
    }
}
