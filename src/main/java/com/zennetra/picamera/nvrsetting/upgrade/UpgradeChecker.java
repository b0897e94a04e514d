package com.zennetra.picamera.nvrsetting.upgrade;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.request.FirmwareInfoRequest;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.skyhttp.ApiResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Firmware state of one NVR channel device (one checker per device): it asks the IoT platform for
 * the device's current and newest firmware (/thing/ota/firmware/get) and, on a click, has the
 * device take the new one (/thing/ota/upgrade/confirm). States: 0 idle, 1 checking, 2 new version
 * available, 4 upgrading, 5 failed, 6 done.
 */
public class UpgradeChecker {

    public static final int STATE_IDLE = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_AVAILABLE = 2;
    public static final int STATE_UPGRADING = 4;
    public static final int STATE_FAILED = 5;
    public static final int STATE_DONE = 6;

    private static final Map<String, UpgradeChecker> CHECKERS = new HashMap<>();

    private final CameraInfo device;
    private int state = STATE_IDLE;
    private String version = "";
    private String newVersion;
    private UpgradeListener listener;

    private UpgradeChecker(CameraInfo device) {
        this.device = device;
    }

    /** The checker of this device, made (and checking) on first use. */
    public static synchronized UpgradeChecker forDevice(CameraInfo device) {
        UpgradeChecker checker = CHECKERS.get(device.getIotId());
        if (checker == null) {
            checker = new UpgradeChecker(device);
            CHECKERS.put(device.getIotId(), checker);
            checker.check();
        }
        return checker;
    }

    /** Whether any device has a new version waiting. */
    public static synchronized boolean hasDeviceForDownload() {
        for (UpgradeChecker checker : CHECKERS.values()) {
            if (checker.needsUpgrade()) {
                return true;
            }
        }
        return false;
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public String getVersion() {
        return version;
    }

    public boolean needsUpgrade() {
        return state == STATE_AVAILABLE;
    }

    /** Back to idle, checking the device again. */
    public void reset() {
        check();
    }

    /** An available or failed upgrade starts; an idle device is checked again. */
    public void handleClick() {
        if (state == STATE_AVAILABLE || state == STATE_FAILED) {
            upgrade();
        } else if (state == STATE_IDLE || state == STATE_DONE) {
            check();
        }
    }

    private void setState(int state) {
        this.state = state;
        if (listener != null) {
            listener.onStateChanged();
        }
    }

    private void check() {
        setState(STATE_CHECKING);
        FirmwareInfoRequest request = new FirmwareInfoRequest();
        request.setIotId(device.getIotId());
        new RequestBuilder2<FirmwareInfoRequest, JsonObject>().setRequest(request)
                .execute(new RequestCallback<FirmwareInfoRequest, JsonObject>() {
                    @Override
                    public Class<JsonObject> getResponseClass() {
                        return JsonObject.class;
                    }

                    @Override
                    public void onResponse(RequestTask<FirmwareInfoRequest> task, ApiResponse<JsonObject> response) {
                        boolean hasNew = false;
                        if (response != null && response.isSuccess() && response.getData() != null) {
                            JsonObject data = response.getData();
                            version = data.has("currentVersion") ? data.get("currentVersion").getAsString() : "";
                            newVersion = data.has("version") ? data.get("version").getAsString() : null;
                            hasNew = !TextUtils.isEmpty(newVersion) && !TextUtils.equals(newVersion, version);
                        }
                        setState(hasNew ? STATE_AVAILABLE : STATE_IDLE);
                        if (listener != null) {
                            listener.onCheckComplete(hasNew, UpgradeChecker.this);
                        }
                    }

                    @Override
                    public void onFailure(RequestTask<FirmwareInfoRequest> task, Exception e) {
                        setState(STATE_IDLE);
                        if (listener != null) {
                            listener.onCheckComplete(false, UpgradeChecker.this);
                        }
                    }
                });
    }

    /** Has the device take the new firmware. */
    public void upgrade() {
        setState(STATE_UPGRADING);
        if (listener != null) {
            listener.onUpgradeProgress(true, this);
            listener.onDownloadStart();
        }
        UpgradeConfirmRequest request = new UpgradeConfirmRequest();
        request.setIotId(device.getIotId());
        new RequestBuilder2<UpgradeConfirmRequest, Object>().setRequest(request)
                .execute(new RequestCallback<UpgradeConfirmRequest, Object>() {
                    @Override
                    public void onResponse(RequestTask<UpgradeConfirmRequest> task, ApiResponse<Object> response) {
                        finish(response != null && response.isSuccess());
                    }

                    @Override
                    public void onFailure(RequestTask<UpgradeConfirmRequest> task, Exception e) {
                        finish(false);
                    }
                });
    }

    private void finish(boolean success) {
        if (success) {
            version = newVersion;
        }
        setState(success ? STATE_DONE : STATE_FAILED);
        if (listener != null) {
            listener.onUpgradeProgress(false, this);
            listener.onDownloadFinish();
            listener.onUpgradeFinished();
        }
    }

    /** IoT API request that has a device take its pending firmware. */
    public static class UpgradeConfirmRequest {
        public static final String PATH = "/thing/ota/upgrade/confirm";
        public static final String API_VERSION = "1.0.2";

        private String iotId;

        public String getIotId() {
            return iotId;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }
    }

    /** What the upgrade screens hear; each overrides the events it shows. */
    public interface UpgradeListener {
        default void onStateChanged() {
        }

        default void onCheckComplete(boolean hasNew, UpgradeChecker checker) {
        }

        default void onUpgradeProgress(boolean start, UpgradeChecker checker) {
        }

        default void onUpgradeFinished() {
        }

        default void onDownloadStart() {
        }

        default void onDownloadFinish() {
        }

        default void onDeviceChanged(CameraInfo device) {
        }

        default void onDeviceSelected(CameraInfo device) {
        }
    }
}
