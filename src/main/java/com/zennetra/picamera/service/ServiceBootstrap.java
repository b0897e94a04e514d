package com.zennetra.picamera.service;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The app's background service thread, started once at launch; work posted to its handler runs
 * there in order.
 */
public class ServiceBootstrap {
    private static volatile ServiceBootstrap instance;
    private final HandlerThread thread;
    private final Handler handler;

    private ServiceBootstrap() {
        thread = new HandlerThread("service-bootstrap");
        thread.start();
        handler = new Handler(thread.getLooper());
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
