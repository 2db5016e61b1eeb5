/*
 * Shows one store's details from the "extra_store_list" Parcelable argument: a logo, a tagline and
 * a three-tab pager holding the cashback offers list, the terms as HTML and the about-us text as
 * HTML. storeDetail is assigned in onCreateView and then read by onViewCreated, the pager adapter
 * and the click handler, so it must be non-null before the view is built. Tapping the bottom text
 * posts a "getstoreurl" JSON request. If the reply's response field is "OK", the returned cashback
 * URL opens in an ACTION_VIEW activity; otherwise a toast reports the error.
 */
package com.garterex.mycity.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.ui.adapter.CashbackStoreAdapter;
import com.garterex.mycity.ui.widget.SlidingTabLayout;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.GetStoreUrlRequest;
import com.garterex.mycity.webservices.model.response.GetStoreUrlResponse;
import com.garterex.mycity.webservices.model.response.GetStoresInnerModel;
import com.garterex.mycity.webservices.model.response.StoreDetailModel;
import com.garterex.mycity.webservices.task.JsonPostTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShopEarnDetailFragment extends Fragment {
	
	private ViewPager viewPager;
	private SlidingTabLayout tabLayout;
	/**
	 * Indexed by pager position, so its order must match cashbackTab, termsTab and aboutTab, and
	 * its length must match getCount.
	 */
	private String[] tabTitles = { "Reward", "Store T&C", "About us" };

	/**
	 * Replaced by the store's own cashback list when the first page is instantiated.
	 */
	private ArrayList<GetStoresInnerModel> cashbackItems = new ArrayList<GetStoresInnerModel>();
	private StoreDetailModel storeDetail;
	private String apiUrl;
	
	private ImageView logoView;
	private TextView taglineView, bottomView;

	CashbackStoreAdapter cashbackAdapter;

	ListView cashbackList;
	TextView termsView;

	/**
	 * Pager positions of each tab; instantiateItem compares the requested position against these.
	 */
	int cashbackTab=0,termsTab=1,aboutTab=2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Index 1 of the split requires the stored city parameter to contain "cityId="; for
		// example "cityId=12" splits into "" and "12", which gives the host "D12". Without the
		// marker, an ArrayIndexOutOfBoundsException is thrown.
		apiUrl="http://D"+AppPreferences.getCityIdParam(getActivity()).split("cityId=")[1]+".mycityapp.in/android/process_new.aspx";
		// Every later step dereferences storeDetail without a null check, so this argument must be
		// present.
		storeDetail = getArguments().getParcelable("extra_store_list");
		// The store URL request always goes to this endpoint
		apiUrl="http://domainserverdeal.in/processapi.aspx";
		LayoutInflater lf = getActivity()
				.getLayoutInflater();
		View view = lf.inflate(R.layout.detail_e_shop_earn_fragment,
				container, false);

		return view;
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	

		logoView = (ImageView) view.findViewById(R.id.imgDetaileShopEarn);
		taglineView = (TextView) view
				.findViewById(R.id.text_valid_detail_shopearn);
		bottomView=(TextView) view.findViewById(R.id.text_bottom_detail_shopearn);
		
		// A null logo URL shows the default banner directly; otherwise Picasso loads the logo and
		// shows the banner as a placeholder while it loads.
		if (storeDetail.getStorelogo() != null)
			Picasso.with(getActivity().getApplicationContext())
					.load(storeDetail.getStorelogo())
					.placeholder(getResources().getDrawable(R.drawable.default_banner))
					.into(logoView);
		else
			logoView.setImageDrawable(getResources().getDrawable(
					R.drawable.default_banner));
		
		taglineView.setText(storeDetail.getTagline());
		
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager.setAdapter(new StorePagerAdapter());
		
		tabLayout = (SlidingTabLayout) view
				.findViewById(R.id.sliding_tabs_detail_eshopnearn);

		// Tabs share the width evenly and use tab_item_pager with its txvPagerHeader text view for
		// each title.
		tabLayout.setDistributeEvenly(true);
		tabLayout.setTabViewIds(R.layout.tab_item_pager,
				R.id.txvPagerHeader);
		// The indicator colour is txt_red for every position.
		tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(
						R.color.txt_red);
			}

		});
		
		// The store id is read when the click happens, not when the listener is created.
		bottomView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openStoreUrl(storeDetail.getStoreid());
			}
		});

		// Binds the tabs to the pager, which already has its adapter, and starts on the first
		// page.
		tabLayout.setViewPager(viewPager, 0);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		
			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
		
			@Override
			public void onPageSelected(int position) {
			}
		});

	}
	
	/**
	 * Builds each of the three pages on demand; the page's View is also the key object that the
	 * pager tracks.
	 */
	class StorePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// This works because instantiateItem returns the inflated view itself.
			return o == view;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// Position 0 fills a ListView with the store's cashback offers.
			if (position == cashbackTab) {
				cashbackItems = storeDetail.getCashback();
				LayoutInflater lf = getActivity()
						.getLayoutInflater();
				view = lf.inflate(
						R.layout.fragment_cashback_shopnearn, container, false);

				cashbackList = (ListView) view
						.findViewById(R.id.cashback_shopearn_list);
				// The adapter receives cashbackTab, which is 0, as its second argument.
				cashbackAdapter = new CashbackStoreAdapter(getActivity()
						.getApplicationContext(), cashbackTab);
				cashbackAdapter.setOffers(cashbackItems);
				cashbackList.setAdapter(cashbackAdapter);
				container.addView(view);

			} else if (position == termsTab) {
				LayoutInflater lf = getActivity()
						.getLayoutInflater();
				// Terms and about-us share the same layout, so termsView ends up pointing at
				// whichever of the two pages was built last.
				view = lf.inflate(R.layout.fragment_store_tc_shopnearn, container, false);

				termsView = (TextView) view.findViewById(R.id.txvdetail_terms);
				// Html.fromHtml renders the terms markup as styled text.
				termsView.setText(Html.fromHtml(storeDetail.getTerms()));
				container.addView(view);
			}else if (position==aboutTab){
				LayoutInflater lf = getActivity()
						.getLayoutInflater();
				view = lf.inflate(R.layout.fragment_store_tc_shopnearn, container, false);

				termsView = (TextView) view.findViewById(R.id.txvdetail_terms);
				termsView.setText(Html.fromHtml(storeDetail.getAboutus()));
				container.addView(view);
			}
			// A position outside 0 to 2 would return null, but getCount keeps positions inside
			// that range.
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removes exactly the view that instantiateItem added for this position.
			container.removeView((View) object);
		}
		
	}
	/**
	 * Posts the store URL request and opens the returned link; when offline, only a toast is
	 * shown.
	 */
	private void openStoreUrl(final String storeId) {
		if (DeviceInfo.isNetworkConnected(getActivity())) {
			// The dialog is dismissed first thing in the callback, whatever the outcome.
			LoadingDialog.show("Loading...", getActivity(), false);
			JsonPostTask postTask = new JsonPostTask(getActivity(),
					new OnStringPairReadyListener() {

						@Override
						public void onStringPairReady(String response,
								String value) {
							LoadingDialog.dismiss();						
							// If the fragment's view is gone when the reply arrives, the reply is
							// dropped after the dialog is closed.
							if (getView() == null) return;
							try {
								Gson gson = new Gson();
								GetStoreUrlResponse result = gson.fromJson(
										response,
										GetStoreUrlResponse.class);

								// The response check ignores case, so "ok" is accepted too.
								if (result != null && result.getResponse().equalsIgnoreCase(
										"OK")) {

									String url = result.getCashbackurl();
									if (!(url.startsWith("http://") || url
											.startsWith("https://"))) {
										url = "http://" + url;

									}
									Intent i = new Intent(
											Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									ShopEarnDetailFragment.this.startActivity(i);

								} else {
									Toast.makeText(getActivity().getApplicationContext(), "Some error occured..",Toast.LENGTH_SHORT).show();
								}

							} catch (JsonSyntaxException e) {

								// Malformed JSON shows the same error toast as a non-OK reply.
								e.printStackTrace();
								Toast.makeText(getActivity().getApplicationContext(), "Some error occured..",Toast.LENGTH_SHORT).show();
							}
						}
					}, "getstoreurl");
			// The task receives the endpoint and the JSON body as its two string parameters.
			postTask.execute(new String[] { apiUrl, buildStoreRequest(storeId) });
		} else {
			Toast.makeText(getActivity(), getString(R.string.network_error),Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Serialises a GetStoreUrlRequest with Gson, filled from the stored city, user id and name
	 * preferences.
	 */
	private String buildStoreRequest(String storeId) {

		GetStoreUrlRequest request = new GetStoreUrlRequest();
		request.setReqtype("getstoreurl");
		request.setCity(AppPreferences.getCityIdParam(getActivity()).split("cityId=")[1]);
		request.setUserid(AppPreferences.getUserId(getActivity()));
		// Strips the field markers and ampersands without adding spaces, so
		// "prefix=Dr&firstName=A&lastName=B" becomes "DrAB".
		request.setName(AppPreferences
				.getNameParams(getActivity()).replace("firstName=", "").replace("lastName=", "").replace("prefix=", "").replace("&", ""));
		request.setStoreid(storeId);
		request.setEarnby("store");

		Gson gsonRequest = new Gson();
		String requestString = gsonRequest.toJson(request);

		return requestString;
	}
}
