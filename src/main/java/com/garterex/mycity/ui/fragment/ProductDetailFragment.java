/*
 * Shows one catalogue product passed in the fragment arguments and lets the user buy, redeem, call
 * the vendor, follow the vendor, send an enquiry, browse the vendor catalogue or share the
 * product. onCreateView reads the arguments, copies product fields into string fields that
 * addToCart later writes to the cart table, and fills the views; displayMode decides which buttons
 * and which price form appear. onClick routes each button to addToCart, showRedeemConfirm,
 * callVendor, toggleSubscription or openCatalogue. The last two post JSON from buildSubscribeJson
 * or buildCatalogJson to serviceUrl through JsonPostTask and update the screen in the callback.
 * Several actions cast the host activity to DashboardActivity, so the fragment has to be hosted
 * there.
 */
package com.garterex.mycity.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.constants.AppConstants;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.callback.OnStatusChangedListener;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.system.db.tables.ProductCartStore;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.PermissionHelper;
import com.garterex.mycity.util.StringUtils;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.request.SubscribeVendor;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.util.ArrayList;

public class ProductDetailFragment extends Fragment implements OnClickListener {

	/**
	 * Read from the arguments; values 2, 4, 5 and 6 change how vendor data is loaded, how the
	 * price is shown and what the buy button does.
	 */
	private int displayMode;
	private ShoppingCatalogInnerResponse product;
	private String serviceId;
	private TextView buyNowButton, catalogueButton, addToCartButton;
	private TextView followButton;
	private TextView shareButton;
	private TextView vendorNameView;
	private TextView priceView, pointsView, productNameView;
	private TextView quantityText, productDetailsView;
	private TextView callButton;
	private LinearLayout productDescLayout, deliveryInfoLayout;
	/**
	 * Filled by splitting the product image URL on "##"; it backs the image pager, and its first
	 * entry is stored as the cart image.
	 */
	private String[] imageUrls;
	private ViewPager imagesPager;
	private float density;
	private ImageLoader imageLoader;
	/**
	 * Built once in onCreateView from the saved city info and used by both network requests.
	 */
	private String serviceUrl;
	private String vendorName, vendorCode, contactNo;
	/**
	 * Copied from the arguments and stored with each new cart row.
	 */
	private boolean isCod;

	/**
	 * Snapshots taken from the product in onCreateView and passed to insertCartItem; productType
	 * and extraInfo are not set in this class, so they reach the cart as null.
	 */
	String brandId, payOnline, serviceCode, mobileNo, quantity, productName,
			productType;
	String vendorId, vendorDisplayName, productId, aboutUs, extraInfo,
			subCategory;
	String rate, productCode;

