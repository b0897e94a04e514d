package com.zennetra.picamera.utils;

import com.zennetra.picamera.App;
import com.zennetra.picamera.versionupgrade.VersionCheckTask;

/**
 * Start-up work that App hands off its main thread: the first-launch version check.
 */
public class StartupInitializer {
    private final App app;

    public StartupInitializer(App app) {
        this.app = app;
    }

    public void start() {
        app.getFixedExecutor().execute(new VersionCheckTask());
    }
}
