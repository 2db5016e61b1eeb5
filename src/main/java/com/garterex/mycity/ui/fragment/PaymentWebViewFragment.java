/*
 * Hosts a WebView for a payment page whose URL comes from the "extra_web_url" argument, with
 * JavaScript and DOM storage enabled. The inner client shows a loading dialog while each page
 * loads and keeps every navigation inside this WebView. Reaching the success URL instead empties
 * the stored cart, zeroes the cart badge and switches the dashboard to its home screen.
 */
package com.garterex.mycity.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garterex.mycity.R;
import com.garterex.mycity.system.db.tables.ProductCartStore;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.LoadingDialog;

public class PaymentWebViewFragment extends Fragment {
	WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_webview, container,
				false);

		webView = (WebView) rootView.findViewById(R.id.webview);
		webView.loadUrl(getArguments().getString("extra_web_url"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new PaymentWebViewClient());
		return rootView;
	}

	public class PaymentWebViewClient extends WebViewClient {
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LoadingDialog.show("Loading...", getActivity(), true);
        }
		
        @Override
        public void onPageFinished(WebView view, String url) {
        	LoadingDialog.dismiss();
        }
    
        // The payment success redirect clears the cart and returns to the home screen
        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The match is exact string equality, so an extra parameter or different letter case
			// takes the else branch. The casts below require the host to be a DashboardActivity.
			if(url.equals("https://www.portal.example/android/paymentResponse.aspx?response=success")){
				// deleting cart table
				new ProductCartStore(getActivity()).deleteAllCartItems();
				((DashboardActivity) getActivity()).updateCartBadge(0);
				((DashboardActivity) getActivity()).showHomeFragment();
			}else{
				view.loadUrl(url);
			}
			
			return true;
		}

	}
}