	private ProductCartStore cartDatabase;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cartDatabase = new ProductCartStore(getActivity());
		View view = getActivity().getLayoutInflater()
				.inflate(R.layout.productdetail_fragment, container, false);
		// The city id is the text after the first "cityId=" in the stored city info, e.g.
		// "...cityId=12" gives a host starting "D12"; if the marker is missing, split returns one
		// element and index 1 throws ArrayIndexOutOfBoundsException.
		serviceUrl = "http://D"
				+ AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]
				+ ".shopservices.example/android/process_new.aspx";
		Bundle extras = getArguments();
		isCod = extras.getBoolean("extra_vendor_is_cod");
		displayMode = extras.getInt(AppConstants.EXTRA_DISPLAY_MODE);
		// The product must be in the arguments; every following step dereferences it.
		product = extras.getParcelable("extra_product_catalog");
		// In these modes the vendor details come with the arguments
		if (displayMode == 5 || displayMode == 2 || displayMode == 4) {
			product.setVendorid(extras.getString("extra_vendor_id"));
			product.setVendornm(extras.getString("extra_vendor_name"));
			product.setVendorIcon(extras.getString("extra_vendor_icon_path"));
			product.setContactno(extras.getString("extra_vendor_mob_no"));
		}

		serviceId = extras.getString("extra_shopping_service_id");
		vendorName = product.getVendornm();
		contactNo = product.getContactno();
		vendorCode = product.getVndid();
		productId = product.getProductid();
		productCode = product.getProductcode();
		rate = product.getRate();
		brandId = product.getBrandid();
		serviceCode = product.getServiceid();
		mobileNo = product.getMobileno();
		vendorId = product.getVendorid();
		vendorDisplayName = product.getVendornm();
		payOnline = product.getIsPayOnline();
		subCategory = product.getSubcat();
		aboutUs = product.getAboutus();
		quantity = product.getQty();
		productName = product.getProdname();
		String imageUrl = product.getImageurl();
		// "a.jpg##b.jpg" yields two pager pages, and a URL without "##" yields one; a null image
		// URL throws here.
		imageUrls = imageUrl.split("##");

		callButton = (TextView) view.findViewById(R.id.txvCall);
		productNameView = (TextView) view.findViewById(R.id.txvProductName);
		priceView = (TextView) view.findViewById(R.id.txvPrice);
		pointsView = (TextView) view.findViewById(R.id.txvPoints);
		vendorNameView = (TextView) view.findViewById(R.id.txvVendorName);
		shareButton = (TextView) view.findViewById(R.id.txvShare);

		imagesPager = (ViewPager) view.findViewById(R.id.imagesPager);

		density = getResources().getDisplayMetrics().density;

		// With clipping off, the 20dp side padding lets the neighbouring pages show at the edges;
		// at density 2.0 this is 40 px on each side.
		imagesPager.setClipToPadding(false);
		imagesPager.setPadding((int) (20 * density), 0, (int) (20 * density), 0);
		PagerAdapter adapter = new ProductImagePagerAdapter();
		imagesPager.setAdapter(adapter);

		buyNowButton = (TextView) view.findViewById(R.id.txvBuyNow);
		imageLoader = MyCityApplication.getImageLoader(getActivity());
		addToCartButton = (TextView) view.findViewById(R.id.txvAddToCart);
		followButton = (TextView) view.findViewById(R.id.txvFollow);
		followButton.setOnClickListener(this);
		productDetailsView = (TextView) view
				.findViewById(R.id.txvProductDetails);
		productDescLayout = (LinearLayout) view
				.findViewById(R.id.lyrProductDesc);
		deliveryInfoLayout = (LinearLayout) view
				.findViewById(R.id.lnrDelivaryInfo);

		productNameView.setText(product.getProdname());
		// Only null hides the description block; an empty string still shows it.
		if (product.getProductdesc() != null) {
			productDescLayout.setVisibility(View.VISIBLE);
			productDetailsView.setText(product.getProductdesc());
		} else {
			productDescLayout.setVisibility(View.GONE);
		}

		view.findViewById(R.id.txvEnquiry).setOnClickListener(this);

		String qty = product.getQty();
		quantityText = (TextView) view.findViewById(R.id.txvQuantity);
		// The match is a substring test, so any service id containing "103" hides the delivery
		// info.
		if (!StringUtils.isEmpty(serviceId)) {
			if (serviceId.toLowerCase().contains("103"))
				deliveryInfoLayout.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(qty)) {

			quantityText.setText("Quantity/Unit : " + qty);
		} else {
			quantityText.setVisibility(View.GONE);
		}
		final String rate = product.getRate();
		String epoints = product.getEpoints();
		try {
			// Modes 6 and 2 are point redemptions: the rate is shown in points
			if (displayMode != 6 && displayMode != 2) {

				priceView.setText(rate);

				pointsView.setText("Points: " + epoints);

			} else {
				String rateVal = rate;
				// Appends the unit unless it is already present, so "250" becomes "250 Points" and
				// "250 Points" stays unchanged.
				if (rateVal != null && !rateVal.contains("Points"))
					rateVal = rateVal + " Points";
				priceView.setText(rateVal);
				pointsView.setVisibility(View.GONE);
			}
			// Compares the raw rate text, so only an empty rate, "0" or "0.00 INR" hides the price
			// and buy button; a form such as "0.00" does not match.
			if (StringUtils.isEmpty(product.getRate())
					|| product.getRate().equalsIgnoreCase("0")
					|| product.getRate().equalsIgnoreCase("0.00 INR")) {
				priceView.setVisibility(View.GONE);
				buyNowButton.setVisibility(View.GONE);
			} else {
				buyNowButton.setVisibility(View.VISIBLE);
				priceView.setVisibility(View.VISIBLE);
			}

			// Runs after the rate check, so a product that is not marked pay-online loses the buy
			// button even when it has a price.
			if (!"Y".equalsIgnoreCase(payOnline)) {
				buyNowButton.setVisibility(View.GONE);
			}
			vendorNameView.setText(product.getVendornm());

			catalogueButton = (TextView) view
					.findViewById(R.id.txvVendorCatalogue);
			catalogueButton.setOnClickListener(this);
			// In the redemption modes the buy button becomes the redeem action, which onClick
			// sends to showRedeemConfirm.
			if (displayMode == 2 || displayMode == 6) {
				catalogueButton.setVisibility(View.GONE);
				buyNowButton.setText("Redeem Now");

			}
			// Comes last, so in mode 2 a vendor code of "101" brings the button back even if the
			// earlier checks hid it.
			if (displayMode == 2 && "101".equals(vendorCode))
				buyNowButton.setVisibility(View.VISIBLE);
		} catch (Exception ex) {

		}
		// Set outside the try block, so call and buy still respond if an exception cut the view
		// setup short.
		callButton.setOnClickListener(this);
		buyNowButton.setOnClickListener(this);

		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the product name, rate and a product link as plain text through the
				// system chooser.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, product.getProdname()
						+ " avaliable on ShopLocal for only "
						+ product.getRate() + " \n "
						+ "http://www.shopservices.example/product?id="
						+ product.getProductid());

				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent,
						"Share Product"));

			}
		});

		return view;
	}

	/**
	 * The target status is computed before the request, but it is written to the product only
	 * after an "OK" reply, so a failed call leaves the stored status as it was.
	 */
	protected void toggleSubscription() {
		final String subStatus = getToggledSubscribe();
		String vendorid = product.getVendorid();
		LoadingDialog.show("Updating subscription...", getActivity(), false);
		new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

			@Override
			public void onStringPairReady(String result, String tag) {
				// The dialog is dismissed first so it closes on every outcome, including a parse
				// error.
				LoadingDialog.dismiss();
				try {
					Gson gson = new Gson();

					Response resp = gson.fromJson(result, Response.class);
					String message = "";
					// A null or non-JSON result gives a null response here and goes to the failure
					// message.
					if (resp != null && resp.getResponse().equals("OK")) {
						product.setIsSubscribe(subStatus);
						if (subStatus.equals("Y")) {
							message = product.getVendornm()
									+ " subscribed successfully !";
							followButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.check_big, 0, 0);
							followButton.setText("Follow");

						} else {
							message = product.getVendornm()
									+ " unsubscribed successfully !";
							followButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.uncheck_big, 0, 0);
							followButton.setText("UnFollow");
						}

						// The activity checks guard against a reply that arrives after the
						// fragment has been detached.
						if (getActivity() != null)
							((DashboardActivity) getActivity()).loadAddMenu();
					} else
						message = "Failed to subscribe or unsubscribe !";

					if (getActivity() != null)
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				} catch (JsonSyntaxException e) {
					if (getActivity() != null)
						Toast.makeText(getActivity(), R.string.server_error,
								Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, "SubVendor").execute(serviceUrl,
				buildSubscribeJson(subStatus, vendorid));

	}

	/**
	 * Creates one page per entry of imageUrls. The page view itself is the key returned by
	 * instantiateItem, which is why isViewFromObject compares by identity.
	 */
	class ProductImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return object == view;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View pageView = getActivity().getLayoutInflater()
					.inflate(R.layout.productviewpagerlayout, container, false);
			ImageView imageView = (ImageView) pageView
					.findViewById(R.id.imgProduct);
			imageLoader.displayImage(imageUrls[position], imageView);
			// A tap opens the image viewer with only the tapped image, not the whole set.
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<String> imagePaths = new ArrayList<String>();
					imagePaths.add(imageUrls[position]);
					((DashboardActivity) getActivity()).openImageViewer(imagePaths, -1);

				}
			});
			container.addView(pageView);
			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page that instantiateItem added, so the pager does not keep pages it has
			// discarded.
			container.removeView((View) object);
		}
	}

	/**
	 * Only the "Ok" choice acts. Mode 6 checks the numeric rate against the earned points and
	 * sends "redem_deal". Mode 2 strips the unit before the same check and sends "redem_now".
	 * Other modes send "redem_now" without a balance check.
	 */
	private void showRedeemConfirm() {
		AlertHelper.showChoiceDialog(getActivity(),
				new OnStringSelectedListener() {

					@Override
					public void onStringSelected(String string) {
						String redeemType = "redem_now";
						if (string.equals("Ok")) {
							if (displayMode == 6) {
								String redeemType1 = "redem_deal";
								int points = AppPreferences
										.getEarnPoints(getActivity());
								String point1 = product.getRate();
								try {
									// For example, a rate of "300" with 200 earned points stops
									// the redemption with the balance message; a rate that does
									// not parse ends in the error toast.
									if (point1 == null
											|| Float.parseFloat(point1) > points) {
										Toast.makeText(
												getActivity(),
												"You don't have sufficient balance!",
												Toast.LENGTH_SHORT)
												.show();
										return;
									} else {
										redeemType = redeemType1;
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									Toast.makeText(getActivity(),
											"Some error occurred!",
											Toast.LENGTH_SHORT).show();
									return;
								}
							} else if (displayMode == 2) {
								int points = AppPreferences.getEarnPoints(getActivity());
								String point2 = product.getRate();
								// Removes the unit and spaces so the value parses, e.g. "250
								// Points" becomes "250".
								if (point2.contains("Points")) {
									point2 = point2.replace("Points", "");
								}
								if (point2.contains("points")) {
									point2 = point2.replace("points", "");
								}
								if (point2.contains(" ")) {
									point2 = point2.replace(" ", "");
								}
								point2 = point2.trim();

								try {
									if (point2 != null
											&& (point2 == null || Float
													.parseFloat(point2) > points)) {
										Toast.makeText(
												getActivity(),
												"You don't have sufficient balance!",
												Toast.LENGTH_SHORT)
												.show();
										return;
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									Toast.makeText(getActivity(),
											"Some error occurred!",
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
							((DashboardActivity) getActivity()).redeemProduct(productId,
									redeemType);
						}
					}
				},
				"Redeem",
				"Are you sure you want to redeem?", "Ok", "Cancel");
	}

	/**
	 * A product already in the cart for this vendor gets its quantity raised by one; otherwise a
	 * new row is inserted with quantity "1". After either path the badge shows the new total and
	 * the cart screen opens.
	 */
	private void addToCart() {
		try {
			// The lookup is by vendor and product, but increaseQuantity is given only the product
			// id.
			if (cartDatabase.countCartItems(vendorId, productId) == 0) {
				cartDatabase.insertCartItem(productId, productCode, productType,
						rate, imageUrls[0], brandId, serviceCode, mobileNo,
						vendorId, vendorDisplayName, payOnline, extraInfo,
						subCategory, aboutUs, "1", productName, isCod);
			} else {
				cartDatabase.increaseQuantity(productId, "1");
				cartDatabase.getQuantity(productId);
			}
			((DashboardActivity) getActivity()).updateCartBadge(cartDatabase
					.getCartCount());
			((DashboardActivity) getActivity()).showFragment(new CartFragment(),
					"cart_list_fragment", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// In the redemption modes the button redeems; otherwise it adds to the cart only for
		// pay-online products, which matches the visibility rules set in onCreateView.
		switch (v.getId()) {
		case R.id.txvBuyNow:
			if (displayMode == 2 || displayMode == 6) {
				showRedeemConfirm();
			} else {
				if (payOnline.equalsIgnoreCase("Y"))
					addToCart();
			}
			break;
		case R.id.txvCall:
			callVendor();
			break;
		case R.id.txvFollow:
			toggleSubscription();
			break;
		case R.id.txvVendorCatalogue:
			openCatalogue();
			break;
		// Opens the enquiry dialog for this product; the status callback ignores the result.
		case R.id.txvEnquiry:
			((DashboardActivity) getActivity()).showCatalogEnquiryDialogWithCallback(
					false, productId, new OnStatusChangedListener() {

						@Override
						public void onStatusChanged(boolean success) {

						}
					});
			break;
		}

	}

	/**
	 * Offline, a dialog is shown whose callback finishes the host activity. Online, the vendor
	 * catalogue is requested, and an "OK" reply is passed on to ShoppingCatalogFragment2.
	 */
	private void openCatalogue() {
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper
					.showMessageDialogWithCallback(
							getActivity(),
							"Sorry",
							getString(R.string.initial_network_message),
							new OnStringSelectedListener() {

								@Override
								public void onStringSelected(String string) {
									getActivity().finish();
								}
							});
		} else {
			LoadingDialog.show("Loading Catalogue...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

				@Override
				public void onStringPairReady(String result, String tag) {
					LoadingDialog.dismiss();
					ShoppingCatalogResponseOuter resp = null;
					try {
						Gson gson = new Gson();
						resp = gson.fromJson(result,
								ShoppingCatalogResponseOuter.class);
						if (resp != null && resp.getResponse().equals("OK")) {
							// Reuses and overwrites this fragment's own argument bundle, switching
							// it to mode 4 with the vendor details from the reply, the same keys
							// onCreateView reads in that mode.
							Bundle bundle = getArguments();
							String vendorId = product.getVendorid();
							bundle.putInt(AppConstants.EXTRA_DISPLAY_MODE, 4);
							bundle.putString("extra_vendor_id", vendorId);
							bundle.putString("extra_vendor_icon_path",
									resp.getVendoricon());
							String vndNo = resp.getCod();
							// Cash on delivery is true only when the reply carries exactly "Y";
							// null or any other value gives false.
							boolean isCod = vndNo != null
									&& vndNo.equals("Y") ? true : false;
							bundle.putBoolean("extra_vendor_is_cod", isCod);
							bundle.putString("extra_vendor_name",
									resp.getVendorname());
							bundle.putString("extra_vendor_mob_no",
									resp.getContactno());
							bundle.putParcelableArrayList("extra_catalog_info",
									resp.getProductlist());
							((DashboardActivity) getActivity())
									.showFragment(
											new ShoppingCatalogFragment2(),
											"tag_shopping_catalog_pager_fragment",
											bundle);
						} else
							Toast.makeText(getActivity(),
									"Some error occurred, please try again later !",
									Toast.LENGTH_LONG).show();

					} catch (Exception ex) {
						Toast.makeText(getActivity(),
								"Server error occurred. Please try again later.",
								Toast.LENGTH_LONG).show();
					}
				}
			}, "prod_catelog").execute(serviceUrl, buildCatalogJson());
		}

	}

	/**
	 * The user is identified by the stored phone number; the request type matches the tag given to
	 * the task in toggleSubscription.
	 */
	private String buildSubscribeJson(String status, String vendorId) {
		SubscribeVendor vendor = new SubscribeVendor();
		vendor.setReqtype("SubVendor");
		vendor.setSubstatus(status);
		vendor.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		vendor.setVendorid(vendorId);
		Gson gson = new Gson();
		String json = gson.toJson(vendor);
		return json;
	}

	/**
	 * Asks for the whole catalogue of this product's vendor: the search string is empty and the
	 * service id comes from the arguments.
	 */
	private String buildCatalogJson() {
		ShoppingCatalogRequest request = new ShoppingCatalogRequest();
		request.setReqtype("prod_catelog");
		request.setSearchstring("");
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		request.setVendorid(product.getVendorid());
		request.setServiceid(serviceId);
		Gson gson = new Gson();
		String json = gson.toJson(request);
		return json;
	}

	/**
	 * Without a contact number only a toast is shown. Otherwise CALL_PHONE is requested first, and
	 * the call is placed only if it is granted; a denial does nothing.
	 */
	private void callVendor() {
		if (!StringUtils.isEmpty(contactNo)) {
			PermissionHelper.getInstance(getActivity())
					.setCallback(new PermissionHelper.PermissionCallback() {
						@Override
						public void onPermissionResult(boolean permitted,
								int requestCode) {
							if (permitted) {
								try {
									Intent callIntent = new Intent(
											Intent.ACTION_CALL, Uri.parse("tel:"
													+ contactNo));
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

		} else {
			Toast.makeText(getActivity(),
					"Number not available for this vendor!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * "Y" becomes "N", and any other value becomes "Y", so "N" gives "Y"; a null status throws
	 * here.
	 */
	private String getToggledSubscribe() {
		String subscription = product.getIsSubscribe().equals("Y") ? "N" : "Y";
		return subscription;
	}

}
