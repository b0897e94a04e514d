/*
 * Dialog fragment that shows a WebView loading url above two text buttons whose clicks go to a
 * ButtonListener. The setters return the dialog for chaining and take effect only if called before
 * the view is built: dismissable is read while views are created, and button text and colours are
 * applied in onStart. url is written to the saved state and read back when the view is recreated.
 * WebViewHandler shows the loading view while a page loads. It sends two kinds of policy links to
 * ProtocolActivity and, on a load error, falls back to pages bundled in the app's assets.
 */
package com.zennetra.picamera.dialog;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.view.LoadingView;

public class WebDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "WebDialog";

    /**
     * Selected buttons are coloured colorPrimary in onStart; unselected ones are coloured gray.
     */
    private boolean leftSelected;
    private boolean rightSelected;
    private String leftText;
    private String rightText;
    private ButtonListener listener;
    private ConstraintLayout layout;
    private WebView webView;
    private LoadingView loadingView;
    private TextView rightButton;
    private TextView leftButton;
    private String url;
    /**
     * True by default. When false, initViews installs a back-key filter and onResume gives the
     * layout focus so that filter receives the keys.
     */
    private boolean dismissable = true;

    /**
     * Both callbacks receive the dialog, because button clicks never dismiss it by themselves.
     */
    public interface ButtonListener {
        void onLeftClicked(WebDialog dialog);

        void onRightClicked(WebDialog dialog);
    }

    /**
     * No-argument constructor used when the fragment is recreated; url then comes only from the
     * saved instance state.
     */
    public WebDialog() {
    }

    public WebDialog(String url) {
        this.url = url;
    }

    private void initViews(View view) {
        layout = view.findViewById(R.id.dialog_layout);
        webView = view.findViewById(R.id.webview);
        loadingView = view.findViewById(R.id.view_loading);
        rightButton = view.findViewById(R.id.view_right);
        leftButton = view.findViewById(R.id.view_left);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        // The layout must be focusable in touch mode to receive key events, and its key listener
        // only sees keys while it holds focus.
        if (!dismissable) {
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
            // Swallow the back key so the dialog cannot be dismissed
            layout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Consumes only the ACTION_UP of the back key by returning true. Every other
                    // event, including the back key's ACTION_DOWN, gets false and goes to default
                    // handling.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                return true;
                            default:
                                return false;
                        }
                    }
                    return false;
                }
            });
        }

        // Settings and clients are installed before loadUrl, so the first load already uses them.
        configureWebView();

        webView.loadUrl(url);
    }

    /**
     * JavaScript and DOM storage are turned on for the pages. A wide viewport with overview mode
     * fits the page to the dialog width. Zoom is allowed without on-screen controls. LOAD_NO_CACHE
     * makes each load fetch from the network rather than the cache.
     */
    private void configureWebView() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setGeolocationEnabled(false);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewHandler());
        webView.setWebChromeClient(new ChromeClient());
    }

    /**
     * Must be called before the dialog's view is created; later calls are not read by initViews.
     */
    public WebDialog setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
        return this;
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    /**
     * An empty or null text keeps the text from the layout, since onStart only sets non-empty
     * text.
     */
    public WebDialog setLeftButton(String leftText, boolean selected) {
        this.leftText = leftText;
        this.leftSelected = selected;
        return this;
    }

    public WebDialog setRightButton(String rightText, boolean selected) {
        this.rightText = rightText;
        this.rightSelected = selected;
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps are ignored and the dialog stays open.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.view_left: {
                listener.onLeftClicked(this);
                break;
            }
            case R.id.view_right: {
                listener.onRightClicked(this);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_web, container, false);
        // A saved url replaces the field only when it is non-empty; otherwise the constructor's
        // url is kept.
        if (savedInstanceState != null) {
            String url = savedInstanceState.getString("url");
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
            }
        }
        initViews(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Puts focus back on the layout on every resume, so the back-key filter keeps working
        // after the dialog returns to the foreground.
        if (!dismissable) {
            layout.requestFocus();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written under "url", the key onCreateView reads back on recreation.
        outState.putString("url", url);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Touches outside the dialog never cancel it, whatever dismissable is set to.
            getDialog().setCanceledOnTouchOutside(false);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        // Colours are chosen again on every onStart from the selected flags set by setLeftButton
        // and setRightButton.
        leftButton.setTextColor(getResources().getColor(leftSelected ? R.color.colorPrimary : R.color.gray));
        rightButton.setTextColor(getResources().getColor(rightSelected ? R.color.colorPrimary : R.color.gray));
    }


    public class ChromeClient extends WebChromeClient {
    }


    public class WebViewHandler extends WebViewClient {
        /**
         * A URL containing cloud_app_private opens ProtocolActivity with PRIVACY_POLICY_URL, and
         * one containing cloud_app_service opens it with SERVICE_TERMS_URL. Returning true keeps
         * the WebView from loading that link itself. A null URL and all other URLs go to the
         * default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (null != url) {
                if (url.contains("cloud_app_private")) {
                    ProtocolActivity.start(getContext(), ProtocolActivity.PRIVACY_POLICY_URL);
                    return true;
                } else if (url.contains("cloud_app_service")) {
                    ProtocolActivity.start(getContext(), ProtocolActivity.SERVICE_TERMS_URL);
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Shown at each page start and hidden again by onPageFinished, onReceivedHttpError or
            // onReceivedError.
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Logger.debug(TAG, "onPageFinished: url:" + url);

            // The WebView is made visible and the loading view hidden, whether the page loaded or
            // failed.
            view.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Logger.verbose(TAG, "shouldInterceptRequest: url:" + url);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            Logger.debug(TAG, "onReceivedHttpError: " + errorResponse.toString());

            view.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            super.onReceivedError(view, request, error);

            Logger.debug(TAG, "onReceivedError: " + error.toString());

            view.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

            // Chooses a fallback from the query of the failed request. A query containing
            // cloud_app_popup loads the bundled popup page, one containing cloud_app_update loads
            // the bundled update page, and anything else, or no query at all, loads nothing
            // further. For example, a query of page=cloud_app_update loads the bundled update
            // page.
            Uri requestUrl = request.getUrl();
            String queryText = null;
            if (null != requestUrl) {
                queryText = requestUrl.getQuery();
            }

            Logger.warn(TAG, "onReceivedError, query:" + queryText);

            // Fall back to the bundled pages when the remote page fails to load
            if (queryText != null) {
                if (queryText.contains("cloud_app_popup")) {
                    webView.loadUrl("file:///android_asset/h5/cloud_app_popup.html");
                } else if (queryText.contains("cloud_app_update")) {
                    webView.loadUrl("file:///android_asset/h5/cloud_app_update.html");
                }
            }
        }


    }
}
