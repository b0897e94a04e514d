/*
 * Keeps the binocular playback activity in full screen. On create, and on each return to the
 * foreground, it hides the status bar, the navigation bar and the action bar. It then stretches
 * the view pager over the whole window and rearranges the views inside it. The started and resumed
 * flags follow the lifecycle calls; the other lifecycle callbacks do nothing.
 */
package com.zennetra.picamera.pvr.binocular;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.base.ActivityLifecycleListener;
import com.zennetra.picamera.camera.binocular.DisplayStyle;

public class FullScreenController implements ActivityLifecycleListener {

    private static final String TAG = "f";
    private boolean started = false;
    private boolean resumed = false;
    private BinocularPVRActivity activity = null;

    public FullScreenController(BinocularPVRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        hideSystemUi();
        relayout();
    }

    private void onPostLayout() {

    }

    private void hideSystemUi() {
        Window window = activity.getWindow();

        WindowManager.LayoutParams attrs = window.getAttributes();
        // FLAG_FULLSCREEN is set through the window attributes, while the immersive sticky flags
        // below hide the navigation bar and let bars that are swiped in hide again on their own.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);

        // Lets the window extend past the screen decorations so content can use the space the bars
        // leave.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        ActionBar actionBar = activity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onResume() {
        resumed = true;
    }

    private void onPostResume() {

    }

    @Override
    public void onForeground() {
        hideSystemUi();
        relayout();
        // Reuses onStart and onResume so that coming to the foreground sets both flags.
        onStart();
        onResume();
    }

    @Override
    public void onPause() {
        if (!resumed) return;
        resumed = false;
    }

    @Override
    public void onRestart() {
        // Clears both flags through the same guarded paths as a real pause and stop.
        onPause();
        onStop();
    }

    @Override
    public void onStop() {
        if (!started) return;
        started = false;
    }

    @Override
    public void onBackground() {
        onPostResume();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void release() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    private void relayout() {
        DisplayStyle displayStyle = activity.getViewState();
        Logger.d(TAG, "relayout, displayStyle:"+
                displayStyle);
        ViewGroup viewPager = activity.getViewPager();

        // The cast requires the pager's parent to give it MarginLayoutParams; other layout params
        // would throw ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
        // 适应全屏模式
        layoutParams.topMargin = 0;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager.setLayoutParams(layoutParams);

        // A visible pager only has its two views and float state re-applied from the display
        // style; a hidden pager is shown and the activity switches to it.
        if (viewPager.getVisibility() == View.VISIBLE) {
            Logger.d(TAG, "relayoutViewPager, view pager is visible");
            activity.layoutFloatWindow(null,
                    displayStyle.getFirstView(), displayStyle.getSecondView(),
                    displayStyle.isFloat());
        } else {
            viewPager.setVisibility(View.VISIBLE);
            activity.changeToViewPager();
        }
        activity.setPipAndChannelVisible(true, false);
    }
}
