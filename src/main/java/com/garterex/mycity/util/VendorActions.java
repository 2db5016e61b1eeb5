/*
 * Runs two vendor actions against a per-city server: loading a vendor's product catalogue and
 * following a vendor. Each builds the endpoint from the "cityId=" part of the stored city/state
 * text, shows the shared LoadingDialog, posts a Gson-built JSON body through JsonPostTask and, in
 * the listener, dismisses the dialog before parsing the reply. A catalogue reply of "OK" opens
 * ShoppingCatalogFragment2 inside DashboardActivity with vendor details as arguments, and the
 * follow reply is shown in a message dialog.
 */
package com.garterex.mycity.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.constants.AppConstants;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.fragment.ShoppingCatalogFragment2;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.request.SubscribeVendor;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.task.JsonPostTask;

public class VendorActions {
    /**
     * Sends an empty search string and service id "0"; the user id comes from the caller, unlike
     * buildSubscribeRequest, which reads the stored phone number.
     */
    private static String buildCatalogRequest(String userId, String vendorId) {
        ShoppingCatalogRequest shoppingCatalogRequest = new ShoppingCatalogRequest();
        shoppingCatalogRequest.setReqtype("prod_catelog");
        shoppingCatalogRequest.setSearchstring("");
        shoppingCatalogRequest.setUserid(userId);
        shoppingCatalogRequest.setVendorid(vendorId);
        shoppingCatalogRequest.setServiceid("0");
        return new Gson().toJson(shoppingCatalogRequest);
    }

    /**
     * context must be an Activity, so the offline path can finish it, and a DashboardActivity on
     * success, where it is cast to show the fragment.
     */
    public static void openCatalog(String userId, String vendorId, Context context) {
        String url = "http://D" +
                AppPreferences.getCityStateInfo(context).split("cityId=")[1] +
                ".mycityapp.in/android/process_new.aspx";
        // Offline: no request is sent, and closing the message finishes the calling Activity.
        if (!DeviceInfo.isNetworkConnected(context)) {
            AlertHelper.showMessageDialogWithCallback(context, "Sorry",
                    context.getString(R.string.initial_network_message),
                    new OnStringSelectedListener() {
                        @Override
                        public void onStringSelected(String val) {
                            ((Activity) context).finish();
                        }
                    });
        } else {
            LoadingDialog.show("Loading Catalogue...", context, false);
            new JsonPostTask(context, new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String one, String two) {
                    // Dismissed before parsing so the dialog closes on every reply, including
                    // failed ones.
                    LoadingDialog.dismiss();
                    
                    try {
                        ShoppingCatalogResponseOuter shoppingCatalogResponseOuter = new Gson().fromJson(one, ShoppingCatalogResponseOuter.class);
                        // Only a non-null reply whose response is exactly "OK" opens the
                        // catalogue; a null response field throws into the catch below.
                        if (shoppingCatalogResponseOuter != null && shoppingCatalogResponseOuter.getResponse().equals("OK")) {
                            Bundle extras = new Bundle();
                            extras.putParcelableArrayList("extra_catalog_info", shoppingCatalogResponseOuter.getProductlist());
                            // Vendor id and rating go in as empty strings; name, icon and contact
                            // number come from the reply.
                            extras.putString("extra_vendor_id", "");
                            extras.putString("extra_vendor_icon_path", shoppingCatalogResponseOuter.getVendoricon());
                            extras.putString("extra_vendor_rating", "");
                            extras.putString("extra_vendor_name", shoppingCatalogResponseOuter.getVendorname());
                            extras.putString("extra_vendor_mob_no", shoppingCatalogResponseOuter.getContactno());
                            extras.putInt(AppConstants.EXTRA_CATALOG_FLOW_TYPE, 7);
                            String cod = shoppingCatalogResponseOuter.getCod();
                            // Cash on delivery is true only for exactly "Y"; null or any other
                            // value gives false.
                            extras.putBoolean("extra_vendor_is_cod", cod != null && (cod.equals("Y")));
                            ShoppingCatalogFragment2 shoppingCatalogFragment = new ShoppingCatalogFragment2();
                            ((DashboardActivity) context).showFragment(shoppingCatalogFragment, "tag_shopping_catalog_pager_fragment", extras);
                        } else {
                            Toast.makeText(context, "Some error occurred, please try again later !", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or opening the fragment, including the
                        // DashboardActivity cast, ends in this toast.
                        Toast.makeText(context, "Server error occurred. Please try again later.", Toast.LENGTH_LONG).show();
                    }
                }
            }, "prod_catelog").execute(new String[]{url, buildCatalogRequest(userId, vendorId)});
        }
    }
    
    /**
     * Uses the same URL rule as openCatalog, so the stored city text must contain "cityId=", and
     * sends subscription status "Y".
     */
    public static void followVendor(String vendorId, Context context) {
        String url = "http://D" + AppPreferences.getCityStateInfo(context)
                .split("cityId=")[1] + ".mycityapp.in/android/process_new.aspx";
        LoadingDialog.show("Please wait...", context, false);
        new JsonPostTask(context, new OnStringPairReadyListener() {
            @Override
            public void onStringPairReady(String one, String two) {
                LoadingDialog.dismiss();
                try {
                    Response response = new Gson().fromJson(one, Response.class);
                    String message;
                    // "OK" shows a fixed success line, a null parse shows the server-error toast,
                    // and any other response text becomes the dialog message.
                    if (response != null && response.getResponse().equals("OK")) {
                        message = " Follow successfully !";
                    } else if (response == null) {
                        Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        message = response.getResponse();
                    }
                    AlertHelper.showMessageDialog(context, "MyCity App", message);
                } catch (JsonSyntaxException e) {
                    Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, "SubVendor").execute(new String[]{url, buildSubscribeRequest("Y", vendorId, context)});
    }
    
    /**
     * The user id is the phone number saved by setPhoneNumber, or "" if none has been stored.
     */
    private static String buildSubscribeRequest(String subscription, String vendorId, Context context) {
        SubscribeVendor subscribeVendor = new SubscribeVendor();
        subscribeVendor.setReqtype("SubVendor");
        subscribeVendor.setSubstatus(subscription);
        subscribeVendor.setUserid(AppPreferences.getPhoneNumber(context));
        subscribeVendor.setVendorid(vendorId);
        return new Gson().toJson(subscribeVendor);
    }
}
