/*
 * Callback that receives a returned activity result along with the BaseActivity it arrived at.
 */
package com.zennetra.picamera.base;

import android.content.Intent;

import com.zennetra.picamera.BaseActivity;

public interface ActivityResultListener {
    void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data);
}
