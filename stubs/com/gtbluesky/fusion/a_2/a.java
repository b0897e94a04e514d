// Stand-in for the fusion library's entry point (com.gtbluesky.fusion): g installs it for the
// app (creates the shared engine stand-in, which registers the host's plugins, and keeps the
// host's route delegate), c returns that engine, h tears it down.
package com.gtbluesky.fusion.a_2;

import android.app.Application;

import com.gtbluesky.fusion.d_2;

import io.flutter.embedding.engine.FlutterEngine;

public final class a {
    private static FlutterEngine engine;
    private static d_2 router;

    private a() {
    }

    public static void g(Application application, d_2 delegate) {
        router = delegate;
        if (engine == null) engine = new FlutterEngine(application);
    }

    public static FlutterEngine c() {
        return engine;
    }

    /** The host's route delegate, as installed. */
    public static d_2 d() {
        return router;
    }

    public static void h() {
        if (engine != null) engine.destroy();
        engine = null;
        router = null;
    }
}
