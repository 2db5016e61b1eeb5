/*
 * Binds one horizontal list of catalog cards in one of three modes fixed at construction: 8 shows
 * stores, 9 shows apps, and any other value shows products. Every card inflates the same layout
 * with a product, a store and an app section, and binding hides the two sections that do not match
 * the mode. The row count comes from whichever of setProducts, setStores or setApps last received
 * a non-null list. Tapping a visible section opens its detail fragment through DashboardActivity,
 * passing the mode and the tapped model in a Bundle.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.constants.AppConstants;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.fragment.DownloadAppFragment;
import com.garterex.mycity.ui.fragment.ProductDetailFragment;
import com.garterex.mycity.ui.fragment.ShopEarnDetailFragment;
import com.garterex.mycity.util.StringUtils;
import com.garterex.mycity.webservices.model.response.AppDetailModel;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;
import com.garterex.mycity.webservices.model.response.StoreDetailModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShoppingCatalogAdapter extends RecyclerView.Adapter {
    private ArrayList<ShoppingCatalogInnerResponse> products;
    private ArrayList<StoreDetailModel> stores;
    private ArrayList<AppDetailModel> apps;
    /**
     * Updated only by setProducts, setStores and setApps with non-null lists. A null list leaves
     * the previous count.
     */
    private int itemCount = 0;

    /**
     * Shown while Picasso loads an image and whenever a logo or image URL is absent.
     */
    private final Drawable placeholder;
    private int selectedPosition = -1;
    private Context context;
    /**
     * Chosen once in the constructor, so one adapter always shows the same kind of card.
     */
    private final int mode;

    public ShoppingCatalogAdapter( Context context, int mode )
    {
        this.context = context;
        this.placeholder = context.getResources().getDrawable( R.drawable.default_prod );
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // Zero while all three lists are null; after that the count comes from the last non-null
        // list set.
        if(( products == null ) && (stores==null) && (apps==null)) return 0;
        else{
            return itemCount;
        }

    }

    public static class CatalogViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        ImageView recyclerImage;
        ImageView appImage;
        TextView productName;
        TextView productColor;
        TextView dealsText;
        TextView appName;
        TextView appEarn;
        RatingBar appRating;
        private final RelativeLayout productLayout;
        private final LinearLayout storeLayout;
        private final LinearLayout appLayout;


        public CatalogViewHolder(View itemView) {
            super(itemView);
            this.productImage = (ImageView) itemView.findViewById(R.id.imgProduct);
            this.recyclerImage = (ImageView) itemView.findViewById(R.id.imgProductrecyclr);
            this.appImage = (ImageView) itemView.findViewById(R.id.imgProductDownloadApp);
            this.productLayout = (RelativeLayout) itemView.findViewById(R.id.layoutParent);
            this.storeLayout = (LinearLayout) itemView.findViewById(R.id.layoutParentRecylr);
            this.appLayout = (LinearLayout) itemView.findViewById(R.id.layoutParentDownloadApp);
            this.productName = (TextView) itemView.findViewById(R.id.txvName);
            this.productColor = (TextView) itemView.findViewById(R.id.txvColor);
            this.dealsText = (TextView) itemView.findViewById(R.id.txvdeals_recyclr);
            this.appName = (TextView) itemView.findViewById(R.id.txvNameDownloadApp);
            this.appEarn = (TextView) itemView.findViewById(R.id.txvEarnDownloadApp);
            this.appRating = (RatingBar)itemView.findViewById(R.id.ratingBarDownloadapp);
        }
    }

    /**
     * The position argument is unused; every card uses the same layout regardless of mode.
     */
    public CatalogViewHolder createHolder(ViewGroup viewGroup, int position)
    {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.city_deal_layout, viewGroup, false);
        return new CatalogViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        bindItem((CatalogViewHolder)holder, position);
    }

    /**
     * Fills the card for position from the list that matches mode, then attaches click handlers to
     * all three sections.
     */
    public void bindItem( final CatalogViewHolder holder, final int position )
    {
        String fileType="";

        // fileType is read whenever products is set, even in store or app mode, so in that case
        // position must also be valid in products.
        if (products != null) {
             fileType = products.get(position).getFiletype();
        }
        // 8 shows stores, 9 shows apps, anything else shows products
        if (mode== 8) {
            holder.productLayout.setVisibility(View.GONE);
            holder.appLayout.setVisibility(View.GONE);
            holder.storeLayout.setVisibility(View.VISIBLE);
            String tagline = stores.get(position).getTagline();
            holder.dealsText.setText(tagline);
            // A null logo skips Picasso and shows the placeholder directly.
            if (this.stores.get(position).getStorelogo()!=null) {
                Picasso.with(context)
                        .load( stores.get( position ).getStorelogo() )
                        .placeholder(placeholder)
                               .into( holder.recyclerImage );
            }
            else{
                holder.recyclerImage.setImageDrawable( placeholder );
            }
        }
        else if (mode== 9) {
            holder.productLayout.setVisibility(View.GONE);
            holder.storeLayout.setVisibility(View.GONE);
            holder.appLayout.setVisibility(View.VISIBLE);
            holder.appName.setText(apps.get(position).getApp());
            holder.appEarn.setText("Earn Rs." + apps.get(position).getCashback());
            // The rating arrives as text; a non-numeric value throws NumberFormatException and a
            // null one NullPointerException.
            Float rating = Float.parseFloat(apps.get(position).getRating());
            holder.appRating.setRating(rating);

            if (this.apps.get(position).getApplogo()!=null) {
                Picasso.with(context)
                        .load( apps.get( position ).getApplogo() )
                        .placeholder(placeholder)
                               .into( holder.appImage);
            }else{
                holder.appImage.setImageDrawable( placeholder );
            }

        }
        else
        {
            holder.appLayout.setVisibility(View.GONE);
            holder.productLayout.setVisibility(View.VISIBLE);
            holder.storeLayout.setVisibility(View.GONE);

            holder.productName.setText(products.get(position).getProdname());
            holder.productColor.setText(products.get(position).getRate());
            // Product images load only when the file type is "I" in any case; any other or empty
            // type shows the placeholder.
            if (!StringUtils.isEmpty(fileType) && fileType.equalsIgnoreCase("I")) {
                Picasso.with(context)
                        .load(products.get(position).getImageurl())
                        .placeholder(placeholder)
                        .into( holder.productImage );
            }
            else{
                holder.productImage.setImageDrawable( placeholder );

            }

        }



        // All three listeners are attached in every mode, but only the visible section can receive
        // taps, so each handler reads only the list its mode fills.
        holder.productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt(AppConstants.EXTRA_MODE,mode);
                // The cast requires the product model to implement Parcelable, or it throws
                // ClassCastException at tap time.
                bundle.putParcelable("extra_product_catalog",(Parcelable) products.get(position));

                Log.d("Vendr Name", ""+products.get(position).getVendornm());

                ((DashboardActivity) context).showFragment(new ProductDetailFragment(), "ProductDetailFragment",bundle);
            }
        });
        holder.storeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt(AppConstants.EXTRA_MODE,mode);
                // Stores are passed under "extra_store_list" and open ShopEarnDetailFragment with
                // the "StoreDetailFragment" tag.
                bundle.putParcelable("extra_store_list",(Parcelable) stores.get(position));

                Log.d("Store", ""+stores.get(position).getStore());

                ((DashboardActivity) context).showFragment(new ShopEarnDetailFragment(), "StoreDetailFragment",bundle);
            }
        });
        holder.appLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt(AppConstants.EXTRA_MODE,mode);
                // Apps also use the "extra_store_list" key, so the receiving fragment reads that
                // key for an app model.
                bundle.putParcelable("extra_store_list",(Parcelable) apps.get(position));

                Log.d("Vendr Name", ""+apps.get(position).getApp());

                ((DashboardActivity) context).showFragment(new DownloadAppFragment(), "AppDetailFragment",bundle);
            }
        });

    }
    /**
     * Keeps the list by reference and sets itemCount only when it is non-null; no change
     * notification is sent here.
     */
    public void setProducts( ArrayList<ShoppingCatalogInnerResponse> products )
    {

        this.products = products;
        if (this.products!=null)
        {
            itemCount = products.size();
        }
    }
    public void setStores( ArrayList<StoreDetailModel> stores )
    {

        this.stores = stores;
        if (this.stores!=null)
        {
            // The count follows the last non-null list set, whichever kind it is, so setting
            // stores after products makes the store size the row count.
            itemCount = stores.size();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setApps( ArrayList<AppDetailModel> apps )
    {

        this.apps = apps;
        if (this.apps!=null)
        {
            itemCount = apps.size();
        }
    }
    public void setSelectedPosition( int position )
    {
        this.selectedPosition = position;
    }
}
