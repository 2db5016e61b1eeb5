/*
 * Lets the user browse a city directory through three things: a list of three service types, a
 * search box with suggestions supplied by the server, and a floating menu that leads to recharge
 * providers, a shopping catalog and classifieds. Each action builds a request with Gson from
 * stored preferences and posts it to a per-city URL through JsonPostTask. A listener then handles
 * the reply: it dismisses the loading dialog, parses the JSON and opens the next fragment through
 * DashboardActivity.showFragment with a Bundle of results. onCreate must run before any request,
 * since it sets serviceUrl and flowFrom, which the requests and bundles read. The text watcher and
 * the suggestion callback share the tips list, its adapter, lastQuery and tipsLoaded.
 */
package com.garterex.mycity.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garterex.mycity.R;
import com.garterex.mycity.constants.AppConstants;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.ShoppingDirectoryAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.task.JsonPostTask;
import com.garterex.mycity.webservices.model.request.RechargeProviderRequest;
import com.garterex.mycity.webservices.model.request.SearchStrRequestModel;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.request.SubscriptionCategory;
import com.garterex.mycity.webservices.model.request.SubscriptionVendorsList;
import com.garterex.mycity.webservices.model.response.CategoryResponse;
import com.garterex.mycity.webservices.model.response.RechargeProviderHomeListResponse;
import com.garterex.mycity.webservices.model.response.RechargeProviderHomeResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.model.response.ShoppingVendorResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own result listener only for the provider request. Every other request supplies an
 * anonymous listener, so the onStringPairReady method here only receives the tag set in
 * loadProviders.
 */
public class CityDirectoryFragment extends Fragment implements OnItemClickListener, OnStringPairReadyListener {

    /**
     * Static so other code can reach the current host. It is set in onCreate and cleared in
     * onDetach only while it still points to this fragment's activity, so a fragment that detaches
     * late does not wipe a newer instance's value.
     */
    public static Activity hostActivity;
    /**
     * Last three-character query sent for suggestions. It stops the watcher from refetching when
     * the text comes back to the same three characters: typing "cafe" and then deleting back to
     * "caf" filters locally instead of sending a new request.
     */
    String lastQuery;
    ListView tipsList;
    ArrayAdapter<String> tipsAdapter;
    private LinearLayout backLayout;
    private FloatingActionsMenu actionsMenu;
    private FloatingActionButton rechargeButton, shoppingButton, classifiedButton;
    private String serviceUrl;
    private int flowFrom;
    private EditText searchField;
    /**
     * Full suggestion list from the last tips reply with a non-empty list. The watcher filters it
     * locally, and each such reply replaces it rather than adding to it.
     */
    private ArrayList<String> tips = new ArrayList<>();
    /**
     * Stays false until a tips reply with a non-empty list arrives. Until then the watcher only
     * acts on empty text or on exactly three characters, and ignores every other length.
     */
    private boolean tipsLoaded = false;
    /**
     * The three arrays are parallel and indexed by list position: position 1 shows the education
     * icon with the label "Institution" and sends service id "102". They must stay the same
     * length, because onItemClick indexes serviceIds with the adapter position.
     */
    private int[] categoryIcons = {R.drawable.cat_business, R.drawable.cat_education, R.drawable.cat_service_proivder};
    private String[] serviceIds = {"101", "102", "103"};
    private String[] categoryLabels = {"Shop", "Institution", "Service Provider"};



    /**
     * Builds the free-text vendor search with catid "-1", serviceid "0" and the raw, untrimmed
     * search text. The city id is the text after the first "cityId=" marker in the stored
     * city/state string, so "state=X&cityId=42" yields "42". A string without the marker throws
     * ArrayIndexOutOfBoundsException here, and the other request builders split the same way.
     */
    private String buildVendorListRequest() {
        SubscriptionVendorsList requestData = new SubscriptionVendorsList();

        requestData.setCatid("-1");
        requestData.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
        requestData.setReqtype("vendor_list");
        requestData.setServiceid("0");
        requestData.setSearchstring(searchField.getText().toString());
        requestData.setUserid(AppPreferences.getPhoneNumber(getActivity()));

        Gson g = new Gson();
        String request = g.toJson(requestData);
        return request;
    }

