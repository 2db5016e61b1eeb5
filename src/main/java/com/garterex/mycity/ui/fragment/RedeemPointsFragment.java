/*
 * Shows the redeem-points menu and routes each tile: deals and learning open other fragments
 * directly, while recharge and physical products first fetch data from the city's server. Both
 * fetches post JSON to `baseUrl` through `JsonPostTask` with this fragment as the listener.
 * `onStringPairReady` then tells the replies apart by their tag ("rclistdetail" or
 * "prod_catelog"). On an "OK" reply it moves the parsed lists into a Bundle and opens the matching
 * fragment through DashboardActivity.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.constants.AppConstants;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.RechargeProviderRequest;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.response.RechargeProviderHomeListResponse;
import com.garterex.mycity.webservices.model.response.RechargeProviderHomeResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.util.ArrayList;

public class RedeemPointsFragment extends Fragment implements View.OnClickListener, OnStringPairReadyListener {

    /**
     * Set in onCreateView from the stored city id; both fetches read it, and they can only start
     * from tiles on that view.
     */
    private String baseUrl;

    // build the json string
    private String buildProviderListRequestJson() {

        // build the request
        RechargeProviderRequest request = new RechargeProviderRequest();
        // Like the other requests, this expects "&CountryCode=" and "cityId=" markers in the
        // stored strings and sends the text after each one.
        request.setCcode(AppPreferences.getCountryInfo(getActivity()).split("&CountryCode=")[1]);
        request.setRegId( AppPreferences.getRegistrationId(getActivity()));
        request.setReqtype("rclistdetail");
        request.setUserid( AppPreferences.getPhoneNumber(getActivity()));
        request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
        return new Gson().toJson(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_redeem_points, container, false);

        // get the base url
        String strCityStatePair = AppPreferences.getCityStateInfo(getActivity());
        // The host name is formed from the text after "cityId=", so the stored city info must
        // contain that marker or the split index throws.
        baseUrl = "http://D" + strCityStatePair.split("cityId=")[1] + ".service.example/android/process_new.aspx";

        view.findViewById(R.id.recharge_bill_sub_redeem).setOnClickListener(this);
        view.findViewById(R.id.learn_sub_redeem).setOnClickListener(this);
        view.findViewById(R.id.deal_sub_redeem).setOnClickListener(this);
        view.findViewById(R.id.phy_product_sub_redeem).setOnClickListener(this);

        return view;
    }

    /**
     * With no network, the host activity is closed once the dialog is dismissed. Otherwise a
     * provider-list request tagged "rclistdetail" is posted and answered in onStringPairReady.
     */
    void fetchProviderList() {

        if (!DeviceInfo.isNetworkConnected(getActivity())) {

            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {

                        @Override
                        public void onStringSelected(String selection) {

                            getActivity().finish();
                        }
                    });
        } else {

            LoadingDialog.show("Loading Providers List...", getActivity(), false);
            new JsonPostTask(getActivity(), this, "rclistdetail").execute(new String[] { baseUrl, buildProviderListRequestJson() });
        }
    }

    /**
     * Shared callback for both fetches: the tag in `second` picks the response type to parse. Any
     * parse or runtime error ends in a toast, and the loading dialog is dismissed first in every
     * case.
     */
    @Override
    public void onStringPairReady(String first, String second) {

        LoadingDialog.dismiss();

        try {

            if (second.equals("rclistdetail")) {

                Gson gson = new Gson();

                RechargeProviderHomeResponse objRes = gson.fromJson(first, RechargeProviderHomeResponse.class);

                // Only an "OK" status goes on to read the four lists; any other status shows a
                // generic retry message.
                if (objRes.getResponse().equals("OK")) {

                    // extract the provider info list
                    ArrayList<RechargeProviderHomeListResponse> prepaidProviders = objRes.getPrepaid();
                    ArrayList<RechargeProviderHomeListResponse> postpaidProviders = objRes.getPostpaid();
                    ArrayList<RechargeProviderHomeListResponse> dthProviders = objRes.getDTH();
                    ArrayList<RechargeProviderHomeListResponse> billPaymentProviders = objRes.getBillPayment();

                    // pass the list to new fragment
                    Bundle b = new Bundle();
                    // These keys must match the ones the recharge fragment reads from its
                    // arguments.
                    b.putParcelableArrayList("extra_prepad_providers_list", prepaidProviders);
                    b.putParcelableArrayList("extra_postpad_providers_list", postpaidProviders);
                    b.putParcelableArrayList("extra_dth_providers_list", dthProviders);
                    b.putParcelableArrayList("extra_bill_providers_list", billPaymentProviders);

                    ((DashboardActivity) getActivity()).showFragment(new RechargeBillFragment(), "tag_recharge_zone_fragment", b);

                } else {
                    Toast.makeText(getActivity(), "unable to fetch provider list, please try again later!", Toast.LENGTH_SHORT).show();
                }
            }

            else if (second.equals("prod_catelog")) {

                Gson gson = new Gson();
                ShoppingCatalogResponseOuter objRes = gson.fromJson(first, ShoppingCatalogResponseOuter.class);

                // A null result, e.g. from an empty body, falls to the error toast instead of
                // throwing.
                if (objRes != null && objRes.getResponse().equals("OK")) {

                    Bundle b = new Bundle();
                    // Vendor id "101" is the same id buildCatalogRequestJson asks for, so the
                    // catalog screen is labelled with the vendor whose products were fetched.
                    b.putString("extra_vendor_id",  "101");
                    b.putString("extra_vendor_icon_path", "");
                    b.putString("extra_vendor_rating", "5");
                    b.putString("extra_vendor_mob_no", objRes.getContactno());
                    b.putString("extra_vendor_name",  "Redemption Shop");
                    String cod = objRes.getCod();
                    // Cash on delivery counts as enabled only for the exact value "Y"; null or any
                    // other value gives false.
                    b.putBoolean("extra_vendor_is_cod", cod != null && cod.equals("Y") ? true : false);
                    b.putInt(AppConstants.EXTRA_SHOP_TYPE, 2);
                    b.putParcelableArrayList("extra_catalog_info", objRes.getProductlist());
                    ((DashboardActivity) getActivity()).showFragment(new ShoppingCatalogFragment2(), "tag_shopping_catalog_pager_fragment", b);

                }

                else {

                    Toast.makeText(getActivity(), "Some error occurred, please try again later !", Toast.LENGTH_LONG).show();
                }
            }

        } catch (JsonSyntaxException e1) {
            e1.printStackTrace();
            Toast.makeText(getActivity(), "Server Error Occured", Toast.LENGTH_LONG).show();
        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(getActivity(), "Some error occurred, please try again later !", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the catalog request
     * 
     * @return Request string
     */
    private String buildCatalogRequestJson() {

        // build the request
        ShoppingCatalogRequest request = new ShoppingCatalogRequest();
        // The empty search string requests the catalog without a filter, for the fixed vendor
        // "101".
        request.setReqtype("prod_catelog");
        request.setSearchstring("");
        request.setUserid( AppPreferences.getPhoneNumber(getActivity()));
        request.setVendorid("101");
        return new Gson().toJson(request);
    }

    /**
     * Start fetching the catalog
     */
    private void fetchCatalog() {

        // Same flow as fetchProviderList, but tagged "prod_catelog" so onStringPairReady parses a
        // catalog reply.
        if (!DeviceInfo.isNetworkConnected(getActivity())) {

            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {

                        @Override
                        public void onStringSelected(String selection) {

                            getActivity().finish();
                        }
                    });
        } else {
            LoadingDialog.show("Loading Catalogue...", getActivity(), false);
            new JsonPostTask(getActivity(), this, "prod_catelog").execute(new String[] { baseUrl, buildCatalogRequestJson() });
        }
    }

    @Override
    public void onClick(View v) {

        // Recharge and physical products need a server round trip before any fragment opens; deals
        // and learning open their fragments at once, each with a boolean flag telling the target
        // which mode to show.
        switch (v.getId()) {

        case R.id.recharge_bill_sub_redeem:
            fetchProviderList();
            break;
        case R.id.deal_sub_redeem: {
            Bundle b = new Bundle();
            b.putBoolean("extra_is_deals", true);
            ((DashboardActivity) getActivity()).showFragment(new RedeemPointsFragment2(), "tag_redumption_slab_fragment", b);
            break;
        }

        case R.id.learn_sub_redeem: {
            Bundle b = new Bundle();

            b.putBoolean("extra_is_professional_article", true);
            ((DashboardActivity) getActivity()).showFragment(new EarnPointFragment(), "tag_earn_points_list", b);
            break;
        }

        case R.id.phy_product_sub_redeem:
            fetchCatalog();
            break;
        }
    }

}
