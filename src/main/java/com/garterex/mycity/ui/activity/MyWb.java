/*
 * Shows the URL from the "extra_web_url" extra in a WebView, behind a progress dialog saying the
 * user is being redirected to a store. JavaScript, zoom controls, wide viewport, overview mode and
 * form-data saving are turned on. Of the clients set in setupWebView, only the last anonymous
 * WebViewClient stays active. It closes the dialog when a page finishes, toasts load errors and
 * keeps every link inside the same WebView. onActivityResult returns a picked file Uri through
 * filePathCallback for request code 1 when a callback is waiting.
 */
package com.garterex.mycity.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garterex.mycity.R;

public class MyWb extends Activity {

    WebView webView;
    ProgressDialog progressDialog;
    /**
     * When set, it receives one Uri or null from onActivityResult and is then cleared.
     */
    private ValueCallback<Uri> filePathCallback;

    private void setupWebView(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new UrlOverrideClient());
        // The dialog is shown before loading starts and stays up until the first onPageFinished.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("\"We are redirecting you to store. Please wait for few seconds after blank screen appears.\"");
        progressDialog.show();
        // Each setWebViewClient call replaces the previous client, so this anonymous one is the
        // client that handles events.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire for redirects and later pages too; the isShowing check
                // makes repeat calls harmless.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(MyWb.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of passing links to another app.
                view.loadUrl(url);
                return true;

            }
        });
        webView.loadUrl(url);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes, or with no callback waiting, are ignored.
        if (requestCode != 1 || filePathCallback == null) {
            return;
        }

        Uri results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                results = intent.getData();
            }
        }
        // A cancelled pick, or one with no data, delivers null. The callback is then cleared so it
        // is answered only once.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webview);

        String webUrl = getIntent().getStringExtra("extra_web_url");
        setupWebView(webUrl);
    }

    /**
     * Loads every link in the same view. It is replaced by the anonymous client that setupWebView
     * sets right after it.
     */
    private class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
