/*
 * Hosts the app's main screen: a navigation drawer with a header showing name, points, city and
 * profile picture, toolbar cart and message badges, and one fragment container (frameFragment)
 * into which every screen is swapped. Network calls go through JsonPostTask or MultipartUploadTask
 * to processUrl, a per-city endpoint built from stored city info. Each callback parses the reply
 * with Gson and then opens a fragment or dialog, updates a badge, or shows an error. Fragments and
 * dialogs call the public show and load methods, and local broadcasts received between onResume
 * and onPause refresh points, badges and open message screens.
 */
package com.garterex.mycity.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.callback.OnFlagChangedListener;
import com.garterex.mycity.callback.OnStatusChangedListener;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.constants.AppConstants;
import com.garterex.mycity.filemanager.FileExplorerActivity;
import com.garterex.mycity.location.LocationCallback;
import com.garterex.mycity.location.LocationManagerHelper;
import com.garterex.mycity.location.LocationType;
import com.garterex.mycity.service.UpdatePointsService;
import com.garterex.mycity.system.db.tables.NotificationDao;
import com.garterex.mycity.system.db.tables.ProductCartStore;
import com.garterex.mycity.transform.CircleTransform;
import com.garterex.mycity.ui.adapter.DashboardBannerAdapter;
import com.garterex.mycity.ui.dialog.BuyNowDialog;
import com.garterex.mycity.ui.dialog.BuyNowDialog2;
import com.garterex.mycity.ui.dialog.ContactVendorDialog;
import com.garterex.mycity.ui.dialog.EnquiryDialog;
import com.garterex.mycity.ui.dialog.MessageReplyDialog;
import com.garterex.mycity.ui.dialog.ShareLocationDialog;
import com.garterex.mycity.ui.dialog.ShoppingEnquiryDialog;
import com.garterex.mycity.ui.dialog.VendorRatingDialog;
import com.garterex.mycity.ui.dialog.VendorTypeDialog;
import com.garterex.mycity.ui.dialog.VersionUpdateDialog;
import com.garterex.mycity.ui.fragment.CartFragment;
import com.garterex.mycity.ui.fragment.ClassifiedPostFragment;
import com.garterex.mycity.ui.fragment.EarnOptionsFragment;
import com.garterex.mycity.ui.fragment.FavouriteFragment;
import com.garterex.mycity.ui.fragment.HomeDashboardFragment;
import com.garterex.mycity.ui.fragment.HowItWorksFragment;
import com.garterex.mycity.ui.fragment.LocationChangeFragment;
import com.garterex.mycity.ui.fragment.MessageComposeFragment;
import com.garterex.mycity.ui.fragment.MyAccountFragment;
import com.garterex.mycity.ui.fragment.NotificationMessagesFragment;
import com.garterex.mycity.ui.fragment.NotificationSendersFragment;
import com.garterex.mycity.ui.fragment.PartnerWithUsFragment;
import com.garterex.mycity.ui.fragment.ProductDetailFragment;
import com.garterex.mycity.ui.fragment.QrScannerFragment;
import com.garterex.mycity.ui.fragment.RedeemPointsFragment;
import com.garterex.mycity.ui.fragment.SettingsOptionFragment;
import com.garterex.mycity.ui.fragment.ShoppingCatalogFragment2;
import com.garterex.mycity.ui.fragment.VendorAdFragment;
import com.garterex.mycity.ui.fragment.VendorAddEditCatalogueFragment;
import com.garterex.mycity.ui.fragment.WebViewFragment;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.BitmapLoader;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.MediaFileUtils;
import com.garterex.mycity.util.PermissionHelper;
import com.garterex.mycity.util.StoragePermissions;
import com.garterex.mycity.util.StringUtils;
import com.garterex.mycity.webservices.model.request.DashboardBannerRequest;
import com.garterex.mycity.webservices.model.request.EarnRedeemWebRequest;
import com.garterex.mycity.webservices.model.request.FeaturedVendorListRequest;
import com.garterex.mycity.webservices.model.request.RedeemNowRequest;
import com.garterex.mycity.webservices.model.request.ShoppingCatalogRequest;
import com.garterex.mycity.webservices.model.request.ShoppingProductModel;
import com.garterex.mycity.webservices.model.response.AddMenuResponse;
import com.garterex.mycity.webservices.model.response.DashboardBannerResponse;
import com.garterex.mycity.webservices.model.response.Menu;
import com.garterex.mycity.webservices.model.response.RedeemProductResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.model.response.UpdatePointsResponse;
import com.garterex.mycity.webservices.model.response.UpdateVersionResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;
import com.garterex.mycity.webservices.task.MultipartUploadTask;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements drawer item selection, drawer events that are forwarded to the toggle, and clicks on
 * the header location and account icons.
 */
