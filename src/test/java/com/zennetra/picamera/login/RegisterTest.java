package com.zennetra.picamera.login;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.skyhttp.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import standin.World;

/** Sign-up and password reset from the login screen: phone, SMS code (limited to one a minute), password, then signing in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static final String PHONE = "13900000001";

    private CaptchaObtainActivity openSignUp(LoginActivity login) {
        login.findViewById(R.id.acct_login_register).performClick();
        return Robolectric.buildActivity(CaptchaObtainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static View sendButton(CaptchaObtainActivity captcha) {
        return ((ViewGroup) captcha.findViewById(R.id.view_message_code_input)).getChildAt(1);
    }

    @Test
    public void signsUpWithAnSmsCodeAndThenSignsIn() throws Exception {
        LoginActivity login = SignedIn.loginScreen();
        CaptchaObtainActivity captcha = openSignUp(login);
        ((LoginPhoneInputView2) captcha.findViewById(R.id.view_phone_no_input)).setPhoneNo(PHONE);
        sendButton(captcha).performClick();
        SignedIn.idleUntil(() -> CloudServer.get().lastCaptcha(PHONE) != null);
        sendButton(captcha).performClick();   // a second code within the minute: the wait is shown
        SignedIn.idleUntil(() -> captcha.findViewById(R.id.view_login_limit).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, captcha.findViewById(R.id.view_login_limit).getVisibility());

        ((LoginMessageCodeInputView) captcha.findViewById(R.id.view_message_code_input)).setMessageCode(CloudServer.get().lastCaptcha(PHONE));
        ((CheckBox) ((ViewGroup) captcha.findViewById(R.id.view_user_protocol)).getChildAt(0)).setChecked(true);
        captcha.findViewById(R.id.view_confirm).performClick();
        Intent[] next = new Intent[1];
        SignedIn.idleUntil(() -> (next[0] = shadowOf(captcha).getNextStartedActivity()) != null);
        PasswordUpdateActivity password = Robolectric.buildActivity(PasswordUpdateActivity.class, next[0]).setup().get();
        EditText input = (EditText) ((ViewGroup) password.findViewById(R.id.acct_password_new)).getChildAt(0);

        input.setText("abc<12345");   // the password rules: 8 to 64 characters, none of < > & `
        password.findViewById(R.id.acct_password_confirm).performClick();
        assertEquals(password.getString(R.string.acct_password_rule), ShadowToast.getTextOfLatestToast());
        input.setText("abc1234");
        password.findViewById(R.id.acct_password_confirm).performClick();
        assertEquals(password.getString(R.string.acct_password_rule), ShadowToast.getTextOfLatestToast());

        input.setText("abc12345");
        password.findViewById(R.id.acct_password_confirm).performClick();
        SignedIn.idleUntil(password::isFinishing);
        ShadowToast.reset();   // "Password saved"
        Intent home = SignedIn.submit(login, PHONE, "abc12345");   // the device service takes the new account's auth code
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(SignedIn.loadCameras());   // the device service answers for the new account: no cameras
        assertEquals(0, App.getInstance().getSessionHolder().getCameraCount());
    }

    @Test
    public void asksForAnElevenDigitPhoneAndRefusesAnAccountThatExists() throws Exception {
        CaptchaObtainActivity captcha = openSignUp(SignedIn.loginScreen());
        LoginPhoneInputView2 phone = captcha.findViewById(R.id.view_phone_no_input);
        phone.setPhoneNo("12345");
        sendButton(captcha).performClick();
        assertEquals(captcha.getString(R.string.phone_number_incorrect), ShadowToast.getTextOfLatestToast());
        phone.setPhoneNo(standin.World.get().getAccount().phone);
        sendButton(captcha).performClick();
        SignedIn.idleUntil(() -> captcha.getString(R.string.account_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(captcha.getString(R.string.account_exist), ShadowToast.getTextOfLatestToast());
    }

    /** With the network down, both account checks (sending a code, confirming) say so and hide the loading overlay. */
    @Test
    public void aFailedAccountCheckLeavesTheScreenUsable() throws Exception {
        CaptchaObtainActivity captcha = openSignUp(SignedIn.loginScreen());
        ((LoginPhoneInputView2) captcha.findViewById(R.id.view_phone_no_input)).setPhoneNo(PHONE);
        View loading = captcha.findViewById(R.id.view_loading);
        String failed = captcha.getString(R.string.check_account_failed);
        String cloud = System.getProperty(ApiClient.CLOUD_URL_PROPERTY);
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, "http://127.0.0.1:1/");   // nothing listens there
        try {
            sendButton(captcha).performClick();
            SignedIn.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, loading.getVisibility());

            ShadowToast.reset();
            ((LoginMessageCodeInputView) captcha.findViewById(R.id.view_message_code_input)).setMessageCode("123456");
            ((CheckBox) ((ViewGroup) captcha.findViewById(R.id.view_user_protocol)).getChildAt(0)).setChecked(true);
            captcha.findViewById(R.id.view_confirm).performClick();
            SignedIn.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, loading.getVisibility());
        } finally {
            System.setProperty(ApiClient.CLOUD_URL_PROPERTY, cloud);
        }
    }

    @Test
    public void resetsAForgottenPasswordWithAnSmsCode() throws Exception {
        LoginActivity login = SignedIn.loginScreen();
        login.findViewById(R.id.acct_login_forgot).performClick();
        CaptchaObtainActivity captcha = Robolectric.buildActivity(CaptchaObtainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        World.Account account = World.get().getAccount();
        ((LoginPhoneInputView2) captcha.findViewById(R.id.view_phone_no_input)).setPhoneNo(account.phone);
        sendButton(captcha).performClick();
        SignedIn.idleUntil(() -> CloudServer.get().lastCaptcha(account.phone) != null);
        ((LoginMessageCodeInputView) captcha.findViewById(R.id.view_message_code_input)).setMessageCode(CloudServer.get().lastCaptcha(account.phone));
        captcha.findViewById(R.id.view_confirm).performClick();
        Intent[] next = new Intent[1];
        SignedIn.idleUntil(() -> (next[0] = shadowOf(captcha).getNextStartedActivity()) != null);
        PasswordUpdateActivity password = Robolectric.buildActivity(PasswordUpdateActivity.class, next[0]).setup().get();
        ((EditText) ((ViewGroup) password.findViewById(R.id.acct_password_new)).getChildAt(0)).setText("newpass99");
        password.findViewById(R.id.acct_password_confirm).performClick();
        SignedIn.idleUntil(password::isFinishing);
        assertNull(CloudServer.get().signIn(account.phone, account.password));
        assertNotNull(CloudServer.get().signIn(account.phone, "newpass99"));
    }
}
