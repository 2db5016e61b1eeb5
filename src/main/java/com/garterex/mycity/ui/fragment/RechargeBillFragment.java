/*
 * Hosts a three-page pager for mobile, DTH and bill recharges, plus a floating menu that opens the
 * city directory, a shopping catalog or classifieds through DashboardActivity. Provider lists
 * arrive as fragment arguments and are pushed into one RechargeProviderAdapter per page. Each
 * page's submit button checks its inputs, copies the number, amount and selected provider into
 * shared fields, then chooses between a points recharge and an online payment. The two request
 * builders read those shared fields, so the fields must be filled before either submit method
 * runs. Every network call posts JSON to a URL derived from the stored city id and parses the
 * reply with Gson in a callback.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.constants.AppConstants;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.RechargeProviderAdapter;
import com.garterex.mycity.ui.widget.SlidingTabLayout;
import com.garterex.mycity.webservices.task.JsonPostTask;
import com.garterex.mycity.webservices.model.request.RechargeMobileRequest;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.response.OnlineRechargeMobileResponse;
import com.garterex.mycity.webservices.model.response.RechargeMobileResponse;
import com.garterex.mycity.webservices.model.response.RechargeProviderHomeListResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;

import java.util.ArrayList;

import org.json.JSONObject;

public class RechargeBillFragment extends Fragment {

	private ViewPager viewPager;
	private FloatingActionsMenu floatingActionsMenu;
	private FloatingActionButton cityDirectoryButton;
	private SlidingTabLayout tabLayout;
	/**
	 * Its length sets the page count (3), and its order must match positions 0, 1 and 2 as handled
	 * in instantiateItem.
	 */
	private String[] tabTitles = {"Mobile", "DTH", "Bill"};
	private RechargeProviderAdapter prepaidAdapter;
	/**
	 * The adapters are created in onViewCreated and filled when their pages are instantiated;
	 * prepaidAdapter serves both the prepaid and the postpaid lists.
	 */
	RechargeProviderAdapter dthAdapter, billAdapter;
	/**
	 * Filled from the fragment arguments in onCreateView; they stay null if the arguments are
	 * absent.
	 */
	private ArrayList<RechargeProviderHomeListResponse> prepaidProviders,
			postpaidProviders, dthProviders, billProviders;
	/**
	 * A submit handler writes providerId, mobileNumber and rechargeAmount just before a request is
	 * built, and buildPaymentJson and buildRechargeJson read them, so they hold the values of the
	 * most recent submit.
	 */
	private String providerId = "", mobileNumber;
	/**
	 * currentPage changes only in onPageSelected and decides which spinner updateSelectedProvider
	 * reads.
	 */
	private int currentPage = 0, rechargeAmount;
	/**
	 * Each spinner is assigned when its page is instantiated, so it is null until then.
	 */
	Spinner prepaidProviderSpinner, dthProviderSpinner, billProviderSpinner;
	private LinearLayout backLayout;
	private String userId, serviceUrl;
	private FloatingActionButton shoppingButton;
	private FloatingActionButton classifiedButton;

	/**
	 * Serializes a catalog request with Gson for the given slab and request type, using the stored
	 * phone number as the user id. The city id is whatever follows the first "cityId=" in the
	 * stored city info: a value ending in cityId=42 gives "42", and a value without that marker
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private String buildCatalogRequest(String slab, String reqType) {
		ShoppingCatalogRequest request = new ShoppingCatalogRequest();
		request.setReqtype(reqType);
		request.setSlab(slab);
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
		Gson gson = new Gson();
		return gson.toJson(request);
	}

	/**
	 * Sets providerId from the item selected in the current page's spinner, so the result depends
	 * on currentPage rather than on which submit button was tapped. A currentPage outside 0 to 2
	 * leaves providerId unchanged.
	 */
	private void updateSelectedProvider() {
		if (currentPage == 0) {
			providerId = ((RechargeProviderHomeListResponse) prepaidAdapter
					.getItem(prepaidProviderSpinner.getSelectedItemPosition()))
					.getProviderid();

		} else if (currentPage == 1) {
			providerId = ((RechargeProviderHomeListResponse) dthAdapter.getItem(
					dthProviderSpinner.getSelectedItemPosition()))
					.getProviderid();
		} else if (currentPage == 2) {
			providerId = ((RechargeProviderHomeListResponse) billAdapter.getItem(
					billProviderSpinner.getSelectedItemPosition()))
					.getProviderid();
		}

	}

	/**
	 * Posts a city_deals catalog request for the slab and, on an OK reply, opens the catalog
	 * screen with the product list. Without a network connection it only shows a dialog whose
	 * callback does nothing.
	 */
	private void loadShoppingCatalog(String slab) {
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {

						@Override
						public void onStringSelected(String value) {
						}
					});
		} else {
			LoadingDialog.show("Loading...", getActivity(), false);
			new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

				@Override
				public void onStringPairReady(String response,
                    String requestType) {
					// The dialog is dismissed before any check or parsing, so every reply path
					// closes it.
					LoadingDialog.dismiss();
					// isRemoving keeps the reply from touching the UI once the fragment is being
					// removed from its activity.
					if (!isRemoving()) {
						try {
							ShoppingCatalogResponseOuter shoppingCatalogResponse = new Gson()
									.fromJson(response,
												ShoppingCatalogResponseOuter.class);
							// A null parse result goes to the failure branch. A null response
							// field throws instead and is caught by the generic catch below.
							if (shoppingCatalogResponse != null
									&& shoppingCatalogResponse.getResponse()
											.equals("OK")) {
								Bundle bundle = new Bundle();
								bundle.putInt(
                                    AppConstants.EXTRA_SHOPPING_FLOW_FROM,
										1);
								// The flow marker 1 and the product list reach
								// ShoppingCatalogFragment2 through this bundle.
								bundle.putParcelableArrayList(
                                    "extra_catalog_info",
										shoppingCatalogResponse
                                            .getProductlist());
								((DashboardActivity) getActivity())
										.showFragment(
												new ShoppingCatalogFragment2(),
												"tag_shopping_catalog_pager_fragment",
												bundle);

							} else {
								Toast.makeText(getActivity(), "Response Failed",
										Toast.LENGTH_LONG).show();
								Snackbar
										.make(getView().findViewById(
                                                        R.id.root),
                                                "Response failed",
                                                Snackbar.LENGTH_LONG)
										.show();
							}

						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							// The snackbar needs the root view, so it is shown only while the
							// fragment still has one.
							if (getView() != null) {
								Toast.makeText(getActivity(), "Server Error Occured",
										Toast.LENGTH_LONG).show();
								Snackbar
										.make(getView().findViewById(
                                                        R.id.root),
                                                "Some error occured , please try again later",
                                                Snackbar.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any other failure, such as a null response field, only shows a
							// toast, and only while the fragment is attached.
							if (getActivity() != null)
								Toast.makeText(getActivity(), "Server Error Occured",
										Toast.LENGTH_LONG).show();
						}
					}
				}
			}, "city_deals").execute(serviceUrl, buildCatalogRequest(slab, "city_deals"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup viewgroup, Bundle savedInstanceState) {
		// The host embeds the city id taken from the stored city info, so all requests from this
		// fragment go to a city-specific address. A missing cityId marker throws here, before the
		// view is inflated.
		serviceUrl = "http://D" + AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1] + ".portal.example/android/process_new.aspx";

		// getArguments() may be null; the resulting exception is swallowed and the provider lists
		// stay null.
		try {
			prepaidProviders = getArguments().getParcelableArrayList(
                    "extra_prepad_providers_list");
			postpaidProviders = getArguments().getParcelableArrayList(
                    "extra_postpad_providers_list");
			dthProviders = getArguments().getParcelableArrayList(
                    "extra_dth_providers_list");
			billProviders = getArguments().getParcelableArrayList(
                    "extra_bill_providers_list");

		} catch (Exception e) {
		}
		// The stored phone number is sent as the user id in both the payment and the recharge
		// requests.
		userId = AppPreferences.getPhoneNumber(getActivity());
		return layoutInflater.inflate(R.layout.rechargebill_layout, viewgroup,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		floatingActionsMenu = (FloatingActionsMenu) view
				.findViewById(R.id.FloatingMenu);
		cityDirectoryButton = (FloatingActionButton) view
				.findViewById(R.id.actionCityDirectory);
		shoppingButton = (FloatingActionButton) view
				.findViewById(R.id.actionShopping);
		classifiedButton = (FloatingActionButton) view.findViewById(R.id.actionClassified);

		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// Pages are built on demand by RechargePagerAdapter and read the three adapters created
		// further down, which must exist before the pager instantiates its first page.
		viewPager.setAdapter(new RechargePagerAdapter());

		backLayout = (LinearLayout) view.findViewById(R.id.lyrBack);

		tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
		tabLayout.setDistributeEvenly(true);
		tabLayout.setTabViewIds(R.layout.tab_item_pager,
				R.id.txvPagerHeader);

		// The back layout is visible exactly while the floating menu is expanded.
		floatingActionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

			@Override
			public void onMenuExpanded() {
				backLayout.setVisibility(View.VISIBLE);

			}

			@Override
			public void onMenuCollapsed() {
				backLayout.setVisibility(View.GONE);
			}
		});

		tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				// Every tab uses the same black indicator, whatever its position.
				return getResources().getColor(R.color.black);
			}
		});

		tabLayout.setViewPager(viewPager, 1);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Selecting the DTH page reloads its provider list into the adapter and spinner;
				// the other pages keep what they were given when they were created.
				if (position == 1) {
					dthAdapter.setProviders(dthProviders);
					dthAdapter.notifyDataSetChanged();
					dthProviderSpinner.setAdapter(dthAdapter);
				}

				// Recorded for updateSelectedProvider, which picks the spinner by this value.
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		prepaidAdapter = new RechargeProviderAdapter(getActivity());
		dthAdapter = new RechargeProviderAdapter(getActivity());
		billAdapter = new RechargeProviderAdapter(getActivity());

		cityDirectoryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each menu action collapses the menu first, which also hides the back layout
				// through the update listener above.
				floatingActionsMenu.collapse();
				CityDirectoryFragment cityDirectoryFragment = new CityDirectoryFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("extra_shopping_flow_from",
                        4);
				((DashboardActivity) getActivity()).showFragment(cityDirectoryFragment,
						"tag_merchant_directory_search", bundle);
			}
		});

		shoppingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				floatingActionsMenu.collapse();
				loadShoppingCatalog("0-Above");
			}
		});

		classifiedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				floatingActionsMenu.collapse();
				((DashboardActivity) getActivity()).showFragment(
                        new ClassifiedCategoryFragment(),
						 "tag_webview_fragment", null);
			}
		});

	}

	/**
	 * Builds each tab's page on demand and wires its submit button. It also owns the two request
	 * builders and the two network calls that the submit handlers choose between.
	 */
	class RechargePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		/**
		 * Inflates the layout for the position, binds its spinner to the matching adapter and
		 * list, adds the view to the container and returns the view itself as the page key, which
		 * isViewFromObject compares by identity. Any position other than 0, 1 or 2 returns null
		 * and adds nothing.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = null;

			if (position == 0) {
				view = getActivity().getLayoutInflater()
						.inflate(R.layout.fragment_recharge, container,
                                false);
				final RadioButton prepaidRadio = (RadioButton) view
						.findViewById(R.id.rdioPrepaid);
				RadioButton postpaidRadio = (RadioButton) view
						.findViewById(R.id.rdioPostpaid);
				final RadioGroup radioGroup = (RadioGroup) view
						.findViewById(R.id.rdioGroup);

				prepaidProviderSpinner = (Spinner) view
						.findViewById(R.id.spinnerProvider);

				// Prepaid is checked before the listener is attached, so this first selection
				// fills the spinner through the branch below rather than through the listener.
				prepaidRadio.setChecked(true);

				if (prepaidRadio.isChecked()) {
					prepaidAdapter.setProviders(prepaidProviders);
					prepaidProviderSpinner.setAdapter(prepaidAdapter);
				}

				radioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								// Both choices reuse prepaidAdapter and the same spinner and swap
								// only the list, so updateSelectedProvider reads page 0's spinner
								// for either one.
								switch (group.getCheckedRadioButtonId()) {
								case R.id.rdioPrepaid:
									prepaidAdapter.setProviders(prepaidProviders);
									prepaidAdapter.notifyDataSetChanged();
									prepaidProviderSpinner
											.setAdapter(prepaidAdapter);
									break;
								case R.id.rdioPostpaid:
									prepaidAdapter.setProviders(postpaidProviders);
									prepaidAdapter.notifyDataSetChanged();
									prepaidProviderSpinner
											.setAdapter(prepaidAdapter);
									break;
								default:
									break;
								}
							}
						});
				final EditText rechargeAmountEdit = (EditText) view
						.findViewById(R.id.edtRcAmount);
				final EditText mobileNumberEdit = (EditText) view
						.findViewById(R.id.edtRcMobNo);
				final CheckBox adjustPointsCheckBox = (CheckBox) view
						.findViewById(R.id.checkBoxRcAdjustpoint);
				view.findViewById(R.id.txvSubmit).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Checks run in order: number, then amount, then provider. The
								// first failure shows a toast and stops, and spinner position 0
								// counts as no provider chosen.
								if (TextUtils.isEmpty(mobileNumberEdit.getText())) {
									if (position == 1) {
										Toast.makeText(getActivity(),
                                                "Please enter Subscriber id",
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(getActivity(),
                                                "Please enter mobile number",
												Toast.LENGTH_LONG).show();
									}

								} else if (TextUtils.isEmpty(rechargeAmountEdit
										.getText())) {
									Toast.makeText(getActivity(), "Please enter amount",
											Toast.LENGTH_LONG).show();
								} else if (prepaidProviderSpinner
										.getSelectedItemPosition() == 0) {
									Toast.makeText(getActivity(),
                                            "Please select a provider",
											Toast.LENGTH_LONG).show();
								} else {
									// parseInt throws NumberFormatException for text that is not a
									// whole number within int range.
									int amount = Integer
											.parseInt(rechargeAmountEdit
													.getText().toString());
									mobileNumber = mobileNumberEdit.getText()
											.toString();
									rechargeAmount = amount;
									// Runs before either submit method so that the request
									// builders see the provider of the current page.
									updateSelectedProvider();
									// With the points box ticked, fewer than 240 points (20 units
									// at 12 points each) blocks the request and only shows a
									// toast.
									if (adjustPointsCheckBox.isChecked()
											&& AppPreferences.getEarnPoints(getActivity()) < 240) {
										Toast.makeText(
												getActivity(),
												"Insuffient points credit in your account",
												Toast.LENGTH_SHORT).show();
									} else if (adjustPointsCheckBox.isChecked()
											&& AppPreferences.getEarnPoints(getActivity()) >= 240) {

										// 12 points stand for one unit of the amount; whole multiples
										// of 12 are debited and the remainder is paid online
										int currentPoints = AppPreferences
												.getEarnPoints(getActivity());
										// Example with amount 50: totalPoints is 600. Holding
										// exactly 600, or more than 600, points sends a points
										// recharge. Holding 250 debits 250 - 250 % 12 = 240,
										// leaves 360 points, pays 30.0 online and sends ePoints
										// 240. In this branch, amounts under 20 always go online
										// with zero points.
										int totalPoints = (amount * 12);
										if ((amount * 12) == AppPreferences
												.getEarnPoints(getActivity())) {
											submitMobileRecharge();

										} else if (amount < 20) {
											submitOnlineRecharge(amount + "", "0");
										} else if(currentPoints > totalPoints) {
											submitMobileRecharge();
										} else {
											int debitPoints = currentPoints
													- currentPoints % 12;
											int remainingPoints = totalPoints
													- debitPoints;
											// Both totalPoints and debitPoints are multiples of
											// 12, so the result is always a whole value and is
											// sent as text such as 30.0.
											float payableAmount = remainingPoints / 12f;
											submitOnlineRecharge(payableAmount
													+ "", debitPoints + "");
										}
									} else {
										// Without the points box, the full amount goes online with
										// zero points.
										submitOnlineRecharge(amount + "", "0");
									}
								}
							}
						});
				// The page view must be in the container before it is returned as the page key.
				container.addView(view);

			} else if (position == 1) {
				view = getActivity().getLayoutInflater()
						.inflate(R.layout.fragment_dth, container, false);

				// Follows the same flow as page 0 but with its own layout, spinner and adapter,
				// and without a prepaid/postpaid switch.
				dthProviderSpinner = (Spinner) view
						.findViewById(R.id.spinnerProviderDTH);

				dthAdapter.setProviders(dthProviders);
				dthAdapter.notifyDataSetChanged();
				dthProviderSpinner.setAdapter(dthAdapter);

				final EditText rechargeAmountEdit = (EditText) view
						.findViewById(R.id.edtAmount);
				final EditText mobileNumberEdit = (EditText) view
						.findViewById(R.id.edtMobNo);
				final CheckBox adjustPointsCheckBox = (CheckBox) view
						.findViewById(R.id.checkBoxAdjustpoint);
				view.findViewById(R.id.txvSubmit).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (TextUtils.isEmpty(mobileNumberEdit.getText())) {
									// position is 1 here, so an empty number asks for a subscriber
									// id.
									if (position == 1) {
										Toast.makeText(getActivity(),
                                                "Please enter Subscriber id",
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(getActivity(),
                                                "Please enter mobile number",
												Toast.LENGTH_LONG).show();
									}

								} else if (TextUtils.isEmpty(rechargeAmountEdit
										.getText())) {
									Toast.makeText(getActivity(), "Please enter amount",
											Toast.LENGTH_LONG).show();
								} else if (dthProviderSpinner
										.getSelectedItemPosition() == 0) {
									Toast.makeText(getActivity(),
                                            "Please select a provider",
											Toast.LENGTH_LONG).show();
								} else {
									int amount = Integer
											.parseInt(rechargeAmountEdit
													.getText().toString());
									mobileNumber = mobileNumberEdit.getText()
											.toString();
									rechargeAmount = amount;
									updateSelectedProvider();
									if (adjustPointsCheckBox.isChecked()
											&& AppPreferences.getEarnPoints(getActivity()) < 240) {
										Toast.makeText(
												getActivity(),
												"Insuffient points credit in your account",
												Toast.LENGTH_SHORT).show();
									} else if (adjustPointsCheckBox.isChecked()
											&& AppPreferences.getEarnPoints(getActivity()) >= 240) {

										// 12 points stand for one unit of the amount; whole multiples
										// of 12 are debited and the remainder is paid online
										int currentPoints = AppPreferences
												.getEarnPoints(getActivity());
										// Uses the same points split as page 0. With 30 units and
										// 400 points, the total is 360, and 400 > 360 sends a
										// points recharge.
										int totalPoints = (amount * 12);
										if ((amount * 12) == AppPreferences
												.getEarnPoints(getActivity())) {
											submitMobileRecharge();

										} else if (amount < 20) {
											submitOnlineRecharge(amount + "", "0");
										} else if (currentPoints > totalPoints) {
											submitMobileRecharge();
										} else {
											int debitPoints = currentPoints
													- currentPoints % 12;
											int remainingPoints = totalPoints
													- debitPoints;
											float payableAmount = remainingPoints / 12f;
											submitOnlineRecharge(payableAmount
													+ "", debitPoints + "");
										}
									} else {
										submitOnlineRecharge(amount + "", "0");
									}
								}
							}
						});

				container.addView(view);

			} else if (position == 2) {

				// The bill page mirrors the DTH page with the bill list and spinner. position is 2
				// here, so an empty number asks for a mobile number.
				view = getActivity().getLayoutInflater()
						.inflate(R.layout.fragment_bill, container, false);

				billProviderSpinner = (Spinner) view
						.findViewById(R.id.spinnerProviderBill);

				billAdapter.setProviders(billProviders);
				billAdapter.notifyDataSetChanged();
				billProviderSpinner.setAdapter(billAdapter);

				final EditText rechargeAmountEdit = (EditText) view
						.findViewById(R.id.edtAmount);
				final EditText mobileNumberEdit = (EditText) view
						.findViewById(R.id.edtMobNo);
				final CheckBox adjustPointsCheckBox = (CheckBox) view
						.findViewById(R.id.checkBoxAdjustpoint);
				view.findViewById(R.id.txvSubmit).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (TextUtils.isEmpty(mobileNumberEdit.getText())) {
									if (position == 1) {
										Toast.makeText(getActivity(),
                                                "Please enter Subscriber id",
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(getActivity(),
                                                "Please enter mobile number",
												Toast.LENGTH_LONG).show();
									}

								} else if (TextUtils.isEmpty(rechargeAmountEdit
										.getText())) {
									Toast.makeText(getActivity(), "Please enter amount",
											Toast.LENGTH_LONG).show();
								} else if (billProviderSpinner
										.getSelectedItemPosition() == 0) {
									Toast.makeText(getActivity(),
                                            "Please select a provider",
											Toast.LENGTH_LONG).show();
								} else {
									int amount = Integer
											.parseInt(rechargeAmountEdit
													.getText().toString());
									mobileNumber = mobileNumberEdit.getText()
											.toString();
									rechargeAmount = amount;
									updateSelectedProvider();
									if (adjustPointsCheckBox.isChecked()
											&& AppPreferences.getEarnPoints(getActivity()) < 240) {
										Toast.makeText(
												getActivity(),
												"Insuffient points credit in your account",
												Toast.LENGTH_SHORT).show();
									} else if (adjustPointsCheckBox.isChecked()
											&& AppPreferences.getEarnPoints(getActivity()) >= 240) {

										// 12 points stand for one unit of the amount; whole multiples
										// of 12 are debited and the remainder is paid online
										int currentPoints = AppPreferences
												.getEarnPoints(getActivity());
										// Example with 25 units and 290 points: the total is 300,
										// the debit is 290 - 2 = 288, the remainder is 12, so 1.0
										// is paid online and 288 points are sent.
										int totalPoints = (amount * 12);
										if ((amount * 12) == AppPreferences
												.getEarnPoints(getActivity())) {
											submitMobileRecharge();

										} else if (amount < 20) {
											submitOnlineRecharge(amount + "", "0");
										} else if (currentPoints > totalPoints) {
											submitMobileRecharge();
										} else {
											int debitPoints = currentPoints
													- currentPoints % 12;
											int remainingPoints = totalPoints
													- debitPoints;
											float payableAmount = remainingPoints / 12f;
											submitOnlineRecharge(payableAmount
													+ "", debitPoints + "");
										}
									} else {
										submitOnlineRecharge(amount + "", "0");
									}
								}
							}
						});

				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			// Removes the same view that instantiateItem added, because the page key is the view.
			container.removeView((View) view);
		}

		/**
		 * Builds the online payment body from the given amount and points plus the shared provider
		 * and number fields. If put throws a JSONException, it is printed and the partly filled
		 * object is still returned.
		 */
		private String buildPaymentJson(String rechargeAmount, String points) {
			JSONObject json = new JSONObject();
			try {
				json.put("reqtype", "login");
				json.put("service", "onlinepayment");
				json.put("userid", userId);
				json.put("regid", AppPreferences.getRegistrationId(getActivity()));
				json.put("productid", "recharge");
				json.put("amount", rechargeAmount);
				json.put("ePoints", points);
				json.put("opcode", providerId);
				json.put("mobileno", mobileNumber);
				json.put("qty", "1");
				json.put("address", "");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return json.toString();
		}

		/**
		 * Builds the points recharge body with Gson, using the full rechargeAmount field as the
		 * amount. The country code is the text after the first "&CountryCode=" in the stored
		 * country info, and the city id is the text after "cityId="; a missing marker throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private String buildRechargeJson() {
			String cityState = AppPreferences.getCityStateInfo(getActivity());
			RechargeMobileRequest request = new RechargeMobileRequest();
			request.setCcode(AppPreferences.getCountryInfo(getActivity()).split(
					"&CountryCode=")[1]);
			request.setProviderid(providerId);
			request.setRcamt(rechargeAmount + "");
			request.setRegid(AppPreferences.getRegistrationId(getActivity()));
			request.setReqtype("rcmob");
			request.setUserid(userId);
			request.setCityid(cityState.split("cityId=")[1]);
			request.setMobileno(mobileNumber);

			Gson gson = new Gson();
			return gson.toJson(request);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return object == view;
		}

		/**
		 * Posts a payment request tagged login. On an OK reply it logs an analytics event and
		 * opens the payment web view at the returned redirect URL; any other response text is
		 * shown as a toast.
		 */
		protected void submitOnlineRecharge(String totalAmount, final String points) {
			if (!DeviceInfo.isNetworkConnected(getActivity())) {
				AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
						RechargeBillFragment.this.getString(R.string.initial_network_message),
						new OnStringSelectedListener() {

							@Override
							public void onStringSelected(String value) {
							}
						});
			} else {
				LoadingDialog.show("Sending recharge request...", getActivity(), false);
				new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

					@Override
					public void onStringPairReady(String response,
                        String requestType) {
						LoadingDialog.dismiss();
						try {
							// A reply is handled only when its request type matches the login tag
							// given to the task.
							if (requestType.equals("login")) {
								Gson gson = new Gson();
								OnlineRechargeMobileResponse onlineRechargeMobileResponse = gson
										.fromJson(response,
												OnlineRechargeMobileResponse.class);
								System.out.println("Print theresponse "
										+ onlineRechargeMobileResponse
												.getResponse());
								// A null parse result or a missing response field throws here and
								// ends in the generic catch as a server error toast.
								if (onlineRechargeMobileResponse.getResponse()
										.equals("OK")) {
									FlurryAgent.logEvent("On Online Payment");
									Bundle bundle = new Bundle();
									bundle.putString(
                                            "extra_web_url",
											onlineRechargeMobileResponse
                                                    .getRedirect());
									((DashboardActivity) getActivity())
											.showFragment(
													new PaymentWebViewFragment(),
													"tag_online_recharge_fragment",
													bundle);
								} else {
									Toast.makeText(
											getActivity(),
											onlineRechargeMobileResponse
                                                    .getResponse(),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "Server Error Occured",
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "Server Error Occured",
									Toast.LENGTH_LONG).show();
						}
					}
				}, "login").execute(serviceUrl, buildPaymentJson(totalAmount, points));
			}
		}

		/**
		 * Posts the rcmob recharge built from the shared fields. On OK it subtracts the
		 * server-reported epoints from the stored points for the dashboard display and shows a
		 * toast with the debit.
		 */
		protected void submitMobileRecharge() {
			if (!DeviceInfo.isNetworkConnected(getActivity())) {
				AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
						RechargeBillFragment.this.getString(R.string.initial_network_message),
						new OnStringSelectedListener() {

							@Override
							public void onStringSelected(String value) {
							}
						});
			} else {
				LoadingDialog.show("Sending recharge request...", getActivity(), false);
				new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

					@Override
					public void onStringPairReady(String response,
                        String requestType) {
						LoadingDialog.dismiss();
						try {
							if (requestType.equals("rcmob")) {
								Gson gson = new Gson();
								RechargeMobileResponse rechargeMobileResponse = gson
										.fromJson(response,
												RechargeMobileResponse.class);
								String resultMessage;
								// Example: with 700 stored points and an epoints of 600,
								// updatePointsDisplay receives 100. A non-numeric epoints makes
								// Integer.valueOf throw NumberFormatException, which the generic
								// catch turns into a server error toast.
								if (rechargeMobileResponse.getResponse()
										.equals("OK")) {
									((DashboardActivity) getActivity())
											.updatePointsDisplay(
											AppPreferences.getEarnPoints(getActivity())
													- Integer
                                                    .valueOf(
                                                            rechargeMobileResponse
                                                                    .getEpoints())
													.intValue());
									resultMessage = "Recharge Successful, "
											+ rechargeMobileResponse
                                                    .getEpoints()
											+ " points has been debited from your account.";
								} else {
									resultMessage = rechargeMobileResponse
											.getResponse();
								}

								Toast.makeText(getActivity(), resultMessage,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "Server Error Occured",
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "Server Error Occured",
									Toast.LENGTH_LONG).show();
						}
					}
				}, "rcmob").execute(serviceUrl,buildRechargeJson());
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts an analytics session tied to the activity; onStop ends it, so each session spans
		// the fragment's visible lifetime.
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
}
