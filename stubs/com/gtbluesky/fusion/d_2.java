// Stand-in for the route delegate of the fusion hybrid-stack library (com.gtbluesky.fusion, not
// served by a registry; names as the app calls them): the host implements it.
// a = push a Flutter route (the host opens a container for it), b = push a native route.
package com.gtbluesky.fusion;

import java.util.Map;

public interface d_2 {
    void a(String routeName, Map<String, ?> params);

    void b(String routeName, Map<String, ?> params);
}
