package com.zennetra.picamera.mine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.login.LoginActivity;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.utils.DeviceStore;
import com.zennetra.picamera.view.CommonSettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import standin.World;

/** Profile (from the settings tab): the signed-in user shown, the nickname rule, a rename read back, logout, a phone change. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void showsTheUserRenamesAndLogsOut() throws Exception {
        SignedIn.withCameras();
        DeviceStore.getInstance().saveItems(App.getInstance().getSessionHolder().getHomeCameraList());   // Home keeps its order (a cache row)
        DaoSession db = App.getInstance().getDaoSession();
        SignedIn.idleUntil(() -> db.getContentCacheDao().count() > 0);
        assertEquals(1, db.getTbRefreshTokenDao().count());
        assertTrue(db.getContentCacheDao().count() > 0);
        World.Account account = World.get().getAccount();
        PersonalProfileActivity profile = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        CommonSettingItemView name = profile.findViewById(R.id.view_setting_name);
        SignedIn.idleUntil(() -> !name.getRightTitle().isEmpty());
        assertEquals(account.nickName, name.getRightTitle());
        assertEquals(profile.getString(R.string.acct_nickname), name.getMainTitle());
        assertEquals(View.GONE, profile.findViewById(R.id.view_loading).getVisibility());   // shown only while logging out

        name.performClick();
        ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        CommonInputView input = change.findViewById(R.id.view_editor);
        input.setInputText("no spaces allowed");   // 1 to 16 letters, digits or CJK
        change.findViewById(R.id.tv_confirm_change_info).performClick();
        assertEquals(change.getString(R.string.format_error_nickname), ShadowToast.getTextOfLatestToast());
        input.setInputText("Garden2");
        change.findViewById(R.id.tv_confirm_change_info).performClick();
        SignedIn.idleUntil(change::isFinishing);
        assertEquals("Garden2", CloudServer.get().signIn(account.phone, account.password).get("nick_name").getAsString());

        String token = LoginBusiness2.getInstance().getAccessToken();
        profile.findViewById(R.id.view_logout).performClick();
        Intent[] next = new Intent[1];
        SignedIn.idleUntil(() -> (next[0] = shadowOf(profile).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(com.aliyun.iot.aep.sdk.login.LoginBusiness.isLogin());   // signed out of the IoT service too
        // the stored session and the cached data are gone
        SignedIn.idleUntil(() -> db.getTbRefreshTokenDao().count() == 0 && db.getContentCacheDao().count() == 0);
        assertEquals(0, db.getTbRefreshTokenDao().count());
        assertEquals(0, db.getContentCacheDao().count());
        assertEquals(0, App.getInstance().getSessionHolder().getCameraCount());
        assertFalse(LoginBusiness2.getInstance().isLoggedIn());
        okhttp3.Request ask = new okhttp3.Request.Builder().url(CloudServer.get().getBaseUrl() + "skyworthNorthbound/v1/checkToken/checkTokenTime")
                .header("Blade-Auth", "bearer " + token).build();
        assertTrue(new okhttp3.OkHttpClient().newCall(ask).execute().body().string().contains("\"code\":401"));   // the cloud ended the session
    }

    /** With no stored user row, the name is not offered for editing and an edited email still shows. */
    @Test
    public void worksWithoutAStoredUserRow() throws Exception {
        SignedIn.session();
        App.getInstance().getDaoSession().getTbUserDao().deleteAll();
        PersonalProfileActivity profile = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        SignedIn.settled(profile);
        profile.findViewById(R.id.view_setting_name).performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());

        CommonSettingItemView email = profile.findViewById(R.id.view_setting_email);
        email.performClick();
        Intent editor = shadowOf(profile).getNextStartedActivity();
        shadowOf(profile).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("extra_new_value", "a@example.com"));
        assertEquals("a@example.com", email.getRightTitle());
    }

    @Test
    public void savesAnEmailWithADotAndAPlusBeforeTheAt() throws Exception {
        SignedIn.session();
        World.Account account = World.get().getAccount();
        PersonalProfileActivity profile = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        profile.findViewById(R.id.view_setting_email).performClick();
        ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((CommonInputView) change.findViewById(R.id.view_editor)).setInputText("first.last+cam@example.com");
        change.findViewById(R.id.tv_confirm_change_info).performClick();
        SignedIn.idleUntil(change::isFinishing);
        assertEquals("first.last+cam@example.com", CloudServer.get().account(account.phone).get("userEmail").getAsString());
    }

    @Test
    public void movesTheAccountToANewPhoneWithBothCodes() throws Exception {
        SignedIn.session();
        World.Account account = World.get().getAccount();
        PersonalProfileActivity profile = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        CommonSettingItemView phone = profile.findViewById(R.id.view_setting_phone);
        SignedIn.idleUntil(() -> !phone.getRightTitle().isEmpty());
        phone.performClick();
        ChangePhoneNumberActivity change = Robolectric.buildActivity(ChangePhoneNumberActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        LoginMessageCodeInputView oldCode = change.findViewById(R.id.acct_phone_old_code);
        LoginMessageCodeInputView newCode = change.findViewById(R.id.acct_phone_new_code);
        String newPhone = "13900000077";
        ((LoginPhoneInputView2) change.findViewById(R.id.acct_phone_new)).setPhoneNo(newPhone);
        ((ViewGroup) oldCode).getChildAt(1).performClick();
        ((ViewGroup) newCode).getChildAt(1).performClick();
        SignedIn.idleUntil(() -> CloudServer.get().lastCaptcha(account.phone) != null && CloudServer.get().lastCaptcha(newPhone) != null);
        oldCode.setMessageCode(CloudServer.get().lastCaptcha(account.phone));
        newCode.setMessageCode("000000".equals(CloudServer.get().lastCaptcha(newPhone)) ? "111111" : "000000");
        change.findViewById(R.id.acct_phone_confirm).performClick();   // a wrong code for the new phone
        SignedIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(change.isFinishing());

        newCode.setMessageCode(CloudServer.get().lastCaptcha(newPhone));
        change.findViewById(R.id.acct_phone_confirm).performClick();
        SignedIn.idleUntil(change::isFinishing);
        assertEquals(newPhone, shadowOf(change).getResultIntent().getStringExtra("extra_new_value"));
        assertNull(CloudServer.get().signIn(account.phone, account.password));
        assertNotNull(CloudServer.get().signIn(newPhone, account.password));
    }
}
