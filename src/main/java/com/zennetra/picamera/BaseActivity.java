/*
 * Base class for the app's activities. It ties each activity's lifecycle to app-wide services: a
 * network monitor, a capacity store, the APK version check task and crash reporting. It routes
 * activity results to registered listeners and disposes Rx subscriptions in onDestroy. It shows
 * permission and token-invalid dialogs, and a logout path that ends on the login screen. Every
 * setContentView overload calls the abstract initUI after the layout is set, so subclasses can
 * look up views there. Static helpers style the status and navigation bars.
 */
package com.zennetra.picamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.base.ActivityResultListener;
import com.zennetra.picamera.base.NetworkStateListener;
import com.zennetra.picamera.bean.Permission;
import com.zennetra.picamera.dialog.SimpleMessageDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.monitor.NetworkMonitor2;
import com.zennetra.picamera.report.CrashReporter;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.upgrade.ApkVersionManager;
import com.zennetra.picamera.upgrade.CheckApkVersionTask;
import com.zennetra.picamera.utils.ActivityResultManager;
import com.zennetra.picamera.utils.StatusBarUtil;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.LoginHelper;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SystemBarInfo;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses must implement initUI. It runs inside setContentView, so any view lookups belong
 * there rather than before the layout is set.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityResultListener,
        NetworkStateListener {
    /**
     * Holds the runtime subclass's simple name, so log lines name the concrete activity rather
     * than BaseActivity.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Owns request code generation and the set of ActivityResultListener objects that the final
     * onActivityResult fans results out to.
     */
    private ActivityResultManager onResultManager = new ActivityResultManager();
    /**
     * Stays null until onCreate assigns it, and onStart and onStop dereference it, so those
     * lifecycle calls depend on onCreate having run first.
     */
    protected NetworkMonitor2 netConnectivityHelper = null;
    private boolean isStarted = false;
    private boolean isResumed = false;
    /**
     * Set while a token-invalid dialog is showing, so repeated invalid-token events do not stack
     * several dialogs.
     */
    private boolean isLogoutDialogShow = false;
    /**
     * Set from the logout button press until skyLogoutCallback reports an outcome; while true,
     * token-invalid events are ignored.
     */
    private boolean isOnLogouting = false;
    private SimpleMessageDialog permissionDialog;
    /**
     * Created lazily by putPermission and maps a permission name to how many times it was
     * recorded.
     */
    private Map<String, Integer> permissionMap;
    /**
     * Collects subscriptions passed to addDisposable; all of them are disposed together in
     * onDestroy.
     */
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public final int genRequestCode() {
        return onResultManager.generateRequestCode();
    }

    public final void registerOnActivityResultListener(ActivityResultListener listener) {
        onResultManager.register(listener);
    }

    public final void unregisterOnActivityResultListener(ActivityResultListener listener) {
        onResultManager.unregister(listener);
    }

    /**
     * Final, so subclasses cannot intercept results here. This activity registers itself in
     * onCreate, so subclasses receive results by overriding the four-argument overload below.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onResultManager.dispatchResult(this, requestCode, resultCode, data);
    }

    /**
     * Default no-op for the listener overload that onResultManager calls with this activity as
     * argument.
     */
    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Walks the permissions and grantResults arrays in parallel by index. A denied permission that
     * PermissionUtils treats as required shows a tip; every other entry dismisses the permission
     * description dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.verbose(TAG, "onRequestPermissionsResult: requestCode : " + requestCode + ", permissions : " + Arrays.toString(permissions) + ", grantResults : " + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED && PermissionUtils.isRequiredPermission(permissions[i])) {
                PermissionUtils.showPermissionTip(this, permissions[i]);
            } else {
                dismissPermissionDialog();
            }
        }
    }

    /**
     * Dismisses any permission dialog already shown before creating a new one, so at most one is
     * tracked in permissionDialog. A null permission is logged and ignored.
     */
    public void showPermissionDialog(Permission permission) {
        if (permission == null) {
            Logger.info(TAG, "showPermissionDialog, permissionType is null");
            return;
        }
        Logger.debug(TAG, "showPermissionDialog permissionType : " + permission.getName());
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        permissionDialog = new SimpleMessageDialog(permission.getTitle(), permission.getDescription());
        permissionDialog.show(getSupportFragmentManager(), "permissionDescription");
    }

    public void dismissPermissionDialog() {
        Logger.debug(TAG, "dismissPermissionDialog");
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * No-op default for NetworkStateListener; this activity is added as a listener only between
     * onStart and onStop.
     */
    @Override
    public void onNoConnectivity() {

    }

    @Override
    public void onNetworkStateChange(int target, boolean connect) {

    }

    /**
     * camera为前一个Activity传递的参数，需要在onCreate方法中获取
     * 如果为空，由于没有设备做不了任何操作
     * 返回首页
     */
    protected void cameraNullCheck() {
        // Acts only when the intent carries a non-empty "extra_iot_id" whose camera the session
        // holder cannot find. It then opens HomeActivity and finishes this one. A missing or empty
        // extra leaves the activity running.
        if (null != getIntent()) {
            String cameraId = getIntent().getStringExtra("extra_iot_id");
            if (!TextUtils.isEmpty(cameraId)) {
                if (App.getInstance().getSessionHolder().getCameraById(cameraId) == null) {
                    Logger.info(TAG, "cameraNullCheck, camera is null, start HomeActivity");
                    HomeActivity.startWithBannerClearTask(this, true, null);
                    finish();
                }
            }
        }
    }

    /**
     * SetContentView后调用。
     */
    protected abstract void initUI();

    protected void getData() {
    }

    /**
     * This overload skips the status bar and back button setup that the layout-id overloads do,
     * and only calls initUI.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initUI();
    }

    /**
     * Styling runs after super.setContentView because setColor reads the first child of the
     * content view, which exists only once the layout is inflated. initUI runs last, so the back
     * button is already wired when it runs.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setColor(this, Color.WHITE);
        setAndroidNativeLightStatusBar(this, true);
        setBackButtonId(R.id.view_title);
        initUI();
    }

    /**
     * Passing noInflate as true keeps the layout but skips the white status bar, light status bar
     * flags and back button wiring; initUI still runs.
     */
    public void setContentView(@LayoutRes int layoutResId, boolean noInflate) {
        super.setContentView(layoutResId);
        if (!noInflate) {
            setColor(this, Color.WHITE);
            setAndroidNativeLightStatusBar(this, true);
            setBackButtonId(R.id.view_title);
        }
        initUI();
    }

    /**
     * Only a CommonTitleView found under the id gets the finish-on-click listener; a missing view
     * or another view type is left alone.
     */
    protected void setBackButtonId(@IdRes int id) {
        View backBtn = findViewById(id);
        if (backBtn instanceof CommonTitleView) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and only on API 26 (O). For a translucent or floating window
        // it resets the orientation in the activity's ActivityInfo to unspecified, because that
        // release rejects a fixed orientation for such windows during creation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                boolean result = fixOrientation();
                Logger.debug(TAG, "onCreate fixOrientation when Oreo, result = " + result);
            }
        }

        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "BaseActivity#onCreate");
        // Assigned here because onStart calls start and addListener on it.
        netConnectivityHelper = App.getInstance().getDeviceManager();
        registerOnActivityResultListener(this);
        // May finish the activity right away when the requested camera is gone, so subclasses
        // should expect finish to have been called after super.onCreate.
        cameraNullCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "BaseActivity#onDestroy");
        unregisterOnActivityResultListener(this);
        // Disposing cancels every subscription added through addDisposable, so their callbacks no
        // longer reach a destroyed activity.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "BaseActivity#onStart");
        isStarted = true;
        // The monitor starts before this activity is added as its listener; onStop removes the
        // listener first and then stops the monitor, the reverse order.
        netConnectivityHelper.start();
        netConnectivityHelper.addListener(this);
        // Paired with detach in onStop, so the capacity store holds this activity only while it is
        // started.
        App.getInstance().getCapacityStore().attach(this);
        attachToCheckApkVersionTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "BaseActivity#onResume");
        isResumed = true;
        // Crash reporter resume and pause calls are both skipped when tracking is disabled, so
        // they stay paired.
        if (!DeviceUtils.isTrackingDisabled()) {
            CrashReporter.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "BaseActivity#onPause");
        isResumed = false;
        if (!DeviceUtils.isTrackingDisabled()) {
            CrashReporter.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "BaseActivity#onStop");
        isStarted = false;
        netConnectivityHelper.removeListener(this);
        netConnectivityHelper.stop();
        App.getInstance().getCapacityStore().detach(this);
        detachFromCheckApkVersionTask();
    }

    public boolean isStartedState() {
        return isStarted;
    }

    public boolean isResumedState() {
        return isResumed;
    }

    /**
     * The version check task may not exist; attach and detach are no-ops when
     * getCheckApkVersionTask returns null.
     */
    private void attachToCheckApkVersionTask() {
        CheckApkVersionTask task = ApkVersionManager.getInstance().getCheckApkVersionTask();
        if (task != null) {
            task.attach(this);
        }
    }

    private void detachFromCheckApkVersionTask() {
        CheckApkVersionTask task = ApkVersionManager.getInstance().getCheckApkVersionTask();
        if (task != null) {
            task.detach(this);
        }
    }

    /**
     * If the user info has an auth code, the dialog first shows a logging-in hint while
     * LoginBusiness.authCodeLogin runs. Success dismisses it with a toast; failure turns it into
     * the logout prompt. Without an auth code it is the logout prompt from the start. Either way
     * the dialog is shown and the guard flag set before this method returns.
     */
    public void onAliIoTTokenInvalid() {
        Logger.warn(TAG, "BaseActivity#onAliIoTTokenInvalid");

        if (isLogoutDialogShow) {
            Logger.debug(TAG, "BaseActivity#onAliIoTTokenInvalid isLogoutDialogShow: true");
            return;
        }

        if (isOnLogouting) {
            Logger.debug(TAG, "BaseActivity#onAliIoTTokenInvalid isOnLogouting: true");
            return;
        }

        final SingleButtonDialog dialog = new SingleButtonDialog()
                .setButtonText(getString(R.string.confirm), true);
        // Not cancelable, so only the button or a successful re-login can close it.
        dialog.setCancelable(false);

        String refreshToken = App.getInstance().getUserInfo().getAuthCode();
        Logger.info(TAG, "Re-login, auth code empty: " + TextUtils.isEmpty(refreshToken));
        if (!TextUtils.isEmpty(refreshToken)) {
            dialog.setHint(getString(R.string.logining));

            LoginBusiness.authCodeLogin(refreshToken, new ILoginCallback() {
                @Override
                public void onLoginSuccess() {
                    dialog.dismiss();
                    ToastUtil.show(R.string.login_success);
                    // Cleared only on success. After a failed re-login the flag stays set until
                    // the user presses the logout button.
                    isLogoutDialogShow = false;
                }

                @Override
                public void onLoginFailed(int errorCode, String errorMessage) {
                    Log.w(TAG, "authorize2Ali onLoginFailed code: " + errorCode + ", failed: " + errorMessage);
                    initDialogListener(dialog);
                }
            });
        } else {
            initDialogListener(dialog);
        }
        dialog.show(getSupportFragmentManager(), "aliInvalidToLogout");
        isLogoutDialogShow = true;
    }

    /**
     * Unlike onAliIoTTokenInvalid, no re-login is tried; the dialog goes straight to the logout
     * prompt.
     */
    public void onSkyRefreshTokenInvalid() {
        Logger.warn(TAG, "BaseActivity#onSkyRefreshTokenInvalid");

        if (isLogoutDialogShow) {
            Logger.debug(TAG, "BaseActivity#onSkyRefreshTokenInvalid isLogoutDialogShow: true");
            return;
        }

        if (isOnLogouting) {
            Logger.debug(TAG, "BaseActivity#onSkyRefreshTokenInvalid isOnLogouting: true");
            return;
        }

        final SingleButtonDialog dialog = new SingleButtonDialog().setHint(getString(R.string.invalid_account_state))
                .setButtonText(getString(R.string.confirm), true);
        dialog.setCancelable(false);
        dialog.setListener(new SingleButtonDialog.ClickListener() {
            @Override
            public void onPressed(SingleButtonDialog dialog) {
                // isOnLogouting is set before logout starts, so token-invalid events that arrive
                // during the logout return early. isLogoutDialogShow is cleared so a later event
                // can show a dialog again.
                isOnLogouting = true;
                LoginBusiness2.getInstance().logout(skyLogoutCallback);
                isLogoutDialogShow = false;
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "skyInvalidToLogout");
        isLogoutDialogShow = true;
    }

    /**
     * Turns the dialog into the logout prompt with the same button handler as
     * onSkyRefreshTokenInvalid, ending in skyLogoutCallback.
     */
    private void initDialogListener(final SingleButtonDialog dialog) {
        dialog.setHint(getString(R.string.invalid_ali_account_state));
        dialog.setListener(new SingleButtonDialog.ClickListener() {
            @Override
            public void onPressed(SingleButtonDialog dialog) {
                isOnLogouting = true;
                LoginBusiness2.getInstance().logout(skyLogoutCallback);
                isLogoutDialogShow = false;
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs a two-stage logout: after LoginBusiness2 logs out, LoginBusiness logs out too. Success
     * or failure of that second stage both open the login screen and clear isOnLogouting. If the
     * first stage fails, the user sees a toast and stays here.
     */
    private LoginBusiness2.LogoutCallback skyLogoutCallback = new LoginBusiness2.LogoutCallback() {
        @Override
        public void onSuccess() {
            LoginBusiness.logout(new ILogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    Logger.debug("BaseActivity", "skyLogoutCallback::onSuccess(), ali logout::onLogoutSuccess()");
                    safeStartLoginActivity();
                    isOnLogouting = false;
                }

                @Override
                public void onLogoutFailed(int errorCode, String errorMessage) {
                    Logger.warn("BaseActivity", "skyLogoutCallback::onSuccess(), ali logout::onLogoutFailed()" +
                            "  errorCode: " + errorCode + ", errorMsg: " + errorMessage);
                    safeStartLoginActivity();
                    isOnLogouting = false;
                }
            });
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            Logger.debug("BaseActivity", "skyLogoutCallback::onLogoutFailed() errorCoe: " + errorCode + ", errorMsg: " + errorMsg);
            ToastUtil.showText(getString(R.string.logout_failed));
            isOnLogouting = false;
        }
    };

    /**
     * Returns how many times putPermission recorded the name, or 0 when it was never recorded or
     * the map is not created yet.
     */
    public int getPermission(String permission) {
        if (permissionMap == null) {
            return 0;
        }
        if (permissionMap.containsKey(permission)) {
            return permissionMap.get(permission);
        }
        return 0;
    }

    /**
     * Increments the per-name counter, so the first call for a name stores 1 and the second stores
     * 2.
     */
    public void putPermission(String permission) {
        if (permissionMap == null) {
            permissionMap = new HashMap<>();
        }
        if (permissionMap.containsKey(permission)) {
            Integer value = permissionMap.get(permission);
            value++;
            permissionMap.put(permission, value);
        } else {
            permissionMap.put(permission, 1);
        }
    }

    /**
     * Logout callbacks may arrive off the main thread. Comparing loopers decides whether to start
     * the login screen directly or post it to the UI thread first.
     */
    protected void safeStartLoginActivity() {
        if (Looper.myLooper() == Looper.getMainLooper()) { //同一个进程的同一个线程,那么只能是主线程,mainThread
            startLoginActivity();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startLoginActivity();
                }
            });
        }
    }

    /**
     * Finishes after launching, so this activity does not stay on the back stack under the login
     * screen.
     */
    private void startLoginActivity() {
        LoginHelper.startLoginActivity(this);
        finish();
    }

    /**
     * Null disposables are ignored.
     */
    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity 需要设置的activity
     * @param color    状态栏颜色值
     */
    public static void setColor(Activity activity, int color) {
        // API 21 and up color the status bar directly. API 19 and 20 make it translucent and add a
        // colored view of the status bar's height to the decor view. Older releases return before
        // the root view is touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = activity.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(color);


        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            View statusBarView = createStatusView(activity, color);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

            decorView.addView(statusBarView);
        } else {
            return;
        }

        // Requires a content view already set; getChildAt(0) is the inflated layout root that gets
        // fitsSystemWindows.
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);

        rootView.setFitsSystemWindows(true);  //让布局顶部显示出来
        rootView.setClipToPadding(true);

    }

    /**
     * API 21 and up get a fully transparent status bar and a translucent navigation bar; any lower
     * level only gets the translucent status flag.
     */
    @TargetApi(19)
    private static void transparentStatusBar(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);

        } else {
            //KITKAT仅支持半透明，不支持直接设置颜色
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The device model named in the check is logged as having no status bar, so nothing is changed
     * there. Otherwise the root view stops fitting system windows and the status bar becomes
     * translucent. The decor view is then padded at the bottom whenever the navigation bar is
     * showing.
     */
    protected void setTransparentStatusBar() {

        if ("9M81_SWS".equalsIgnoreCase(Build.MODEL)) {
            Logger.debug(TAG, "setTransparentStatusBar: has no status bar, nothing to set");
            return;
        }

        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);

        // When dark status bar icons cannot be set, a half-transparent bar color is used instead.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.halfTransparent));
        }

        adjustNavigationBar(this, new InsetsListener() {
            @Override
            public void onBottomInsetChanged(boolean isShowing, int bottomMargin) {
                Logger.info(TAG, "isShowing:" + isShowing);
                if (isShowing) {
                    getWindow().getDecorView().setPadding(0, 0, 0, bottomMargin);
                } else {
                    getWindow().getDecorView().setPadding(0, 0, 0, 0);
                }
            }
        });
    }

    /**
     * Notified with whether the navigation bar is showing and the current bottom inset.
     */
    private interface InsetsListener {
        void onBottomInsetChanged(boolean isShowing, int bottomMargin);
    }

    /**
     * Measures the navigation bar height once, then watches window insets on the decor view; it
     * replaces any earlier insets listener there. Below API 20 it returns without installing one.
     * Example with a measured height of 126: inset 126 reports (true, 126), inset 0 reports
     * (false, 0), and inset 800 reports nothing.
     */
    public void adjustNavigationBar(final Activity activity, final InsetsListener insetsListener) {
        if (activity == null) {
            return;
        }
        final int height = new SystemBarInfo(activity).measure().getNavigationBarHeight();
        Logger.info(TAG, "NavigationBarHeight:" + height);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            return;
        }

        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int realHeight = 0;
                boolean isShowing = false;
                if (insets != null) {
                    realHeight = insets.getSystemWindowInsetBottom();
                    // Showing means the bottom inset matches the measured height exactly; any
                    // other value reports false.
                    isShowing = realHeight == height;
                } else {
                    Logger.info(TAG, "onApplyWindowInsets, windowInsets is null");
                }
                Logger.debug(TAG, "onApplyWindowInsets: height:" + height + " isShowing:" + isShowing + " bottom:" + realHeight);
                // Larger bottom insets than the navigation bar height are not reported, so padding
                // never grows beyond the navigation bar.
                if (insetsListener != null && realHeight <= height) {
                    insetsListener.onBottomInsetChanged(isShowing, realHeight);
                }
                // Insets are passed back unchanged rather than consumed.
                return insets;
            }
        });
    }

    /**
     * Passing dark as true sets the light status bar flag (dark icons) plus layout fullscreen, but
     * only on API 23 and up. False sets layout stable plus fullscreen on every version. Both the
     * decor and the view with id layout_portrait_presenter_root, when present, get the same flags,
     * which replace any flags they had.
     */
    private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        View liveRoot = decor.findViewById(R.id.layout_portrait_presenter_root);

        if (dark) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                if (liveRoot != null) {
                    liveRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (liveRoot != null) {
                liveRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * 生成一个和状态栏大小相同的矩形条
     *
     * @param activity 需要设置的activity
     * @param color    状态栏颜色值
     * @return 状态栏矩形条
     */
    private static View createStatusView(Activity activity, int color) {
        // 获得状态栏高度
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The height comes from the platform's status_bar_height dimension looked up by name, not
        // from a constant.
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

        // 绘制一个和状态栏一样高的矩形
        View statusView = new View(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        statusView.setLayoutParams(lp);
        statusView.setBackgroundColor(color);
        return statusView;
    }

    /**
     * Reads the internal Window styleable array through reflection, resolves it against this
     * activity's theme, and calls ActivityInfo.isTranslucentOrFloating on the result. Any
     * reflection failure is printed and yields false. The finally block recycles the TypedArray
     * even when the call throws.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;

        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);

            final TypedArray ta = obtainStyledAttributes(styleableRes);

            try {
                Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);

                m.setAccessible(true);

                isTranslucentOrFloating = (boolean) m.invoke(null, ta);

                m.setAccessible(false);
            } finally {
                ta.recycle();
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
        return isTranslucentOrFloating;
    }

    /**
     * Writes SCREEN_ORIENTATION_UNSPECIFIED into the Activity's private mActivityInfo field.
     * Returns true on success and false when any reflection step throws.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");

            field.setAccessible(true);

            ActivityInfo activityInfo = (ActivityInfo) field.get(this);

            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
