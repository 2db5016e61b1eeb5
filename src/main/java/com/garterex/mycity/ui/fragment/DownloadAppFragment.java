/*
 * Shows one downloadable app's details and, when the footer button is tapped, asks the server for
 * that app's store address and opens it. onCreate takes the AppDetailModel from the fragment
 * arguments. onCreateView fills the name, logo, cashback, terms and description from it, and the
 * footer click runs fetchStoreUrl with the model's offer id. fetchStoreUrl posts the JSON built by
 * buildStoreUrlRequest, which reads the city id, phone number and user name from AppPreferences,
 * and handles the reply in the callback.
 */
package com.garterex.mycity.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.GetStoreUrlRequest;
import com.garterex.mycity.webservices.model.response.AppDetailModel;
import com.garterex.mycity.webservices.model.response.GetStoreUrlResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;
import com.squareup.picasso.Picasso;

public class DownloadAppFragment extends Fragment {


    /**
     * Set in onCreate and read by onCreateView and the footer click, so the arguments must carry
     * it before the view is built.
     */
    private AppDetailModel appDetail;
    TextView descriptionText;
    TextView appNameText;
    TextView cashbackText;
    TextView androidVersionText;
    TextView termsText;
    TextView footerButton;
    ImageView appImage;
    private String serviceUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Endpoint for the store address request; unlike the earn point screens it does not depend
        // on the selected city.
        serviceUrl = "http://offers.example/processapi.aspx";

        // The model is read under the key "extra_store_list", so the caller must put a parcelable
        // AppDetailModel there.
        appDetail = getArguments().getParcelable("extra_store_list");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_app_nearn_fragment, container, false);

        descriptionText = (TextView) view.findViewById(R.id.description_download_app);
        appNameText = (TextView) view.findViewById(R.id.download_app_name);
        cashbackText = (TextView) view.findViewById(R.id.earn_rs_download_app);
        androidVersionText = (TextView) view.findViewById(R.id.android_ver_download_app);
        termsText = (TextView) view.findViewById(R.id.textview_terms);
        footerButton = (TextView) view.findViewById(R.id.botoom_for_screen);
        appImage = (ImageView) view.findViewById(R.id.download_app_img);
        appNameText.setText(appDetail.getApp());
        // With a logo URL, Picasso loads it asynchronously and shows the default banner until it
        // arrives; without one, the banner is set directly.
        if (appDetail.getApplogo() != null) {
            Picasso.with(getActivity()
                    .getApplicationContext())
                    .load(appDetail.getApplogo())
                    .placeholder(getResources().getDrawable(R.drawable.default_banner))
                    .into(appImage);
        } else {
            appImage.setImageDrawable(getResources().getDrawable(R.drawable.default_banner));
        }

        cashbackText.setText(appDetail.getCashback());
        // Terms and description arrive as HTML markup and are rendered with their formatting
        // rather than as raw tags.
        termsText.setText(Html.fromHtml(appDetail.getTerms()));
        descriptionText.setText(Html.fromHtml(appDetail.getAboutus()));


        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                fetchStoreUrl(appDetail.getOfferid());

            }
        });

        return view;
    }

    private void fetchStoreUrl(final String Storeid) {

        // When offline, only a short toast is shown and no dialog or request is started.
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            // The dialog cannot be cancelled and is dismissed first thing in the callback,
            // whatever the reply is.
            LoadingDialog.show("Loading...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String data1, String data2) {
                    LoadingDialog.dismiss();
                    try {
                        GetStoreUrlResponse outerResponse = new Gson().fromJson(data1, GetStoreUrlResponse.class);
                        // The status is compared ignoring case, so "ok" and "OK" both count as
                        // success.
                        if (outerResponse != null && outerResponse.getResponse().equalsIgnoreCase("OK")) {
                            String storeurl = outerResponse.getCashbackurl();
                            // The server may send the store address without a scheme
                            if (!storeurl.startsWith("http://") && !storeurl.startsWith("https://"))
                                storeurl = "http://" + storeurl;
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(storeurl));
                            startActivity(i);

                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "Some error occured..", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        // The toast is shown only while the fragment still has a view, so a reply
                        // that arrives after the screen has closed only logs the error.
                        if (getView() != null)

                            Toast.makeText(getActivity().getApplicationContext(), "Some error occured..", Toast.LENGTH_SHORT).show();

                    }
                }
            }, "getstoreurl").execute(serviceUrl, buildStoreUrlRequest(Storeid));
        }
    }

    private String buildStoreUrlRequest(final String storeid) {
        GetStoreUrlRequest storeUrlrequest = new GetStoreUrlRequest();
        storeUrlrequest.setReqtype("getstoreurl");
        String cityId = AppPreferences.getCityStateInfo(getActivity());
        // Takes the text after the first "cityId=" key, so "state=5&cityId=12" gives "12". The
        // stored value must contain that key, otherwise the index lookup throws.
        cityId = cityId.split("cityId=")[1];
        storeUrlrequest.setCity(cityId);
        storeUrlrequest.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        // Strip the query-style keys from the stored user info, leaving only the name values
        String name = AppPreferences.getRegisteredUserInfo(getActivity());
        // For example, "prefix=A&firstName=B&lastName=C" becomes "ABC", with no spaces between the
        // parts.
        name = name.replace("firstName=", "");
        name = name.replace("lastName=", "");
        name = name.replace("prefix=", "");
        name = name.replace("&", "");
        storeUrlrequest.setName(name);

        storeUrlrequest.setStoreid(storeid);
        // The earnby value is fixed to "app" for every request sent from this screen.
        storeUrlrequest.setEarnby("app");
        return new Gson().toJson(storeUrlrequest);
    }
}
