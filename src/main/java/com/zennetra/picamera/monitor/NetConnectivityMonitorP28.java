/*
 * Tracks cellular and Wi-Fi networks on API 28 and reports them to a NetworkStateListener as type
 * 1 (mobile) or 2 (Wi-Fi) with a connected flag. The constructor seeds the network-id-to-type map
 * from the active network. register() then attaches networkCallback to ConnectivityManager, whose
 * capability updates add map entries and report connection. onLost looks the lost network's type
 * up in the same map to report the disconnection, and reports no connectivity when no active
 * network remains. register() has to come before unregister().
 */
package com.zennetra.picamera.monitor;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.util.Log;
import android.util.SparseIntArray;

import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.base.NetworkStateListener;

@TargetApi(28)
public class NetConnectivityMonitorP28 implements NetworkMonitor {
    private static final String TAG = "NetConnectivityMonitorP28";
    private Context context = null;
    private NetworkStateListener networkListener = null;
    private ConnectivityManager connectivityManager = null;
    // network id -> network type (1 = mobile, 2 = wifi)
    private SparseIntArray transportTypes = new SparseIntArray();

    /**
     * Handed to ConnectivityManager by register(); the other callbacks only log, so
     * onCapabilitiesChanged and onLost are the only ones that reach the listener.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            Logger.debug(TAG ,"network: " + network  + ", networkInfo: " + networkInfo);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            Logger.debug(TAG ,"network: " + network + ", networkCapabilities: " + networkCapabilities);
            // An id of -1 still triggers the listener but is never stored, so the later loss of
            // that network falls into onLost's warning branch.
            int networkId = NetworkIdHelper.getNetworkId(network);
            // Cellular is tested first, so a network reporting both transports is reported as 1
            // here, while initCurrentNetwork tests Wi-Fi first and would store it as 2.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // An id keeps the first type stored for it and later capability changes don't
                // overwrite it, yet the listener is told "connected" on every change, repeats
                // included.
                if (-1 != networkId && transportTypes.get(networkId, 0) == 0) {
                    transportTypes.put(networkId, 1);
                }
                networkListener.onNetworkStateChange(1, true);
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                if (-1 != networkId && transportTypes.get(networkId, 0) == 0) {
                    transportTypes.put(networkId, 2);
                }
                networkListener.onNetworkStateChange(2, true);
            }
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            Logger.debug(TAG ,"network: " + network + ", linkProperties: " + linkProperties);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            Logger.debug(TAG ,"network: " + JsonUtils.toJson(network) + ", maxMsToLive: " + maxMsToLive
                    + ", capabilities: "  + networkCapabilities);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            Logger.debug(TAG ,"network: " + network + ", capabilities: " + networkCapabilities);
            // The type stored for the id picks the report: 1 or 2 reach the listener as
            // disconnected, and an id never stored reads back as the default 0 and only logs a
            // warning. The entry stays in the map after the loss.
            int networkId = NetworkIdHelper.getNetworkId(network);
            int type = transportTypes.get(networkId, 0);
            if (type == 1) {
                Logger.debug(TAG ,"lost mobile network");
                networkListener.onNetworkStateChange(1, false);
            } else if (type == 2) {
                Logger.debug(TAG ,"lost wifi network");
                networkListener.onNetworkStateChange(2, false);
            } else {
                Log.w(TAG ,"onLost. unhandle netType: TYPE_NONE" + ", network: " + network);
            }
            // Another network may still be active after this one is lost; the listener hears
            // onNoConnectivity only when there is no active network or it has no capabilities.
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities activeCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            Logger.debug(TAG ,"activeNetwork: " + activeNetwork + ", activeCapabilities: " + activeCapabilities);
            if (null == activeNetwork || null == activeCapabilities) {
                networkListener.onNoConnectivity();
            }
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            Logger.debug(TAG ,"onUnavailable");
        }
    };

    /**
     * Builds the map before any callback is registered, so the Context must be able to return the
     * connectivity service at construction time.
     */
    NetConnectivityMonitorP28(Context context, NetworkStateListener listener) {
        this.context = context;
        this.networkListener = listener;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        initCurrentNetwork();
    }

    /**
     * Stores the currently active network so that a later onLost for it can be classified even if
     * onCapabilitiesChanged never stored it. Returns without storing when there is no active
     * network, no capabilities or no usable id.
     */
    private void initCurrentNetwork() {
        Network network = connectivityManager.getActiveNetwork();
        if (null == network) {
            return;
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        if (null == capabilities) {
            return;
        }
        int id = NetworkIdHelper.getNetworkId(network);
        if (-1 == id) {
            return;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            transportTypes.put(id, 2);
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            transportTypes.put(id, 1);
        }
    }

    @Override
    public void register() {
        // With both transports added, the request matches networks that have either one, so a
        // mobile-only or a Wi-Fi-only network reaches the callback.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkRequest request = builder.build();
        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    @Override
    public void unregister() {
        // ConnectivityManager rejects a callback that is not registered, so this call must follow
        // register().
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }
}
