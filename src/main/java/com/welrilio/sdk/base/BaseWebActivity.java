/*
 * Hosts web pages inside the app for subclasses that load content into webView. The client keeps
 * every navigation in the same WebView and shows one loading dialog from page start to page
 * finish. The back button and the hardware back key both end in exit, which may sign out first.
 * The hardware key first steps back through WebView history.
 */
package com.welrilio.sdk.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.utils.LoadingUtils;
import com.welrilio.sdk.utils.LogUtils;
import com.welrilio.sdk.utils.ResourceUtils;

/**
 * Base screen with a title, back button and WebView from the layout "welrilio_activity_web". The
 * views and the client are bound in onCreate, so webView is null until super.onCreate has
 * returned.
 */
public abstract class BaseWebActivity extends BaseActivity {

    protected WebView webView;
    protected TextView titleView;
    protected ImageView backButton;
    protected Context context;
    protected Dialog loadingDialog;

    /**
     * When true, the next exit signs out once. It is cleared before the sign-out call, so a second
     * exit only finishes.
     */
    protected boolean signOutOnBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any ResourceUtils lookup, which needs a context to resolve names.
        context = this;
        setContentView(ResourceUtils.getLayoutId(context, "welrilio_activity_web"));
        backButton = (ImageView) findViewByName("welrilio_back_iv");
        titleView = (TextView) findViewByName("welrilio_title_tv");
        webView = (WebView) findViewByName("welrilio_webview");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(webViewClient);
    }

    /**
     * A field initializer, so the client already exists when onCreate passes it to
     * setWebViewClient.
     */
    protected WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading in the same view keeps links from opening in another
            // app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new start before the previous page finished, as with a redirect, first closes the
            // old dialog so only one stays open.
            if (loadingDialog != null){
                LoadingUtils.dismiss(loadingDialog);
            }
            loadingDialog = LoadingUtils.showLoading(context, null);
            LogUtils.debug(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LoadingUtils.dismiss(loadingDialog);
            LogUtils.debug(url);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // With history, back goes one page back and consumes the key. Without history, exit runs
        // and the key still reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exit();
            }
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void exit() {
        if (signOutOnBack){
            signOutOnBack = false;
            ZDSdkManager.getInstance().signOut(ZDSdkManager.getInstance().getCurrActivity());
        }
        finish();
    }
}
