/*
 * Renders a vendor catalogue received in the fragment arguments: name, icon, about text, a contact
 * block and one row per product subcategory. onCreateView reads the vendor id and parcelled
 * response, then populateVendorInfo sorts the products, groups them into subcategoryMap and builds
 * rows through showSubcategories. Tapping a row opens ShoppingCatalogFragment2 with that group's
 * products and the vendor's details. The about and contact headers toggle their text views.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.constants.AppConstants;
import com.garterex.mycity.image.ImageLoader;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogResponseOuter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class VendorCatalogFragment extends Fragment {

    private TextView vendorNameView;
    private ImageView vendorImageView;
    private LinearLayout subcategoryContainer;
    private ShoppingCatalogResponseOuter catalogResponse;
    private String vendorId;
    private ImageLoader imageLoader;
    /**
     * A TreeMap from subcategory name to its products; getSubcategoryName depends on walking it in
     * sorted key order.
     */
    private Map<String, ArrayList<ShoppingCatalogInnerResponse>> subcategoryMap;
    private TextView aboutUsView;
    private TextView contactUsView;
    private RelativeLayout aboutUsTab;
    private RelativeLayout contactTab;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_menu_vendor_catalogs, container, false);
        imageLoader = MyCityApplication.getImageLoader(getActivity());

        vendorNameView = (TextView) root.findViewById(R.id.txvVendorName);
        vendorImageView = (ImageView) root.findViewById(R.id.imageVendor);
        subcategoryContainer = (LinearLayout) root.findViewById(R.id.catsubLL);
        aboutUsView = (TextView) root.findViewById(R.id.txvAboutUs);
        contactUsView = (TextView) root.findViewById(R.id.txvContactUs);
        aboutUsTab = (RelativeLayout) root.findViewById(R.id.homemenuAboutusTab);
        contactTab = (RelativeLayout) root.findViewById(R.id.homemenuContactTab);

        // Both keys must be present in the arguments; loadCatalogue in FavouriteFragment sets
        // them.
        vendorId = getArguments().getString("extra_vendor_id");
        catalogResponse = getArguments().getParcelable("extra_shopping_vendor_item");
        // Any exception while filling the views is printed and swallowed, so the screen may be
        // partly filled, but the tab listeners below are still set.
        try {
            populateVendorInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        aboutUsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each header tap flips its text between VISIBLE and GONE.
                if (aboutUsView.getVisibility() == View.VISIBLE) {
                    aboutUsView.setVisibility(View.GONE);
                } else {
                    aboutUsView.setVisibility(View.VISIBLE);
                }
            }
        });
        contactTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactUsView.getVisibility() == View.VISIBLE) {
                    contactUsView.setVisibility(View.GONE);
                } else {
                    contactUsView.setVisibility(View.VISIBLE);
                }
            }
        });


        return root;
    }

    private void populateVendorInfo() {
        // Sorts the response's product list in place, comparing subcategories without regard to
        // case, so equal subcategories end up next to each other.
        Collections.sort(catalogResponse.getProductlist(), new Comparator() {
            public int compare(Object o1, Object o2) {

                ShoppingCatalogInnerResponse d1 = (ShoppingCatalogInnerResponse) o1;
                ShoppingCatalogInnerResponse d2 = (ShoppingCatalogInnerResponse) o2;

                return d1.getSubcat().compareToIgnoreCase(d2.getSubcat());

            }
        });
        // Rebuilt on each call, so earlier groupings are discarded.
        subcategoryMap = new TreeMap<>();
        ArrayList<ShoppingCatalogInnerResponse> prevChilds = null;
        ArrayList<ShoppingCatalogInnerResponse> currentChild = null;
        String prevCategory = "";
        if (catalogResponse != null) {
            // Products are sorted by subcategory, so each group is a run of equal subcategories
            for (ShoppingCatalogInnerResponse item : catalogResponse.getProductlist()) {
                // Grouping is case-insensitive. For example, sorted subcategories "Bags", "bags",
                // "Shoes" give two keys: "Bags" with two items and "Shoes" with one.
                if (prevCategory.equalsIgnoreCase(item.getSubcat())) {
                    currentChild = prevChilds;
                    currentChild.add(item);
                } else {
                    currentChild = new ArrayList<>();
                    prevChilds = currentChild;
                    prevCategory = item.getSubcat();
                    currentChild.add(item);
                    // The key is the spelling of the first item in each run.
                    subcategoryMap.put(prevCategory, currentChild);
                }
            }
            // Rows are built only when at least one group exists; otherwise the container keeps
            // its previous contents.
            if (subcategoryMap != null && subcategoryMap.size() > 0) {
                showSubcategories(subcategoryMap);
            }
        }

        vendorNameView.setText(catalogResponse.getVendorname());
        aboutUsView.setText(catalogResponse.getAboutus());

        // Each non-empty field is added after a "<br />" break. For example, if only the district
        // D and state S are non-empty, the result is "<br />D<br />S", which starts with a break.
        String contactText = "";

        if (!catalogResponse.getAddress().equalsIgnoreCase("")) {
            contactText = "Address: " + catalogResponse.getAddress();
        }
        if (!catalogResponse.getDistrictname().equalsIgnoreCase("")) {
            contactText += ("<br />" + catalogResponse.getDistrictname());
        }
        if (!catalogResponse.getStatename().equalsIgnoreCase("")) {
            contactText += ("<br />" + catalogResponse.getStatename());
        }
        if (!catalogResponse.getCountryname().equalsIgnoreCase("")) {
            contactText += ("<br />" + catalogResponse.getCountryname());
        }
        if (!catalogResponse.getEmail().equalsIgnoreCase("")) {
            contactText += ("<br /> Email: " + catalogResponse.getEmail());
        }
        if (!catalogResponse.getContactno().equalsIgnoreCase("")) {
            contactText += ("<br /> Contact number: " + catalogResponse.getContactno());
        }
        if (!catalogResponse.getWebsiteurl().equalsIgnoreCase("")) {
            contactText += ("<br /> Website: " + catalogResponse.getWebsiteurl());
        }
        // Html.fromHtml turns the "<br />" markers into line breaks.
        contactUsView.setText(Html.fromHtml(contactText));

        String iconPath = catalogResponse.getVendoricon();
        // With an empty icon path the image view keeps its layout default and no load is started.
        if (!iconPath.equals("")) {
            imageLoader.setLoadingImage(R.drawable.loading_image);
            imageLoader.displayImage(iconPath, vendorImageView);
        }
    }

    private void showSubcategories(Map<String, ArrayList<ShoppingCatalogInnerResponse>> map) {
        // Existing rows are cleared first, so a repeated call does not duplicate them.
        subcategoryContainer.removeAllViews();
        final Map<String, ArrayList<ShoppingCatalogInnerResponse>> subcategoryMap = map;
        // One row is inflated per map entry. The name for index i is found by walking the entry
        // set to its i-th key, so rows appear in the map's sorted order.
        for (int i = 0; i < subcategoryMap.size(); i++) {
            View subcategoryParent = getActivity().getLayoutInflater().inflate(R.layout.list_item_catsubcat, null);
            TextView subcatTitle = (TextView) subcategoryParent.findViewById(R.id.txvSubCategory);
            final String name = getSubcategoryName(i);
            subcatTitle.setText(name);
            subcategoryParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle bundle = new Bundle();
                    bundle.putInt(AppConstants.EXTRA_TYPE, 4);
                    bundle.putString("extra_vendor_id", vendorId);
                    bundle.putString("extra_vendor_icon_path", catalogResponse.getVendoricon());
                    String isCod = catalogResponse.getCod();
                    // The cash-on-delivery flag is true only when the vendor's cod value is
                    // exactly "Y"; null or any other value gives false.
                    bundle.putBoolean("extra_vendor_is_cod", isCod != null && isCod.equals("Y") ? true : false);
                    bundle.putString("extra_vendor_name", catalogResponse.getVendorname());
                    bundle.putString("extra_vendor_mob_no", catalogResponse.getContactno());
                    // Passes only the products grouped under this row's key.
                    bundle.putParcelableArrayList("extra_catalog_info", subcategoryMap.get(name));

                    DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                    dashboardActivity.showFragment(new ShoppingCatalogFragment2(), "tag_shopping_catalog_pager_fragment", bundle);
                }
            });
            subcategoryContainer.addView(subcategoryParent);
        }
    }

    /**
     * Returns the key at the given position in iteration order, or "" when the position is past
     * the end.
     */
    private String getSubcategoryName(int position) {
        String subcategoryName = "";
        int i = 0;
        for (Map.Entry<String, ArrayList<ShoppingCatalogInnerResponse>> pair : subcategoryMap.entrySet()) {
            if (position == i) {
                subcategoryName = pair.getKey().toString();
                break;
            }
            i = i + 1;
        }
        return subcategoryName;
    }


}
