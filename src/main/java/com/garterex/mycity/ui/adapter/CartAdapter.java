/*
 * Binds shopping-cart rows in a RecyclerView, with quantities read from the ProductCartStore
 * database rather than from the item objects. setItems must supply the list before rows are bound.
 * Each row shows the name, the unit price times the quantity, the line total and the first product
 * image. Remove, plus and minus clicks first change the database and the in-memory list. They then
 * pass the list back through CartFragment.setCartItems and refresh the DashboardActivity cart
 * badge with the database count. The casts require the fragment to be a CartFragment and the
 * context a DashboardActivity.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.system.db.tables.ProductCartStore;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.fragment.CartFragment;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter {

	private Context context;
	private ImageLoader imageHelper;
	private Fragment fragment;

	private String[] numberNames = { "One", "Two", "Three", "Four", "Five", "Six", "Seven" };
	private ArrayList<ShoppingCatalogInnerResponse> items;
	/**
	 * The source of every displayed quantity and of the badge count.
	 */
	private ProductCartStore cartDb;
	
	public CartAdapter(Context context, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
		cartDb = new ProductCartStore(context);
		imageHelper = MyCityApplication.getImageLoader(context);
	}

	@Override
	public int getItemCount() {
		// A list that was never set counts as empty instead of failing.
		return items != null ? items.size() : 0;
	}

	public CartViewHolder createCartViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_item_layout, parent, false);
		CartViewHolder viewHolder = new CartViewHolder(v);
		return viewHolder;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createCartViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CartViewHolder viewHolder = (CartViewHolder) holder;
		bindCartItem(viewHolder, position);
	}

	public void bindCartItem(CartViewHolder viewHolder,	final int position) {
		viewHolder.nameText.setText(items.get(position).getProdname());
		
		// Only the first space-separated token is parsed as the unit price, e.g. rate "250 INR"
		// with quantity 3 shows "250 INR x 3" and a total of "750 INR".
		String rate[] = items.get(position).getRate().split(" ");
		
		int quantity = cartDb.getQuantity(items.get(position).getProductid());
		float unitFinalPrice = Float.parseFloat(rate[0]);
		float finalPrice = unitFinalPrice * quantity;
		viewHolder.priceText.setText(rate[0] +" INR x "+ quantity);
		// "##.##" keeps at most two decimals and drops trailing zeros, e.g. 12.5 × 3 prints
		// "37.5".
		viewHolder.finalPriceText.setText(new DecimalFormat("##.##").format(finalPrice)+" INR");

		if (items.get(position).getImageurl() != null) {
			// Image URLs are comma-separated; only the first is shown.
			String imagePath = items.get(position).getImageurl().split(",")[0];
			imageHelper.displayImage(imagePath, viewHolder.productImage);
		}
		
		viewHolder.removeButton.setVisibility(View.VISIBLE);
		viewHolder.quantityLayout.setVisibility(View.VISIBLE);
		viewHolder.quantityText.setText(""+quantity);
		
		viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The database row is deleted before the list entry, so the count passed to the
				// badge already excludes this product.
				cartDb.deleteCartProduct(items.get(position).getProductid());
				items.remove(position);
				
				((CartFragment)fragment).setCartItems(items);
				((DashboardActivity)context).updateCartBadge(cartDb.getCartCount());
			}
		});
		
		viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The quantity change is passed to the database as a string delta; the item's own
				// quantity is bumped too, but the row text reads the database.
				cartDb.increaseQuantity(items.get(position).getProductid(), "1");
				items.get(position).setQuantity(items.get(position).getQuantity() + 1);
				((CartFragment)fragment).setCartItems(items);
				((DashboardActivity)context).updateCartBadge(cartDb.getCartCount());
			}
		});
		
		viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Minus acts only while the stored quantity is above 1, so this button never takes
				// a product below 1; remove is the way to drop it.
				if(cartDb.getQuantity(items.get(position).getProductid()) > 1){
					cartDb.increaseQuantity(items.get(position).getProductid(), "-1");
					items.get(position).setQuantity(items.get(position).getQuantity() - 1);
					((CartFragment)fragment).setCartItems(items);
					((DashboardActivity)context).updateCartBadge(cartDb.getCartCount());
				}
			}
		});
	}

	
	public void setItems(ArrayList<ShoppingCatalogInnerResponse> items) {
		this.items = items;
	}
	

	public static class CartViewHolder extends RecyclerView.ViewHolder {

		ImageView productImage;
		TextView nameText;
		TextView colorText;
		TextView ratingText;
		TextView priceText;
		TextView removeButton;
		LinearLayout quantityLayout;
		ImageView plusButton, minusButton;
		TextView quantityText, finalPriceText;

		public CartViewHolder(View itemView) {
			super(itemView);

			productImage = (ImageView) itemView.findViewById(R.id.imgProduct);
			nameText = (TextView) itemView.findViewById(R.id.txvName);
			colorText = (TextView) itemView.findViewById(R.id.txvColor);
			ratingText = (TextView) itemView.findViewById(R.id.txvRating);
			priceText = (TextView) itemView.findViewById(R.id.txvPrice);
			removeButton = (TextView) itemView.findViewById(R.id.txvRemove);
			quantityLayout = (LinearLayout) itemView.findViewById(R.id.lyrQuantity);
			plusButton = (ImageView) itemView.findViewById(R.id.txvPlus);
			minusButton = (ImageView) itemView.findViewById(R.id.txvMinus);
			quantityText = (TextView) itemView.findViewById(R.id.txvQty);
			finalPriceText = (TextView) itemView.findViewById(R.id.txvFinalProductPrice);
		}
	}
}
