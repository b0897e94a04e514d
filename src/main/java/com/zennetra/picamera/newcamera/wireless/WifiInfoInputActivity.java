/*
 * Collects the Wi-Fi name and password a camera should join and hands them to the next setup
 * screen. Each onResume runs registerPermission, which asks for location permission and, once it
 * is held, calls gainCurrentWifi. That method prefills the fields either from the SetupInfo passed
 * in the intent or from the phone's live connection. It also warns when location is off, or when
 * the network looks like 5 GHz on a camera without 5 GHz support. The confirm button copies the
 * fields into the shared SetupInfo and starts the QR-code or sound-based screen chosen by its
 * setup method.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.SetupMethod;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.NetworkUtils2;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * desc   : 把输入wifi信息提取放到界面中
 * </pre>
 */

public class WifiInfoInputActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = WifiInfoInputActivity.class.getSimpleName();
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult also accepts
     * GPS_SETTINGS_REQUEST_CODE.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;
    /**
     * Passed to startActivityForResult when the GPS dialog opens the location settings screen.
     */
    private static final int GPS_SETTINGS_REQUEST_CODE = 1002;
    private CommonTitleView titleView = null;
    private TextView changeNetworkView = null;
    private TextView confirmView = null;
    private EditText ssidInput = null;
    private EditText passwordInput = null;
    private ImageView showPasswordView = null;
    private TextView hintTextView = null;

    /**
     * Read from the "extra_setup_info" intent extra that start() puts in; goToConnectNetwork
     * writes the typed SSID, the password and bssid into it before passing it on.
     */
    private SetupInfo setupInfo;
    private String ssid;
    /**
     * BSSID of the live connection or of a picked scan result; gainCurrentWifi does not set it
     * when the fields are filled from setupInfo.
     */
    private String bssid;
    private boolean passwordVisible = false;
    /**
     * Becomes true after the first permission result for these request codes, whether granted or
     * not; registerPermission then shows a toast instead of prompting again.
     */
    private boolean permissionGranted = false;
    /**
     * Stays false when no SetupInfo was passed, so the 5 GHz check in gainCurrentWifi then
     * applies.
     */
    private boolean isSupportWifi5G = false;
    /**
     * Both dialogs are built in initUI and rebuilt by their show methods.
     */
    private CenterDialog gpsDialog;
    private CenterDialog wifiFrequencyDialog;

    @Override
    protected void getData() {
        // Only the 5 GHz flag is taken here; gainCurrentWifi reads the same extra again when it
        // fills the fields.
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
        if (setupInfo != null) {
            isSupportWifi5G = setupInfo.isSupport5G();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData sets isSupportWifi5G, which initUI reads when deciding whether to hide the hint
        // text.
        getData();
        setContentView(R.layout.activity_select_camera_wifi_ssid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from Wi-Fi or location settings refills the fields
        // from the current state; the views from initUI must already exist.
        registerPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Receives a picked scan result under "scan_result"; its SSID goes into the field as is
        // and its BSSID replaces the stored one.
        if (data != null) {
            ScanResult device = data.getParcelableExtra("scan_result");
            ssid = device.SSID;
            bssid = device.BSSID;
            ssidInput.setText(ssid);
        }
    }

    private void gainCurrentWifi() {
        // 首先判断手机定位系统是否开启
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // netwrok and getps hold whether each location provider is enabled; at least one must be
        // on for the live connection to be read.
        boolean netwrok = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean getps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The dialog only warns. The live connection below is not read while both location
        // providers are off.
        if (!netwrok && !getps) {
            showGpsDialog();
        }
        // Values already in setupInfo take priority: a non-empty SSID there fills both fields and
        // skips the live connection, so no 5 GHz check is made.
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
        Logger.info(TAG, "setupInfo = " + setupInfo);
        if (setupInfo != null && !TextUtils.isEmpty(setupInfo.getSsid())) {
            ssidInput.setText(setupInfo.getSsid());
            passwordInput.setText(setupInfo.getPassword());
        } else if (netwrok || getps) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // On recent Android releases the platform hides the SSID and BSSID here unless
            // location permission is held and location is on, which is why the permission and
            // provider checks come first.
            ssid = wifiInfo.getSSID();
            bssid = wifiInfo.getBSSID();
            Logger.info(TAG, "gainCurrentWifi: " + Build.VERSION.SDK_INT);
            if (ssid != null && !TextUtils.isEmpty(ssid)) {
                // The platform wraps a UTF-8 SSID in double quotes, e.g. "\"Home\"" becomes
                // "Home". Only the wrapping pair is removed; quotes inside the name stay.
                ssid = NetworkUtils2.unquoteSsid(ssid);
                ssidInput.setText(ssid);
                // Focus moves to the password because the SSID is already filled.
                passwordInput.requestFocus();
            }
            Logger.debug(TAG, "isSupportWifi5G:" + isSupportWifi5G);
            // The dialog appears only for cameras without 5 GHz support; is5GWifi flags a 5180 MHz
            // link, or a 2437 MHz link whose name contains "5G".
            if (!isSupportWifi5G && is5GWifi(wifiInfo.getFrequency(), ssid)) {
                show5GNotSupportedDialog();
            }
        }

    }

    private void openWifiSettings() {
        // Opens the system Wi-Fi list; when the user returns, onResume reads the new connection.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    private void goToConnectNetwork() {
        // The typed values are stored in setupInfo before validation, so an empty SSID still
        // overwrites the shared object while the user stays here.
        String ssid = ssidInput.getText().toString();
        String password = passwordInput.getText().toString();
        // Precondition: the activity was launched with a SetupInfo extra, since setupInfo and its
        // setup method are dereferenced without checks.
        setupInfo.setSsid(ssid);
        setupInfo.setPassword(password);
        setupInfo.setBssid(bssid);
        SetupMethod setupWay = setupInfo.getSetupWay();
        Logger.info(TAG, "goToConnectNetwork: " + setupWay.getValue());
        if (TextUtils.isEmpty(ssid)) {
            ToastUtil.show(getString(R.string.please_input_correct_wifi_ssid));
        } else {
            // QR_CODE shows the credentials as a QR code; every other setup method goes to
            // AcousticSendActivity.
            if (setupWay == SetupMethod.QR_CODE) {
                WifiInfoQrCodeActivity.start(this, setupInfo);
            } else {
                AcousticSendActivity.start(this, setupInfo);
            }
            // This screen finishes only after a next screen was started; with an empty SSID the
            // user stays to correct it.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the three views registered in initUI; other ids are ignored.
        switch (v.getId()) {
            case R.id.view_show_password:
                passwordVisible = !passwordVisible;
                updatePasswordVisibility();
                break;
            case R.id.view_change_network:
                openWifiSettings();
                break;
            case R.id.view_confirm:
                goToConnectNetwork();
                break;
            default:
                break;
        }
    }

    /**
     * Switches the password field between visible and masked input and sets the matching eye icon,
     * driven by passwordVisible.
     */
    public void updatePasswordVisibility() {
        if (passwordVisible) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordView.setImageResource(R.drawable.add_equipment_icon_eyes);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordView.setImageResource(R.drawable.add_equipment_icon_eyesclose);
        }
        // Changing the input type resets the cursor, so it is put back at the end of the text.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info(TAG, "onRequestPermissionsResult: ");
        if (requestCode == PERMISSION_REQUEST_CODE || requestCode == GPS_SETTINGS_REQUEST_CODE) {
            // checkResult is the AND of all grants; an empty grantResults array leaves it true.
            boolean checkResult = true;
            for (int granted : grantResults) {
                checkResult = checkResult & (granted == PackageManager.PERMISSION_GRANTED);
            }
            // The Wi-Fi is read only when every permission was granted and the activity is
            // resumed; otherwise the next onResume tries again through registerPermission.
            if (checkResult && isResumedState()) {
                gainCurrentWifi();
            }
            permissionGranted = true;
        }
    }

    /**
     * 判断频率是否是2.4G的wifi
     */
    public static boolean is2GFrequency(int connectFrequency) {
        // Exclusive range in MHz: 2412 gives true, 2400 and 2500 give false.
        return connectFrequency > 2400 && connectFrequency < 2500;
    }


    public static boolean is5GWifi(int connectFrequency, String SSID) {
        // && binds tighter than ||, so a frequency strictly between 4900 and 5900 MHz, or a name
        // containing "5g" or "5G", returns true on its own.
        return connectFrequency > 4900 && connectFrequency < 5900
                || SSID.contains("5g") || SSID.contains("5G");
    }

    private void registerPermission() {
        Logger.info(TAG, "registerPermission: ");
        // Runtime permissions exist only from Android M; older releases go straight to
        // gainCurrentWifi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N both location permissions are requested if either is missing;
                // below N only coarse location is checked.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
            if (!permissions.isEmpty()) {
                // Once a prompt has already produced a result, permissions that are still missing
                // lead to a toast about turning on location instead of a new prompt.
                if (!permissionGranted) {
                    PermissionUtils.requestPermissionsWithCode(this, permissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
                } else {
                    ToastUtil.show(getString(R.string.turn_on_gps_hint));
                }
            } else {
                gainCurrentWifi();
            }
        } else {
            gainCurrentWifi();
        }
    }

    /**
     * Launches this screen with the SetupInfo under the extra key that getData and gainCurrentWifi
     * read.
     */
    public static void start(Context context, SetupInfo setupInfo) {
        Intent intent = new Intent(context, WifiInfoInputActivity.class);
        intent.putExtra("extra_setup_info", setupInfo);
        context.startActivity(intent);
    }

    public void showGpsDialog() {
        // Builds a new dialog on each call, replacing the one from initUI; returning from the
        // location settings screen triggers onResume, which checks again.
        gpsDialog = new CenterDialog()
                .setHintText(getString(R.string.get_wifi_info_need_turn_on_gps))
                .setGravity(Gravity.CENTER)
                .setLeftText(getString(R.string.ignore), false)
                .setRightText(getString(R.string.setting), true);
        gpsDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, GPS_SETTINGS_REQUEST_CODE);
                dialog.dismiss();
            }
        });
        DialogUtils.show(getSupportFragmentManager(), gpsDialog, "gps_fragment");
    }

    public void show5GNotSupportedDialog() {
        // The left button opens Wi-Fi settings so another network can be chosen; the right button
        // keeps the current one.
        wifiFrequencyDialog = new CenterDialog()
                .setHintText(getString(R.string.hint_wifi_frequency))
                .setGravity(Gravity.START)
                .setLeftText(getString(R.string.change_network), true)
                .setRightText(getString(R.string.continues_config_network), false);
        wifiFrequencyDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                openWifiSettings();
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
            }
        });
        DialogUtils.show(getSupportFragmentManager(), wifiFrequencyDialog, "not_support_5g_fragment");
    }

    @Override
    protected void initUI() {
        titleView = findViewById(R.id.view_title);
        changeNetworkView = findViewById(R.id.view_change_network);
        changeNetworkView.setOnClickListener(this);
        ssidInput = findViewById(R.id.view_input_wifi);
        passwordInput = findViewById(R.id.view_input_password);
        confirmView = findViewById(R.id.view_confirm);
        confirmView.setOnClickListener(this);
        showPasswordView = findViewById(R.id.view_show_password);
        showPasswordView.setOnClickListener(this);
        hintTextView = findViewById(R.id.view_text1);
        // The 5 GHz hint text is hidden for cameras that support 5 GHz.
        if (isSupportWifi5G) {
            hintTextView.setVisibility(View.GONE);
        }
        // Applies the initial masked state, since passwordVisible starts false.
        updatePasswordVisibility();

        // These dialog instances are replaced whenever showGpsDialog or show5GNotSupportedDialog
        // runs.
        gpsDialog = new CenterDialog()
                .setHintText(getString(R.string.get_wifi_info_need_turn_on_gps))
                .setGravity(Gravity.CENTER)
                .setLeftText(getString(R.string.ignore), false)
                .setRightText(getString(R.string.setting), true);
        gpsDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, GPS_SETTINGS_REQUEST_CODE);
                dialog.dismiss();
            }
        });
        wifiFrequencyDialog = new CenterDialog()
                .setHintText(getString(R.string.hint_wifi_frequency))
                .setGravity(Gravity.START)
                .setLeftText(getString(R.string.change_network), true)
                .setRightText(getString(R.string.continues_config_network), false);
        wifiFrequencyDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                openWifiSettings();
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
            }
        });
    }
}
