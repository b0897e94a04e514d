package com.zennetra.picamera.utils;

import android.content.Context;
import android.content.Intent;

import com.zennetra.picamera.login.LoginActivity;

/**
 * Opens the login screen on a fresh task, so that no signed-in screen stays behind it.
 */
public final class LoginHelper {
    private LoginHelper() {
    }

    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
