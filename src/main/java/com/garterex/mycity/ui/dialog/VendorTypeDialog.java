/*
 * Offers three choices for a vendor: browse opens the menu's web page, catalogs loads the vendor's
 * product catalogue, and cancel just closes. onCreate builds the city server URL and user id,
 * onCreateView reads the menu and vendor ids from the arguments, and onClick dismisses the dialog
 * before starting either request. openMenu hands the returned redirect URL to
 * HomeDashboardFragment.openWebUrl. The static openCatalogue shows VendorCatalogFragment on the
 * DashboardActivity with the parsed catalogue. Because vendorId is static, every catalogue result
 * carries the value set by the latest onCreateView.
 */
package com.garterex.mycity.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.fragment.HomeDashboardFragment;
import com.garterex.mycity.ui.fragment.VendorCatalogFragment;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.MenuUrlRequest;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.response.BroadcastLoginResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.task.JsonPostTask;

public class VendorTypeDialog extends DialogFragment implements View.OnClickListener {
    String menuId;
    private String menuUrl;
    private String userId = "";
    /**
     * Static so that openCatalogue's callback can put it in the fragment arguments; it holds the
     * id from the most recently created dialog view.
     */
    private static String vendorId = "";

    /**
     * The catalogue request uses an empty search string and service id "0" for the given user and
     * vendor.
     */
    private static String buildCatalogRequest(String userId, String vendorId) {
        ShoppingCatalogRequest request = new ShoppingCatalogRequest();
        request.setReqtype("prod_catelog");
        request.setSearchstring("");
        request.setUserid(userId);
        request.setVendorid(vendorId);
        request.setServiceid("0");
        return new Gson().toJson(request);
    }

    // loads the vendor's product catalogue and opens it on the dashboard
    public static void  openCatalogue(String userId2, String uendorId2, final Context context) {

        // The method is static and relies only on the passed Context, so it still works after the
        // dialog is dismissed. That context must be an Activity for the offline alert and a
        // DashboardActivity for the result, since both are cast.
        String city = AppPreferences.getCityStateInfo(context).split("cityId=")[1];
        String catalogUrl = "http://D" + city + ".appserver.example/android/process_new.aspx";
        if (!DeviceInfo.isNetworkConnected(context)) {
            AlertHelper.showMessageDialogWithCallback(context, "Sorry", context.getString(R.string.initial_network_message), new OnStringSelectedListener() {

                @Override
                public void onStringSelected(String selectedString) {
                    ((Activity) context).finish();
                }
            });
        } else {
            LoadingDialog.show("Loading Catalogue...", context, false);
            new JsonPostTask(context, new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String response, String extraArg) {
                    LoadingDialog.dismiss();
                    try {
                        ShoppingCatalogResponseOuter shoppingCatalogResponseOuter = new Gson().fromJson(response, ShoppingCatalogResponseOuter.class);
                        // A null parse result, such as from an empty reply, falls to the generic
                        // error toast; other failures reach the catch below.
                        if (shoppingCatalogResponseOuter != null && shoppingCatalogResponseOuter.getResponse().equals("OK")) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("extra_shopping_vendor_item", shoppingCatalogResponseOuter);
                            // The bundle carries the static vendorId, not the uendorId2 parameter;
                            // the two match when onClick calls this method.
                            bundle.putString("extra_vendor_id", vendorId);
                            ((DashboardActivity) context).showFragment(new VendorCatalogFragment(), "tag_shopping_catalog_pager_fragment", bundle);
                        } else {
                            Toast.makeText(context, "Some error occurred, please try again later !", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "Server error occurred. Please try again later.", Toast.LENGTH_LONG).show();
                    }
                }
            }, "prod_catelog").execute(new String[]{catalogUrl, buildCatalogRequest(userId2, uendorId2)});
        }
    }

    /**
     * The menu request identifies the user by phone number and registration id.
     */
    private String buildMenuRequest(String menuId2) {
        MenuUrlRequest request = new MenuUrlRequest();
        request.setReqtype("openmenu");
        request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        request.setRegno(AppPreferences.getRegistrationId(getActivity()));
        request.setMenuid(menuId2);
        return new Gson().toJson(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choose__vendor_type, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Both ids come from the arguments, which must be set when the dialog is shown.
        menuId = getArguments().getString("extra_home_menuId");
        vendorId = getArguments().getString("extra_vendor_id");
        view.findViewById(R.id.rdBtnBrowse).setOnClickListener(this);
        view.findViewById(R.id.rdBtnCatalogs).setOnClickListener(this);
        view.findViewById(R.id.rdBtnCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = AppPreferences.getPhoneNumber(getActivity());
        // split("cityId=")[1] requires the stored city/state info to contain that marker; the URL
        // has the same form as the catalogue URL.
        menuUrl = "http://D" + AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1] + ".appserver.example/android/process_new.aspx";
    }

    // requests the redirect url of the menu and opens it in the web view
    protected void openMenu(String menuId2) {
        // The activity is captured up front because onClick dismisses the dialog before calling
        // openMenu; the response callback uses this reference for its toasts instead of
        // getActivity().
        final Activity activity = getActivity();
        if (DeviceInfo.isNetworkConnected(getActivity())) {
            LoadingDialog.show("Loading...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
                public void onStringPairReady(String response, String extraArg) {
                    LoadingDialog.dismiss();
                    try {
                        Log.e("get the response ", "" + response);

                        BroadcastLoginResponse broadcastResponse = new Gson().fromJson(response, BroadcastLoginResponse.class);

                        if (broadcastResponse != null && broadcastResponse.getResponse().equals("OK")) {

                            Bundle bundle = new Bundle();
                            bundle.putString("extra_web_url", broadcastResponse.getRedirect());
                            // The redirect URL from the response is handed to
                            // HomeDashboardFragment's static openWebUrl.
                            HomeDashboardFragment.openWebUrl(broadcastResponse.getRedirect());
                        } else {
                            Toast.makeText(activity, "Some error occured , please try again later", Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonSyntaxException e2) {
                        Toast.makeText(activity, "Server error occurred !", Toast.LENGTH_LONG).show();
                        e2.printStackTrace();
                    }
                }
            }, "openmenu").execute(new String[]{menuUrl, buildMenuRequest(menuId2)});
            // Returning here keeps the offline alert below from running after the request has
            // started.
            return;
        }
        // Offline, acknowledging the alert finishes the host activity.
        AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {

            @Override
            public void onStringSelected(String selectedString) {
                getActivity().finish();

            }
        });

    }

    /**
     * Each choice dismisses the dialog first; browse and catalogs then start their requests with
     * the ids read in onCreateView and onCreate.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rdBtnBrowse:
                dismiss();
                openMenu(menuId);
                return;
            case R.id.rdBtnCatalogs:
                dismiss();
                openCatalogue(userId, vendorId, getActivity());
                return;
            case R.id.rdBtnCancel:
                dismiss();
                return;
            default:
                return;
        }
    }
}
