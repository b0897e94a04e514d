package com.zennetra.picamera.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zennetra.picamera.R;
import com.zennetra.picamera.login.LoginActivity;
import com.zennetra.picamera.login.PasswordUpdateByOldActivity;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.mine.cloud.TmallAuthorizeActivity;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.view.CommonSettingItemView3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import standin.CloudServer;
import standin.World;

/** Account management (general settings): link Taobao through its OAuth redirect, unlink it, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private static View lastDialog(AccountManagerActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                shown = ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        return shown;
    }

    @Test
    public void changesThePasswordOnlyWithTheOldOne() throws Exception {
        SignedIn.session();
        World.Account account = World.get().getAccount();
        AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        manager.findViewById(R.id.view_change_password).performClick();   // a password is set: change it by the old one
        PasswordUpdateByOldActivity change = Robolectric.buildActivity(PasswordUpdateByOldActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        EditText old = (EditText) ((ViewGroup) change.findViewById(R.id.acct_password_old)).getChildAt(0);
        ((EditText) ((ViewGroup) change.findViewById(R.id.acct_password_new)).getChildAt(0)).setText("newpass123");
        old.setText("not-the-password");
        change.findViewById(R.id.acct_password_confirm).performClick();
        SignedIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(change.isFinishing());
        old.setText(account.password);
        change.findViewById(R.id.acct_password_confirm).performClick();
        SignedIn.idleUntil(change::isFinishing);
        assertNotNull(CloudServer.get().signIn(account.phone, "newpass123"));
        assertNull(CloudServer.get().signIn(account.phone, account.password));
    }

    @Test
    public void linksAndUnlinksTaobaoThenDeletesTheAccount() throws Exception {
        SignedIn.session();
        ActivityController<AccountManagerActivity> controller = Robolectric.buildActivity(AccountManagerActivity.class).setup();
        AccountManagerActivity manager = controller.get();
        CommonSettingItemView3 tmall = manager.findViewById(R.id.view_tmall_authorize);
        tmall.performClick();   // not linked: the authorization page
        TmallAuthorizeActivity auth = Robolectric.buildActivity(TmallAuthorizeActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        WebView web = SignedIn.webView(auth.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.cameravendor.example/?code=tb-code-1&state=1");
        SignedIn.idleUntil(auth::isFinishing);
        controller.pause().resume();
        String linked = manager.getString(R.string.already_authorized);
        SignedIn.idleUntil(() -> linked.equals(tmall.getRightTitle()));
        assertEquals(linked, tmall.getRightTitle());

        tmall.performClick();   // linked: confirm, then unlink
        lastDialog(manager).findViewById(R.id.view_right).performClick();
        SignedIn.idleUntil(() -> tmall.getRightTitle().isEmpty());
        assertEquals("", tmall.getRightTitle());

        manager.findViewById(R.id.view_logout).performClick();   // delete, only once the warning is ticked
        View dialog = lastDialog(manager);
        assertFalse(dialog.findViewById(R.id.view_left).isEnabled());
        ((CheckBox) dialog.findViewById(R.id.view_checkbox)).setChecked(true);
        dialog.findViewById(R.id.view_left).performClick();
        Intent[] next = new Intent[1];
        SignedIn.idleUntil(() -> (next[0] = shadowOf(manager).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(LoginBusiness2.getInstance().isLoggedIn());
        assertNull(CloudServer.get().signIn(World.get().getAccount().phone, World.get().getAccount().password));
    }

    @Test
    public void linksTaobaoWhenTheCodeIsTheRedirectsLastParameter() throws Exception {
        SignedIn.session();
        AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        manager.findViewById(R.id.view_tmall_authorize).performClick();
        TmallAuthorizeActivity auth = Robolectric.buildActivity(TmallAuthorizeActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        WebView web = SignedIn.webView(auth.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.cameravendor.example/?code=tb-code-2");
        SignedIn.idleUntil(auth::isFinishing);
        assertEquals(auth.getString(R.string.authorize_success), ShadowToast.getTextOfLatestToast());
    }
}
