package com.evrenex.lib_link_visual;

import com.gtbluesky.fusion.container.FusionActivity;

/**
 * The app's container for Flutter routes pushed from native code (FlutterChannelHelper.openActivity).
 */
public class CustomFusionActivity extends FusionActivity {
}
