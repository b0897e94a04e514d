package com.zennetra.picamera.onvif.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sky.clientcommon.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for and joins a camera's Wi-Fi access point. From Android 10 the join is a network
 * request for that SSID (the process is then bound to it, so the LAN search goes over the
 * camera's network); before that the network is added and enabled. Outcomes come to the
 * WifiConnectListener on the main thread; no answer within CONNECT_TIMEOUT_MS is a timeout.
 */
public class WifiApHelper {
    private static final String TAG = "WifiApHelper";
    private static final long CONNECT_TIMEOUT_MS = 30000;

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectivityManager.NetworkCallback networkCallback;
    private String connectedSsid;

    public WifiApHelper(Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isEncrypted(ScanResult scanResult) {
        String caps = scanResult.capabilities;
        return caps != null && (caps.contains("WPA") || caps.contains("WEP") || caps.contains("SAE") || caps.contains("PSK"));
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public boolean setWifiEnabled(boolean enabled) {
        return wifiManager != null && wifiManager.setWifiEnabled(enabled);
    }

    public boolean startScan() {
        return wifiManager != null && wifiManager.startScan();
    }

    /**
     * The scanned access points whose SSID starts with the prefix, each SSID once.
     */
    public List<ScanResult> getScanResults(String ssidPrefix) {
        List<ScanResult> result = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        List<ScanResult> all = wifiManager == null ? null : wifiManager.getScanResults();
        if (all != null) {
            for (ScanResult scanResult : all) {
                String ssid = scanResult.SSID;
                if (ssid != null && ssid.startsWith(ssidPrefix) && !seen.contains(ssid)) {
                    seen.add(ssid);
                    result.add(scanResult);
                }
            }
        }
        return result;
    }

    public boolean isConnectedTo(String ssid) {
        if (TextUtils.equals(ssid, connectedSsid)) {
            return true;
        }
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info != null && TextUtils.equals("\"" + ssid + "\"", info.getSSID());
    }

    public void connectWithoutPassword(String ssid, WifiConnectListener listener) {
        connect(ssid, null, listener);
    }

    public void connect(final String ssid, String password, final WifiConnectListener listener) {
        Logger.info(TAG, "connect:" + ssid);
        release();
        if (!isWifiEnabled()) {
            listener.onConnectFailed(ssid, new ConnectError(ConnectError.WIFI_DISABLED, "wifi is disabled"));
            return;
        }
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                release();
                listener.onConnectTimeout(ssid);
            }
        };
        handler.postDelayed(timeout, CONNECT_TIMEOUT_MS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
            if (!TextUtils.isEmpty(password)) {
                specifier.setWpa2Passphrase(password);
            }
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier.build())
                    .build();
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    connectivityManager.bindProcessToNetwork(network);
                    connectedSsid = ssid;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacks(timeout);
                            listener.onConnectSuccess(ssid);
                        }
                    });
                }

                @Override
                public void onUnavailable() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacks(timeout);
                            listener.onConnectFailed(ssid, new ConnectError(ConnectError.NETWORK_UNAVAILABLE,
                                    "network unavailable"));
                        }
                    });
                }
            };
            connectivityManager.requestNetwork(request, networkCallback);
        } else {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            if (TextUtils.isEmpty(password)) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = "\"" + password + "\"";
            }
            int id = wifiManager.addNetwork(config);
            handler.removeCallbacks(timeout);
            if (id != -1 && wifiManager.enableNetwork(id, true)) {
                connectedSsid = ssid;
                listener.onConnectSuccess(ssid);
            } else {
                listener.onConnectFailed(ssid, new ConnectError(ConnectError.NETWORK_UNAVAILABLE, "network unavailable"));
            }
        }
    }

    /**
     * Drops the access point request (and the process binding to it) and pending timeouts.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                Logger.warn(TAG, "release:" + e);
            }
            connectivityManager.bindProcessToNetwork(null);
            networkCallback = null;
        }
        connectedSsid = null;
    }

    public interface WifiConnectListener {
        void onConnectSuccess(String ssid);

        void onConnectFailed(String ssid, ConnectError connectError);

        void onConnectTimeout(String ssid);
    }
}
