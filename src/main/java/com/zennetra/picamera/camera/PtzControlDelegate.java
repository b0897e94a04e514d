/*
 * Turns rocker gestures into pan/tilt commands on a CameraSettings device. It also tracks the
 * head's 0–100 position and mirror-flip state so it can tell the rocker view when a move reaches
 * an end stop. Gesture callbacks only queue messages, and PtzHandler executes them, so device
 * calls happen on its looper. Position and flip state are seeded from cached state in
 * setCameraInfo, refreshed by the async load in start and kept current by property pushes in
 * onValueChanged, all guarded by lock. The expected order is setCameraInfo (via the constructor),
 * then start, then gestures, then stop.
 */
package com.zennetra.picamera.camera;

import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.base.toggle.ActiveToggle;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.PtzLocationInfo;
import com.zennetra.picamera.helper.PanoramaDialog;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.report.CallStateHelper;
import com.zennetra.picamera.push.DevicePushManager;
import com.zennetra.picamera.push.ErrorInfo;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;
import com.sky.clientcommon.Logger;

/**
 * Drives pan/tilt from rocker events. Every device call runs on the "ptz-control" handler thread
 * made in start; while the handler is null (before start or after stop), rocker events are
 * dropped.
 */
public class PtzControlDelegate extends CameraDelegate implements ValueChangeListener, ActiveToggle {
    private static final String TAG = "PtzControlDelegate";

    /**
     * Direction codes go straight to the device as message arg1; down has no constant and is
     * handled as DIRECTION_UP + 1, that is 3.
     */
    private static final int DIRECTION_LEFT = 0;
    private static final int DIRECTION_RIGHT = 1;
    private static final int DIRECTION_UP = 2;

    // 镜像翻转
    private static final int FLIP_OFF = 0;
    /**
     * Only FLIP_OFF is ever compared against, so any flip value other than 0 swaps the end checks
     * in isEndOfDirection.
     */
    private static final int FLIP_ON = 1;

    /**
     * What codes for PtzHandler: INIT opens a PTZ session synchronously, LONG_PRESS is the
     * repeating move tick, FINISH stops motion and TAP sends one move.
     */
    private static final int MSG_PTZ_INIT = 1001;
    private static final int MSG_PTZ_LONG_PRESS = 1002;
    private static final int MSG_PTZ_FINISH = 1003;
    private static final int MSG_PTZ_TAP = 1004;

    /**
     * Serves both as the period at which a long-press tick re-posts itself and as the minimum gap
     * between two moves that the ticks send.
     */
    private static final int LONG_PRESS_INTERVAL_MS = 300;

    private static final int TIMEOUT_MS = 10000;
    /**
     * DEFAULT_FLAG is the degree sent with init and tap messages; STEP_SIZE is the degree sent
     * with each long-press move.
     */
    private static final int DEFAULT_FLAG = 1;
    private static final int STEP_SIZE = 10;

    private boolean ptzInitialized = false; // ptz 控制是否初始化
    /**
     * Written by gesture callbacks and read on the handler thread to decide whether the long-press
     * tick re-posts itself.
     */
    private volatile boolean isPressing = false;
    private int longPressInterval = LONG_PRESS_INTERVAL_MS;
    /**
     * pressTime is when the current long press began and is read by onRockerUp. lastEventTime is
     * the uptime of the last move sent; finish resets it to 0 so the first tick of the next long
     * press moves at once.
     */
    private long pressTime, lastEventTime;
    /**
     * True from onRockerDown until a tap is sent or a long-press tick moves the head. onRockerUp
     * uses it to tell a quick tap, which sends one move, from a held press, which sends finish.
     */
    private boolean isRockerDown = false;
    private int imageFlipState = FLIP_OFF;
    private Handler handler;

    private CameraInfo deviceInfo;

    private final Object lock = new Object();
    /**
     * 坐标，初始值为50,50。
     * 左、右：position.x
     * 上、下：position.y
     */
    private Point position;

