/*
 * Shows catalogue items in a RecyclerView that a floating button toggles between a two-column grid
 * and a single-column list. onCreateView reads the items and flow type, finds the views, wires the
 * button and then calls setupRecycler, which starts in grid mode. Each toggle builds a fresh
 * layout manager and a fresh adapter over the same catalogItems and arguments bundle. The button's
 * tag records which mode is on screen, so the click handler knows which way to switch.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garterex.mycity.R;
import com.garterex.mycity.constants.AppConstants;
import com.garterex.mycity.ui.adapter.CityDealAdapter;
import com.garterex.mycity.ui.adapter.ShoppingListAdapter;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;

import java.util.ArrayList;

public class ShoppingCatalogItemsFragment extends android.support.v4.app.Fragment {


    private CityDealAdapter gridAdapter;

    private ShoppingListAdapter listAdapter;

    private RecyclerView rvProducts;
    private ArrayList<ShoppingCatalogInnerResponse> catalogItems;

    /**
     * Read from the arguments and passed to both adapter constructors; it stays 0 when the key is
     * absent, since Bundle.getInt defaults to 0.
     */
    private int catalogFlowType;

    private boolean isCodEnabled;

    private LinearLayoutManager linearLayoutManager;

    private FloatingActionButton fabLayoutSwitch;

    private SwitchCompat viewSwitch;

    RecyclerView.LayoutManager layoutManager;

    private void setupRecycler() {
        rvProducts.setHasFixedSize(true);
        showGridLayout();
    }

    /**
     * Number of grid columns; with 2, the items are laid out in pairs, one pair per row.
     */
    private static int spanCount = 2;

    private void showGridLayout() {
        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        rvProducts.setLayoutManager(layoutManager);
        gridAdapter = new CityDealAdapter(getActivity(), catalogFlowType, isCodEnabled);
        gridAdapter.setProducts(catalogItems);
        gridAdapter.setBundle(getArguments());
        rvProducts.setAdapter(gridAdapter);
        // set button icon
        fabLayoutSwitch.setTag("grid");
        fabLayoutSwitch.setImageDrawable(getResources().getDrawable(R.drawable.list));
    }

    private void showListLayout() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        rvProducts.setLayoutManager(linearLayoutManager);
        listAdapter = new ShoppingListAdapter(getActivity(), catalogFlowType, isCodEnabled);
        listAdapter.setProducts(catalogItems);
        listAdapter.setBundle(getArguments());
        rvProducts.setAdapter(listAdapter);
        fabLayoutSwitch.setTag("list");
        fabLayoutSwitch.setImageDrawable(getResources().getDrawable(R.drawable.grid));
    }

    /**
     * The fallback to savedInstanceState runs only when reading the arguments throws, for example
     * when getArguments() returns null; a missing key does not throw and just leaves the field
     * null or 0.
     */
    private void readArguments(Bundle savedInstanceState) {
        try {
            catalogItems = getArguments().getParcelableArrayList("extra_catalog_info");
            catalogFlowType = getArguments().getInt(AppConstants.EXTRA_FLOW_TYPE);
        } catch (Exception ex) {
            ex.printStackTrace();
            catalogItems = savedInstanceState.getParcelableArrayList("extra_catalog_info");
            catalogFlowType = savedInstanceState.getInt(AppConstants.EXTRA_FLOW_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater minflater = getActivity().getLayoutInflater();
        View view = minflater.inflate(R.layout.citydeal_fragment, container, false);
        readArguments(savedInstanceState);
        viewSwitch = (SwitchCompat) view.findViewById(R.id.switchViewChanger);
        rvProducts = (RecyclerView) view.findViewById(R.id.lstProducts);
        fabLayoutSwitch = (FloatingActionButton) view.findViewById(R.id.fabLisGridSwitch);
        fabLayoutSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tag of "list" means the list is showing, so the tap goes to grid; any other
                // tag, including the "grid" set at start, goes to list.
                if (((String) fabLayoutSwitch.getTag()).equals("list")) {
                    // switch to grid
                    showGridLayout();
                } else {
                    // switch to list
                    showListLayout();
                }

            }
        });

        // This must be read before setupRecycler, because showGridLayout passes it to the adapter
        // constructor; the button must also be found first, since showGridLayout sets its tag and
        // icon.
        isCodEnabled = getArguments().getBoolean("extra_vendor_is_cod");

        setupRecycler();
        return view;
    }



}
