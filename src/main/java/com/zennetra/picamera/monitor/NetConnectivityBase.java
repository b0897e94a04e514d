package com.zennetra.picamera.monitor;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Holds the context and its ConnectivityManager for the connectivity readers.
 */
public abstract class NetConnectivityBase {
    protected final Context context;
    protected final ConnectivityManager connectivityManager;

    protected NetConnectivityBase(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
