/*
 * Builds one ViewPager page per catalogue product, with name, image or video preview, quantity,
 * rate, description and action buttons. The constructor prunes expired rows from
 * ShoppingProductTable and loads the IDs already enquired about. It also fixes the rate prefix and
 * suffix from the redeemable, points and deal flags. createView inflates each page, sets button
 * visibility from those flags and the product's rate and pay-online field, and adds the page to
 * the pager itself. Button clicks call back into the hosting DashboardActivity or fragment.
 * getItemPosition forces every page to be rebuilt when the data set changes.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.image.ImageLoader;
import com.garterex.mycity.callback.OnStatusChangedListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.VideoActivity;
import com.garterex.mycity.ui.fragment.ShoppingCatalogFragment;
import com.garterex.mycity.ui.fragment.VendorDetailFragment2;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.system.db.tables.ShoppingProductTable;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;

import java.util.ArrayList;

public class ShoppingCatalogPagerAdapter extends PagerAdapter {
	private Context context;
	private Fragment fragment;
	private LayoutInflater inflater;
	/**
	 * Fixed at construction. Together they decide which buttons appear and how the rate text
	 * reads.
	 */
	private boolean redeemable, showDelivery, usePoints, dealPage;
	private ImageLoader imageLoader;

	private String marketPricePrefix = "";
	private String ratePostfix = "";

	private String productName = "";
	private String vendorId = "";
	private String pageSource = "";

	private ArrayList<ShoppingCatalogInnerResponse> products;
	/**
	 * IDs of products already enquired about. Successful enquiries are added here, so pages
	 * rebuilt later show the sent state.
	 */
	private ArrayList<String> enquiredProductIds;

	private boolean showCod;
	
	public ShoppingCatalogPagerAdapter(Context context, Fragment fragment, boolean redeemable, boolean showDelivery, boolean usePoints, boolean dealPage, String pageSource) {
		this.context = context;
		this.fragment = fragment;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = MyCityApplication.getImageLoader(this.context);

		ShoppingProductTable productsTable = new ShoppingProductTable(this.context);
		// Expired rows are deleted before the IDs are read, so expired enquiries show the send
		// button again.
		productsTable.deleteExpiredProducts(System.currentTimeMillis());
		this.enquiredProductIds = productsTable.getProductIds();

		this.redeemable = redeemable;
		this.showDelivery = showDelivery;
		this.usePoints = usePoints;
		this.dealPage = dealPage;
		this.pageSource = pageSource;
		// For example, redeemable false, usePoints true and dealPage false give rate text "Market
		// Price : 120 Points". A deal page gets neither prefix nor suffix.
		if (!redeemable && !dealPage) marketPricePrefix = "Market Price : ";
		if (usePoints && !dealPage) ratePostfix = " Points";
		if (dealPage) ratePostfix = "";
		
	}
	
	@Override
	public int getCount() {
		return products == null ? 0 : products.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
	    // notifyDataSetChanged, so new products from setProducts are actually redrawn.
	    return POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page view is its own key, which is why isViewFromObject compares by identity.
		return createView(container, position);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	public void setProducts(ArrayList<ShoppingCatalogInnerResponse> products) {
		this.products = products;
	}

	public void setShowCod(boolean showCod) {
		this.showCod = showCod;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * Expects products to be non-null and position in range. The pager calls this only for
	 * positions below getCount.
	 */
	public View createView(ViewGroup parent, final int position) {
		View view = inflater.inflate(R.layout.pager_item_shopping_catalog, null);
		
		TextView productNameView = (TextView) view.findViewById(R.id.txvProductName);
		final ImageView productImage = (ImageView) view.findViewById(R.id.imgProduct);
		TextView quantityView = (TextView) view.findViewById(R.id.txvQuantity);
		TextView rateView = (TextView) view.findViewById(R.id.txvRate);
		TextView descriptionView = (TextView) view.findViewById(R.id.txvDescription);
		
		final ImageView sendEnquiryView = (ImageView) view.findViewById(R.id.imgSendEnquiry);
		final ImageView enquirySentView = (ImageView) view.findViewById(R.id.imgEnquirySent);
		
		ImageView redeemNowView = (ImageView) view.findViewById(R.id.imgRedeemNow);
		ImageView leftView = (ImageView) view.findViewById(R.id.imgLeft);
		ImageView rightView = (ImageView) view.findViewById(R.id.imgRight);
		final ImageView buyNowView = (ImageView) view.findViewById(R.id.imgBuyNow);
		final ImageView payOnlineView = (ImageView) view.findViewById(R.id.imgPaymentOnline);
		final TextView codView = (TextView) view.findViewById(R.id.txvCod);
		
		view.setTag(position);
				final String productId = products.get(position).getProductid();
				// Overwritten on each page build, so these hold the last page built. Because
				// ViewPager preloads neighbours, that need not be the page on screen.
				this.productName = products.get(position).getProdname();
				this.vendorId = products.get(position).getVndid();
				
				// Hide the navigation arrows on the first and last page
				if(products.size() == 1){
					leftView.setVisibility(View.GONE);
					rightView.setVisibility(View.GONE);
				}else if(position == 0){
					leftView.setVisibility(View.GONE);
					rightView.setVisibility(View.VISIBLE);
				}else if(position == products.size()-1){
					leftView.setVisibility(View.VISIBLE);
					rightView.setVisibility(View.GONE);
				}else{
					leftView.setVisibility(View.VISIBLE);
					rightView.setVisibility(View.VISIBLE);
				}
		
		if(this.showCod) codView.setVisibility(View.VISIBLE);
		else codView.setVisibility(View.GONE);
		
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host may be either fragment type. A failed cast falls through to the second,
				// and any other host makes the arrow do nothing.
				try {
					((ShoppingCatalogFragment) fragment).setPage(position - 1);
				} catch (Exception e) {
					try {
						((VendorDetailFragment2) fragment).setCurrentPage(position - 1);
					} catch (Exception f) {
					}
				}
			}
		});
		
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					((ShoppingCatalogFragment) fragment).setPage(position + 1);
				} catch (Exception e) {
					try {
						((VendorDetailFragment2) fragment).setCurrentPage(position + 1);
					} catch (Exception f) {
					}
				}
			}
		});
		// Pay online starts hidden and is shown only by the branches below.
		payOnlineView.setVisibility(View.GONE);
		if (redeemable) {
			redeemNowView.setImageResource(R.drawable.redeem_now_large);
			if (dealPage) {
				redeemNowView.setVisibility(View.GONE);
				
				// Splits a rate like "250 INR" into amount and currency. Buy now is shown before
				// the check, so a rate without a currency, such as "250", throws on rate[1] and is
				// caught, leaving buy now visible and pay online hidden.
				if(products.get(position).getRate() != null && !products.get(position).getRate().equalsIgnoreCase("")){
					String[] rate=products.get(position).getRate().split(" ");
				try {
					buyNowView.setVisibility(View.VISIBLE);
					if(products.get(position).getIsPayOnline().equalsIgnoreCase("Y") && rate[1].equalsIgnoreCase("inr") ){
						payOnlineView.setVisibility(View.VISIBLE);
					}else{payOnlineView.setVisibility(View.GONE);}
					
				} catch (Exception e) {}	
			} }else{
			// Redeemable but not a deal page: redeem only, no buying.
			redeemNowView.setVisibility(View.VISIBLE);
			
			buyNowView.setVisibility(View.GONE);
		}}
		else {
			System.out.println("Print the rate " + products.get(position).getRate());
			// Free products, with rate "", "0" or "0.00 INR", get no buy button. Any other rate
			// shows it, plus pay online when the product's flag is "Y".
			if (products.get(position).getRate().equalsIgnoreCase("") || products.get(position).getRate().equalsIgnoreCase("0") || products.get(position).getRate().equalsIgnoreCase("0.00 INR")) {
				buyNowView.setVisibility(View.GONE);
			} else {
				buyNowView.setVisibility(View.VISIBLE);
				if(products.get(position).getIsPayOnline().equalsIgnoreCase("Y")){
					payOnlineView.setVisibility(View.VISIBLE);
				}else{payOnlineView.setVisibility(View.GONE);}
			}
			if (showDelivery) {
				redeemNowView.setVisibility(View.VISIBLE);
				// Reuses the redeem view as a home-delivery badge. Its click listener acts only
				// when redeemable, so here tapping it does nothing.
				redeemNowView.setImageResource(R.drawable.home_delivary);
			} else {
				redeemNowView.setVisibility(View.GONE);
			}
		}
		
		redeemNowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(redeemable)
				{
					AlertHelper.showChoiceDialog(context, new OnStringSelectedListener() {
						@Override
						public void onStringSelected(String choice) {
							if (choice.equals("Ok")) {
								// Default type for a plain redemption. Points-based redemptions
								// switch to "redem_deal" only after the balance check.
								String redemType = "redem_now";
								
								if (usePoints) {
									int userPoints = AppPreferences.getEarnPoints(context);
									String rate=products.get(position).getRate();
									try {
										// With 200 earned points, rate "150" passes and rate "250"
										// shows the balance toast. A null rate also takes the
										// balance toast, and a rate that does not parse as a
										// number, such as "150 INR", ends in the error toast.
										if (rate != null && !(Float.parseFloat(rate) > userPoints)) redemType = "redem_deal";
										else {
									  		Toast.makeText(context, "You don't have sufficient balance!", Toast.LENGTH_SHORT).show();
									  		return;
									  	}
									} catch (Exception e) {
								  		e.printStackTrace();
								  		Toast.makeText(context, "Some error occurred!", Toast.LENGTH_SHORT).show();
								  		return;
							  		}
								}
								((DashboardActivity)context).redeemProduct(productId, redemType);
							}
						}
					}, "Redeem", "Are you sure you want to redeem?", "Ok", "Cancel");}
			}	
		});
		
		buyNowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Deal pages open the product buy dialog. Any exception from that attempt,
					// including a null pageSource, falls back to the ordinary buy-now dialog.
					if (pageSource.equals("My City Deals")) {
						((DashboardActivity)context).showProductBuyDialog(products.get(position).getProdname(), products.get(position).getVndid(),
								productId, products.get(position).getRate(),products.get(position).getIsPayOnline());
					} else {
						((DashboardActivity)context).showBuyNowDialog(products.get(position).getProdname(), products.get(position).getVndid(),
								productId, products.get(position).getRate(),products.get(position).getIsPayOnline());
					}
				} catch (Exception e) {
					((DashboardActivity)context).showBuyNowDialog(products.get(position).getProdname(), products.get(position).getVndid(),
							productId, products.get(position).getRate(),products.get(position).getIsPayOnline());
				}
			}
		});
		
		// Shows either the send-enquiry or the enquiry-sent icon, never both.
		if (enquiredProductIds.contains(productId)) {
			sendEnquiryView.setVisibility(View.GONE);
			enquirySentView.setVisibility(View.VISIBLE);
		} else {
			sendEnquiryView.setVisibility(View.VISIBLE);
			enquirySentView.setVisibility(View.GONE);
		}
		
		sendEnquiryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DashboardActivity)context).showCatalogEnquiryDialogWithCallback(false, productId, new OnStatusChangedListener() {
					@Override
					public void onStatusChanged(boolean status) {
						if (status) {
							sendEnquiryView.setVisibility(View.GONE);
							enquirySentView.setVisibility(View.VISIBLE);
							// Records the ID in the in-memory list only, so rebuilt pages keep the
							// sent state while this adapter lives.
							enquiredProductIds.add(productId);
						} else {
							sendEnquiryView.setVisibility(View.VISIBLE);
							enquirySentView.setVisibility(View.GONE);
						}
					}
				});
			}
		});
		
		// "0.00 INR" becomes "0.00" and parses to 0, which hides quantity and rate for
		// non-redeemable products. An unparsable string also leaves 0. INVISIBLE keeps their
		// layout space. Redeemable products always show both.
		String rateString = products.get(position).getRate().replace("INR", "").trim();
		float rateValue = 0.0f;
		try { 
			rateValue = Float.valueOf(rateString);
		} catch (Exception e) {}
		
		if (!redeemable && (rateString.equals("") || rateValue == 0.0f || rateValue == 0.0 || rateValue == 0.00d)) {
			quantityView.setVisibility(View.INVISIBLE);
			rateView.setVisibility(View.INVISIBLE);
		} else {
			quantityView.setVisibility(View.VISIBLE);
			rateView.setVisibility(View.VISIBLE);
			quantityView.setText("Quantity/Unit : " + products.get(position).getQty());
			quantityView.setSelected(true);
			rateView.setText(marketPricePrefix + products.get(position).getRate() + ratePostfix);
		}
		
		descriptionView.setText(Html.fromHtml(products.get(position).getProductdesc()));
		productNameView.setText(products.get(position).getProdname());
		final String imageUrl = products.get(position).getImageurl();
		// File type "I" loads the URL with a loading placeholder, or a default picture when the
		// URL is empty. "V" shows a video placeholder, and any other type keeps the layout's
		// image.
		if (products.get(position).getFiletype().equals("I")) {
			if (!imageUrl.equals("")) {
				imageLoader.setLoadingImage(R.drawable.loading_image);
				imageLoader.displayImage(imageUrl, productImage);
			} else {
				productImage.setImageResource(R.drawable.images);
			}
		} else if (products.get(position).getFiletype().equals("V")) {
			productImage.setImageResource(R.drawable.shop_product_box_vdo);
		}
		productImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fileType = products.get(position).getFiletype();
				if (fileType.equals("I")) {
					ArrayList<String> images = new ArrayList<>();
					// Opens the viewer with a one-item list holding this product's image.
					images.add(imageUrl);
					((DashboardActivity)context).openImageViewer(images, -1);
				} else if (fileType.equals("V")) {
					// Videos play from the same URL field, with buffering requested since the
					// video is remote.
					Intent titlesIntent = new Intent(context, VideoActivity.class);
					titlesIntent.putExtra("extra_video_buffering_required", true);
					titlesIntent.putExtra("extra_video_file_path", imageUrl);
					context.startActivity(titlesIntent);
				}
			}
		});
		
		// PagerAdapter requires instantiateItem to add the page to the container itself. The view
		// was inflated without a parent for that reason.
		parent.addView(view);
		return view;
	}
}