public class DashboardActivity extends AppCompatActivity
                implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener, View.OnClickListener {

    /**
     * Static, so it holds the header points view of the most recently created instance; onCreate
     * assigns it and updatePointsDisplay writes it.
     */
    public static TextView pointsText;
    /**
     * Endpoint for every request sent here. onCreate builds it from the text after "cityId=" in
     * stored city info, and loadCityLabel rebuilds it the same way.
     */
    private String processUrl;
    /**
     * Built in onCreate alongside processUrl from the same city id.
     */
    private String informationUrl;
    private String userName;
    private RelativeLayout cartLayout, messageLayout;

    /**
     * Last drawer menu list received from the addmenu request through updateMenu.
     */
    private ArrayList<Menu> menuList;

    private Toolbar toolbar;
    private NavigationView navigationView;

    private DrawerLayout drawerLayout;

    /**
     * Created in setupNavigationDrawer; the DrawerListener methods and onPostCreate forward to it,
     * so it must exist before the drawer first moves.
     */
    private ActionBarDrawerToggle drawerToggle;
    private TextView redeemPointsText, earnPointsText;

    /**
     * Filled from an OK prod_list_dashboard reply in loadDashboardBanners; stays null until then,
     * and getBannerList returns it as is.
     */
    private ArrayList<DashboardBannerResponse.BannerModel> bannerList;
    private ArrayList<ShoppingCatalogInnerResponse> dealList;

    private TextView cartCountView;

    /**
     * cityText ends up as "cityName, stateName" once loadCityLabel parses the stored city info;
     * headerNameText is the same header name view that onCreate fills, reused by showUserName.
     */
    private TextView cityText, headerNameText;

    private ProductCartStore cartDatabase;

    private ImageView profileImage;

    /**
     * Display density, used to turn the 70 dp profile image size into pixels.
     */
    private float screenDensity;

    /**
     * Last chosen drawer entry: set to home in onCreate, to the tapped item id in
     * onNavigationItemSelected, and to 1 or 2 by the header redeem and earn links.
     */
    private int selectedItemId;
    /**
     * Starts true; when onBackPressed finds it false, that press only sets it back to true and
     * does nothing else.
     */
    private boolean backPressedFlag = true;
    /**
     * Notification count badge (txvCount) from the activity layout, written by
     * updateNotificationBadge.
     */
    TextView cartCountText;

    /*Banners for first time*/
    int pagerPosition;
    /**
     * Together with pagerPosition above, these serve only the first-run how-it-works dialog: the
     * handler posts bannerRunnable, the pager and adapter show the slides, and pagerPosition holds
     * the last selected page.
     */
    Handler handler;
    ViewPager howItWorksPager;
    DashboardBannerAdapter howItWorksAdapter;

    /**
     * The chooser dialog from showChooserDialog, kept in a field so its click listener can dismiss
     * it.
     */
    private Dialog dialog;
    /**
     * Set by loadCityLabel from stored city info.
     */
    private String stateId;
    private String cityId;
    /**
     * Set by setSenderId and read by showMessageFragment to open that sender's message list.
     */
    private String senderId;
    /**
     * Created on first use by updateNotificationBadge.
     */
    private NotificationDao notificationDb;

    /**
     * Target file of the last camera capture; set before the camera starts and read back in
     * onActivityResult for request code 2001.
     */
    private File photoFile;

    /*Handler runnable to rotate banners*/
    Runnable bannerRunnable = new Runnable() {
        // Advances the first-run pager by one page and wraps after the fifth: pagerPosition 4
        // gives 5, which becomes 0. The page change listener then stores the new position and
        // reschedules this runnable, so the slides keep turning every 10 seconds until the dialog
        // is closed.
        @Override
        public void run() {
            // runOnUiThread runs the body at once when already on the main thread, which is where
            // the handler is created in showHowItWorksDialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int position = pagerPosition + 1;
                    if(position == 5){
                        position = 0;
                    }
                    howItWorksPager.setCurrentItem(position);
                }
            });
        }
    };

    /**
     * Body for UpdatePointsService, sent from onCreate together with processUrl. The city id is
     * everything after the first "cityId=" in stored city info, so that key must be present or the
     * [1] index throws.
     */
    private String buildEarnRedeemJson(){
        EarnRedeemWebRequest request = new EarnRedeemWebRequest();
        request.setRegid(AppPreferences.getRegistrationId(this));
        request.setReqtype("login");
        request.setService("epoints");
        request.setCityid(AppPreferences.getCityStateInfo(this).split("cityId=")[1]);
        request.setUserid(AppPreferences.getPhoneNumber(this));
        return new Gson().toJson(request);
    }

    /*Load dashborad banners */
    private void loadDashboardBanners(){
        // Offline: shows a long snackbar whose Exit action finishes the activity, and sends no
        // request.
        if(!DeviceInfo.isNetworkConnected(this)) {
            Snackbar.make(findViewById(R.id.toolbar),
                    R.string.initial_network_message,
                    Snackbar.LENGTH_LONG).setAction("Exit", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).show();
        }else{
            // The loading dialog cannot be cancelled by the user and is dismissed first in the
            // callback, before parsing, so it closes on success and on failure.
            LoadingDialog.show("Loading...",this,false);
            JsonPostTask jsonPostTask = new JsonPostTask(this, new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String result,String tag) {
                    LoadingDialog.dismiss();
                    try {
                        DashboardBannerResponse response = new Gson().fromJson(result, DashboardBannerResponse.class);
                        // Only an "OK" reply (any case) updates the lists. Banners go to the home
                        // fragment only if it is the fragment currently in the container;
                        // otherwise they wait in bannerList for getBannerList.
                        if(response != null && response.getResponse().equalsIgnoreCase("OK")){
                            bannerList = response.getBannerlist();
                            dealList = response.getDeallist();
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameFragment);
                            if(fragment instanceof HomeDashboardFragment){
                                HomeDashboardFragment homeDashboardFragment = (HomeDashboardFragment) fragment;
                                homeDashboardFragment.setBanners(bannerList);

                            }
                        }else{
                            Snackbar.make(findViewById(R.id.toolbar),"Some error occured , please try again later",Snackbar.LENGTH_LONG).show();
                        }
                    }catch (JsonSyntaxException ex){
                        // Malformed JSON is reported with a snackbar instead of ending the
                        // activity.
                        ex.printStackTrace();
                        Snackbar.make(findViewById(R.id.toolbar),"Server error occurred !",Snackbar.LENGTH_LONG).show();
                    }
                }
            },"prod_list_dashboard");
            // The tag passed to the task matches the reqtype in the request body.
            jsonPostTask.execute(processUrl, buildDashboardBannerJson());
        }
    }

    /*Build Json Request to get dashboard banners*/
    private String buildDashboardBannerJson(){
        // Location is sent empty; the user id is the stored phone number and the city id comes
        // from stored city info as in buildEarnRedeemJson.
        DashboardBannerRequest request = new DashboardBannerRequest();
        request.setReqtype("prod_list_dashboard");
        request.setUserid(AppPreferences.getPhoneNumber(this));
        request.setCityid(AppPreferences.getCityStateInfo(this).split("cityId=")[1]);
        request.setLocation("");

        return new Gson().toJson(request);
    }

    /*Build Json Request to upload pic*/
    private String buildUploadPicJson(){
        // Built with org.json; if a put throws, the exception is printed and the fields added so
        // far are still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reqtype", "uploadpic");
            jsonObject.put("userid",AppPreferences.getPhoneNumber(this));
            jsonObject.put("regid",AppPreferences.getRegistrationId(this));
            jsonObject.put("action", "profilepic");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /*Open file Explorer*/
    private void openFileExplorer(){
        // Checks read storage and then write storage, requesting only the first one missing. When
        // a request is made the explorer is not opened in this call, so the user taps the profile
        // image again after granting.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            StoragePermissions.requestReadStorage(this);
        }
        else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            StoragePermissions.requestWriteStorage(this);
        }
        else {
            // The pick returns to onActivityResult with request code 2002, which uploads the
            // chosen path.
            Intent intent = new Intent(this, FileExplorerActivity.class);
            intent.putExtra("extra_file_type",0);
            startActivityForResult(intent, 2002);
        }
    }

    /*Build Redeem Now Json*/
    private String buildRedeemNowJson(String productId,String reqType){
        // reqType is both the request type in the body and, in redeemProduct, the tag of the task.
        RedeemNowRequest redeemNowRequest = new RedeemNowRequest();
        redeemNowRequest.setProductid(productId);
        redeemNowRequest.setRegid(AppPreferences.getRegistrationId(this));
        redeemNowRequest.setReqtype(reqType);
        redeemNowRequest.setUserid(AppPreferences.getPhoneNumber(this));
        return new Gson().toJson(redeemNowRequest);
    }

    /*Load Vendor catalogue*/
    private void loadVendorCatalog(final String vendorId) {
        // Offline: returns without a message or a request.
        if (DeviceInfo.isNetworkConnected(this)) {
            LoadingDialog.show("Loading Catalogue...", this, false);
            JsonPostTask jsonPostTask = new JsonPostTask(this,
                    new OnStringPairReadyListener() {
                        @Override
                        public void onStringPairReady(String result, String tag) {
                            LoadingDialog.dismiss();
                            try {
                                // Any exception while parsing or reading the reply lands in the
                                // catch below and shows a toast.
                                ShoppingCatalogResponseOuter catalogResponse = new Gson().fromJson(result, ShoppingCatalogResponseOuter.class);
                                if (catalogResponse != null && catalogResponse.getResponse().equals("OK")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt(AppConstants.EXTRA_SCREEN_TYPE, 4);
                                    bundle.putString("extra_vendor_id", vendorId);
                                    bundle.putString("extra_vendor_icon_path", catalogResponse.getVendoricon());
                                    // Cash on delivery is true only for exactly "Y"; null or any
                                    // other value gives false.
                                    boolean isCod = catalogResponse.getCod() == null ? false : (catalogResponse.getCod().equals("Y"));
                                    bundle.putBoolean("extra_vendor_is_cod",
                                            isCod);
                                    bundle.putString("extra_vendor_name", catalogResponse.getVendorname());
                                    bundle.putString("extra_vendor_mob_no", catalogResponse.getContactno());
                                    bundle.putParcelableArrayList("extra_catalog_info", catalogResponse.getProductlist());
                                    // Screen type 4 together with the vendor details and product
                                    // list opens the catalogue pager, added to the back stack.
                                    showFragment(new ShoppingCatalogFragment2(), "tag_shopping_catalog_pager_fragment", bundle);
                                } else {
                                    Toast.makeText(DashboardActivity.this,
                                            "Some error occurred, please try again later !", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(DashboardActivity.this,
                                        "Server error occurred. Please try again later.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, "prod_catelog");
            jsonPostTask.execute(processUrl,buildCatalogJson(vendorId));
        }
    }

    /*Build Json Request to get catalogue*/
    private String buildCatalogJson(String vendorId) {
        // An empty search string and service id "0" request the vendor's whole catalogue.
        ShoppingCatalogRequest request = new ShoppingCatalogRequest();
        request.setReqtype("prod_catelog");
        request.setSearchstring("");
        request.setUserid(AppPreferences.getPhoneNumber(this));
        request.setVendorid(vendorId);
        request.setServiceid("0");
        return new Gson().toJson(request);
    }

    /*Load Product detail*/
    private void loadProductDetail(String mServiceId, String productId){
        // Same offline handling as loadDashboardBanners, but the snackbar is anchored on the
        // drawer layout.
        if(!DeviceInfo.isNetworkConnected(this)){
            Snackbar.make(findViewById(R.id.drawer_layout),
                    R.string.initial_network_message,
                    Snackbar.LENGTH_LONG).setAction("Exit", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).show();
        }else{
            LoadingDialog.show("Loading...",this,false);
            JsonPostTask jsonPostTask = new JsonPostTask(this, new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String result, String tag) {
                    LoadingDialog.dismiss();
                    try{
                        // The product reply reuses DashboardBannerResponse and reads its product
                        // list instead of banners.
                        DashboardBannerResponse productListResponse = new Gson().fromJson(result,DashboardBannerResponse.class);
                        if(productListResponse != null && productListResponse.getResponse().equalsIgnoreCase("OK")){
                            ArrayList<ShoppingCatalogInnerResponse> productList = productListResponse.getProductlist();
                            // Only the first product is shown; an OK reply with an empty or null
                            // list opens nothing and shows no message.
                            if(productList != null && productList.size() > 0) {
                                Bundle bundle = new Bundle();
                                /*Open Product Detail Fragment*/
                                bundle.putInt(AppConstants.EXTRA_SCREEN_TYPE, 3);
                                bundle.putParcelable("extra_product_catalog", productList.get(0));
                                showFragment(new ProductDetailFragment(), "ProductDetailFragment", bundle);
                            }
                        }else{
                            Snackbar.make(findViewById(R.id.drawer_layout),"Some error occured , please try again later",Snackbar.LENGTH_LONG).show();
                        }
                    }catch(JsonSyntaxException ex){
                        ex.printStackTrace();
                        Snackbar.make(findViewById(R.id.drawer_layout),"Server error occurred !",Snackbar.LENGTH_LONG).show();
                    }
                }
            },"prod_list_new");
            jsonPostTask.execute(processUrl,buildProductJson(mServiceId,productId));
        }
    }

    /*Build Json Request to get product */
    private String buildProductJson(String mServiceId,String productId){
        // Category "0" with empty search and location; the product is chosen by id and service id.
        // Deep links and openOrder pass service id "0".
        ShoppingProductModel productModel = new ShoppingProductModel();
        productModel.setReqtype("prod_list_new");
        productModel.setUserid(AppPreferences.getPhoneNumber(this));
        productModel.setCityid(AppPreferences.getCityStateInfo(this).split("cityId=")[1]);
        productModel.setLocation("");
        productModel.setProdid(productId);
        productModel.setServiceid(mServiceId);
        productModel.setCatid("0");
        productModel.setSearchstr("");
        return new Gson().toJson(productModel);
    }

    /*Initialize Tool Bar*/
    private void setupToolbar() {
        // Makes the toolbar the action bar and enables its home button so the drawer toggle can
        // appear there.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }

    /*Setup Navigation Drawer*/
    private void setupNavigationDrawer() {
        // Registers this activity as the drawer listener, whose methods forward to the toggle;
        // syncState here and again in onPostCreate aligns the icon with the drawer state.
        if (drawerLayout != null) {
            drawerLayout.setDrawerListener(this);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerToggle.syncState();
            navigationView.setNavigationItemSelectedListener(this);
        }
    }

    /*Build Json Request to add menu's to dashboard*/
    private String buildAddMenuJson() {
        // The addmenu body reuses the featured-vendor request model, with only type, user and city
        // set.
        FeaturedVendorListRequest addMenuRequest = new FeaturedVendorListRequest();
        addMenuRequest.setReqtype("addmenu");
        addMenuRequest.setUserid(AppPreferences.getPhoneNumber(this));
        addMenuRequest.setCityid(AppPreferences.getCityStateInfo(this).split("cityId=")[1]);
        return new Gson().toJson(addMenuRequest);
    }

    /**
     * One listener serves both options and dismisses the chooser at the end of onClick, right
     * after the permission request is issued, so the image flow continues only from the permission
     * callbacks.
     */
    private void showChooserDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_chooser_options,null);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()){
                    case R.id.rdBtnFileManager:
                        // The file manager option needs write storage granted and then opens the
                        // explorer for request code 2002; if refused, nothing happens.
                        PermissionHelper.getInstance(DashboardActivity.this).
                                setCallback(new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onPermissionResult(boolean isGranted, int requestCode) {
                                        if(isGranted){
                                            Intent intent = new Intent(DashboardActivity.this, FileExplorerActivity.class);
                                            intent.putExtra("extra_file_type",0);
                                            startActivityForResult(intent, 2002);
                                        }
                                    }
                                }).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        break;
                    case R.id.rdBtnCamera:
                        // The camera option chains two requests: write storage first, then the
                        // camera permission only once storage is granted.
                        PermissionHelper.getInstance(DashboardActivity.this).
                                setCallback(new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onPermissionResult(boolean isGranted, int requestCode) {
                                        if(isGranted){
                                            PermissionHelper.getInstance(DashboardActivity.this).
                                                    setCallback(new PermissionHelper.PermissionCallback() {
                                                        @Override
                                                        public void onPermissionResult(boolean isGranted, int requestCode) {
                                                            if(isGranted){
                                                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                                // The capture goes to a fixed file name in the
                                                                // external storage root, so each capture replaces
                                                                // the previous file; photoFile keeps it for
                                                                // onActivityResult.
                                                                photoFile = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
                                                                // The camera app gets a content URI from
                                                                // FileProvider; the authority must match a provider
                                                                // declared for the app or getUriForFile throws
                                                                // IllegalArgumentException.
                                                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                                        FileProvider.getUriForFile(DashboardActivity.this,"com.garterex.mycity.provider",photoFile));
                                                                startActivityForResult(cameraIntent,
                                                                        2001);
                                                            }
                                                        }
                                                    }).requestPermission(Manifest.permission.CAMERA);
                                        }
                                    }
                                }).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        break;
                }
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.rdBtnFileManager).setOnClickListener(onClickListener);
        view.findViewById(R.id.rdBtnCamera).setOnClickListener(onClickListener);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Acts only for the three manufacturers tested below, asking whether to open the device's
     * autostart settings; on any other device it does nothing. One of the three gets a message
     * that spells out the settings path instead of the generic question.
     */
    private void requestAutoStartPermission() {
        try {
           String manufacturer = android.os.Build.MANUFACTURER;
           String message = "Do you want to grant permission to recieve notifications from TownPortal ?";
           if ("vivo".equalsIgnoreCase(manufacturer)){
                message = "To receive notifications from TownPortal grant permission in \n i Manager -> App Manager -> AutoStart Application -> TownPortal.";
           }
           if ("xiaomi".equalsIgnoreCase(manufacturer) || "oppo".equalsIgnoreCase(manufacturer) || "vivo".equalsIgnoreCase(manufacturer)) {

                AlertHelper.showChoiceDialog(this, new OnStringSelectedListener() {
                    @Override
                    public void onStringSelected(String string) {
                            Intent intent = new Intent();
                            // Only the "Ok" choice acts, and the component chosen depends on the
                            // same manufacturer string read inside the listener.
                            if (string.equalsIgnoreCase("Ok")) {
                            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                            }

                            // The activity starts only when something resolves the component, so a
                            // device without that settings screen simply gets no action instead of
                            // an ActivityNotFoundException.
                            List<ResolveInfo> list = DashboardActivity.this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (list.size() > 0) {
                                DashboardActivity.this.startActivity(intent);
                            }

                        }
                    }
                }, "Alert", message,"Ok","Cancel");
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog ends in this long error toast.
            Toast.makeText(DashboardActivity.this, "Imanager error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removing first keeps at most one rotation pending; the next page turns 10000 ms, that is 10
     * seconds, later. If handler is still null because the first-run dialog never opened, the
     * exception is swallowed and nothing is scheduled.
     */
    private void scheduleBannerRotation(){
        try {
            handler.removeCallbacks(bannerRunnable);
            handler.postDelayed(bannerRunnable, 10000);
        }catch(Exception e){

        }
    }

    /**
     * Handles "myCityNotification" broadcasts while registered between onResume and onPause.
     * Points change only when the flag extra is true, and a missing point value falls back to
     * Integer.MIN_VALUE and is passed on as is. The badge and any open message screen are then
     * refreshed.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getBooleanExtra("extra_notify_update_earn_point",false)) {
                updatePointsDisplay(intent.getIntExtra("extra_notify_earn_point", Integer.MIN_VALUE));
            }
            updateNotificationBadge();
            refreshHomeFragment();

        }
    };

    /**
     * Handles "point_update", sent for example by uploadProfilePicture; updatePointsDisplay also
     * reloads the profile image, which is how a newly uploaded picture appears.
     */
    private BroadcastReceiver pointsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*Update Points*/
            updatePointsDisplay(intent.getIntExtra("extra_updated_points", Integer.MIN_VALUE));
        }
    };

    /**
     * Rebuilds an open notification screen so it shows fresh data: the senders list is recreated
     * over a fresh home root, and a message list is recreated for the sender from setSenderId. Any
     * other fragment is left as it is.
     */
    private void refreshHomeFragment(){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameFragment);
        if(fragment instanceof NotificationSendersFragment){
            showHomeFragment();
            showNotificationsFragment();
        }else if(fragment instanceof NotificationMessagesFragment){
            showMessageFragment();
        }
    }

    /**
     * This and the other DrawerListener methods pass events to drawerToggle so its icon follows
     * the drawer.
     */
    @Override
    public void onDrawerStateChanged(int i) {
        drawerToggle.onDrawerStateChanged(i);
    }

    /*Show Message Reply Dialog to send message to requested user*/
    public void showMessageReplyDialog(int isValidReplyAllowed, String refId, String msgId,String senderId) {
        // Passes reply validity and the reference, message and sender ids as arguments; the
        // retained instance keeps the dialog object across configuration changes.
        MessageReplyDialog messageReplyDialog = new MessageReplyDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_message_reply_validity", isValidReplyAllowed);
        bundle.putString("extra_message_reply_ref_id", refId);
        bundle.putString("extra_message_reply_msg_id", msgId);
        bundle.putString("extra_message_reply_sender_id", senderId);
        messageReplyDialog.setArguments(bundle);
        messageReplyDialog.setRetainInstance(true);
        messageReplyDialog.show(getSupportFragmentManager(), "tag_message_reply_dialog");
    }

    /*Show Fragments*/
    public void showFragment(Fragment fragment,String tag,Bundle bundle) {
        // A null bundle leaves the fragment's existing arguments untouched.
        if(bundle != null){
            fragment.setArguments(bundle);
        }
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        // Replaces whatever is in frameFragment and records the transaction under tag, so Back
        // returns to the previous screen.
        fragmentManager.replace(R.id.frameFragment, fragment, tag);
        fragment.setRetainInstance(true);
        fragmentManager.addToBackStack(tag);
        // commit throws IllegalStateException once state has been saved; the fallback builds a new
        // transaction with the same replace and back stack entry and uses commitAllowingStateLoss
        // so the screen still changes. The retain flag set above stays on the fragment.
        try{
            fragmentManager.commit();
        }catch( Exception e){
            e.printStackTrace();
            fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.replace(R.id.frameFragment, fragment, tag);
            fragmentManager.addToBackStack(tag);
            fragmentManager.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDrawerSlide(View view, float v) {
        drawerToggle.onDrawerSlide(view, v);
    }

    /*Show share location dialog and listen to its close event via callback*/
    public void showShareLocationDialog(OnFlagChangedListener onFlagChangedListener,
                                        String titleMessage, String contentMessage){
        // Title and content are set on the dialog before it is shown; it is retained across
        // configuration changes under tag_share_location_dialog.
        ShareLocationDialog dialog = new ShareLocationDialog();
        dialog.setListener(onFlagChangedListener);
        dialog.setContent(titleMessage, contentMessage);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.commit();
        dialog.setRetainInstance(true);
        dialog.show(getSupportFragmentManager(),"tag_share_location_dialog");
    }

    /*Request Location*/
    public void requestLocation(LocationCallback callback, LocationType type){
        // With location services on, the shared helper receives the type and callback; with them
        // off it is only asked to prompt for enabling and the callback is not registered, so the
        // caller must ask again afterwards.
        LocationManagerHelper locationManagerHelper = LocationManagerHelper.getInstance(this);
        if (DeviceInfo.isLocationEnabled(this)){
            locationManagerHelper.setLocationType(type);
            locationManagerHelper.setCallback(callback);
        }else {
            locationManagerHelper.requestEnableLocation();
        }
    }

    /*Handle banner deeplink */
    public void handleBannerDeeplink(DashboardBannerResponse.BannerModel bannerModel){
        // Expects "type,value". Example: "vendor,17" splits into "vendor" and "17" and opens the
        // catalogue of vendor 17. An empty link or one without a comma does nothing, and only the
        // first two parts are read.
        String deeplink = bannerModel.getDeeplink();
        if(!StringUtils.isEmpty(deeplink) && deeplink.contains(",")){
            String[] deepLinks = deeplink.split(",");

            // Types are matched with contains in this order, so the first matching word wins;
            // "product" opens the detail screen with service id "0".
            if(deepLinks[0].contains("product")){
                /*Open Product Detail Fragment*/
                loadProductDetail("0",deepLinks[1]);
            }else if(deepLinks[0].contains("recharge")){
                // The recharge type acts only when home is the current fragment; on any other
                // screen it is ignored.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameFragment);
                if( fragment != null && fragment instanceof HomeDashboardFragment){
                    ((HomeDashboardFragment) fragment).loadProviderList();
                }
            }else if(deepLinks[0].contains("vendor")){
                /*Open Vendor Catalogue*/
                String vendorId = deepLinks[1];
                // The vendor id is the second part of the link.
                loadVendorCatalog(vendorId);
            }else if(deepLinks[0].contains("url")){
                // A "url" link opens MyWb with the second part as extra_web_url.
                Intent mIntent = new Intent(this,MyWb.class);
                mIntent.putExtra("extra_web_url",deepLinks[1]);
                startActivity(mIntent);
            }
        }
    }

    /*Show Call vendor dialog*/
    public void showContactVendorDialog(ShoppingCatalogResponseOuter catalogResponse) {
        // The whole catalogue reply is passed to the dialog as a parcelable argument.
        ContactVendorDialog contactVendorDialog = new ContactVendorDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_catalog_info", catalogResponse);
        contactVendorDialog.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.commit();
        contactVendorDialog.setRetainInstance(true);
        contactVendorDialog.show(getSupportFragmentManager(), "tag_contact_vendor_dialog");
    }

    public void showClassifiedEnquiryDialog(String productId){
        // The only argument is the classified id.
        EnquiryDialog enquiryDialog = new EnquiryDialog();
        Bundle bundle = new Bundle();
        bundle.putString("extra_classified_id", productId);
        enquiryDialog.setArguments(bundle);

        enquiryDialog.setRetainInstance(true);
        enquiryDialog.show(getSupportFragmentManager(), "tag_classified_enquiry_dialog");
    }

    public void showUserName(String first_name,String last_name){
        // The header name is read from the stored name preference.
        headerNameText.setText(AppPreferences.getName(this));
    }

    /*Show Buy Now Dialog*/
    public void showBuyNowDialog(String productName, String vendorId, String productId, String productPrice,String isOnline) {
        // Vendor, name, id, price and the online-payment flag travel as strings;
        // showProductBuyDialog sends the same keys to BuyNowDialog2.
        BuyNowDialog buyNowDialog = new BuyNowDialog();
        Bundle bundle = new Bundle();
        bundle.putString("extra_vendor_id", vendorId);
        bundle.putString("extra_product_name", productName);
        bundle.putString("extra_shopping_catalog_product_id", productId);
        bundle.putString("extra_shopping_catalog_product_price", productPrice);
        bundle.putString("extra_shopping_catalog_product_isonline", isOnline);
        buyNowDialog.setArguments(bundle);

        buyNowDialog.setRetainInstance(true);
        buyNowDialog.show(getSupportFragmentManager(), "tag_buy_now_dialog");
    }

    /*Update menus in drawer layout*/
    public void updateMenu(ArrayList<Menu> menuList) {
        // Keeps the list and shows it at once only when the favourites fragment is current.
        this.menuList = menuList;
        Fragment fragment =  getSupportFragmentManager().findFragmentById(R.id.frameFragment);
        if(fragment instanceof FavouriteFragment){
            ((FavouriteFragment)fragment).showMenus(menuList);
        }
    }

    /*Show Image viewer with list of images*/
    public void openImageViewer(ArrayList<String> imageList, int isCallbackNeeded) {
        // isCallbackNeeded -1 starts the viewer without expecting a result; any other value uses
        // request code 3005, whose result onActivityResult forwards to the current fragment.
        Intent intent = new Intent(this, ViewPagerActivity.class);
        intent.putStringArrayListExtra("extra_image_path_list", imageList);
        intent.putExtra("extra_image_is_callback_needed", isCallbackNeeded);
        if (isCallbackNeeded == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, 3005);
        }
    }

    /*Show catalog enquiry dialog*/
    public void showCatalogEnquiryDialog(boolean isBuyNow, String productId) {

        // isBuyNow selects the mode through extra_is_buy_now; no listener is attached, unlike in
        // the variant below.
        ShoppingEnquiryDialog catalogEnquiryDialog = new ShoppingEnquiryDialog();
        Bundle bundle = new Bundle();
        bundle.putString("extra_shopping_catalog_product_id", productId);
        bundle.putBoolean("extra_is_buy_now", isBuyNow);
        catalogEnquiryDialog.setArguments(bundle);

        catalogEnquiryDialog.setRetainInstance(true);
        catalogEnquiryDialog.show(getSupportFragmentManager(), "tag_catalog_enquiry_dialog");
    }

    /**
     * Same as showCatalogEnquiryDialog, but registers a status listener on the dialog before
     * showing it.
     */
    public void showCatalogEnquiryDialogWithCallback(boolean isBuyNow,
                                         String productId,OnStatusChangedListener onStatusChangedListener) {

        ShoppingEnquiryDialog catalogEnquiryDialog = new ShoppingEnquiryDialog();
        catalogEnquiryDialog.setEnquiryListener(onStatusChangedListener);
        Bundle bundle = new Bundle();
        bundle.putString("extra_shopping_catalog_product_id", productId);
        bundle.putBoolean("extra_is_buy_now", isBuyNow);
        catalogEnquiryDialog.setArguments(bundle);

        catalogEnquiryDialog.setRetainInstance(true);
        catalogEnquiryDialog.show(getSupportFragmentManager(), "tag_catalog_enquiry_dialog");
    }

    /*Navigation Drawer Item Click Listener*/
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The current fragment is read before the switch so the message entry can skip rebuilding
        // when the senders list is already shown.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameFragment);
        final int itemId = menuItem.getItemId();
        switch (itemId) {
            case R.id.settings:
                showFragment(new SettingsOptionFragment(), "tag_settings_profile_fragment", null);
                drawerLayout.closeDrawers();
                break;
            case R.id.message:
                FlurryAgent.logEvent("On Message Board");
                // The senders list is placed over a fresh home root so Back from it returns to
                // home.
                if(!(fragment instanceof NotificationSendersFragment)){
                    /*Clear Backstack and add fragment*/
                    clearBackStack();
                    showHomeFragment();
                    showNotificationsFragment();
                }
                drawerLayout.closeDrawers();

                break;
            case R.id.myFavourite:
                showFragment(new FavouriteFragment(),"tag_favourite_fragment",null);
                drawerLayout.closeDrawers();
                break;
            case R.id.myAccount:
                showFragment(new MyAccountFragment(),"tag_favourite_fragment",null);
                drawerLayout.closeDrawers();
                break;
            case R.id.helpline_no:
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                // The dial intent only fills in the number; the user places the call.
                dialIntent.setData(Uri.parse("tel:1800 555 0100"));
                startActivity(dialIntent);
                drawerLayout.closeDrawers();
                break;
            case R.id.feedback:
                /*Send feedback mail*/
                String regInfo=AppPreferences.getRegisteredUserInfo(this);
                // Builds the subject suffix from stored registration info with the key names and
                // separators removed. Example: "prefix=P&firstName=F&lastName=L" becomes "PFL", so
                // the suffix is a newline, "PFL", ":" and the phone number.
                String messageBody = new StringBuilder("\n")
                        .append(regInfo.replace("firstName=", "").replace("lastName=", "").replace("prefix=", "").replace("&", ""))
                        .append(":")
                        .append(AppPreferences.getPhoneNumber(this)).toString();


                // SENDTO with a mailto URI limits the chooser to mail apps; subject and body are
                // URI-encoded.
                Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
                feedbackIntent.setData(Uri.parse("mailto:" + Uri.encode("info@townportal.example") +
                        "?subject=" + Uri.encode("TownPortal - Feedback".concat(messageBody)) +
                        "&body=" + Uri.encode("TownPortal Android App Feedback,")));
                startActivity(Intent.createChooser(feedbackIntent, "Send mail..."));

                drawerLayout.closeDrawers();

                break;
            case R.id.terms:
                Bundle termBundle = new Bundle();
                termBundle.putString("extra_web_url","http://web.townportal.example/offer-terms.html");
                showFragment(new WebViewFragment(), "tag_webview_fragment", termBundle);
                drawerLayout.closeDrawers();
                break;
            case R.id.home:
                // Home rebuilds only when something is on the back stack; on the home root it just
                // closes the drawer.
                if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    clearBackStack();
                    showHomeFragment();
                }
                drawerLayout.closeDrawers();
                break;
            case R.id.info:
                // The QR scanner opens only once camera permission is granted, and its transaction
                // has no tag.
                PermissionHelper.getInstance(this).setCallback(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean isGranted, int requestCode) {
                        if(isGranted){
                            showFragment(new QrScannerFragment(), null,null);
                        }
                    }
                })
                .requestPermission(Manifest.permission.CAMERA);
                drawerLayout.closeDrawers();
                break;

            case R.id.rateApp:
                // Tries the store app's market URI first and falls back to the web store page when
                // no activity handles it.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                drawerLayout.closeDrawers();
                break;
            case R.id.shareApp:
                Intent shareApp = new Intent(Intent.ACTION_SEND);
                // The share text ends with the stored phone number as the referral code.
                shareApp.putExtra(Intent.EXTRA_TEXT, "Get Unlimited recharges, city deals, news, latest city updates.. all " +
                        "free by simply downloading TownPortal. \n http://www.townportal.example/ \n\n Referral Code: "+
                        AppPreferences.getPhoneNumber(this));
                shareApp.setType("text/plain");
                startActivity(Intent.createChooser(shareApp, "Share App"));
                drawerLayout.closeDrawers();
                break;
            case R.id.helponcashback:
                Bundle helpOnGetBundle = new Bundle();
                helpOnGetBundle.putString("extra_web_url","http://web.townportal.example/helponcashback.html");
                showFragment(new WebViewFragment(), "tag_webview_fragment", helpOnGetBundle);
                drawerLayout.closeDrawers();
                break;

            case R.id.help:
                Bundle helpBundle = new Bundle();
                helpBundle.putString("extra_web_url","http://web.townportal.example/faqpeople.htm");
                showFragment(new WebViewFragment(), "tag_webview_fragment", helpBundle);
                drawerLayout.closeDrawers();
                break;

            // The how-it-works and partner screens reuse the webview tag even though they are
            // other fragments.
            case R.id.howitworks:
                showFragment(new HowItWorksFragment(), "tag_webview_fragment", null);
                drawerLayout.closeDrawers();
                break;

            case R.id.partnerwithus:
                showFragment(new PartnerWithUsFragment(), "tag_webview_fragment", null);
                drawerLayout.closeDrawers();
                break;
        }
        // Runs for every item, including ids no case matches. Returning false means NavigationView
        // does not mark the item itself; setChecked does that here.
        selectedItemId = itemId;
        menuItem.setChecked(true);
        return false;
    }

    /*Show vendor rating dialog*/
    public void showRatingDialog(String vendorId){
        // The vendor id is passed as the argument, and the dialog is retained under
        // tag_rating_vendor_dialog.
        VendorRatingDialog dialog = new VendorRatingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("extra_rating_vendor_id", vendorId);
        dialog.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.commit();
        dialog.setRetainInstance(true);
        dialog.show(getSupportFragmentManager(), "tag_rating_vendor_dialog");
    }

    /*Show choose vendor dialog*/
    public void showChooseVendorDialog(String menuId, String vendorId){
        // Passes the home menu id and the vendor id.
        VendorTypeDialog dialog = new VendorTypeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("extra_home_menuId", menuId);
        bundle.putString("extra_vendor_id", vendorId);
        dialog.setArguments(bundle);

        dialog.setRetainInstance(true);
        dialog.show(getSupportFragmentManager(), "tag_catalog_enquiry_dialog");
    }

    /*Show product buy dialog*/
    public void showProductBuyDialog(String productName, String vendorId,
                                     String productId, String productPrice,String isOnline) {

        // Same arguments as showBuyNowDialog but opens BuyNowDialog2.
        BuyNowDialog2 buyNowDialog = new BuyNowDialog2();
        Bundle bundle = new Bundle();
        bundle.putString("extra_vendor_id", vendorId);
        bundle.putString("extra_product_name", productName);
        bundle.putString("extra_shopping_catalog_product_id", productId);
        bundle.putString("extra_shopping_catalog_product_price", productPrice);
        bundle.putString("extra_shopping_catalog_product_isonline", isOnline);
        buyNowDialog.setArguments(bundle);

        buyNowDialog.setRetainInstance(true);
        buyNowDialog.show(getSupportFragmentManager(), "tag_buy_now_dialog");
    }

    /*update cart badge*/
    public void updateCartBadge(int cartCount){
        // Zero or a negative count hides the whole cart layout; a positive count shows it with the
        // number.
        if(cartCount > 0){
            cartLayout.setVisibility(View.VISIBLE);
            cartCountView.setText(""+cartCount);
        }else{
            cartLayout.setVisibility(View.GONE);
        }
    }

    public void setSenderId(String senderId) {
        this.senderId=senderId;
    }

    /*Show buy Now Dialog with default quantity of product*/
    public void showBuyNowDialogWithQuantity(String productId,String defaultQuantity){
        // Only the product id and the default quantity are passed here.
        BuyNowDialog buyNowDialog = new BuyNowDialog();
        Bundle bundle = new Bundle();
        bundle.putString("extra_shopping_catalog_product_id", productId);
        bundle.putString("extra_shopping_catalog_product_defult_quanitiy", defaultQuantity);
        buyNowDialog.setArguments(bundle);

        buyNowDialog.setRetainInstance(true);
        buyNowDialog.show(getSupportFragmentManager(), "tag_buy_now_dialog");
    }

    /*Open Buy Now Dialog for a product ordered by its id, with the ordered quantity*/
    public void openOrder(String productId, final String quantity){
        // Fetches the product by id with service id "0", then opens BuyNowDialog filled from the
        // first product returned and the given quantity.
        LoadingDialog.show("Loading...",this,false);
        new JsonPostTask(this, new OnStringPairReadyListener() {
            @Override
            public void onStringPairReady(String result, String tag) {
                LoadingDialog.dismiss();
                try{
                    DashboardBannerResponse productListResponse = new Gson().fromJson(result,DashboardBannerResponse.class);
                    // Needs an OK reply with a non-empty product list; otherwise a snackbar asks
                    // the user to try again.
                    if(productListResponse != null && productListResponse.getResponse().equalsIgnoreCase("OK")
                            && productListResponse.getProductlist() != null && !productListResponse.getProductlist().isEmpty()){
                        ShoppingCatalogInnerResponse product = productListResponse.getProductlist().get(0);
                        BuyNowDialog buyNowDialog = new BuyNowDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_vendor_id", product.getVendorid());
                        bundle.putString("extra_product_name", product.getProdname());
                        bundle.putString("extra_shopping_catalog_product_id", product.getProductid());
                        bundle.putString("extra_shopping_catalog_product_price", product.getRate());
                        bundle.putString("extra_shopping_catalog_product_isonline", product.getIsPayOnline());
                        bundle.putString("extra_shopping_catalog_product_defult_quanitiy", quantity);
                        buyNowDialog.setArguments(bundle);
                        buyNowDialog.show(getSupportFragmentManager(), "tag_buy_now_dialog");
                    }else{
                        Snackbar.make(findViewById(R.id.drawer_layout),"Some error occured , please try again later",Snackbar.LENGTH_LONG).show();
                    }
                }catch(JsonSyntaxException ex){
                    ex.printStackTrace();
                    Snackbar.make(findViewById(R.id.drawer_layout),"Server error occurred !",Snackbar.LENGTH_LONG).show();
                }
            }
        },"prod_list_new").execute(processUrl,buildProductJson("0",productId));
    }

    /*Update points in view*/
    public void updatePointsDisplay(int totalPoints) {
        pointsText.setText(totalPoints+"");
        // The header then reads, for example, "(Points: 380)", and the value is stored so later
        // deductions start from it.
        pointsText.setText("(Points: "+totalPoints+")");
        AppPreferences.setEarnPoints(DashboardActivity.this, totalPoints);

        // When a profile picture URL is stored, Picasso loads it at 70 dp square, e.g. 140 by 140
        // pixels at density 2.0, center-cropped and made circular, with a placeholder while
        // loading.
        String userPp = AppPreferences.getProfilePic(this);
        if (!StringUtils.isEmpty(userPp)) {
            Picasso.with(this).load(userPp)
                    .placeholder(R.drawable.default_image)
                    .resize((int) (70 * screenDensity), (int) (70 * screenDensity)).centerCrop()
                    .transform(new CircleTransform())
                    .into(profileImage);
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameFragment);
        if (fragment instanceof HomeDashboardFragment){
        }
    }

    /*Upload profile picture*/
    void uploadProfilePicture(final String imagePath){
        // The task is created and started from a runnable posted to the main looper, after the
        // loading dialog is on screen.
        LoadingDialog.show("Uploading, Please Wait...",this,false);
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                MultipartUploadTask profileTask = new MultipartUploadTask(new OnStringPairReadyListener() {
                    @Override
                    public void onStringPairReady(String result, String tag) {
                        LoadingDialog.dismiss();
                        try {
                            // On an OK reply the new picture URL is stored and a "point_update"
                            // broadcast carries the unchanged stored points, so pointsReceiver
                            // redraws the header and reloads the picture.
                            UpdatePointsResponse updatePointsResponse = new Gson().fromJson(result, UpdatePointsResponse.class);
                            if(updatePointsResponse != null && updatePointsResponse.getResponse().equalsIgnoreCase("OK")) {
                                AppPreferences.setProfilePic(DashboardActivity.this, updatePointsResponse.getProfilepic());
                                Intent intent = new Intent("point_update");
                                intent.putExtra("extra_updated_points", AppPreferences.getEarnPoints(DashboardActivity.this));
                                LocalBroadcastManager.getInstance(DashboardActivity.this).sendBroadcast(intent);
                            }
                        } catch (Exception ex) {
                            // Parse failures or missing fields show this toast; a non-OK reply
                            // only closes the loading dialog.
                            ex.printStackTrace();
                            Toast.makeText(DashboardActivity.this,
                                    "Some error occurred, please try again later !",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, imagePath);
                profileTask.execute(processUrl, buildUploadPicJson());
            }
        });
    }

    /**
     * Redeems a product and deducts its cost, as reported by the server, from the stored points.
     */
    public void redeemProduct(String productId,String reqType) {
        if(!DeviceInfo.isNetworkConnected(this)){
            Snackbar.make(toolbar, getString(R.string.network_error), Snackbar.LENGTH_LONG).show();
        }else{
            LoadingDialog.show("Redeeming product...",this,false);
            JsonPostTask jsonPostTask = new JsonPostTask(this, new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String result, String tag) {
                    LoadingDialog.dismiss();
                    try{
                        RedeemProductResponse productResponse = new Gson().fromJson(result,RedeemProductResponse.class);
                            // Example: 500 stored points and ePoints "120" give 380, which
                            // updatePointsDisplay shows and stores.
                            if(productResponse.getResponse().equals("OK")){
                                updatePointsDisplay(AppPreferences.getEarnPoints(DashboardActivity.this) -
                                        Integer.parseInt(productResponse.getePoints()));
                                Toast.makeText(DashboardActivity.this,"Product is redeemed successfully!",Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(DashboardActivity.this,"Unable to redeem product, please try again later!",Toast.LENGTH_SHORT).show();
                            }
                    }catch(JsonSyntaxException ex){
                        ex.printStackTrace();
                        Toast.makeText(DashboardActivity.this,"Server Error Occured",Toast.LENGTH_LONG).show();
                    }catch (Exception ex){
                        // A null reply or a non-numeric ePoints ends here with the generic failure
                        // toast; Gson returns null for empty input.
                        ex.printStackTrace();
                        Toast.makeText(DashboardActivity.this,"Unable to redeem product, please try again later!",Toast.LENGTH_SHORT).show();
                    }
                }
            },reqType);
            jsonPostTask.execute(processUrl,buildRedeemNowJson(productId, reqType));
        }
    }

    /**
     * Requests the drawer menu list for the user's city and passes an OK reply to updateMenu,
     * without a loading dialog.
     */
    public void loadAddMenu() {
        if(!DeviceInfo.isNetworkConnected(this)){
            Snackbar.make(toolbar, getString(R.string.network_error), Snackbar.LENGTH_LONG).show();
        }else{
            JsonPostTask jsonPostTask = new JsonPostTask(this, new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String result, String tag) {
                    try{
                        AddMenuResponse menuResponse = new Gson().fromJson(result,AddMenuResponse.class);
                        if(menuResponse != null && menuResponse.getResponse().equals("OK")){
                            updateMenu(menuResponse.getMenu());
                        }else{
                            Toast.makeText(DashboardActivity.this,"Some error occured , please try again later",Toast.LENGTH_LONG).show();
                        }
                    }catch(JsonSyntaxException ex){
                        ex.printStackTrace();
                        Toast.makeText(DashboardActivity.this,"Server error occurred !",Toast.LENGTH_LONG).show();
                    }
                }
            },"addmenu");
            jsonPostTask.execute(processUrl,buildAddMenuJson());
        }
    }

    /**
     * Compares the installed versionCode with the server's version number and shows the update
     * dialog only when the server's is higher.
     */
    public void checkAppVersion(){
        if(DeviceInfo.isNetworkConnected(this)){
            JsonPostTask jsonPostTask = new JsonPostTask(this, new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String result, String tag) {
                    try {
                        UpdateVersionResponse updateVersionResponse = new Gson().fromJson(result, UpdateVersionResponse.class);
                        if (updateVersionResponse != null && updateVersionResponse.getResponse().equals("OK")) {
                            // Both start at 0, so if reading either one fails no dialog appears:
                            // an installed 12 against a server value "abc" leaves server_version
                            // 0, and 12 < 0 is false.
                            int server_version=0;
                            int app_version=0;
                            try {
                                PackageInfo pInfo = DashboardActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                                app_version = pInfo.versionCode;
                                server_version=Integer.parseInt(updateVersionResponse.getVersion());

                            }catch(Exception ex){
                                ex.printStackTrace();
                            }

                            if(app_version<server_version) {
                                VersionUpdateDialog dialog = new VersionUpdateDialog();
                                // With force update "Y" (any case) the dialog cannot be cancelled
                                // and gets the force flag; otherwise it opens without arguments.
                                if (updateVersionResponse.getForceupdate()!=null && updateVersionResponse.getForceupdate().equalsIgnoreCase("Y")) {
                                    dialog.setCancelable(false);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(AppConstants.EXTRA_FORCE_UPDATE, true);
                                    dialog.setArguments(bundle);
                                }
                                dialog.show(getSupportFragmentManager(), "version_dialog");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            },"version");
            // Fixed body, sent as is.
            jsonPostTask.execute(processUrl,"{\"reqtype\":\"version\",\"deviceid\":\"1\"}");
        }
    }

    /**
     * Parses stored city info as key=value pairs joined by "&". Example:
     * "stateName=S&stateId=7&cityName=C&cityId=12" gives state S, id 7, city C, id 12, a
     * processUrl for city 12 and the label "C, S". cityId takes everything after its key, so with
     * it last the value is just the id. A missing key throws inside the try, leaving the later
     * fields unchanged.
     */
    public void loadCityLabel() {
        try {
            String cityInfo = AppPreferences.getCityStateInfo(this);
            String stateName=cityInfo.split("stateName=")[1].split("&")[0];
            stateId=cityInfo.split("stateId=")[1].split("&")[0];
            String cityName=cityInfo.split("cityName=")[1].split("&")[0];
            cityId=cityInfo.split("cityId=")[1];
            processUrl = "https://D"+cityId+".townportal.example/android/process_new.aspx";
            cityText.setText(cityName+ ", "+stateName);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /*Clear backstack*/
    public void clearBackStack(){
        // popBackStack is asynchronous, so the count does not drop during the loop; one pop is
        // queued per entry and all run later together.
        FragmentManager fragmentManager = getSupportFragmentManager();
        for(int i  = 0;i < fragmentManager.getBackStackEntryCount();i++){
            fragmentManager.popBackStack();
        }
    }

    /**
     * Home is committed without a back stack entry, so it becomes the root and Back from it
     * reaches super.onBackPressed. The pops queued by clearBackStack run before this replace.
     */
    public void showHomeFragment(){
        clearBackStack();
        HomeDashboardFragment fragment = new HomeDashboardFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameFragment,fragment,"tag_home_fragment");
        fragmentTransaction.commit();
    }

    /**
     * Logs the analytics event and pushes the senders list onto the back stack.
     */
    public void showNotificationsFragment(){
        FlurryAgent.logEvent("On Message Board");
        NotificationSendersFragment fragment = new NotificationSendersFragment();
        showFragment(fragment,"tag_notifications_fragment",null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2001 is the camera capture from showChooserDialog and 2002 the file explorer pick; any
        // other code goes to the fragment in the container.
        if(requestCode == 2001){
            if(resultCode  ==  RESULT_OK) {
                try{
                    // Decodes the capture scaled to the target width, then rotates it by its EXIF
                    // orientation: 90, 180 or 270 degrees, while normal and any other value leave
                    // the matrix unrotated.
                    int displaywidth = BitmapLoader.getImageTargetWidth(this);
                    Bitmap myBitmap = BitmapLoader.decodeFile(photoFile, displaywidth);
                    ExifInterface exif = new ExifInterface(photoFile.getPath());
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                    android.util.Log.e("Capture image", "oreination"+orientation);
                    Matrix matrix = new Matrix();
                    switch(orientation) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.postRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.postRotate(180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.postRotate(270);
                            break;
                    }
                    // createBitmap with the matrix returns a filtered, rotated copy; for 90 and
                    // 270 its width and height swap.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(),
                            myBitmap.getHeight(),matrix, true);

                    // The rotated image is saved and the saved path is what gets uploaded.
                    String imagePath = MediaFileUtils.saveCapturedImage(this,rotatedBitmap,"home_wallpaper");

                    uploadProfilePicture(imagePath);
                }catch(Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(this,"Image not supported",Toast.LENGTH_LONG).show();
                }

            }
        }else if(requestCode == 2002){
            if(resultCode == RESULT_OK) {
                try {
                    // Uses the path of the returned URI directly; a null intent or URI throws and
                    // shows the toast.
                    String imagePath = data.getData().getPath();
                    uploadProfilePicture(imagePath);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(this, "Image not supported", Toast.LENGTH_LONG).show();
                }
            }
        }else {
            System.out.println("On Activity result activity called");
            // Unknown request codes are forwarded to the current fragment: two types by
            // onActivityResult, two by handleActivityResult, any other by its own
            // onActivityResult. Nothing happens when the container is empty.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameFragment);
            if(fragment != null) {
                if(fragment instanceof MessageComposeFragment){
                    MessageComposeFragment messageComposeFragment = (MessageComposeFragment) fragment;
                    messageComposeFragment.onActivityResult(requestCode,resultCode,data);
                }else if (fragment instanceof VendorAddEditCatalogueFragment){
                    VendorAddEditCatalogueFragment vendorAddEditCatalogueFragment = (VendorAddEditCatalogueFragment) fragment;
                    vendorAddEditCatalogueFragment.onActivityResult(requestCode,resultCode,data);
                }else if (fragment instanceof VendorAdFragment){
                    VendorAdFragment vendorAddEditCatalogueFragment = (VendorAdFragment) fragment;
                    vendorAddEditCatalogueFragment.handleActivityResult(requestCode,resultCode,data);
                }else if(fragment instanceof ClassifiedPostFragment){
                    ClassifiedPostFragment classifiedPostFragment = (ClassifiedPostFragment) fragment;
                    classifiedPostFragment.handleActivityResult(requestCode,resultCode,data);
                }else{
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Order: the flag first, then an open left drawer is closed, and only then the default
        // Back pops the back stack or finishes.
        if(!backPressedFlag){
            backPressedFlag = true;
        }else if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
            drawerLayout.closeDrawers();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Header icons: account opens MyAccountFragment and location opens the location change
        // screen, both added to the back stack.
        switch(v.getId()){
            case R.id.imgMyAccount:
                showFragment(new MyAccountFragment(),"tag_favourite_fragment",null);
                break;
            case R.id.imgLocation:
                showFragment(new LocationChangeFragment(), "tag_location_change_fragment", null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Both URLs index [1] after "cityId=" without a guard, so onCreate requires stored city
        // info that contains that key.
        processUrl = "https://D"+AppPreferences.
                        getCityStateInfo(this).split("cityId=")[1]+".townportal.example/android/process_new.aspx";
        informationUrl = "https://D"+AppPreferences.
                getCityStateInfo(this).split("cityId=")[1]+".townportal.example/android/information.aspx";
        cartDatabase = new ProductCartStore(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        screenDensity = getResources().getDisplayMetrics().density;
        // The toolbar is set up before its cart, message and count child views are looked up
        // below.
        setupToolbar();
        cartLayout = (RelativeLayout) toolbar.findViewById(R.id.rltCart);
        messageLayout = (RelativeLayout) toolbar.findViewById(R.id.rltMessage);
        cartCountView = (TextView) toolbar.findViewById(R.id.txvQuantity);

        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameFragment);
                // The cart opens only when it is not already the current screen, so repeated taps
                // add no extra back stack entries.
                if(!(fragment instanceof CartFragment)){
                    showFragment(new CartFragment(),"cart_list_fragment",null);
                }
            }
        });

        /*Contact Us*/

        TextView contactus = (TextView) navigationView.findViewById(R.id.helpline_no);
        // The helpline view in the drawer gets its own listener, dialing the same number as the
        // menu item.
        contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:1800 555 0100"));
                startActivity(dialIntent);
                drawerLayout.closeDrawers();
            }
        });

        // Shown once: the flag is cleared right after the dialog opens.
        if(AppPreferences.isFirstTime(this)){
            showHowItWorksDialog();
            AppPreferences.setFirstTime(this,false);
        }

        findViewById(R.id.imgLocation).setOnClickListener(this);
        findViewById(R.id.imgMyAccount).setOnClickListener(this);

        // The cart badge starts from the count in the cart database.
        updateCartBadge(cartDatabase.getCartCount());
        // The drawer header is inflated here, and every header view below is taken from it.
        View view = navigationView.inflateHeaderView(R.layout.drawer_header);

        String firstAndLast= AppPreferences.getName(this);

        userName = firstAndLast;
        TextView textView = (TextView) view.findViewById(R.id.txvName);
        textView.setText(userName);

        profileImage = (ImageView) view.findViewById(R.id.imgProfile);
        pointsText = (TextView) view.findViewById(R.id.txvPoints);
        pointsText.setText("(Points: "+AppPreferences.getEarnPoints(this)+")");
        cityText = (TextView) view.findViewById(R.id.txvCity);
        headerNameText = (TextView) view.findViewById(R.id.txvName);


        // Initial city text from preferences; loadCityLabel below replaces it with the parsed city
        // and state.
        cityText.setText(AppPreferences.getString2(this,"City","L"));

        redeemPointsText = (TextView) view.findViewById(R.id.txvRedeemPoints);
        earnPointsText = (TextView) view.findViewById(R.id.txvEarnPoints);
        cartCountText = (TextView) findViewById(R.id.txvCount);


        navigationView.getMenu().findItem(R.id.whatsAround);

        // The header links open the redeem and earn screens and set selectedItemId to 1 and 2.
        redeemPointsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("On Redeem Points");
                showFragment(new RedeemPointsFragment(), "tag_redeem_point_fragment", null);
                drawerLayout.closeDrawers();
                selectedItemId = 1;

            }
        });

        earnPointsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new EarnOptionsFragment(), "tag_earn_points_options", null);
                drawerLayout.closeDrawers();
                selectedItemId = 2;
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Devices with a camera get the chooser; others go straight to the file explorer.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    showChooserDialog();
                } else {
                    openFileExplorer();
                }
            }
        });

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("On Message Board");
                showNotificationsFragment();
            }
        });
        
        // Order matters: the drawer toggle first, then the badge, then loadCityLabel so processUrl
        // is final before any request; home is placed before a notification launch stacks the
        // senders list on it.
        setupNavigationDrawer();
        updateNotificationBadge();
        loadCityLabel();
        selectedItemId = R.id.home;
        showHomeFragment();

        if(getIntent().getBooleanExtra("extra_is_notification",false)){
            showNotificationsFragment();
        }

        // The banner load runs after home is placed; its callback looks for the home fragment when
        // the reply arrives.
        loadDashboardBanners();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears all of the app's status bar notifications once the dashboard opens.
        manager.cancelAll();
        // The points refresh is handed to UpdatePointsService with the request body and endpoint
        // as extras.
        Intent intent = new Intent(DashboardActivity.this,UpdatePointsService.class);
        intent.putExtra("extra_upload_json",buildEarnRedeemJson());
        intent.putExtra("extra_process_url",processUrl);
        startService(intent);
        checkAppVersion();

        // Deep link URIs are routed by path: "product" with an id query opens the detail screen,
        // "message" opens the senders list, and "vendor" opens the catalogue for the id query.
        if(getIntent() != null){
            Uri uri = getIntent().getData();
            if(uri != null){
                String path = uri.getPath();
                if(path.contains("product")) {
                    String productId = uri.getQueryParameter("id");
                    if(!StringUtils.isEmpty(productId)){
                        loadProductDetail("0", productId);
                    }
                }else if(path.contains("message")){
                    showNotificationsFragment();
                }else if(path.contains("vendor")){
                    loadVendorCatalog(uri.getQueryParameter("id"));
                }
            }
        }


    }

    @Override
    public void onDrawerClosed(View view) {
        drawerToggle.onDrawerClosed(view);
    }

    @Override
    public void onDrawerOpened(View view) {
        drawerToggle.onDrawerOpened(view);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification tap while the activity already exists rebuilds home and opens the senders
        // list on top.
        if(intent.getBooleanExtra("extra_is_notification",false)){
            showHomeFragment();
            showNotificationsFragment();
        }
    }

    @Override
    protected void onPause() {
        // Receivers are removed before super.onPause and added again in onResume, so broadcasts
        // sent while paused are not delivered here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pointsReceiver);
        super.onPause();
        // Reports the pause to the application class after the receivers are removed.
        MyCityApplication.activityPaused();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the toggle icon match whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results to the shared PermissionHelper, which runs the callbacks set
        // by showChooserDialog and the QR drawer entry.
        PermissionHelper.getInstance(DashboardActivity.this).onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void onResume() {
        // Registered before super.onResume and paired with the removal in onPause.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(notificationReceiver, new IntentFilter("myCityNotification"));
        LocalBroadcastManager.getInstance(this).
                registerReceiver(pointsReceiver, new IntentFilter("point_update"));
        super.onResume();
        MyCityApplication.activityResumed();
    }


    /*Instance state is deliberately not saved*/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts an analytics session for this activity, ended in onStop, and turns on verbose
        // analytics logging.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    public void showMessageFragment(){
        /*Clear Backstack and add fragment*/
        showHomeFragment();
        // Builds home, the senders list and the sender's message list in that order, so Back steps
        // from messages to senders to home.
        showNotificationsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_sender_id",senderId);
        showFragment(new NotificationMessagesFragment(),"tag_notifications_message_fragment",bundle);
    }

    public void showHowItWorksDialog(){
          // A translucent full-screen dialog shows the first-run slides; rotation starts only if
          // the adapter has pages.
          final Dialog howItWorksDialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
          howItWorksDialog.setContentView(R.layout.dialog_howitworks_first_time);
          pagerPosition = 0;
          TextView skipView = (TextView) howItWorksDialog.findViewById(R.id.txvskip);

          handler = new Handler();
          howItWorksAdapter = new DashboardBannerAdapter(this);

          howItWorksPager = (ViewPager) howItWorksDialog.findViewById(R.id.HowItworksViewPager);
          howItWorksAdapter.loadBanners();
          howItWorksPager.setAdapter(howItWorksAdapter);
          if(howItWorksAdapter != null && howItWorksAdapter.getCount() > 0) {
              scheduleBannerRotation();
          }
          howItWorksPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
              @Override
              public void onPageSelected(int state) {
                    // Each page change records the position and restarts the 10 second timer, so a
                    // manual swipe delays the next automatic turn.
                    pagerPosition = state;
                    scheduleBannerRotation();
              }

              @Override
              public void onPageScrolled(int state, float ds, int arg2) {

              }

              @Override
              public void onPageScrollStateChanged(int state) {

              }
          });

          skipView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Skip stops the rotation, closes the dialog and then asks about autostart; any
                  // other way of closing only stops the rotation, through the dismiss listener.
                  handler.removeCallbacks(bannerRunnable);
                  howItWorksDialog.dismiss();
                  requestAutoStartPermission();
              }
          });
          howItWorksDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialogInterface) {
                  // Stops the pending rotation however the dialog is closed, so the runnable does
                  // not keep turning a pager that is gone.
                  handler.removeCallbacks(bannerRunnable);
              }
          });
          howItWorksDialog.show();
      }


    /**
     * Shows the unviewed notification count on the toolbar badge; zero hides it. The DAO is
     * created on the first call.
     */
    public void updateNotificationBadge() {
        if(notificationDb == null) {
            notificationDb = new NotificationDao(this);
        }
        int unViewedCount = notificationDb.getUnviewedCount();
        if (unViewedCount > 0) {
            cartCountText.setVisibility(View.VISIBLE);
            cartCountText.setText("" + unViewedCount);
        } else {
            cartCountText.setVisibility(View.GONE);

        }
    }

    /**
     * May be null until the first banner reply succeeds.
     */
    public ArrayList<DashboardBannerResponse.BannerModel> getBannerList(){
        return bannerList;
    }

}
