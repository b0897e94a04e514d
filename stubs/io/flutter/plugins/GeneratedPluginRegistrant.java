// Stand-in for the plugin registrant that the Flutter tool generates for a host app: it adds the
// host's plugins (here the app's own lib_link_visual Player) to the engine. Looked up by name,
// so the engine works while a plugin is out of the build.
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

public final class GeneratedPluginRegistrant {
    private static final String[] PLUGINS = {"com.evrenex.lib_link_visual.Player"};

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        for (String name : PLUGINS) {
            try {
                flutterEngine.getPlugins().add((FlutterPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                Log.e("GeneratedPluginRegistrant", "Error registering plugin " + name, e);
            }
        }
    }
}
