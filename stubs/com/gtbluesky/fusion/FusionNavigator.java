// Stand-in for the fusion library's navigator (com.gtbluesky.fusion): push hands a Flutter route
// to the host's route delegate, which opens a container for it.
package com.gtbluesky.fusion;

import java.util.Map;

public final class FusionNavigator {
    private FusionNavigator() {
    }

    public static void push(String routeName, Map<String, ?> args) {
        FusionRouteDelegate router = Fusion.getRouteDelegate();
        if (router == null) throw new IllegalStateException("fusion is not installed");
        router.pushFlutterRoute(routeName, args);
    }
}
