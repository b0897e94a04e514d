/*
 * Hosts the app's home screen: three tab fragments (messages, cameras, settings) share one content
 * container, and a fourth tab opens the cloud market as a separate activity. onCreate reads the
 * launch intent, adds or recovers the fragments, binds MqttService and starts background work such
 * as log cleanup, device-id lookup and token hand-off. Once the service connects, the activity
 * registers itself as the push callback; handlePushMessage parses each message with Gson and opens
 * a text dialog, an image dialog, a web page or a video call. Dialog buttons route back through
 * handleAction or handlePushAction. currentFragment gets onPageStart/onPageEnd from showFragment,
 * onResume and onPause, while startForMessage and messageDevice carry a pending jump to the
 * message tab from handleIntent to onResume.
 */
package com.zennetra.picamera.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.iot.push.PushManager;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.AgreeProtocolActivity;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.report.CrashReporter;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.skyhttp.model.BannerList;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.camera.videocall.CallInfo;
import com.zennetra.picamera.camera.videocall.VideoCallUIActivity;
import com.zennetra.picamera.devicesetting.sky.DeviceTransferLogActivity;
import com.zennetra.picamera.devicesetting.sky.SettingStorageActivity;
import com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity;
import com.zennetra.picamera.dialog.ImageDialog;
import com.zennetra.picamera.dialog.MessageDialog;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.friend.response.PrivilegeResponse;
import com.zennetra.picamera.home.tabcamera.HomeCamerasFragment;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.home.tabcamera.UpgradeManager;
import com.zennetra.picamera.home.tabmessage.HomeMessageFragment;
import com.zennetra.picamera.home.tabsetting.HomeSettingsFragment;
import com.zennetra.picamera.mine.NoticeActivity;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.push.MqttService;
import com.zennetra.picamera.push.message.PushAction;
import com.zennetra.picamera.push.message.PushMessage;
import com.zennetra.picamera.server.LocalHttpServer;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.LogFormatter;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.update.UpdateChecker;
import com.zennetra.picamera.utils.CloudServiceUtil;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.ReportUtils;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.BezierTabView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 主界面
 */
