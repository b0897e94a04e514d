/*
 * Shows a still picture with a caption when a camera has no video to play. The picture is the
 * player helper's last snapshot when there is one; otherwise it is the current camera's stored
 * snapshot bitmap or URI, and failing both a bundled asset image. Every load goes through Glide
 * into the one image view, and the caption's text size switches between two dimension resources
 * for small and full screen.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.overlay.SmallScreenAdaptable;
import com.zennetra.picamera.cloudvideo.AliHlsPlayerHelper;
import com.zennetra.picamera.pvr.PvrPlayerHelper;

public class CameraNoVideoView extends ConstraintLayout implements SmallScreenAdaptable {
    private static final String TAG = CameraNoVideoView.class.getSimpleName();

    private ImageView pictureView = null;
    private TextView textView = null;

    public CameraNoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_camera_no_video, this);
        pictureView = findViewById(R.id.view_picture);
        textView = findViewById(R.id.view_text);
    }

    /**
     * Picks the cover by priority: the in-memory snapshot bitmap wins, then the snapshot URI, then
     * the asset image, so a camera with neither still shows something. Both values are read while
     * holding the cameraInfo monitor, and the Glide load runs after the lock is released.
     */
    private void loadCover(CameraInfo cameraInfo) {
        final Bitmap cover;
        final Uri coverUri;

        synchronized (cameraInfo) {
            coverUri = cameraInfo.getSnapshotUri();
            cover = cameraInfo.getSnapshot();
        }

        RequestBuilder<?> requestBuilder;
        if (null != cover) {
            requestBuilder = Glide.with(getContext()).load(cover);
        } else if (null != coverUri) {
            requestBuilder = Glide.with(pictureView).asBitmap().load(coverUri);
        } else {
            requestBuilder = Glide.with(getContext()).load(Uri.parse("file:///android_asset/cover/home_indow_photos02.jpg"));
        }

        requestBuilder.into(pictureView);
    }

    public void setBackground(AliHlsPlayerHelper playerHelper) {
        // Without a player the current picture is left as it is; otherwise the helper's last
        // snapshot is preferred over the camera's own cover.
        if (!playerHelper.hasPlayer()) {
            Log.w(TAG, "setVisible, isValid: false");
            return;
        }

        Bitmap b = playerHelper.getLastSnapshot();
        if (null != b) {
            Glide.with(getContext()).load(b).into(pictureView);
            return;
        }

        loadCover(playerHelper.getCurrentItem());
    }

    public void setBackground(PvrPlayerHelper playerHelper) {
        // Same order as the cloud overload: no player leaves the picture unchanged, the last
        // snapshot comes first, then the current item's cover.
        if (!playerHelper.hasPlayer()) {
            Log.w(TAG, "setVisible, isValid: false");
            return;
        }

        Bitmap b = playerHelper.getLastSnapshot();
        if (null != b) {
            Glide.with(getContext()).load(b).into(pictureView);
            return;
        }

        loadCover(playerHelper.getCurrentItem());
    }

    @Override
    public void setOnSmallScreen(boolean isOnSmallScreen) {
        // COMPLEX_UNIT_PX is used because getDimensionPixelSize already converts to pixels; any
        // other unit would scale the size a second time.
        if (!isOnSmallScreen) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_42));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_21));
        }
    }
}
