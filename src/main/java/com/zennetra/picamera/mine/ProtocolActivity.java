/*
 * Shows a policy or terms web page whose address comes from the launch intent, in a WebView
 * created in code and added to the layout container. A static block picks which pair of policy
 * addresses applies, based on DeviceUtils checks. The screen title is set only when the address
 * equals one of that pair. Page scripts can close the screen through the bridge registered as
 * android. On destroy, the WebView is torn down before the base class's onDestroy runs.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.FixedWebView;

public class ProtocolActivity extends BaseActivity {

    private String TAG = ProtocolActivity.class.getSimpleName();

    /**
     * These are the defaults; the static block below may replace both, which is why they are not
     * final.
     */
    public static String PRIVACY_POLICY_URL = "https://ott.provider.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_private";
    public static String SERVICE_TERMS_URL = "https://ott.provider.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_service";

    static {
        // isGdVersion is checked first, so when both checks are true, its pair is the one used.
        if (DeviceUtils.isGdVersion()) {
            PRIVACY_POLICY_URL = "https://ott.provider.example/privacypolicy/api/getLastPolicy?policyType=gd_cloud_app_private";
            SERVICE_TERMS_URL = "https://ott.provider.example/privacypolicy/api/getLastPolicy?policyType=gd_cloud_app_service";
        } else if (DeviceUtils.isVersionApp()) {
            PRIVACY_POLICY_URL = "https://ott.provider.example/privacypolicy/api/getLastPolicy?policyType=version_private";
            SERVICE_TERMS_URL = "https://ott.provider.example/privacypolicy/api/getLastPolicy?policyType=version_service";
        }
    }

    public static final String RENEW_AGREEMENT_URL = "https://webapp.vendor.example/webapp/#/renewAgreement";

    private WebView webView;

    private static final String EXTRA_URL = "extra_url";

    private class JsBridge {
        @JavascriptInterface
        public void closePage() {
            ProtocolActivity.this.finish();
        }
    }

    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();

        // enable javascript
        webSettings.setJavaScriptEnabled(true);

        // enable wide viewport property to let the page show full not part
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // enable zoom according to the page
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);

        // make the fixed layout page can be rearranged to mobile page style.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // always load the latest version from the network
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setGeolocationEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
    }

    @Override
    protected void initUI() {
        // The WebView is built with the application context rather than the activity, and fills
        // its container through MATCH_PARENT params.
        webView = new FixedWebView(getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) findViewById(R.id.layout_mine_protocol)).addView(webView);

        configureWebSettings();

        // The bridge is added before loadUrl, so it is available to the first page loaded.
        webView.addJavascriptInterface(new JsBridge(), "android");

        String url = getIntent().getStringExtra(EXTRA_URL);
        Logger.info(TAG, "url:" + url);
        CommonTitleView commonTitleView = findViewById(R.id.view_title);
        // TextUtils.equals accepts null, so a missing address, or one that matches neither policy
        // address, leaves the layout's own title in place.
        if (TextUtils.equals(url, PRIVACY_POLICY_URL)) {
            commonTitleView.setTitle(getString(R.string.privacy_agreement));
        } else if (TextUtils.equals(url, SERVICE_TERMS_URL)) {
            commonTitleView.setTitle(getString(R.string.service_terms));
        }
        webView.loadUrl(url);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        // NEW_TASK lets callers pass a non-activity context; SINGLE_TOP avoids stacking a second
        // copy when this screen is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    private void releaseWebView() {
        if (webView != null) {
            // The order matters: load an empty page to stop the current one, clear the history,
            // detach from the parent, turn off scripts, then destroy. Android expects a WebView to
            // be removed from its view tree before destroy. Setting the field to null makes a
            // second call do nothing.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy");

        // The WebView is released before super.onDestroy().
        releaseWebView();

        super.onDestroy();
    }
}
