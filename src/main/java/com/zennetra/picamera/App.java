package com.zennetra.picamera;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;

import cn.admobiletop.adsuyi.util.SuyiPackageStrategy;
import cn.beevideo.WatchLog;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.evrenex.lib_link_visual.flutter.FlutterChannelHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gtbluesky.fusion.FusionRouteDelegate;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.agreement.AgreementReporter;
import com.zennetra.picamera.bean.BooleanSetting;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.report.CrashReporter;
import com.zennetra.picamera.data.ContentCache;
import com.zennetra.picamera.data.ContentCacheManager;
import com.zennetra.picamera.config.RefreshToken;
import com.zennetra.picamera.config.UserEntity;
import com.zennetra.picamera.data.helper.CameraDbHelper;
import com.zennetra.picamera.greendao.database.DaoMaster;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.login.bean.RegionInfo;
import com.zennetra.picamera.monitor.NetworkMonitor2;
import com.zennetra.picamera.sentinel.SentinelRunner;
import com.zennetra.picamera.server.LocalHttpServer;
import com.zennetra.picamera.service.ServiceBootstrap;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.utils.CameraInfoManager;
import com.zennetra.picamera.utils.CapacityStore;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.utils.PushUtils;
import com.zennetra.picamera.utils.StartupInitializer;
import com.zennetra.picamera.wxqrcode.WxQrCodeInitializer;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Process-wide Application. It also implements FusionRouteDelegate, and getFusionRouter hands out this same
 * instance.
 */
public class App extends AApplication implements FusionRouteDelegate {
    public static final boolean DEBUG = true;

    private static final String TAG = App.class.getSimpleName();

    private static App instance;
    private DaoSession daoSession;
    private DatePool taskQueue = new DatePool(10);
    private ExecutorService fixedExecutor;
    private ExecutorService cachedExecutor;

    private NetworkMonitor2 deviceManager = null;
    private CapacityStore capacityStore = new CapacityStore();
    private CameraInfoManager sessionHolder = new CameraInfoManager();
    private RegionInfo regionInfo;
    private UserInfo2 userInfo;
    private StartupInitializer startupInitializer = null;
    private BooleanSetting startupConfig = new BooleanSetting();

    /**
     * Stays -1 in any process other than the main one, because initWatchLog is only reached after
     * the main-process check in initComponents.
     */
    private int watchLogHandle = -1;

    private boolean notificationEnabled = false;

