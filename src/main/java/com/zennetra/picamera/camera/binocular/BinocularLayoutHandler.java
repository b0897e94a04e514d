/*
 * Puts the activity's window into immersive fullscreen and stretches the pager to fill it. It then
 * either rebuilds the current two-view layout or switches the screen to the pager. This runs on
 * create and again on each return to the foreground; the other lifecycle callbacks do nothing.
 */
package com.zennetra.picamera.camera.binocular;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.base.ActivityLifecycleListener;

public class BinocularLayoutHandler implements ActivityLifecycleListener {
    private static final String TAG = "c";
    private BinocularCameraActivity mActivity;

    public BinocularLayoutHandler(BinocularCameraActivity activity) {
        this.mActivity = activity;
    }

    private void resetState() {
    }

    @Override
    public void release() {
    }

    @Override
    public void onBackground() {
        resetState();
    }

    @Override
    public void onForeground() {
        // The fullscreen flags are reapplied before the relayout, so the pager's MATCH_PARENT size
        // is measured against a window without system bars.
        applyFullscreenFlags();
        relayoutPager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        applyFullscreenFlags();
        relayoutPager();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen insets. The immersive-sticky
     * visibility hides the status and navigation bars again after the user swipes them in. The
     * action bar is hidden only when the activity has one.
     */
    private void applyFullscreenFlags() {
        Window window = mActivity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        View decorView = mActivity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Reads the activity's current DisplayStyle and resets the pager to full size with no top
     * margin. A pager that is already visible gets changeLayout with the style's two views and
     * float flag. A hidden pager is made visible and handed to changeToViewPager. Player overlays
     * are disabled in both cases.
     */
    public void relayoutPager() {
        DisplayStyle displayStyle = mActivity.getDisplayStyle();
        Logger.d(TAG, "relayout, displayStyle:" + displayStyle);
        // set pager layout params
        ViewGroup viewGroup = mActivity.getViewPager();
        // The cast needs the pager's parent to supply MarginLayoutParams; other parameter types
        // would throw ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
        params.topMargin = 0;
        params.width = ViewGroup.MarginLayoutParams.MATCH_PARENT;
        params.height = ViewGroup.MarginLayoutParams.MATCH_PARENT;
        viewGroup.setLayoutParams(params);
        // change layout
        if (viewGroup.getVisibility() == View.VISIBLE) {
            Logger.d(TAG, "relayoutViewPager, view pager is visible");
            mActivity.changeLayout(null, displayStyle.getFirstView(), displayStyle.getSecondView(), displayStyle.isFloat());
        } else {
            viewGroup.setVisibility(View.VISIBLE);
            mActivity.changeToViewPager();
        }
        mActivity.setPlayersOverlayEnabled(false);
    }
}
