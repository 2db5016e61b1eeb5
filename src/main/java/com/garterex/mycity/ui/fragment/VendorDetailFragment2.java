/*
 * Shows one vendor's header (name, logo, rating, call button, offers and distance) above a pager
 * of catalog products. Vendor details come from the arguments in one of two shapes: separate
 * extras for a redemption shop, or a ShoppingVendorResponse parcelable otherwise. If reading them
 * throws, the saved state is used instead. In deals mode the header follows the pager, and
 * showVendorAt swaps in the current product's vendor name and phone number. A Flurry session is
 * opened in onStart and closed in onStop.
 */
package com.garterex.mycity.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.ShoppingCatalogPagerAdapter;
import com.garterex.mycity.ui.widget.HackyViewPager;
import com.garterex.mycity.util.GeoUtils;
import com.garterex.mycity.util.PermissionHelper;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.model.response.ShoppingVendorResponse;

import java.util.ArrayList;

public class VendorDetailFragment2 extends Fragment implements View.OnClickListener {

	private ImageView logoImage;
	private ImageView callImage;
	private RatingBar ratingBar;
	private String vendorIconPath;
	private String vendorName;
	private String vendorMobileNo = "";
	private boolean isHomeDelivery = false;
	private boolean isDeals = false;
	private boolean isCityDealShop = false;

	private TextView companyNameText;
	private LatLng location;
	private HackyViewPager viewPager;
	private ShoppingCatalogResponseOuter catalogInfo;
	private ArrayList<ShoppingCatalogInnerResponse> products;
	private boolean isRedemptionShop;

