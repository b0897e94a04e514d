package com.zennetra.picamera.utils;

import android.content.Context;
import android.content.Intent;

import com.zennetra.picamera.login.LoginActivity;

/**
 * Opens the sign-in screen as the only screen of the task (whatever was open is closed).
 */
public class LoginHelper {
    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
