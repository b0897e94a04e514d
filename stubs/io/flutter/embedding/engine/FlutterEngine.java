// Stand-in for Flutter's FlutterEngine (io.flutter): no Dart VM and no rendering. It holds the
// messenger (DartExecutor), a texture registry, the plugin registry and the activity it is
// attached to. Like the real engine it registers the host's plugins through
// io.flutter.plugins.GeneratedPluginRegistrant when that class is present.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.view.TextureRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Renderer renderer = new Renderer();
    private final Plugins plugins;
    private final ActivityControlSurface activityControlSurface = new ActivityControlSurface();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private Activity activity;

    public FlutterEngine(Context context) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor, renderer);
        plugins = new Plugins();
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class).invoke(null, this);
        } catch (ClassNotFoundException e) {
            // no plugins in the host
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public TextureRegistry getRenderer() {
        return renderer;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return activityControlSurface;
    }

    public void destroy() {
        activityControlSurface.detachFromActivity();
        plugins.removeAll();
    }

    public final class Plugins {
        private final Map<Class<?>, FlutterPlugin> map = new LinkedHashMap<>();

        public void add(FlutterPlugin plugin) {
            if (map.containsKey(plugin.getClass())) return;
            map.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(pluginBinding);
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(() -> activity);
            }
        }

        public boolean has(Class<? extends FlutterPlugin> type) {
            return map.containsKey(type);
        }

        public FlutterPlugin get(Class<? extends FlutterPlugin> type) {
            return map.get(type);
        }

        public void removeAll() {
            for (FlutterPlugin p : map.values()) p.onDetachedFromEngine(pluginBinding);
            map.clear();
        }

        Iterable<FlutterPlugin> all() {
            return map.values();
        }
    }

    public final class ActivityControlSurface {
        public void attachToActivity(Activity a) {
            if (activity == a) return;
            activity = a;
            ActivityPluginBinding binding = () -> a;
            for (FlutterPlugin p : plugins.all()) {
                if (p instanceof ActivityAware) ((ActivityAware) p).onAttachedToActivity(binding);
            }
        }

        public void detachFromActivity() {
            if (activity == null) return;
            activity = null;
            for (FlutterPlugin p : plugins.all()) {
                if (p instanceof ActivityAware) ((ActivityAware) p).onDetachedFromActivity();
            }
        }
    }

    /** Hands out SurfaceTextures with increasing ids, as the engine's renderer does. */
    static final class Renderer implements TextureRegistry {
        private final AtomicLong nextId = new AtomicLong();

        @Override
        public SurfaceTextureEntry createSurfaceTexture() {
            final long id = nextId.getAndIncrement();
            final SurfaceTexture texture = new SurfaceTexture(0);
            return new SurfaceTextureEntry() {
                @Override public SurfaceTexture surfaceTexture() { return texture; }
                @Override public long id() { return id; }
                @Override public void release() { texture.release(); }
            };
        }
    }
}
