package com.zennetra.picamera.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.zennetra.picamera.App;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.World;

/** From the start without a session: the login screen signs in to the cloud stand-in and goes home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signsInAndGoesHome() throws Exception {
        World.Account account = World.get().getAccount();
        Intent home = SignedIn.submit(SignedIn.loginScreen(), account.phone, account.password);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(LoginBusiness2.getInstance().isLoggedIn());
        assertTrue(LoginBusiness.isLogin());
        assertEquals(account.userId, App.getInstance().getUserInfo().getUserId());
    }

    @Test
    public void wrongPasswordStaysWithAMessage() throws Exception {
        assertNull(SignedIn.submit(SignedIn.loginScreen(), World.get().getAccount().phone, "wrong-password"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(LoginBusiness2.getInstance().isLoggedIn());
    }
}
