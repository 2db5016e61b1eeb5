/*
 * Feeds catalog products to a RecyclerView as shopping list rows and opens a product detail screen
 * when a row is tapped. The caller supplies the products with setProducts and the argument Bundle
 * with setBundle. onCreateViewHolder inflates shopping_list_item_layout into a ShoppingListHolder,
 * and onBindViewHolder passes each position to bindProduct. bindProduct loads the first image URL
 * with Picasso, sets the name, and formats the price and points according to the viewType fixed in
 * the constructor. Tapping a row puts the product, viewType and isCod into the Bundle and asks
 * DashboardActivity to show ProductDetailFragment.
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

public class ShoppingListAdapter extends RecyclerView.Adapter {


    private Context context;
    private ArrayList<ShoppingCatalogInnerResponse> products;
    private int viewType;
    private Bundle bundle;
    /**
     * Set once in the constructor and sent to the detail screen under "extra_vendor_is_cod".
     */
    private final boolean isCod;

    public ShoppingListAdapter(Context context, int viewType_, boolean isCod) {

        this.context = context;
        // viewType decides how the rate is labelled: 6 and 2 show it as points, and 2 also hides
        // the separate points line.
        viewType = viewType_;
        this.isCod = isCod;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so nothing is bound before setProducts runs.
        return products == null ? 0 : products.size();
    }

    public ShoppingListHolder createHolder(ViewGroup parent, int i) {

        // Inflated against the parent without attaching, so the RecyclerView positions the row
        // itself while the parent's layout params still apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_list_item_layout, parent, false);
        ShoppingListHolder mHolder = new ShoppingListHolder(v);

        return mHolder;
    }


    public void setBundle(Bundle bundle) {

        this.bundle = bundle;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {


        ShoppingListHolder mHolder = (ShoppingListHolder) viewHolder;
        bindProduct(mHolder, i);
    }


    public void bindProduct(ShoppingListHolder holder, final int position) {

        // Only the first of the comma-separated URLs is shown. A single URL with no comma comes
        // back as a one-element array.
        final String[] urls = products.get(position).getImageurl().split(",");

        Picasso.with(context).load(urls[0]).placeholder(R.drawable.default_prod).into(holder.image);
        holder.name.setText(products.get(position).getProdname());

        String price = products.get(position).getRate();

        // The rate counts as absent when it is empty, "0" or "0.00 INR", ignoring case. In that
        // case neither the price nor the points line appears.
        if (price.equalsIgnoreCase("") || price.equalsIgnoreCase("0") || price.equalsIgnoreCase("0.00 INR")) {

            holder.price.setVisibility(View.GONE);
            holder.coins.setVisibility(View.GONE);
        } else {

            // For viewType 6 or 2 a bare number gets a unit. For example, "200" becomes "200
            // Points", and a rate that already contains "Points" is kept as is.
            if ((viewType == 6 || viewType == 2) && !price.contains("Points")) {

                price += " Points";
            }
            holder.price.setText(price);
            holder.price.setVisibility(View.VISIBLE);
            // Under viewType 2 the points line is hidden because the price already reads as
            // points. Any other type shows "Points: " plus epoints.
            if (viewType == 2) {
                holder.coins.setVisibility(View.GONE);
            } else {

                holder.coins.setText("Points: " + products.get(position).getEpoints());
                holder.coins.setVisibility(View.VISIBLE);

            }
        }

        // Each bind sets a new listener capturing this position, so a reused row opens the product
        // it currently displays.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is the adapter's own Bundle rather than a copy, so each tap rewrites the
                // product, view type and COD keys in the object given to setBundle.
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
     * Finds the row's views once per holder. bindProduct fills image, name, price and coins.
     */
    public static class ShoppingListHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView color;
        TextView rating;
        TextView price;
        TextView coins;
        RelativeLayout parentLayout;

        public ShoppingListHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.imgProduct);
            name = (TextView) v.findViewById(R.id.txvName);
            color = (TextView) v.findViewById(R.id.txvColor);
            rating = (TextView) v.findViewById(R.id.txvRating);
            price = (TextView) v.findViewById(R.id.txvPrice);
            coins = (TextView) v.findViewById(R.id.txvCoins);
            parentLayout = (RelativeLayout) v.findViewById(R.id.layoutParent);
        }
    }
}
