// Stand-in for the fusion library's entry point (com.gtbluesky.fusion): install sets it up for the
// app (creates the shared engine stand-in, which registers the host's plugins, and keeps the
// host's route delegate), getEngine returns that engine, uninstall tears it down.
package com.gtbluesky.fusion;

import android.app.Application;

import io.flutter.embedding.engine.FlutterEngine;

public final class Fusion {
    private static FlutterEngine engine;
    private static FusionRouteDelegate router;

    private Fusion() {
    }

    public static void install(Application application, FusionRouteDelegate delegate) {
        router = delegate;
        if (engine == null) engine = new FlutterEngine(application);
    }

    public static FlutterEngine getEngine() {
        return engine;
    }

    /** The host's route delegate, as installed. */
    public static FusionRouteDelegate getRouteDelegate() {
        return router;
    }

    public static void uninstall() {
        if (engine != null) engine.destroy();
        engine = null;
        router = null;
    }
}