    /**
     * Created once from CameraInfo unless it was set earlier; PtzHandler drops every message
     * unless this is a CameraSettings.
     */
    private BaseIOTDevice device;

    private RockerView.DirectionCallback rockerListener;

    /**
     * Panorama toggle state; while true, the gesture callbacks return early and onRockerDown shows
     * panoramaDialog instead.
     */
    private boolean makingPanorama = false;

    private HandlerThread handlerThread;

    private PanoramaDialog panoramaDialog;

    private void createPanoramaDialog(CameraActivity activity) {
        panoramaDialog = new PanoramaDialog(activity);
    }

    public PtzControlDelegate() {
    }

    /**
     * 云台摇杆
     * @param activity
     * @param cameraInfo
     */
    public PtzControlDelegate(@NonNull AppCompatActivity activity, @NonNull CameraInfo cameraInfo) {
        setCameraInfo(cameraInfo);
        if (activity instanceof CameraActivity) {
            createPanoramaDialog((CameraActivity) activity);
        }
    }

    /**
     * Fetches device properties asynchronously and, on success, overwrites position and flip state
     * under lock; on failure the values from setCameraInfo or from pushes stay.
     */
    private void loadCameraState() {
        DevicePropertyLoader.DeviceSettingsCallback callback =
                new DevicePropertyLoader.DeviceSettingsCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty deviceProperty) {
                if (!DeviceTypeChecker.isSupported(deviceProperty)) {
                    DeviceLogger.logUnexpected("PtzControlDelegate", deviceProperty, "");
                    return;
                }
                DeviceProperties deviceSettings = (DeviceProperties) deviceProperty;
                DataHolder<PtzLocationInfo> ptzLocation = deviceSettings.getPtzCurrentLocation();
                synchronized (lock) {
                    if (ptzLocation != null) {
                        PtzLocationInfo info = ptzLocation.getValue();
                        if (info != null) {
                            position.x = info.getX();
                            position.y = info.getY();
                        }
                    }
                    IntProperty imageFlipProperty = deviceSettings.getImageFlipState();
                    if (imageFlipProperty != null) {
                        imageFlipState = imageFlipProperty.getIntValue();
                    }
                }
            }