    private void loadRegionInfo() {
        // Runs on fixedExecutor, so getRegionInfo can return null until this task finishes.
        fixedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RegionInfo regionInfo = null;
                List<ContentCache> rstList = ContentCacheManager.getInstance().query("common_id_tag",
                        "regionInfo");
                // 之前存了数据的
                if (rstList != null && !rstList.isEmpty()) {
                    // Only the first cached row is read. If its JSON fails to parse, the
                    // default region is used instead.
                    ContentCache contentCache = rstList.get(0);
                    String json = contentCache.getContent();
                    Gson g = new Gson();
                    try {
                        regionInfo = g.fromJson(json, RegionInfo.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        regionInfo = PushUtils.getDefaultRegionInfo();
                    }
                } else {
                    regionInfo = PushUtils.getDefaultRegionInfo();
                }
                // 全局变量
                setRegionInfo(regionInfo);
            }
        });
    }

    /**
     * Installs one global handler for errors RxJava cannot deliver to a subscriber. It must be set
     * before the executors and services start so their early errors pass through it.
     */
    private void setRxErrorHandler() {
        // RxJava2的默认错误处理方法
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On privileged devices every swallowed error is only logged, never sent to
                // CrashReporter.
                if (null == throwable) {
                    Logger.d(TAG, "RxJavaPlugins.setErrorHandler accept, throwable: null");
                    if (DeviceUtils.isPrivileged()) {
                        return;
                    }
                    CrashReporter.reportMessage(App.getInstance(), "RxJavaPlugins.setErrorHandler accept, throwable: null");
                    return;
                }
                // Matches on getCause(), not on the throwable itself. A top-level
                // SocketTimeoutException or similar falls through and is rethrown.
                if (throwable.getCause() instanceof UndeliverableException) {
                    Logger.d(TAG, "RxJavaPlugins.setErrorHandler accept, UndeliverableException. message: " + throwable.getMessage());
                    String error = "consumed Exception of UndeliverableException. origin message [" + throwable.getMessage() + "]";
                    if (DeviceUtils.isPrivileged()) {
                        return;
                    }
                    CrashReporter.reportException(App.getInstance(), new Throwable(error, throwable));
                    //消费UndeliverableException
                    return;
                } else if (throwable.getCause() instanceof SocketTimeoutException) {
                    Logger.d(TAG, "RxJavaPlugins.setErrorHandler accept, java.net.SocketTimeoutException. message: " + throwable.getMessage());
                    String error = "consumed Exception of java.net.SocketTimeoutException. origin message [" + throwable.getMessage() + "]";
                    if (DeviceUtils.isPrivileged()) {
                        return;
                    }
                    CrashReporter.reportException(App.getInstance(), new Throwable(error, throwable));
                    //消费SocketTimeoutException
                    return;
                } else if (throwable.getCause() instanceof InterruptedIOException) {
                    Logger.d(TAG, "RxJavaPlugins.setErrorHandler accept, InterruptedIOException. message: " + throwable.getMessage());
                    String error = "consumed Exception of InterruptedIOException. origin message [" + throwable.getMessage() + "]";
                    if (DeviceUtils.isPrivileged()) {
                        return;
                    }
                    CrashReporter.reportException(App.getInstance(), new Throwable(error, throwable));
                    return;
                } else if (throwable.getCause() instanceof InterruptedException) {
                    Logger.d(TAG, "RxJavaPlugins.setErrorHandler accept, InterruptedException. message: " + throwable.getMessage());
                    String error = "consumed Exception of InterruptedException. origin message [" + throwable.getMessage() + "]";
                    if (DeviceUtils.isPrivileged()) {
                        return;
                    }
                    CrashReporter.reportException(App.getInstance(), new Throwable(error, throwable));
                    return;
                } else if (throwable.getCause() instanceof UnknownHostException) {
                    Logger.d(TAG, "RxJavaPlugins.setErrorHandler accept, UnknownHostException. message: " + throwable.getMessage());
                    String unknownHostException = "consumed Exception of UnknownHostException. origin message [" + throwable.getMessage() + "]";
                    if (DeviceUtils.isPrivileged()) {
                        return;
                    }
                    CrashReporter.reportException(App.getInstance(), new Throwable(unknownHostException, throwable));
                    return;
                } else if (throwable.getCause() instanceof ErrnoException) {
                    Logger.d(TAG, "RxJavaPlugins.setErrorHandler accept, ErrnoException. message: " + throwable.getMessage());
                    ErrnoException errnoException = (ErrnoException) throwable.getCause();
                    // errnoName turns the numeric errno into its symbolic name, so the check
                    // compares strings. Any ErrnoException other than ENETUNREACH is rethrown.
                    String errnoStr = OsConstants.errnoName(errnoException.errno);
                    if (TextUtils.equals(errnoStr, "ENETUNREACH")) {
                        // 网络不可达时忽略
                        return;
                    }
                }
                // 未被消费的异常重新抛出
                String unconsumedException = "UNCONSUMED Exception of UndeliverableException. origin message [" + throwable.getMessage() + "]";
                // Throwing from the global handler makes RxJava pass the error to the thread's
                // uncaught-exception handler, which normally ends the process.
                throw new Exception(unconsumedException, throwable);
            }
        });
    }

    private void initWatchLog() {
        // The L suffix matters: 2400 * 1024 * 1024 = 2,516,582,400, which would overflow int. 12 *
        // 1024 * 1024 = 12,582,912.
        watchLogHandle = WatchLog.native_watch(WatchLog.getLogPath(this), "picamera", 12 * 1024 * 1024L, 2400 * 1024 * 1024L);
    }

    /**
     * Everything below runs only in the main process, so instance stays null elsewhere. Order
     * matters: initExecutors must come before initStartupConfig, loadRegionInfo and initWxQrCode,
     * which post to fixedExecutor. initDatabase must come before anything that reads daoSession.
     */
    private void initComponents() {
        // 仅在主进程中初始化
        if (!this.getPackageName().equals(ThreadTools.getProcessName(this, android.os.Process.myPid()))) {
            return;
        }

        instance = this;
        // Sets FeatureSwitch, which changes what getPackageName returns for every later call.
        initAdSdkCapacity();
        initDeviceManager();
        initWatchLog();
        logDeviceInfo();
        setRxErrorHandler();
        initExecutors();
        initReserved();
        initDatabase();
        initStartupConfig();
        ServiceBootstrap.init();
        startStartupInitializer();
        startLocalHttpServer();
        loadRegionInfo();
        initWxQrCode();
    }

    public static boolean isAppInForeground() {
        // True while resumes outnumber pauses, for example 3 resumed and 2 paused. Counting starts
        // only once onCreate registers the callbacks.
        return ActivityLifecycleLogger.resumedCount > ActivityLifecycleLogger.pausedCount;
    }

    /**
     * Leaves userInfo null when there is no refresh token, no user id, or no matching row.
     */
    private void loadUserInfoFromDatabase() {
        // 从数据库中恢复用户数据
        RefreshToken refreshToken = LoginBusiness2.getInstance().getRefreshToken();
        if (refreshToken != null && !TextUtils.isEmpty(refreshToken.getUserId())) {
            UserEntity tbUser = getInstance().getDaoSession().getTbUserDao()
                    .load(refreshToken.getUserId());
            if (tbUser != null) {
                userInfo = new UserInfo2(tbUser);
            } else {
                Logger.d(TAG, "loadUserInfoFromDatabase, tb user is null");
            }
        } else {
            // Also reached when refreshToken itself is null, so this logs "null".
            Logger.warn(TAG, "refreshToken.getUserId() is null:" + refreshToken);
        }
    }

    private void logDeviceInfo() {
        String model = android.os.Build.MODEL;
        String product = android.os.Build.PRODUCT;
        String fingerprint = android.os.Build.FINGERPRINT;
        String hardware = android.os.Build.HARDWARE;
        String manufacturer = android.os.Build.MANUFACTURER;
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        String release = android.os.Build.VERSION.RELEASE;
        Log.i(TAG, "PiCamera package: com.xpt.picamera, versionCode: 10001"
                + ", versionName: 1.00.01"
                + ", buildType: release"
                + ", flavor: aliPublicChannel"
                + ", buildTime: 2023-09-26 20:10:45 \u4e0b\u5348"
                + ", os model: " + model
                + ", os product: " + product
                + ", os fingerprint: " + fingerprint
                + ", os hardware: " + hardware
                + ", os manufacturer: " + manufacturer
                + ", os sdk level: " + sdkInt
                + ", os release: " + release);
        StringBuilder str = new StringBuilder();
        str.append("branch: ").append("refs/heads/plan2.21");
        str.append(", commit sha1: ").append("f7557dbfb0419de95a9b63d345674137c6453773");
        str.append(", commit message: ").append("\u3010\u4fee\u6539\u529f\u80fd-\u6d88\u8d39\u6444\u50cf\u5934IPC-app\u7ec8\u7aef\u3011\u65b0\u589e\u7684\u62a5\u8b66\u7c7b\u578b\u652f\u6301\u65e0\u4eba\u503c\u5b88\u8bbe\u7f6e\u3010\u5f71\u54cd\u8303\u56f4\u3011\u65e0\u4eba\u503c\u5b88;");
        str.append(", commit time: ").append("2023-09-26 19:43:50");
        Log.i(TAG, str.toString());
    }

    private void initPlugins() {
        // Called from onCreate in every process, not only the main one.
        SentinelRunner.runChecks();
        FlutterChannelHelper.init(this, this);
    }

    private void initWxQrCode() {
        fixedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                WxQrCodeInitializer.init(getApplicationContext());
            }
        });
    }

    public static App getInstance() {
        return instance;
    }

    public static int getPlatformType() {
        return 2;
    }

    private void startStartupInitializer() {
        startupInitializer = new StartupInitializer(this);
        startupInitializer.start();
    }

    private void initExecutors() {
        // With 2 CPUs this gives max(4, 4) = 4 threads; with 8 CPUs it gives 16.
        int maximumPoolSize = Math.max(4, Runtime.getRuntime().availableProcessors() * 2);
        Logger.d(TAG, "maximumPoolSize:" + maximumPoolSize);
        // Fixed-size pool with an unbounded queue: extra tasks wait and are never rejected.
        fixedExecutor = new NamedThreadPoolExecutor(maximumPoolSize, maximumPoolSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), "executor");
        // No core threads and no queue: each task reuses an idle thread or starts a new one. Idle
        // threads exit after 60 s.
        cachedExecutor = new NamedThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), "executor1");
    }

    private void initDatabase() {
        // 非主进程不加载数据库
        if (!super.getPackageName().equals(ThreadTools.getProcessName(this, android.os.Process.myPid()))) {
            return;
        }
        SQLiteDatabase db = new CameraDbHelper(this, "camera.db").getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
        Logger.verbose(TAG, "GreenDao: log = false");
        // 关闭 GreenDao 的 Sql 语句及绑定数据的日志
        QueryBuilder.LOG_SQL = false;
        QueryBuilder.LOG_VALUES = false;
    }

    private void startLocalHttpServer() {
        // Started on its own thread so that starting the server does not block onCreate.
        Thread thread = new Thread() {
            @Override
            public void run() {
                LocalHttpServer server = LocalHttpServer.getInstance();
                server.start();
            }
        };
        thread.setName("initLocalHttpServer");
        thread.start();
    }

    private void initReserved() {

    }

    private void initAdSdkCapacity() {
        boolean enabled = false;
        try {
            // The class being present is the only test. ClassNotFoundException is the expected
            // path when that SDK is not bundled.
            Class.forName("cn.admobiletop.adsuyi.ADSuyiSdk");
            enabled = true;
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "not found third part AD");
            e.printStackTrace();
        }
        Logger.d(TAG, "initModuleCapacity, support AD:" + enabled);
        FeatureSwitch.setEnabled(enabled);
    }

    private void initDeviceManager() {
        deviceManager = new NetworkMonitor2(this);
    }

    private void initStartupConfig() {
        // Loaded in the background, so callers of getStartupConfig may see default values until
        // this task runs.
        fixedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                startupConfig.loadEnabled(App.getInstance());
            }
        });
    }

    public boolean getNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }

    public void setRegionInfo(RegionInfo regionInfo) {
        this.regionInfo = regionInfo;
    }

    public void setUserInfo(UserInfo2 info) {
        userInfo = info;
    }

    @Override
    public void pushFlutterRoute(@androidx.annotation.NonNull String routeName, @androidx.annotation.Nullable Map<String, ?> params) {
        Log.d(TAG, "pushFlutterRoute: name " + routeName);
        FlutterChannelHelper.openActivity(this, routeName, params);

    }

    @Override
    public void pushNativeRoute(@androidx.annotation.NonNull String routeName, @androidx.annotation.Nullable Map<String, ?> params) {
        Log.d(TAG, "\u3010FUSION\u3011pushNativeRoute: name " + routeName);
        FlutterChannelHelper.handleShare(this, routeName, params);
    }

    public @androidx.annotation.NonNull
    CameraInfoManager getSessionHolder() {
        return sessionHolder;
    }

    @Override
    public String getPackageName() {
        if (FeatureSwitch.isEnabled()) {
            return SuyiPackageStrategy.getSuyiPackageName(this);
        }
        // 默认 官方 的 包名
        return super.getPackageName();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public DatePool getTaskQueue() {
        return taskQueue;
    }

    public ExecutorService getFixedExecutor() {
        return fixedExecutor;
    }

    public ExecutorService getCachedExecutor() {
        return cachedExecutor;
    }

    public FusionRouteDelegate getFusionRouter() {
        return this;
    }

    public CapacityStore getCapacityStore() {
        return capacityStore;
    }

    public @androidx.annotation.NonNull
    NetworkMonitor2 getDeviceManager() {
        return deviceManager;
    }

    public BooleanSetting getStartupConfig() {
        return startupConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化 Logger
        Logger.setEnabled(true);
        if (PreferenceHelper.isXlogEnable(this)) {
            Logger.initXlog(this, true);
        }
        initComponents();
        // The report goes out when the device is privileged or the user has accepted the
        // agreement.
        if (DeviceUtils.isPrivileged() || PreferenceHelper.isAgreeProtocol(this)) {
            AgreementReporter.report(this);
        }
        initPlugins();
        // Registered last, in every process; the foreground counters only start from here.
        registerActivityLifecycleCallbacks(new ActivityLifecycleLogger());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        FlutterChannelHelper.dispose();
    }

    public RegionInfo getRegionInfo() {
        return regionInfo;
    }

    /**
     * Lazy load under this instance's lock. It tries the database again on every call while
     * userInfo is still null, and returns null if nothing is stored.
     */
    public synchronized UserInfo2 getUserInfo() {
        if (userInfo == null) {
            // 内存中没有时从数据库加载
            loadUserInfoFromDatabase();
        }
        return userInfo;
    }

    /**
     * The counters are static, never reset, and only increase. The callbacks run on the main
     * thread.
     */
    public static class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {
        private static final String TAG = "LifecycleCallbacks";
        private static int resumedCount = 0;
        private static int pausedCount = 0;
        private static int startedCount = 0;
        private static int stoppedCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ++startedCount;
            Log.w(TAG, "onActivityStarted,  started:" + startedCount + ", stopped:" + stoppedCount + ", activity:" + activity.getComponentName());

        }

        @Override
        public void onActivityResumed(Activity activity) {
            ++resumedCount;
            Log.w(TAG, "onActivityResumed, resumed: " + resumedCount + ", paused:" + pausedCount + ", activity:" + activity.getComponentName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ++pausedCount;
            Log.w(TAG, "onActivityPaused, resumed: " + resumedCount + ", paused:" + pausedCount + ", activity:" + activity.getComponentName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            ++stoppedCount;
            Log.w(TAG, "onActivityStopped,  started:" + startedCount + ", stopped:" + stoppedCount + ", activity:" + activity.getComponentName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
