/*
 * Shows either a list of stores or a list of apps in a vertical RecyclerView, chosen by a boolean
 * argument. onCreate reads the flag and the matching list, both stored under the key
 * "extra_store_list". onCreateView passes that list and the flag to StoreAppSectionAdapter.
 * Tapping the account header opens MyAccountFragment.
 */
package com.garterex.mycity.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.StoreAppSectionAdapter;
import com.garterex.mycity.webservices.model.response.GetAppsResponseModel;
import com.garterex.mycity.webservices.model.response.GetStoresResponseModel;

import java.util.ArrayList;

public class EshopEarnFragment extends Fragment {

    private TextView headerText;
    /**
     * Stored in onCreate and cast to DashboardActivity by the header click, so the host activity
     * must be a DashboardActivity.
     */
    Context context;
    private StoreAppSectionAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout accountHeader;


    private ArrayList<GetStoresResponseModel.StoreModel> storeList;
    private ArrayList<GetAppsResponseModel.AppModel> appList;
    /**
     * Defaults to false when the argument is missing, which selects the app list.
     */
    Boolean isEShopAndEarn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEShopAndEarn = getArguments().getBoolean("extra_is_e_shop_n_earn", false);
        // Stores and apps share one argument key, so only the list matching the flag is read and
        // the other stays null.
        if (isEShopAndEarn) {
            storeList = getArguments().getParcelableArrayList("extra_store_list");
        } else {
            appList = getArguments().getParcelableArrayList("extra_store_list");
        }
        context = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eshop_n_earn_fragment, container, false);
        headerText = (TextView) view.findViewById(R.id.header_for_screen);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_shopearn_downloadapp);
        accountHeader = (LinearLayout) view.findViewById(R.id.header_myaccount);
        adapter = new StoreAppSectionAdapter(getActivity(), isEShopAndEarn);

        accountHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DashboardActivity) context).showFragment(new MyAccountFragment(), "tag_favourite_fragment", null);
            }
        });

        // Only the app list changes the header text; the store list keeps the header from the
        // layout.
        if (!isEShopAndEarn) {
            headerText.setText("Download App & Earn Points");
            adapter.setApps(appList);

        } else {
            adapter.setStores(storeList);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        return view;
    }

}
