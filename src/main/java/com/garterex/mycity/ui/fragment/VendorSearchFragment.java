/*
 * Lets the user pick a category or type a search string, fetches matching vendors, and hands the
 * result to the next screen through DashboardActivity.showFragment. onCreate reads the flow flag,
 * categories, service id and either the shopping origin or an initial search string from the
 * arguments. onCreateView binds the category list, the search icon and a suggestion list fed by
 * fetchTips. fetchVendors posts with this fragment as listener, and onStringPairReady routes the
 * reply by request type: "SubList" opens the subscription screen, while "vendor_list_new" is
 * filtered by shoppingFlowFrom and opens the shopping vendor list. The text watcher and the tips
 * callback share tips, gotTips and lastKey.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.CategoryAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.SearchStrRequestModel;
import com.garterex.mycity.webservices.model.request.SubscriptionVendorsList;
import com.garterex.mycity.webservices.model.response.CategoryResponse;
import com.garterex.mycity.webservices.model.response.ShoppingVendorResponse;
import com.garterex.mycity.webservices.model.response.VendorsResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class VendorSearchFragment extends Fragment implements OnStringPairReadyListener {

    private EditText searchText;
    private ArrayList<CategoryResponse> categories;
    private CategoryAdapter categoryAdapter;
    private ListView categoryList;
    private String serviceUrl;
    private String serviceId;
    private boolean shopSubFlow;
    /**
     * Shopping origin code: 202 and 203 select filters in onStringPairReady, and the initial 4,
     * like any other value, keeps every vendor. It is only read from the arguments in the shopping
     * flow.
     */
    private int shoppingFlowFrom = 4;
    private ArrayList<VendorsResponse> vendors;
    private String searchString = "";

    /**
     * Suggestions from the last successful tips reply. fetchTips replaces the list object, so
     * adapters built earlier keep whatever list they were given.
     */
    private ArrayList<String> tips = new ArrayList<>();
    ArrayAdapter<String> tipsAdapter;
    ListView tipsList;
    /**
     * Last three-character key sent for tips, so typing the same prefix again does not request it
     * a second time.
     */
    String lastKey="";
    /**
     * Set once any non-empty tips reply arrives and never reset; it enables local filtering of
     * later keystrokes.
     */
    private boolean gotTips=false;

    private void setupCategoryAdapter() {
        categoryAdapter = new CategoryAdapter(getActivity(), this);
        categoryAdapter.setCategories(categories);
        categoryList.setAdapter(categoryAdapter);
    }

    /**
     * position indexes categories and chooses which category id goes into the request. The
     * shopping flow sends "vendor_list_new" and the other flow "SubList"; the same string is given
     * to the task so onStringPairReady can tell the replies apart.
     */
    private void fetchVendors(final int position) {
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
                @Override
                public void onStringSelected(String selectedItem) {
                    getActivity().finish();
                }
            });
        } else {
            LoadingDialog.show("Loading Vendors...", getActivity(), false);

            if (shopSubFlow) {
                JsonPostTask task = new JsonPostTask(getActivity(), this, "vendor_list_new");
                task.execute(serviceUrl, buildVendorRequest("vendor_list_new", position));
            } else {
                JsonPostTask task = new JsonPostTask(getActivity(), this, "SubList");
                task.execute(serviceUrl, buildVendorRequest("SubList", position));
            }
        }
    }

    /**
     * Requires categories to hold an element at position, and serviceId to be non-null since
     * equals is called on it; an empty service id leaves that field unset. The search string is
     * sent untrimmed, unlike the tips key.
     */
    private String buildVendorRequest(String reqType, int position) {
        SubscriptionVendorsList list = new SubscriptionVendorsList();
        list.setCatid(categories.get(position).getCatid());
        // Uses the same "cityId=" split as the service URL, so a stored string without that marker
        // throws here too.
        list.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
        list.setReqtype(reqType);
        if (!serviceId.equals("")) {
            list.setServiceid(serviceId);
        }
        list.setSearchstring(searchText.getText().toString());
        list.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        Gson gson = new Gson();
        String json = gson.toJson(list);
        return json;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscription_category, container, false);
        categoryList = (ListView) rootView.findViewById(R.id.lsvCategory);
        categoryList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        // Fetching by category sends the current search text along with the tapped
                        // category.
                        fetchVendors(position);
                    }
                });
        setupCategoryAdapter();
        searchText = (EditText) rootView.findViewById(R.id.edtSearchString);
        // The box is filled before the text watcher is attached, so restoring the initial search
        // string does not trigger a tips request.
        searchText.setText(searchString);
        if (categories != null && categories.size() > 0) {
            setupCategoryAdapter();
        }

        ImageView imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);
        if(!shopSubFlow){
            imgSearch.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.specific_search));
        }
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search icon always uses position 0, that is the first category's id, so
                // categories must not be empty.
                fetchVendors(0);
            }
        });

        tipsList = (ListView) rootView.findViewById(R.id.lsvTips);
        tipsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, tips);
        tipsList.setAdapter(tipsAdapter);
        tipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = (String) tipsList.getItemAtPosition(position);
                searchText.setText(value);
                // Setting the text fires the watcher, which can make the list visible again, so
                // hiding it has to come after.
                tipsList.setVisibility(View.GONE);
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = searchText.getText().toString().trim();
                if (key.length() == 0) {
                    tipsList.setVisibility(View.GONE);
                } else {
                    // Tips are requested from the server at three characters, later input filters the loaded tips
                    if (key.length() == 3 && !key.equals(lastKey)) {
                        lastKey = key;
                        fetchTips(key);
                    } else if (gotTips) {
                        key = key.toLowerCase();
                        ArrayList<String> temp = new ArrayList<>();
                        int len = tips.size();
                        for (int i = 0; i < len; i++) {
                            if (tips.get(i).toLowerCase().contains(key)) {
                                temp.add(tips.get(i));

                            }
                        }
                        tipsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, temp);
                        tipsList.setAdapter(tipsAdapter);
                        if (temp.size() > 0) {
                            tipsList.setVisibility(View.VISIBLE);
                        } else {
                            tipsList.setVisibility(View.GONE);
                            // When nothing matches, the server is asked again with the whole
                            // lowercased key, so typing "pizc" sends "pizc" even though it is
                            // longer than three characters.
                            fetchTips(key);
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Derives the host from the stored city as elsewhere; getArguments must be non-null here,
        // as every following line reads from it.
        serviceUrl = "http://D" + AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1] + ".vendorportal.example/android/process_new.aspx";
        shopSubFlow = getArguments().getBoolean("extra_shop_sub_flow");
        categories = getArguments().getParcelableArrayList("extra_categories_list");
        serviceId = getArguments().getString("extra_shopping_service_id");
        Log.e("serviceId ", serviceId);
        if (shopSubFlow) {
            shoppingFlowFrom = getArguments().getInt("extra_shopping_flow_from");
        } else {
            searchString = getArguments().getString("extra_search_string");
        }
    }

    @Override
    public void onStringPairReady(String response, String requestType) {
        // The dialog is dismissed before the detachment check, so it closes even when the fragment
        // has left its activity.
        LoadingDialog.dismiss();
        if (getActivity() == null) {
            return;
        }
        try {
            if (requestType.equals("SubList")) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<VendorsResponse>>() {
                }.getType();
                vendors = gson.fromJson(response, listType);
                // A null or empty list, including the null Gson returns for an empty reply, gives
                // the no-result toast instead of a new screen.
                if (vendors != null && vendors.size() > 0) {
                    VendorSubscriptionFragment vendorsFragment = new VendorSubscriptionFragment();
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("extra_vendors_list", vendors);
                    ((DashboardActivity) getActivity()).showFragment(vendorsFragment, "tag_vendors_list_fragment", args);
                } else {
                    Toast.makeText(getActivity(), "No matching result found, please refine your search!", Toast.LENGTH_LONG).show();
                }
            } else if (requestType.equals("vendor_list_new")) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<ShoppingVendorResponse>>() {
                }.getType();
                ArrayList<ShoppingVendorResponse> shopVendors = gson.fromJson(response, listType);
                if (shopVendors != null && shopVendors.size() > 0) {
                    ArrayList<ShoppingVendorResponse> shopVendorsFiltered = new ArrayList<>();
                    // 202 keeps vendors with a non-null, non-empty shop offer, and 203 keeps those
                    // whose accept-points flag is "Y" in any case. For offers "10% off", "" and
                    // null, only the first vendor passes under 202.
                    if (shoppingFlowFrom == 202) {
                        for (ShoppingVendorResponse vendor : shopVendors) {
                            if (!(vendor.getShopoffer() == null) && vendor.getShopoffer().equals("") == false) {
                                shopVendorsFiltered.add(vendor);
                            }
                        }
                    } else if (shoppingFlowFrom == 203) {
                        for (ShoppingVendorResponse vendor : shopVendors) {
                            if (!(vendor.getIsacceptpoints() == null) && vendor.getIsacceptpoints().equalsIgnoreCase("Y")) {
                                shopVendorsFiltered.add(vendor);
                            }
                        }
                    } else {
                        shopVendorsFiltered.addAll(shopVendors);
                    }

                    // The next screen opens even if filtering left nothing, since the emptiness
                    // check above looks at the unfiltered list.
                    VendorListFragment fragment = new VendorListFragment();
                    Bundle args = new Bundle();
                    args.putString("extra_shopping_search_string", searchText.getText().toString());
                    args.putString("extra_shopping_service_id", serviceId);
                    args.putParcelableArrayList("extra_shopping_vendors_list", shopVendorsFiltered);
                    args.putInt("extra_shopping_flow_from", shoppingFlowFrom);
                    ((DashboardActivity) getActivity()).showFragment(fragment, "tag_shopping_vendors_list_fragment", args);
                } else {
                    Toast.makeText(getActivity(), "No matching result found, please refine your search!", Toast.LENGTH_LONG).show();
                }
            }
        } catch (JsonSyntaxException e) {
            // Only JSON syntax errors get this server-error toast.
            Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Posts a tips request for key. On a reply whose response is "ok" in any case and whose
     * arraylist is non-empty, the callback replaces tips and the list's adapter. Any exception in
     * the callback, such as a missing field, is ignored and leaves the list as it was.
     */
    private void fetchTips(final String key) {
        JsonPostTask jsonPostTask = new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
            @Override
            public void onStringPairReady(String response, String requestType) {
                try {

                    String str = "", value = "";
                    JSONObject object = new JSONObject(response);
                    str = object.getString("response");
                    if (str.equalsIgnoreCase("ok")) {
                        // Tips arrive as one '|'-separated string
                        value = object.getString("arraylist");
                        if (value.equalsIgnoreCase("")==false) {
                            gotTips=true;
                            // Clearing empties the old list, which the adapter built in
                            // onCreateView still points to, before a fresh list and adapter
                            // replace it.
                            tips.clear();
                            // For "Pizza Hut|Pizza Corner" this gives two tips; the bar is escaped
                            // because split takes a regular expression.
                            tips = new ArrayList<String>(Arrays.asList(value.split("\\|")));
                            tipsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, tips);
                            tipsList.setAdapter(tipsAdapter);
                            // The box may have been cleared while the request was pending, so the
                            // list is shown only if the text is still non-blank.
                            if (tips.size() > 0 && searchText.getText().toString().trim().length() > 0) {
                                tipsList.setVisibility(View.VISIBLE);
                            } else {
                                tipsList.setVisibility(View.GONE);
                            }
                        } else {
                            tipsList.setVisibility(View.GONE);
                        }
                    } else {
                        tipsList.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        }, "featured_vendor_list");

        jsonPostTask.execute(new String[]{serviceUrl, buildTipRequest(key)});
    }

    /**
     * The body carries type "tips", the city id and the key; the "featured_vendor_list" label
     * given to the task is not read by the tips callback.
     */
    private String buildTipRequest(String key) {

        SearchStrRequestModel model = new SearchStrRequestModel();
        model.setcityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
        model.setReqtype("tips");
        model.setstr(key);
        Gson gson = new Gson();
        String json = gson.toJson(model);
        return json;
    }
}
