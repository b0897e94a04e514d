/*
 * Shows a placeholder over the camera video while a connection is made: a spinning icon, a tips
 * text and a blurred snapshot of the camera as background. The cover is rebuilt from the current
 * CameraInfo each time the view becomes visible, or when it gets new CameraInfo while visible. The
 * icon rotation follows window attachment and the start and stop calls of CameraPlaybackView.
 * setOnSmallScreen switches the icon and text between two size sets.
 */
package com.zennetra.picamera.camera.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.overlay.CameraPlaybackView;
import com.zennetra.picamera.camera.overlay.SmallScreenAdaptable;
import com.zennetra.picamera.utils.BlurUtils;
import com.zennetra.picamera.utils.AppConstants;

public class CameraConnectingView extends ConstraintLayout implements CameraPlaybackView, SmallScreenAdaptable {

    private static final String TAG = CameraConnectingView.class.getSimpleName();

    /**
     * Turns iconView through a full 360° every 2000 ms with linear timing and repeats without end.
     * It is created in the constructor.
     */
    private ObjectAnimator iconAnimator = null;
    private ImageView iconView = null;
    private TextView tipsView;

    private ImageView coverView = null;
    private CameraInfo cameraInfo = null;
    /**
     * Glide target of the cover load last started, kept so the next update can cancel it. It is
     * null when the cover came from an in-memory bitmap or nothing was loaded.
     */
    private CustomTarget<Bitmap> coverTarget = null;

    public CameraConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.camera_video_bg);

        ViewGroup.inflate(context, R.layout.view_camera_connecting, this);
        iconView = findViewById(R.id.view_icon);
        tipsView = findViewById(R.id.view_text);
        coverView = findViewById(R.id.view_camera_cover_image);

        iconAnimator = ObjectAnimator.ofFloat(iconView, View.ROTATION, 0f, 360f);
        iconAnimator.setDuration(2000);
        iconAnimator.setInterpolator(AppConstants.LINEAR_INTERPOLATOR);
        iconAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    private void updateCoverImage() {
        // Clearing the previous target first keeps a slow load for an older snapshot from landing
        // on the view after a newer cover was chosen.
        if (coverTarget != null) {
            Glide.with(coverView).clear(coverTarget);
            coverTarget = null;
        }
        if (cameraInfo == null) {
            coverView.setVisibility(INVISIBLE);
            return;
        }

        Bitmap coverBitmap;
        Uri coverUri;
        // Both values are read in one block synchronized on the CameraInfo object, so a writer
        // that also locks on it cannot change one between the two reads.
        synchronized (cameraInfo) {
            coverUri = cameraInfo.getSnapshotUri();
            coverBitmap = cameraInfo.getSnapshot();
        }

        // An in-memory snapshot wins over the URI and is shown at once. For example, with both
        // set, no Glide load starts and coverTarget stays null.
        if (coverBitmap != null) {
            coverView.setVisibility(VISIBLE);
            coverView.setImageBitmap(BlurUtils.blurBitmapTwice(getContext(), coverBitmap));
        } else if (coverUri != null) {
            coverView.setVisibility(VISIBLE);
            // The URI is loaded asynchronously as a Bitmap. The view is made visible before the
            // image arrives, so it keeps showing the image it held until onResourceReady replaces
            // it.
            coverTarget = Glide.with(coverView).asBitmap().load(coverUri).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    coverView.setImageBitmap(BlurUtils.blurBitmapTwice(getContext(), resource));
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        } else {
            coverView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void startIconAnimation() {
        // Starts only when idle, so repeated calls leave a running rotation untouched.
        if(!iconAnimator.isRunning()) {
            iconAnimator.start();
        }
    }

    @Override
    public void stopIconAnimation() {
        iconAnimator.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the spin after reattaching, since onDetachedFromWindow cancels it. A hidden
        // view stays still.
        if (getVisibility() == VISIBLE) {
            startIconAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (iconAnimator != null) {
            iconAnimator.cancel();
        }
    }

    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        // While the view is hidden, the new info is only stored, and setVisibility(VISIBLE) loads
        // its cover later.
        if (getVisibility() == VISIBLE) {
            updateCoverImage();
        }
    }

    public void setLoadingTips(String tips) {
        tipsView.setText(tips);
    }

    @Override
    public void setOnSmallScreen(boolean onSmallScreen) {
        ConstraintLayout.LayoutParams iconLayoutParams = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
        ConstraintLayout.LayoutParams textLayoutParams  = (ConstraintLayout.LayoutParams) tipsView.getLayoutParams();
        if (!onSmallScreen) {
            iconLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_120);
            iconLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_120);
            // setLayoutParams, called after the params were edited in place, requests a new layout
            // so the size change takes effect.
            iconView.setLayoutParams(iconLayoutParams);

            textLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_25);
            // Sizes from getDimensionPixelSize are already pixels, so the unit must be
            // COMPLEX_UNIT_PX to avoid scaling them a second time.
            tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_42));
            tipsView.setLayoutParams(textLayoutParams);
        } else {
            iconLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_60);
            iconLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_60);
            iconView.setLayoutParams(iconLayoutParams);

            textLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_12);
            tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_30));
            tipsView.setLayoutParams(textLayoutParams);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only showing triggers a cover refresh. Hiding neither clears the cover nor stops the
        // icon animation; stopIconAnimation and detachment handle that.
        if (visibility == VISIBLE) {
            updateCoverImage();
        }
    }
}
