package com.zennetra.picamera.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.base.NetworkStateListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's connectivity service: answers whether the phone is online and through what, and
 * passes connectivity changes to the listeners on the main thread. It watches the system only
 * while someone listens.
 */
public class NetworkMonitor2 implements NetworkStateListener {
    private static final String TAG = "NetworkMonitor2";
    private final NetworkStatusProvider status;
    private final NetworkMonitor monitor;
    private final CopyOnWriteArrayList<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean registered = false;

    public NetworkMonitor2(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        status = new NetConnectivityQ29(app);
        monitor = new NetConnectivityMonitorP28(app, this);
    }

    public boolean isConnected() {
        return status.isConnected();
    }

    public boolean isWifiConnected() {
        return status.isWifiConnected();
    }

    public boolean isMobileNetwork() {
        return status.isMobileConnected();
    }

    /** Starts watching the system (also done by the first listener). */
    public synchronized void start() {
        if (!registered) {
            try {
                monitor.register();
                registered = true;
            } catch (RuntimeException e) {
                Logger.w(TAG, "register network callback failed: " + e);
            }
        }
    }

    /** Stops watching once no listener is left. */
    public synchronized void stop() {
        if (listeners.isEmpty() && registered) {
            registered = false;
            try {
                monitor.unregister();
            } catch (RuntimeException e) {
                Logger.w(TAG, "unregister network callback failed: " + e);
            }
        }
    }

    public synchronized void addListener(NetworkStateListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        start();
    }

    public synchronized void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
        stop();
    }

    @Override
    public void onNetworkStateChange(final int networkType, final boolean isConnected) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NetworkStateListener l : listeners) {
                    l.onNetworkStateChange(networkType, isConnected);
                }
            }
        });
    }

    @Override
    public void onNoConnectivity() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NetworkStateListener l : listeners) {
                    l.onNoConnectivity();
                }
            }
        });
    }
}
