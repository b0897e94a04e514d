/*
 * Shows a failure or play prompt over the camera video: an icon, an error message and a retry
 * button whose text switches between replay and play. Only taps on that button reach the listener
 * given to setOnClickListener, and that listener receives the whole view. setOnSmallScreen
 * switches the icon, message and button between two size sets.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.camera.overlay.SmallScreenAdaptable;

public class CameraFailedView extends ConstraintLayout implements View.OnClickListener, SmallScreenAdaptable {

    private static final String TAG = CameraFailedView.class.getSimpleName();

    private ImageView iconView;
    private TextView errorMessageView;
    private TextView retryView;

    /**
     * Listener stored here instead of in the superclass, so only onClick forwards to it.
     */
    private OnClickListener clickListener = null;

    public CameraFailedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.camera_video_bg);

        inflate(context, R.layout.view_camera_failed, this);
        iconView = findViewById(R.id.view_icon);
        errorMessageView = findViewById(R.id.view_error_message);
        retryView = findViewById(R.id.view_retry);

        // The retry button is the only child wired to this view, so its taps are the only source
        // of callbacks.
        retryView.setOnClickListener(this);
    }

    public void showFailure() {
        iconView.setVisibility(VISIBLE);
        errorMessageView.setVisibility(VISIBLE);
        retryView.setText(R.string.click_replay);
    }

    public void showPlayPrompt() {
        // GONE rather than INVISIBLE takes the icon and message out of the layout, leaving only
        // the button for the play prompt.
        iconView.setVisibility(GONE);
        errorMessageView.setVisibility(GONE);
        retryView.setText(R.string.click_play);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Passes this view, not the retry button, as the listener's source.
            clickListener.onClick(this);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // Stores the listener without calling super, so this call never makes the view itself
        // clickable. A tap outside the button reaches no listener.
        clickListener = listener;
    }

    @Override
    public void setOnSmallScreen(boolean onSmallScreen) {
        ConstraintLayout.LayoutParams iconLayoutParams = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
        ConstraintLayout.LayoutParams textLayoutParams  = (ConstraintLayout.LayoutParams) errorMessageView.getLayoutParams();
        ConstraintLayout.LayoutParams retryLayoutParams = (ConstraintLayout.LayoutParams) retryView.getLayoutParams();
        // The large and small modes differ only in which dimension and text size resources are
        // read. The params are edited in place and reapplied with setLayoutParams to request a new
        // layout.
        if (!onSmallScreen) {
            iconLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_80);
            iconLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_80);
            iconView.setLayoutParams(iconLayoutParams);

            textLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_16);
            errorMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_42));
            errorMessageView.setLayoutParams(textLayoutParams);

            retryLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_301);
            retryLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_101);
            retryLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_13);
        } else {
            iconLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_40);
            iconLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_40);
            iconView.setLayoutParams(iconLayoutParams);

            textLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_8);
            errorMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_21));
            errorMessageView.setLayoutParams(textLayoutParams);

            retryLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_150);
            retryLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_50);
            retryLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_6);
        }
        // The button's text size and params are applied once after the branch. The sizes are
        // already pixels, hence COMPLEX_UNIT_PX.
        retryView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(onSmallScreen ? R.dimen.txsize_21 : R.dimen.txsize_42));
        retryView.setLayoutParams(retryLayoutParams);
    }
}
