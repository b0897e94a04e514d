/*
 * Shows one of three device states over the camera area. These are an offline panel (also reused
 * with other texts when 4G data is missing), a shutdown panel with a start-up button, and a
 * starting-up panel with a spinning refresh icon. Each show method makes its panel visible, hides
 * the other two with INVISIBLE and then shows the whole view. Taps on the help and start-up
 * buttons go to two listener interfaces rather than a plain OnClickListener. setOnSmallScreen
 * resizes all three panels in one call, and hiding the view stops the refresh spin.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.camera.overlay.SmallScreenAdaptable;
import com.zennetra.picamera.utils.AppConstants;

public class CameraDeviceStatusView extends ConstraintLayout implements View.OnClickListener, SmallScreenAdaptable {

    private static final String TAG = CameraDeviceStatusView.class.getSimpleName();

    /**
     * Panels toggled by the show methods. Each show method sets one of them VISIBLE and the other
     * two INVISIBLE.
     */
    private ViewGroup offlineLayout = null;
    private ViewGroup shutdownLayout = null;
    private ViewGroup startingUpLayout = null;

    private TextView offlineTitleView;
    private TextView offlineTimeView;
    /**
     * Looked up from the root rather than from offlineLayout. These root lookups are the views the
     * show methods write texts and visibility to, while offlineTitleView and offlineLookHelpView
     * are the ones resized.
     */
    private TextView rootOfflineTitleView;
    private TextView offlineLookHelpView;
    private TextView rootLookHelpView;
    private TextView shutdownTitleView;
    private TextView shutdownTimeView;
    private TextView startUpView;
    private TextView startingUpTitleView;
    private ImageView refreshIconView;

    /**
     * Turns the refresh icon around its own centre (pivot 0.5, 0.5 of its size) once every 2000
     * ms, repeating until cleared.
     */
    private final RotateAnimation refreshAnimation;
    private OfflineLookHelpClickListener offlineLookHelpListener = null;
    private StartUpClickListener startUpListener = null;

    public CameraDeviceStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_camera_device_status, this);
        offlineLayout = findViewById(R.id.sub_layout_offline);
        offlineTitleView = offlineLayout.findViewById(R.id.view_offline_title);
        offlineTimeView = offlineLayout.findViewById(R.id.view_offline_time);
        offlineLookHelpView = offlineLayout.findViewById(R.id.view_look_help);
        rootOfflineTitleView = findViewById(R.id.view_offline_title);
        rootLookHelpView = findViewById(R.id.view_look_help);

        shutdownLayout = findViewById(R.id.sub_layout_shutdown);
        shutdownTitleView = shutdownLayout.findViewById(R.id.view_title);
        // Uses the same id as the offline time text, but the search is limited to shutdownLayout
        // so it returns a view inside that panel.
        shutdownTimeView = shutdownLayout.findViewById(R.id.view_offline_time);
        startUpView = shutdownLayout.findViewById(R.id.view_start_up);

        startingUpLayout = findViewById(R.id.sub_layout_starting_up);
        startingUpTitleView = startingUpLayout.findViewById(R.id.view_title);
        refreshIconView = startingUpLayout.findViewById(R.id.view_refreshing);

        // These two inner buttons are the only views that get this view as their click handler.
        // onClick tells them apart by id.
        findViewById(R.id.view_look_help).setOnClickListener(this);
        findViewById(R.id.view_start_up).setOnClickListener(this);

        refreshAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setDuration(2000);
        refreshAnimation.setInterpolator(AppConstants.LINEAR_INTERPOLATOR);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
    }

    public void showNo4gData() {
        offlineLayout.setVisibility(VISIBLE);
        // Reuses the offline panel with the 4G texts. The help view keeps whatever visibility the
        // last showOffline call gave it.
        rootOfflineTitleView.setText(R.string.no_4g_data);
        rootLookHelpView.setText(R.string.expansion_4g_data);
        shutdownLayout.setVisibility(INVISIBLE);
        startingUpLayout.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
    }

    public void showOffline(boolean canLookHelp) {
        offlineLayout.setVisibility(VISIBLE);
        // When canLookHelp is false the help view is set to GONE, so it takes no space in the
        // offline panel.
        if(canLookHelp){
            rootLookHelpView.setVisibility(VISIBLE);
        }else {
            rootLookHelpView.setVisibility(GONE);
        }
        rootOfflineTitleView.setText(R.string.camera_offline);
        rootLookHelpView.setText(R.string.watch_help);
        shutdownLayout.setVisibility(INVISIBLE);
        startingUpLayout.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
    }

    public void showShutdown() {
        shutdownLayout.setVisibility(VISIBLE);
        offlineLayout.setVisibility(INVISIBLE);
        startingUpLayout.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
    }

    public void showStartingUp() {
        startingUpLayout.setVisibility(VISIBLE);
        offlineLayout.setVisibility(INVISIBLE);
        shutdownLayout.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);

        // The icon is looked up again inside the starting-up panel and animated only if found. The
        // animation runs until setVisibility is called with a value other than VISIBLE, which
        // clears it.
        ImageView refreshIconView = startingUpLayout.findViewById(R.id.view_refreshing);
        if (refreshIconView != null) {
            refreshIconView.startAnimation(refreshAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Each listener gets this status view rather than the tapped
        // button, and a missing listener makes the tap do nothing.
        if (R.id.view_look_help == v.getId()) {
            if (offlineLookHelpListener != null) {
                offlineLookHelpListener.onOfflineLookHelpClick(this);
            }
        } else if (R.id.view_start_up == v.getId()) {
            if (startUpListener != null) {
                startUpListener.onStartUpClick(this);
            }
        }
    }

    /**
     * Passes straight to the superclass, so it only receives taps on the view itself. The inner
     * buttons report through the two listener setters instead.
     */
    @Deprecated
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    public void setOfflineLookHelpClickListener(OfflineLookHelpClickListener listener) {
        offlineLookHelpListener = listener;
    }

    public void setOfflineOnSmallScreen(boolean onSmallScreen) {
        // Edits the existing layout params in place and applies them with setLayoutParams, which
        // requests a new layout. The two branches differ only in the dimension and text size
        // resources they read.
        ConstraintLayout.LayoutParams offlinetimeParams  = (ConstraintLayout.LayoutParams) offlineTimeView.getLayoutParams();
        ConstraintLayout.LayoutParams lookHelpParams = (ConstraintLayout.LayoutParams) offlineLookHelpView.getLayoutParams();
        if (!onSmallScreen) {
            // Sizes are already pixels from getDimensionPixelSize, hence COMPLEX_UNIT_PX to skip a
            // second scaling.
            offlineTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_40));
            offlinetimeParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_29);
            offlineTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_42));
            offlineTimeView.setLayoutParams(offlinetimeParams);

            lookHelpParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_33);
            lookHelpParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_301);
            lookHelpParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_101);

        } else {
            offlineTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_20));
            offlinetimeParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_14);
            offlineTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_21));
            offlineTimeView.setLayoutParams(offlinetimeParams);

            lookHelpParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_16);
            lookHelpParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_150);
            lookHelpParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_50);
        }
        // Shared tail for both branches: the help text size and the params edited above are
        // applied once here.
        offlineLookHelpView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(onSmallScreen ? R.dimen.txsize_21 : R.dimen.txsize_42));
        offlineLookHelpView.setLayoutParams(lookHelpParams);
    }

    @Override
    public void setOnSmallScreen(boolean onSmallScreen) {
        // Resizes all three panels whichever one is showing, so switching state later needs no new
        // call.
        setShutdownOnSmallScreen(onSmallScreen);
        setOfflineOnSmallScreen(onSmallScreen);
        setStartUpOnSmallScreen(onSmallScreen);
    }

    public void setShutdownOnSmallScreen(boolean onSmallScreen) {
        ConstraintLayout.LayoutParams textLayoutParams  = (ConstraintLayout.LayoutParams) shutdownTimeView.getLayoutParams();
        // Params of startUpView. In both modes it gets the same margin, size and text size
        // resources as the offline help button.
        ConstraintLayout.LayoutParams refreshIconParams = (ConstraintLayout.LayoutParams) startUpView.getLayoutParams();
        if (!onSmallScreen) {
            shutdownTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_42));
            textLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_29);
            shutdownTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_42));
            shutdownTimeView.setLayoutParams(textLayoutParams);

            refreshIconParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_33);
            refreshIconParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_301);
            refreshIconParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_101);

        } else {
            shutdownTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_21));
            textLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_14);
            shutdownTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_21));
            shutdownTimeView.setLayoutParams(textLayoutParams);

            refreshIconParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_16);
            refreshIconParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_150);
            refreshIconParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_50);
        }
        startUpView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(onSmallScreen ? R.dimen.txsize_21 : R.dimen.txsize_42));
        startUpView.setLayoutParams(refreshIconParams);
    }

    public void setStartUpDeviceClickListener(StartUpClickListener listener) {
        startUpListener = listener;
    }

    public void setStartUpOnSmallScreen(boolean onSmallScreen){
        // On small screens the icon's width and height come from one resource, so it is square. On
        // large screens they come from two separate resources.
        ConstraintLayout.LayoutParams refreshIconParams = (ConstraintLayout.LayoutParams) refreshIconView.getLayoutParams();
        ConstraintLayout.LayoutParams textLayoutParams  = (ConstraintLayout.LayoutParams) startingUpTitleView.getLayoutParams();
        if (!onSmallScreen) {
            refreshIconParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_301);
            refreshIconParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_101);
            refreshIconView.setLayoutParams(refreshIconParams);

            textLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_33);
            startingUpTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_42));
            startingUpTitleView.setLayoutParams(textLayoutParams);
        } else {
            refreshIconParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_60);
            refreshIconParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_60);
            refreshIconView.setLayoutParams(refreshIconParams);

            textLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_16);
            startingUpTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_30));
            startingUpTitleView.setLayoutParams(textLayoutParams);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any state other than VISIBLE stops the refresh spin. Showing the view again does not
        // restart it; only showStartingUp does.
        if (visibility != VISIBLE) {
            ImageView refreshIconView = startingUpLayout.findViewById(R.id.view_refreshing);
            if (refreshIconView != null) {
                refreshIconView.clearAnimation();
            }
        }
    }

    /**
     * Receives taps on the offline panel's help button, with this status view as argument.
     */
    public interface OfflineLookHelpClickListener {
        public void onOfflineLookHelpClick(CameraDeviceStatusView view);
    }

    /**
     * Receives taps on the shutdown panel's start-up button.
     */
    public interface StartUpClickListener {
        public void onStartUpClick(CameraDeviceStatusView view);
    }
}
