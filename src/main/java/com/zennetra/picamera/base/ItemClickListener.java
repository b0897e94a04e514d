/*
 * Callback for a tap on a child view at a given position in its parent.
 */
package com.zennetra.picamera.base;

import android.view.View;
import android.view.ViewGroup;

public interface ItemClickListener {
    void onItemClick(ViewGroup parent, View v, int position);
}
