/*
 * Drives the home dashboard screen. It inflates a set of cards and floating action buttons, runs a
 * banner carousel that advances on its own and shows dot indicators, and turns each card tap into
 * either a fragment switch on DashboardActivity or a JSON POST whose reply opens the next
 * fragment. Requests go through JsonPostTask or MultipartUploadTask to serverUrl. Replies come
 * back through an onStringPairReady callback, either this fragment's own, which dispatches on the
 * request tag, or an inline listener, and each handler first dismisses the LoadingDialog opened
 * before its request. Both server URLs and most request bodies depend on the city id read from
 * stored preferences, so onCreate must run before any click handler or openWebUrl.
 */
package com.garterex.mycity.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.constants.AppConstants;
import com.garterex.mycity.location.LocationCallback;
import com.garterex.mycity.location.LocationType;
import com.garterex.mycity.system.db.tables.EarnPointDao;
import com.garterex.mycity.system.db.tables.NotificationDao;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.BitmapLoader;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.MediaFileUtils;
import com.garterex.mycity.util.StringUtils;
import com.garterex.mycity.webservices.model.request.BaseRequest;
import com.garterex.mycity.webservices.model.request.BaseUserRequest;
import com.garterex.mycity.webservices.model.request.EarnRedeemWebRequest;
import com.garterex.mycity.webservices.model.request.RechargeProviderRequest;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.response.BroadcastLoginResponse;
import com.garterex.mycity.webservices.model.response.DashboardBannerResponse.BannerModel;
import com.garterex.mycity.webservices.model.response.GetAppsResponseModel;
import com.garterex.mycity.webservices.model.response.GetStoresResponseModel;
import com.garterex.mycity.webservices.model.response.MessageComposeVendorListResponse;
import com.garterex.mycity.webservices.model.response.RechargeProviderHomeListResponse;
import com.garterex.mycity.webservices.model.response.RechargeProviderHomeResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.model.response.UpdatePointsResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;
import com.garterex.mycity.webservices.task.MultipartUploadTask;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Home Dashboard Fragment
 */
