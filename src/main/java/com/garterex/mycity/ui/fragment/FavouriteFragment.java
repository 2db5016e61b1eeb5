/*
 * Shows the user's subscribed menus for the current city in a list and sends each tap to one of
 * three server calls. loadMenus posts an "addmenu" request through JsonPostTask to a per-city
 * endpoint, and copies the parsed menus into MenuAdapter. Each row has an unfollow button that
 * posts a "SubVendor" request and reloads the list on success. Tapping a row opens a web page,
 * shows DashboardActivity's vendor dialog, or fetches the vendor catalogue for
 * VendorCatalogFragment, depending on its vendor id and isurl flag. All four requests show
 * LoadingDialog and dismiss it first thing in their callbacks.
 */
package com.garterex.mycity.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.image.ImageLoader;
import com.garterex.mycity.transform.CircleTransform;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.StringUtils;
import com.garterex.mycity.webservices.model.request.FeaturedVendorListRequest;
import com.garterex.mycity.webservices.model.request.MenuUrlRequest;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.request.SubscribeVendor;
import com.garterex.mycity.webservices.model.response.AddMenuResponse;
import com.garterex.mycity.webservices.model.response.BroadcastLoginResponse;
import com.garterex.mycity.webservices.model.response.Menu;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.task.JsonPostTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavouriteFragment extends Fragment {

    private MenuAdapter adapter;

    private ListView listView;


    private String baseUrl;

    private String pendingMessage = "";

    private String pendingTitle = "";

    /**
     * Holds the host activity from onCreate until onDetach, and is null outside that window.
     */
    public static Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Created once per fragment instance and reused each time the view is rebuilt; it is
        // attached to the list only after the first successful menu load.
        adapter = new MenuAdapter(getActivity());
        // Server host is built from the selected city's id
        baseUrl = "https://D" + AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1] + ".townhub.example/android/process_new.aspx";
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favourite, container, false);

        // Recomputed on every view creation, so a city chosen since onCreate is used. The stored
        // city info must contain "cityId=", or index 1 does not exist and split throws. For
        // example, "state=5;cityId=12" yields "12".
        baseUrl = "https://D" + AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1] + ".townhub.example/android/process_new.aspx";

        MyCityApplication application = (MyCityApplication) getActivity().getApplication();
        // Resets the location held by the application to 0,0 each time this view is built.
        application.setLocation(new LatLng(0, 0));

        listView = (ListView) root.findViewById(R.id.dashboardList);

        // The request is asynchronous, so the list stays empty until the callback fills the
        // adapter; setting the click listener afterwards is safe because no rows exist yet.
        loadMenus();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition reaches MenuAdapter.getItem, so this is the Menu from the
                // adapter's current list.
                Menu menu = (Menu) parent.getItemAtPosition(position);
                String menuid = menu.getMenuid();
                // An empty vendor id means a plain menu and goes to openMenu whatever isurl holds.
                // With a vendor id, "Y" asks the activity to choose a vendor and "N" loads the
                // catalogue. Any other isurl value does nothing.
                if (menu.getVendorid().equalsIgnoreCase("")) {
                    openMenu(menuid);
                } else if (!menu.getVendorid().equalsIgnoreCase("") && menu.getIsurl().equalsIgnoreCase("Y")) {
                    ((DashboardActivity) getActivity()).showChooseVendorDialog(menuid, menu.getVendorid());
                } else if (!menu.getVendorid().equalsIgnoreCase("") && menu.getIsurl().equalsIgnoreCase("N")) {
                    // The stored phone number serves as the user id for the catalogue request.
                    loadCatalogue(AppPreferences.getPhoneNumber(getActivity()), menu.getVendorid(), getActivity());
                }
            }

        });
        return root;
    }

    public void loadMenus() {
        // When offline, only an alert is shown; its callback does nothing and the current list is
        // left as it was.
        if (!DeviceInfo.isNetworkConnected(getActivity())) {

            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {

                @Override
                public void onStringSelected(String string) {
                }
            });

        } else {
            LoadingDialog.show("Loading...", getActivity(), false);

            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String json, String fromTask) {
                    LoadingDialog.dismiss();
                    // The dialog is dismissed before this check so it closes even if the fragment
                    // was detached while the request ran. Returning here avoids using a null
                    // activity for toasts.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        Gson gson = new Gson();
                        AddMenuResponse response = gson.fromJson(json, AddMenuResponse.class);
                        // Only a parsed response whose status is exactly "OK" updates the list;
                        // any other status shows a generic error toast.
                        if (response != null && response.getResponse().equals("OK")) {
                            // Set on each success, but it is always the same adapter, so the list
                            // view keeps a single data source.
                            listView.setAdapter(adapter);
                            showMenus(response.getMenu());

                        } else {
                            Toast.makeText(getActivity(), "Some error occured , please try again later", Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonSyntaxException e) {
                        // Only malformed JSON is caught here; other exceptions from the callback
                        // propagate.
                        e.printStackTrace();

                        Toast.makeText(getActivity(), "Server error occurred !", Toast.LENGTH_LONG).show();
                    }
                }

            }, "addmenu").execute(baseUrl, buildAddMenuRequest());
        }

    }

    /**
     * The city id is cut from the stored city info the same way as baseUrl, and the phone number
     * is the user id.
     */
    private String buildAddMenuRequest() {
        Gson gson = new Gson();
        FeaturedVendorListRequest request = new FeaturedVendorListRequest();
        request.setReqtype("addmenu");
        request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
        return gson.toJson(request);
    }

    /**
     * heading is used only to word the success toast. On success loadMenus runs again, so the list
     * shows what the server now returns after the unsubscribe.
     */
    protected void unsubscribeVendor(String vendorId, final String heading) {
        LoadingDialog.show("Updating subscription...", getActivity(), false);
        new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

            @Override
            public void onStringPairReady(String json, String fromTask) {
                LoadingDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    Response response = gson.fromJson(json, Response.class);
                    String message = "";

                    if (response != null && response.getResponse().equals("OK")) {
                        message = heading + " unsubscribed successfully !";
                        loadMenus();
                    } else {
                        message = "Failed to subscribe or unsubscribe !";
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                } catch (JsonSyntaxException e) {
                    Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, "SubVendor").execute(baseUrl, buildSubscribeRequest(vendorId));
    }

    /**
     * substatus is fixed to "N", so this request can only unsubscribe.
     */
    private String buildSubscribeRequest(String vendoId) {
        Gson gson = new Gson();
        SubscribeVendor request = new SubscribeVendor();
        request.setReqtype("SubVendor");
        request.setSubstatus("N");
        request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        request.setVendorid(vendoId);

        return gson.toJson(request);
    }

    /**
     * The adapter gets a fresh list, so later changes to the response's list do not alter what is
     * displayed.
     */
    public void showMenus(ArrayList<Menu> menus) {
        ArrayList<Menu> dashboardMenus = copyMenus(menus);
        adapter.setMenus(dashboardMenus);
        adapter.notifyDataSetChanged();
    }

    /**
     * A null input yields an empty list, making the adapter count 0. The copy is shallow: the same
     * Menu objects are shared.
     */
    private ArrayList<Menu> copyMenus(ArrayList<Menu> list) {

        ArrayList<Menu> menus = new ArrayList<>();
        if (list != null) {
            menus.addAll(list);
        }
        return menus;
    }

    /**
     * Unlike loadMenus, the offline alert here finishes the host activity when its callback fires.
     */
    protected void openMenu(final String menuid) {
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry", getString(R.string.initial_network_message), new OnStringSelectedListener() {

                @Override
                public void onStringSelected(String string) {
                    getActivity().finish();
                }
            });
        } else {
            LoadingDialog.show("Loading...", getActivity(), false);

            new JsonPostTask(getActivity(), new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String json, String fromTask) {
                    LoadingDialog.dismiss();
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        Log.e("get the response ", "" + json);
                        BroadcastLoginResponse openMenuResponse;
                        Gson gson = new Gson();
                        openMenuResponse = gson.fromJson(json, BroadcastLoginResponse.class);
                        if (openMenuResponse != null && openMenuResponse.getResponse().equals("OK")) {
                            Bundle bundle = new Bundle();
                            // The server's redirect URL is handed to WebViewFragment under this
                            // key.
                            bundle.putString("extra_web_url", openMenuResponse.getRedirect());
                            ((DashboardActivity) getActivity()).showFragment(new WebViewFragment(), "tag_webview_fragment", bundle);

                        } else {
                            Toast.makeText(getActivity(), "Some error occured , please try again later", Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonSyntaxException e) {
                        Toast.makeText(getActivity(), "Server error occurred !", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            }, "openmenu").execute(baseUrl, buildOpenMenuRequest(menuid));
        }

    }

    private String buildOpenMenuRequest(String menuid) {
        Gson gson = new Gson();
        MenuUrlRequest request = new MenuUrlRequest();
        request.setReqtype("openmenu");
        request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        // Besides the menu id and user id, this request also sends the stored registration id.
        request.setRegno(AppPreferences.getRegistrationId(getActivity()));
        request.setMenuid(menuid);
        return gson.toJson(request);
    }

    /**
     * Binds a list of Menu objects to rows with heading, tagline, round icon and an unfollow
     * button. menus stays null until setMenus is called, and getCount treats that as empty.
     */
    public class MenuAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private ArrayList<Menu> menus;

        private Context context;

        private String[] options = {"Edit", "Delete"};

        private float density;

        private ImageLoader imageLoader;

        public MenuAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            MyCityApplication application = (MyCityApplication) context.getApplicationContext();
            imageLoader = MyCityApplication.getImageLoader(context);
            density = this.context.getResources().getDisplayMetrics().density;

        }

        public void setMenus(ArrayList<Menu> menus) {
            this.menus = menus;
        }

        @Override
        public int getCount() {
            // A null list reports 0 rows, so the ListView never calls getItem or getView before
            // data arrives.
            return menus == null ? 0 : menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A holder is built once per inflated row and stored as its tag, so recycled rows skip
            // the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_home_new_screen, null);
                holder = new ViewHolder();
                holder.root = (RelativeLayout) convertView.findViewById(R.id.rltnewRoot);
                holder.headingView = (TextView) convertView.findViewById(R.id.txvnewHeading);
                holder.briefView = (TextView) convertView.findViewById(R.id.txvnewBrief);
                holder.unfollowButton = (ImageView) convertView.findViewById(R.id.imageViewUnfollow);
                holder.vendorImage = (ImageView) convertView.findViewById(R.id.imgVendor);
                holder.rootCopy = (RelativeLayout) convertView.findViewById(R.id.rltnewRoot);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.unfollowButton.setVisibility(View.VISIBLE);

            holder.headingView.setText(menus.get(position).getHeading());
            holder.briefView.setText(menus.get(position).getTagline());

            String imageUrl = menus.get(position).getIcon();

            // An empty icon gets the default drawable at once. Otherwise Picasso loads a square of
            // 60 dp in pixels, for example 120x120 at density 2.0, center-cropped and made
            // circular, with the default drawable shown meanwhile.
            if (StringUtils.isEmpty(imageUrl)) {
                holder.vendorImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_image));
            } else {

                Picasso.with(context).load(imageUrl).resize((int) (density * 60), (int) (density * 60))
                        .centerCrop().placeholder(R.drawable.default_image).transform(new CircleTransform()).into(holder.vendorImage);
            }

            // The listener is replaced on every bind so a recycled row acts on its current
            // position rather than the one it was first built for.
            holder.unfollowButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The menu is read from the list when clicked, not when bound, so it uses
                    // whatever list the adapter holds at that moment.
                    String vendoId = menus.get(position).getVendorid();
                    String heading = menus.get(position).getHeading();
                    unsubscribeVendor(vendoId, heading);
                }
            });

            return convertView;
        }

        /**
         * Caches the child views of one row; root and rootCopy are looked up by the same id.
         */
        class ViewHolder {
            RelativeLayout root;

            TextView headingView;

            TextView briefView;

            ImageView unfollowButton;
            ImageView vendorImage;
            RelativeLayout rootCopy;
        }

    }

    /**
     * Static so it can be called without a fragment instance, which means it builds its own copy
     * of the per-city URL. The context must be a DashboardActivity for the success path and an
     * Activity for the offline callback, since both are cast.
     */
    public static void loadCatalogue(String userId, final String vendorId, Context context) {

        final Context mContext = context;
        String url = "https://D" + AppPreferences.getCityStateInfo(context).split("cityId=")[1] + ".townhub.example/android/process_new.aspx";
        if (!DeviceInfo.isNetworkConnected(context)) {
            AlertHelper.showMessageDialogWithCallback(context, "Sorry", context.getString(R.string.initial_network_message), new OnStringSelectedListener() {

                @Override
                public void onStringSelected(String string) {
                    ((Activity) mContext).finish();
                }
            });
        } else {
            LoadingDialog.show("Loading Catalogue...", context, false);

            new JsonPostTask(context, new OnStringPairReadyListener() {

                @Override
                public void onStringPairReady(String json, String fromTask) {
                    // This callback has no attached-fragment check; it uses the captured context
                    // directly.
                    LoadingDialog.dismiss();
                    try {
                        Gson gson = new Gson();
                        ShoppingCatalogResponseOuter response = gson.fromJson(json, ShoppingCatalogResponseOuter.class);
                        if (response != null && response.getResponse().equals("OK")) {
                            Bundle extras = new Bundle();
                            // The whole response is passed as a Parcelable, along with the vendor
                            // id, under the keys VendorCatalogFragment reads.
                            extras.putParcelable("extra_shopping_vendor_item", response);
                            extras.putString("extra_vendor_id", vendorId);
                            ((DashboardActivity) mContext).showFragment(new VendorCatalogFragment(), "tag_shopping_catalog_pager_fragment", extras);

                        } else {
                            Toast.makeText(mContext, "Some error occurred, please try again later !", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any exception here, whether from parsing or from showing the fragment,
                        // ends in this toast.
                        Toast.makeText(mContext, "Server error occurred. Please try again later.", Toast.LENGTH_LONG).show();
                    }
                }

            }, "prod_catelog").execute(url, buildCatalogRequest(userId, vendorId));
        }
    }

    /**
     * An empty search string and service id "0" are sent with every catalogue request built here.
     */
    private static String buildCatalogRequest(String userId, String vendorId) {
        Gson gson = new Gson();
        ShoppingCatalogRequest request = new ShoppingCatalogRequest();
        request.setReqtype("prod_catelog");
        request.setSearchstring("");
        request.setUserid(userId);
        request.setVendorid(vendorId);
        request.setServiceid("0");
        return gson.toJson(request);
    }

}
