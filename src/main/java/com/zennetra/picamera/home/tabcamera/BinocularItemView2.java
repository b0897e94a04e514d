/*
 * Draws a home-list card for a two-lens camera that holds two SimplePlayView players in place of
 * still posters, plus message and settings entries with red dots. setCameraInfo is the entry
 * point. It moves listeners from the old CameraInfo to the new one, rebuilds the device handle,
 * redraws the title, status and dots, and gives child cameras 1 and 2 to the players. startPlayer,
 * stopPlayer and releasePlayer pass each call to player1 and then player2. The push callbacks
 * redraw only while the network is connected.
 */
package com.zennetra.picamera.home.tabcamera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.EventListener;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.binocular.BinocularCameraActivity;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.home.CameraNavigator;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.push.DevicePushManager;
import com.zennetra.picamera.push.ErrorInfo;
import com.zennetra.picamera.push.EventInfo;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.utils.DeviceLogUtils;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.view.ToastUtil;

public class BinocularItemView2 extends ConstraintLayout implements View.OnClickListener, CameraItemLifecycle,
        EventListener, ValueChangeListener,
        DevicePropertyLoader.DevicePropertyListener {

    private static final String TAG = BinocularItemView2.class.getSimpleName();

    public static final String DEFAULT_POSTER_URI = "file:///android_asset/cover/home_indow_photos02.jpg";

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private TextView titleText = null;

    /**
     * Starts hidden (GONE) but still receives bindCameraInfo and updateStatus. Its help button is
     * wired to toggleDevice.
     */
    private CameraOfflineItemView offlineView = null;

    private TextView messageText = null;

    private ImageView messageRedDot = null;

    private TextView settingText = null;

    private ImageView settingRedDot = null;

    /**
     * setCameraInfo binds child camera 1 here and child camera 2 to player2. A click on either
     * player opens the same binocular screen.
     */
    private SimplePlayView player1;

    private SimplePlayView player2;

    /**
     * Stays null until setCameraInfo runs. updateTitle, refreshStatus, the refresh methods and
     * toggleDevice read it without a check.
     */
    private CameraInfo cameraInfo = null;

    private BaseIOTDevice device;

    /**
     * The message and settings entries each wire both the text and the red dot to onClick, so
     * either view triggers the same action. Padding is lazydimen_20 on every side except the
     * right, which is zero.
     */
    public BinocularItemView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.inflate(context, R.layout.view_binocular_item_view2, this);

        titleText = findViewById(R.id.view_title_text);
        offlineView = findViewById(R.id.view_offline_play);
        offlineView.setVisibility(GONE);

        player1 = findViewById(R.id.view_binocular_play1);
        player1.setOnClickListener(this);
        player2 = findViewById(R.id.view_binocular_play2);
        player2.setOnClickListener(this);

        messageText = findViewById(R.id.view_message);
        messageText.setOnClickListener(this);
        messageRedDot = findViewById(R.id.view_message_red_dot);
        messageRedDot.setOnClickListener(this);

        settingText = findViewById(R.id.view_setting);
        settingText.setOnClickListener(this);
        settingRedDot = findViewById(R.id.view_setting_red_dot);
        settingRedDot.setOnClickListener(this);

        offlineView.setOnWatchHelpButtonClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDevice();
            }
        });

        Resources res = context.getResources();
        int padding = res.getDimensionPixelOffset(R.dimen.lazydimen_20);
        setPadding(padding, padding, 0, padding);
        setBackground(res.getDrawable(R.drawable.home_camera_item_view_bg_default));

        MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        lp.rightMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        setLayoutParams(lp);
    }

    /**
     * Acts only for an online device. Status 2 sends power-on, and any other status does nothing. A
     * device that is offline gets the offline help. No friend permission check is done here.
     */
    private void toggleDevice() {
        if (cameraInfo.isStatusOnline()) {
            if (cameraInfo.getIpcStatus() == 2) {
                if (!(device instanceof CameraSettings)) {
                    Logger.debug(TAG, "onImageFlipClick() device not skyworth");
                    return;
                }
                // The callback shows the outcome as a toast. Only a success also writes a device
                // log line with the display name.
                CameraSettings settingCommand = (CameraSettings) device;
                if (settingCommand != null) {
                    settingCommand.setPowerControl(1, 1, new DeviceCallback() {
                        @Override
                        public boolean shouldNotify() {
                            return true;
                        }

                        @Override
                        public void onResponse(@NonNull DeviceResponse response) {
                            if (response.isSuccess()) {
                                ToastUtil.show(getContext().getString(R.string.startup_success));
                                DeviceLogUtils.log(String.format(getContext().getString(R.string.log_device_on), cameraInfo.getDisplayName()));
                            } else {
                                ToastUtil.show(getContext().getString(R.string.startup_failed));
                            }
                        }
                    });
                }
            }
        } else {
            offlineView.showOfflineHelp(cameraInfo);
        }
    }

    /**
     * Takes the CameraInfo as a parameter so that setCameraInfo can drop the registrations for the
     * old iotId before replacing the field. The DevicePropertyLoader removal is keyed by this
     * listener alone.
     */
    private void unregisterListeners(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return;
        }
        DevicePushManager.getInstance().removePropertyListener(cameraInfo.getIotId(), this);
        DevicePushManager.getInstance().removeEventListener(cameraInfo.getIotId(), "DeviceStatus", this);
        DevicePropertyLoader.getInstance().removePropertyListener(this);
    }

    /** Registers the three listeners that unregisterListeners removes. Null registers nothing. */
    private void registerListeners(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return;
        }
        DevicePropertyLoader.getInstance().addPropertyListener(cameraInfo, this);
        DevicePushManager.getInstance().addPropertyListener(cameraInfo.getIotId(), this);
        DevicePushManager.getInstance().addEventListener(cameraInfo.getIotId(), "DeviceStatus", this);
    }

    public void updateTitle() {
        titleText.setText(cameraInfo.getDisplayName());
    }

    /**
     * Non-DeviceProperties updates are logged and dropped, and updates without network are dropped
     * silently. A redraw needs a matching iotId and a non-null device status. The new status is
     * only logged, so the redraw reflects what cameraInfo already holds.
     */
    @Override
    public void onDevicePropertyUpdate(@NonNull String productKey, @NonNull String iotId, @NonNull DeviceProperty deviceProperty) {
        Logger.info(TAG, "onDevicePropertyUpdate: productKey = " + productKey + "，iotId = " + iotId);
        if (!DeviceTypeChecker.isDeviceProperty(deviceProperty)) {
            DeviceLogger.log(TAG, deviceProperty, "onDevicePropertyUpdate iotId:" + iotId);
            return;
        }
        DeviceProperties deviceProperties = (DeviceProperties) deviceProperty;
        //是否有网络
        if (!DeviceUtils.isNetworkConnected(getContext())) {
            return;
        }
        if (cameraInfo != null && TextUtils.equals(iotId, cameraInfo.getIotId()) && deviceProperties.getDeviceStatus() != null) {
            int currentDeviceStatus = deviceProperties.getDeviceStatus().getValue();
            Logger.info(TAG, "onDevicePropertyUpdate: nickname:" + cameraInfo.getDisplayName() + " deviceStatus = " + currentDeviceStatus + " cameraInfo.deviceStatus:" + cameraInfo.getIpcStatus());
            refreshStatus();
            updateTitle();
        }
    }

    /**
     * Draws no icon or text itself. It logs the online flag and status, then leaves the display to
     * offlineView.updateStatus.
     */
    public void refreshStatus() {
        boolean isOnline = cameraInfo.isStatusOnline();
        Logger.debug(TAG, String.format("changeViewStatus: nickname:%s, isOnline:%s, deviceStatus:%s",
                cameraInfo.getDisplayName(), isOnline, cameraInfo.getIpcStatus()));
        offlineView.updateStatus(cameraInfo);
    }

    public void refreshUnread() {
        boolean upgradeAvailable = UpgradeManager.getInstance().isUpgradeAvailable(cameraInfo.getIotId());
        // INVISIBLE rather than GONE keeps the dot's space in the layout, so the setting text does
        // not shift when the dot toggles.
        settingRedDot.setVisibility(upgradeAvailable ? VISIBLE : INVISIBLE);
    }

    @Override
    public void startPlayer() {
        player1.startPlayer();
        player2.startPlayer();
    }

    @Override
    public void stopPlayer() {
        player1.stopPlayer();
        player2.stopPlayer();
    }

    @Override
    public boolean isBinocular() {
        return true;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * Only a DeviceStatus change triggers refreshStatus. The iotId is not compared with this
     * card's device.
     */
    @Override
    public void onValueChanged(@NonNull String iotId, @NonNull String propertyName, @NonNull ErrorInfo errorInfo, @Nullable Object oldValue, @NonNull Object newValue) {
        Log.d(TAG, "onThingPropertiesChanged: " + propertyName);
        if (!DeviceUtils.isNetworkConnected(getContext())) {
            return;
        }
        if (TextUtils.equals(propertyName, "DeviceStatus")) {
            refreshStatus();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info(TAG, "onAttachedToWindow:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
        // Does nothing before setCameraInfo has run, because registerListeners ignores null.
        registerListeners(cameraInfo);
    }

    /**
     * Settings and message act only when the context is an Activity. Any other id, or a
     * non-Activity context, does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_binocular_play1:
            case R.id.view_binocular_play2:
                BinocularCameraActivity.startFromDeviceList(getContext(), cameraInfo);
                break;

            case R.id.view_setting:
            case R.id.view_setting_red_dot:
                Context context = getContext();
                if (context instanceof Activity) {
                    CameraNavigator.getInstance().openSettings((Activity) context, cameraInfo);
                }
                break;

            case R.id.view_message:
            case R.id.view_message_red_dot:
                context = getContext();
                if (context instanceof Activity) {
                    // Finishing the host activity right after the start removes it from the back
                    // stack, so the message screen replaces it.
                    HomeActivity.startForMessage(getContext(), cameraInfo);
                    ((Activity) context).finish();
                }
                break;

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info(TAG, "onDetachedFromWindow:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
        unregisterListeners(cameraInfo);
    }

    @Override
    public void releasePlayer() {
        player1.releasePlayer();
        player2.releasePlayer();
    }

    public void refreshMessageDot() {
        //未读消息
        int unreadCount = MessageUnreadCounter.getInstance().getCount(cameraInfo.getIotId());
        boolean showRedDot = unreadCount > 0;
        messageRedDot.setVisibility(showRedDot ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setCameraInfo(CameraInfo newCameraInfo) {
        unregisterListeners(cameraInfo);
        cameraInfo = newCameraInfo;
        Logger.info(TAG, "setData:" + newCameraInfo.getDisplayName());

        device = IotDeviceFactory.createDevice(cameraInfo);
        registerListeners(cameraInfo);

        updateTitle();
        offlineView.bindCameraInfo(cameraInfo);
        refreshStatus();
        refreshMessageDot();
        refreshUnread();

        player1.setCameraInfo(newCameraInfo.getChildCameras().get(1));
        player2.setCameraInfo(newCameraInfo.getChildCameras().get(2));
    }

    @Override
    public void onEvent(@NonNull String iotId, @NonNull EventInfo event) {
        Logger.debug(TAG, "onThingStatusChanged: iotId:" + iotId);
        if (!DeviceUtils.isNetworkConnected(getContext())) {
            return;
        }
        // Reruns the full setCameraInfo with the current data, which also rebinds both players.
        // The event contents are not read.
        setCameraInfo(cameraInfo);
    }

}
