/*
 * Feeds catalog products to a RecyclerView as city deal cards and opens a product detail screen
 * when a card is tapped. The caller supplies the products with setProducts and a Bundle with
 * setBundle. onCreateViewHolder inflates city_deal_layout into a CityDealHolder, and
 * onBindViewHolder passes each position to bindProduct. bindProduct loads the first image URL,
 * formats the rate according to the viewType given at construction, and sets a click listener.
 * That listener writes the product, viewType and isCod into the Bundle and asks DashboardActivity
 * to show ProductDetailFragment.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.constants.AppConstants;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.fragment.ProductDetailFragment;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CityDealAdapter extends RecyclerView.Adapter {


    private Context context;
    private ArrayList<ShoppingCatalogInnerResponse> products;
    private int viewType;
    private Bundle bundle;
    /**
     * Fixed at construction and sent to the detail screen under "extra_vendor_is_cod" on every
     * tap.
     */
    private final boolean isCod;

    public CityDealAdapter(Context context, int viewType,boolean isCod) {

        this.context = context;
        this.viewType = viewType;
        this.isCod = isCod;
    }
    @Override
    public int getItemCount() {
        // A null list gives zero items, so the RecyclerView binds nothing before setProducts is
        // called.
        return products == null ? 0 : products.size();
    }

    public CityDealHolder createHolder(ViewGroup parent, int i) {

        // The parent is passed so its layout params apply, and attachToRoot is false because the
        // RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_deal_layout, parent, false);
        CityDealHolder mHolder = new CityDealHolder(v);

        return mHolder;
    }


    public void setBundle(Bundle bundle) {

        this.bundle = bundle;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {


        CityDealHolder mHolder = (CityDealHolder) viewHolder;
        bindProduct(mHolder, i);
    }


    public void bindProduct(CityDealHolder holder, final int position) {

        // imageurl may hold several comma-separated URLs, and only the first is loaded. A value
        // with no comma splits into one element, so urls[0] is then the whole string.
        final String[] urls = products.get(position).getImageurl().split(",");

        Picasso.with(context).load(urls[0]).placeholder(R.drawable.default_prod).into(holder.image);
        holder.name.setText(products.get(position).getProdname().trim());

        String price = products.get(position).getRate();

        // An empty rate, "0" or "0.00 INR" (any case) counts as having no price, and both the
        // price view and the points view are hidden.
        if (price.equalsIgnoreCase("") || price.equalsIgnoreCase("0") || price.equalsIgnoreCase("0.00 INR")) {

            holder.color.setVisibility(View.GONE);
            holder.coins.setVisibility(View.GONE);
        } else {

            // For viewType 6 or 2 the rate is shown as points. For example, "150" becomes "150
            // Points", while "150 Points" is left alone because of the contains check.
            if ((viewType == 6 || viewType == 2) && !price.contains("Points")) {

                price += " Points";
            }
            holder.color.setText(price);
            holder.color.setVisibility(View.VISIBLE);
            // viewType 2 already shows points in the price line, so the separate line is hidden.
            // Other view types show "Points: " followed by epoints, e.g. "Points: 40".
            if (viewType == 2) {
                holder.coins.setVisibility(View.GONE);
            } else {

                holder.coins.setText("Points: " + products.get(position).getEpoints());
                holder.coins.setVisibility(View.VISIBLE);

            }
        }

        // The listener is rebuilt on each bind and captures the position being bound, so a
        // recycled card opens the product it now shows.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bundle_ points to the same Bundle given to setBundle, not a copy, so every tap
                // overwrites the same three keys in that shared object.
                Bundle bundle_ = bundle;
                bundle_.putParcelable("extra_product_catalog", products.get(position));
                bundle_.putInt(AppConstants.EXTRA_VIEW_TYPE, viewType);
                bundle_.putBoolean("extra_vendor_is_cod", isCod);
                ((DashboardActivity) context).showFragment(new ProductDetailFragment(), "ProductDetailFragment", bundle_);
            }
        });
    }


    public void setProducts(ArrayList<ShoppingCatalogInnerResponse> products) {

        this.products = products;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Finds the card's views once, when the holder is created. The view named color is where the
     * price text goes.
     */
    public static class CityDealHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView color;
        TextView coins;
        RelativeLayout parentLayout;

        public CityDealHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.imgProduct);
            name = (TextView) v.findViewById(R.id.txvName);
            color = (TextView) v.findViewById(R.id.txvColor);
            coins = (TextView) v.findViewById(R.id.txvCoin);
            parentLayout = (RelativeLayout) v.findViewById(R.id.layoutParent);
        }
    }
}
