// Stand-in for the plugin registrant that the Flutter tool generates for a host app: it adds the
// host's plugins (here the app's own lib_link_visual Player) to the engine.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.evrenex.lib_link_visual.Player());
    }
}
