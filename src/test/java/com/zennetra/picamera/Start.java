package com.zennetra.picamera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (not part of the test run): the host's part only. Launches the manifest's
 * launcher activity, or -Dactivity=CLASS with -Dextras=key=value,key=value, lets the main looper
 * run, prints the texts on the screen and writes target/screen.png (-Dlog=true also prints the log). Before the app starts it starts
 * the cloud stand-in and points the app at it (system property picamera.cloud.url).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static {
        // Before the Application is created: the app's HTTP client reads the setting when it starts.
        System.setProperty("picamera.cloud.url", standin.CloudServer.start());
    }

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        android.content.Context context = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("session")) {
            storeSession();
        }
        bindServices(context);
        Intent intent;
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0);
            name = info.activityInfo.name;
        }
        intent = new Intent().setClassName(context, name);
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // An activity that hands on (starts the next screen and finishes, as Splash does) is
        // followed: the next one is created as the system would, and the PNG shows where it lands.
        for (int hop = 0; hop < 5; hop++) {
            for (int i = 0; i < 20 || (i < 60 && !activity.isFinishing()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("started: " + next.getComponent().getClassName());
            }
            if (next == null || next.getComponent() == null || !activity.isFinishing()) {
                break;
            }
            name = next.getComponent().getClassName();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(name);
            activity = Robolectric.buildActivity(nextType, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen " + name + " " + root.getWidth() + "x" + root.getHeight());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // a dialog the screen shows (the agreement on a first run) has its own window: drawn over it, centred
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            printTexts(window);
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * -Dsession=true: what signing in to the stand-in's account stores (LoginBusiness2's token row,
     * the user row) and the IoT sign-in's session, so the run begins signed in. Called by name: the app's
     * start chain may not be in the build.
     */
    public static void storeSession() throws Exception {
        com.google.gson.JsonObject tokens = standin.CloudServer.get().signIn(standin.World.get().getAccount().phone, standin.World.get().getAccount().password);
        com.zennetra.picamera.skyhttp.login.TokenData data =
                new com.google.gson.Gson().fromJson(tokens, com.zennetra.picamera.skyhttp.login.TokenData.class);
        Class<?> business = Class.forName("com.zennetra.picamera.skyhttp.login.LoginBusiness2");
        Object instance = business.getMethod("getInstance").invoke(null);
        business.getMethod("saveRefreshToken", com.zennetra.picamera.config.RefreshToken.class)
                .invoke(instance, new com.zennetra.picamera.config.RefreshToken(data));
        // the signed-in user's row, as the login screen keeps it
        com.zennetra.picamera.config.UserEntity user = new com.zennetra.picamera.config.UserEntity();
        user.setId(data.getUserId());
        user.setAccount(data.getAccount());
        user.setOpenId(data.getAccessToken());
        user.setMobile(standin.World.get().getAccount().phone);
        user.setNickName(data.getNickName());
        user.setAvatar(data.getAvatar());
        App.getInstance().getDaoSession().getTbUserDao().insertOrReplace(user);
        // The IoT sign-in SDK keeps its own session across starts; the stand-in keeps it in memory.
        com.aliyun.iot.aep.sdk.login.LoginBusiness.authCodeLogin(standin.World.get().getAccount().authCode,
                new com.aliyun.iot.aep.sdk.login.ILoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                    }

                    @Override
                    public void onLoginFailed(int code, String message) {
                        System.out.println("IoT sign-in refused: " + code + " " + message);
                    }
                });
        System.out.println("session stored for " + data.getAccount());
    }

    /**
     * The host's part of bindService: Robolectric hands a bound screen only the binder registered
     * here, so the app's bound service (the push message service) is created and its binder given.
     */
    public static void bindServices(android.content.Context context) {
        android.app.Service service = Robolectric.setupService(com.zennetra.picamera.push.MqttService.class);
        Shadows.shadowOf((android.app.Application) context.getApplicationContext()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context, com.zennetra.picamera.push.MqttService.class), service.onBind(null));
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
