/*
 * Lists the SSIDs from the device's latest Wi-Fi scan and returns the ScanResult the user taps.
 * initUI creates an empty adapter and calls refreshSsidList. That method either asks for location
 * permission or reads the scan results into a map keyed by SSID and loads its keys into the list.
 * The permission callback repeats the same fill. Tapping a row puts the matching ScanResult into
 * the result intent under "scan_result", sets RESULT_OK and closes the screen.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingSsidListActivity extends BaseActivity {
    private static final String TAG = "CameraSettingSsidListAc";
    /**
     * Keyed by SSID, so access points sharing a name collapse into one row holding the last
     * ScanResult seen; the adapter shows only the key set.
     */
    private Map<String, ScanResult> ssidResults = new ArrayMap<>();
    private ListView ssidListView;
    private ArrayAdapter<String> ssidAdapter;
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_ssid_list);
    }

    /**
     * The list is refilled after this request whether or not permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            scanWifiNetworks();
            ssidAdapter.clear();
            ssidAdapter.addAll(ssidResults.keySet());
            ssidAdapter.notifyDataSetChanged();
        }
    }

    /**
     * From M onward, location must be granted before scan results are read (coarse before Q, fine
     * from Q onward). Without it the
     * request is made and this returns; the list is then filled in onRequestPermissionsResult.
     */
    private void refreshSsidList() {
        //检查系统版本
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //检查权限
            String locationPermission = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                    ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
            int hasFineLocationPermission = checkSelfPermission(locationPermission);
            if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestPermissionsWithCode(this, new String[]{locationPermission}, REQUEST_LOCATION_PERMISSION);
                return;
            }
        }
        scanWifiNetworks();
        ssidAdapter.clear();
        ssidAdapter.addAll(ssidResults.keySet());
        Logger.v(TAG, "registerPermission: " + ssidResults.size());
        ssidAdapter.notifyDataSetChanged();
    }

    /**
     * getScanResults returns the results of the most recent scan and does not start a new one. The
     * map is cleared first so stale entries disappear, and a null or empty list leaves it empty.
     */
    public void scanWifiNetworks() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanAllResults = wifiManager.getScanResults();
        ssidResults.clear();
        if (scanAllResults != null && scanAllResults.size() > 0) {
            ScanResult scanResult = null;
            for (int i = 0; i < scanAllResults.size(); i++) {
                scanResult = scanAllResults.get(i);
                ssidResults.put(scanResult.SSID, scanResult);
            }
        }
    }

    /**
     * The adapter must exist before refreshSsidList, because both that method and the permission
     * callback clear and fill it.
     */
    @Override
    protected void initUI() {
        ssidListView = (ListView) findViewById(R.id.view_ssid_list);
        ssidAdapter = new ArrayAdapter<>(this, R.layout.item_simple_list_text_view, new ArrayList<String>());
        ssidListView.setAdapter(ssidAdapter);
        ssidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent resultIntent = new Intent();
                // The adapter item is the SSID key, so the map lookup gives the ScanResult stored
                // for that name.
                resultIntent.putExtra("scan_result", ssidResults.get(ssidAdapter.getItem(position)));
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
        refreshSsidList();
    }
}
