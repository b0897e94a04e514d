package com.zennetra.picamera.utils;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.h0.VersionCheckTask;

/**
 * The one-time work of a launch, run off the main thread: the first-run data step of this version
 * (VersionCheckTask) and moving snapshots and videos of older versions into the app's folders.
 */
public class StartupInitializer {
    private static final String TAG = "StartupInitializer";
    private final App app;

    public StartupInitializer(App app) {
        this.app = app;
    }

    public void start() {
        app.getFixedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new VersionCheckTask().run();
                    new MigrateOldVideoSnapshotTask(app).run();
                } catch (RuntimeException e) {
                    Logger.w(TAG, "start-up task failed: " + e);
                }
            }
        });
    }
}
