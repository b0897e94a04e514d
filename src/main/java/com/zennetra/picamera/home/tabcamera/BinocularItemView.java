/*
 * Draws one home-list card for a two-lens camera: a title, a status icon and status text, two
 * snapshot posters, and video, news and settings buttons with red points. setData is the entry
 * point. It moves push and property listeners from the old CameraInfo to the new one, builds a
 * device handle, then redraws through refresh, onShow, onCreate and onHide. The push callbacks
 * redraw from the stored cameraInfo only while the network is connected, and attach and detach add
 * or drop the same listeners. Posters are reloaded only when onShow takes its online branch.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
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

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.base.EventListener;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.binocular.BinocularCameraActivity;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.friend.model.FriendInfo;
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
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.view.RedPointImageView;
import com.zennetra.picamera.view.ToastUtil;

public class BinocularItemView extends ConstraintLayout implements View.OnClickListener, TabCameraView, DevicePropertyLoader.DevicePropertyListener, EventListener, ValueChangeListener {

    private static final String TAG = BinocularItemView.class.getSimpleName();

    /**
     * loadPoster falls back to this poster when a child camera has neither a snapshot bitmap nor a
     * snapshot URI. It starts with ASSET_PREFIX, so it is loaded through Glide.
     */
    public static final String DEFAULT_POSTER_URI = "file:///android_asset/cover/home_indow_photos02.jpg";

    /**
     * loadPoster sends a URI with this prefix to Glide and passes any other URI to
     * ImageView.setImageURI.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private static final int TYPE_UNUSED = 1;

    public static final int TYPE_BINOCULAR = 0;

    private ImageView leftIcon = null;

    private TextView titleText = null;

    private TextView lineStateText = null;

    private View playerContainer = null;

    private ImageView player1 = null;

    private ImageView player2 = null;

    private CameraOfflineItemView offlineView = null;

    private RedPointImageView videoIcon = null;

    private RedPointImageView newsIcon = null;

    private RedPointImageView settingIcon = null;

    /**
     * Stays null until setData runs. refresh, onShow, onCreate, onHide, onDestroy and startDevice
     * read it without a check, so setData must come first. Only the listener helpers and
     * onDevicePropertyUpdate accept null.
     */
    private CameraInfo cameraInfo = null;

    /**
     * setData rebuilds this from cameraInfo. startDevice can send power control only when it is a
     * CameraSettings.
     */
    private BaseIOTDevice device;

    /**
     * May be null. The video, news and settings clicks still send their tracking event but forward
     * nothing to it.
     */
    private CameraItemView.OnUnreadButtonListener unreadButtonListener;

    /**
     * Inflates the layout into this view and wires the clicks. The poster container and the three
     * icons go to onClick, and the offline view's help button calls startDevice. No CameraInfo is
     * bound yet, so only these clicks work before setData.
     */
    public BinocularItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.inflate(context, R.layout.view_binocular_item_view, this);

        playerContainer = findViewById(R.id.view_player_binocular);
        player1 = findViewById(R.id.view_player_binocular_player1);
        player2 = findViewById(R.id.view_player_binocular_player2);
        playerContainer.setOnClickListener(this);

        leftIcon = findViewById(R.id.view_left_icon);
        titleText = findViewById(R.id.view_title_text);
        lineStateText = findViewById(R.id.view_line_state_text);

        offlineView = findViewById(R.id.view_offline_view);

        videoIcon = findViewById(R.id.view_icon_video);
        videoIcon.setOnClickListener(this);
        newsIcon = findViewById(R.id.view_icon_news);
        newsIcon.setOnClickListener(this);
        settingIcon = findViewById(R.id.view_icon_setting);
        settingIcon.setOnClickListener(this);

        offlineView.setOnWatchHelpButtonClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startDevice();
            }
        });

        Resources res = context.getResources();
        setBackground(res.getDrawable(R.drawable.home_camera_item_view_bg_default));

        MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_40);
        lp.leftMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        lp.rightMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        setLayoutParams(lp);
    }

    /**
     * Chooses the left status drawable from the product morphology string, taking the online or
     * offline variant of each pair from isOnline. A null product info, an empty morphology or an
     * unlisted value such as "7" falls back to the plain singlegroup pair, which is also what "4"
     * gives. Example: morphology "8" with isOnline false returns index_icon_binocular_offline.
     * cameraInfo must already be set.
     */
    private int getStatusIcon(boolean isOnline) {
        int statusIcon;
        if (cameraInfo.getProductInfo() == null) {
            Logger.warn(TAG, "getStatusIcon: device product info is null, use old icon");
            statusIcon = isOnline ? R.drawable.index_icon_singlegroup_online : R.drawable.index_icon_singlegroup_offline;
            return statusIcon;
        }

        if(TextUtils.isEmpty(cameraInfo.getProductInfo().getProductMorphology())) {
            Logger.warn(TAG, "getStatusIcon: device product morphology is empty, use old icon");
            statusIcon = isOnline ? R.drawable.index_icon_singlegroup_online : R.drawable.index_icon_singlegroup_offline;
            return statusIcon;
        }
        String productMorphology = cameraInfo.getProductInfo().getProductMorphology();
        switch (productMorphology) {
            case "1":
            case "2":
                statusIcon = isOnline ? R.drawable.index_icon_singlegroup_online_bullet : R.drawable.index_icon_singlegroup_offline_bullet;
                break;
            case "3":
                statusIcon = isOnline ? R.drawable.index_icon_singlegroup_online_nvr : R.drawable.index_icon_singlegroup_offline_nvr;
                break;
            case "4":
                statusIcon = isOnline ? R.drawable.index_icon_singlegroup_online : R.drawable.index_icon_singlegroup_offline;
                break;
            case "5":
            case "6":
                statusIcon = isOnline ? R.drawable.index_icon_singlegroup_online_boom : R.drawable.index_icon_singlegroup_offline_boom;
                break;
            case "8":
                statusIcon = isOnline ? R.drawable.index_icon_binocular_online : R.drawable.index_icon_binocular_offline;
                break;
            default:
                Logger.warn(TAG, String.format("getStatusIcon: productMorphology is invalid: %s, use old icon", productMorphology));
                statusIcon = isOnline ? R.drawable.index_icon_singlegroup_online : R.drawable.index_icon_singlegroup_offline;
                break;
        }
        return statusIcon;
    }

    /**
     * Starts an asynchronous Glide load of uri into imageView, with the request scoped to this
     * view.
     */
    private void loadCover(Uri uri, ImageView imageView) {
        Glide.with(this).load(uri).into(imageView);
    }

    /**
     * Acts only for an online device. Status 2 sends power-on, and any other status does nothing. A
     * device that is offline gets the offline help.
     */
    private void startDevice() {
        if (cameraInfo.isStatusOnline()) {
            if (cameraInfo.getIpcStatus() == 2) {
                // A device from IotDeviceFactory that does not implement CameraSettings cannot
                // receive the power command, so the click only logs.
                if (!(device instanceof CameraSettings)) {
                    Logger.debug(TAG, "onImageFlipClick() device not skyworth");
                    return;
                }
                FriendInfo friendInfo = FriendManager.getInstance().getFriendInfo(cameraInfo.getIotId());
                // Only a multi-channel device needs the friend entry's operation permission. For a
                // single-channel device the check stops at isSingleChannel and friendInfo is never
                // read.
                if (!cameraInfo.isSingleChannel() && !friendInfo.hasOperationPermission()) {
                    ToastUtil.show(getResources().getString(R.string.no_operation_permission));
                    return;
                }
                CameraSettings settingCommand = (CameraSettings) device;
                if (settingCommand != null) {
                    // Both outcomes are shown as a toast. Only a success also writes a device log
                    // line with the display name.
                    settingCommand.setPowerControl(1,1, new DeviceCallback() {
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
     * Takes the CameraInfo as a parameter so that setData can remove the registrations keyed on
     * the old iotId before the field is replaced. The DevicePropertyLoader removal is keyed by
     * this listener alone, not by iotId.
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

    /**
     * Registers again for the current cameraInfo, pairing with onDetachedFromWindow. If setData
     * has not run yet, the null check makes this do nothing.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerListeners(cameraInfo);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListeners(cameraInfo);
    }

    /**
     * Redraws only the title. Status, icons and red points are drawn by onShow, onCreate and
     * onHide.
     */
    @Override
    public void refresh() {
        titleText.setText(cameraInfo.getDisplayName());
    }

    /**
     * An update that is not a DeviceProperties is logged and dropped, and an update that arrives
     * with no network is dropped silently. A redraw needs a matching iotId and a non-null device
     * status. The new status value is only logged: onShow reads cameraInfo, so the card shows what
     * cameraInfo already holds.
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
            Logger.info(TAG, "onDevicePropertyUpdate: nickname:" + cameraInfo.getDisplayName()  + " deviceStatus = " + currentDeviceStatus + " cameraInfo.deviceStatus:" + cameraInfo.getIpcStatus());
            onShow();
            refresh();
        }
    }

    @Override
    public void onShow() {
        // The online flag comes from isStatusOnline(). The online branch also needs ipcStatus 1;
        // every other combination draws the offline state.
        boolean isOnline = cameraInfo.isStatusOnline();
        Logger.debug(TAG, String.format("changeViewStatus: nickname:%s, isOnline:%s, deviceStatus:%s",
                cameraInfo.getDisplayName(), isOnline, cameraInfo.getIpcStatus()));
        //如果icon是在线就显示在线的图片
        if (isOnline && cameraInfo.getIpcStatus() == 1) {
            leftIcon.setImageResource(getStatusIcon(true));
            lineStateText.setText(R.string.online);
            lineStateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // onDestroy loads the two child posters, so the posters refresh only when the card is
            // drawn online.
            onDestroy();
        } else {
            leftIcon.setImageResource(getStatusIcon(false));
            lineStateText.setText(R.string.offline);
            // Only this branch sets the offline compound drawable, and the online branch clears it.
            lineStateText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.index_icon_singlegroup_offline), null, null, null);
        }
        // Runs in both branches, so the offline view sees every state change.
        offlineView.updateStatus(cameraInfo);
    }

    /**
     * Turns on the news red point when MessageUnreadCounter reports more than zero for this iotId.
     * For example, 3 shows it and 0 hides it.
     */
    @Override
    public void onCreate() {
        //未读消息
        int unreadCount = MessageUnreadCounter.getInstance().getCount(cameraInfo.getIotId());
        boolean showNews = unreadCount > 0;
        newsIcon.setUnread(showNews);
    }

    /**
     * Turns on the settings red point when UpgradeManager reports an upgrade for this iotId.
     */
    @Override
    public void onHide() {
        boolean upgradeAvailable = UpgradeManager.getInstance().isUpgradeAvailable(cameraInfo.getIotId());
        settingIcon.setUnread(upgradeAvailable);
    }

    @Override
    public boolean isBinocular() {
        return true;
    }

    /**
     * The order matters. The listeners are removed using the old CameraInfo before the field is
     * overwritten; otherwise the old iotId's registrations would be left behind. Then the device
     * is rebuilt, listeners are added for the new id, and the card is redrawn. Passing the current
     * object, as onEvent does, re-registers and redraws without changing the data.
     */
    @Override
    public void setData(CameraInfo newCameraInfo) {

        unregisterListeners(cameraInfo);

        cameraInfo = newCameraInfo;

        device = IotDeviceFactory.createDevice(cameraInfo);
        registerListeners(cameraInfo);

        refresh();
        offlineView.bindCameraInfo(cameraInfo);
        onShow();
        onCreate();
        onHide();
    }

    /**
     * Reads child cameras at indices 1 and 2, so getChildCameras() must hold at least three
     * entries. Index 0 is not used.
     */
    @Override
    public void onDestroy() {
        loadPoster(cameraInfo.getChildCameras().get(1), player1);
        loadPoster(cameraInfo.getChildCameras().get(2), player2);
    }

    /**
     * The parameter is a child camera and shadows the card's field. The order of preference is the
     * bitmap, then the URI (asset URIs through Glide, others through setImageURI), then
     * DEFAULT_POSTER_URI. A null child leaves the image untouched.
     */
    public void loadPoster(CameraInfo cameraInfo, ImageView imageView) {
        if (cameraInfo != null) {
            // Cancels any pending Glide load on this ImageView, so a late result cannot overwrite
            // the image set below.
            Glide.with(this).clear(imageView);
            Uri posterUri;
            Bitmap posterBitmap;
            // Reads the URI and the bitmap under the CameraInfo's own lock, so both values come
            // from the same snapshot update.
            synchronized (cameraInfo) {
                posterUri = cameraInfo.getSnapshotUri();
                posterBitmap = cameraInfo.getSnapshot();
            }
            if (posterBitmap != null) {
                imageView.setImageBitmap(posterBitmap);
            } else if (posterUri != null) {
                Logger.debug(TAG, "posterUri:" + posterUri);
                if (posterUri.toString().startsWith(ASSET_PREFIX)) {
                    loadCover(posterUri, imageView);
                } else {
                    imageView.setImageURI(posterUri);
                }
            } else {
                loadCover(Uri.parse(DEFAULT_POSTER_URI), imageView);
            }
        }
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * Only a DeviceStatus change redraws, through onShow. The iotId is not compared with this
     * card's device.
     */
    @Override
    public void onValueChanged(@NonNull String iotId, @NonNull String propertyName, @NonNull ErrorInfo errorInfo, @Nullable Object oldValue, @NonNull Object newValue) {
        Log.d(TAG, "onThingPropertiesChanged: " + propertyName);
        if (!DeviceUtils.isNetworkConnected(getContext())) {
            return;
        }
        if (TextUtils.equals(propertyName, "DeviceStatus")) {
            onShow();
        }
    }

    /**
     * Only the four views registered in the constructor are expected here, and any other id throws
     * IllegalStateException. The poster container opens the binocular screen with the parent
     * CameraInfo, not a child.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_player_binocular:
                BinocularCameraActivity.startFromDeviceList(getContext(), cameraInfo);
                break;
            case R.id.view_icon_video:
                EventTracker.trackVideoClick(getContext());
                if(unreadButtonListener != null){
                    unreadButtonListener.onVideoClick(cameraInfo);
                }
                break;
            case R.id.view_icon_news:
                EventTracker.trackNewsClick(getContext());
                if(unreadButtonListener != null){
                    unreadButtonListener.onNewsClick(cameraInfo);
                }
                break;
            case R.id.view_icon_setting:
                EventTracker.trackSettingClick(getContext());
                if(unreadButtonListener != null){
                    unreadButtonListener.onSettingClick(cameraInfo);
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    /**
     * Replaces any earlier listener. Passing null leaves the buttons sending only their tracking
     * events.
     */
    public void setOnUnreadButtonListener(CameraItemView.OnUnreadButtonListener unreadButtonListener) {
        this.unreadButtonListener = unreadButtonListener;
    }

    /**
     * A DeviceStatus event for this card's iotId reruns setData with the current cameraInfo, which
     * rebuilds the device and redraws everything. The event contents are not read.
     */
    @Override
    public void onEvent(@NonNull String iotId, @NonNull EventInfo event) {
        Logger.debug(TAG, "onThingStatusChanged: iotId:" + iotId);
        if (!DeviceUtils.isNetworkConnected(getContext())) {
            return;
        }
        setData(cameraInfo);
    }
}