            @Override
            public void onFailed() {
            }
        };

        DevicePropertyLoader.getInstance().load(deviceInfo, callback);
    }

    /**
     * Returns false without checking when the push channel is down. Otherwise it compares the
     * current coordinate with the limit for the direction: with flip off, left ends at x 0, right
     * at x 100, up at y 0 and down at y 100. Flipped swaps each pair, so left with flip on and x
     * at 100 is an end. An end notifies rockerListener outside the lock, and callers send the move
     * either way.
     */
    private boolean isEndOfDirection(int direction) {
        if (!DevicePushManager.getInstance().isConnected()) {
            Logger.error(TAG, "isEndOfDirection: push disconnect or connect failed");
            return false;
        }
        boolean isEnd = false;
        Point position;
        synchronized (lock) {
            Logger.debug(TAG, "isEndOfDirection, position: " + this.position + ", deviceName:" + (deviceInfo != null ? deviceInfo.getDeviceName() : ""));
            position= this.position;
            switch (direction) {
                case DIRECTION_LEFT:
                    isEnd = imageFlipState == FLIP_OFF ? position.x == 0 : position.x == 100;
                    break;
                case DIRECTION_RIGHT:
                    isEnd = imageFlipState == FLIP_OFF ? position.x == 100 : position.x == 0;
                    break;
                case DIRECTION_UP:
                    isEnd = imageFlipState == FLIP_OFF ? position.y == 0 : position.y == 100;
                    break;
                case DIRECTION_UP + 1: // down
                    isEnd = imageFlipState == FLIP_OFF ? position.y == 100 : position.y == 0;
                    break;
            }
        }

        if (isEnd && rockerListener != null) {
            rockerListener.onDirection(direction);
        }
        return isEnd;
    }

    /**
     * A zero delay still goes through the queue, so an init posted just before the first
     * long-press tick runs before it.
     */
    private void sendInitMessage(int direction) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PTZ_INIT);
            msg.arg1 = direction;
            msg.arg2 = DEFAULT_FLAG;
            handler.sendMessageDelayed(msg, 0);
        }
    }

    private void sendFinishMessage(int interval) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PTZ_FINISH);
            handler.sendMessageDelayed(msg, interval);
        }
    }

    private void sendLongPressMessage(int direction, int degree, int interval) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PTZ_LONG_PRESS);
            msg.arg1 = direction;
            msg.arg2 = degree;
            handler.sendMessageDelayed(msg, interval);
        }
    }

    /**
     * Clears isRockerDown even when the handler is gone, so a later onRockerUp takes the finish
     * path.
     */
    private void sendTapMessage(int direction, int degree) {
        isRockerDown = false;
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PTZ_TAP);
            msg.arg1 = direction;
            msg.arg2 = degree;
            handler.sendMessage(msg);
        }

    }

    /**
     * Runs on the ptz-control looper; device calls happen here, including the blocking
     * startPtzAction.
     */
    private class PtzHandler extends Handler {
        private PtzHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A missing device marks the session closed and drops the message.
            if (device == null) {
                ptzInitialized = false;
                return;
            }
            if (!(device instanceof CameraSettings)) {
                Logger.info(TAG, "onImageFlipClick() device not skyworth");
                return;
            }
            boolean ret;
            long now;
            int direction, degree;
            switch (msg.what) {
                case MSG_PTZ_INIT:
                    direction = msg.arg1;
                    degree = msg.arg2;
                    ptzInitialized = ((CameraSettings) device).startPtzAction(direction, degree);
                    Logger.debug(TAG, "handleMessage: init " + ptzInitialized);
                    break;
                case MSG_PTZ_FINISH:
                    ((CameraSettings) device).stopPtzAction();
                    ptzInitialized = false;
                    lastEventTime = 0;
                    Logger.debug(TAG, "handleMessage: finish");
                    break;
                case MSG_PTZ_LONG_PRESS:
                    now = SystemClock.uptimeMillis();
                    direction = msg.arg1;
                    degree = msg.arg2;
                    // Re-posts itself every 300 ms while the press is held; onRockerUp and
                    // onRockerDirectionChange break the chain by removing pending messages.
                    if (isPressing) {
                        sendLongPressMessage(direction, degree, LONG_PRESS_INTERVAL_MS);
                    }
                    // Throttles moves. A tick forced by a direction change 120 ms after the last
                    // move skips moving; the tick re-posted 300 ms later, 420 ms after that move,
                    // sends it.
                    if (now - lastEventTime >= longPressInterval) {
                        boolean isEndOfDirection = isEndOfDirection(direction);
                        if (!isEndOfDirection) {
                            Logger.debug(TAG, "handleMessage: " + direction + " end");
                        }
                        ret = ((CameraSettings) device).startPtzActionAsync(direction, degree);
                        Logger.debug(TAG, "handleMessage MSG_PTZ_LONG_PRESS: SUCCESS = " + ret);
                        lastEventTime = now;
                        // The press now counts as held, so the release will send finish rather
                        // than a tap.
                        isRockerDown = false;
                    }
                    break;
                case MSG_PTZ_TAP:
                    now = SystemClock.uptimeMillis();
                    direction = msg.arg1;
                    degree = msg.arg2;
                    // Taps skip the throttle and always send one move, then stamp lastEventTime.
                    boolean isEndOfDirection = isEndOfDirection(direction);
                    if (!isEndOfDirection) {
                        Logger.debug(TAG, "handleMessage: " + direction + " end");
                    }
                    ret = ((CameraSettings) device).startPtzActionAsync(direction, degree);
                    Logger.debug(TAG, "handleMessage MSG_PTZ_TAP: SUCCESS = " + ret);
                    lastEventTime = now;
                    break;

            }
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * The device and the 50,50 default position are only created on the first call, but listeners
     * are registered again on each call. Cached state is copied without the lock; absent or
     * unsupported state leaves the current values in place.
     */
    public void setCameraInfo(@NonNull CameraInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        if (this.device == null) {
            this.device = IotDeviceFactory.createDevice(deviceInfo);
        }
        if (position == null) {
            position = new Point(50, 50);
        }
        registerPropertyListeners();

        DeviceProperty deviceProperty = deviceInfo.getIpcState();
        if (deviceProperty == null) {
            return;
        }
        if (!DeviceTypeChecker.isSupported(deviceProperty)) {
            DeviceLogger.warnUnexpected(TAG, deviceProperty, "setCameraInfo()");
            return;
        }
        DeviceProperties deviceSettings = (DeviceProperties) deviceProperty;
        DataHolder<PtzLocationInfo> ptzLocation = deviceSettings.getPtzCurrentLocation();
        if (ptzLocation != null) {
            PtzLocationInfo info = ptzLocation.getValue();
            if (info != null) {
                position.x = info.getX();
                position.y = info.getY();
            }
        }
        IntProperty imageFlipProperty = deviceSettings.getImageFlipState();
        if (imageFlipProperty != null) {
            imageFlipState = imageFlipProperty.getIntValue();
        }
    }

    public void setDevice(BaseIOTDevice device) {
        this.device = device;
    }

    @Override
    public void onRockerDirectionChange(RockerView view, int direction) {
        if (makingPanorama) {
            Logger.info(TAG, "onRockerDirectionChange but making panorama image");
            return;
        }
        if (handler == null) {
            Logger.warn(TAG, "onRockerDirectionChange failed. handler: " + handler);
            return;
        }
        // Only a held press reacts: the pending tick is dropped and a new one is posted at once
        // with the new direction, leaving the throttle to space out the move.
        if (isPressing) {
            handler.removeMessages(MSG_PTZ_LONG_PRESS);
            sendLongPressMessage(direction, STEP_SIZE, 0);
        }
    }

    @Override
    public boolean isChecked() {
        return makingPanorama;
    }

    @Override
    public void setChecked(boolean isChecked) {
        makingPanorama = isChecked;
    }

    @Override
    public void onRockerUp(RockerView view, int direction) {
        CallStateHelper.shortFeedback(view.getContext());
        if (makingPanorama) {
            Logger.info(TAG, "onRockerUp but making panorama image");
            return;
        }
        if (handler == null) {
            Logger.warn(TAG, "onRockerUp failed. handler: " + handler);
        }
        if (handler != null) {
            // Removing every pending message ends the long-press chain and cancels a delayed
            // finish left from an earlier release.
            handler.removeCallbacksAndMessages(null);
        }
        // Takes the tap path when no long-press tick has moved the head since onRockerDown.
        // Otherwise it sends a finish: at once after a press longer than 500 ms (for example 800
        // ms), and 100 ms later after a shorter one (for example 300 ms).
        if (isRockerDown) {
            sendTapMessage(direction, DEFAULT_FLAG);
            isPressing = false;
        } else {
            long pressTimeInterval = SystemClock.uptimeMillis() - pressTime;
            if (pressTimeInterval > 500) {
                // 长按时间大于500ms，长按松开，立即停止
                sendFinishMessage(0); // 立即停止
            } else {
                // 长按松开，延迟发送停止
                sendFinishMessage(100); // 100ms后停止
            }
            isPressing = false;
        }
    }

    @Override
    public void onRockerLongPress(RockerView view, int direction) {
        CallStateHelper.longFeedback(view.getContext());
        if (makingPanorama) {
            Logger.info(TAG, "onRockerLongPress but making panorama image");
            return;
        }
        // Press time and isPressing are set before the handler check, so they record the press
        // even when it is dropped.
        pressTime = SystemClock.uptimeMillis();
        isPressing = true;

        if (handler == null) {
            Logger.warn(TAG, "onRockerLongPress failed. handler: " + handler);
            return;
        }
        // Opens the session and then starts the tick chain; both are due at once and run in the
        // order posted.
        sendInitMessage(direction);
        sendLongPressMessage(direction, STEP_SIZE, 0);
    }

    @Override
    public void onRockerTap(RockerView view, int direction) {
        if (makingPanorama) {
            Logger.info(TAG, "onRockerTap but making panorama image");
            return;
        }
        if (handler == null) {
            Logger.warn(TAG, "onRockerTap failed. handler: " + handler);
            return;
        }
        // Clears any pending tick or finish so that no earlier queued motion follows the single
        // move.
        handler.removeCallbacksAndMessages(null);
        sendTapMessage(direction, DEFAULT_FLAG);
    }

    private void registerPropertyListeners() {
        // Both identifiers must match the strings tested in onValueChanged.
        DevicePushManager manager = DevicePushManager.getInstance();
        // 云台坐标变更监听
        manager.register(deviceInfo.getIotId(), "PTZCurrentLocation", this);
        // 镜像翻转变化监听
        manager.register(deviceInfo.getIotId(), "ImageFlipState", this);
    }

    @Override
    public void onValueChanged(@NonNull String iotId,
                               @NonNull String propertyIdentifier,
                               @NonNull ErrorInfo errorInfo,
                               @Nullable Object oldValue,
                               @NonNull Object newValue) {
        try {
            // Updates happen under lock because isEndOfDirection reads these fields on the handler
            // thread. A location push whose holder value is null throws inside the try and is only
            // printed, leaving position unchanged.
            synchronized (lock) {
                if (TextUtils.equals(propertyIdentifier, "PTZCurrentLocation")) {
                    // 云台角度坐标变化
                    if (newValue instanceof DataHolder) {
                        PtzLocationInfo info = (PtzLocationInfo) ((DataHolder) newValue).getValue();
                        position.x = info.getX();
                        position.y = info.getY();
                        Logger.debug(TAG, "onThingPropertiesChanged: PTZCurrentLocation = " + position);
                    } else {
                        Logger.warn(TAG, "onThingPropertiesChanged: new property not instance of ObjectValueItem");
                    }
                }

                if (TextUtils.equals(propertyIdentifier, "ImageFlipState")) {
                    // 镜像翻转变化
                    if (newValue instanceof IntProperty) {
                        IntProperty imageFlipProperty = (IntProperty) newValue;
                        imageFlipState = imageFlipProperty.getIntValue();
                    } else {
                        Logger.warn(TAG, "onThingPropertiesChanged: new property not instance of IntValueItem");
                    }
                    Logger.debug(TAG, "onThingPropertiesChanged: imageFlipState = " + imageFlipState);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRockerDown(RockerView view, int direction) {
        // Set before the panorama check, so it is true even when the press goes to the dialog.
        isRockerDown = true;
        CallStateHelper.shortFeedback(view.getContext());
        // Shows the dialog only if it is not already visible; the other gesture callbacks stay
        // blocked either way.
        if (makingPanorama && !panoramaDialog.isShowingDialog()) {
            Logger.info(TAG, "onRockerDown: panorama is making, show dialog");
            panoramaDialog.showDialog(null);
            return;
        }
        if (handler == null) {
            Logger.warn(TAG, "onRockerDown failed. handler: " + handler);
        }
    }

    @Override
    public void setRockerListener(RockerView.DirectionCallback callback) {
        rockerListener = callback;
    }

    @Override
    public void start() {
        // Without a device no thread is made, so handler stays null and gestures are dropped.
        if (device == null) {
            return;
        }
        loadCameraState();

        // Reuses a live thread; a new one is made after stop or when the old one is no longer
        // alive.
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("ptz-control");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new PtzHandler(handlerThread.getLooper());
        }
    }

    @Override
    public void stop() {
        if (handler != null) {
            // Pending messages, including a delayed finish, are discarded. A later start builds a
            // new thread and handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            // The looper ends once any message in progress returns.
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    @Override
    public void bindRockerView(RockerView rockerView) {
        // Makes this delegate the receiver of all rocker events.
        rockerView.setOnRockChangeListener(this);
    }
}
