package com.zennetra.picamera.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows short toasts with the application context; callable from any thread (posts to the main
 * thread). Empty texts are not shown.
 */
public class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The running application (the app's App once it has started). */
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static void show(CharSequence text) {
        showForDuration(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        showRes(resId);
    }

    public static void show(CharSequence text, int duration) {
        showForDuration(text, duration);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        showRes(resId);
    }

    public static void showToastMessage(CharSequence text) {
        show(text);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showRes(int resId) {
        Context context = appContext();
        if (context == null) {
            return;
        }
        show(context.getString(resId));
    }

    public static void showForDuration(final CharSequence text, final int duration) {
        final Context context = appContext();
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
