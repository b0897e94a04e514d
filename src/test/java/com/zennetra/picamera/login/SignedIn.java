package com.zennetra.picamera.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.home.tabcamera.CameraInfoConverter;
import com.zennetra.picamera.SplashActivity;
import com.zennetra.picamera.Start;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.CloudServer;
import standin.World;

/** Test side: the app started without a session, and the user signing in on its login screen. */
public final class SignedIn {
    private SignedIn() {
    }

    /** A fresh stand-in world and cloud; Splash, finding no session, opens the login screen. */
    public static LoginActivity loginScreen() throws InterruptedException {
        World.reset();
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
        LoginBusiness2.getInstance().clearToken();   // the session singletons outlive a test
        LoginBusiness.logout(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
    }

    /** Types the phone and password and taps sign in: the screen started next, or null (a message instead). */
    public static Intent submit(LoginActivity login, String phone, String password) throws InterruptedException {
        ((LoginPhoneInputView2) login.findViewById(R.id.view_phone_no_input)).setPhoneNo(phone);
        ((EditText) ((ViewGroup) login.findViewById(R.id.view_input_password)).getChildAt(0)).setText(password);
        login.findViewById(R.id.acct_login_button).performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null || ShadowToast.getLatestToast() != null);
        return next[0];
    }

    /** Signed in to the stand-in world's account: the intent that opens Home. */
    public static Intent session() throws InterruptedException {
        World.Account account = World.get().getAccount();
        Intent home = submit(loginScreen(), account.phone, account.password);
        assertNotNull(home);
        return home;
    }

    /** The app started with a stored session: Splash hands on to Home, which is shown and has asked for its list. */
    public static ActivityController<HomeActivity> homeController() throws Exception {
        Start.storeSession();
        Start.bindServices(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup();
        idleUntil(() -> App.getInstance().getSessionHolder().getCameraCount() > 0);
        return home;
    }

    /** Signed in, with the account's cameras loaded as Home loads them. */
    public static void withCameras() throws InterruptedException {
        session();
        loadCameras();
        assertTrue(App.getInstance().getSessionHolder().getCameraCount() > 0);
    }

    /** Loads the signed-in account's cameras as Home loads them: whether the device list came. */
    public static boolean loadCameras() throws InterruptedException {
        boolean[] done = new boolean[2];   // answered, listed
        CameraInfoConverter.getInstance().requestDeviceList(new CameraInfoConverter.DeviceListCallback() {
            @Override
            public void onLoadedSuccess() {
                done[0] = true;
                done[1] = true;
            }

            @Override
            public void onLoadedFailure() {
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
        return done[1];
    }

    /** The app started with a stored session: Home, listing the account's cameras. */
    public static HomeActivity home() throws Exception {
        return homeController().get();
    }

    /** The page view a web screen holds under view. */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen the last start call of from (of the application, from null) asked for, created, resumed and settled. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStarted(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = from == null
                ? shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        T screen = Robolectric.buildActivity((Class<T>) Class.forName(next[0].getComponent().getClassName()), next[0]).setup().get();
        settled(screen);
        return screen;
    }

    /**
     * The screen next asks for, created and left stopped for ten turns of the main looper, as when
     * the user has left before its first answer comes, then started, resumed and shown.
     */
    public static <T extends Activity> T startedLate(Class<T> type, Intent next) throws InterruptedException {
        ActivityController<T> screen = Robolectric.buildActivity(type, next).create();
        int[] turns = new int[1];
        idleUntil(() -> ++turns[0] > 10);
        return screen.start().resume().visible().get();
    }

    /** Lets a screen's work run until its loading view (if it has one) has stayed hidden for a few turns of the main looper. */
    public static void settled(Activity screen) throws InterruptedException {
        View loading = screen.findViewById(R.id.view_loading);
        int[] quiet = new int[1];
        idleUntil(() -> (quiet[0] = loading != null && loading.getVisibility() == View.VISIBLE ? 0 : quiet[0] + 1) > 3);
    }

    /** Lets background work and the main looper run until done (at most 10 s). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
