/*
 * Lists earn point items in a swipeable pager: either advertisements that award points or
 * professional articles that cost them. onCreateView picks the mode from the arguments.
 * Advertisements come from a local cache when it holds unexpired rows, and otherwise
 * loadEarnPoints fetches them; articles are always fetched. claimPoints and openCatalogue take a
 * pager position and act on the item at that index of earnPoints. Every network call posts JSON to
 * the per-city serviceUrl through JsonPostTask and handles the reply in a callback. Download
 * progress arrives as local broadcasts, which are registered in onResume and removed in onPause.
 */
package com.garterex.mycity.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.callback.OnToggleChangedListener;
import com.garterex.mycity.enums.EarnPointType;
import com.garterex.mycity.location.LocationCallback;
import com.garterex.mycity.location.LocationType;
import com.garterex.mycity.system.db.tables.EarnPointDao;
import com.garterex.mycity.system.db.tables.ProfessionalArticleDao;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.EarnPointPagerAdapter;
import com.garterex.mycity.ui.widget.HackyViewPager;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.GeoUtils;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.webservices.model.request.EarnPointAddRequest;
import com.garterex.mycity.webservices.model.request.EarnPointListRequest;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.response.EarnPointOuterResponse;
import com.garterex.mycity.webservices.model.response.EarnPointResponse;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.model.response.ShoppingVendorResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.util.ArrayList;

public class EarnPointFragment extends Fragment {

    private HackyViewPager viewPager;
    private EarnPointPagerAdapter pagerAdapter;
    /**
     * Items shown by the pager. Pager positions index this list, so claimPoints, openCatalogue and
     * onActivityResult depend on it matching what the adapter was last given.
     */
    protected ArrayList<EarnPointResponse> earnPoints;
    private GridView adGridView;
    /**
     * Last page the user selected, updated by the page change listener; onDownloadProgress updates
     * only this page.
     */
    protected int currentPosition = 0;
    private String serviceUrl;
    /**
     * Created only in advertisement mode, so it stays null for articles; claimPoints checks for
     * null before marking an already viewed item.
     */
    private EarnPointDao adCache;
    /**
     * Created only in article mode; it records the ids of articles the user has paid for.
     */
    private ProfessionalArticleDao professionalCache;
    private TextView noAdText;
    private Boolean isProfessional;
    /**
     * Sent with the advertisement list request when known. It is set from GeoUtils on a cache
     * miss, or from a fresh location fix when Load more is tapped.
     */
    private LatLng userLocation;
    /**
     * Handles the "earn_pount_video_download" broadcasts. A missing position defaults to -1, which
     * matches no selected page, and a missing progress defaults to 0.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("POSITION", -1);
            int progress = intent.getIntExtra("PROGRESS", 0);
            onDownloadProgress(position, progress);
            Log.e("FileDownloadTest", "Position : " + position + " Progress : " + progress);
        }
    };
    private int savedPosition = 0;

    /**
     * The request type is the tag passed by claimPoints: "epa" for advertisements or "prof_epa"
     * for articles. The points sent are the item's own value, as a string.
     */
    private String buildAddPointsRequest(EarnPointResponse item, String tag) {
        EarnPointAddRequest addRequest = new EarnPointAddRequest();
        addRequest.setAddid(item.getAddid());
        addRequest.setPoints(item.getPoints());
        addRequest.setReqtype(tag);
        addRequest.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        addRequest.setRegid(AppPreferences.getRegistrationId(getActivity()));
        return new Gson().toJson(addRequest);
    }

