package com.zennetra.picamera.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** Tools (local player choice kept, network diagnosis link) and the cloud mall page with its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class ToolsAndMarketTest {

    @Test
    public void toolsKeepThePlayerChoiceAndOpenTheDiagnosis() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        Spinner choice = tools.findViewById(R.id.view_play_choice).findViewById(R.id.view_option);
        choice.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, PreferenceHelper.getLocalPlayer(tools));
        tools.findViewById(R.id.view_diagnose_network).performClick();
        assertEquals("lv://aliyun.iot.linkvisual/page/detect", shadowOf(tools).getNextStartedActivity().getData().toString());
    }

    @Test
    public void mallPageGetsTheSessionTokenThroughItsBridgeAndCloses() throws Exception {
        SignedIn.session();
        CloudMarketActivity.start(App.getInstance(), (String) null);
        Intent open = shadowOf(App.getInstance()).getNextStartedActivity();
        CloudMarketActivity market = Robolectric.buildActivity(CloudMarketActivity.class, open).setup().get();
        WebView web = SignedIn.webView(market.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/webapp/#/cloudStorage"));
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method token = bridge.getClass().getMethod("getNewToken");
        token.setAccessible(true);
        assertEquals(LoginBusiness2.getInstance().getAccessToken(), token.invoke(bridge));
        Method close = bridge.getClass().getMethod("closePage");
        close.setAccessible(true);
        close.invoke(bridge);
        assertTrue(market.isFinishing());
    }
}
