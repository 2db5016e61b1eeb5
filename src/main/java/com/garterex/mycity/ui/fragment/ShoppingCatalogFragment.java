/*
 * Shows one vendor's catalogue: a header with name, logo, rating, call button, offers and
 * distance, above a pager of products. Redemption shops pass vendor details as separate argument
 * extras, and other shops pass a parcelable vendor item. Saved instance state is the fallback when
 * reading the arguments throws. In deals mode the header follows the pager, showing the vendor and
 * phone of the current page's product, and callVendor dials whatever phoneNumber holds when
 * CALL_PHONE is granted. A Flurry session spans onStart to onStop.
 */
package com.garterex.mycity.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.image.ImageLoader;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.ShoppingCatalogPagerAdapter;
import com.garterex.mycity.ui.widget.HackyViewPager;
import com.garterex.mycity.util.GeoUtils;
import com.garterex.mycity.util.PermissionHelper;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;
import com.garterex.mycity.webservices.model.response.ShoppingVendorResponse;

import java.util.ArrayList;

public class ShoppingCatalogFragment extends Fragment implements OnClickListener {

    private HackyViewPager productPager;
    /**
     * phoneNumber starts as "" and is replaced by the vendor's number, or by each product's number
     * in deals mode.
     */
    private String vendorName, vendorIcon, phoneNumber = "";
    private ImageView logoImage, callButton;
    private RatingBar ratingBar;
    private TextView companyNameView;
    /**
     * isHomeDelivery, isDeals and isCityDealShop are passed to the pager adapter, and isDeals also
     * switches the header into per-product mode.
     */
    private boolean isRedemptionShop, isHomeDelivery = false, isDeals = false;
    /**
     * Current position from the application, used only to compute the distance to the vendor.
     */
    private LatLng location;
    private ArrayList<ShoppingCatalogInnerResponse> productList;
    private ShoppingCatalogResponseOuter catalogInfo;
    private boolean isCityDealShop = false;

