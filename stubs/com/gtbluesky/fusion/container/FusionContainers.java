// Stand-in for the fusion library's container builders (com.gtbluesky.fusion): one builds a
// container fragment for a route, the other an intent for a container activity.
package com.gtbluesky.fusion.container;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class FusionContainers {
    public static final String EXTRA_ROUTE_NAME = "fusion_route_name";
    public static final String EXTRA_ROUTE_ARGS = "fusion_route_arguments";

    private FusionContainers() {
    }

    public static <T extends FusionFragment> T buildFusionFragment(Class<T> type, String routeName, Map<String, ?> args) {
        try {
            T fragment = type.getDeclaredConstructor().newInstance();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_ROUTE_NAME, routeName);
            bundle.putSerializable(EXTRA_ROUTE_ARGS, args == null ? null : new HashMap<>(args));
            fragment.setArguments(bundle);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Intent buildFusionIntent(Context context, Class<? extends FusionActivity> type, String routeName, Map<String, ?> args) {
        Intent intent = new Intent(context, type);
        intent.putExtra(EXTRA_ROUTE_NAME, routeName);
        intent.putExtra(EXTRA_ROUTE_ARGS, args == null ? null : (Serializable) new HashMap<>(args));
        return intent;
    }
}
