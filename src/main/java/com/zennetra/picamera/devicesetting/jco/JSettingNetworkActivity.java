/*
 * Lets the user move a camera to another Wi-Fi network by showing the phone's current SSID, taking
 * a password, and sending both to the device through CameraSettings.changeWifi. Reading the SSID
 * needs location permission, which onResume checks on every resume. Once the device accepts the
 * request, a 180-second timeout message is queued on handler. A pushed "WifiSSID" property update,
 * listened to only between onStart and onStop, then decides the outcome by comparing it with
 * currentSsid: a match shows success and closes the screen, and a different value reports failure.
 * The success path, the failure path and the timeout each dismiss the shared progress dialog.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ActivityResultListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.PromptDialog;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.push.DevicePushManager;
import com.zennetra.picamera.push.ErrorInfo;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.NetworkUtils2;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.ToastUtil;

/**
 * 配网
 */
public class JSettingNetworkActivity extends BaseActivity implements View.OnClickListener, ActivityResultListener, PlayerEventListener, MessageHandler.HandlerCallback {
    private static final String TAG = "CameraSettingNetworkAct";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the location permission
     * answer.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1001;
    /**
     * Used as a Message.what code in handleMessage and removeMessages, not as a duration.
     */
    private static final int MSG_CONNECT_TIMEOUT = 10000;
    /**
     * 180000 ms, or 3 minutes, is how long after the device accepts the request the timeout toast
     * appears.
     */
    private static final long CONNECT_TIMEOUT = 180000;
    /**
     * Delivers messages to this activity's handleMessage and also runs the delayed finish after a
     * successful switch.
     */
    private MessageHandler handler = new MessageHandler(this);
    private TextView ssidView;
    private TextView changeNetworkView;
    private EditText passwordInput;
    private ImageView showPasswordView;
    private TextView confirmView;
    private PromptDialog promptDialog;
    private boolean passwordVisible;
    /**
     * Set from the SSID field on confirm. Until then it is null or empty, so the push listener
     * ignores every update and updateSsid leaves it unchanged.
     */
    private String currentSsid;
    private String password;
    private CameraInfo deviceInfo;
    /**
     * Both fields are filled in getData. If the device is null, configureNetwork does nothing.
     */
    private BaseIOTDevice device;
    /**
     * Makes the permission request at most once per activity instance, even though onResume calls
     * checkLocationPermission every time.
     */
    private boolean locationPermissionRequested;
    private ValueChangeListener<DataHolder<String>> wifiSsidListener = new ValueChangeListener<DataHolder<String>>() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onValueChanged(@NonNull String sid, @NonNull String pid, @NonNull ErrorInfo errorInfo, @Nullable DataHolder<String> oldProperty, @NonNull DataHolder<String> newProperty) {
            Logger.debug(TAG, "propertyName: " + pid + ",oldProperty: {" + JsonUtils.toJson(oldProperty) + "}, newProperty: {" + JsonUtils.toJson(newProperty) + "}");
            // Example: confirming "Home" and then receiving a push of "Home" takes this branch,
            // while a push of "Office" takes the failure branch. An empty currentSsid skips both.
            if (!TextUtils.isEmpty(currentSsid) && TextUtils.equals(currentSsid, newProperty.getValue())) {
                ToastUtil.show(getString(R.string.wifi_change_success));
                dismissPromptDialog();
                // Removing the pending timeout stops the timeout toast from following the success
                // toast.
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                // The screen closes 3000 ms after the success toast.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSettingNetworkActivity.this.finish();
                    }
                }, 3000);
            } else if (!TextUtils.isEmpty(currentSsid) && !TextUtils.equals(currentSsid, newProperty.getValue())) {
                dismissPromptDialog();
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                ToastUtil.show(getString(R.string.wifi_connect_failed));
            }
        }
    };

    /**
     * Only the iot id travels in the intent. getData looks the camera up again from the session
     * holder.
     */
    public static void start(Context ctx, CameraInfo deviceInfo) {
        Intent intent = new Intent(ctx, JSettingNetworkActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getIotId());
        ctx.startActivity(intent);
    }


    @Override
    protected void getData() {
        Intent intent = getIntent();
        // With no intent, deviceInfo and device stay null.
        if (intent == null) {
            return;
        }
        String iotId = intent.getStringExtra("extra_iot_id");
        deviceInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        // The factory picks the device implementation, and configureNetwork only proceeds when it
        // is a CameraSettings.
        device = IotDeviceFactory.createDevice(deviceInfo);
    }

    @Override
    protected void initUI() {
        // Views must be found before initListener attaches click handlers to them.
        initView();
        initListener();
    }

    @Override
    public void initView() {
        ssidView = (TextView) findViewById(R.id.view_input_wifi);
        changeNetworkView = (TextView) findViewById(R.id.view_change_network);
        passwordInput = (EditText) findViewById(R.id.view_input_password);
        showPasswordView = (ImageView) findViewById(R.id.view_show_password);
        confirmView = (TextView) findViewById(R.id.view_confirm);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initValue() {

    }

    @Override
    public void initListener() {
        changeNetworkView.setOnClickListener(this);
        showPasswordView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // Created once here and reused by showConnectingDialog and dismissPromptDialog for every
        // attempt.
        promptDialog = new PromptDialog();
        promptDialog.setGravity(Gravity.CENTER);
    }

    @Override
    public void release() {

    }


    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Any result carrying data updates the shown SSID from its "ssid" extra, whatever the
        // request or result code.
        if (data != null) {
            String ssid = data.getStringExtra("ssid");
            Logger.debug(TAG, "onActivityResult: " + requestCode + "," + resultCode);
            ssidView.setText(ssid);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_network);
        // getData must run before onStart, which reads deviceInfo to register for pushes.
        getData();
        registerOnActivityResultListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_change_network:
                openWifiSettings();
                break;
            case R.id.view_show_password:
                // The state is flipped first so that togglePasswordVisibility applies the new
                // value.
                passwordVisible = !passwordVisible;
                togglePasswordVisibility();
                break;

            case R.id.view_confirm:
                // Both values are read at confirm time, and the currentSsid stored here is what
                // the push listener compares against.
                password = passwordInput.getText().toString();
                currentSsid = ssidView.getText().toString();
                // An empty SSID stops the flow before any device call or dialog.
                if (TextUtils.isEmpty(currentSsid)) {
                    ToastUtil.show(getString(R.string.wifi_ssid_not_allow_null));
                    return;
                }
                // isWifiChangeSupported returns false, so the flow goes on to the 5G name check.
                if (isWifiChangeSupported()) {
                    ToastUtil.show(getString(R.string.wifi_change_success));
                } else {
                    // A name containing 5g or 5G first opens a dialog offering to change network
                    // or continue anyway.
                    if (is5GWifi(currentSsid)) {
                        showFrequencyDialog(currentSsid, password);
                    } else {
                        configureNetwork(currentSsid, password);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Reads the SSID of the network the phone is connected to right now.
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (!TextUtils.isEmpty(ssid)) {
            // WifiManager reports a UTF-8 SSID wrapped in double quotes, so that pair is stripped
            // before display; quotes inside the name stay. For example, "\"Home\"" becomes Home.
            String newSsid = NetworkUtils2.unquoteSsid(ssid);
            ssidView.setText(newSsid);
            // Example: after confirming "Home", returning from settings connected to "Office"
            // clears the password and sets currentSsid to "Office". Before the first confirm, only
            // the text view changes.
            if (currentSsid != null && !TextUtils.equals(currentSsid, newSsid)) {
                passwordInput.setText("");
                currentSsid = newSsid;
            }
            passwordInput.requestFocus();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking on every resume refreshes the SSID after the user returns from the system Wi-Fi
        // settings.
        checkLocationPermission();
    }

    private void openWifiSettings() {
        // The new connection is picked up in onResume when the user comes back.
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    private boolean isWifiChangeSupported() {
        return false;
    }

    private boolean is5GWifi(String ssid) {
        // A case-sensitive substring test: "Home_5G" and "home5g" match, while "Home 5 G" does
        // not.
        return ssid.contains("5g") || ssid.contains("5G");
    }

    public void configureNetwork(String ssid, String password) {
        if (device == null) {
            return;
        }
        if (device instanceof CameraSettings) {
            // The dialog is shown before the request is sent, so it covers the whole wait for the
            // device.
            showConnectingDialog();
            CameraSettings cameraSettings = (CameraSettings) device;
            cameraSettings.changeWifi(ssid, password, new DeviceCallback() {
                @Override
                public boolean callbackOnUiThread() {
                    // Asking for the callback on the UI thread lets it touch the dialog and show
                    // toasts directly.
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    // Both the success flag and code 200 are required. A successful response
                    // carrying code 500 is still treated as a failure.
                    if (!response.isSuccess() || response.getCode() != 200) {
                        dismissPromptDialog();
                        ToastUtil.show(getString(R.string.change_wifi_fail));
                        Logger.debug(TAG, "onResponse: " + response.getMessage());
                    } else {
                        // Acceptance only starts the timeout, and the dialog stays up until a push
                        // arrives or the timeout fires.
                        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
                    }

                }
            });
        } else {
            Logger.warn(TAG, "onImageFlipClick() device not skyworth");
        }

    }

    public void togglePasswordVisibility() {
        if (passwordVisible) {
            // The visible-password variation shows plain text, while the password variation below
            // masks it.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordView.setImageResource(R.drawable.add_equipment_icon_eyes);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordView.setImageResource(R.drawable.add_equipment_icon_eyesclose);
        }
        // Places the cursor after the last character once the input type has been reset.
        passwordInput.setSelection(passwordInput.getText().length());

    }

    private void checkLocationPermission() {
        // API 24 and above need both coarse and fine location, and API 23 needs only coarse. Below
        // API 23 neither branch calls updateSsid, so the SSID field is filled only from
        // onActivityResult or by the user.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (!locationPermissionRequested) {
                    locationPermissionRequested = true;
                    PermissionUtils.requestPermissionsWithCode(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                }
            } else {
                updateSsid();
            }

        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (!locationPermissionRequested) {
                        locationPermissionRequested = true;
                        PermissionUtils.requestPermissionsWithCode(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                    }
                } else {
                    updateSsid();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // updateSsid runs only when every requested permission is granted.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                if (granted) {
                    updateSsid();
                }
                break;
            default:
                break;

        }
    }

    private void showFrequencyDialog(String ssid, String password) {
        // A separate CenterDialog, not the field promptDialog, so the connecting dialog is left
        // untouched.
        CenterDialog promptDialog = new CenterDialog();
        promptDialog.setHintText(getString(R.string.hint_wifi_frequency)).setLeftText(getString(R.string.change_network), true)
                .setRightText(getString(R.string.continues_config_network), false).setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
                openWifiSettings();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                // Continuing uses the SSID and password captured at confirm time, not the current
                // field contents.
                configureNetwork(ssid, password);
            }
        });
        DialogUtils.show(getSupportFragmentManager(), promptDialog, "not_support_5g_fragment");
    }

    @Override
    public void handleMessage(Message msg) {
        // Only the timeout message is handled. It hides the progress dialog and tells the user
        // that the connection timed out.
        if (msg.what == MSG_CONNECT_TIMEOUT) {
            dismissPromptDialog();
            ToastUtil.show(getString(R.string.wifi_connect_timeout));
        }
    }

    private void showConnectingDialog() {
        Logger.debug(TAG, "showConnectingDialog: ");
        // Formats the hint with the device's display name, so deviceInfo must be set by this
        // point.
        promptDialog.setMessage(String.format(getString(R.string.wifi_change_hint), deviceInfo.getDisplayName()));
        promptDialog.show(getSupportFragmentManager(), null);
    }

    private void dismissPromptDialog() {
        // Checking visibility avoids dismissing a dialog that is not showing, which can happen
        // when several outcomes arrive.
        if (promptDialog != null && promptDialog.isVisible()) {
            promptDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here and removal in onStop use the same id, property and listener, so
        // pushes are handled only while the screen is visible. Updates that arrive while it is
        // stopped are not seen.
        DevicePushManager.getInstance().register(deviceInfo.getIotId(), "WifiSSID", wifiSsidListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DevicePushManager.getInstance().unregister(deviceInfo.getIotId(), "WifiSSID", wifiSsidListener);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending timeout keeps handleMessage from running after the activity is
        // destroyed.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        super.onDestroy();
    }
}
