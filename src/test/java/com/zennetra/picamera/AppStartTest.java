package com.zennetra.picamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zennetra.picamera.ads.AdConfig;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.binocular.BinocularCameraActivity;
import com.zennetra.picamera.home.CameraNavigator;
import com.zennetra.picamera.service.BackgroundService;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.LoginActivity;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.mine.AboutActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.CloudServer;
import standin.World;

/** The start with a stored session: the agreement, the session checks, the token-invalid dialog, the build and backdoor pages. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void signOut() {
        LoginBusiness2.getInstance().clearToken();   // the session singletons outlive a test
        LoginBusiness.logout(null);
    }

    /** A fresh world and cloud, the session stored, and the launcher started: the screen it hands on to. */
    private static Intent launch() throws Exception {
        World.reset();
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
        Start.storeSession();
        Start.bindServices(RuntimeEnvironment.getApplication());
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    private static HomeActivity home(Intent intent) {
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        SignedIn.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps a button of the dialog shown under tag, once it shows. */
    private static void tap(FragmentActivity activity, String tag, int button) throws InterruptedException {
        SignedIn.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView().findViewById(button).performClick();
        settle();
    }

    /** Lets the main looper and background work run for half a second. */
    private static void settle() throws InterruptedException {
        long end = System.nanoTime() + 500_000_000L;
        SignedIn.idleUntil(() -> System.nanoTime() > end);
    }

    @Test
    public void firstRunAsksForTheAgreementDisagreeLeavesAgreeStoresIt() throws Exception {
        Intent intent = launch();
        HomeActivity home = home(intent);
        tap(home, "agree_protocol", R.id.view_left);
        assertTrue(home.isFinishing());
        assertFalse(PreferenceHelper.isAgreeProtocol(home));

        home = home(intent);
        tap(home, "agree_protocol", R.id.view_right);
        assertFalse(home.isFinishing());
        assertTrue(PreferenceHelper.isAgreeProtocol(home));
        assertEquals("1", PreferenceHelper.getPrivateProtocol(home));   // the cloud's versions, stored without asking
    }

    @Test
    public void aChangedAgreementVersionFromTheCloudAsksAgainTheSameDoesNot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.setAgreeProtocol(context, true);
        PreferenceHelper.setPrivateProtocol(context, "1");
        PreferenceHelper.setUserAgreement(context, "0");   // the cloud holds version 1
        Intent intent = launch();
        HomeActivity home = home(intent);
        tap(home, "agree_protocol", R.id.view_right);
        assertEquals("1", PreferenceHelper.getUserAgreement(home));

        HomeActivity again = home(intent);
        settle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("agree_protocol"));
    }

    @Test
    public void aSessionTheCloudEndedOrAForcedLogoutStartsAtLogin() throws Exception {
        World.reset();
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
        Start.storeSession();
        assertTrue(ApiClient.getInstance().logout().execute().body().isSuccess());   // signed out elsewhere
        Intent login = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        Start.storeSession();
        PreferenceHelper.setForceLogout(RuntimeEnvironment.getApplication(), true);
        login = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(LoginBusiness2.getInstance().isLoggedIn());
        assertFalse(PreferenceHelper.isForceLogout(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theCloudsAdConfigIsKeptAndTheStartGoesHomeWhenNoAdIsServed() throws Exception {
        World.reset();
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
        // one advertiser (an ad SDK) for the splash, shown at most once a day
        CloudServer.get().setAdvertiserConfig(JsonParser.parseString("{'isOpen':true,"
                + "'ads':[{'name':'Meishu','alias':'meishu','weight':1,'isOpen':true,'adsPos':[{'deliveryType':'StartScreen','isOpen':true}]}],"
                + "'adsSpace':[{'deliveryType':'StartScreen','isOpen':true,'dayFrequency':1,'minLaunchInterval':0}]}").getAsJsonObject());
        Start.storeSession();
        Intent home = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        AdConfig kept = new Gson().fromJson(PreferenceHelper.getAdvertiserConfigCache(RuntimeEnvironment.getApplication()), AdConfig.class);
        assertEquals("meishu", kept.getAdvertisers().get(0).getAlias());   // fetched from the cloud and kept for later starts
        assertTrue(System.currentTimeMillis() - kept.getCacheCreateTime() < 60_000);
    }

    @Test
    public void aTokenTheCloudCallsInvalidShowsTheLogoutDialogThenLogin() throws Exception {
        HomeActivity home = home(launch());
        ApiClient.getInstance().logout().execute();   // the cloud ends the session
        ApiClient.getInstance().checkTokenTime().execute();   // the next call: 401, and the refresh is refused
        tap(home, "skyInvalidToLogout", R.id.view_button);
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        assertFalse(LoginBusiness2.getInstance().isLoggedIn());
        assertFalse(LoginBusiness.isLogin());
    }

    @Test
    public void sixQuickTapsOnAboutsLogoOpenTheBuildFactsWithTheLogSwitch() throws Exception {
        launch();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.view_logo_text).performClick();
        }
        assertNull(shadowOf(about).peekNextStartedActivity());
        about.findViewById(R.id.view_logo_text).performClick();
        BuildActivity build = Robolectric.buildActivity(BuildActivity.class, next(about)).setup().get();
        assertTrue(((TextView) build.findViewById(R.id.view_build)).getText().toString().contains("VERSION_NAME:" + BuildConfig.VERSION_NAME));
        build.findViewById(R.id.view_xlog_enable).performClick();
        assertTrue(PreferenceHelper.isXlogEnable(build));
    }

    @Test
    public void backdoorListsTheAccountsBoundToADeviceAndUnbindsThem() throws Exception {
        launch();
        // nothing in the app starts it: the start command's -Dactivity opens it by its class name
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), BackdoorActivity.class.getName());
        BackdoorActivity backdoor = Robolectric.buildActivity(BackdoorActivity.class, intent).setup().get();
        World.Account account = World.get().getAccount();
        World.Device camera = World.get().boundTo(account.userId).get(0);
        TextView identity = backdoor.findViewById(R.id.view_identify_id);
        SignedIn.idleUntil(() -> identity.getText().toString().contains(account.identityId));
        assertTrue(identity.getText().toString().contains(account.identityId));   // whose IoT session this is
        ((EditText) backdoor.findViewById(R.id.view_iot_id)).setText(camera.iotId);
        backdoor.findViewById(R.id.btn_find_owner).performClick();
        TextView result = backdoor.findViewById(R.id.view_text);
        SignedIn.idleUntil(() -> result.getText().toString().contains(account.userId));
        assertTrue(result.getText().toString().contains(account.userId));
        backdoor.findViewById(R.id.btn_relieve_bind).performClick();
        SignedIn.idleUntil(() -> result.getText().toString().contains("success"));
        backdoor.findViewById(R.id.btn_find_owner).performClick();   // asked again: no account left
        SignedIn.idleUntil(() -> result.getText().toString().contains("total"));
        assertFalse(result.getText().toString().contains(account.userId));
        assertNull(camera.owner);
    }

    @Test
    public void leavingATwoLensLiveViewSavesThePosterOfALensWhoseCoverIsItsLastFrame() throws Exception {
        HomeActivity home = home(launch());
        settle();
        CameraInfo lens = App.getInstance().getSessionHolder().getCameraById("iot-two-lens-01-c2");
        lens.getCover().setCoverType(2);   // as the cover setting stores it
        CameraNavigator.getInstance().navigateToCamera(home, App.getInstance().getSessionHolder().getCameraById("iot-two-lens-01"));
        ActivityController<BinocularCameraActivity> live = Robolectric.buildActivity(BinocularCameraActivity.class, next(home)).setup();
        settle();
        // the host's part: the display gives the lens's video view its surface (Robolectric draws without one)
        live.get().getCurrentPlayerPresenter().getPlayerView().getTextureView().setSurfaceTexture(new SurfaceTexture(0));
        live.pause();
        Intent save;
        do {   // the services started so far: the push service, then the poster's
            save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!BackgroundService.class.getName().equals(save.getComponent().getClassName()));
        Robolectric.buildIntentService(BackgroundService.class, save).create().handleIntent();
        File poster = new File(RuntimeEnvironment.getApplication().getFilesDir(), "poster/iot-two-lens-01-c2.jpg");
        assertTrue(poster.length() > 0);
        assertTrue(lens.getCover().getCoverUrl().startsWith(Uri.fromFile(poster).toString()));
    }
}
