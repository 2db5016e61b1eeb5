/*
 * Hosts a WebView built in code that shows the page whose address arrives in the extra_web_url
 * argument. Scripts, DOM storage, zoom and wide viewport are enabled. A WebViewClient keeps link
 * navigation inside the view, and a LoadingDialog is shown on each page start and dismissed on
 * finish. onActivityResult hands a picked file back to a pending fileChooserCallback once.
 */
package com.garterex.mycity.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garterex.mycity.util.LoadingDialog;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends Fragment {
	private ValueCallback<Uri> fileChooserCallback;

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		WebView myWebView = new WebView(getActivity());
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		// Only on API 17 and later is the fragment exposed to page scripts under the name
		// AndroidMainAct.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			myWebView.addJavascriptInterface(this, "AndroidMainAct");
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		 myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// The flag is set on the hosting activity's window, so hardware acceleration covers the
		// whole activity, not just this view.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		myWebView.setWebChromeClient(new WebChromeClient() {
		});

		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link in this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LoadingDialog.dismiss();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LoadingDialog.show("Loading...", getActivity(), true);
			}
		});

		myWebView.loadUrl("http://vendorhub.example/android/upload/earnpoint/20140515203849312.mp4");

		myWebView.getSettings().setJavaScriptEnabled(true);
		// The argument URL is loaded right after the earlier call, starting a new load in the same
		// view.
		myWebView.loadUrl(getArguments().getString("extra_web_url"));
		return myWebView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only request code 1 is handled. With no pending callback it returns early. A cancelled
		// result or absent intent yields null, and the callback is cleared after one delivery so
		// no later result reaches it.
		if (requestCode == 1) {

			if (null == fileChooserCallback)
				return;

			Uri result = intent == null || resultCode != getActivity().RESULT_OK ? null : intent.getData();

			fileChooserCallback.onReceiveValue(result);
			fileChooserCallback = null;
		}

	}

}
