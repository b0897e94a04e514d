// Stand-in for the fusion library's Flutter container fragment (com.gtbluesky.fusion): shows the
// shared engine for the route in its arguments.
package com.gtbluesky.fusion.container;

import android.content.Context;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngine;

public class FusionFragment extends FlutterFragment {
    public String getRouteName() {
        return getArguments() == null ? null : getArguments().getString(FusionContainers.EXTRA_ROUTE_NAME);
    }

    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        return com.gtbluesky.fusion.Fusion.getEngine();
    }
}
