/*
 * Reports a tap or long press on a view together with its position.
 */
package com.zennetra.picamera.nvr.listener;

import android.view.View;

public interface ViewClickListener {
    public void onViewClick(View view, int position);

    public void onViewLongClick(View view, int position);
}
