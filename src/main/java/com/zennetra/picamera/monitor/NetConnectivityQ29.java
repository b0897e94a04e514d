/*
 * Answers, on API 29, whether the device is online and over which transport by reading the
 * capabilities of ConnectivityManager's active network. It uses the connectivityManager field
 * inherited from NetConnectivityBase. Each query returns false and logs at info level when there
 * is no active network or that network has no capabilities.
 */
package com.zennetra.picamera.monitor;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

@TargetApi(29)
public class NetConnectivityQ29 extends NetConnectivityBase implements NetworkStatusProvider {
    private static final String TAG = "NetConnectivityQ29";

    public NetConnectivityQ29(Context context) {
        super(context);
    }

    @Override
    public boolean isWifiConnected() {
        String log;
        Network network = connectivityManager.getActiveNetwork();
        if (null == network) {
            log = "isWiFiNetwork network: null.";
        } else {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (null != capabilities) {
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
            log = "isWiFiNetwork capabilities: null";
        }
        Log.i(TAG, log);
        return false;
    }

    @Override
    public boolean isMobileConnected() {
        String log;
        Network network = connectivityManager.getActiveNetwork();
        if (null == network) {
            log = "isMobileNetwork network: null.";
        } else {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (null != capabilities) {
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
            log = "isMobileNetwork capabilities: null";
        }
        Log.i(TAG, log);
        return false;
    }

    @Override
    public boolean isConnected() {
        String log;
        Network network = connectivityManager.getActiveNetwork();
        if (null == network) {
            log = "isConnected network: null.";
        } else {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (null != capabilities) {
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
            log = "isConnected capabilities: null";
        }
        Log.i(TAG, log);
        return false;
    }
}
