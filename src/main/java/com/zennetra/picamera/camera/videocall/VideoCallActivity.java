/*
 * Runs a two-way video call with a camera device: the device's live stream plays in a PlayerView
 * while the phone's own camera and microphone are encoded, packed as FLV and pushed to the device
 * over an XP2P channel. Setup is a chain of callbacks: onResume fetches a license, polls the
 * device's call property until it reports status 3, then fetches the XP2P config and starts the
 * service, and on XP2P event 1004 initDevice builds the encoders on a single-thread executor. An
 * integer videoCallState, touched by UI, network and XP2P callbacks, decides which setup step runs
 * and how onResume, onStop and hangup tear the call down. Portrait and landscape presenters are
 * swapped as the accelerometer or a configuration change reports a new orientation.
 */
package com.zennetra.picamera.camera.videocall;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerBase;
import com.zennetra.picamera.base.RecordCallback;
import com.zennetra.picamera.bean.BooleanSetting;
import com.zennetra.picamera.bean.CallStatus;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ThingInfo;
import com.zennetra.picamera.bean.DeviceLicense;
import com.zennetra.picamera.bean.XP2PConfig;
import com.zennetra.picamera.camera.CameraDelegate;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.CompleteCallback;
import com.zennetra.picamera.camera.LandscapeCameraView;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.PortraitCameraPresenter;
import com.zennetra.picamera.camera.PtzControlDelegate;
import com.zennetra.picamera.camera.XP2PUtil;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.friend.response.PrivilegeResponse;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.check.DeviceModelChecker;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.nvr.NvrPtzControlDelegate;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestResult;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.thing.ThingInfoRequest;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.PlayerView;
import com.zennetra.picamera.view.ToastUtil;
import com.tencent.iot.thirdparty.flv.FLVListener;
import com.tencent.iot.thirdparty.flv.FLVPacker;
import com.tencent.iot.video.link.encoder.AudioEncoder;
import com.tencent.iot.video.link.encoder.VideoEncoder;
import com.tencent.iot.video.link.entity.DeviceStatus;
import com.tencent.iot.video.link.listener.OnEncodeListener;
import com.tencent.iot.video.link.param.AudioEncodeParam;
import com.tencent.iot.video.link.param.MicParam;
import com.tencent.iot.video.link.param.VideoEncodeParam;
import com.tencent.iot.video.link.util.CameraUtils;
import com.tencent.xnet.XP2PCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Implements XP2PCallback to hear from the P2P channel, OnEncodeListener to receive encoded audio
 * and video, and SurfaceHolder.Callback to open the camera once the preview surface exists.
 */