    /**
     * At 100 or more, the progress label is hidden and the play icon is shown; below that, the
     * label reads, for example, "42 %" and the icon is hidden. Any failure, including a null page
     * view when the tag lookup finds nothing, is caught and only logged.
     */
    private void updateProgressView(int progress, View convertView) {
        try {
            TextView progressText = (TextView) convertView.findViewById(R.id.txvDwnldProgress);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imgDownloadPlayView);
            if (progress >= 100) {
                progressText.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(getActivity()
                        .getResources()
                        .getDrawable(R.drawable.play_vdo));
            } else {
                progressText.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                progressText.setText(progress + " %");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the list for the given mode and replaces the adapter's data, and for advertisements
     * also the local cache. When offline it shows a dialog and leaves the current list untouched.
     */
    private void loadEarnPoints(final EarnPointType type) {
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
                @Override
                public void onStringSelected(String s) {

                }
            });
        } else {
            String requestTag = "ep";
            String loadMessage = "Loading advertisements...";
            // Any type other than advertisement is treated as articles, which switches both the
            // request tag and the loading text.
            if (type != EarnPointType.EARN_POINT_ADVERTISEMENT) {
                requestTag = "prof_ep";
                loadMessage = "Loading articles...";
            }
            LoadingDialog.show(loadMessage, getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String data1, String data2) {
                    LoadingDialog.dismiss();
                    try {
                        EarnPointOuterResponse listResponse = new Gson().fromJson(data1, EarnPointOuterResponse.class);
                        // The server list replaces earnPoints, so positions taken before the
                        // reload now refer to the new items.
                        earnPoints = listResponse.getEarnpoints();
                        pagerAdapter.setEarnPoints(earnPoints);
                        pagerAdapter.notifyDataSetChanged();

                        if (earnPoints != null && earnPoints.size() > 0) {
                            // Advertisements are cached locally, articles are not
                            if (type == EarnPointType.EARN_POINT_ADVERTISEMENT) {
                                // Deleting and then inserting keeps the cache equal to the latest
                                // non-empty reply; an empty reply leaves the existing cache rows
                                // in place.
                                adCache.deleteAll();
                                adCache.insertAll(earnPoints);
                            }
                        } else {
                            if (type == EarnPointType.EARN_POINT_ADVERTISEMENT)
                                noAdText.setVisibility(View.VISIBLE);
                            else {
                                Toast.makeText(getActivity(), "No articles nearby you for now, please try again later!", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong from server side, please try again later!", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong from server side, please try again later!", Toast.LENGTH_LONG).show();
                    }
                }
            }, requestTag).execute(serviceUrl, buildEarnListRequest(requestTag));
        }
    }

    /**
     * Requests the catalogue of the vendor behind the item at this position, with an empty search
     * string and service id "0"; the position must be a valid index into earnPoints.
     */
    private String buildCatalogRequest(int position) {
        ShoppingCatalogRequest request = new ShoppingCatalogRequest();
        request.setReqtype("prod_catelog");
        request.setSearchstring("");
        request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        request.setVendorid(earnPoints.get(position).getVendorid());
        request.setServiceid("0");
        return new Gson().toJson(request);
    }

    private String buildEarnListRequest(String requestTag) {
        EarnPointListRequest listRequest = new EarnPointListRequest();
        listRequest.setReqtype(requestTag);
        // Only advertisement requests carry a location, formatted as "latitude,longitude", for
        // example "12.9,77.6". Article requests, and requests made without a known location, omit
        // it.
        if (requestTag.equals("ep")) {
            if (userLocation != null)
                listRequest.setLocation(userLocation.latitude + "," + userLocation.longitude);
        }
        listRequest.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        String rawCityData = AppPreferences.getCityStateInfo(getActivity());
        // Same parsing as in onCreateView: takes the text after the first "cityId=" key, which
        // must be present or the index lookup throws.
        String cityId = rawCityData.split("cityId=")[1];
        listRequest.setCityid(cityId);
        return new Gson().toJson(listRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_earn_points, container, false);
        String rawCityData = AppPreferences.getCityStateInfo(getActivity());
        String cityId = rawCityData.split("cityId=")[1];
        // Each city has its own service host
        serviceUrl = "https://D" + cityId + ".portal.example/android/process_new.aspx";
        // Falls back to advertisement mode when the argument is absent.
        isProfessional = getArguments().getBoolean("extra_is_professional_article", false);
        TextView loadMoreView = (TextView) view.findViewById(R.id.imgLoadMore);
        noAdText = (TextView) view.findViewById(R.id.noAdTxv);
        noAdText.setText(getResources().getText(R.string.no_ad_in_city));
        noAdText.setVisibility(View.GONE);
        if (isProfessional) professionalCache = new ProfessionalArticleDao(getActivity());
        adGridView = (GridView) view.findViewById(R.id.viewAdearnPointGridView);
        viewPager = (HackyViewPager) view.findViewById(R.id.earnPointViewpager);
        pagerAdapter = new EarnPointPagerAdapter(getActivity(), this, isProfessional);
        viewPager.setAdapter(pagerAdapter);
        // The list starts empty so the cache branch below can fill it; the network branch later
        // replaces it entirely.
        earnPoints = new ArrayList<EarnPointResponse>();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        if (isProfessional) {
            loadEarnPoints(EarnPointType.EARN_POINT_PROFESSIONAL_ARTICLES);
        } else {
            adCache = new EarnPointDao(getActivity());
            // Expired ads are purged against the current time first, so a cache holding only
            // expired rows counts as empty and triggers a fetch.
            adCache.deleteExpired(System.currentTimeMillis());
            if (adCache.getRowCount() != 0) {
                earnPoints.clear();
                earnPoints.addAll(adCache.getAll());
                pagerAdapter.setEarnPoints(earnPoints);
                pagerAdapter.notifyDataSetChanged();
            } else {
                // The location is read from GeoUtils only on a cache miss; cached ads are shown
                // without reading it.
                userLocation = GeoUtils.getCurrentLatLng(getActivity());
                loadEarnPoints(EarnPointType.EARN_POINT_ADVERTISEMENT);
            }
        }
        // Tapping the empty-list message opens the no-ads screen through DashboardActivity, so the
        // fragment must be attached to that activity.
        noAdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((DashboardActivity) getActivity()).showFragment(new NoAdInCityFragment(),
                        "no_ad_in_city", null);


            }
        });
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only advertisements respond to Load more; in article mode the tap does nothing.
                final EarnPointType type = isProfessional ? EarnPointType.EARN_POINT_PROFESSIONAL_ARTICLES : EarnPointType.EARN_POINT_ADVERTISEMENT;
                if (type == EarnPointType.EARN_POINT_ADVERTISEMENT) {
                    ((DashboardActivity) getActivity()).requestLocation(new LocationCallback() {
                        @Override
                        public void onLocationReceived(Location location, String initiator) {
                            // The fresh location fix is stored both here and in the application
                            // object before the list is reloaded with it.
                            userLocation = new LatLng(location.getLatitude(), location.getLongitude());
                            ((MyCityApplication) getActivity().getApplication()).setUserLocation(userLocation);
                            loadEarnPoints(type);
                        }
                    }, LocationType.LAT_LONG);
                }
            }
        });
        return view;
    }

    /**
     * Progress for any page other than the selected one is ignored; for example, a broadcast for
     * position 3 while page 1 is shown changes nothing.
     */
    protected void onDownloadProgress(int position, int progress) {
        if (position == currentPosition) {
            updateProgressView(progress, viewPager.findViewWithTag(position));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one launchIntent uses. The claim is made only if the returned item
        // is not yet marked as viewed (isViewed is 0).
        if (requestCode == 1 && resultCode == 1001) {
            int position = data.getIntExtra("extra_video_item_position", -1);
            if (earnPoints != null && earnPoints.size() > 0) {
                if (earnPoints.get(position).getIsViewed() == 0) {
                    claimPoints(position, EarnPointType.EARN_POINT_ADVERTISEMENT, null);
                }
            }

        } else if (requestCode == 3005 && resultCode == Activity.RESULT_OK) {
            // This result carries the item position under this key, and the claim is made without
            // checking the viewed flag.
            int position = data.getIntExtra("extra_image_is_callback_needed", -1);
            claimPoints(position, EarnPointType.EARN_POINT_ADVERTISEMENT, null);
        } else {
            // Any other request code or result code is passed to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reports a view or purchase of the item at this position; the request body is built from
     * earnPoints when the call is made. For articles the listener must be non-null, because a
     * successful reply calls it with true; advertisement calls may pass null.
     */
    public void claimPoints(final int position, final EarnPointType type, final OnToggleChangedListener listener) {


        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getActivity().getString(R.string.initial_network_message), new OnStringSelectedListener() {
                @Override
                public void onStringSelected(String s) {

                }
            });
        } else
        {
            // These tags parallel the list tags: "epa" for advertisements and "prof_epa" for every
            // other type.
            String requestTag = "epa";
            if (type != EarnPointType.EARN_POINT_ADVERTISEMENT)
                requestTag = "prof_epa";
            LoadingDialog.show("Updating points...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String data1, String data2) {
                    LoadingDialog.dismiss();
                    String displayError = "";
                    try {
                        Response response = new Gson().fromJson(data1, Response.class);
                        if (response.getResponse().equals("OK")) {
                            String points = earnPoints.get(position).getPoints();
                            if (type == EarnPointType.EARN_POINT_ADVERTISEMENT) {
                                earnPoints.get(position).setIsViewed(1);
                                pagerAdapter.notifyDataSetChanged();
                                adCache.markViewed(earnPoints.get(position).getAddid());
                                ((DashboardActivity) getActivity()).updatePointsDisplay(AppPreferences.getEarnPoints(getActivity()) + Integer.valueOf(points));
                                displayError = "You have earned " + points + " points.";
                            } else {
                                // Articles cost points, so the value arrives negative
                                ((DashboardActivity) getActivity()).updatePointsDisplay(AppPreferences.getEarnPoints(getActivity()) + Integer.valueOf(points));
                                // The paid article id is recorded locally, and the listener is
                                // told the toggle is now on.
                                professionalCache.insert(earnPoints.get(position).getAddid());
                                // For example, "-20" is shown as "charged 20 points", and the
                                // displayed total drops by 20.
                                displayError = "You have been charged " + points.replace("-", "") + " points.";
                                listener.onToggleChanged(true);
                            }
                        } else {
                            // An "Already Viewed" reply still marks the item as viewed locally,
                            // and in the cache when one exists, so onActivityResult will not claim
                            // it again.
                            if (response.getResponse().contains("Already Viewed")) {
                                earnPoints.get(position).setIsViewed(1);
                                if (adCache != null)
                                    adCache.markViewed(earnPoints.get(position).getAddid());
                                displayError = "You have already viewed this ad earliar!";
                            } else {
                                displayError = "Failed to update earn points, please try again later !";
                            }
                        }
                    } catch (Exception e) {
                        displayError = "Server error occurred. Please try again later.";
                    }
                    // The toast is skipped if the fragment was detached before the reply arrived.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), displayError, Toast.LENGTH_LONG).show();
                }
            }, requestTag).execute(serviceUrl, buildAddPointsRequest(earnPoints.get(position), requestTag));
        }
    }

    /**
     * The intent is started from the activity with request code 1, the code onActivityResult
     * checks for returned video results.
     */
    public void launchIntent(Intent playIntent) {
        getActivity().startActivityForResult(playIntent, 1);
    }

    public void setCurrentPage(int i) {
        viewPager.setCurrentItem(i);
    }

    /**
     * When offline, shows a dialog. Otherwise it requests the catalogue and, on an OK reply, opens
     * ShoppingCatalogFragment with the catalogue and a vendor built from the reply.
     */
    public void openCatalogue(int position) {
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {
                @Override
                public void onStringSelected(String s) {

                }
            });
        } else {
            LoadingDialog.show("Loading Catalogue...", getActivity(), false);
            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String data1, String data2) {
                    LoadingDialog.dismiss();
                    try {
                        ShoppingCatalogResponseOuter response = new Gson()
                                .fromJson(data1, ShoppingCatalogResponseOuter.class);
                        if (response != null && response.getResponse().equals("OK")) {
                            Bundle catalogArgs = new Bundle();
                            catalogArgs.putBoolean("extra_is_redemption_shop", false);
                            catalogArgs.putParcelable("extra_catalog_info", response);
                            // Only the address, contact number and name come from the reply; the
                            // vendor gets no icon, no rating, and home delivery set to "N".
                            ShoppingVendorResponse vendor = new ShoppingVendorResponse();
                            vendor.setAddress(response.getAddress());
                            vendor.setVendormobno(response.getContactno());
                            vendor.setVendorname(response.getVendorname());
                            vendor.setVendoricon("");
                            vendor.setRating("");
                            vendor.setIshomedelivery("N");
                            String cod = response.getCod();
                            // Cash on delivery counts as available only for exactly "Y"; null, "y"
                            // or "N" all give false.
                            boolean isCodAvailable = cod != null && cod.equals("Y");
                            catalogArgs.putBoolean("extra_vendor_is_cod", isCodAvailable);
                            catalogArgs.putParcelable("extra_shopping_vendor_item", vendor);
                            ((DashboardActivity) getActivity()).showFragment(new ShoppingCatalogFragment(),
                                    "tag_shopping_catalog_pager_fragment",
                                    catalogArgs);
                        } else {
                            Toast.makeText(getActivity(), "Some error occurred, please try again later !", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Server error occurred. Please try again later.", Toast.LENGTH_LONG).show();
                    }
                }
            }, "prod_catelog").execute(serviceUrl, buildCatalogRequest(position));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration pairs with the removal in onPause, so progress broadcasts reach the
        // fragment only while it is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver, new IntentFilter("earn_pount_video_download"));

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
    }
}
