/*
 * Lets the user pick a camera's Wi-Fi hotspot and then finds the camera on that network. A handler
 * loop rescans every scanIntervalMs for hotspots matching "SKY-IPC" and lists them. Tapping one
 * joins it through WifiApHelper, asking for a password when it is encrypted. A successful join
 * stops the loop and runs DeviceDiscoverer under a multicast lock, retrying while no device
 * appears. Each new OnvifDevice has its information fetched by DeviceInfoTask on a new thread,
 * which either opens CameraOnvifActivity with a TimestampedCache key or asks for an account.
 */
package com.zennetra.picamera.onvif;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.ErrorDialogFragment;
import com.zennetra.picamera.onvif.adapter.ApAdapter;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.DeviceInformation;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.fragment.AccountFragment;
import com.zennetra.picamera.onvif.fragment.WifiPasswordFragment;
import com.zennetra.picamera.onvif.net.DeviceDiscoverer;
import com.zennetra.picamera.onvif.net.DiscoveryListener;
import com.zennetra.picamera.onvif.task.DeviceInfoTask;
import com.zennetra.picamera.onvif.utils.ConnectError;
import com.zennetra.picamera.onvif.utils.WifiApHelper;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 扫描设备热点列表, 点击连接热点
 * 热点连接成功后在局域网中发现设备, 获取设备信息后跳转到 CameraOnvifActivity
 */

