/*
 * Runs an OAuth authorization-code login in a WebView and passes the returned code to the backend
 * to link the account. getData loads the authorize URL, and AuthWebViewClient watches every
 * navigation. When a URL carries a code parameter, parseAuthCode stores it and authorizeWithCode
 * sends it as an AuthCodeRequest. A 200 reply whose data has a non-empty account id shows a
 * success toast and closes the screen. Any other reply, error or cancel goes to
 * showAuthorizeResult, whose dialog closes the screen when confirmed. initUI must create the
 * WebView before getData uses it.
 */
package com.zennetra.picamera.mine.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.tmall.AuthCodeRequest;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.account.AccountLinkInfo;
import com.zennetra.picamera.view.FixedWebView;
import com.zennetra.picamera.view.ToastUtil;

public class TmallAuthorizeActivity extends BaseActivity {

    private static final String TAG = TmallAuthorizeActivity.class.getSimpleName();

    private ViewGroup layoutContainer;
    private WebView webView;

    /**
     * Builds and runs the request. The callback sends every outcome except success to
     * showAuthorizeResult, passing null unless the reply has a non-200 code, which is passed as
     * text.
     */
    private void authorizeWithCode(String authCode) {
        RequestBuilder2<AuthCodeRequest, AccountLinkInfo> builder = new RequestBuilder2<>();
        AuthCodeRequest authCodeRequest = new AuthCodeRequest();
        authCodeRequest.setAuthCode(authCode);
        builder.setRequest(authCodeRequest);
        builder.setCallback(new RequestCallback<AuthCodeRequest, AccountLinkInfo>() {
            @Override
            public boolean isCancelable() {
                return true;
            }

            @Override
            public void onCancelled(RequestTask<AuthCodeRequest> task) {
                showAuthorizeResult(null);
            }

            @Override
            public void onError(RequestTask<AuthCodeRequest> task, Exception e) {
                showAuthorizeResult(null);
            }

            @Override
            public void onResponse(RequestTask<AuthCodeRequest> task, ApiResponse<AccountLinkInfo> response) {
                // Example: code 401 shows the failure text followed by :401, while code 200 with
                // null data or an empty account id passes null and shows the plain failure text.
                if (response.getCode() != 200 || response.getData() == null || TextUtils.isEmpty(response.getData().getAccountId())) {
                    String errorCode = null;
                    if (response.getCode() != 200) {
                        errorCode = String.valueOf(response.getCode());
                    }
                    showAuthorizeResult(errorCode);
                } else {
                    ToastUtil.show(getString(R.string.authorize_success));
                    finish();
                }
            }

            @Override
            public Class<AccountLinkInfo> getResponseClass() {
                return AccountLinkInfo.class;
            }
        });
        builder.execute();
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
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setGeolocationEnabled(false);
        webSettings.setAllowFileAccess(false);
    }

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
     * A null or empty errorCode gives the plain failure string; otherwise the code is appended
     * after a colon. Pressing the only button dismisses the dialog and finishes the activity, so
     * every failure ends this screen.
     */
    private void showAuthorizeResult(String errorCode) {
        String message;
        if (TextUtils.isEmpty(errorCode)) {
            message = getString(R.string.authorize_failure);
        } else {
            message = getString(R.string.authorize_failure) + ":" + errorCode;
        }
        SingleButtonDialog singleButtonDialog = new SingleButtonDialog();
        singleButtonDialog.setHint(message).setGravity(Gravity.CENTER).setButtonText(getString(R.string.confirm), true);

        singleButtonDialog.setListener(new SingleButtonDialog.ClickListener() {
            @Override
            public void onPressed(SingleButtonDialog dialog) {
                dialog.dismiss();
                TmallAuthorizeActivity.this.finish();
            }
        });

        // Shown through the support fragment manager with no tag.
        singleButtonDialog.show(this.getSupportFragmentManager(), null);
    }

    /**
     * Takes no extras; NEW_TASK lets a non-activity context start it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TmallAuthorizeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        super.getData();
        webView.setWebViewClient(new AuthWebViewClient());

        // The query has response_type=code& but no code=, so parseAuthCode does not match this
        // first load, only the later redirect that carries code=.
        StringBuilder urlBuilder = new StringBuilder();
        //授权地址
        urlBuilder.append("https://oauth.taobao.com/authorize").append("?");
        //Authorization Code的申请步骤：STEP1,响应类型，此值固定为：code
        urlBuilder.append("response_type=code&");
        //申请的应用：STEP1,客户端的ID（appkey）
        urlBuilder.append("client_id=").append("YOUR_TAOBAO_APP_KEY").append("&");
        // 授权完成后回调地址
        urlBuilder.append("redirect_uri=").append("https://app.cameravendor.example");
        urlBuilder.append("&view=wap");

        webView.loadUrl(urlBuilder.toString());
    }

    @Override
    protected void initUI() {
        layoutContainer = findViewById(R.id.ll_taobao_authorize_layout);
        webView = new FixedWebView(getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutContainer.addView(webView);
        configureWebSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taobao_authorize);

        getData();
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy");
        // Released before super.onDestroy, while the container still holds the view.
        releaseWebView();
        super.onDestroy();
    }

    private static class ChromeClient extends WebChromeClient {

    }

    private class AuthWebViewClient extends WebViewClient {

        /**
         * auth code
         */
        private String authCode;

        /**
         * Returns true and stores the value in authCode when code= follows a ? or &. Example:
         * .../cb?code=abc&state=1 splits into [.../cb, abc&state=1], then on & into [abc,
         * state=1], so authCode becomes abc. A URL ending in ?code= leaves one part after the
         * split, and ?code=&x=1 yields an empty first part, so both return false.
         */
        private boolean parseAuthCode(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            if (!url.contains("code=")) {
                return false;
            } else {//找出auth_code
                // The character class requires ? or & directly before code=, so ?auth_code=x
                // contains code= but does not split and returns false.
                String[] parts = url.split("[?&]code=");
                if (parts.length > 1) {
                    parts = parts[1].split("&");
                    if (parts.length > 0 && !TextUtils.isEmpty(parts[0])) {
                        authCode = parts[0];
                        return true;
                    }
                }

            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Copies the loaded page's title to the activity title after each page finishes.
            TmallAuthorizeActivity.this.setTitle(view.getTitle());
        }

        /**
         * Always returns true, so the WebView never navigates on its own: a URL with a code starts
         * the request and is not loaded, and any other URL is loaded by hand into the same view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (parseAuthCode(url)) {
                Logger.debug(TAG, "shouldOverrideUrlLoading: authCode received");
                // authCode was set by parseAuthCode on this same call.
                authorizeWithCode(authCode);
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }

}