    /**
     * Reads phoneNumber when permission is granted, not when the call is requested, so in deals
     * mode it dials the product shown at that moment. If no activity can handle the call, a toast
     * is shown.
     */
    private void callVendor() {
        PermissionHelper.getInstance(getActivity())
                .setCallback(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean permitted, int requestCode) {
                        if (permitted) {
                            try {
                                startActivity(new Intent(
                                        Intent.ACTION_CALL, Uri.parse("tel:"
                                        + phoneNumber)));
                            } catch (Exception ae) {
                                Toast.makeText(getActivity(),
                                        "Calling facility is not available on your device",
                                        Toast.LENGTH_LONG).show();
                                ae.printStackTrace();
                            }
                        }
                    }
                })
                .requestPermission(Manifest.permission.CALL_PHONE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_shopping_catalog, container, false);

        logoImage = (ImageView) rootView.findViewById(R.id.imgLogo);
        companyNameView = (TextView) rootView.findViewById(R.id.txvCompanyName);

        // Assumes the host is DashboardActivity and its application is MyCityApplication.
        location = ((MyCityApplication) ((DashboardActivity) getActivity()).getApplication()).getCurrentLatLng();

        productPager = (HackyViewPager) rootView.findViewById(R.id.shoppingViewpager);

        FlurryAgent.logEvent("On Catelogs Views");

        // These defaults keep the offer, points and distance views hidden for redemption shops,
        // which never set them.
        String shopOffer = "", splOffer = "", pointsInfo = "N", vendorLocation = "";
        TextView location;
        float distance;
        String rating = "";
        try {
            // Any exception in this block, such as a missing arguments bundle or vendor item,
            // moves to the saved-state branch below.
            isRedemptionShop = getArguments().getBoolean(
                    "extra_is_redemption_shop");

            if (isRedemptionShop) {

                vendorName = getArguments().getString("extra_vendor_name");
                vendorIcon = getArguments().getString("extra_vendor_icon_path");
                phoneNumber = getArguments().getString("extra_vendor_mob_no");
                isDeals = getArguments().getBoolean("extra_is_deals");
                rating = getArguments().getString("extra_vendor_rating");
                isCityDealShop = getArguments().getBoolean("extra_is_citydeal_shop");

            } else {
                ShoppingVendorResponse vendorItem = getArguments().getParcelable(
                        "extra_shopping_vendor_item");
                vendorName = vendorItem.getVendorname();
                vendorIcon = vendorItem.getVendoricon();
                phoneNumber = vendorItem.getVendormobno();
                rating = vendorItem.getRating();
                shopOffer = vendorItem.getShopoffer();
                splOffer = vendorItem.getSpecialoffer();
                pointsInfo = vendorItem.getIsacceptpoints();
                vendorLocation = vendorItem.getLocation();

                // The constant is placed first, so a null home-delivery flag counts as no.
                if ("Y".equalsIgnoreCase(vendorItem.getIshomedelivery())) {
                    isHomeDelivery = true;
                }
            }

            catalogInfo = getArguments().getParcelable("extra_catalog_info");

        } catch (Exception ne) {
            // Fall back to the saved instance state when the arguments can't be read
            ne.printStackTrace();
            // Even in this fallback, catalogInfo and the city-deal flag are still read from the
            // arguments.
            isRedemptionShop = savedInstanceState.getBoolean("extra_is_redemption_shop");
            catalogInfo = getArguments().getParcelable("extra_catalog_info");

            if (isRedemptionShop) {

                vendorName = savedInstanceState.getString("extra_vendor_name");
                vendorIcon = savedInstanceState.getString("extra_vendor_icon_path");
                phoneNumber = savedInstanceState.getString("extra_vendor_mob_no");
                isDeals = savedInstanceState.getBoolean("extra_is_deals");
                rating = savedInstanceState.getString("extra_vendor_rating");
                isCityDealShop = getArguments().getBoolean("extra_is_citydeal_shop");
            } else {

                ShoppingVendorResponse vendorItem = savedInstanceState.getParcelable("extra_shopping_vendor_item");
                vendorName = vendorItem.getVendorname();
                vendorIcon = vendorItem.getVendoricon();
                phoneNumber = vendorItem.getVendormobno();

                rating = vendorItem.getRating();
                shopOffer = vendorItem.getShopoffer();
                splOffer = vendorItem.getSpecialoffer();
                pointsInfo = vendorItem.getIsacceptpoints();
                vendorLocation = vendorItem.getLocation();

                if (vendorItem.getIshomedelivery().equalsIgnoreCase("Y")) {
                    isHomeDelivery = true;
                }
            }
        }

        companyNameView.setText(vendorName);
        // vendorIcon must be non-null here, and an empty icon path leaves the logo view as it is.
        if(!vendorIcon.equals("")){
            ImageLoader imgLoader = MyCityApplication.getImageLoader(getActivity());
            imgLoader.setPlaceholder(R.drawable.person_android);
            imgLoader.display(vendorIcon, logoImage);
        }

        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingVendor);
        // Tints layer 2 of the rating bar's star drawable with a fixed colour.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#f3c8a6"), PorterDuff.Mode.SRC_ATOP);
        // An empty or unparsable rating hides the bar; for example, "3.5" shows three and a half
        // stars.
        if (!rating.equals("")) {
            try {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(Float.parseFloat(rating));
            } catch (NumberFormatException ne) {
                ratingBar.setVisibility(View.GONE);
                ne.printStackTrace();
            }
        } else {
            ratingBar.setVisibility(View.GONE);
        }

        callButton = (ImageView) rootView.findViewById(R.id.imgCall);
        callButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callVendor();
            }
        });

        // Header taps go to onClick below, which only acts outside deals mode.
        rootView.findViewById(R.id.lnrHeader).setOnClickListener(this);

        // The call button appears only when a phone number is present.
        if (!(phoneNumber == null || phoneNumber.equals(""))) {
            callButton.setVisibility(View.VISIBLE);
        } else {
            callButton.setVisibility(View.GONE);
        }

        if (catalogInfo != null) {

            productList = catalogInfo.getProductlist();

            ShoppingCatalogPagerAdapter adapter = new ShoppingCatalogPagerAdapter(getActivity(), this, isRedemptionShop, isHomeDelivery, isDeals, isCityDealShop, vendorName);

            String codInfo = catalogInfo.getCod();

            // Cash on delivery is offered only for an exact "Y", and null counts as no.
            if (codInfo != null && codInfo.equals("Y")) {
                adapter.setShowCod(true);
            } else {
                // Cash On Delivery is not available for the shop
                adapter.setShowCod(false);
            }

            adapter.setProducts(productList);
            productPager.setAdapter(adapter);
        }

        TextView shopOfferView = (TextView) rootView.findViewById(R.id.txvShopOffer);
        if (shopOffer != null && !shopOffer.equals("")) {
            shopOfferView.setVisibility(View.VISIBLE);
            shopOfferView.setText(shopOffer);
        }

        TextView pointsInfoview = (TextView) rootView.findViewById(R.id.txvAcceptPoints);
        if (pointsInfo != null && pointsInfo.equals("Y")) {
            pointsInfoview.setVisibility(View.VISIBLE);
        }

        TextView splOfferView = (TextView) rootView.findViewById(R.id.txvSpecialOffer);
        if (splOffer != null && !splOffer.equals("")) {
            rootView.findViewById(R.id.lnrSpecialOffer).setVisibility(View.VISIBLE);
            splOfferView.setText(splOffer);
            splOfferView.setSelected(true);
        }

        // This local TextView named location hides the field, so this.location is the LatLng.
        location = (TextView) rootView.findViewById(R.id.txvLocation);

        // Distance is shown only when the vendor has a location and the current latitude is not
        // exactly 0. The vendor location is "lat,lng", so "12.5,77.25" is split into 12.5 and
        // 77.25 and measured from the current position. The result is shown with " Km".
        if (vendorLocation != null && !vendorLocation.equals("") && this.location.latitude != 0) {

            String[] vendorLocationLatLong = vendorLocation.split(",");
            location.setVisibility(View.VISIBLE);
            distance = GeoUtils.distanceInKm((float) this.location.latitude, (float) this.location.longitude, Float.parseFloat(vendorLocationLatLong[0]), Float.parseFloat(vendorLocationLatLong[1]));
            location.setText(distance + " Km");
        } else {
            location.setVisibility(View.GONE);
        }

        // In deals mode, the header starts on product 0 and switches on every page change.
        if (productList != null && productList.size() > 0 && isDeals) {
            showVendorProduct(0);
            productPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    showVendorProduct(position);
                }
            });
        }

        return rootView;
    }

    /**
     * Replaces the vendor header with the product's vendor. The call button is shown even when the
     * product has no mobile number.
     */
    private void showVendorProduct(int position) {

        logoImage.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
        companyNameView.setText(productList.get(position).getVendornm());
        callButton.setVisibility(View.VISIBLE);
        phoneNumber = productList.get(position).getMobileno();
    }

    /**
     * productPager is assigned in onCreateView, so this only works after the view exists.
     */
    public void setPage(int page) {
        productPager.setCurrentItem(page);
    }

    @Override
    public void onStart() {
        super.onStart();
        // pass the event session to the sdk
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        // pass the event session to the sdk
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public void onResume() {
        onSaveInstanceState(getArguments());

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The contact dialog receives the whole catalogue info and is suppressed in deals mode.
        switch (v.getId()) {
            case R.id.lnrHeader:
                if (!isDeals) {
                    ((DashboardActivity) getActivity())
                            .showContactVendorDialog(catalogInfo);
                }
                break;
        }
    }
}