public class ApDeviceActivity extends BaseActivity implements MessageHandler.HandlerCallback,
        ApAdapter.ApItemClickListener, WifiApHelper.WifiConnectListener, View.OnClickListener, DiscoveryListener, DeviceInfoTask.DeviceInfoCallback {
    private static final String TAG = ApDeviceActivity.class.getSimpleName();
    /**
     * Number of extra discovery runs after the first: the count is set to 5 and
     * onDiscoveryFinished restarts at 5, 4, 3, 2 and 1, so up to 6 runs happen before "device not
     * found" is shown.
     */
    private static final int RETRY_COUNT = 5;
    /**
     * requestPermissions is passed this constant, while onRequestPermissionsResult compares
     * against permissionRequestCode, which starts with the same value; the two must stay equal for
     * the result to be handled.
     */
    private static final int REQUEST_PERMISSION_CODE = 1001;
    private static final int REQUEST_LOCATION_SETTINGS = 1002;
    private static final int DISCOVERY_TIMEOUT_MS = 5000;
    /**
     * The what value for the scan loop; handleMessage acts only on this value, and removing it
     * from the handler is what stops the loop.
     */
    private static final int SCAN_MESSAGE = 10000;

    private DeviceDiscoverer discoverer;
    private RecyclerView apListView;
    private WifiApHelper wifiApHelper;
    private BroadcastReceiver wifiStateReceiver;
    private LoadingView loadingView;
    /**
     * Non-null only while a discovery run holds the lock; startDiscovery acquires it, and
     * onDiscoveryFinished or onDiscoveryError release it.
     */
    private WifiManager.MulticastLock multicastLock = null;
    /**
     * Created once and reused; each showErrorDialog call replaces its message before showing it.
     */
    private ErrorDialogFragment errorDialog;
    /**
     * Built lazily by showGpsDialog the first time and reused afterwards.
     */
    private CenterDialog gpsDialog;

    private int permissionRequestCode = REQUEST_PERMISSION_CODE;

    private long scanIntervalMs = 3000;
    private MessageHandler handler = new MessageHandler(this);
    /**
     * Set by the first OnvifDevice found; cleared by onApItemClick and startScan but not by
     * startDiscovery. onDiscoveryFinished retries only while it is false.
     */
    private boolean deviceFound = false;
    /**
     * Once the user has answered one request, checkPermissions shows a toast instead of asking
     * again.
     */
    private boolean permissionRequested = false;
    /**
     * Set by the dialog's ignore button; from then on startScan skips the location provider check
     * for the life of this activity.
     */
    private boolean gpsDialogIgnored = false;

    /**
     * Shared by all devices and reset to 2 by each device found. With the pre-decrement in
     * onDeviceError, the first failure gives 1 and retries, and the second gives 0 and shows the
     * error, so each device gets two attempts.
     */
    private int deviceInfoRetryCount = 0;
    private int discoveryRetryCount = 0;
    /**
     * add() returns false for a device equal to one already seen, which skips a second info fetch;
     * startDiscovery empties it so each run fetches again.
     */
    private Set<BaseDevice> discoveredDevices = new CopyOnWriteArraySet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_ap_list);
        // Must be created before checkWifiEnabled, which uses it; when Wi-Fi is off, scanning
        // starts later from the receiver once the state becomes enabled.
        wifiApHelper = new WifiApHelper(this);
        checkWifiEnabled();
        registerWifiReceiver();
    }

    @Override
    protected void initUI() {
        findViewById(R.id.view_confirm).setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);
        apListView = findViewById(R.id.view_soft_ap_list);
        apListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending scan tick so the loop can't touch views or the helper after destruction.
        handler.removeMessages(SCAN_MESSAGE);
        wifiApHelper.release();
        unregisterWifiReceiver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Marks the request as answered and re-runs the checks: granted permissions lead to
        // startScan, and refused ones now lead to a toast instead of a second request.
        if (permissionRequestCode == requestCode) {
            permissionRequested = true;
            checkPermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the checks only while no matching hotspot is cached, for example after the user
        // returns from location settings with nothing found yet.
        if (wifiApHelper.getScanResults("SKY-IPC").isEmpty()) {
            checkPermissions();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopDiscovery();
    }

    @Override
    public void onConnectSuccess(String ssid) {
        Logger.info(TAG, "connectSuccess ssid:" + ssid);
        // WifiApHelper may report after the activity is gone; the guard keeps the callback away
        // from destroyed views.
        if (isDestroyed()) {
            return;
        }
        // Stops the hotspot scan loop so it no longer rebuilds the list or shows the loading view
        // while discovery runs; the retry budget is reset for the new network.
        handler.removeMessages(SCAN_MESSAGE);
        loadingView.setVisibility(View.GONE);
        discoveryRetryCount = RETRY_COUNT;
        startDiscovery();
    }

    @Override
    public void onConnectFailed(String ssid, ConnectError connectError) {
        Logger.error(TAG, "connectFailed " + ssid + " info:" + connectError);
        if (isDestroyed()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        showErrorDialog(connectError.getMessage());
    }

    @Override
    public void onConnectTimeout(String ssid) {
        Logger.debug(TAG, "connect " + ssid + " timeout");
        if (isDestroyed()) {
            return;
        }
        // A timeout is still treated as success when the phone did join the hotspot, starting
        // discovery the same way onConnectSuccess does.
        if (wifiApHelper.isConnectedTo(ssid)) {
            handler.removeMessages(SCAN_MESSAGE);
            loadingView.setVisibility(View.GONE);
            discoveryRetryCount = RETRY_COUNT;
            startDiscovery();
        } else {
            loadingView.setVisibility(View.GONE);
            showErrorDialog(getString(R.string.connect_device_timeout));
        }
    }

    @Override
    public void onDeviceReady(OnvifDevice device) {
        Logger.debug(TAG, "getInformationComplete:" + device.getAddress() + ", " + device.getInformation().getSerialNumber());
        if (isDestroyed()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        // A device needing no authentication goes straight on; the key from TimestampedCache is
        // what CameraOnvifActivity receives instead of the device object.
        if (!device.isNeedAuth()) {
            String uid = TimestampedCache.getInstance().put(device);
            CameraOnvifActivity.start(this, uid, 1);
            return;
        }

        String pwd = device.getDevicePassword();
        String account = device.getAccount();
        String password = device.getPassword();
        // Credentials are asked for when the account or password is empty, or when a non-empty
        // device password differs from the stored password. For example, account "admin" with
        // password "a" and device password "b" shows the dialog, while an empty device password
        // lets the stored account through.
        boolean noAccount = TextUtils.isEmpty(account) || TextUtils.isEmpty(password);
        boolean needAuth = noAccount || (!TextUtils.isEmpty(pwd) && !TextUtils.equals(pwd, password));
        if (!needAuth) {
            String uid = TimestampedCache.getInstance().put(device);
            CameraOnvifActivity.start(this, uid, 1);
            return;
        }
        showAccountDialog(device);
    }

    @Override
    public void onDeviceError(OnvifDevice device, boolean isAuthFail) {
        Logger.debug(TAG, "onFailed:" + device.getAddress() + ", " + (device.getInformation() != null ? device.getInformation().getSerialNumber() : ""));
        if (isDestroyed()) {
            return;
        }
        // An authentication failure doesn't use the retry budget; it goes straight to the account
        // dialog.
        if (isAuthFail) {
            Logger.debug(TAG, "onAuthFailed:" + device.getAddress() + ", " + (device.getInformation() != null ? device.getInformation().getSerialNumber() : ""));
            showAccountDialog(device);
            return;
        }

        Logger.debug(TAG, "onFailed, retryGetDeviceInfoCount:" + deviceInfoRetryCount);
        // Retries on a new thread with the same callback, so the next failure comes back here.
        if (--deviceInfoRetryCount > 0) {
            DeviceInfoTask task = new DeviceInfoTask(device, this);
            new Thread(task).start();
        } else {
            loadingView.setVisibility(View.GONE);
            showErrorDialog(getString(R.string.error_request_device_info));
        }
    }

    @Override
    public void onDeviceFound(BaseDevice device) {
        Logger.debug(TAG, "onDevicesFound:" + device);
        if (isDestroyed()) {
            return;
        }
        // Devices of any other BaseDevice type are ignored and don't count as found.
        if (device instanceof OnvifDevice) {
            deviceFound = true;
            if (!discoveredDevices.add(device)) {
                Logger.info(TAG, "device is added:" + device);
                return;
            }
            // 设备发现后延迟获取设备详细信息
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setHint((getString(R.string.connecting)));
                    loadingView.setVisibility(View.VISIBLE);
                    // 第一次获取设备信息失败会减一, 然后重试
                    deviceInfoRetryCount = 2;
                    DeviceInfoTask infoTask = new DeviceInfoTask((OnvifDevice) device, ApDeviceActivity.this);
                    new Thread(infoTask).start();
                }
            }, 2000);
        }
    }

    @Override
    public void onDiscoveryFinished() {
        Logger.debug(TAG, "onDiscoveryFinished");
        if (isDestroyed()) {
            return;
        }
        // Released at the end of every run; a retry through startDiscovery acquires a new lock.
        releaseMulticastLock();

        // When a device was found, nothing more happens here, because the delayed info fetch
        // started in onDeviceFound takes over.
        if (!deviceFound) {
            // 重试发现设备
            Logger.debug(TAG, "onDiscoveryFinished, retryCount:" + discoveryRetryCount);
            if (discoveryRetryCount > 0) {
                discoveryRetryCount -= 1;
                startDiscovery();
            } else {
                loadingView.setVisibility(View.GONE);
                showErrorDialog(getString(R.string.device_not_found));
            }
        }
    }

    @Override
    public void onDiscoveryError(String msg) {
        Logger.debug(TAG, "onDiscoveryError:" + msg);
        if (isDestroyed()) {
            return;
        }
        releaseMulticastLock();
        loadingView.setVisibility(View.GONE);
        showErrorDialog(msg);
    }

    @Override
    public void onApItemClick(View view, ScanResult scanResult) {
        // Every tap starts from "no device found" and stops the scan loop, whichever connection
        // path follows.
        deviceFound = false;
        handler.removeMessages(SCAN_MESSAGE);
        if (WifiApHelper.isEncrypted(scanResult)) {
            if (!wifiApHelper.isConnectedTo(scanResult.SSID)) {
                // 弹窗输入密码连接
                WifiPasswordFragment fragment = new WifiPasswordFragment();
                fragment.setSsid(scanResult.SSID);
                fragment.setListener(new WifiPasswordFragment.PasswordInputListener() {
                    @Override
                    public void onConfirm(WifiPasswordFragment dialogFragment, String password) {
                        // The connection starts only when the password is confirmed; the result
                        // comes back through onConnectSuccess, onConnectFailed or
                        // onConnectTimeout.
                        wifiApHelper.connect(scanResult.SSID, password, ApDeviceActivity.this);
                        loadingView.setHint((getString(R.string.connect_ap)));
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancel(WifiPasswordFragment dialogFragment) {}
                });
                DialogUtils.show(getSupportFragmentManager(), fragment, "input_pwd");
                return;
            }

        } else {
            // An open hotspot the phone isn't on is joined directly, without a dialog.
            if (!wifiApHelper.isConnectedTo(scanResult.SSID)) {
                loadingView.setHint((getString(R.string.connect_ap)));
                loadingView.setVisibility(View.VISIBLE);
                wifiApHelper.connectWithoutPassword(scanResult.SSID, ApDeviceActivity.this);
                return;
            }
        }
        // Reached only when the phone is already on the tapped hotspot, encrypted or not, so
        // discovery starts at once.
        discoveryRetryCount = RETRY_COUNT;
        startDiscovery();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SCAN_MESSAGE) {
            // Posted again before scanning, so the scan repeats every scanIntervalms (3000 ms). It
            // stops only when startScan, onApItemClick, onConnectSuccess, onConnectTimeout or
            // onDestroy removes SCAN_MESSAGE.
            handler.sendEmptyMessageDelayed(SCAN_MESSAGE, scanIntervalMs);
            boolean isSuccess = wifiApHelper.startScan();
            Logger.debug(TAG, "startScan result:" + isSuccess);

            List<ScanResult> resultList = wifiApHelper.getScanResults("SKY-IPC");
            Logger.debug(TAG, "resultList size:" + resultList.size());
            // A new adapter is built on every tick, so the list reflects the latest scan results.
            showApList(resultList);
            loadingView.setHint(getString(R.string.searching_ap));

            // The loading view stays up until a scan first returns at least one matching hotspot.
            if (resultList != null && !resultList.isEmpty()) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            checkPermissions();
        }
    }

    private void checkPermissions() {
        Logger.debug(TAG, "registerPermission: ");
        // Below Android M there are no runtime permissions, so scanning starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            //android 7.0 以上，除了ACCESS_FINE_LOCATION还需要ACCESS_COARES_LOCATION
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Both location permissions are requested together when either one is missing.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            } else {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }

            // While any permission is missing, the scan loop doesn't start; only a granted result
            // through onRequestPermissionsResult or a later check gets past this point.
            if (!permissionList.isEmpty()) {
                if (!permissionRequested) {
                    String[] permissions = permissionList.toArray(new String[0]);
                    requestPermissions(permissions, REQUEST_PERMISSION_CODE);
                } else {
                    ToastUtil.show(getString(R.string.turn_on_gps_hint));
                }
                return;
            }
        }
        startScan();
    }

    private void checkWifiEnabled() {
        // When Wi-Fi is off, scanning isn't started here; a successful enable leads to
        // WIFI_STATE_ENABLED, which the receiver turns into checkPermissions. A failed enable only
        // shows a toast.
        if (!wifiApHelper.isWifiEnabled()) {
            boolean success = wifiApHelper.setWifiEnabled(true);
            Logger.debug(TAG, "enable wifi return:" + success);
            if (!success) {
                ToastUtil.show(getString(R.string.open_wifi_failed));
            }
        } else {
            checkPermissions();
        }
    }

    private void showAccountDialog(final OnvifDevice device) {
        AccountFragment fragment = new AccountFragment();
        fragment.setListener(new AccountFragment.AccountInputListener() {
            @Override
            public void onConfirm(AccountFragment dialogFragment, String account, String password) {
                device.setAccount(account);
                device.setPassword(password);
                device.setNeedAuth(true);
                fetchDeviceInfo(device);
            }

            @Override
            public void onCancel(AccountFragment dialogFragment) {
                // Cancel
            }
        });
        DialogUtils.show(getSupportFragmentManager(), fragment, "AccountFragment");
    }

    private void fetchDeviceInfo(OnvifDevice device) {
        loadingView.setVisibility(View.VISIBLE);
        // Uses its own callback rather than the activity's: there is no retry count, and
        // CameraOnvifActivity opens only when the device reports its info as ready.
        DeviceInfoTask infoTask = new DeviceInfoTask(device, new DeviceInfoTask.DeviceInfoCallback() {
            @Override
            public void onDeviceReady(OnvifDevice device) {
                loadingView.setVisibility(View.GONE);
                if (device.isInfoReady()) {
                    String uid = TimestampedCache.getInstance().put(device);
                    CameraOnvifActivity.start(ApDeviceActivity.this, uid, 1);
                } else {
                    Logger.debug(TAG, "device info is not ready:" + device);
                }
            }

            @Override
            public void onDeviceError(OnvifDevice device, boolean isAuthFail) {
                loadingView.setVisibility(View.GONE);
                ToastUtil.show(getString(R.string.error_request_device_info));
            }
        });
        new Thread(infoTask).start();
    }


    private void showErrorDialog(String msg) {
        // Errors arriving while the activity isn't started are dropped, not queued.
        if (!isStartedState() || isDestroyed()) {
            return;
        }
        if (errorDialog == null) {
            errorDialog = new ErrorDialogFragment();
        }
        errorDialog.setMessage(msg);
        DialogUtils.show(getSupportFragmentManager(), errorDialog, "error_dialog");
    }

    private void registerWifiReceiver() {
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.debug(TAG, "action:" + intent.getAction());
                if (TextUtils.equals(intent.getAction(), WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    Logger.debug(TAG, "state:" + state);
                    // Only the enabled state restarts the checks; other Wi-Fi states are logged
                    // and ignored.
                    if (state == WifiManager.WIFI_STATE_ENABLED) {
                        // 打开wifi设备发现和设备列表刷新.
                        checkPermissions();
                    }
                }
            }
        };
        registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    private void unregisterWifiReceiver() {
        unregisterReceiver(wifiStateReceiver);
    }

    private void startDiscovery() {
        loadingView.setHint(getString(R.string.searching_device));
        loadingView.setVisibility(View.VISIBLE);
        // Clearing the set lets a device seen in an earlier run be fetched again in this one.
        discoveredDevices.clear();
        // The multicast lock lets Wi-Fi deliver the multicast packets that discovery listens for.
        acquireMulticastLock();
        // A new discoverer is made for each run and replaces the field, so stopDiscovery stops
        // only the latest one.
        discoverer = new DeviceDiscoverer(this);
        discoverer.start(DISCOVERY_TIMEOUT_MS, false);
    }

    private void stopDiscovery() {
        if (discoverer != null) {
            discoverer.stop();
        }
    }

    private void acquireMulticastLock() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager == null) {
            Logger.debug(TAG, "wifi is null");
            return;
        }
        Logger.debug(TAG, "acquire lock");
        // Releasing first keeps at most one lock held when a retry calls this again, since
        // multicast locks count each acquire.
        releaseMulticastLock();
        multicastLock = wifiManager.createMulticastLock("onvif");
        multicastLock.acquire();
    }

    private void releaseMulticastLock() {
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    private void startScan() {
        // Both location providers being off only triggers the settings prompt; the scan loop below
        // starts anyway.
        if (!gpsDialogIgnored) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!networkEnabled && !gpsEnabled) {
                // 提示去设置打开位置权限.
                showGpsCheck();
            }
        }
        loadingView.setVisibility(View.VISIBLE);
        // Removing any pending tick before sending a new one keeps a single loop running when
        // startScan is called repeatedly.
        handler.removeMessages(SCAN_MESSAGE);
        deviceFound = false;
        handler.sendEmptyMessage(SCAN_MESSAGE);
    }

    private void showApList(List<ScanResult> resultList) {
        ApAdapter adapter = new ApAdapter(this, resultList);
        // The activity handles taps through onApItemClick.
        adapter.setItemClickListener(this);
        apListView.setAdapter(adapter);
    }

    public void showGpsCheck() {
        // showGpsDialog builds the dialog only once, so later calls show the same instance.
        showGpsDialog();
        DialogUtils.show(getSupportFragmentManager(), gpsDialog, "gps_check_dialog");
    }

    private void showGpsDialog() {
        if (gpsDialog != null) {
            return;
        }
        gpsDialog = new CenterDialog().setHintText(getString(R.string.get_wifi_info_need_turn_on_gps))
                .setGravity(Gravity.CENTER)
                .setLeftText(getString(R.string.ignore), false)
                .setRightText(getString(R.string.setting), true);
        gpsDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                gpsDialogIgnored = true;
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                // Opens the system location settings; on return, onResume re-runs the checks if no
                // hotspot is listed yet.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
                dialog.dismiss();
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ApDeviceActivity.class);
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP finishes any
        // activities above an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    interface ReadyCallback {
        void isReady();
    }
}
