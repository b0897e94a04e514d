// Stand-in for the fusion library's navigator (com.gtbluesky.fusion): e pushes a Flutter route,
// which the library hands to the host's route delegate to open a container for it.
package com.gtbluesky.fusion.h;

import com.gtbluesky.fusion.d_2;

import java.util.Map;

public final class a_2 {
    private a_2() {
    }

    public static void e(String routeName, Map<String, ?> args) {
        d_2 router = com.gtbluesky.fusion.a_2.a.d();
        if (router == null) throw new IllegalStateException("fusion is not installed");
        router.a(routeName, args);
    }
}
