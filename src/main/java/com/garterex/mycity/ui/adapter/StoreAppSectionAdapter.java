/*
 * Shows a vertical list of titled sections, each holding its own horizontal RecyclerView driven by
 * a ShoppingCatalogAdapter. setStores or setApps supplies the section list and sets both the row
 * count and the mode passed to each inner adapter. The storeMode flag from the constructor decides
 * separately which list onBindViewHolder reads, so it must agree with the setter that was called.
 * The inner adapter gets the value of mode when its section holder is built, so the setter should
 * run before the list creates holders.
 */
package com.garterex.mycity.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.webservices.model.response.GetAppsResponseModel;
import com.garterex.mycity.webservices.model.response.GetStoresResponseModel;

import java.util.ArrayList;

public class StoreAppSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<ShoppingCatalogAdapter> sections = new ArrayList<>();
    private ArrayList<GetStoresResponseModel.StoreModel> storeList;
    private ArrayList<GetAppsResponseModel.AppModel> appList;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private Activity activity;
    /**
     * Fixed at construction; true binds from storeList, false from appList.
     */
    Boolean storeMode;


    int itemCount = 0;


    public StoreAppSectionAdapter(Activity activity,Boolean storeMode) {
        this.activity = activity;
        this.storeMode=storeMode;
        this.inflater = (LayoutInflater) activity.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );

        MyCityApplication applicationContext = (MyCityApplication) activity.getApplicationContext();
        this.imageLoader = MyCityApplication.getImageLoader( activity );
    }


    @Override
    public int getItemCount() {
        // Stays 0 until one of the setters has run, so no section holder is created before then.
        if(( appList == null ) && (storeList == null)) {return 0;}
        else{
            return itemCount;
        }

    }

    // 8 shows stores, 9 shows apps in the inner adapter
    int mode = 8;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SectionViewHolder sectionHolder = (SectionViewHolder) holder;
        // Each section's header is its tag name and its data is handed to the reused inner
        // adapter; the section index is passed as the selected position.
        if (storeMode) {
            sectionHolder.headerText.setText(storeList.get(position).getTagname());
            sectionHolder.storesAdapter.setStores(storeList.get(position).getData());
            sectionHolder.storesAdapter.setSelectedPosition(position);
        }
        else{
            sectionHolder.headerText.setText(appList.get(position).getTagname());
            sectionHolder.storesAdapter.setApps(appList.get(position).getData());
            sectionHolder.storesAdapter.setSelectedPosition(position);

        }

    }
    public void setStores( ArrayList<GetStoresResponseModel.StoreModel> stores )
    {
        this.storeList = stores;
        this.mode = 8;
        // A null list throws NullPointerException here, since its size is read at once.
        itemCount = this.storeList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.eshopearn_downloadapp_list_item, parent, false);
        return new SectionViewHolder(itemView);
    }

    public void setApps( ArrayList<GetAppsResponseModel.AppModel> apps )
    {
        this.appList = apps;
        this.mode = 9;
        itemCount = appList.size();
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView headerText;
        private RecyclerView storesRecycler;
        private ShoppingCatalogAdapter storesAdapter;
        /**
         * Builds the horizontal inner list once per holder; later binds only swap the data inside
         * the same inner adapter.
         */
        public SectionViewHolder(View view) {
            super(view);
            Context context = view.getContext();

            headerText = (TextView) view.findViewById(R.id.first_Header);
            storesRecycler = (RecyclerView) view.findViewById(R.id.topstores);
            storesRecycler.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false));

            // Uses the outer adapter's current mode, so holders built before setApps keep the
            // store mode 8.
            storesAdapter = new ShoppingCatalogAdapter(activity, mode);
            storesRecycler.setAdapter(storesAdapter);
        }
    }
}
