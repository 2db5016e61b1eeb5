/*
 * Shows the city's classified categories and routes taps to the next screen. It also offers a
 * floating menu for recharge providers, shopping deals and the city directory. onCreate builds
 * baseUrl from the stored city id and then starts the category request. That request's callback
 * fills categoryMasters, which onCreateView, the list click handler and onClick all read.
 * Category, recharge and deals requests each post JSON through JsonPostTask. Recharge results
 * arrive at this fragment's own onStringPairReady, tagged "rclistdetail". Category and deals
 * results go to inline listeners, and every callback dismisses the LoadingDialog first.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.constants.Constants;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.CategoryAdapter2;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.ClassifiedCategoryRequest;
import com.garterex.mycity.webservices.model.request.RechargeProviderRequest;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.response.ClassifiedCategoryMainResponse;
import com.garterex.mycity.webservices.model.response.ClassifiedClassMaster;
import com.garterex.mycity.webservices.model.response.Classifieds;
import com.garterex.mycity.webservices.model.response.RechargeProviderHomeListResponse;
import com.garterex.mycity.webservices.model.response.RechargeProviderHomeResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.util.ArrayList;

/**
 * The fragment is its own click listener for the six classified text buttons. It is also the
 * result listener for the recharge provider request.
 */
public class ClassifiedCategoryFragment extends Fragment implements View.OnClickListener,
		OnStringPairReadyListener {

	private EditText searchEdit;
	private ListView categoryList;
	private TextView requirementView, buyView, sellView, rentView, jobOfferView, jobResumeView;
	private CategoryAdapter2 categoryAdapter;
	private ArrayList<Classifieds> classifieds;
	private ArrayList<ClassifiedClassMaster> categoryMasters;
	private String baseUrl;
	private RelativeLayout centerProgress;
	private FloatingActionsMenu actionsMenu;
	private FloatingActionButton rechargeButton, shoppingButton, cityDirectoryButton;
	private LinearLayout backLayout;
	/**
	 * Scratch indices reused by onClick when it looks up a fixed category id in categoryMasters.
	 * Because the search loop never breaks, the last matching entry wins.
	 */
	int selectedCatIndex, catIndex;
	private boolean active = true;

	public ClassifiedCategoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_classified_category, container, false);
		searchEdit = (EditText) rootView.findViewById(R.id.edtSearchString);
		requirementView = (TextView) rootView.findViewById(R.id.txvRequirement);
		buyView = (TextView) rootView.findViewById(R.id.txvBuy);
		sellView = (TextView) rootView.findViewById(R.id.txvSell);
		rentView = (TextView) rootView.findViewById(R.id.txvRent);
		jobOfferView = (TextView) rootView.findViewById(R.id.txvJobOffer);
		jobResumeView = (TextView) rootView.findViewById(R.id.txvJobResume);
		centerProgress = (RelativeLayout) rootView.findViewById(R.id.rltCenterProgress);

		classifieds = new ArrayList<Classifieds>();

		requirementView.setOnClickListener(this);
		buyView.setOnClickListener(this);
		sellView.setOnClickListener(this);
		rentView.setOnClickListener(this);
		jobOfferView.setOnClickListener(this);
		jobResumeView.setOnClickListener(this);

		backLayout = (LinearLayout) rootView.findViewById(R.id.lyrBack);
		categoryList = (ListView) rootView.findViewById(R.id.lsvCategory);
		// A tapped row opens the classified list for that category, along with the trimmed search
		// text.
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Bundle bundle = new Bundle();
				// The row position indexes categoryMasters, the same list showCategories handed to
				// the adapter. Rows can only be tapped once categories have loaded.
				bundle.putString("extra_cat_id", categoryMasters.get(position).getCatid());
				bundle.putString("extra_search_string", searchEdit.getText().toString().trim());

				((DashboardActivity) getActivity()).showFragment(new ClassifiedListFragment(),
						"tag_classifed_list_fragment", bundle);

			}
		});
		categoryAdapter = new CategoryAdapter2(getActivity());
		categoryList.setAdapter(categoryAdapter);

		// onCreate runs once per fragment instance, but onCreateView runs each time the view is
		// rebuilt, such as on returning from the back stack. Categories already fetched are shown
		// again here without a new request.
		if (categoryMasters != null && categoryMasters.size() > 0)
			showCategories();

		// FAB Menu
		actionsMenu = (FloatingActionsMenu) rootView.findViewById(R.id.FloatingMenu);
		rechargeButton = (FloatingActionButton) rootView.findViewById(R.id.actionRecharge);
		cityDirectoryButton = (FloatingActionButton) rootView
				.findViewById(R.id.actionCityDirectory);
		shoppingButton = (FloatingActionButton) rootView.findViewById(R.id.actionShopping);

		// backLayout is visible only while the floating menu is expanded and is hidden again when
		// it collapses.
		actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
			@Override
			public void onMenuExpanded() {
				backLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onMenuCollapsed() {
				backLayout.setVisibility(View.GONE);
			}
		});

		// Each menu action collapses the menu first, which through the update listener also hides
		// backLayout, before doing its work.
		rechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionsMenu.collapse();
				loadRechargeProviders();
			}
		});

		shoppingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				actionsMenu.collapse();

				// "0-above" is sent unchanged as the slab field of the city_deals request.
				loadCityDeals("0-above");
			}
		});

		cityDirectoryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				actionsMenu.collapse();
				CityDirectoryFragment merchantSearch = new CityDirectoryFragment();
				Bundle bundle = new Bundle();
				// Opens the city directory with extra_shopping_flow_from set to 4 and no network
				// call from this fragment.
				bundle.putInt("extra_shopping_flow_from", 4);
				((DashboardActivity) getActivity()).showFragment(merchantSearch,
						"tag_merchant_directory_search", bundle);
			}
		});

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each city has its own endpoint, derived from the stored city id
		baseUrl = "https://D"
				+ AppPreferences.getCityStateInfo(getActivity())
				.split("cityId=")[1]
				+ ".portal.example/android/process_new.aspx";

		// Must run after baseUrl is assigned, because the category task posts to baseUrl. The
		// split on "cityId=" takes the text after the first marker, so stored info of
		// "...cityId=12" yields "12". Info without the marker throws
		// ArrayIndexOutOfBoundsException at index 1.
		loadCategories();
	}

	/**
	 * With no network, only a dialog is shown and its callback does nothing. Otherwise the request
	 * is posted with this fragment as listener and reference "rclistdetail", so onStringPairReady
	 * handles the reply.
	 */
	private void loadRechargeProviders() {
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(),
					"Sorry", getString(R.string.initial_network_message),
					new OnStringSelectedListener() {

						@Override
						public void onStringSelected(String selection) {

						}
					});

		} else {

			LoadingDialog.show("Loading Providers List...", getActivity(), false);

			JsonPostTask task = new JsonPostTask(getActivity(), this,
					"rclistdetail");
			task.execute(baseUrl, buildRechargeProviderRequest());
		}
	}

	/**
	 * Serialises a recharge provider request with Gson. The country code is the text after
	 * "&CountryCode=" in the stored country info, the city id is the text after "cityId=", and the
	 * user id is the stored phone number.
	 */
	private String buildRechargeProviderRequest() {

		RechargeProviderRequest request = new RechargeProviderRequest();

		request.setCcode(AppPreferences.getCountryInfo(getActivity()).split("&CountryCode=")[1]);
		request.setRegId(AppPreferences.getRegistrationId(getActivity()));
		request.setReqtype("rclistdetail");
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);

		return new Gson().toJson(request);

	}

	// Load Categories
	private void loadCategories() {

		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(),
					"Sorry", getString(R.string.initial_network_message),
					new OnStringSelectedListener() {

						@Override
						public void onStringSelected(String selection) {

						}
					});

		} else {
			// The loading dialog stays up until the listener below dismisses it.
			LoadingDialog.show("Loading Categories...", getActivity(), false);
			JsonPostTask task = new JsonPostTask(getActivity(),
					new OnStringPairReadyListener() {
						@Override
						public void onStringPairReady(String taskResult, String reference) {

							// Dismissed before any branch, so the dialog closes on success, on an
							// empty reply and on a parse failure alike.
							LoadingDialog.dismiss();

							Gson gson;

							try {
								if (taskResult != null && !taskResult.equals("")) {
									gson = new Gson();

									ClassifiedCategoryMainResponse response = gson.fromJson(
											taskResult, ClassifiedCategoryMainResponse.class);

									// The status match here ignores case, so "Ok" and "OK" both
									// pass. The recharge handler below accepts only an exact "OK".
									if (response != null
											&& response.getResponse().equalsIgnoreCase("Ok")) {

										// The list is kept in a field so onClick, the row click
										// handler and a later onCreateView can all use it.
										categoryMasters = response.getClassmaster();
										showCategories();

									} else {
										Toast.makeText(getActivity(),
												"Response failed, please try again later!",
												Toast.LENGTH_LONG).show();
									}

								} else {
									Toast.makeText(getActivity(), R.string.error_message,
											Toast.LENGTH_LONG).show();
								}

							} catch (Exception e) {
								Toast.makeText(getActivity(), R.string.server_error,
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}

						}
					}, "class_cat");
			task.execute(baseUrl, buildCategoryRequest());
		}

	}

	/**
	 * The category request carries reqtype "class_cat", the stored phone number as user id, and
	 * the city id cut from the city info as in onCreate.
	 */
	private String buildCategoryRequest() {
		ClassifiedCategoryRequest request = new ClassifiedCategoryRequest();
		Gson gson = null;

		request.setReqtype("class_cat");
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);

		gson = new Gson();

		return gson.toJson(request);
	}

	/**
	 * The adapter receives the field's list itself. notifyDataSetChanged makes the ListView redraw
	 * its rows from it.
	 */
	private void showCategories() {
		categoryAdapter.setCategories(categoryMasters);
		categoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStringPairReady(String taskResult, String reference) {

		// Dismisses the dialog shown by loadRechargeProviders, even when the reply is empty or
		// fails to parse.
		LoadingDialog.dismiss();

		Gson gson;
		try {
			if (taskResult != null && !taskResult.equals("")) {

				// Only replies tagged "rclistdetail" are acted on. A non-empty reply with any
				// other reference just closes the dialog.
				if (reference.equals("rclistdetail")) {

					gson = new Gson();
					RechargeProviderHomeResponse rechargeProviderHomeResponse = gson.fromJson(
							taskResult, RechargeProviderHomeResponse.class);
					// An exact "OK" is required. The four provider lists, prepaid, postpaid, DTH
					// and bill payment, are passed as parcelable lists to RechargeBillFragment.
					if (rechargeProviderHomeResponse.getResponse().equals("OK")) {
						ArrayList<RechargeProviderHomeListResponse> prePadListResponse = rechargeProviderHomeResponse
								.getPrepaid();
						ArrayList<RechargeProviderHomeListResponse> postPadListResponse = rechargeProviderHomeResponse
								.getPostpaid();
						ArrayList<RechargeProviderHomeListResponse> dthListResponse = rechargeProviderHomeResponse
								.getDTH();
						ArrayList<RechargeProviderHomeListResponse> billProviders = rechargeProviderHomeResponse
								.getBillPayment();

						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("extra_prepad_providers_list",
								prePadListResponse);
						bundle.putParcelableArrayList("extra_postpad_providers_list",
								postPadListResponse);
						bundle.putParcelableArrayList("extra_dth_providers_list", dthListResponse);
						bundle.putParcelableArrayList("extra_bill_providers_list", billProviders);

						((DashboardActivity) getActivity()).showFragment(new RechargeBillFragment(),
								"tag_recharge_zone_fragment", bundle);

						// The menu is collapsed again after navigating, so backLayout is left
						// hidden.
						actionsMenu.collapse();

					} else {
						Toast.makeText(getActivity(),
								"unable to fetch provider list, please try again later!",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG)
						.show();
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onClick(View v) {

		Bundle bundle = null;

		// Every button needs the loaded category list
		if (categoryMasters == null || categoryMasters.isEmpty())
			return;

		// Requirement opens the post screen with id "101" and the whole category list. The other
		// five buttons each look up a fixed id ("102" to "106") among the loaded categories. If
		// found with at least one sub-category, they open ClassifiedSubCategoryFragment with those
		// sub-categories; otherwise they open ClassifiedListFragment.
		switch (v.getId()) {

			case R.id.txvRequirement:
				bundle = new Bundle();
				bundle.putString("extra_cat_id", "101");
				bundle.putParcelableArrayList("extra_classified_list", categoryMasters);
				((DashboardActivity) getActivity()).showFragment(
						new ClassifiedPostFragment(), "tag_classifed_list_fragment", bundle);

				break;

			// Tracing Buy: with categoryMasters holding catid "102" at index 2 with three
			// sub-categories, selectedCatIndex ends at 2, and the sub-category screen opens with
			// header "Buy". With no "102" entry, selectedCatIndex stays -1 and the classified list
			// opens directly.
			case R.id.txvBuy:
				bundle = new Bundle();
				bundle.putString("extra_cat_id", "102");
				bundle.putString("extra_search_string", searchEdit.getText().toString()
						.trim());
				bundle.putString("header", "Buy");

				selectedCatIndex = -1;
				for (catIndex = 0; catIndex < categoryMasters.size(); catIndex++) {
					if (categoryMasters.get(catIndex).getCatid().equals("102"))
						selectedCatIndex = catIndex;
				}
				if (selectedCatIndex >= 0 && categoryMasters.get(selectedCatIndex).getSubcat().size() > 0) {
					bundle.putParcelableArrayList("extra_classified_list", categoryMasters
							.get(selectedCatIndex).getSubcat());
					((DashboardActivity) getActivity()).showFragment(
							new ClassifiedSubCategoryFragment(), "tag_classifed_list_fragment",
							bundle);
				} else {
					((DashboardActivity) getActivity()).showFragment(new ClassifiedListFragment(),
							"tag_classifed_list_fragment", bundle);
					bundle.putString("extra_sub_cat_id", "0");
				}
				break;

			// Follows the same lookup as Buy, with id "103" and header "Sell".
			case R.id.txvSell:
				bundle = new Bundle();
				bundle.putString("extra_cat_id", "103");
				bundle.putString("extra_search_string", searchEdit.getText().toString()
						.trim());
				bundle.putString("header", "Sell");
				selectedCatIndex = -1;
				for (catIndex = 0; catIndex < categoryMasters.size(); catIndex++) {
					if (categoryMasters.get(catIndex).getCatid().equals("103"))
						selectedCatIndex = catIndex;
				}
				if (selectedCatIndex >= 0 && categoryMasters.get(selectedCatIndex).getSubcat().size() > 0) {
					bundle.putParcelableArrayList("extra_classified_list", categoryMasters
							.get(selectedCatIndex).getSubcat());
					((DashboardActivity) getActivity()).showFragment(
							new ClassifiedSubCategoryFragment(), "tag_classifed_list_fragment",
							bundle);
				} else {
					((DashboardActivity) getActivity()).showFragment(new ClassifiedListFragment(),
							"tag_classifed_list_fragment", bundle);
					bundle.putString("extra_sub_cat_id", "0");
				}
				break;

			// Follows the same lookup as Buy, with id "104" and header "Rent".
			case R.id.txvRent:
				bundle = new Bundle();
				bundle.putString("extra_cat_id", "104");
				bundle.putString("extra_search_string", searchEdit.getText().toString()
						.trim());
				bundle.putString("header", "Rent");
				selectedCatIndex = -1;
				for (catIndex = 0; catIndex < categoryMasters.size(); catIndex++) {
					if (categoryMasters.get(catIndex).getCatid().equals("104"))
						selectedCatIndex = catIndex;
				}
				if (selectedCatIndex >= 0 && categoryMasters.get(selectedCatIndex).getSubcat().size() > 0) {
					bundle.putParcelableArrayList("extra_classified_list", categoryMasters
							.get(selectedCatIndex).getSubcat());
					((DashboardActivity) getActivity()).showFragment(
							new ClassifiedSubCategoryFragment(), "tag_classifed_list_fragment",
							bundle);
				} else {
					((DashboardActivity) getActivity()).showFragment(new ClassifiedListFragment(),
							"tag_classifed_list_fragment", bundle);
					bundle.putString("extra_sub_cat_id", "0");
				}
				break;

			// Follows the same lookup as Buy, with id "105" and header "Job Offer".
			case R.id.txvJobOffer:
				bundle = new Bundle();
				bundle.putString("extra_cat_id", "105");
				bundle.putString("extra_search_string", searchEdit.getText().toString()
						.trim());
				bundle.putString("header", "Job Offer");
				selectedCatIndex = -1;
				for (catIndex = 0; catIndex < categoryMasters.size(); catIndex++) {
					if (categoryMasters.get(catIndex).getCatid().equals("105"))
						selectedCatIndex = catIndex;
				}
				if (selectedCatIndex >= 0 && categoryMasters.get(selectedCatIndex).getSubcat().size() > 0) {
					bundle.putParcelableArrayList("extra_classified_list", categoryMasters
							.get(selectedCatIndex).getSubcat());
					((DashboardActivity) getActivity()).showFragment(
							new ClassifiedSubCategoryFragment(), "tag_classifed_list_fragment",
							bundle);
				} else {
					((DashboardActivity) getActivity()).showFragment(new ClassifiedListFragment(),
							"tag_classifed_list_fragment", bundle);
					bundle.putString("extra_sub_cat_id", "0");
				}
				break;

			// Follows the same lookup as Buy, with id "106" and header "Job Resume".
			case R.id.txvJobResume:
				bundle = new Bundle();
				bundle.putString("extra_cat_id", "106");
				bundle.putString("extra_search_string", searchEdit.getText().toString()
						.trim());
				bundle.putString("header", "Job Resume");
				selectedCatIndex = -1;
				for (catIndex = 0; catIndex < categoryMasters.size(); catIndex++) {
					if (categoryMasters.get(catIndex).getCatid().equals("106"))
						selectedCatIndex = catIndex;
				}
				if (selectedCatIndex >= 0 && categoryMasters.get(selectedCatIndex).getSubcat().size() > 0) {
					bundle.putParcelableArrayList("extra_classified_list", categoryMasters
							.get(selectedCatIndex).getSubcat());
					((DashboardActivity) getActivity()).showFragment(
							new ClassifiedSubCategoryFragment(), "tag_classifed_list_fragment",
							bundle);
				} else {
					((DashboardActivity) getActivity()).showFragment(new ClassifiedListFragment(),
							"tag_classifed_list_fragment", bundle);
					bundle.putString("extra_sub_cat_id", "0");
				}
				break;

		}

	}

	/**
	 * Serialises a shopping catalog request from the given slab and reqtype, plus the stored phone
	 * number and the city id cut from the city info.
	 */
	private String buildShoppingCatalogRequest(String slab, String reqtype) {
		ShoppingCatalogRequest request = new ShoppingCatalogRequest();
		Gson gson = null;
		request.setReqtype(reqtype);
		request.setSlab(slab);
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
		gson = new Gson();
		return gson.toJson(request);
	}

	/**
	 * Mirrors loadRechargeProviders' network check and dialog. The reply goes to an inline
	 * listener tagged "city_deals" rather than to onStringPairReady.
	 */
	private void loadCityDeals(String slab) {

		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			AlertHelper.showMessageDialogWithCallback(getActivity(),
					"Sorry", getString(R.string.initial_network_message),
					new OnStringSelectedListener() {

						@Override
						public void onStringSelected(String selection) {

						}
					});

		} else {

			LoadingDialog.show("Loading...", getActivity(), false);

			JsonPostTask task = new JsonPostTask(getActivity(),
					new OnStringPairReadyListener() {
						@Override
						public void onStringPairReady(String taskResult, String reference) {
							LoadingDialog.dismiss();
							// When the fragment is being removed, the reply is dropped after
							// closing the dialog, so no toast or navigation is started from a
							// leaving fragment.
							if (!isRemoving()) {

								Gson gson;
								try {
									if (taskResult != null && !taskResult.equals("")) {
										gson = new Gson();
										ShoppingCatalogResponseOuter shoppingCatalogResponseOuter = gson
												.fromJson(taskResult,
														ShoppingCatalogResponseOuter.class);

										// The status must be exactly "OK". On success the product
										// list is passed to ShoppingCatalogFragment2 with catalog
										// type 1.
										if (shoppingCatalogResponseOuter != null
												&& shoppingCatalogResponseOuter.getResponse()
														.equals("OK")) {
											Bundle bundle = new Bundle();
											bundle.putInt(
													Constants.EXTRA_CATALOG_TYPE,
													1);
											bundle.putParcelableArrayList(
													"extra_catalog_info",
													shoppingCatalogResponseOuter.getProductlist());
											((DashboardActivity) getActivity())
													.showFragment(
															new ShoppingCatalogFragment2(),
															"tag_shopping_catalog_pager_fragment",
															bundle);
										} else {
											// On failure the toast shows the server's own status
											// text when a response object was parsed, and
											// otherwise the generic error message.
											Toast.makeText(getActivity(),
													shoppingCatalogResponseOuter != null
															? shoppingCatalogResponseOuter.getResponse()
															: getString(R.string.error_message),
													Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(getActivity(), R.string.error_message,
												Toast.LENGTH_LONG).show();
									}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
									Toast.makeText(getActivity(), R.string.server_error,
											Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									e.printStackTrace();
									// In the generic catch, the toast is shown only while the
									// fragment is still attached to an activity.
									if (getActivity() != null)
										Toast.makeText(getActivity(), R.string.server_error,
												Toast.LENGTH_LONG).show();
								}
							}
						}
					}, "city_deals");
			task.execute(baseUrl, buildShoppingCatalogRequest(slab, "city_deals"));

		}

	}
}
