/*
 * A clickable tab that inflates item_home_tabview straight into itself as a FrameLayout.
 */
package com.zennetra.picamera.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.R;

public class HomeTabView extends FrameLayout {
    private static final String TAG = HomeTabView.class.getSimpleName();
    private ImageView icon;

    public HomeTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_home_tabview, this);
        // Being clickable makes the view take touches, so it gets press state even without a
        // listener.
        setClickable(true);
    }

}