    /**
     * Builds the catalog request. loadCatalog passes the same "city_deals" string as the reqtype
     * here and as the tag given to JsonPostTask.
     */
    private String buildCatalogRequest(String slab, String type) {
        ShoppingCatalogRequest catalogRequest = new ShoppingCatalogRequest();
        catalogRequest.setReqtype(type);
        catalogRequest.setSlab(slab);
        catalogRequest.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        catalogRequest.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
        Gson g = new Gson();
        String request = g.toJson(catalogRequest);
        return request;
    }

    /**
     * Requests the recharge provider lists; with no network it only shows a dialog whose callback
     * does nothing. The reply comes back to this fragment's onStringPairReady, which recognises it
     * by the "rclistdetail" tag, so that tag and the reqtype in buildRechargeRequest must agree.
     */
    private void loadProviders() {
        if (!DeviceInfo.isNetworkConnected(getActivity()))
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
                @Override
                public void onStringSelected(String result) {

                }
            });
        else {
            // Shown before the task starts. onStringPairReady dismisses it as its first step, so
            // every reply path closes it, including the error paths.
            LoadingDialog.show("Loading Providers List...", getActivity(), false);
            new JsonPostTask(getActivity(), this, "rclistdetail").execute(serviceUrl, buildRechargeRequest());
        }
    }

    /**
     * Fetches the shopping catalog for a price slab (the shopping button passes "0-above"). On an
     * "OK" reply it opens ShoppingCatalogFragment2 with catalog mode 1 and the product list; any
     * other reply shows both a toast and a Snackbar.
     */
    private void loadCatalog(String slab) {
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
                @Override
                public void onStringSelected(String result) {

                }
            });
        } else {
            LoadingDialog.show("Loading...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String response, String currentRequest) {
                    // When isRemoving() is true the callback dismisses the dialog and stops before touching
                    // any view.
                    LoadingDialog.dismiss();
                    if (isRemoving()) {
                        return;
                    }
                    try {
                        Gson g = new Gson();
                        ShoppingCatalogResponseOuter catalogList = g.fromJson(response, ShoppingCatalogResponseOuter.class);
                        // "OK" is compared case-sensitively. A null getResponse throws
                        // NullPointerException, which lands in the last catch and shows an
                        // error message.
                        if (catalogList != null && catalogList.getResponse().equals("OK")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(AppConstants.EXTRA_CATALOG_MODE, 1);
                            bundle.putParcelableArrayList("extra_catalog_info", catalogList.getProductlist());
                            ((DashboardActivity) getActivity()).showFragment(new ShoppingCatalogFragment2(), "tag_shopping_catalog_pager_fragment", bundle);
                        } else {
                            Toast.makeText(getActivity(), "Response Failed", Toast.LENGTH_LONG).show();
                            Snackbar.make(getView().findViewById(R.id.root), "Response failed", Snackbar.LENGTH_LONG)
                                    .show();
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
                            Snackbar.make(getView().findViewById(R.id.root), "Some error occured , please try again later", Snackbar.LENGTH_LONG)
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
                    }

                }
            }, "city_deals").execute(serviceUrl, buildCatalogRequest(slab, "city_deals"));
        }

    }

    /**
     * Builds the provider request. The country code is the text after the first "&CountryCode="
     * marker in the stored country string, cut the same way as the city id, and this split throws
     * if its marker is missing.
     */
    private String buildRechargeRequest() {
        RechargeProviderRequest request = new RechargeProviderRequest();
        request.setCcode(AppPreferences.getCountryInfo(getActivity()).split("&CountryCode=")[1]);
        request.setRegId(AppPreferences.getRegistrationId(getActivity()));
        request.setReqtype("rclistdetail");
        request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
        Gson g = new Gson();
        String requestString = g.toJson(request);
        return requestString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_city_directory, container, false);

        searchField = (EditText) rootView.findViewById(R.id.edtSearchString);


        actionsMenu = (FloatingActionsMenu) rootView.findViewById(R.id.FloatingMenu);

        rechargeButton = (FloatingActionButton) rootView.findViewById(R.id.actionRecharge);
        shoppingButton = (FloatingActionButton) rootView.findViewById(R.id.actionShopping);
        classifiedButton = (FloatingActionButton) rootView.findViewById(R.id.actionClassified);

        backLayout = (LinearLayout) rootView.findViewById(R.id.lyrBack);
        // Shows the backLayout overlay while the floating menu is open and hides it again whenever
        // the menu collapses.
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
        // Row taps reach onItemClick, which this fragment implements and which maps the position
        // to a service id.
        ListView categoriesList = (ListView) rootView.findViewById(R.id.lsvCategory);
        categoriesList.setAdapter(new ShoppingDirectoryAdapter(getActivity(), categoryIcons, categoryLabels));
        categoriesList.setOnItemClickListener(this);

        tipsList = (ListView) rootView.findViewById(R.id.lsvTips);
        // Starts out wrapping the tips list object itself. Later, the watcher and the suggestion
        // callback install new adapters rather than changing this one.
        tipsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, tips);
        tipsList.setAdapter(tipsAdapter);
        tipsList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The setText call below re-enters the text watcher, which may show the list again
                // for the chosen text. Hiding the list afterwards keeps it closed once a tip is
                // picked.
                String selTip = (String) tipsList.getItemAtPosition(position);
                searchField.setText(selTip);
                tipsList.setVisibility(View.GONE);
            }
        });

        // Each menu button collapses the menu first, which also hides backLayout through the
        // update listener, before starting its own action.
        rechargeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsMenu.collapse();
                loadProviders();
            }
        });
        shoppingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsMenu.collapse();
                loadCatalog("0-above");
            }
        });

        classifiedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsMenu.collapse();
                ((DashboardActivity) getActivity()).showFragment(new ClassifiedCategoryFragment(), "tag_webview_fragment", null);
            }
        });

        rootView.findViewById(R.id.imgSearch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed text is checked for emptiness; loadVendors still sends the
                // untrimmed text.
                if (searchField.getText().toString().trim().equals(""))
                    Toast.makeText(getActivity(), "Enter search key to simplify vendor shop", Toast.LENGTH_SHORT).show();
                else
                    loadVendors();

            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Decides on every text change. Empty text hides the suggestions. Exactly three
                // characters that differ from lastQuery fetch suggestions from the server. Any
                // other case filters the cached tips locally once tips have loaded. Example:
                // typing "p", "pi", "piz" sends one fetch for "piz", and typing on to "pizz"
                // filters the cache.
                String query = searchField.getText().toString().trim();
                if (query.length() == 0) {
                    tipsList.setVisibility(View.GONE);
                } else if (query.length() == 3 && !query.equals(lastQuery)) {
                    lastQuery = query;
                    loadFeaturedVendors(query);
                } else if (tipsLoaded) {
                    // Matching is a case-insensitive substring test. With cached tips "Pizza Hub"
                    // and "Spice Bazaar", the query "Zz" is lowered to "zz" and keeps only "Pizza
                    // Hub".
                    String loweredCaseQuery = query.toLowerCase();
                    ArrayList<String> tips2 = new ArrayList<>();
                    int length = tips.size();
                    for (int i = 0; i < length; i++) {
                        if (tips.get(i).toLowerCase().contains(loweredCaseQuery)) {
                            tips2.add(tips.get(i));
                        }
                    }

                    // A new adapter on each change leaves tips intact as the full cache, while the
                    // tipsAdapter field now points at the filtered copy.
                    tipsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, tips2);
                    tipsList.setAdapter(tipsAdapter);

                    if (tips2.size() > 0) {
                        tipsList.setVisibility(View.VISIBLE);
                    } else {
                        // When nothing in the cache matches, the lowered query is sent to the
                        // server. From that point on, each further unmatched change issues another
                        // request.
                        tipsList.setVisibility(View.GONE);
                        loadFeaturedVendors(loweredCaseQuery);
                    }
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    /**
     * Fetches suggestion names for the query, without a loading dialog or a network check. The
     * reply is a JSON object whose "response" must equal "ok" ignoring case, and whose "arraylist"
     * holds the names joined by "|". Any exception, such as a missing key, is swallowed and leaves
     * the current tips as they were.
     */
    private void loadFeaturedVendors(String query) {
        OnStringPairReadyListener listener = new OnStringPairReadyListener() {
            @Override
            public void onStringPairReady(String result, String info) {
                try {
                    JSONObject wholeResponse = new JSONObject(result);
                    if (wholeResponse.getString("response").equalsIgnoreCase("ok")) {
                        String arrLst = wholeResponse.getString("arraylist");
                        if (!arrLst.equalsIgnoreCase("")) {
                            tipsLoaded = true;
                            tips.clear();
                            // The pipe is escaped because split takes a regex, so "Pizza Hub|Spice
                            // Bazaar" gives two tips. Split also drops trailing empty strings, so
                            // a trailing pipe adds no blank tip. Wrapping Arrays.asList in an
                            // ArrayList gives a resizable list.
                            tips = new ArrayList<>(Arrays.asList(arrLst.split("\\|")));
                            tipsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, tips);
                            tipsList.setAdapter(tipsAdapter);

                            // Shown only if the field still has text, since the user may have
                            // cleared it while the request was running.
                            if (tips.size() > 0 && searchField.getText().toString().trim().length() > 0)
                                tipsList.setVisibility(View.VISIBLE);
                            else
                                tipsList.setVisibility(View.GONE);

                        } else
                            tipsList.setVisibility(View.GONE);
                    } else
                        tipsList.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
        };
        JsonPostTask task = new JsonPostTask(getActivity(), listener, "featured_vendor_list");
        task.execute(serviceUrl, buildSearchRequest(query));
    }

    /**
     * Builds the "tips" request with the query exactly as the watcher passed it: trimmed, and also
     * lowercased when it comes from the no-match path.
     */
    private String buildSearchRequest(String query) {
        SearchStrRequestModel model = new SearchStrRequestModel();
        model.setcityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
        model.setReqtype("tips");
        model.setstr(query);

        return new Gson().toJson(model);
    }

    /**
     * Searches vendors by the current text. When the reply parses to a non-empty list, it opens
     * VendorListFragment with that list filtered by flowFrom. The method has package access and is
     * called from the search icon handler.
     */
    void loadVendors() {

        if (!DeviceInfo.isNetworkConnected(getActivity()))
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
                @Override
                public void onStringSelected(String result) {

                }
            });
        else {
            LoadingDialog.show("Loading Vendors...", getActivity(), false);

            JsonPostTask task = new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String result, String info) {
                    LoadingDialog.dismiss();
                    try {
                        Gson g = new Gson();
                        Type vendorEntry = new TypeToken<List<ShoppingVendorResponse>>() {
                        }.getType();
                        // The reply is a bare JSON array. Gson builds an ArrayList for the List
                        // type, which this assignment relies on, and an empty reply parses to
                        // null, which leads to the no-result toast.
                        ArrayList<ShoppingVendorResponse> vendorList = g.fromJson(result, vendorEntry);
                        if (vendorList != null && vendorList.size() > 0) {

                            ArrayList<ShoppingVendorResponse> finalList = new ArrayList<>();

                            // flow 202 keeps only vendors with an offer, flow 203 only vendors accepting points
                            if (flowFrom == 202) {
                                for (ShoppingVendorResponse model : vendorList) {
                                    // Example: vendors whose shopoffer is "10% off", "" and null
                                    // leave only the first one in the list.
                                    if (model.getShopoffer() != null && !model.getShopoffer().equals("")) {
                                        finalList.add(model);
                                    }
                                }
                            } else if (flowFrom == 203) {
                                for (ShoppingVendorResponse model : vendorList) {
                                    if (model.getIsacceptpoints() != null && model.getIsacceptpoints().equalsIgnoreCase("Y")) {
                                        finalList.add(model);
                                    }
                                }
                            } else {
                                // Any other flow value keeps every vendor, including 0, which
                                // getInt returns when no flow was passed.
                                finalList.addAll(vendorList);
                            }

                            VendorListFragment vendorListfragment = new VendorListFragment();
                            Bundle bundle2 = new Bundle();
                            // The flow value and the raw search text are passed on together with
                            // the filtered list.
                            bundle2.putString("extra_shopping_search_string", searchField.getText().toString());
                            bundle2.putString("extra_shopping_service_id", "0");
                            bundle2.putParcelableArrayList("extra_shopping_vendors_list", finalList);
                            bundle2.putInt("extra_shopping_flow_from", flowFrom);
                            ((DashboardActivity) getActivity()).showFragment(vendorListfragment, "tag_shopping_vendors_list_fragment", bundle2);
                        } else {
                            Toast.makeText(getActivity(), "No matching result found, please refine your search!", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            }, "vendor_list");
            task.execute(serviceUrl, buildVendorListRequest());
        }
    }

    /**
     * Reads the flow value, stores the activity in hostActivity and builds serviceUrl, which every
     * later request uses. Because serviceUrl is fixed for the life of this instance, a city change
     * in preferences only takes effect in a new fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        try {
            // Arguments take priority. If reading them throws, as when getArguments returns null,
            // the saved state is read instead; a missing key in either yields 0.
            flowFrom = getArguments().getInt("extra_shopping_flow_from");
        } catch (Exception ex) {
            flowFrom = savedInstanceState.getInt("extra_shopping_flow_from");
        }
        // each city has its own service host
        serviceUrl = "https://D" + AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1] + ".portal.example/android/process_new.aspx";
    }

    @Override
    public void onDetach() {
        if (hostActivity == getActivity()) {
            hostActivity = null;
        }
        super.onDetach();
    }

    @Override
    public void onStringPairReady(String result, String info) {
        LoadingDialog.dismiss();
        if (isRemoving()) {
            return;
        }
        try {
            // A reply with any other tag does nothing beyond dismissing the dialog.
            if (info.equals("rclistdetail")) {
                Gson g = new Gson();
                RechargeProviderHomeResponse homeResponse = g.fromJson(result, RechargeProviderHomeResponse.class);
                // A null homeResponse or response field throws NullPointerException, which is
                // logged by the last catch with an error message.
                if (homeResponse.getResponse().equals("OK")) {
                    // Each category list is passed on exactly as parsed, under its own key, to
                    // RechargeBillFragment; a list missing from the reply stays null.
                    ArrayList<RechargeProviderHomeListResponse> prepadList = homeResponse.getPrepaid();
                    ArrayList<RechargeProviderHomeListResponse> postpadList = homeResponse.getPostpaid();
                    ArrayList<RechargeProviderHomeListResponse> dthList = homeResponse.getDTH();
                    ArrayList<RechargeProviderHomeListResponse> billList = homeResponse.getBillPayment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("extra_prepad_providers_list", prepadList);
                    bundle.putParcelableArrayList("extra_postpad_providers_list", postpadList);
                    bundle.putParcelableArrayList("extra_dth_providers_list", dthList);
                    bundle.putParcelableArrayList("extra_bill_providers_list", billList);
                    ((DashboardActivity) getActivity()).showFragment(new RechargeBillFragment(), "tag_recharge_zone_fragment", bundle);
                    actionsMenu.collapse();

                } else {
                    Toast.makeText(getActivity(), "unable to fetch provider list, please try again later!", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null)
                Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: tapping the third row, "Service Provider", loads the categories for service id
        // "103".
        loadCategories(serviceIds[position]);
    }

    /**
     * Loads the categories for one service id. On a non-empty array reply it opens
     * VendorSearchFragment with the list, the service id, the sub-flow flag set to true and the
     * current flow value.
     */
    private void loadCategories(final String serviceId) {

        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
                @Override
                public void onStringSelected(String result) {

                }
            });
        } else {
            LoadingDialog.show("Loading Categories...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String result, String info) {
                    LoadingDialog.dismiss();
                    try {
                        Gson g = new Gson();
                        Type categoryEntry = new TypeToken<List<CategoryResponse>>() {
                        }.getType();
                        // An empty or null reply leads to the "Category list is empty" toast,
                        // while a reply that is not a JSON array ends in the server error toast.
                        ArrayList<CategoryResponse> categoriesList = g.fromJson(result, categoryEntry);
                        if (categoriesList != null && categoriesList.size() > 0) {
                            Log.e("serviceId ", serviceId);
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("extra_categories_list", categoriesList);
                            bundle.putString("extra_shopping_service_id", serviceId);
                            bundle.putBoolean("extra_shop_sub_flow", true);
                            bundle.putInt("extra_shopping_flow_from", flowFrom);
                            ((DashboardActivity) getActivity()).showFragment(new VendorSearchFragment(), "tag_subscription_category", bundle);
                        } else
                            Toast.makeText(getActivity(), "Category list is empty", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }, "prod_cat_new").execute(serviceUrl, buildCategoryRequest(serviceId));
        }

    }

    /**
     * The reqtype "prod_cat_new" is the same string that loadCategories passes as the task tag.
     */
    private String buildCategoryRequest(String serviceId) {
        SubscriptionCategory requestData = new SubscriptionCategory();
        requestData.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
        requestData.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        requestData.setReqtype("prod_cat_new");
        requestData.setServiceid(serviceId);
        Gson g = new Gson();
        String request = g.toJson(requestData);
        return request;
    }
}