public class HomeActivity extends AgreeProtocolActivity implements BezierTabView.OnTabClickListener,
        ServiceConnection, MqttService.PushCallback {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Set by every static start method; onSaveInstanceState keeps it across recreation and
     * onCreate puts a true value back into the intent.
     */
    public static final String EXTRA_NEED_LOAD_CAMERA = "extra_need_load_camera";
    /**
     * Holds the value returned by TimestampedCache.put for the banner list, not the BannerList
     * itself, so only that value travels inside the Intent.
     */
    public static final String EXTRA_BANNER_INFO = "extra_banner_info";
    /**
     * Read by handleIntent; when true, the next onResume switches to the message tab and filters
     * by the camera named in the extra_iot_id extra.
     */
    public static final String EXTRA_START_FOR_MESSAGE = "extra_start_for_message";

    public static final boolean ENABLED = true;

    /**
     * Used as the Handler host for the delayed push-callback registration in onServiceConnected.
     */
    private ViewGroup contentLayout = null;

    // 底部控件
    private BezierTabView messageTab = null;
    /**
     * All four tab views are walked by setTabSelected, so only one is ever marked selected.
     */
    private BezierTabView devicesTab = null;
    private BezierTabView settingsTab = null;
    /**
     * Hidden whenever the build is local or the cloud service is disabled; updateTabVisibility
     * only ever hides it.
     */
    private BezierTabView cloudMarketTab = null;
    /**
     * The whole bottom bar, shown or hidden as one unit by updateTabVisibility.
     */
    private ViewGroup tabLayout = null;

    /**
     * Switched only through the setLoadingVisibility override.
     */
    private LoadingView loadingView = null;
    /**
     * Never changed by this class; handed out through getNewTipsLayout.
     */
    private ConstraintLayout newTipsLayout = null;

    // 各个tab的fragment
    private HomeMessageFragment messageFragment = null;
    /**
     * Each fragment is either created or recovered by class-name tag in initFragments; every
     * method that uses them assumes that has already run.
     */
    private HomeCamerasFragment camerasFragment = null;
    private HomeSettingsFragment settingsFragment = null;

    // 当前显示的fragment
    private HomeBaseFragment currentFragment;

    // 点击返回间隔计时器
    private long lastBackPressTime = 0;

    private LocalHttpServer statusHolder;
    // 设备缓存
    private Map<String, VipInfo> deviceCache = new ArrayMap<>();
    /**
     * Set on every handleIntent call and consumed and reset by the next onResume, so one launch
     * switches tabs at most once.
     */
    private boolean startForMessage = false;
    /**
     * May be null when no iot id was sent or no session camera matches it; it is passed on
     * unchanged to filterByCamera.
     */
    private CameraInfo messageDevice;

    // mqtt 服务
    private MqttService mqttService = null;

    /**
     * Builds the tab fragments in two transactions: the first adds any missing fragment, the
     * second sets visibility so the cameras tab is the one shown. This matches
     * devicesTab.setSelected(true) in onCreate.
     */
    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The tag is the class name, so after recreation the fragment restored by FragmentManager
        // is reused instead of adding a second copy into layout_content.
        Fragment fragment = fm.findFragmentByTag(HomeMessageFragment.class.getName());
        if (fragment == null) {
            messageFragment = new HomeMessageFragment();
            ft.add(R.id.layout_content, messageFragment, HomeMessageFragment.class.getName());
        } else {
            messageFragment = (HomeMessageFragment) fragment;
        }

        fragment = fm.findFragmentByTag(HomeCamerasFragment.class.getName());
        if (fragment == null) {
            camerasFragment = new HomeCamerasFragment();
            ft.add(R.id.layout_content, camerasFragment, HomeCamerasFragment.class.getName());
        } else {
            camerasFragment = (HomeCamerasFragment) fragment;
        }

        fragment = fm.findFragmentByTag(HomeSettingsFragment.class.getName());
        if (fragment == null) {
            settingsFragment = new HomeSettingsFragment();
            ft.add(R.id.layout_content, settingsFragment, HomeSettingsFragment.class.getName());
        } else {
            settingsFragment = (HomeSettingsFragment) fragment;
        }
        ft.commitAllowingStateLoss();

        // Visibility is set in its own transaction so it covers both freshly added and restored
        // fragments; a restored fragment comes back with whatever hidden state it was saved with.
        ft = fm.beginTransaction();

        ft.hide(messageFragment);
        ft.hide(settingsFragment);
        ft.show(camerasFragment);
        // onPageStart is not called here; onResume, which always follows onCreate, forwards it to
        // currentFragment.
        currentFragment = camerasFragment;

        ft.commitAllowingStateLoss();

        // Hidden fragments keep their own lifecycle state, so the activity tells the visible one
        // directly from onResume and onPause, which forward only to currentFragment.
    }

    /**
     * True if any action has the password-change type, whatever its client id;
     * isModifyPasswordPushed adds a client-id check on top of this.
     */
    private boolean hasModifyPasswordMessage(List<PushAction> actionList) {
        if (actionList == null || actionList.isEmpty()) {
            return false;
        }

        for (PushAction action : actionList) {
            if (TextUtils.equals(action.getType(), "SK_PUSHMESSAGE_MODIFY_PASSWORD")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Joins every supported ABI with commas, for example "arm64-v8a,armeabi-v7a," gives false and
     * "x86_64,x86," gives true; before Lollipop only the single CPU_ABI string is checked.
     */
    private boolean isEmulatorArch() {
        String abiString = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_ABIS) {
                abiString = abiString + abi + ",";
            }
        } else {
            abiString = Build.CPU_ABI;
        }
        Logger.debug(TAG, "arch:" + abiString);
        return abiString.contains("x86") || abiString.contains("x86_64") ? true : false;
    }

    /**
     * Runs clearLogFiles on the RxJava io scheduler; the empty error consumer keeps a failing
     * cleanup from reaching RxJava's global error handler.
     */
    private void scheduleLogCleanup() {
        Completable.create(emitter -> {
            clearLogFiles();
            emitter.onComplete();

        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, err -> {
        });
    }

    /**
     * ACTION_VIEW lets any installed handler for the URL scheme open it; NEW_TASK places that
     * handler in its own task.
     */
    private void openUrlInBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shared by message-dialog and image-dialog buttons: type 2 opens the URL in ProtocolActivity
     * with no transition animation, type 5 hands it to an external browser, and any other type
     * does nothing.
     */
    private void handleAction(int actionType, String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.warn(TAG, "url is empty!");
            return;
        }

        if (actionType == 2) {
            ProtocolActivity.start(HomeActivity.this, url);
            overridePendingTransition(0, 0);

        } else if (actionType == 5) {
            openUrlInBrowser(url);
        }
    }

    /**
     * Trims the watchlog folder under the app's external cache dir to its 20 most recent files; a
     * folder with 20 or fewer files, or a null listing, is left alone.
     */
    private void clearLogFiles() {
        Logger.debug(TAG, "clearLogFile start");

        File logDir = new File(App.getInstance().getExternalCacheDir(), "watchlog");
        if (!logDir.isDirectory() || !logDir.exists()) {
            Logger.warn(TAG, "invalid Directory:" + logDir.getAbsolutePath());
            return;
        }

        File[] files = logDir.listFiles();
        if (files == null || files.length <= 20) {
            return;
        }

        // sort
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f0, File f1) {
                // Ascending by last-modified time, so the oldest files come first and the loop
                // below deletes from the front; with 23 files, indices 0 to 2 are deleted.
                return Long.valueOf(f0.lastModified()).compareTo(f1.lastModified());
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });

        // keep only the 20 newest log files
        for (int i = 0; i < files.length - 20; i++) {
            // A failed delete is only logged; the file stays and is considered again on the next
            // launch.
            boolean ret = files[i].delete();
            Logger.debug(TAG, "delete file:" + files[i].getName() + ", result:" + ret);
        }
    }

    /**
     * Runs the action bound to a dialog button by its type string. Share and transfer build an
     * Intent and break to the shared startActivity at the end; every other case starts its own
     * screen or does its work and returns.
     */
    private void handlePushAction(PushAction actionInfo) {
        Intent accountIntent;
        CameraInfo cameraInfo;
        switch (actionInfo.getType()) {
            case "SK_PUSHMESSAGE_MODIFY_PASSWORD":
                logout();
                // Clears the force-logout preference that handlePushMessage set to true when the
                // password-change dialog was shown.
                setNotificationPermission(false);
                return;

            case "SK_PUSHMESSAGE_SHARE_DEVICE":
                accountIntent = new Intent(HomeActivity.this, NoticeActivity.class);
                break;

            case "SK_PUSHMESSAGE_RENEW_CLOUDSTORAGE":
                // The lookup compares the action's device name with each session camera's device
                // name.
                cameraInfo = findCameraByIotId(actionInfo.getDeviceName());
                CloudMarketActivity.start(this, cameraInfo == null ? null : cameraInfo);
                return;

            case "SK_PUSHMESSAGE_RENEW_DATAPACKAGE":
                cameraInfo = findCameraByIotId(actionInfo.getDeviceName());
                if (cameraInfo != null) {
                    // With a known camera the market opens for that device; otherwise it falls
                    // back to the default market page.
                    CloudMarketActivity.startForDevice(this, cameraInfo.getDeviceName(),
                            cameraInfo.getIotId());
                } else {
                    CloudMarketActivity.startDefault(this);
                }
                return;

            case "SK_PUSHMESSAGE_TFCARD_ERROR":
                cameraInfo = findCameraByIotId(actionInfo.getDeviceName());
                if (cameraInfo != null) {
                    SettingStorageActivity.start(this, cameraInfo);
                } else {
                    Logger.warn(TAG, "camera not found:" + actionInfo.getDeviceName());
                }
                return;

            case "SK_PUSHMESSAGE_DEVICE_TRANSFER":
                accountIntent = new Intent(HomeActivity.this, DeviceTransferLogActivity.class);
                break;

            case "SK_PUSHMESSAGE_SET_UNATTENDED":
                cameraInfo = findCameraByIotId(actionInfo.getDeviceName());
                if (cameraInfo != null) {
                    UnattendedDeviceSettingsActivity.start(this, cameraInfo, true);
                }
                return;

            // Any type not listed here shows the update_app string as a toast and starts nothing.
            default:
                ToastUtil.show(getString(R.string.update_app));
                return;
        }
        startActivity(accountIntent);
    }

    /**
     * Shows the given fragment and hides the other two in one transaction, ending the old page
     * before starting the new one. Passing the fragment that is already shown still calls
     * onPageEnd and then onPageStart on it.
     */
    private void showFragment(HomeBaseFragment fragment) {
        HomeBaseFragment[] fragments = new HomeBaseFragment[]{
                messageFragment, camerasFragment, settingsFragment
        };

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != fragment) {
                ft.hide(fragments[i]);
            } else {
                ft.show(fragments[i]);
            }
        }

        if (currentFragment != null) {
            currentFragment.onPageEnd();
        }
        currentFragment = fragment;
        fragment.onPageStart();
        ft.commitAllowingStateLoss();
    }

    private void showMessageDialog(String title, String msg, final List<PushMessage.ButtonInfo> buttons,
                                   final List<PushAction> actions) {
        // Each push builds a new dialog; it is added by tag through a transaction rather than
        // shown directly.
        MessageDialog messageDialog = new MessageDialog(false, null);

        // Default focus is turned off when the action list carries a password-change action.
        boolean defaultFocus = !hasModifyPasswordMessage(actions);

        messageDialog.setTitle(title).setMessage(msg).
                setButtons(buttons).setDefaultFocus(defaultFocus).
                setListener((MessageDialog dialog, PushMessage.ButtonInfo button) -> {
                    dialog.dismiss();
                    // A null button or types 1 and 4 only dismiss; types 2 and 5 open the jump
                    // URL; any other type runs the first action whose button id matches the
                    // clicked button.
                    if (button == null || button.getButtonType() == 1 ||
                            button.getButtonType() == 4) {
                        Logger.debug(TAG, "exit, button type:" +
                                ((button != null) ? button.getButtonType() : ""));
                        return;
                    }

                    if (button.getButtonType() == 2 || button.getButtonType() == 5) {
                        handleAction(button.getButtonType(), button.getJumpUrl());

                    } else {
                        if (actions != null && !actions.isEmpty()) {
                            for (PushAction action : actions) {
                                if (TextUtils.equals(button.getButtonId(), action.getButtonId())) {
                                    handlePushAction(action);
                                    return;
                                }
                            }
                            Logger.warn(TAG, "not found button click action");
                        } else {
                            Logger.debug(TAG, "actionList is empty");
                        }
                    }

                });

        // commitAllowingStateLoss lets the dialog be added even after onSaveInstanceState, where a
        // plain commit would throw IllegalStateException; a push can arrive while the activity is
        // in the background.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(messageDialog, "message_dialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Passes a null banner list, so no banner extra is written.
     */
    public static void startWithBannerDefault(Context ctx, boolean needLoadCamera) {
        startWithBanner(ctx, needLoadCamera, null);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP finishes any activities above an existing HomeActivity and
     * delivers the intent to it through onNewIntent instead of creating a second instance.
     */
    public static void startWithBanner(Context ctx, boolean needLoadCamera, BannerList bannerList) {
        Intent intent = new Intent(ctx, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_NEED_LOAD_CAMERA, needLoadCamera);
        if (bannerList != null) {
            intent.putExtra(EXTRA_BANNER_INFO, TimestampedCache.getInstance().put(bannerList));
        }

        ctx.startActivity(intent);
    }

    /**
     * CLEAR_TASK with NEW_TASK empties the whole task so this activity becomes its root; unlike
     * startWithBanner, the banner is cached even when it is null.
     */
    public static void startWithBannerClearTask(Context ctx, boolean needLoadCamera, BannerList bannerList) {
        Intent intent = new Intent(ctx, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 清楚其它页面
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_NEED_LOAD_CAMERA, needLoadCamera);
        intent.putExtra(EXTRA_BANNER_INFO, TimestampedCache.getInstance().put(bannerList));

        ctx.startActivity(intent);
    }

    /**
     * When camera is null the extra_iot_id extra is absent, so handleIntent passes null to
     * getCameraById.
     */
    public static void startForMessage(Context ctx, CameraInfo camera) {
        Intent intent = new Intent(ctx, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_NEED_LOAD_CAMERA, false);
        if (camera != null) {
            intent.putExtra("extra_iot_id", camera.getIotId());
        }
        intent.putExtra(EXTRA_START_FOR_MESSAGE, true);

        ctx.startActivity(intent);
    }

    /**
     * Always stores a null banner in TimestampedCache and sends the returned value as the banner
     * extra.
     */
    public static void startDefault(Context ctx) {
        Intent intent = new Intent(ctx, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_NEED_LOAD_CAMERA, false);
        intent.putExtra(EXTRA_BANNER_INFO, TimestampedCache.getInstance().put(null));

        ctx.startActivity(intent);
    }

    /**
     * The activity itself is the ServiceConnection, so this undoes the bind made in
     * bindMqttService.
     */
    private void unbindMqttService() {
        Logger.info(TAG, "unbindMqttService");
        unbindService(this);
    }

    /**
     * Marks exactly the matching tab as selected and clears the rest; a view that is not one of
     * the four leaves every tab unselected.
     */
    private void setTabSelected(View tabView) {
        View[] tabs = new View[]{
                messageTab, devicesTab, settingsTab, cloudMarketTab
        };

        for (int index = 0; index < tabs.length; index++) {
            tabs[index].setSelected((tabs[index] == tabView));
        }
    }

    /**
     * An explicit intent limited to this package; BIND_AUTO_CREATE creates the service if needed,
     * and the binder arrives later in onServiceConnected.
     */
    private void bindMqttService() {
        Logger.info(TAG, "bindMqttService");
        Intent intent = new Intent(this, MqttService.class);
        intent.setPackage(getPackageName());
        bindService(intent, this, BIND_AUTO_CREATE);
    }

    /**
     * Scans the session camera list in order and returns the first camera whose device name equals
     * the argument, or null for an empty list or no match.
     */
    private CameraInfo findCameraByIotId(String deviceName) {

        CameraInfo cameraInfo = null;

        List<CameraInfo> items = App.getInstance().getSessionHolder().getCameras();
        if (items == null || items.isEmpty()) {
            return null;
        }

        Iterator<CameraInfo> iterator = items.iterator();
        while (iterator.hasNext()) {
            CameraInfo info = iterator.next();
            if (TextUtils.equals(info.getDeviceName(), deviceName)) {
                cameraInfo = info;
                break;
            }
        }

        return cameraInfo;
    }

    /**
     * Overwrites startForMessage on every call, so a later intent without the extra cancels a
     * pending message-tab jump; messageDevice is only replaced when the flag is set.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            Logger.warn(TAG, "getMessageParam, intent is null");
            return;
        }

        // Reading with a false default means intents from the other start methods never trigger
        // the message tab.
        startForMessage = intent.getBooleanExtra(EXTRA_START_FOR_MESSAGE, false);
        if (startForMessage) {
            String iotId = intent.getStringExtra("extra_iot_id");
            messageDevice = App.getInstance().getSessionHolder().getCameraById(iotId);
        }
    }

    /**
     * Gets device identifiers through a native helper library and stores them in preferences. x86
     * ABIs skip it entirely, and a library load failure is logged and ends the call without
     * further work.
     */
    private void initOaid() {
        if (isEmulatorArch()) {
            Logger.error(TAG, "app not support x86 arch");
            return;
        }

        try {
            System.loadLibrary("msaoaidsec");

        } catch (UnsatisfiedLinkError error) {
            Logger.warn(TAG, "loadLibrary error:" + error.toString());
            error.printStackTrace();
            return;
        }

        // A null or unsupported supplier is ignored; any supplier that is not already an
        // IdSupplierImpl is copied field by field into one before being stored.
        final OAIDDemoHelper helper = new OAIDDemoHelper(supplier -> {
            if (supplier == null || !supplier.isSupported()) {
                return;
            }
            IdSupplierImpl idSupplier;
            if (supplier instanceof IdSupplierImpl) {
                idSupplier = (IdSupplierImpl) supplier;
            } else {
                idSupplier = new IdSupplierImpl(supplier.getOAID(), supplier.getVAID(),
                        supplier.getAAID(), supplier.isSupported(), supplier.isLimited());
            }
            PreferenceHelper.setIdSupplier(HomeActivity.this, idSupplier);
        });

        helper.getDeviceIds(this, true, true, false);
    }

    /**
     * True only when a password-change action carries the same client id as the one stored for
     * this install; handlePushMessage then shows no dialog at all. A matching type with a
     * different client id returns false, so the dialog is shown.
     */
    private boolean isModifyPasswordPushed(List<PushAction> actionList) {
        if (actionList == null || actionList.size() <= 0) {
            return false;
        }

        String clientId = null;
        for (PushAction action : actionList) {
            if (TextUtils.equals(action.getType(), "SK_PUSHMESSAGE_MODIFY_PASSWORD")) {
                clientId = PreferenceHelper.getPrefixClientId(this);
                if (TextUtils.equals(clientId, action.getClientId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Passes the refresh token's access token, after LogFormatter.format, to the CastManager
     * singleton; without a refresh token it only logs.
     */
    private void refreshCloudToken() {
        if (LoginBusiness2.getInstance().getRefreshToken() != null) {
            String token = LogFormatter.format(LoginBusiness2.getInstance().getRefreshToken().getAccessToken());
            com.evrenex.lib_link_visual.CastManager.getInstance().setBlade(token);

        } else {
            Logger.warn(TAG, "RefreshToken is null");
        }
    }

    /**
     * Needs initFragments to have run, since messageFragment is used directly.
     */
    public void refreshMessages() {
        messageFragment.resetCalendarSelection();
    }

    /**
     * Synchronized on the activity, the same monitor used by getDeviceCache and by the clear in
     * onDestroy; ArrayMap is not thread-safe on its own.
     */
    public synchronized void putDeviceCache(String iotId, VipInfo deviceInfo) {
        deviceCache.put(iotId, deviceInfo);
    }

    /**
     * Writes the force-logout preference: true when a password-change dialog is shown, false after
     * handlePushAction logs out.
     */
    public void setNotificationPermission(boolean enabled) {
        PreferenceHelper.setForceLogout(this, enabled);
    }

    /**
     * Sets the whole bar's visibility, then hides the cloud tab again for local builds or when the
     * cloud service is off; the cloud tab is never made visible here.
     */
    public void updateTabVisibility(int visibility) {
        tabLayout.setVisibility(visibility);
        if (DeviceUtils.isLocalBuild()) {
            cloudMarketTab.setVisibility(View.GONE);
        }
        if (!CloudServiceUtil.isCloudServiceEnabled()) {
            cloudMarketTab.setVisibility(View.GONE);
        }
    }

    /**
     * Any click dismisses the dialog; only the first button is used, and its type and jump URL go
     * through handleAction.
     */
    public void showImageDialog(int width, int height, String picUrl,
                                final List<PushMessage.ImageButton2> buttons) {
        final ImageDialog dialog = new ImageDialog(width, height, picUrl);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (buttons == null || buttons.isEmpty()) {
                    return;
                }

                final PushMessage.ImageButton2 button = buttons.get(0);
                if (button != null) {
                    handleAction(button.getImgButtonType(), button.getJumpUrl());
                } else {
                    Logger.warn(TAG, "imgButton is null");
                }
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "imageDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Switches to the message tab, reloads its device filter list and filters by the given camera,
     * which may be null.
     */
    public void showMessageForPush(CameraInfo camera) {
        showFragment(messageFragment);
        setTabSelected(messageTab);
        messageFragment.loadFilterDevices();
        messageFragment.filterByCamera(camera);
    }

    /**
     * Returns false only when the outer JSON fails to parse; empty input, handled types and
     * unknown types all return true. Type 1 shows a text dialog, 2 an image dialog, 3 a web page
     * from the file name, and 4 a video call.
     */
    @Override
    public boolean handlePushMessage(String msg) {
        Logger.debug(TAG, "handlePushMessage:" + msg);
        if (TextUtils.isEmpty(msg)) {
            return true;
        }

        PushMessage info = null;
        Gson gson = new Gson();
        try {
            info = gson.fromJson(msg, PushMessage.class);

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        }

        if (info.getType() == 1) {
            // 加载系统弹窗
            List<PushAction> actionList = null;

            Logger.debug(TAG, "MessageBody:" + info.getBody());
            if (!TextUtils.isEmpty(info.getBody())) {
                try {
                    // A body that fails to parse leaves actionList null; the dialog still shows,
                    // and a click on a button not of type 2 or 5 then only logs.
                    actionList = gson.fromJson(info.getBody(),
                            new TypeToken<List<PushAction>>() {
                            }.getType());

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            // A password change that carries this install's client id is skipped silently;
            // otherwise the dialog is shown and, if it carries a password change, the force-logout
            // preference is set.
            if (!isModifyPasswordPushed(actionList)) {
                showMessageDialog(info.getTitle(), info.getText(), info.getButtonSetUps(),
                        actionList);

                if (hasModifyPasswordMessage(actionList)) {
                    // 接收到修改密码通知, 接下来会退出登录
                    setNotificationPermission(true);
                }
            }

        } else if (info.getType() == 3) {
            // 打开h5页面
            if (!TextUtils.isEmpty(info.getFileName())) {
                ProtocolActivity.start(HomeActivity.this, info.getFileName());
                overridePendingTransition(0, 0);

            } else {
                Logger.warn(TAG, "url is empty:" );
                return true;
            }

        } else if (info.getType() == 2) {
            // 加载图片弹窗
            int width = 720;
            int height = 360;

            // The image size is expected as "W*H", for example "640*480" gives 640 by 360 replaced
            // with 640 by 480; any other shape or any exception, including a null size, keeps the
            // 720 by 360 default. The star is escaped because split takes a regex.
            try {
                String[] dimen = info.getImgSize().split("\\*");
                if (dimen != null && dimen.length == 2) {
                    width = Integer.parseInt(dimen[0]);
                    height = Integer.parseInt(dimen[1]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.info(TAG, "image width:" + width + ", height:" + height);

            showImageDialog(width, height, info.getFileName(), info.getImgButtons());

        } else if (info.getType() == 4) {
            // start video call
            CallInfo callInfo = gson.fromJson(info.getBody(), CallInfo.class);
            // The call only starts while the current epoch milliseconds are below the call end
            // time; a message that arrives after that is logged as timed out.
            if (callInfo != null) {
                Long timeout = Long.valueOf(callInfo.getCallEndTime());
                if (System.currentTimeMillis() < timeout) {
                    Logger.info(TAG, "handlePushMessage, start video call");
                    VideoCallUIActivity.start(this, callInfo.getDeviceKey(), false, false);

                } else {
                    Logger.info(TAG, "handlePushMessage, video call is timeout");
                }
            }
        }

        return true;
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        loadingView.setVisibility(visibility);
    }

    /**
     * Runs from onCreate before initFragments, so startForMessage is already set when the first
     * onResume runs; local builds skip the update check.
     */
    @Override
    protected void getData() {
        super.getData();
        if (!DeviceUtils.isLocalBuild()) {
            UpdateChecker.getInstance().checkUpdate();
        }

        handleIntent(getIntent());
    }

    /**
     * Finds the views and routes all four tab clicks to onTabClick.
     */
    @Override
    protected void initUI() {
        contentLayout = findViewById(R.id.layout_content);

        messageTab = findViewById(R.id.view_message);
        devicesTab = findViewById(R.id.view_devices);
        settingsTab = findViewById(R.id.view_settings);
        cloudMarketTab = findViewById(R.id.view_cloud_market);

        tabLayout = findViewById(R.id.layout_tab);
        loadingView = findViewById(R.id.view_home_loading);
        newTipsLayout = findViewById(R.id.layout_new_tips);

        messageTab.setOnTabClickListener(this);
        devicesTab.setOnTabClickListener(this);
        settingsTab.setOnTabClickListener(this);
        cloudMarketTab.setOnTabClickListener(this);

        // The cloud tab is visible only for a non-local build with the cloud service on; either
        // condition failing hides it.
        boolean hideCloudTab = !(!DeviceUtils.isLocalBuild() && CloudServiceUtil.isCloudServiceEnabled());
        cloudMarketTab.setVisibility(hideCloudTab ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onSaveInstanceState stores this flag, so a recreated activity keeps asking to load
        // cameras; only a true value is copied back into the intent.
        if (savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_NEED_LOAD_CAMERA)) {
            getIntent().putExtra(EXTRA_NEED_LOAD_CAMERA, true);
        }

        // 设置Layout
        setContentView(R.layout.activity_home);
        // 设置状态栏透明
        setTransparentStatusBar();
        // Needs to run before initFragments so the intent state is read first; the layout must
        // already be set because the fragments go into layout_content.
        getData();
        // 这里的额逻辑是显示设备tab
        initFragments();
        PushManager.getInstance().bindUser();
        // Matches the cameras fragment that initFragments shows by default.
        devicesTab.setSelected(true);
        bindMqttService();
        scheduleLogCleanup();
        if (!DeviceUtils.isLocalBuild()) {
            ReportUtils.reportAppStart(this);
        }
        initOaid();
        refreshCloudToken();
    }

    @Override
    protected void onDestroy() {
        // compositeDisposable is inherited; it is disposed before super.onDestroy so pending
        // subscriptions stop first.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
        // 清空缓存
        synchronized (this) {
            // Cleared under the same monitor as putDeviceCache and getDeviceCache.
            deviceCache.clear();
        }
        // Both singletons outlive the activity, so they are reset here and a new HomeActivity
        // starts from empty state.
        MessageUnreadCounter.getInstance().clear();
        UpgradeManager.getInstance().clear();
        unbindMqttService();
    }

    /**
     * Back goes first to the message fragment; if it is not handled, two presses within 5000 ms
     * exit. With presses at 0 and 3000 ms the app exits; at 0 and 6000 ms a second toast is shown.
     * Because lastBackPressTime starts at 0, the first press always shows the toast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handled = false;
            if (currentFragment instanceof HomeMessageFragment) {
                handled = ((HomeMessageFragment) currentFragment).handleBackPressed();
            }
            if (!handled) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastBackPressTime > 5000) {
                    ToastUtil.show(getString(R.string.operate_again_for_exit));
                } else {
                    // Exiting unbinds the service, finishes the activity, shuts the crash reporter
                    // down on non-local builds, and then ends the process with System.exit.
                    unbindMqttService();
                    finish();
                    if (!DeviceUtils.isLocalBuild()) {
                        CrashReporter.shutdown(getApplicationContext());
                    }
                    System.exit(0);
                }
                lastBackPressTime = currentTime;
            }
            // Back is always consumed here, so super never handles it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetworkStateChange(int netIndex, boolean valid) {
        super.onNetworkStateChange(netIndex, valid);
        // Skipped before initFragments has created the cameras fragment; when the network is
        // valid, a local broadcast with the given action is also sent.
        if (null!= camerasFragment) {
            // 显示或者隐藏“网络异常”角标
            camerasFragment.setNetInvalidHintVisible(valid);
            if (valid) {
                Logger.debug(TAG, "onNetworkStateChange: send broadcast.");
                LocalBroadcastManager.getInstance(App.getInstance())
                        .sendBroadcast(new Intent("com.zennetra.picamera.ACTION_GOT_CHILD_DEVICES_PRODUCT_INFO"));
            }
        }
    }

    /**
     * With SINGLE_TOP this method receives later launches instead of onCreate; the extras are
     * merged into getIntent so later reads, such as in onSaveInstanceState, see them, and the
     * following onResume acts on the parsed state.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(TAG, "onNewIntent");
        getIntent().putExtras(intent);
        handleIntent(intent);
    }

    /**
     * Paired with onResume so the visible page gets matching start and end calls.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (currentFragment != null) {
            currentFragment.onPageEnd();
        }
    }

    /**
     * Restarts the visible page, asks for privileges when FriendManager says they are needed, runs
     * any pending message-tab jump and then resets it, and re-applies the cloud-tab rule to the
     * bar's current visibility.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentFragment != null) {
            currentFragment.onPageStart();
        }
        requestDevicePrivileges(false);
        if (startForMessage) {
            refreshMessages();
            showMessageForPush(messageDevice);
            startForMessage = false;
            messageDevice = null;
        }

        if (mqttService != null && !mqttService.isConnected()) {
            Logger.debug(TAG, "reconnect MQTT");
        } else {
            Logger.debug(TAG, "mqtt maybe connect:" + mqttService);
        }

        updateTabVisibility(tabLayout.getVisibility());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Defaults to true when the intent has no such extra.
        outState.putBoolean(EXTRA_NEED_LOAD_CAMERA, getIntent().getBooleanExtra(EXTRA_NEED_LOAD_CAMERA, true));
        super.onSaveInstanceState(outState);
    }

    /**
     * The binder is cast to MqttService.LocalBinder, so the service runs in this process.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger.debug(TAG, "onServiceConnected:" + name);
        mqttService = ((MqttService.LocalBinder) binder).getService();
        // 延迟3s后启动
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mqttService != null) {
                    Logger.debug(TAG, "set push callback");
                    mqttService.setPushCallback(HomeActivity.this);
                }
            }
        }, 3000);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.debug(TAG, "onServiceDisconnected:" + name);
        // Cleared so the delayed registration and onResume see that no service is connected.
        mqttService = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The message tab resets its calendar and camera filter before it is shown; the cloud tab
     * opens CloudMarketActivity and returns without changing the selected tab; any other id does
     * nothing.
     */
    @Override
    public void onTabClick(View view) {
        int id = view.getId();
        HomeBaseFragment fragment = null;

        Logger.info(TAG, "id: " + id);
        if (R.id.view_devices == id) {
            setTabSelected(view);
            fragment = camerasFragment;

        } else if (R.id.view_message == id) {
            messageFragment.resetCalendarSelection();
            messageFragment.loadFilterDevices();
            setTabSelected(view);
            messageFragment.filterByCamera(null);
            fragment = messageFragment;

        } else if (R.id.view_settings == id) {
            EventTracker.trackPageOpen(this);
            setTabSelected(view);
            fragment = settingsFragment;

        } else if (R.id.view_cloud_market == id) {
            CloudMarketActivity.start(this, (String) null);
            return;
        }
        if (fragment != null) {
            showFragment(fragment);
        }
    }

    /**
     * Clamped at zero and skipped when the badge is already zero; for example 3 with a delta of 5
     * becomes 0.
     */
    public void decreaseBadgeNumber(int deltaNumber) {
        int badgeNumber = messageTab.getNumber();
        Logger.info(TAG, "badgeNumberDown: old num = " + badgeNumber);
        if (badgeNumber > 0) {
            messageTab.setNumberString(Math.max(0, (badgeNumber - deltaNumber)));

        }
    }

    /**
     * Sets the message tab badge to the given number with no clamping.
     */
    public void setBadgeNumber(int number) {
        messageTab.setNumberString(number);
    }

    /**
     * Returns null for an iot id that has never been stored.
     */
    public synchronized VipInfo getDeviceCache(String iotId) {
        return deviceCache.get(iotId);
    }

    /**
     * force skips the FriendManager check. The request runs synchronously on the io scheduler, and
     * a null body is reported as an error.
     */
    public void requestDevicePrivileges(boolean force) {
        if (!force && !FriendManager.getInstance().shouldRequestPrivileges()) {
            Logger.info(TAG, "not need request privileges:" + force);
            return;
        }

        Observable.create(new ObservableOnSubscribe<PrivilegeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<PrivilegeResponse> emitter) throws Exception {
                Response<PrivilegeResponse> response = ApiClient.getInstance().getUserPrivileges().execute();
                if (response.body() != null) {
                    emitter.onNext(response.body());

                } else {
                    emitter.onError(new Throwable("request failed:" + response));
                }
                emitter.onComplete();
            }

        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<PrivilegeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(PrivilegeResponse resp) {
                        Logger.info(TAG, "getDevicePrivileges, resp:" + resp);
                        // Privileges are stored only on code 200 with a non-null list; any other
                        // response is logged and leaves FriendManager unchanged.
                        if (resp.getCode() == 200) {
                            List<FriendInfo> iotPrivilegeList = resp.getPrivileges();
                            if (iotPrivilegeList != null) {
                                FriendManager.getInstance().setPrivileges(iotPrivilegeList);

                            } else {
                                Logger.warn(TAG, "getDevicePrivileges, iotPrivilegeList is null");
                            }

                        } else {
                            Logger.warn(TAG, "getDevicePrivileges, request privileges failed:" + resp);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.warn(TAG, "getDevicePrivileges:" + e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The activity never changes this layout itself; callers get the view found in initUI.
     */
    public ConstraintLayout getNewTipsLayout() {
        return newTipsLayout;
    }
}
