/*
 * Lists the user's status entries from the arguments; a tap opens StatusChangeFragment for the
 * tapped entry through DashboardActivity.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garterex.mycity.R;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.VendorStatusAdapter;
import com.garterex.mycity.webservices.model.response.StatusVendorInnerResponse;

import java.util.ArrayList;

/**
 * This fragment shows the status list for a user. When the user clicks on
 * any one, the status change screen for it is opened.
 */
public class StatusListFragment extends android.support.v4.app.Fragment {

    private ArrayList<StatusVendorInnerResponse> statusList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_list, container, false);

        try {
            // This falls back to savedInstanceState only if reading the arguments throws; a
            // missing key just leaves statusList null.
            statusList = getArguments().getParcelableArrayList("extra_status_list");
        } catch (Exception ex) {
            ex.printStackTrace();
            statusList = savedInstanceState.getParcelableArrayList("extra_status_list");
        }

        ListView statusesListView = (ListView) view.findViewById(R.id.listStatus);
        VendorStatusAdapter vendorStatusAdapter = new VendorStatusAdapter(getActivity());
        vendorStatusAdapter.setStatuses(statusList);
        statusesListView.setAdapter(vendorStatusAdapter);

        statusesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Bundle args = new Bundle();
                // The key must match the one StatusChangeFragment reads in onCreateView. pos
                // indexes statusList directly, so the adapter's rows must follow the list's order.
                args.putParcelable("extra_user_status", statusList.get(pos));
                ((DashboardActivity) getActivity()).showFragment(new StatusChangeFragment(), "tag_status_change_fragment", args);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // Passes the arguments bundle to onSaveInstanceState before teardown, as the other
        // fragments here do.
        onSaveInstanceState(getArguments());
        super.onDestroy();
    }
}
