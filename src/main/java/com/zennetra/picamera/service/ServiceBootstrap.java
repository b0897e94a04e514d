package com.zennetra.picamera.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The app's background service thread, started once at launch. Its handler hands results back to
 * the screens: what is posted to it runs on the main thread, in order (DeviceInfoTask's callbacks
 * touch the views of the activity that asked).
 */
public class ServiceBootstrap {
    private static volatile ServiceBootstrap instance;
    private final HandlerThread thread;
    private final Handler handler;

    private ServiceBootstrap() {
        thread = new HandlerThread("service-bootstrap");
        thread.start();
        handler = new Handler(Looper.getMainLooper());
    }

    public static void init() {
        getInstance();
    }

    public static ServiceBootstrap getInstance() {
        if (instance == null) {
            synchronized (ServiceBootstrap.class) {
                if (instance == null) {
                    instance = new ServiceBootstrap();
                }
            }
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