public class VideoCallActivity extends BaseActivity implements XP2PCallback, LifecycleOwner, View.OnClickListener,
        OnEncodeListener, SurfaceHolder.Callback {

    /**
     * Lives from onCreate to onDestroy, where it is released and set to null; both presenters are
     * built around this same instance.
     */
    private CameraLivePlayerHelper player;
    private LandscapeVideoCallPresenter landscapeController;
    private VideoCallPortraitPresenter portraitController;
    private CameraInfo cameraInfo;
    /**
     * Points at whichever presenter matches the current orientation; every status, record and
     * first-frame update goes through it, and after onCreate only showPortrait and showLandscape
     * change it.
     */
    private PlayerBase currentController;
    private boolean isFullScreen = false;
    private BooleanSetting deviceInfo;
    private PlayerView playerView;
    private boolean isRecording = false;
    /**
     * Written by setMicrophoneMuted and read in onAudioEncoded, which the audio encoder calls;
     * volatile so the read sees the latest write whichever thread delivers the callback.
     */
    private volatile boolean isMuted = false;
    private XP2PConfig xp2pInfo;
    private DeviceLicense videoCallInfo;
    private AudioEncoder audioEncoder = null;
    private VideoEncoder videoEncoder = null;
    /**
     * Fixed at 25 fps and used both for the camera preview rate and for the video encoder.
     */
    private int frameRate = 25;
    /**
     * The 320x240 size feeds openCamera, which refuses to preview unless the camera lists this
     * exact size, and initVideoEncoder, whose bit rate becomes 320 * 240 * 4 = 307200.
     */
    private Size previewSize = new Size(320, 240);
    private SurfaceView previewSurface;
    private Camera camera;
    /**
     * Gate for the preview callback: frames reach the video encoder only after startEncoding sets
     * it, and stopRecord clears it again.
     */
    private boolean isEncoding = false;
    /**
     * Created lazily on the encode executor by the first encoded frame and then shared by audio
     * and video, so both streams are packed into one FLV output.
     */
    private FLVPacker flvPacker;
    /**
     * Single thread created on XP2P event 1004; it runs initDevice and every FLV packing step in
     * submission order, and onStop shuts it down and clears it.
     */
    private ExecutorService encodeExecutor;
    private boolean isControlEnabled = true;
    /**
     * When false, both onOrientationChanged and onConfigurationChanged return before touching the
     * layout.
     */
    private boolean isAutoOrientationEnabled = true;
    /**
     * Assigned in initPtzDelegate, where every branch sets a delegate, so onStart and onStop call
     * it without a null check.
     */
    private CameraDelegate ptzDelegate = null;
    private SensorManager sensorManager = null;
    private Sensor orientationSensor = null;

    /**
     * Call states; onResume relies on their numeric order and treats anything above
     * STATE_DEVICE_RINGING, that is 4 to 7, as a call that is already over.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_REQUESTING = 1;
    private static final int STATE_PROPERTY_ACCEPTED = 2;
    private static final int STATE_DEVICE_RINGING = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_DEVICE_HUNG_UP = 5;
    private static final int STATE_HANGING_UP = 6;
    private static final int STATE_ENDED = 7;
    /**
     * Starts at IDLE, which together with ENDED makes hangup and onStop skip every device teardown
     * step.
     */
    private int videoCallState = STATE_IDLE;

    /**
     * Built on first use in startRequestTimer and reused; cancelled once the device reports status
     * 3.
     */
    private CountdownTimer requestTimer;
    private CameraSettings iotDevice;

    private String iotId;

    /**
     * Passes only the iot id; getData later resolves the full CameraInfo from the session holder
     * by that id, so the camera must already be known there.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, VideoCallActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    /**
     * Last stage of the outgoing media path: each chunk the FLV packer emits is sent to the device
     * id in xp2pInfo, which is set before any encoder exists.
     */
    private FLVListener flvListener = new FLVListener() {
        @Override
        public void onFLV(final byte[] bytes) {
            XP2PUtil.sendData(xp2pInfo.getDeviceId(), bytes);
        }
    };

    /**
     * Starts on the front camera; switchCamera flips it, and openCamera reads it for focus mode,
     * display orientation and the flag passed with each frame to the encoder.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Marks the call as ringing and opens the frame gate; the video encoder is fed from preview
     * callbacks, so only the audio encoder needs an explicit start here.
     */
    private void startEncoding() {
        videoCallState = STATE_DEVICE_RINGING;
        isEncoding = true;
        if (audioEncoder != null) {
            audioEncoder.start();
        }
    }

    /**
     * Restarts the polling window on every call: a running timer is cancelled first and then
     * started again with 30000L, so repeated calls never leave two runs going.
     */
    private void startRequestTimer() {
        if (requestTimer == null) {
            // Created with a 1000 ms period; onTick re-queries the call property only while the
            // state is still REQUESTING, and onFinish shows the timeout toast without changing the
            // state.
            requestTimer = new CountdownTimer(1000,TimeUnit.MILLISECONDS,new CountdownTimer.CountdownCallback(){
                @Override protected void onFinish(CountdownTimer timer) {
                    ToastUtil.showToast(R.string.timeout);
                }
                @Override protected void onTick(CountdownTimer timer, long ticks) {
                    Logger.debug(TAG,"startRequestScheduler, videoCallState : " + videoCallState);
                    if (videoCallState == STATE_REQUESTING) {
                        requestCallProperty(cameraInfo);
                    }
                }
            });
        }

        if (requestTimer.isRunning()) {
            requestTimer.cancel();
        }
        requestTimer.start(30000L);
    }

    /**
     * Started in onStart with Long.MAX_VALUE and cancelled in onStop, so it ticks for the whole
     * time the activity is visible.
     */
    private CountdownTimer recordingTimer = new CountdownTimer(1000,TimeUnit.MILLISECONDS,new CountdownTimer.CountdownCallback(){
        @Override public void onFinish(CountdownTimer timer) {}
        @Override public void onTick(CountdownTimer timer, long ticks) {
            // Ticks while paused do nothing, so the presenter is not updated in the background.
            if (!isResumedState()) return;

            // The player's bit rate reaches the presenter on every tick, whether or not a stream
            // recording is running.
            int speed = player.getBitRate();
            currentController.updateNetworkSpeed(speed);
            if (player.isStreamRecording() && player.isPlaying()) {
                player.deprecatedHook();
                RecordCallback recordCallback = currentController.getRecordCallback();
                long millis = player.getRecordingDuration();
                // A duration of -1 means the player could not report one; the recording is then
                // shown as paused and stopped rather than showing a wrong time.
                if (-1 != millis) {
                    recordCallback.onRecordSaved(millis, player.getRecordingDurationText());
                } else {
                    Log.i(TAG, "updateRecordingDuration failed. player.getStreamRecordingDuration is invalid. stopRecord()");
                    recordCallback.onPauseRecord();
                    player.stopRecord();
                }
            }
        }
    });

    /**
     * Copies the field to a local so the null check and the calls below use one reference; muting
     * first, when playing, silences the stream before recording and playback stop.
     */
    private void stopPlayer() {
        CameraLivePlayerHelper localPlayer = player;
        if (localPlayer == null) return;

        if (localPlayer.isPlaying()) localPlayer.setMute(true);
        localPlayer.stopRecord();
        localPlayer.stop();
    }

    /**
     * Does nothing until an XP2P config with a non-empty device id exists, so before
     * requestXp2pInfo succeeds no service is stopped and the state is left as it was.
     */
    private void notifyDeviceHangup() {
        if (xp2pInfo != null && !TextUtils.isEmpty(xp2pInfo.getDeviceId())) {
            videoCallState = STATE_DEVICE_HUNG_UP;
            XP2PUtil.stopService(xp2pInfo.getDeviceId());
        }
    }

    /**
     * Undoes registerPlayerListeners in onStop so the player holds no callbacks into a stopped
     * activity.
     */
    private void clearPlayerListeners() {
        player.setFirstFrameListener(null);
        player.setPreparedListener(null);
        player.setCallback(null);
        player.setPlayerStateListener(null);
        player.setTimeLimitListener(null);
    }

    /**
     * Needs the sensorManager set by registerSensor, which onStart runs before the matching
     * onStop.
     */
    private void unregisterSensor() {
        sensorManager.unregisterListener(orientationListener, orientationSensor);
    }

    /**
     * Runs on the encode executor, since getDeviceStatus blocks on a synchronous XP2P command.
     * Only status 0 starts the send service and the encoders; any other value, including -1 for no
     * answer, leaves the call unchanged.
     */
    private void initDevice() {
        int deviceStatus = getDeviceStatus(xp2pInfo.getDeviceId());
        Logger.debug(TAG, "initXp2pSDK, deviceStatus : " + deviceStatus);
        if (deviceStatus == 0) {
            XP2PUtil.runSendService(xp2pInfo.getDeviceId());
            // Encoders are built once and reused if event 1004 arrives again.
            if (videoEncoder == null) {
                initVideoEncoder();
            }
            if (audioEncoder == null) {
                initAudioEncoder();
            }
            startEncoding();
        }
    }

    /**
     * Captures 16 kHz mono 16-bit PCM from the voice-communication source, which is 16000 * 2 =
     * 32000 bytes of raw audio per second, and routes encoded output to onAudioEncoded.
     */
    private void initAudioEncoder() {
        MicParam micParam = new MicParam.Builder()
                .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                .setSampleRateInHz(16000)
                .setChannelConfig(AudioFormat.CHANNEL_IN_MONO)
                .setAudioFormat(AudioFormat.ENCODING_PCM_16BIT)
                .build();
        AudioEncodeParam encodeParam = new AudioEncodeParam.Builder()
                .build();
        audioEncoder = new AudioEncoder(micParam, encodeParam, true, true);
        audioEncoder.setOnEncodeListener(this);
    }

    /**
     * Entry point from onResume into the call setup chain.
     */
    private void loadVideoCallInfo() {
        requestVideoCallInfo();
    }

    /**
     * Picks the control delegate from the device model; a model that is neither PTZ nor NVR is
     * logged as an error and still gets the PTZ delegate.
     */
    private void initPtzDelegate(CameraInfo cameraInfo) {
        if (DeviceModelChecker.isPtzDevice(iotDevice)) {
            ptzDelegate = new PtzControlDelegate(this, cameraInfo);
        } else if (DeviceModelChecker.isNvrDevice(iotDevice)) {
            ptzDelegate = new NvrPtzControlDelegate(cameraInfo);
        } else {
            DeviceLogger.logError(TAG, iotDevice, "initPtzControlDelegate");
            ptzDelegate = new PtzControlDelegate(this, cameraInfo);
        }
    }

    /**
     * Encodes at the preview size so preview frames and encoder input agree; for 320x240 the bit
     * rate is 320 * 240 * 4 = 307200, and output goes to onVideoEncoded.
     */
    private void initVideoEncoder() {
        VideoEncodeParam encodeParam =new VideoEncodeParam.Builder()
                .setSize(previewSize.getWidth(), previewSize.getHeight())
                .setFrameRate(frameRate)
                .setBitRate(previewSize.getWidth() * previewSize.getHeight() * 4)
                .build();
        videoEncoder = new VideoEncoder(encodeParam);
        videoEncoder.setEncoderListener(this);
    }

    /**
     * Hands xp2pInfo and this activity to XP2PUtil.startService; later progress arrives through
     * the XP2PCallback methods below, chiefly xp2pEventNotify.
     */
    private void startXp2p() {
        Logger.debug(TAG, "initXp2pSDK");
        if (xp2pInfo == null) {
            Logger.error(TAG, "initXp2pSDK, xp2PInfo is null");
        }
        int startService = XP2PUtil.startService(xp2pInfo, this);
        Logger.debug(TAG, "initXp2pSDK, requestCode : " + startService);
        Logger.debug(TAG, "initXp2pSDK, isInitialize : " + XP2PUtil.isStarted());
    }

    /**
     * Seeded in onCreate with the starting orientation, so a sensor reading that agrees with it
     * causes no request.
     */
    private int lastOrientation = -1;

    /**
     * Turns a classified sensor orientation into a requested screen orientation; the resulting
     * configuration change then swaps presenters in onConfigurationChanged.
     */
    private void onOrientationChanged(int newOrientation) {
        Logger.debug(TAG, "newOrientation: " + newOrientation + ", time: " + System.currentTimeMillis());
        if (!isAutoOrientationEnabled) return;
        if (lastOrientation == newOrientation) return;

        // Stored before the system setting is read, so a reading taken while auto-rotate is off is
        // still consumed and does not fire again until the orientation differs.
        lastOrientation = newOrientation;

        int status;
        try {
            status = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // A value of 0 means the system auto-rotate switch is off, and the user's lock takes
        // precedence over the sensor.
        if (status == 0) {
            Logger.info(TAG, "onSensorOrientationChange Settings.System.ACCELEROMETER_ROTATION: "
                    + status + ". Not need to change layout");
            return;
        }

        if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Releases any open camera first, so calls from both onResume and surfaceCreated end with a
     * single open camera.
     */
    private void openCamera() {
        Logger.debug(TAG, "openCamera");
        releaseCamera();
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        // NV21 is requested for both cameras, and these are the bytes the preview callback hands
        // to the H.264 encoder.
        parameters.setPreviewFormat(ImageFormat.NV21);

        // Continuous video focus is set only for the back camera and only when the camera lists
        // that mode.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (null != focusModes && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        }

        int displayOrientation = -1;
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            displayOrientation = 0;
        } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            camera.setDisplayOrientation(180);
            displayOrientation = 1;
        }

        // getDisplayOrientation receives 0 for the back camera and 1 for the front; if it throws,
        // the error is only logged and the orientation set earlier stays.
        try {
            camera.setDisplayOrientation(CameraUtils.getDisplayOrientation(this, displayOrientation));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Looks for an exact 320x240 match among supported sizes; there is no fallback to a nearby
        // size.
        List<Camera.Size> sAvailableSizes = camera.getParameters().getSupportedPreviewSizes();
        boolean isSupport = false;
        for (Camera.Size s : sAvailableSizes) {
            if (s.width == previewSize.getWidth() && s.height == previewSize.getHeight()) {
                isSupport = true;
                break;
            }
        }

        if (isSupport) {
            parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
            parameters.setPreviewFrameRate(frameRate);
            camera.setParameters(parameters);
            try {
                // The holder type is set before the camera is bound to the surface.
                previewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                camera.setPreviewDisplay(previewSurface.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Each preview frame goes to the video encoder only once isEncoding is set, together
            // with whether the front camera is active.
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (isEncoding) {
                        if (videoEncoder != null) {
                            videoEncoder.encoderH264(data, cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
                        }
                    }
                }
            });
            camera.startPreview();
        } else {
            Logger.error(TAG, "open camera error, not support push size");
            ToastUtil.showToast(R.string.open_camera_error);
            releaseCamera();
        }
    }

    /**
     * Negates the three accelerometer axes, skips readings where the device lies nearly flat, and
     * turns the tilt in the screen plane into an angle in degrees for classifyAngle.
     */
    private SensorEventListener orientationListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) return;

            float[] values = event.values;
            float ax = -values[0];
            float ay = -values[1];
            float az = -values[2];
            //以下检测用于判断屏幕是否是平放 因为平放角度的上下左右极其不准
            if ((ax * ax + ay * ay) * 4 >= az * az) {
                // 屏幕不是平放 我们可以利用方向值
                double angle = Math.atan2(-ay, ax) * (180 / Math.PI);
                // For values (0, 9.8, 0): ax = 0, ay = -9.8, az = 0, the flat test gives 96.04 * 4
                // >= 0 and passes, and atan2(9.8, 0) = 90 degrees, which maps to portrait. For (0,
                // 1, 9.8) the test is 4 >= 96.04 and fails, so nothing is reported.
                int orientation = classifyAngle((int) Math.round(angle));
                if (-1 != orientation) onOrientationChanged(orientation);
            }
            //平放时 不处理
        }
    };

    /**
     * Keeps only readings near the axes: an absolute angle between 80 and 100 is portrait, below
     * 10 or above 170 is landscape, and anything else returns -1 so the caller ignores it. For
     * values (9.8, 0, 0), ax = -9.8 and ay = 0 give 180 degrees, hence landscape.
     */
    private int classifyAngle(int angle) {
        if (Math.abs(angle) > 80 && Math.abs(angle) < 100) {
            return Configuration.ORIENTATION_PORTRAIT;
        } else if (Math.abs(angle) < 10) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else if (Math.abs(angle) > 170) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return -1;
    }

    private void startPlayback() {
        // Despite its name, this only picks a status screen. Not online means offline, ipcStatus 2
        // means in use, 3 means upgrading, and anything else is unknown.
        if (player == null || player.getCameraInfo() == null || !player.getCameraInfo().isStatusOnline()) {
            currentController.showDeviceOffline();
            return;
        }

        // Read only after the online check above, so ipcStatus is consulted for online devices
        // alone.
        int deviceStatus = player.getCameraInfo().getIpcStatus();
        Logger.info("AliLivePlayerHelper", "deviceStatus:" + deviceStatus);
        if (2 == deviceStatus) {
            currentController.showDeviceInUse();
        } else if (3 == deviceStatus) {
            currentController.showDeviceUpgrading();
        } else {
            currentController.showDeviceUnknown();
        }
    }

    /**
     * Ignored unless resumed; otherwise tells the presenter that remote video is on screen.
     */
    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.debug(TAG, "onFirstPicShow");
            if (!isResumedState()) return;
            currentController.onFirstFrame();
        }
    };

    /**
     * Applies the startup config's flag as the player's mute state once the stream is prepared,
     * the same flag resumePlayer applies.
     */
    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            Logger.debug(TAG, "onPrepared()");
            player.setMute(deviceInfo.isEnabled());
        }
    };

    /**
     * Errors and retries share one path: a running stream recording is stopped and the presenter
     * told it paused, then a lost network shows the network error, otherwise startPlayback runs.
     */
    private PlayerCallback playerErrorListener = new PlayerCallback() {
        @Override
        public void onPlayerError(PlayerException error) {
            if (player.isStreamRecording()) {
                player.stopRecord();
                currentController.getRecordCallback().onPauseRecord();
            }

            if (!netConnectivityHelper.isConnected()) {
                currentController.showNetworkError();
                return;
            }

            startPlayback();
        }

        // Re-reads the device's thing info after playback stops. A device that is no longer online
        // is stopped; otherwise playback restarts unless it is already playing.
        @Override
        public void onPlaybackStopped() {
            RequestBuilder2 builder = new RequestBuilder2<>();
            ThingInfoRequest request = new ThingInfoRequest();
            request.setIotId(player.getCameraInfo().getIotId());
            builder.setRequest(request).execute(new RequestCallback<ThingInfoRequest, ThingInfo>() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onStart(RequestTask<ThingInfoRequest> task) {
                }

                @Override
                public void onFailure(RequestTask<ThingInfoRequest> task, Exception e) {
                }

                @Override
                public void onSuccess(RequestTask<ThingInfoRequest> task, RequestResult<ThingInfo> result) {
                    // The request can finish after the activity stopped, and the result is then
                    // dropped; only code 200 updates the status, and a failed request is ignored.
                    if (!isStartedState()) return;
                    if (result.getCode() == 200) {
                        ThingInfo data = result.getData();
                        player.getCameraInfo().getDeviceInfo().setStatus(data.getStatus());
                        Logger.debug(TAG, "updateThingInfo status: " + data.getStatus());
                        if (!player.getCameraInfo().isStatusOnline()) {
                            player.stop();
                            player.stopRecord();
                        } else {
                            // When already playing, both the restart and the showPlayer call below
                            // are skipped.
                            if (player.isPlaying()) return;
                            player.restart();
                        }
                        currentController.showPlayer();
                    }
                }

                @Override
                public Class<ThingInfo> getResponseClass() {
                    return ThingInfo.class;
                }
            });
        }

        @Override
        public void onPlayerErrorRetry(PlayerException error, long delayTimeMillSec) {
            Logger.debug(TAG, "CameraInfo isOnline: " + player.getCameraInfo().isStatusOnline() + ", delayTimeMillSec: " + delayTimeMillSec);
            if (player.isStreamRecording()) {
                player.stopRecord();
                currentController.getRecordCallback().onPauseRecord();
            }

            if (!netConnectivityHelper.isConnected()) {
                currentController.showNetworkError();
                return;
            }

            startPlayback();
        }
    };

    /**
     * Calls onFirstFrame again on every change to READY once a first frame has rendered, so the
     * presenter may hear of it more than once.
     */
    private OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {
            if (!isResumedState()) return;
            if (state == LVPlayerState.STATE_READY.getValue() && player.isFirstFrameRendered()) {
                currentController.onFirstFrame();
            }
        }
    };

    /**
     * The player reports a reached time limit through this callback, and the presenter decides
     * what to show.
     */
    private CompleteCallback playerEventListener = new CompleteCallback() {
        @Override
        public void onComplete() {
            currentController.onTimeLimitReached();
        }
    };

    private OnVideoSizeChangedListener videoSizeListener = (width, height) -> {
    };

    /**
     * Loads device settings and acts on the voice call status according to the state. In IDLE,
     * status 0 or 2 starts the call with the refresh token, moves to REQUESTING and starts
     * polling; status 3 shows the on-call toast and stops polling. In REQUESTING, status 3 means
     * the device accepted: polling stops and, if camera and microphone are both granted, the XP2P
     * config is requested. Other statuses and states do nothing, and a load failure is only
     * logged.
     */
    private void requestCallProperty(CameraInfo cameraInfo) {
        Logger.debug(TAG, "requestProperty, videoCallState : " + videoCallState);

        DevicePropertyLoader.getInstance().loadDeviceSettings(cameraInfo, new DevicePropertyLoader.DeviceSettingsCallback() {

            @Override public void onSuccess(@NonNull DeviceProperty property) {
                DataHolder voiceCallStatus = ((DeviceProperties)property).getVoiceCallStatus();
                if (voiceCallStatus != null) {
                    Logger.debug(TAG, "requestProperty, onSuccess ,callStatus : " +((CallStatus)voiceCallStatus.getValue()).getStatus());
                    if (videoCallState == STATE_IDLE) {
                        if (((CallStatus)voiceCallStatus.getValue()).getStatus() == 0 || ((CallStatus)voiceCallStatus.getValue()).getStatus() == 2) {
                            // Without a CameraSettings device the call is never started and the
                            // state stays IDLE.
                            if (iotDevice != null) {
                                String refreshToken = LoginBusiness2.getInstance().getRefreshToken().getRefreshToken();
                                iotDevice.startVideoCall(refreshToken);
                                videoCallState = STATE_REQUESTING;
                                startRequestTimer();
                            }
                        } else if (((CallStatus)voiceCallStatus.getValue()).getStatus() == 3) {
                            runOnUiThread(() -> ToastUtil.showToast(R.string.video_on_call));
                            if (requestTimer != null) {
                                requestTimer.cancel();
                            }
                        }
                    } else if (videoCallState == STATE_REQUESTING) {
                        if (((CallStatus)voiceCallStatus.getValue()).getStatus() == 3) {
                            // Leaving REQUESTING before anything else means a timer tick that runs
                            // afterwards will not query again.
                            videoCallState = STATE_PROPERTY_ACCEPTED;
                            if (requestTimer != null) {
                                requestTimer.cancel();
                            }
                            // If either permission is missing, setup stops here in
                            // PROPERTY_ACCEPTED with no further step.
                            if (ContextCompat.checkSelfPermission(VideoCallActivity.this
                                    , Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(VideoCallActivity.this
                                    , Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                                requestXp2pInfo();
                            }
                        }
                    }
                }
            }
            @Override public void onFailed() {
                Log.d(TAG, "requestProperty, onFailed");
            }
        });
    }

    /**
     * Fetches the device license on an io thread and delivers it on the main thread. onComplete,
     * not onNext, triggers requestCallProperty, so the next step runs even when the response was
     * unsuccessful or empty; an error ends the chain, since RxJava calls no onComplete after
     * onError.
     */
    private void requestVideoCallInfo() {
        Logger.debug(TAG, "requestVideoCallInfo");
        if (cameraInfo == null) {
            Logger.error(TAG, "cameraInfo is null");
            return;
        }
        ApiClient.getInstance().getAppLicense(cameraInfo.getProductKey(), cameraInfo.getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<DeviceLicense>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ApiResponse<DeviceLicense> videoCallInfoApiResponse) {
                if (videoCallInfoApiResponse != null && videoCallInfoApiResponse.isSuccess()) {
                    DeviceLicense rtcCallInfoItems = videoCallInfoApiResponse.getData();
                    if (rtcCallInfoItems != null) {
                        videoCallInfo = rtcCallInfoItems;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "requestVideoCallInfo, onError");
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                requestCallProperty(cameraInfo);
            }
        });
    }

    /**
     * Same threading as requestVideoCallInfo; a successful response replaces xp2pInfo and starts
     * the XP2P service at once, while an unsuccessful one leaves the call waiting in
     * PROPERTY_ACCEPTED.
     */
    private void requestXp2pInfo() {
        Logger.debug(TAG, "requestXp2pInfo");
        if (cameraInfo == null) {
            Logger.error(TAG, "cameraInfo is null");
            return;
        }
        ApiClient.getInstance().getLicenseProperty(cameraInfo.getProductKey(), cameraInfo.getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<XP2PConfig>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApiResponse<XP2PConfig> getXp2pInfoResponse) {
                Logger.debug(TAG, "requestXp2pInfo, onNext : " + getXp2pInfoResponse.toString());
                if (getXp2pInfoResponse != null && getXp2pInfoResponse.isSuccess()) {
                    xp2pInfo = getXp2pInfoResponse.getData();
                    startXp2p();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug(TAG, "requestXp2pInfo, onError");
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Reports the end of use with the device's product key and name plus the video keys from
     * xp2pInfo; with no xp2pInfo nothing is sent. There is no observeOn, so onNext runs on an io
     * thread and sets STATE_ENDED there, only when the server reports success.
     */
    private void reportEnd() {
        Logger.debug(TAG, "endReport");
        if (xp2pInfo != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("productKey", cameraInfo.getProductKey());
            jsonObject.addProperty("deviceKey", cameraInfo.getDeviceName());
            jsonObject.addProperty("videoProductKey", xp2pInfo.getVideoProductKey());
            jsonObject.addProperty("videoDeviceKey", xp2pInfo.getVideoDeviceKey());
            Logger.debug(TAG, "endReport, jsonObject : " + jsonObject.toString());
            RequestBody rb = RequestBodies.create(jsonObject);
            ApiClient.getInstance().reportAppUsed(rb).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<BaseResponse>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponse baseResponseInfo) {
                    Logger.debug(TAG, "endReport, baseResponseInfo : " + baseResponseInfo.toString());
                    if (baseResponseInfo.isSuccess()) {
                        videoCallState = STATE_ENDED;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Logger.error(TAG, "endReport, onError");
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            Logger.error(TAG, "appUsedReport, xp2PInfo is null");
        }
    }

    private void fetchPrivileges() {
        // subscribeOn applies to the create block wherever it sits in the chain, so the blocking
        // execute runs on io even though observeOn is written first; a null response or body
        // becomes onError.
        Observable.create(new ObservableOnSubscribe<PrivilegeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<PrivilegeResponse> emitter) throws Exception {
                Response<PrivilegeResponse> response = ApiClient.getInstance().getUserPrivileges().execute();
                if (response != null && response.body() != null) {
                    emitter.onNext(response.body());
                } else {
                    emitter.onError(new Throwable("request failed:" + response));
                }
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<PrivilegeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(PrivilegeResponse resp) {
                        Logger.debug(TAG, "getDevicePrivileges, resp:" + resp);
                        // Results arriving after onStop are dropped. On code 200 the list, when
                        // present, goes to FriendManager, and the portrait presenter refreshes
                        // even when the list was null.
                        if (!isStartedState()) return;

                        if (resp.getCode() == 200) {
                            List<FriendInfo> iotPrivilegeList = resp.getPrivilegeList();
                            if (iotPrivilegeList != null) {
                                FriendManager.getInstance().setPrivileges(iotPrivilegeList);
                            } else {
                                Logger.error(TAG, "getDevicePrivileges, iotPrivilegeList is null");
                            }
                            portraitController.refreshCameraState();
                        } else {
                            Logger.error(TAG, "getDevicePrivileges, request privileges failed:" + resp);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "getDevicePrivileges:" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the status command synchronously to the device with a 7000000L timeout argument and
     * reads the first entry of the JSON array reply. An empty reply or an empty array gives -1,
     * and initDevice treats only 0 as ready.
     */
    private int getDeviceStatus(String uid) {
        String statusCommand = "action=inner_define&channel=0&cmd=get_device_st&type=voice&quality=standard";
        String responseString = XP2PUtil.postCommandSync(uid, statusCommand, 7000000L);
        int status = -1;
        if (!TextUtils.isEmpty(responseString)) {
            List<DeviceStatus> deviceStatuses = JSON.parseArray(responseString, DeviceStatus.class);
            if (!deviceStatuses.isEmpty()) {
                status = deviceStatuses.get(0).status;
                Logger.debug(TAG, "getDeviceStatus, deviceStatuses : " + deviceStatuses.get(0).status);
            } else {
                Logger.debug(TAG, "getDeviceStatus, Failed to get status");
            }
        }
        return status;
    }

    /**
     * Clears the preview callback before stopping so no frame reaches the encoder after release;
     * does nothing when no camera is open.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Toggles between front and back; if the new camera lacks 320x240, openCamera leaves no camera
     * open.
     */
    public void switchCamera() {
        releaseCamera();
        cameraId = ((cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        openCamera();
    }

    /**
     * A missing player or no network shows the network error. Mute follows the startup config; a
     * buffering player is left alone and only the player view is shown, otherwise the player is
     * started.
     */
    private void resumePlayer() {
        if (player == null || !netConnectivityHelper.isConnected()) {
            currentController.showNetworkError();
            return;
        }
        player.setMute(deviceInfo.isEnabled());
        if (player.isBuffering()) {
            currentController.showPlayer();
            return;
        }
        player.start();
        currentController.showPlayer();
    }

    public void enableAutoOrientation() {
        isAutoOrientationEnabled = true;
    }

    /**
     * Listens to the accelerometer at normal delay; onStop unregisters this same listener and
     * sensor.
     */
    private void registerSensor() {
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Called from onStart, so listeners are attached each time the activity becomes visible, and
     * onStop detaches them.
     */
    private void registerPlayerListeners() {
        player.setFirstFrameListener(firstFrameListener);
        player.setPreparedListener(preparedListener);
        player.setCallback(playerErrorListener);
        player.setPlayerStateListener(playerStateListener);
        player.setTimeLimitListener(playerEventListener);
        player.setVideoSizeListener(videoSizeListener);
    }

    /**
     * Listeners are attached before resumePlayer starts the stream, so events from the start are
     * delivered.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart");
        recordingTimer.start(Long.MAX_VALUE);
        ptzDelegate.start();
        registerPlayerListeners();
        resumePlayer();
        registerSensor();
        currentController.onStart();
    }

    /**
     * getData must run first, because the player, the PTZ delegate and both presenters need
     * cameraInfo or iotDevice. The starting presenter and lastOrientation follow the current
     * configuration, and the requested orientation is pinned to the sensor variant of that same
     * orientation. Privileges are fetched only when owned is not 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        getData();

        player = new CameraLivePlayerHelper(cameraInfo);

        initPtzDelegate(cameraInfo);

        portraitController = new VideoCallPortraitPresenter(this, player);
        landscapeController = new LandscapeVideoCallPresenter(this, player);

        int configOrientation = getResources().getConfiguration().orientation;
        int requestedOrientation;
        if (Configuration.ORIENTATION_PORTRAIT == configOrientation) {
            currentController = portraitController;
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            lastOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            currentController = landscapeController;
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        setRequestedOrientation(requestedOrientation);
        setContentView(R.layout.activity_video_call);
        currentController.onCreate(savedInstanceState);

        boolean isShareFriend = (cameraInfo.getDeviceInfo().getOwned() == 1);
        if (!isShareFriend) {
            fetchPrivileges();
        }
    }

    /**
     * Returning to a call that is over sets ENDED and hangs up, which then only finishes the
     * activity. Otherwise, when requestPermissionsLimited returns 0 for camera and microphone, the
     * setup chain starts, the preview surface is hooked up and the camera opens if it is closed.
     */
    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
        // Example: leaving mid-call, onStop moves the state to STOPPED and hangup moves it on to
        // HANGING_UP (6) without finishing; on return 6 > 3, so the activity closes.
        if (videoCallState > STATE_DEVICE_RINGING  ) {
            Logger.debug(TAG, "onResume, videoCallState error, videoCallState : " + videoCallState);
            videoCallState = STATE_ENDED;
            hangup();
            return;
        }
        if (0 == PermissionUtils.requestPermissionsLimited(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, true)){
            loadVideoCallInfo();
            previewSurface.getHolder().addCallback(VideoCallActivity.this);
            previewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            if (camera == null) {
                openCamera();
            }
        }
    }

    /**
     * Any denied permission stops here; when all are granted the current presenter's initView
     * runs, and an empty grantResults array also counts as all granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        currentController.initView();
    }

    /**
     * Resolves cameraInfo from the session holder by the id from start(); iotDevice is set only
     * when the factory returns a CameraSettings, otherwise it stays null and the call start and
     * stop requests are skipped.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            BaseIOTDevice baseIotDevice = IotDeviceFactory.createDevice(cameraInfo);
            if (baseIotDevice instanceof  CameraSettings) {
                iotDevice = (CameraSettings) baseIotDevice;
            }
        }
    }

    /**
     * Connects the player to the PlayerView texture and builds the views of both presenters;
     * deviceInfo is the startup config whose flag drives the player's mute state.
     */
    @Override
    protected void initUI() {
        previewSurface = (SurfaceView) findViewById(R.id.view_preview);
        playerView = (PlayerView)findViewById(R.id.view_player);
        deviceInfo = App.getInstance().getStartupConfig();
        player.setTextureView(playerView.getTextureView());
        portraitController.initView();
        landscapeController.initView();
    }

    /**
     * The outgoing presenter gets onRestart and the incoming one onEnter; nothing happens when the
     * current presenter already passes the instanceof check.
     */
    private void showLandscape() {
        if (!(currentController instanceof LandscapeCameraView)) {
            currentController.onRestart();
            currentController = landscapeController;
            currentController.onEnter();
        }
    }

    /**
     * Swaps presenters for a new portrait or landscape configuration, such as one caused by
     * setRequestedOrientation; other orientation values are only logged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(TAG, "newConfig.orientation: " + newConfig.orientation + ", isAutoOrientationEnable: " + isAutoOrientationEnabled + ", time: " + System.currentTimeMillis());
        if (!isAutoOrientationEnabled) {
            Logger.info(TAG, "onConfigurationChanged isAutoOrientationEnable: false. Not need to change layout");
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortrait();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscape();
        } else {
            Logger.info(TAG, "onConfigurationChanged unhandle orientation: " + newConfig.orientation);
        }
    }

    private void showPortrait() {
        if (!(currentController instanceof PortraitCameraPresenter)) {
            currentController.onRestart();
            currentController = portraitController;
            currentController.onEnter();
        }
    }

    /**
     * On reconnect a stopped player is started again; losing the network changes nothing here,
     * since errors arrive through playerErrorListener.
     */
    @Override
    public void onNetworkStateChange(int networkType, boolean isConnected) {
        super.onNetworkStateChange(networkType, isConnected);
        Logger.debug(TAG,"isConnected: " + isConnected + ", player.isPlaying: " + player.isPlaying());
        if (isConnected && !player.isPlaying()) {
            player.start();
            currentController.showPlayer();
        }
    }

    /**
     * Back from the landscape presenter returns to portrait instead of leaving; from portrait it
     * finishes without calling hangup, and onStop then tears the call down.
     */
    public void onBackPressedAction() {
        if (currentController instanceof LandscapeVideoCallPresenter) {
            exitFullScreen();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
    }

    /**
     * Ends outgoing media by stopping both encoders and closing the frame gate; the player's own
     * stream recording is stopped in stopPlayer instead.
     */
    private void stopRecord() {
        if (audioEncoder != null) {
            audioEncoder.stop();
        }
        if (videoEncoder != null) {
            videoEncoder.stop();
        }
        isEncoding = false;
    }

    public void enterFullScreen() {
        Logger.debug(TAG, "enterFullScreen");
    }

    /**
     * Turns auto orientation back on and pins sensor portrait; the configuration change that
     * follows brings back the portrait presenter.
     */
    public void exitFullScreen() {
        Logger.debug(TAG, "exitFullScreen");
        enableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public Bitmap captureFrame() {
        return player.snapshot();
    }

    public BooleanSetting getDeviceInfo() {
        return deviceInfo;
    }

    public final PlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Forwards touches on other views to the PlayerView so its gestures work from there too.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return playerView.onTouchEvent(event);
        }
    };

    public final View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressedAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
        releaseCamera();
        // Call teardown runs only for a call in progress. STATE_STOPPED is set before hangup() so that
        // hangup leaves the activity open. A call already in HANGING_UP is not hung up twice.
        // What onStart started is released in every state.
        if (videoCallState != STATE_ENDED && videoCallState != STATE_IDLE) {
            if (videoCallState != STATE_HANGING_UP) {
                videoCallState = STATE_STOPPED;
                hangup();
            }
            // Encoders stop before the executor that packs their frames is shut down and cleared.
            stopRecord();
            if (encodeExecutor != null) {
                encodeExecutor.shutdown();
                encodeExecutor = null;
            }
            // Sent even when a hangup was already under way, since HANGING_UP still enters this
            // block.
            reportEnd();
        }
        stopPlayer();
        ptzDelegate.stop();
        unregisterSensor();
        clearPlayerListeners();
        recordingTimer.cancel();
    }

    /**
     * Releases the player last; stopPlayer tolerates the null left here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void avDataRecvHandle(String uid, byte[] data, int dataLen) {
        Logger.debug(TAG, "avDataRecvHandle, id : " + uid);
    }

    @Override
    public String onDeviceMsgArrived(String uid, byte[] data, int len) {
        Logger.debug(TAG, "onDeviceMsgArrived, id : " + uid);
        return null;
    }

    @Override
    public void commandRequest(String uid, String msg) {
        Logger.debug(TAG, "commandRequest, id : " + uid + ", msg : " + msg);
    }

    /**
     * Failures from the XP2P layer are only logged; the call state does not change.
     */
    @Override
    public void fail(String msg, int errorCode) {
        Logger.error(TAG, "fail : msg : " + msg + ", errorCode : " + errorCode);
    }

    /**
     * Only a channel closed during the ringing state counts as the device hanging up; hangup is
     * then posted with runOnUiThread and, seeing DEVICE_HUNG_UP, finishes the activity.
     */
    @Override
    public void avDataCloseHandle(String uid, String errorMsg, int janusCode) {
        Logger.debug(TAG, "avDataCloseHandle, id : " + uid + ",  msg : " + errorMsg + ",errorCode : " + janusCode);
        if (videoCallState == STATE_DEVICE_RINGING) {
            Logger.debug(TAG, "Device hangs up");
            videoCallState = STATE_DEVICE_HUNG_UP;
            runOnUiThread(() -> hangup());
        }
    }

    /**
     * Only event code 1004 is acted on: it creates the single-thread executor if needed and queues
     * initDevice there, keeping the blocking status command off this callback.
     */
    @Override
    public void xp2pEventNotify(String id, String msg, int event) {
        Logger.debug(TAG, "xp2pEventNotify, id : " + id + ", msg : " + msg + "event : " + event);
        if (event == 1004) {
            Logger.error(TAG, "====event === 1004");
            if (encodeExecutor == null) {
                encodeExecutor = Executors.newSingleThreadExecutor();
            }
            encodeExecutor.execute(() -> initDevice());
        }
    }

    /**
     * The camera opens as soon as the surface exists, and openCamera binds its preview to it.
     */
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Removes this callback; onResume adds it again on the next resume.
     */
    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        previewSurface.getHolder().removeCallback(VideoCallActivity.this);
    }

    /**
     * Packing runs on the encode executor, which exists by now because encoders are only made in
     * initDevice on that executor; video passes 1 and audio passes 0 to the shared packer, so both
     * land in one FLV stream.
     */
    @Override
    public void onVideoEncoded(byte[] data, long timestamp, long sizeType) {
        encodeExecutor.execute(() -> {
            if (flvPacker == null) {
                flvPacker = new FLVPacker(flvListener, true, true);
            }
            flvPacker.encodeFlv(data, 1, timestamp);
        });
    }

    @Override
    public void onAudioEncoded(byte[] data, long timestamp, long sizeType) {
        // While the microphone is muted its frames are dropped, so the camera hears nothing.
        if (isMuted) {
            return;
        }
        encodeExecutor.execute(() -> {
            if (flvPacker == null) {
                flvPacker = new FLVPacker(flvListener, true, true);
            }
            flvPacker.encodeFlv(data, 0, timestamp);
        });
    }

    /**
     * Captures the state before notifyDeviceHangup and stopVideoCall change it, so the later check
     * sees where the hangup came from. Any active state notifies the device and asks it to stop
     * the call, moving to HANGING_UP when an iotDevice exists. Only a hangup from onStop (STOPPED)
     * keeps the activity open; IDLE and ENDED just finish.
     */
    public void hangup() {
        Logger.debug(TAG, "hangup, videoCallState : " + videoCallState);
        int state = videoCallState;
        if (state != STATE_ENDED && state != STATE_IDLE) {
            notifyDeviceHangup();
            if (iotDevice != null) {
                String refreshToken = LoginBusiness2.getInstance().getRefreshToken().getRefreshToken();
                iotDevice.stopVideoCall(refreshToken);
                videoCallState = STATE_HANGING_UP;
            } else {
                Logger.error(TAG, "hangup error, iotDevice is null");
            }
            // a hangup started from onStop() leaves the activity open
            if (state != STATE_STOPPED) {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Takes effect on the next encoded audio frame, while video keeps flowing.
     */
    public void setMicrophoneMuted(boolean muted) {
        isMuted = muted;
    }

    public SurfaceView getPreviewSurface() {
        return previewSurface;
    }

    public CameraDelegate getPtzDelegate() {
        return ptzDelegate;
    }

    public void setControlEnabled(boolean controlEnabled) {
        isControlEnabled = controlEnabled;
    }

    public boolean isControlEnabled() {
        return isControlEnabled;
    }
}
