// Stand-in for the route delegate of the fusion hybrid-stack library (com.gtbluesky.fusion, not
// served by a registry): the host implements it.
package com.gtbluesky.fusion;

import java.util.Map;

public interface FusionRouteDelegate {
    /** A Flutter route is pushed: the host opens a container for it. */
    void pushFlutterRoute(String routeName, Map<String, ?> params);

    /** A native route is pushed. */
    void pushNativeRoute(String routeName, Map<String, ?> params);
}