	/**
	 * Dialing waits for the CALL_PHONE permission result and reads vendorMobileNo only then, so in
	 * deals mode it dials the page showing at that moment. A denial does nothing, and a failure to
	 * start the call shows a toast.
	 */
	private void callVendor() {
		PermissionHelper.getInstance(getActivity())
				.setCallback(new PermissionHelper.PermissionCallback() {
					@Override
					public void onPermissionResult(boolean permitted,
							int requestCode) {
						if (permitted) {
							try {
								Intent callIntent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + vendorMobileNo));
								startActivity(callIntent);
							} catch (Exception e) {
								Toast.makeText(getActivity(),
										"Calling facility is not available on your device",
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}
					}
				})
				.requestPermission(Manifest.permission.CALL_PHONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_shopping_catalog,
				container, false);
		logoImage = (ImageView) layout.findViewById(R.id.imgLogo);
		companyNameText = (TextView) layout.findViewById(R.id.txvCompanyName);
		// This field holds the device's current position from the application. The local String
		// location declared below shadows it and holds the vendor's location text.
		location = ((MyCityApplication) ((DashboardActivity) getActivity())
				.getApplication()).getCurrentLatLng();
		viewPager = (HackyViewPager) layout
				.findViewById(R.id.shoppingViewpager);
		String shopOffer = "";
		String specialOffer = "";
		String isAcceptingPoints = "N";
		String location = "";
		FlurryAgent.logEvent("On Catelogs Views");

		String ratingString = "";
		try {
			// Redemption-shop arguments carry each vendor value as its own extra and no offer,
			// points or home-delivery data, so those keep their defaults.
			isRedemptionShop = getArguments().getBoolean(
					"extra_is_redemption_shop");
			if (isRedemptionShop) {
				vendorName = getArguments().getString(
						"extra_vendor_name");
				vendorIconPath = getArguments().getString(
						"extra_vendor_icon_path");
				vendorMobileNo = getArguments().getString(
						"extra_vendor_mob_no");
				isDeals = getArguments().getBoolean("extra_is_deals");
				ratingString = getArguments().getString(
						"extra_vendor_rating");
				isCityDealShop = getArguments().getBoolean(
						"extra_is_citydeal_shop");
			} else {
				ShoppingVendorResponse item = (ShoppingVendorResponse) getArguments()
						.getParcelable("extra_shopping_vendor_item");
				vendorName = item.getVendorname();
				vendorIconPath = item.getVendoricon();
				vendorMobileNo = item.getVendormobno();
				ratingString = item.getRating();
				shopOffer = item.getShopoffer();
				specialOffer = item.getSpecialoffer();
				isAcceptingPoints = item.getIsacceptpoints();
				location = item.getLocation();
				// Home delivery is on when the flag is "Y" in either case.
				if ("Y".equalsIgnoreCase(item.getIshomedelivery())) {
					isHomeDelivery = true;
				}
			}

			catalogInfo = (ShoppingCatalogResponseOuter) getArguments()
					.getParcelable("extra_catalog_info");
		} catch (Exception e) {
			// The fallback reads vendor values from savedInstanceState, while catalogInfo and the
			// city-deal flag still come from the arguments.
			e.printStackTrace();
			// Fall back to the saved instance state
			isRedemptionShop = savedInstanceState
					.getBoolean("extra_is_redemption_shop");
			catalogInfo = (ShoppingCatalogResponseOuter) getArguments()
					.getParcelable("extra_catalog_info");
			if (isRedemptionShop) {
				vendorName = savedInstanceState
						.getString("extra_vendor_name");
				vendorIconPath = savedInstanceState
						.getString("extra_vendor_icon_path");
				vendorMobileNo = savedInstanceState
						.getString("extra_vendor_mob_no");
				isDeals = savedInstanceState.getBoolean("extra_is_deals");
				ratingString = savedInstanceState
						.getString("extra_vendor_rating");
				isCityDealShop = getArguments().getBoolean(
						"extra_is_citydeal_shop");
			} else {
				ShoppingVendorResponse item = savedInstanceState
						.getParcelable("extra_shopping_vendor_item");
				vendorName = item.getVendorname();
				vendorIconPath = item.getVendoricon();
				vendorMobileNo = item.getVendormobno();
				ratingString = item.getRating();
				shopOffer = item.getShopoffer();
				specialOffer = item.getSpecialoffer();
				isAcceptingPoints = item.getIsacceptpoints();
				location = item.getLocation();
				if ("Y".equalsIgnoreCase(item.getIshomedelivery())) {
					isHomeDelivery = true;
				}
			}
		}

		companyNameText.setText(vendorName);
		// An empty icon path leaves the layout's image as it is. Otherwise the loader shows a
		// placeholder until the logo arrives.
		if (!vendorIconPath.equals("")) {
			ImageLoader imageLoader = MyCityApplication
					.getImageLoader(getActivity());
			imageLoader.setPlaceholderImage(R.drawable.person_android);
			imageLoader.displayImage(vendorIconPath, logoImage);

		}
		ratingBar = (RatingBar) layout.findViewById(R.id.ratingVendor);
		LayerDrawable progressDrawable = (LayerDrawable) ratingBar
				.getProgressDrawable();
		// Only layer 2 of the rating bar's layered drawable gets the tint.
		Drawable d = progressDrawable.getDrawable(2);
		d.setColorFilter(Color.parseColor("#f3c8a6"), PorterDuff.Mode.SRC_ATOP);
		// The rating text is parsed as a float, so "3.5" shows three and a half stars. Empty or
		// unparsable text hides the bar.
		if (!ratingString.equals("")) {
			try {
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setRating(Float.parseFloat(ratingString));
			} catch (NumberFormatException exc) {
				ratingBar.setVisibility(View.GONE);
				exc.printStackTrace();
			}
		} else {
			ratingBar.setVisibility(View.GONE);
		}

		callImage = (ImageView) layout.findViewById(R.id.imgCall);
		callImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callVendor();
			}
		});
		// Header clicks go to onClick below, which opens the contact dialog only outside deals
		// mode.
		layout.findViewById(R.id.lnrHeader).setOnClickListener(this);
		// A null number, which a missing extra can produce, hides the call button just as an empty
		// one does.
		if (vendorMobileNo != null && !vendorMobileNo.equals("")) {
			callImage.setVisibility(View.VISIBLE);
		} else {
			callImage.setVisibility(View.GONE);
		}

		// Products are read only when catalog info exists. Without it the pager gets no adapter
		// and products stays null, which also skips the deals setup below.
		if (catalogInfo != null) {
			products = getArguments().getParcelableArrayList(
					"extra_product_list");
			ShoppingCatalogPagerAdapter adapter = new ShoppingCatalogPagerAdapter(
					getActivity(), this, isRedemptionShop, isHomeDelivery,
					isDeals, isCityDealShop, vendorName);
			String isCod = catalogInfo.getCod();
			// Cash on delivery is shown only for a cod value of exactly "Y".
			adapter.setShowCod(isCod != null && isCod.equals("Y"));
			adapter.setProducts(products);
			viewPager.setAdapter(adapter);
		}
		TextView shopOfferText = (TextView) layout
				.findViewById(R.id.txvShopOffer);
		if (shopOffer != null && !shopOffer.equals("")) {
			shopOfferText.setVisibility(View.VISIBLE);
			shopOfferText.setText(shopOffer);
		}
		TextView acceptingPointsText = (TextView) layout
				.findViewById(R.id.txvAcceptPoints);
		if (isAcceptingPoints != null && isAcceptingPoints.equals("Y")) {
			acceptingPointsText.setVisibility(View.VISIBLE);
		}
		TextView specialOfferText = (TextView) layout
				.findViewById(R.id.txvSpecialOffer);
		if (specialOffer != null && !specialOffer.equals("")) {
			layout.findViewById(R.id.lnrSpecialOffer)
					.setVisibility(View.VISIBLE);
			specialOfferText.setText(specialOffer);
			specialOfferText.setSelected(true);
		}
		TextView locationText = (TextView) layout.findViewById(R.id.txvLocation);
		// Distance needs a non-empty vendor location and a current latitude other than 0. For
		// example "12.5,77.25" is parsed to 12.5 and 77.25, and the distance from the current
		// position is shown with " Km" appended.
		if (location != null && !location.equals("") && this.location.latitude!=0) {
			// vendor location is stored as "latitude,longitude"
			String[] separateLocation = location.split(",");
			locationText.setVisibility(View.VISIBLE);
			locationText.setText(GeoUtils.distanceInKm(
					(float) this.location.latitude,
					(float) this.location.longitude,
					Float.parseFloat(separateLocation[0]),
					Float.parseFloat(separateLocation[1])) + " Km");

		}
		else {
			locationText.setVisibility(View.GONE);
		}

		if (products != null) {
			// In deals mode each product page belongs to its own vendor, so the header shows
			// product 0 at once and is updated on every page change.
			if (products.size() > 0 && isDeals) {
				showVendorAt(0);
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						showVendorAt(position);

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
			}
		}

		return layout;
	}

	/**
	 * Lets other code jump the catalog pager to a given page index.
	 */
	public void setCurrentPage(int page) {
		viewPager.setCurrentItem(page);
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onDestroy() {
		onSaveInstanceState(getArguments());
		super.onDestroy();
	}

	/**
	 * Hides the logo and rating, which describe the original vendor, and replaces vendorMobileNo
	 * so a later tap on the call button dials this product's vendor.
	 */
	private void showVendorAt(int position) {
		logoImage.setVisibility(View.GONE);
		ratingBar.setVisibility(View.GONE);
		companyNameText.setText(products.get(position).getVendornm());
		callImage.setVisibility(View.VISIBLE);
		vendorMobileNo = products.get(position).getMobileno();
	}

	@Override
	public void onClick(View view) {
		// Only the header id is handled, and any other view is ignored.
		switch (view.getId()) {
		case R.id.lnrHeader:
			if (!isDeals) {
				((DashboardActivity) getActivity())
						.showContactVendorDialog(catalogInfo);
			}
			break;
		}

	}
}
