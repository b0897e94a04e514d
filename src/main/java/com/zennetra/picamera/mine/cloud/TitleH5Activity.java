/*
 * Shows a web page in a WebView built at runtime and gives the page's script a bridge object named
 * "android" that can close the screen, return the user's access token, return account JSON, or
 * open the home screen. start packs the URL and a title flag into the intent. initUI adds the
 * WebView and applies its settings, then getData wires up the bridge and clients and loads the
 * URL, so initUI must run before getData. currentPageUrl is shared between the UI thread, which
 * updates it as pages start, and the bridge thread, which reads it in isTrustedPage before
 * returning a token. onDestroy tears the WebView down.
 */
package com.zennetra.picamera.mine.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.AppConfig;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.mine.cloud.bean.AccountInfo;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.config.RefreshToken;
import com.zennetra.picamera.view.FixedWebView;

public class TitleH5Activity extends BaseActivity {

    private static final String TAG = TitleH5Activity.class.getSimpleName();
    /**
     * Only the host part is used here, as one of the two hosts isTrustedPage accepts.
     */
    public static final String COUPON_URL = "https://webapp.cameravendor.example/webapp/#/receivecoupon";

    /**
     * Intent extra keys written by start and read back in initUI and getData.
     */
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_HAS_NATIVE_TITLE = "extra_has_native_title";

    private ViewGroup layoutContainer;
    private WebView webView;
    private JsBridge jsBridge;
    /**
     * Written on the UI thread by getData and onPageStarted and read on the WebView's bridge
     * thread, so volatile makes each write visible to the next bridge call.
     */
    private volatile String currentPageUrl;

    /**
     * True only for an https page whose host equals, ignoring case, the host of COUPON_URL or of
     * AppConfig.webAppUrl; the path is not compared. For example, http on either host fails the
     * scheme check, and a null URL before any load returns false.
     */
    private boolean isTrustedPage() {
        // Reads the volatile field once, so the null check and the parse see the same value.
        String url = currentPageUrl;
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        String host = page.getHost();
        return "https".equalsIgnoreCase(page.getScheme()) && host != null
                && (host.equalsIgnoreCase(Uri.parse(COUPON_URL).getHost())
                || host.equalsIgnoreCase(Uri.parse(AppConfig.webAppUrl).getHost()));
    }

    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持JS
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(false); //不支持屏幕缩放
        webSettings.setSupportZoom(true);  //支持缩放
        webSettings.setDisplayZoomControls(false);  //隐藏原生的缩放控件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE skips the HTTP cache, so each load of a page goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setGeolocationEnabled(false);
        webSettings.setAllowFileAccess(true);
    }

    /**
     * Blanks the page, clears history, detaches the view from its container and turns JavaScript
     * off before destroy. The cast relies on the view still being attached where initUI put it.
     * Nulling the field makes a second call do nothing.
     */
    private void releaseWebView() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * NEW_TASK lets a non-activity context start this screen; SINGLE_TOP reuses the instance if it
     * is already on top of the stack.
     */
    public static void start(Context context, String url, boolean hasNativeTitle) {
        Intent intent = new Intent(context, TitleH5Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_HAS_NATIVE_TITLE, hasNativeTitle);
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        super.getData();
        // Registered before loadUrl so the bridge object is present when the first page's script
        // runs.
        jsBridge = new JsBridge();
        webView.addJavascriptInterface(jsBridge, "android");
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());

        String url = getIntent().getStringExtra(EXTRA_URL);
        // Set here because onPageStarted has not fired yet, so a bridge call made early in the
        // load is checked against this URL.
        currentPageUrl = url;
        webView.loadUrl(url);
    }

    @Override
    protected void initUI() {
        layoutContainer = findViewById(R.id.ll_title_h5_layout);
        // Built with the application context rather than the activity and added in code, so
        // releaseWebView can detach and destroy it.
        webView = new FixedWebView(getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutContainer.addView(webView);
        // Defaults to true, so the native title bar stays visible unless the caller passes false.
        boolean hasNativeTitle = getIntent().getBooleanExtra(EXTRA_HAS_NATIVE_TITLE, true);
        if (!hasNativeTitle) {
            findViewById(R.id.view_title).setVisibility(View.GONE);
        }

        configureWebSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_h5);

        getData();
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy");
        // Released before super.onDestroy, while the container still holds the view.
        releaseWebView();
        super.onDestroy();
    }

    // Exposed to the page's JavaScript under the name "android"
    private class JsBridge {

        /**
         * Runs on the bridge thread; finish ends this screen, and the WebView is destroyed later
         * in onDestroy.
         */
        @JavascriptInterface
        public void closePage() {
            TitleH5Activity.this.finish();
        }


        /**
         * Returns the access token only when the current page passes isTrustedPage, the user is
         * logged in and a refresh token exists. Every other case returns an empty string rather
         * than null, so the script can test for ''.
         */
        @JavascriptInterface
        public String getNewToken() {
            Logger.info(TAG, "refreshToken: thread:" + Thread.currentThread().getName());
            LoginBusiness2 bussiness = LoginBusiness2.getInstance();
            if (isTrustedPage() && bussiness.isLoggedIn()) {
                RefreshToken refreshToken = bussiness.getRefreshToken();
                if (refreshToken != null) {
                    return refreshToken.getAccessToken();
                }
            }
            return "";
        }

        /**
         * Always returns JSON with the fixed tenant id; token is filled only when a refresh token
         * exists and isTrustedPage holds. The other fields stay null, and Gson leaves null fields
         * out by default, so the result may hold only tenantId.
         */
        @JavascriptInterface
        public String getUserInfo() {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setTenantId("YOUR_TENANT_ID");
            RefreshToken refreshToken = LoginBusiness2.getInstance().getRefreshToken();
            if (refreshToken != null && isTrustedPage()) {
                accountInfo.setToken(refreshToken.getAccessToken());
            }
            return new Gson().toJson(accountInfo);
        }

        @JavascriptInterface
        public void gotoHomePage() {
            Logger.debug(TAG, "go to home page");
            // Finishes first, then starts the home screen with this activity as the launching
            // context.
            finish();
            HomeActivity.startWithBannerDefault(TitleH5Activity.this, true);
        }
    }

    private class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Updated on each page start, before the super call, so bridge checks follow the page
            // that is now loading.
            currentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Only logs each resource URL; the super result, null by default, lets the WebView
            // fetch the resource itself.
            Logger.info(TAG, "shouldInterceptRequest: url:" + url);
            return super.shouldInterceptRequest(view, url);
        }
    }

    private static class ChromeClient extends WebChromeClient {

    }

}
