package com.zennetra.picamera.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.SplashActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import standin.World;

/** From the start without a session: the login screen signs in to the cloud stand-in and goes home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static {
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
    }

    private LoginActivity login;

    @Before
    public void openLoginFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private Intent signIn(String password) throws InterruptedException {
        ((com.zennetra.picamera.login.view.LoginPhoneInputView2) login.findViewById(R.id.view_phone_no_input)).setPhoneNo(World.get().getAccount().phone);
        ((EditText) ((android.view.ViewGroup) login.findViewById(R.id.view_input_password)).getChildAt(0)).setText(password);
        login.findViewById(R.id.acct_login_button).performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void signsInAndGoesHome() throws Exception {
        Intent home = signIn(World.get().getAccount().password);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(LoginBusiness2.getInstance().isLoggedIn());
        assertTrue(LoginBusiness.isLogin());
        assertEquals(World.get().getAccount().userId, App.getInstance().getUserInfo().getUserId());
    }

    @Test
    public void wrongPasswordStaysWithAMessage() throws Exception {
        assertNull(signIn("wrong-password"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(LoginBusiness2.getInstance().isLoggedIn());
    }
}