public class HomeDashboardFragment extends Fragment implements OnClickListener,AnimationListener,OnStringPairReadyListener {
	/**
	 * Expanding this menu shows backLayout and collapsing hides it (see the update listener in
	 * onCreateView); it is collapsed again in onPause and whenever either of its two buttons is
	 * tapped.
	 */
	private FloatingActionsMenu floatingMenu;
	private FloatingActionButton whatsAroundButton,cityInfoButton;
	private LinearLayout backLayout;
	private NotificationDao dbHelper;
	private TextView countText;
	/**
	 * Index of the page last reported by onPageSelected; bannerRunnable advances from this value,
	 * not from the pager's own current item.
	 */
	private int currentBannerIndex;
	/**
	 * Created in onCreate with the calling thread's looper; it only holds the pending
	 * bannerRunnable, which scheduleBannerSlide replaces and onStop removes.
	 */
	private Handler bannerHandler;
	private ViewPager bannerPager;
	private BannerPagerAdapter bannerAdapter;
	private LinearLayout indicatorLayout;
	/**
	 * Scratch reference to the most recently inflated indicator dot; each dot's view id is set to
	 * its banner index.
	 */
	private View indicatorView;
	private float screenDensity;
	/**
	 * Both are built in onCreate from the city id; serverUrl is the endpoint for every request
	 * below, and two onClick cases swap it for a moment.
	 */
	private String infoUrl, serverUrl;
	private ScrollView scrollView;
	private TextView discountText, shoppingText;
	/**
	 * Static, so the value is shared by every instance of this fragment; onCreateView resets it
	 * from the layout's initial visibility, and the earn/redeem card toggles it.
	 */
	private static boolean isEarnRedeemExpanded = false, unusedFlag = false;
	private LinearLayout earnSubLayout, earnRedeemSubLayout, redeemSubLayout;
	/**
	 * Posted by scheduleBannerSlide with a 5 second delay; it moves the pager one page forward and
	 * wraps to the start.
	 */
	Runnable bannerRunnable = new Runnable() {
		@Override
		public void run() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Example with 3 banners: from index 2 the next value is 3, which equals
					// getCount(), so it wraps to 0.
					int nextBanner = currentBannerIndex + 1;
					if (nextBanner == bannerAdapter.getCount()) {
						nextBanner = 0;
					}
					bannerPager.setCurrentItem(nextBanner);
				}
			});
		}
	};
	/**
	 * Set in onCreate and read by the static openWebUrl and by onCreateView, both of which cast it
	 * to DashboardActivity.
	 */
	public static Activity currentActivity;

	/**
	 * Static entry point that opens a URL in a WebViewFragment without holding a fragment
	 * reference; it needs onCreate to have set currentActivity to a DashboardActivity first.
	 */
	public static void openWebUrl(final String path) {
		final Bundle args = new Bundle();
		args.putString("extra_web_url", path);
		final WebViewFragment webFragment = new WebViewFragment();
		((DashboardActivity) currentActivity).showFragment(webFragment,
				"tag_webview_fragment", args);
	}

	/**
	 * Each of these cards registers this fragment as its click listener, and onClick picks the
	 * action by view id.
	 */
	private CardView vendorAreaCard, rechargeBillCard, dealCard, learnCard,
			physicalProductCard, shopEarnCard, viewAdCard, localShopCard,
			quizCard, downloadAppCard, earnRedeemCard, cityDirectoryCard,
			referEarnCard, partnerCard, rechargeMainCard, freeListingCard, classifiedCard;

	/**
	 * Wires every view and listener in one pass; the banner adapter and indicators are built from
	 * the activity's banner list as it stands at this moment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_dashboard, container, false);
		// The adapter gets its list before populateIndicators runs, because that method takes the
		// dot count from bannerAdapter.getCount().
		bannerAdapter = new BannerPagerAdapter(getActivity());
		bannerAdapter.setBanners(((DashboardActivity) currentActivity)
				.getBannerList());
		indicatorLayout = (LinearLayout) rootView
				.findViewById(R.id.lyrIndicator);
		bannerPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		floatingMenu = (FloatingActionsMenu) rootView
				.findViewById(R.id.FloatingMenu);
		// The menu may come back expanded with the view, so it is forced closed to keep backLayout
		// in step with it.
		if (floatingMenu.isExpanded()) {
			floatingMenu.collapse();
		}
		cityInfoButton = (FloatingActionButton) rootView
				.findViewById(R.id.actionCityInfo);
		whatsAroundButton = (FloatingActionButton)
				rootView.findViewById(R.id.actionWhatsaround);
		backLayout = (LinearLayout) rootView.findViewById(R.id.lyrBack);
		floatingMenu
				.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
					@Override
					public void onMenuExpanded() {
						backLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onMenuCollapsed() {
						backLayout.setVisibility(View.GONE);
					}
				});

		cityInfoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				floatingMenu.collapse();
				// Takes the text after the first "cityId=", e.g. "name=a&cityId=7" gives "7"; if
				// the stored string lacks that marker, index 1 is out of range and this throws.
				String cityId = AppPreferences.getCityInfo(getActivity()).split("cityId=")[1];
				Bundle args = new Bundle();
				args.putString("extra_web_flow", "information");
				args.putString("extra_web_url", infoUrl + "?cityId=" + cityId);
				WebViewFragment webFragment = new WebViewFragment();
				((DashboardActivity) getActivity()).showFragment(
						webFragment, "tag_webview_fragment", args);
			}
		});
		whatsAroundButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				floatingMenu.collapse();
				final WhatsAroundFragment didFragment = new WhatsAroundFragment();
				((DashboardActivity) getActivity()).showFragment(didFragment,
						"tag_whats_around_fragment", null);
			}
		});

		// Show Welcome message
		String fullName = AppPreferences.getName(currentActivity);
		final TextView welcomeText = (TextView) rootView.findViewById(R.id.txvName);
		welcomeText.setText("Hi ! " + fullName);
		countText = (TextView) rootView.findViewById(R.id.txvCount);
		dbHelper = new NotificationDao(currentActivity);
		discountText = (TextView) rootView.findViewById(R.id.txvRecharge);
		shoppingText = (TextView) rootView.findViewById(R.id.txvShopping);
		classifiedCard = (CardView) rootView.findViewById(R.id.txvClassified);
		cityDirectoryCard = (CardView) rootView.findViewById(R.id.txvCityDirectory);
		earnRedeemCard = (CardView) rootView.findViewById(R.id.txvEarnRedeem);
		shopEarnCard = (CardView) rootView.findViewById(R.id.shop_earn_sub);
		viewAdCard = (CardView) rootView.findViewById(R.id.viewAd_earn_sub);
		downloadAppCard = (CardView) rootView.findViewById(R.id.download_app_earn_sub);
		quizCard = (CardView) rootView.findViewById(R.id.quiz_earn_sub);
		rechargeBillCard = (CardView) rootView.findViewById(R.id.recharge_bill_sub_redeem);
		dealCard = (CardView) rootView.findViewById(R.id.deal_sub_redeem);
		learnCard = (CardView) rootView.findViewById(R.id.learn_sub_redeem);
		physicalProductCard = (CardView) rootView.findViewById(R.id.phy_product_sub_redeem);
		earnSubLayout = (LinearLayout) rootView.findViewById(R.id.sublayout_earn);
		earnRedeemSubLayout = (LinearLayout) rootView.findViewById(R.id.sublayout_earnredeem);
		// Syncs the static flag with the layout's starting state so the first tap on the
		// earn/redeem card toggles the right way.
		isEarnRedeemExpanded = earnRedeemSubLayout.getVisibility() == View.VISIBLE;
		redeemSubLayout = (LinearLayout) rootView.findViewById(R.id.sublayout_redeem);
		localShopCard = (CardView) rootView.findViewById(R.id.local_shop_earn_sub);
		partnerCard = (CardView) rootView.findViewById(R.id.txvPartnerWthUs);
		referEarnCard = (CardView) rootView.findViewById(R.id.txtReferNEarn);
		rechargeMainCard = (CardView) rootView.findViewById(R.id.txvRechargeMain);
		freeListingCard = (CardView) rootView.findViewById(R.id.txvFreeBusinessListing);
		// The redeem sub layout starts hidden; the radio group below swaps it with the earn sub
		// layout.
		redeemSubLayout.setVisibility(View.GONE);
		rootView.findViewById(R.id.txvAboutUs).setOnClickListener(this);
		rootView.findViewById(R.id.whatsAround).setOnClickListener(this);
		rechargeMainCard.setOnClickListener(this);
		cityDirectoryCard.setOnClickListener(this);
		shopEarnCard.setOnClickListener(this);
		viewAdCard.setOnClickListener(this);
		downloadAppCard.setOnClickListener(this);
		quizCard.setOnClickListener(this);
		rechargeBillCard.setOnClickListener(this);
		dealCard.setOnClickListener(this);
		learnCard.setOnClickListener(this);
		physicalProductCard.setOnClickListener(this);
		localShopCard.setOnClickListener(this);
		partnerCard.setOnClickListener(this);
		referEarnCard.setOnClickListener(this);
		freeListingCard.setOnClickListener(this);
		RadioGroup earnRedeemRadioGroup = (RadioGroup) rootView
				.findViewById(R.id.earn_redeem_group);
		earnRedeemRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any checked id other than the earn button shows the redeem layout, so
						// only two states exist.
						if (checkedId == R.id.rdBtnEarnSubLayout) {
							earnSubLayout.setVisibility(View.VISIBLE);
							redeemSubLayout.setVisibility(View.GONE);
						} else {
							earnSubLayout.setVisibility(View.GONE);
							redeemSubLayout.setVisibility(View.VISIBLE);
						}
					}
				});

		rootView.findViewById(R.id.txvMessageInbox).setOnClickListener(this);

		// Indicators are built once here with dot 0 selected; onPageSelected rebuilds them from
		// scratch on every page change.
		bannerPager.setAdapter(bannerAdapter);
		populateIndicators();

		bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Clears and re-inflates every dot. Example with 4 banners and index 2: dots 0 to
				// 3 are added and only dot 2 is selected.
				indicatorLayout.removeAllViews();
				for (int i = 0; i < bannerAdapter.getCount(); i++) {
					indicatorView = getActivity().getLayoutInflater()
							.inflate(R.layout.circular_indicator, indicatorLayout,
									false);
					indicatorView.setId(i);
					if (i == index) {
						indicatorView.setSelected(true);
					} else {
						indicatorView.setSelected(false);
					}
					indicatorLayout.addView(indicatorView);
				}
				currentBannerIndex = index;
				// Each selection, whether by swipe or by the timer, restarts the 5 second
				// countdown, so a manual swipe delays the next automatic slide.
				scheduleBannerSlide();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		vendorAreaCard = (CardView) rootView.findViewById(R.id.txvVendorArea);
		// Vendor-mode users see the vendor area card in place of the free listing card; any other
		// mode gets the reverse.
		if (AppPreferences.getUserMode(getActivity())
				.equals(getActivity().getString(R.string.mode_vendor))) {
			vendorAreaCard.setVisibility(View.VISIBLE);
			freeListingCard.setVisibility(View.GONE);
		} else {
			vendorAreaCard.setVisibility(View.GONE);
			freeListingCard.setVisibility(View.VISIBLE);
		}
		// Add CLick listener for vendor area
		classifiedCard.setOnClickListener(this);
		vendorAreaCard.setOnClickListener(this);
		earnRedeemCard.setOnClickListener(this);
		return rootView;
	}

	/**
	 * Handles the profile picture source: request code 1002 is a camera photo that is decoded,
	 * rotated upright and saved before upload; any other code with RESULT_OK uploads the file path
	 * from the returned URI.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// 1002: picture taken with the camera
			if (requestCode == 1002) {
				try {
					// Decodes at a width chosen by BitmapLoader for this device instead of full
					// resolution.
					int loadTargetThumbWidth = BitmapLoader
							.getImageTargetWidth(getActivity());
					Bitmap bitmap = BitmapLoader.decodeFile(photoFile,
							loadTargetThumbWidth);
					ExifInterface exif = new ExifInterface(photoFile.getPath());
					// Defaults to 1 (normal) when the tag is absent; only the 90, 180 and 270
					// values change the matrix, and any other value leaves it as identity.
					int imgAngle = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION, 1);
					Log.e("Capture image", "oreination" + imgAngle);
					Matrix mat = new Matrix();
					switch (imgAngle) {
						case ExifInterface.ORIENTATION_NORMAL:
							break;

						case ExifInterface.ORIENTATION_ROTATE_90:
							mat.postRotate(90);
							break;

						case ExifInterface.ORIENTATION_ROTATE_180:
							mat.postRotate(180);
							break;

						case ExifInterface.ORIENTATION_ROTATE_270:
							mat.postRotate(270);
							break;
					}
					// Builds a rotated copy; for 90 or 270 the width and height of the result
					// swap.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), mat, true);
					// Saved under the current time in milliseconds as its name, and that saved
					// path is what gets uploaded.
					capturedImagePath = MediaFileUtils
							.saveCapturedImage(getActivity(), bitmap, ""
									+ System.currentTimeMillis());
					uploadProfilePic(capturedImagePath);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Some error occurred",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Uses the path part of the returned URI directly as a file path for the upload.
				selectedFilePath = data.getData().getPath();
				uploadProfilePic(selectedFilePath);
			}
		}
	}

	/**
	 * Path of the last gallery-picked image passed to uploadProfilePic.
	 */
	private String selectedFilePath;
	/**
	 * Path of the last rotated camera image saved by MediaFileUtils.
	 */
	private String capturedImagePath;
	private File photoFile;

	/**
	 * Runs before onCreateView, so everything set here is ready for the view wiring and the click
	 * handlers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before openWebUrl or onCreateView cast it.
		currentActivity = getActivity();
		bannerHandler = new Handler();
		screenDensity = getResources().getDisplayMetrics().density;
		// Both URLs insert the city id between a fixed prefix and suffix; they are built once, so
		// a later change to the stored city is not seen until the fragment is created again.
		infoUrl = "http://D"
				+ AppPreferences.getCityInfo(getActivity()).split("cityId=")[1]
				+ ".citydesk.example/android/information.aspx";
		serverUrl = "http://D"
				+ AppPreferences.getCityInfo(getActivity()).split("cityId=")[1]
				+ ".citydesk.example/android/process_new.aspx";
	}

	/**
	 * Removing before posting keeps at most one slide pending, so repeated calls restart the timer
	 * instead of stacking slides.
	 */
	private void scheduleBannerSlide() {
		bannerHandler.removeCallbacks(bannerRunnable);
		bannerHandler.postDelayed(bannerRunnable, 5000L);
	}

	/**
	 * Adds one dot per banner with dot 0 selected, matching the pager's initial page.
	 */
	private void populateIndicators() {
		for (int i = 0; i < bannerAdapter.getCount(); i++) {
			indicatorView = getActivity().getLayoutInflater().inflate(
					R.layout.circular_indicator, indicatorLayout, false);
			indicatorView.setId(i);
			if (i == 0) {
				indicatorView.setSelected(true);
			} else {
				indicatorView.setSelected(false);
			}
			indicatorLayout.addView(indicatorView);
		}
	}

	/**
	 * Scrolls to the top 600 ms after start, through the scroll view's own message queue.
	 */
	@Override
	public void onStart() {
		super.onStart();
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		}, 600L);
	}

	/**
	 * Cancels the pending slide so bannerRunnable, which calls getActivity(), does not fire while
	 * the fragment is stopped; onResume schedules it again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		bannerHandler.removeCallbacks(bannerRunnable);
	}

	/**
	 * The animation callbacks are empty; the interface is implemented but no animation is handled
	 * here.
	 */
	@Override
	public void onAnimationEnd(Animation arg0) {

	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

	/**
	 * Maps each registered view id to its action; several ids share an action, e.g.
	 * txvRechargeMain, recharge_bill_sub_redeem and txvRecharge all call loadProviderList.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txvMessageInbox:
			{
				FlurryAgent.logEvent("On Message Board");
				((DashboardActivity) getActivity()).showNotificationsFragment();
				break;
			}
			case R.id.viewAd_earn_sub: {
				EarnPointDao dbHelper = new EarnPointDao(getActivity());
				// Expired rows are purged first, so the row count below only counts items still
				// valid at this moment.
				dbHelper.deleteExpired(System.currentTimeMillis());
				// With cached rows left, the list opens at once; otherwise a location is requested
				// first and the list opens from the callback.
				if (dbHelper.getRowCount() != 0) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("extra_is_professional_article", false);
					((DashboardActivity) getActivity()).showFragment(new EarnPointFragment(),
							"tag_earn_points_list", bundle);
				} else {
					((DashboardActivity) getActivity())
							.requestLocation(new LocationCallback() {
										@Override
										public void onLocationReady(Location loc, String str) {
											// The position is stored on the application object
											// before EarnPointFragment is shown, so it is already
											// there when the fragment starts.
											LatLng latLong = new LatLng(loc.getLatitude(), loc.getLongitude());
											((MyCityApplication) getActivity().getApplication()).setCurrentLatLng(latLong);
											Bundle bundle = new Bundle();
											bundle.putBoolean("extra_is_professional_article", false);
											((DashboardActivity) getActivity()).showFragment(new EarnPointFragment(),
													"tag_earn_points_list", bundle);
										}
									},
									LocationType.LAT_LONG);
				}
				break;
			}
			case R.id.shop_earn_sub: {
				// serverUrl is swapped because loadShoppingVendors reads it when it calls execute;
				// restoring it right after is enough, since the value has already been handed to
				// the task by then, and the restore also runs on the offline path.
				String cityServerUrl = serverUrl;
				serverUrl = "http://offers-api.example/processapi.aspx";
				loadShoppingVendors("getstores");
				serverUrl = cityServerUrl;
				break;
			}
			case R.id.local_shop_earn_sub: {
				// The slab value "0-Above" is passed unchanged into the city_deals request body.
				loadCityDeals("0-Above");
				break;
			}
			case R.id.download_app_earn_sub: {
				String cityServerUrl = serverUrl;
				serverUrl = "http://offers-api.example/processapi.aspx";
				loadShoppingVendors("getapps");
				serverUrl = cityServerUrl;
				break;
			}
			case R.id.quiz_earn_sub: {
				// Opens the web flow for the "quiz_contest" service through openBroadcastLogin.
				openBroadcastLogin("quiz_contest");
				break;
			}
			// Same action as txtReferNEarn: opens ReferFriendFragment with refer flow 0.
			case R.id.refer_earn_sub: {
				Bundle bundle = new Bundle();
				bundle.putInt("extra_refer_flow", 0);
				((DashboardActivity) getActivity()).showFragment(new ReferFriendFragment(),
						"tag_earn_refer_friend", bundle);
				break;
			}
			case R.id.txvEarnRedeem: {
				// Flips the shared static flag and the sub layout's visibility together, so the
				// two stay in step.
				if (isEarnRedeemExpanded) {
					earnRedeemSubLayout.setVisibility(View.GONE);
					isEarnRedeemExpanded = false;
				} else {
					isEarnRedeemExpanded = true;
					earnRedeemSubLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
			case R.id.txvCityDirectory: {
				Fragment directoryFragment = new CityDirectoryFragment();
				Bundle bundle = new Bundle();
				// Opens CityDirectoryFragment with flow-from value 4.
				bundle.putInt("extra_shopping_flow_from", 4);
				((DashboardActivity) getActivity()).showFragment(directoryFragment,
						"tag_merchant_directory_search", bundle);
				break;
			}
			case R.id.txvRechargeMain: {
				loadProviderList();
				break;
			}
			case R.id.txvFreeBusinessListing: {
				((DashboardActivity) getActivity()).showFragment(
						new VendorTypeFragment(),
						"tag_vendor_area_vendor_category_fragment",
						null);
				break;
			}
			case R.id.txvClassified: {
				((DashboardActivity) getActivity()).showFragment(
						new ClassifiedCategoryFragment(),
						"tag_webview_fragment",
						null);
				break;
			}
			case R.id.txvVendorArea: {
				loadVendorList();
				break;
			}
			case R.id.txtReferNEarn:
			{
				Bundle bundle = new Bundle();
				bundle.putInt("extra_refer_flow", 0);
				((DashboardActivity) getActivity()).showFragment(new ReferFriendFragment(),
						"tag_earn_refer_friend", bundle);
				break;
			}
			case R.id.txvAboutUs:// About Us
			{
				// Same web page as the city info floating button: infoUrl with the city id
				// appended as a query parameter.
				String cityId = AppPreferences.getCityInfo(getActivity()).split(
						"cityId=")[1];
				Bundle args = new Bundle();
				args.putString("extra_web_flow",
						"information");
				args.putString("extra_web_url", infoUrl
						+ "?cityId=" + cityId);

				WebViewFragment cityDirect = new WebViewFragment();
				((DashboardActivity) getActivity()).showFragment(cityDirect,
						"tag_webview_fragment", args);
				break;
			}

			case R.id.whatsAround: {
				((DashboardActivity) getActivity()).showFragment(new WhatsAroundFragment(),
						"tag_whats_around_fragment", null);
				break;
			}
			case R.id.recharge_bill_sub_redeem: {
				loadProviderList();
				break;
			}
			// Opens RedeemPointsFragment2 with the deals flag set.
			case R.id.deal_sub_redeem: {
				Bundle bundle = new Bundle();
				bundle.putBoolean("extra_is_deals", true);
				((DashboardActivity) getActivity()).showFragment(new RedeemPointsFragment2(),
						"tag_redumption_slab_fragment", bundle);
				break;
			}
			case R.id.learn_sub_redeem: {
				Bundle bundle = new Bundle();
				// Reuses EarnPointFragment with the professional-article flag true, where the
				// view-ad card passes false.
				bundle.putBoolean("extra_is_professional_article", true);
				((DashboardActivity) getActivity()).showFragment(new EarnPointFragment(),
						"tag_earn_points_list", bundle);
				break;
			}
			case R.id.phy_product_sub_redeem: {
				loadShoppingCatalog();
				break;
			}
			case R.id.txvRecharge: {
				loadProviderList();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Public so other code can start the recharge flow; offline, it shows a dialog with a no-op
	 * callback and sends nothing.
	 */
	public void loadProviderList() {
		if (!com.garterex.mycity.util.DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(),
					"Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {
						@Override
						public void onStringSelected(String arg0) {
						}
					});
		} else {
			LoadingDialog.show("Loading Providers List...", getActivity(), false);
			// The tag "rclistdetail" matches the reqtype inside the body and is the key
			// onStringPairReady dispatches on.
			new JsonPostTask(getActivity(), this, "rclistdetail").execute(
					serverUrl, buildRechargeProviderRequest());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Collapsing here keeps the menu closed when the user comes back to this screen.
		floatingMenu.collapse();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Slides start only when there are banners; with none, there is nothing to advance to.
		if (bannerAdapter != null && bannerAdapter.getCount() > 0) {
			scheduleBannerSlide();
		}
	}

	/**
	 * Builds the recharge provider request from stored preferences. The country code is the text
	 * after "&CountryCode=", e.g. "x&CountryCode=ab" gives "ab", and it throws if that marker is
	 * missing.
	 */
	private String buildRechargeProviderRequest() {
		RechargeProviderRequest request = new RechargeProviderRequest();
		String temp = AppPreferences.getCountryInfo(getActivity());
		request.setCcode(temp.split("&CountryCode=")[1]);
		request.setRegId(AppPreferences.getRegId(getActivity()));
		request.setReqtype("rclistdetail");
		request.setUserid(AppPreferences.getUserId(getActivity()));
		request.setCityid(AppPreferences.getCityInfo(getActivity()).split("cityId=")[1]);
		Gson gson = new Gson();
		return gson.toJson(request);
	}

	/**
	 * Shared reply handler for the requests that pass this fragment as listener, i.e.
	 * "rclistdetail" and "prod_catelog"; any other tag is ignored after the dialog is dismissed.
	 */
	@Override
	public void onStringPairReady(String result, String requestType) {
		/* Dismiss Progress dialog */
		LoadingDialog.dismiss();
		// Skips all UI work while the fragment is being removed, since the reply can arrive after
		// the user has left.
		if (!isRemoving()) {
			try {
				if (requestType.equals("rclistdetail")) {
					Gson gson = new Gson();
					RechargeProviderHomeResponse rechargeProviderResponse = gson
							.fromJson(result,
									RechargeProviderHomeResponse.class);
					// On "OK" the four provider lists go into one bundle for RechargeBillFragment;
					// any other response shows a short toast.
					if (rechargeProviderResponse.getResponse().equals("OK")) {
						ArrayList<RechargeProviderHomeListResponse> prepadList = rechargeProviderResponse
								.getPrepaid();
						ArrayList<RechargeProviderHomeListResponse> postPadList = rechargeProviderResponse
								.getPostpaid();
						ArrayList<RechargeProviderHomeListResponse> dthList = rechargeProviderResponse
								.getDTH();
						ArrayList<RechargeProviderHomeListResponse> billPaymentList = rechargeProviderResponse
								.getBillPayment();
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("extra_prepad_providers_list", prepadList);
						bundle.putParcelableArrayList("extra_postpad_providers_list", postPadList);
						bundle.putParcelableArrayList("extra_dth_providers_list", dthList);
						bundle.putParcelableArrayList("extra_bill_providers_list", billPaymentList);
						((DashboardActivity) getActivity())
								.showFragment(new RechargeBillFragment(), "tag_recharge_zone_fragment",
										bundle);
					} else {
						Toast.makeText(getActivity(),
								"unable to fetch provider list, please try again later!",
								Toast.LENGTH_SHORT).show();
					}
				} else if (requestType.equals("prod_catelog")) {
					/* Read JSON Result */
					Gson catalogGson = new Gson();
					ShoppingCatalogResponseOuter shoppingCatalogResponse = catalogGson
							.fromJson(result,
									ShoppingCatalogResponseOuter.class);
					// A catalog reply that is null or not "OK" opens nothing and shows no message.
					if (shoppingCatalogResponse != null
							&& shoppingCatalogResponse.getResponse().equals(
							"OK")) {
						Bundle bundle = new Bundle();
						// Vendor id "101" matches the id sent in buildShoppingCatalogRequest, so
						// the two must change together.
						bundle.putString("extra_vendor_id",
								"101");
						bundle.putString("extra_vendor_icon_path",
								"");
						bundle.putString("extra_vendor_rating",
								"5");
						bundle.putString("extra_vendor_mob_no",
								shoppingCatalogResponse.getContactno());
						bundle.putString("extra_vendor_name",

								"Redemption Shop");
						String cod = shoppingCatalogResponse.getCod();
						// Cash on delivery is true only for the exact value "Y"; null or any other
						// value gives false.
						bundle.putBoolean("extra_vendor_is_cod",
								(cod != null && cod.equals("Y")));
						// Catalog flow 2 marks this redemption shop path; loadCityDeals opens the
						// same fragment with flow 1.
						bundle.putInt(AppConstants.EXTRA_CATALOG_FLOW, 2);
						bundle.putParcelableArrayList(
								"extra_catalog_info",
								shoppingCatalogResponse.getProductlist());

						((DashboardActivity) getActivity()).showFragment(
								new ShoppingCatalogFragment2(),
								"tag_shopping_catalog_pager_fragment",
								bundle);
					}
				}
			} catch (JsonSyntaxException e) {
				// Parse and other failures both end in the same toast; the stack trace is only
				// printed.
				e.printStackTrace();
				Toast.makeText(getActivity(), "Server Error Occured",
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Server Error Occured",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Replaces the banner list after the view exists; it needs onCreateView to have created
	 * bannerAdapter, and it restarts the slide timer.
	 */
	public void setBanners(ArrayList<BannerModel> bannerList) {
		bannerAdapter.setBanners(bannerList);
		populateIndicators();
		bannerAdapter.notifyDataSetChanged();
		scheduleBannerSlide();
	}

	/**
	 * Pager adapter that shows one image per banner and forwards taps to the activity's deeplink
	 * handler; the fragment reads its count to size the indicators and to wrap the carousel.
	 */
	public class BannerPagerAdapter extends PagerAdapter {
		private Context context;
		private final LayoutInflater inflater;
		private ArrayList<BannerModel> banners;
		private final Drawable defaultBannerDrawable;
		@SuppressWarnings("unused")
		private final float density;
		private int screenWidth;

		public BannerPagerAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Serves as both the loading placeholder and the image used when a banner has no URL.
			defaultBannerDrawable = context.getResources().getDrawable(
					R.drawable.default_banner);
			density = context.getResources().getDisplayMetrics().density;
			screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		}

		@Override
		public int getCount() {
			// Returns 0 until setBanners supplies a list, which keeps a null list from breaking
			// the pager or the indicator loops.
			return banners == null ? 0 : banners.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View layout = inflater.inflate(R.layout.dashboard_banner_layout,
					container, false);
			ImageView imgBanner = (ImageView) layout.findViewById(R.id.imgBanner);
			// Banners with a null or empty URL show the default drawable; others load through
			// Picasso with that drawable as placeholder.
			if (!StringUtils.isNullOrEmpty(banners.get(position).getBannerurl())) {
				Picasso.with(context)
						.load(banners.get(position).getBannerurl())
						.placeholder(defaultBannerDrawable).into(imgBanner);
			} else {
				imgBanner.setImageDrawable(defaultBannerDrawable);
			}

			// The click reads banners at tap time, and the context is cast to DashboardActivity,
			// so the adapter must be built with that activity.
			imgBanner.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((DashboardActivity) context)
							.handleBannerDeeplink(banners.get(position));
				}
			});
			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public void setBanners(ArrayList<BannerModel> bannerList) {
			banners = bannerList;
		}

		/**
		 * instantiateItem returns the inflated view itself as the key, so a reference check is
		 * enough.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return object == view;
		}
	}

	/**
	 * Shows the loading dialog, then builds and starts the multipart upload from a handler on the
	 * activity's main looper; the reply is handled by the inline listener below.
	 */
	void uploadProfilePic(final String profilePicPath) {
		LoadingDialog.show("Uploading, Please Wait...", getActivity(), false);
		final Handler handler = new Handler(getActivity().getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				new MultipartUploadTask(new OnStringPairReadyListener() {
					@Override
					public void onStringPairReady(String result,
												  String requestType) {
						LoadingDialog.dismiss();
						if (!isRemoving()) {
							try {
								Gson gson = new Gson();
								UpdatePointsResponse response = gson
										.fromJson(result,
												UpdatePointsResponse.class);
								// On an "OK" reply the new picture path is stored and a
								// "point_update" broadcast carries the stored earn points, so
								// local listeners refresh; a failed response is ignored without a
								// message.
								if (response != null
										&& response.getResponse()
										.equalsIgnoreCase(
												"OK")) {
									AppPreferences.setProfilePic(
											getActivity(),
											response.getProfilepic());
									Intent updateIntent = new Intent(
											"point_update");
									updateIntent
											.putExtra(
													"extra_updated_points",
													AppPreferences
															.getEarnPoints(getActivity()));
									LocalBroadcastManager.getInstance(getActivity())
											.sendBroadcast(updateIntent);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(
										getActivity(),
										"Some error occurred, please try again later !",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}, profilePicPath).execute(serverUrl,
						buildProfilePicRequest());
			}
		});
	}

	/**
	 * Builds the upload's JSON fields by hand; a JSONException is only printed, and whatever
	 * fields were added by then are returned.
	 */
	private String buildProfilePicRequest() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqtype", "uploadpic");
			jsonObject.put("userid",
					AppPreferences.getUserId(getActivity()));
			jsonObject.put("regid",
					AppPreferences.getRegId(getActivity()));
			jsonObject.put("action", "profilepic");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Fetches this user's vendors and opens the vendor list screen; offline, it shows a dialog and
	 * sends nothing.
	 */
	private void loadVendorList() {
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(),
					"Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {
						@Override
						public void onStringSelected(String arg0) {
						}
					});
		} else {
			LoadingDialog.show("Fetching vendors...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
				@Override
				public void onStringPairReady(String result, String requestType) {
					LoadingDialog.dismiss();
					if (!isRemoving()) {
						try {
							// A TypeToken is needed because a plain List class would lose the
							// element type, and Gson would not build
							// MessageComposeVendorListResponse items.
							Type vendorListType = new TypeToken<List<MessageComposeVendorListResponse>>() {
							}.getType();
							Gson gson = new Gson();
							ArrayList<MessageComposeVendorListResponse> vendorList = gson
									.fromJson(result,
											vendorListType);
							if (vendorList != null && vendorList.size() > 0) {
								Bundle args = new Bundle();
								ArrayList<MessageComposeVendorListResponse> newList = new ArrayList<MessageComposeVendorListResponse>();
								// Vendors with an id of 10 to 15 characters are left out
								for(MessageComposeVendorListResponse vendor : vendorList) {
									// Measures the id's length in characters, e.g. an id of 4
									// characters is kept and one of 12 is dropped; a vendor with a
									// null id throws here and reaches the generic error toast.
									int digitOnly = vendor.getVendorid().length();
									if(digitOnly >= 10
											&& digitOnly <= 15) {
									} else {
										newList.add(vendor);
									}
								}
								// If every vendor is filtered out, the fragment still opens with
								// an empty list; only a null or empty reply shows the "no vendors"
								// toast.
								args.putParcelableArrayList("extra_vendors_list", newList);
								((DashboardActivity) getActivity()).showFragment(
										new VendorListFragment2(),
										"tag_vendor_area_vendor_list_fragment",
										args);
							} else {
								Toast.makeText(getActivity(),
										"No vendors registered for your account!",
										Toast.LENGTH_LONG).show();
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(),
									"Server Error Occured",
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(),
									"Server Error Occured",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}, "myvendorlist").execute(serverUrl,
					buildVendorListRequest());
		}
	}

	/**
	 * The body has only reqtype and userid; the server tells the caller apart by userid.
	 */
	private String buildVendorListRequest() {
		BaseUserRequest request = new BaseUserRequest();
		request.setReqtype("myvendorlist");
		request.setUserid(AppPreferences.getUserId(getActivity()));
		Gson gson = new Gson();
		return gson.toJson(request);
	}

	// Load vendor's catalog
	private void loadShoppingCatalog() {
		// Requests the catalog of the fixed vendor "101"; the reply is handled by the
		// "prod_catelog" branch of onStringPairReady.
		if (!com.garterex.mycity.util.DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(),
					"Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {
						@Override
						public void onStringSelected(String arg0) {
						}
					});
		} else {
			LoadingDialog.show("Loading Catalogue...", getActivity(), false);
			new JsonPostTask(getActivity(), this, "prod_catelog")
					.execute(serverUrl,
							buildShoppingCatalogRequest());
		}
	}

	/**
	 * Asks for the whole catalog of vendor "101" with an empty search string.
	 */
	private String buildShoppingCatalogRequest() {
		String tempReqType = "prod_catelog";

		ShoppingCatalogRequest request = new ShoppingCatalogRequest();
		request.setReqtype(tempReqType);
		request.setSearchstring("");
		request.setUserid(AppPreferences.getUserId(getActivity()));
		request.setVendorid("101");
		Gson gson = new Gson();
		return gson.toJson(request);
	}

	// Show progress while loading data from the server
	private void loadCityDeals(final String slabFlag) {
		// Loads city deals for the given slab and opens the catalog pager with flow 1; the reply
		// is handled by the inline listener, not by onStringPairReady.
		if (!com.garterex.mycity.util.DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(),
					"Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {
						@Override
						public void onStringSelected(String arg0) {
						}
					});
		} else {
			LoadingDialog.show("Loading...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
				@Override
				public void onStringPairReady(String result, String requestType) {
					LoadingDialog.dismiss();
					if (!isRemoving()) {
						try {
							/* Read JSON Result Start */
							Gson gson = new Gson();
							ShoppingCatalogResponseOuter shoppingCatalogResponse = gson
									.fromJson(result,
											ShoppingCatalogResponseOuter.class);
							/* Read JSON Result End */
							if (shoppingCatalogResponse != null
									&& shoppingCatalogResponse.getResponse()
									.equals("OK")) {
								Bundle bundle = new Bundle();
								bundle.putInt(AppConstants.EXTRA_CATALOG_FLOW,
										1);
								bundle.putParcelableArrayList(
										"extra_catalog_info",
										shoppingCatalogResponse.getProductlist());
								((DashboardActivity) getActivity()).showFragment(
										new ShoppingCatalogFragment2(),
										"tag_shopping_catalog_pager_fragment",
										bundle);
							} else {
								Toast.makeText(getActivity(), "Response Failed",
										Toast.LENGTH_LONG).show();
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							// getView() is checked first because the reply can arrive after the
							// view is gone, and the Snackbar needs the root view from it.
							if (getView() != null) {
								Toast.makeText(getActivity(),
										"Server Error Occured",
										Toast.LENGTH_LONG).show();
								Snackbar
										.make(getView().findViewById(R.id.root),
												"Some error occured , please try again later",
												Snackbar.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (getView() != null) {
								Toast.makeText(getActivity(),
										"Server Error Occured",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}, "city_deals")
					.execute(
							serverUrl,
							buildSlabRequest(slabFlag,
									"city_deals"));
		}
	}

	/**
	 * Shared builder for slab-based requests: the caller gives the slab and the reqtype, and the
	 * user id and city id come from preferences.
	 */
	private String buildSlabRequest(String slabId, String requestType) {
		ShoppingCatalogRequest request = new ShoppingCatalogRequest();
		request.setReqtype(requestType);
		request.setSlab(slabId);
		request.setUserid(AppPreferences.getUserId(getActivity()));
		request.setCityid(AppPreferences.getCityInfo(getActivity()).split(
				"cityId=")[1]);
		Gson gson = new Gson();
		return gson.toJson(request);
	}

	/**
	 * Handles both "getstores" and "getapps"; the reply opens EshopEarnFragment with a flag
	 * telling which list it holds.
	 */
	private void loadShoppingVendors(final String requestType) {
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(),
					"Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {
						@Override
						public void onStringSelected(String arg0) {
						}
					});
		} else {
			LoadingDialog.show("Loading...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
				@Override
				public void onStringPairReady(String result, String type) {
					LoadingDialog.dismiss();
					// Here a missing activity is the guard, not isRemoving(), so replies after
					// detach are dropped before any cast or toast.
					if (getActivity() == null) {
						return;
					}
					try {
						// Branches on the captured requestType from the outer call; any value
						// other than "getstores" is parsed as an apps reply.
						if (requestType.equals("getstores")) {
							GetStoresResponseModel response = new Gson()
									.fromJson(result,
											GetStoresResponseModel.class);
							if (response != null
									&& response.getResponse()
									.equalsIgnoreCase(
											"OK")) {
								ArrayList<GetStoresResponseModel.StoreModel> stores = response
										.getStores();
								// A null store list on an "OK" reply opens nothing and shows no
								// toast; the apps branch below behaves the same way.
								if (stores != null) {
									Bundle bundle = new Bundle();
									bundle.putBoolean("extra_is_e_shop_n_earn",
											true);
									bundle.putParcelableArrayList("extra_store_list", stores);
									((DashboardActivity) getActivity())
											.showFragment(
													new EshopEarnFragment(),
													"tag_shopping_vendors_list_fragment",
													bundle);
								}
							} else {
								if (getView() != null) {
									Toast.makeText(
											getActivity().getApplicationContext(),
											"Response failed, please try again later",
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							GetAppsResponseModel response = new Gson().fromJson(result,
									GetAppsResponseModel.class);
							if (response != null
									&& response.getResponse()
									.equalsIgnoreCase(
											"OK")) {
								ArrayList<GetAppsResponseModel.AppModel> apps = response
										.getApps();
								if (apps != null) {
									Bundle bundle = new Bundle();
									bundle.putBoolean("extra_is_e_shop_n_earn",
											false);
									bundle.putParcelableArrayList("extra_store_list", apps);
									((DashboardActivity) getActivity())
											.showFragment(
													new EshopEarnFragment(),
													"tag_shopping_vendors_list_fragment",
													bundle);
								}
							} else {
								if (getView() != null) {
									Toast.makeText(
											getActivity().getApplicationContext(),
											"Response failed, please try again later",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (getView() != null) {
							Toast.makeText(getActivity()
															.getApplicationContext(),
									"Some error occured, please try again later",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}, requestType).execute(serverUrl,
					buildBaseRequest(requestType));
		}
	}

	/**
	 * Asks the server for a redirect URL for the given service and opens it in the web view with
	 * flow "broadcast".
	 */
	private void openBroadcastLogin(final String service) {
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(),
					"Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {
						@Override
						public void onStringSelected(String arg0) {
						}
					});
		} else {
			LoadingDialog.show("Loading...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
				@Override
				public void onStringPairReady(String result, String type) {
					LoadingDialog.dismiss();
					if (getActivity() == null) {
						return;
					}
					try {
						Gson gson = new Gson();
						BroadcastLoginResponse response = gson
								.fromJson(result,
										BroadcastLoginResponse.class);
						if (response != null
								&& response.getResponse().equals(
								"OK")) {
							String url = response.getRedirect();
							// A null or empty redirect on an "OK" reply shows "Path not specified
							// error" instead of opening an empty page.
							if (url != null && !url.equals("")) {
								Bundle bundle = new Bundle();
								bundle.putString("extra_web_flow", "broadcast");
								bundle.putString("extra_web_url",
										url);
								((DashboardActivity) getActivity()).showFragment(
										new WebViewFragment(),
										"tag_webview_fragment", bundle);
							} else {
								Toast.makeText(getActivity(),
										"Path not specified error", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(),
									"Some error occurred, please try again later",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JsonSyntaxException e) {
						// Only a JSON syntax error is caught here; it shows a toast and prints the
						// trace.
						Toast.makeText(getActivity(),
								"Server error occurred !",
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}, "login").execute(serverUrl, buildLoginRequest(service));
		}
	}

	/**
	 * Login body for the web service flow: reqtype "login", the service name, and the regid, city
	 * id and user id from preferences; it throws if the city info has no "cityId=".
	 */
	private String buildLoginRequest(String service) {
		EarnRedeemWebRequest request = new EarnRedeemWebRequest();
		request.setRegid(AppPreferences.getRegId(getActivity()));
		request.setReqtype("login");
		request.setService(service);
		request.setCityid(AppPreferences.getCityInfo(getActivity()).split(
				"cityId=")[1]);
		request.setUserid(AppPreferences.getUserId(getActivity()));
		Gson gson = new Gson();
		return gson.toJson(request);
	}

	/**
	 * Sends only the reqtype; the getstores and getapps calls need no user or city fields.
	 */
	private String buildBaseRequest(String reqType) {
		BaseRequest request = new BaseRequest();
		request.setReqtype(reqType);
		Gson gson = new Gson();
		return gson.toJson(request);
	}
}
